package com.pellevio.classicmemory.anim;

import android.view.View;

/**
 * Grows the view to twice its size while it fades out, and ends with it INVISIBLE and whole.
 */
public class PuffOutAnimation extends Animation {

    @Override
    public void animate() {
        final View v = vista;
        preparar().alpha(0f).scaleX(2f).scaleY(2f).withEndAction(new Runnable() {
            @Override
            public void run() {
                ocultarEntera(v);
            }
        });
    }
}
