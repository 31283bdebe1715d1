package com.pellevio.classicmemory.anim;

/**
 * Shrinks the view from twice its size back to normal while it fades in, ending VISIBLE and
 * whole.
 */
public class PuffInAnimation extends Animation {

    @Override
    public void animate() {
        mostrarDesde(0f, 2f).alpha(1f).scaleX(1f).scaleY(1f);
    }
}
