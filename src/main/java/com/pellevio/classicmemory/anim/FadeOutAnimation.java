package com.pellevio.classicmemory.anim;

import android.view.View;

/**
 * Fades the view out to transparent and ends with it INVISIBLE at full alpha.
 */
public class FadeOutAnimation extends Animation {

    @Override
    public void animate() {
        final View v = vista;
        preparar().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                ocultarEntera(v);
            }
        });
    }
}
