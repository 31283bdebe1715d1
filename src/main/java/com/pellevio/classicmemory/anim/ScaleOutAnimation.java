package com.pellevio.classicmemory.anim;

import android.view.View;

/**
 * Shrinks the view to nothing and ends with it INVISIBLE at its normal size.
 */
public class ScaleOutAnimation extends Animation {

    @Override
    public void animate() {
        final View v = vista;
        preparar().scaleX(0f).scaleY(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                ocultarEntera(v);
            }
        });
    }
}
