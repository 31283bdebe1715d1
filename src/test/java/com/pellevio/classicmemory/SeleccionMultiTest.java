/*
 * Robolectric tests that open SeleccionMulti with fixed extras, trigger one of its controls, and
 * check which activity it starts, with which extras, and that the screen then finishes.
 */
package com.pellevio.classicmemory;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeleccionMultiTest {

    /** The screen as Menu's Multi button opens it: M 3, type 5, difficulty 1. */
    private SeleccionMulti abrir() {
        Intent i = new Intent().putExtra("numCartas", 3).putExtra("tipoCarta", 5)
                .putExtra("dificultad", 1).putExtra("modoPaseo", 0);
        // setup() runs the activity through creation and resume, so its views exist before a test
        // touches them.
        return Robolectric.buildActivity(SeleccionMulti.class, i).setup().get();
    }

    @Test
    public void botonLocalAbreElJuegoLocalConDificultadMaxima() {
        SeleccionMulti s = abrir();
        Pantalla.tocar(s, R.string.local);
        // The shadow records started intents instead of launching them, so the test can read this
        // one's target and extras.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Local.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("numCartas", 0));
        // Expected 3 although the screen was opened with difficulty 1.
        assertEquals(3, i.getIntExtra("dificultad", 0));
        assertEquals(5, i.getIntExtra("tipoCarta", 0));
        assertTrue(s.isFinishing());
    }

    @Test
    public void pulsacionLargaEnLaImagenAbreElJuegoBluetooth() {
        SeleccionMulti s = abrir();
        s.findViewById(R.id.p24).performLongClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Multijugador.class.getName(), i.getComponent().getClassName());
        // Expected 2 although the screen was opened with 3.
        assertEquals(2, i.getIntExtra("numCartas", 0));
        assertTrue(s.isFinishing());
    }
}
