package com.pellevio.classicmemory.anim;

/**
 * Shows the view from transparent to full alpha at its normal size, ending VISIBLE.
 */
public class FadeInAnimation extends Animation {

    @Override
    public void animate() {
        mostrarDesde(0f, 1f).alpha(1f);
    }
}
