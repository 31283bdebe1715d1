/*
 * Plays whole local two-player games of Local under Robolectric. Each game is opened with the
 * menu's extras, the 48 card frames are grouped by the Drawable their face shows, and cards are
 * tapped in turn, with the main looper advanced past each comparison. The tests then check the
 * turn labels, the covers, the final score dialog, and the return to Menu by the dialog or by the
 * back key.
 */
package com.pellevio.classicmemory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {

    /** The game as SeleccionMulti's local button opens it, with M cards a group from the menu. */
    private static Local abrir(int m) {
        // Card type 4 picks row 4 of the face table; m is the number of cards that make a group.
        Intent i = new Intent().putExtra("numCartas", m).putExtra("tipoCarta", 4)
                .putExtra("dificultad", 3).putExtra("modoPaseo", 0);
        return Robolectric.buildActivity(Local.class, i).setup().get();
    }

    /** The 48 card frames grouped by the face they show, as a user tells the groups apart. */
    private static List<List<View>> grupos(Local local) {
        Map<Drawable, List<View>> porCara = new LinkedHashMap<>();
        // The faces are found by the resource names i1 to i48.
        for (int k = 1; k <= 48; k++) {
            View cara = local.findViewById(
                    local.getResources().getIdentifier("i" + k, "id", local.getPackageName()));
            // Cards count as one group only if their faces hold the same Drawable object, since
            // the map compares by identity.
            List<View> grupo = porCara.get(cara.getBackground());
            if (grupo == null) {
                grupo = new ArrayList<>();
                porCara.put(cara.getBackground(), grupo);
            }
            // The parent frame is kept because that is the view that takes the tap.
            grupo.add((View) cara.getParent());
        }
        return new ArrayList<>(porCara.values());
    }

    /** Taps the cards in turn and waits past the comparison. */
    private static void tocar(List<View> cartas) {
        for (View carta : cartas) {
            carta.performClick();
        }
        // 600 ms is twice Animation.DURACION, so the effects and the comparison are over before
        // the next check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The cover of a card frame: the face lies under it. */
    private static View tapa(View carta) {
        return ((android.view.ViewGroup) carta).getChildAt(1);
    }

    private static void assertTurno(Local local, boolean jugadorUno) {
        assertEquals(jugadorUno ? View.VISIBLE : View.INVISIBLE,
                local.findViewById(R.id.lblMiTurno).getVisibility());
        assertEquals(jugadorUno ? View.INVISIBLE : View.VISIBLE,
                local.findViewById(R.id.lblSuTurno).getVisibility());
    }

    private static void assertPuntos(Dialog dialogo, int uno, int dos) {
        assertTrue(dialogo.isShowing());
        assertEquals("" + uno, ((TextView) dialogo.findViewById(R.id.textPuntos1)).getText().toString());
        assertEquals("" + dos, ((TextView) dialogo.findViewById(R.id.txtPuntos2)).getText().toString());
    }

    @Test
    public void partidaLocalPasaTurnosSumaPuntosYVuelveAlMenu() {
        Local local = abrir(2);
        List<List<View>> grupos = grupos(local);
        // With 2 cards a group, 48 cards make 24 groups.
        assertEquals(24, grupos.size());
        assertTurno(local, true);

        tocar(grupos.get(0));
        assertTurno(local, true);
        // A found group keeps its cover hidden, so its face stays in view.
        assertEquals(View.INVISIBLE, tapa(grupos.get(0).get(0)).getVisibility());

        List<View> fallo = Arrays.asList(grupos.get(1).get(0), grupos.get(2).get(0));
        tocar(fallo);
        assertTurno(local, false);
        for (View carta : fallo) {
            assertEquals(View.VISIBLE, tapa(carta).getVisibility());
        }

        // Player 2 finds the other 23 groups and keeps the turn after each; the dialog must not
        // appear before the last one, which leaves the score at 1 to 23.
        for (int g = 1; g < 24; g++) {
            assertNull(ShadowDialog.getLatestDialog());
            tocar(grupos.get(g));
            assertTurno(local, false);
        }
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertPuntos(dialogo, 1, 23);

        // Pressing the back-to-menu text in the dialog starts Menu and finishes the game.
        Pantalla.tocar(dialogo.getWindow().getDecorView(), local.getString(R.string.regresar));
        assertEquals(Menu.class.getName(),
                shadowOf(local).getNextStartedActivity().getComponent().getClassName());
        assertTrue(local.isFinishing());
    }

    @Test
    public void atrasDuranteLaPartidaVuelveAlMenu() {
        Local local = abrir(2);
        // The back key is sent straight to onKeyDown, with no dialog in between.
        local.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Menu.class.getName(),
                shadowOf(local).getNextStartedActivity().getComponent().getClassName());
        assertTrue(local.isFinishing());
    }

    /**
     * With M 3 a group is found only when all three faces agree; a miss by player 2 gives the
     * turn back to player 1, whose groups then score for player 1 and keep the turn.
     */
    @Test
    public void falloDelJugadorDosDevuelveElTurnoAlUnoQuePuntuaDespues() {
        Local local = abrir(3);
        List<List<View>> grupos = grupos(local);
        // With 3 cards a group, 48 cards make 16 groups.
        assertEquals(16, grupos.size());
        List<View> a = grupos.get(0);
        List<View> b = grupos.get(1);

        // Two cards of a and one of b are a miss, so player 1 loses the turn.
        tocar(Arrays.asList(a.get(0), a.get(1), b.get(0)));
        assertTurno(local, false);
        // Player 2 misses the same way, and the turn comes back to player 1.
        tocar(Arrays.asList(b.get(0), b.get(1), a.get(0)));
        assertTurno(local, true);

        // The misses left every group covered, so player 1 takes all 16 and ends at 16 to 0.
        for (List<View> grupo : grupos) {
            tocar(grupo);
            assertTurno(local, true);
        }
        assertPuntos(ShadowDialog.getLatestDialog(), 16, 0);
    }
}
