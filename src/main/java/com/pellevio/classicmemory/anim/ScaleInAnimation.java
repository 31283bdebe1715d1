package com.pellevio.classicmemory.anim;

/**
 * Grows the view from nothing to its normal size at full alpha, ending VISIBLE.
 */
public class ScaleInAnimation extends Animation {

    @Override
    public void animate() {
        mostrarDesde(1f, 0f).scaleX(1f).scaleY(1f);
    }
}
