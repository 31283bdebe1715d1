package com.pellevio.classicmemory.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the faces of one card type as drawables, from the table of ProveedorImagenesMultijugador.
 */
public class ProveedorImagenes {

    /**
     * Returns the 24 faces of tipoCarta (0..8) in table order, a new list on every call.
     */
    public List<Drawable> cargarImagenes(int tipoCarta, Context context) {
        List<Drawable> imagenes = new ArrayList<>();
        for (int id : ProveedorImagenesMultijugador.CARAS[tipoCarta]) {
            imagenes.add(ContextCompat.getDrawable(context, id));
        }
        return imagenes;
    }
}
