package com.pellevio.classicmemory.anim;

import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Makes the view hop up twice, the second hop lower, and land where it started.
 */
public class BounceAnimation extends Animation {

    /** Height of the first hop in dp. */
    private static final float ALTURA_DP = 12f;

    /** Goes 0 to 1 and back twice with a falling peak, and is exactly 0 at the end. */
    private static final Interpolator SALTOS = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            if (t >= 1f) {
                return 0f;
            }
            return (float) Math.abs(Math.sin(2 * Math.PI * t)) * (1f - t / 2f);
        }
    };

    @Override
    public void animate() {
        float altura = ALTURA_DP * vista.getResources().getDisplayMetrics().density;
        ViewPropertyAnimator animador = preparar();
        vista.setTranslationY(0f);
        animador.setInterpolator(SALTOS).translationY(-altura);
    }
}
