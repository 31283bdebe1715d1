/*
 * Robolectric tests for the Menu screen. Each one either leaves the preferences file empty or
 * seeds it, then starts Menu and checks that the two checkboxes, the nine type markers and the two
 * spinners show those settings. Tapping Play or Multi must start the right screen with the chosen
 * values as extras and save them, so a Menu started afresh shows them again. assertMenu bundles
 * every view check, and prefs() opens the same preferences file that the tests seed before Menu
 * starts.
 */
package com.pellevio.classicmemory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Index t holds the marker of type t, so the order p1..p9 must stay in step with types 0..8.
     */
    private static final int[] MARCAS = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6,
            R.id.p7, R.id.p8, R.id.p9};

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /** Only the chosen type's square is hidden. */
    private static void assertTipoMarcado(Menu menu, int tipo) {
        // Exactly one marker is hidden: for tipo 4, p5 must be INVISIBLE and the other eight
        // VISIBLE.
        for (int t = 0; t < 9; t++) {
            assertEquals("tipo " + t, t == tipo ? View.INVISIBLE : View.VISIBLE,
                    menu.findViewById(MARCAS[t]).getVisibility());
        }
    }

    private static void assertMenu(Menu menu, boolean sonido, boolean vibracion, int tipo,
                                   int dificultad, int cartas) {
        assertEquals(sonido, ((CheckBox) menu.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(vibracion, ((CheckBox) menu.findViewById(R.id.checkBox2)).isChecked());
        assertTipoMarcado(menu, tipo);
        assertEquals(dificultad, ((Spinner) menu.findViewById(R.id.spinner2)).getSelectedItemPosition());
        // The card spinner's position is the card count minus two, so 2 cards is position 0 and 3
        // cards is position 1.
        assertEquals(cartas - 2, ((Spinner) menu.findViewById(R.id.spinnerNumero)).getSelectedItemPosition());
    }

    @Test
    public void primerInicioMuestraLosValoresPorDefecto() {
        Menu menu = Robolectric.setupActivity(Menu.class);
        // With nothing stored, sound and vibration are on, type 0 is marked, and the first
        // difficulty and 2 cards are selected.
        assertMenu(menu, true, true, 0, 0, 2);
    }

    @Test
    public void inicioMuestraLasPreferenciasGuardadas() {
        // Values are stored as strings. "0" for sonido unchecks sound, while vibracion is absent
        // and so stays checked.
        prefs().edit().putString("sonido", "0").putString("tipoJuego", "4")
                .putString("idDificultad", "2").putString("M", "3").commit();
        Menu menu = Robolectric.setupActivity(Menu.class);
        assertMenu(menu, false, true, 4, 2, 3);
    }

    @Test
    public void jugarGuardaLosAjustesYAbreElJuego() {
        Menu menu = Robolectric.setupActivity(Menu.class);
        ((View) menu.findViewById(R.id.p3).getParent()).performClick();
        // A click on the frame around p3 selects type 2 and hides that marker.
        assertTipoMarcado(menu, 2);
        ((Spinner) menu.findViewById(R.id.spinner2)).setSelection(3);
        ((Spinner) menu.findViewById(R.id.spinnerNumero)).setSelection(1);
        // Runs the main looper's queued work, such as the spinners' selection handling, before the
        // vibration box and Play are tapped.
        shadowOf(getMainLooper()).idle();
        // Vibration starts checked by default, so this click turns it off.
        menu.findViewById(R.id.checkBox2).performClick();
        Pantalla.tocar(menu, R.string.jugar);

        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Principal.class.getName(), i.getComponent().getClassName());
        // spinnerNumero position 1 gives 3 cards, and spinner2 position 3 gives difficulty 3.
        assertEquals(3, i.getIntExtra("numCartas", 0));
        assertEquals(2, i.getIntExtra("tipoCarta", 0));
        assertEquals(3, i.getIntExtra("dificultad", 0));
        // The fallback is -1, so a 0 here means the extra was really sent.
        assertEquals(0, i.getIntExtra("modoPaseo", -1));
        assertTrue(menu.isFinishing());
        // The unchecked vibration box is saved as the string "0".
        assertEquals("0", prefs().getString("vibracion", null));

        // A new Menu reads the settings saved by Play: sound on, vibration off, type 2, difficulty
        // 3 and 3 cards.
        assertMenu(Robolectric.setupActivity(Menu.class), true, false, 2, 3, 3);
    }

    @Test
    public void multiGuardaLosAjustesYAbreLaSeleccion() {
        Menu menu = Robolectric.setupActivity(Menu.class);
        ((View) menu.findViewById(R.id.p9).getParent()).performClick();
        menu.findViewById(R.id.checkBox1).performClick();
        Pantalla.tocar(menu, R.string.multi);

        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(SeleccionMulti.class.getName(), i.getComponent().getClassName());
        // The frame of p9 selects type 8. The card count is still the default of 2.
        assertEquals(8, i.getIntExtra("tipoCarta", 0));
        assertEquals(2, i.getIntExtra("numCartas", 0));
        // Sound was unchecked before Multi was tapped, and a new Menu shows it saved as off.
        assertFalse(((CheckBox) Robolectric.setupActivity(Menu.class).findViewById(R.id.checkBox1)).isChecked());
    }
}
