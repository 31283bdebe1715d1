package com.pellevio.classicmemory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.junit.Assert.assertNotNull;

/**
 * Test helper: finds the view that shows a given text, the way a user finds a button.
 */
final class Pantalla {

    private Pantalla() {
    }

    static void tocar(Activity activity, int texto) {
        tocar(activity.getWindow().getDecorView(), activity.getString(texto));
    }

    static void tocar(View raiz, String texto) {
        View v = buscar(raiz, texto);
        assertNotNull("no view shows " + texto, v);
        v.performClick();
    }

    /** The first view under v that shows the text, or null. */
    static View buscar(View v, String texto) {
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View encontrado = buscar(g.getChildAt(i), texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
