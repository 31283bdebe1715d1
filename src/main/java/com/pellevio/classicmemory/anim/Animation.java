package com.pellevio.classicmemory.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * One effect that can be run on many views in turn: inicializar picks the view and animate runs
 * the effect on the view last given. Every effect lasts DURACION, well within the wait before a
 * group is compared.
 */
public abstract class Animation {

    /** Duration of every effect in milliseconds. */
    public static final long DURACION = 300;

    protected View vista;

    public void inicializar(View vista) {
        this.vista = vista;
    }

    /**
     * Runs the effect on the view given last to inicializar, which must have been called.
     */
    public abstract void animate();

    /**
     * Cancels whatever runs on the view, so only the new effect decides its end state, and returns
     * its animator with this effect's duration, no delay and the default interpolator.
     */
    protected ViewPropertyAnimator preparar() {
        vista.animate().cancel();
        return vista.animate().setDuration(DURACION).setStartDelay(0)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Start of an In effect: cancels what runs on the view, shows it with the given alpha and
     * scale, and returns the animator to take it back to whole.
     */
    protected ViewPropertyAnimator mostrarDesde(float alpha, float escala) {
        ViewPropertyAnimator animador = preparar();
        vista.setAlpha(alpha);
        vista.setScaleX(escala);
        vista.setScaleY(escala);
        vista.setVisibility(View.VISIBLE);
        return animador;
    }

    /**
     * End of an Out effect: the cover is hidden and made whole again, so showing it later by
     * setVisibility alone shows it complete.
     */
    protected static void ocultarEntera(View vista) {
        vista.setVisibility(View.INVISIBLE);
        vista.setAlpha(1f);
        vista.setScaleX(1f);
        vista.setScaleY(1f);
    }
}
