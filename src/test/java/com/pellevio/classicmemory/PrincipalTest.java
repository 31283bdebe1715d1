package com.pellevio.classicmemory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-player game (Principal), its end with the records, and the results screen
 * (MainActivity), each opened the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private static void esperar(Duration d) {
        shadowOf(getMainLooper()).idleFor(d);
    }

    /** Past the 540 ms after which a full group is compared. */
    private static void esperarComparacion() {
        esperar(Duration.ofMillis(600));
    }

    /** Saves the settings, taps Menu's Play and starts the game with the intent it gives. */
    private ActivityController<Principal> jugar(int dificultad, int m, int tipo) {
        prefs().edit().putString("idDificultad", "" + dificultad).putString("M", "" + m)
                .putString("tipoJuego", "" + tipo).commit();
        Menu menu = Robolectric.setupActivity(Menu.class);
        Pantalla.tocar(menu, R.string.jugar);
        return mostrarReloj(Robolectric.buildActivity(Principal.class,
                shadowOf(menu).getNextStartedActivity()).setup());
    }

    /**
     * The host never reports the window as shown, and a Chronometer ticks only while shown; this
     * tells the clock so, as a device does. (Marking every window shown instead makes the host
     * draw each frame, which is far too slow.)
     */
    private static ActivityController<Principal> mostrarReloj(ActivityController<Principal> c) {
        ((Chronometer) c.get().findViewById(R.id.chronometer1))
                .dispatchWindowVisibilityChanged(View.VISIBLE);
        return c;
    }

    /** View nombre(k + 1) of card k, e.g. "i" for its face and "p" for its cover. */
    private static View vista(Activity a, String nombre, int k) {
        return a.findViewById(a.getResources().getIdentifier(nombre + (k + 1), "id",
                a.getPackageName()));
    }

    /** Taps the frames of the given cards, one after another. */
    private static void tocar(Principal p, Integer... cartas) {
        for (int k : cartas) {
            ((View) vista(p, "i", k).getParent()).performClick();
        }
    }

    private static boolean tapada(Principal p, int k) {
        return vista(p, "p", k).getVisibility() == View.VISIBLE;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cards of the board grouped by face, as a user matches them. */
    private static List<List<Integer>> grupos(Principal p) {
        Map<Drawable, List<Integer>> porCara = new LinkedHashMap<>();
        for (int k = 0; k < 48 && vista(p, "i", k) != null; k++) {
            Drawable cara = vista(p, "i", k).getBackground();
            if (!porCara.containsKey(cara)) {
                porCara.put(cara, new ArrayList<Integer>());
            }
            porCara.get(cara).add(k);
        }
        return new ArrayList<>(porCara.values());
    }

    /** Finds every group without a miss and returns the intent the game then starts. */
    private static Intent encontrarTodos(Principal p) {
        for (List<Integer> g : grupos(p)) {
            tocar(p, g.toArray(new Integer[0]));
            esperarComparacion();
        }
        return shadowOf(p).getNextStartedActivity();
    }

    private static String reloj(Principal p) {
        return texto(p, R.id.chronometer1);
    }

    private static void assertAbreElMenu(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Menu.class.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Job 3; also the rule that a group is equal only if all M cards are. */
    @Test
    public void partidaDestapaUnGrupoIgualYTapaUnoDistinto() {
        Principal p = jugar(1, 3, 4).get();
        List<List<Integer>> grupos = grupos(p);
        assertEquals(10, grupos.size());
        for (List<Integer> g : grupos) {
            assertEquals(3, g.size());
            for (int k : g) {
                assertTrue(tapada(p, k));
            }
        }
        assertEquals(View.VISIBLE, p.findViewById(R.id.tapita3).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.tapita4).getVisibility());

        List<Integer> a = grupos.get(0), b = grupos.get(1);
        tocar(p, a.get(0), a.get(1), a.get(2));
        esperarComparacion();
        for (int k : a) {
            assertFalse(tapada(p, k));
        }
        assertEquals("1", texto(p, R.id.lblIntentos2));

        // The tap on a card already up is ignored, so the next group is two equal cards and one
        // other: all three are covered again, and the found group stays up.
        tocar(p, a.get(0), b.get(0), b.get(1), grupos.get(2).get(0));
        esperarComparacion();
        for (int k : Arrays.asList(b.get(0), b.get(1), grupos.get(2).get(0))) {
            assertTrue(tapada(p, k));
        }
        for (int k : a) {
            assertFalse(tapada(p, k));
        }
        assertEquals("2", texto(p, R.id.lblIntentos2));
    }

    /** Job 3: the clock runs, and the time while the game is paused is not counted. */
    @Test
    public void elRelojNoCuentaElTiempoEnPausa() {
        ActivityController<Principal> juego = jugar(0, 2, 0);
        esperar(Duration.ofMillis(65_500));
        juego.pause();
        esperar(Duration.ofSeconds(30));
        juego.resume();
        assertEquals("01:05", reloj(juego.get()));
        // The host's ticks come a little late, so stay clear of a second's edge.
        esperar(Duration.ofMillis(5_200));
        assertEquals("01:10", reloj(juego.get()));
    }

    /** Job 4: the end vibrates, shifts the history, keeps better records, shows the results. */
    @Test
    public void finDelJuegoGuardaElHistorialYMuestraLosResultados() {
        SharedPreferences.Editor e = prefs().edit();
        for (int n = 1; n <= 5; n++) {
            e.putString("f2" + n, "" + (n + 4)).putString("tiempof2" + n, "0" + n + ":00");
        }
        e.putString("recordIntentosf2", "13").putString("tiempoRecordf2", "01:08").commit();
        Principal p = jugar(0, 2, 3).get();
        esperar(Duration.ofSeconds(60));
        Intent fin = encontrarTodos(p);

        assertEquals(1500, shadowOf((Vibrator) p.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        assertEquals(MainActivity.class.getName(), fin.getComponent().getClassName());
        assertTrue(p.isFinishing());
        String tiempo = reloj(p);
        assertTrue(tiempo, tiempo.startsWith("01:"));
        String[] movimientos = {"12", "5", "6", "7", "8"};
        String[] tiempos = {tiempo, "01:00", "02:00", "03:00", "04:00"};
        for (int n = 1; n <= 5; n++) {
            assertEquals(movimientos[n - 1], prefs().getString("f2" + n, null));
            assertEquals(tiempos[n - 1], prefs().getString("tiempof2" + n, null));
        }
        assertEquals("12", prefs().getString("recordIntentosf2", null));
        assertEquals(tiempo, prefs().getString("tiempoRecordf2", null));

        MainActivity r = Robolectric.buildActivity(MainActivity.class, fin).setup().get();
        assertEquals(r.getString(R.string.totalCards) + " 24", texto(r, R.id.textCategoria));
        assertEquals(r.getString(R.string.recordarCards) + " 2", texto(r, R.id.textCategoriaM));
        assertEquals("1.- 12 - " + tiempo, texto(r, R.id.textView1));
        assertEquals("2.- 5  -  01:00", texto(r, R.id.textView2));
        assertEquals("5.- 8  -  04:00", texto(r, R.id.textView5));
        assertEquals(r.getString(R.string.recordMoves) + " 12", texto(r, R.id.textViewAcumulado));
        assertEquals(r.getString(R.string.recordTime) + " " + tiempo,
                texto(r, R.id.textViewAcumuladoTiempo));
    }

    /** Job 5: new game keeps the settings; exit and back go to Menu. */
    @Test
    public void resultadosNuevoJuegoSalirYAtras() {
        Intent fin = encontrarTodos(jugar(2, 3, 7).get());

        MainActivity r = Robolectric.buildActivity(MainActivity.class, fin).setup().get();
        Pantalla.tocar(r, R.string.nuevoJuego);
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals(Principal.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("numCartas", 0));
        assertEquals(7, i.getIntExtra("tipoCarta", 0));
        assertEquals(2, i.getIntExtra("dificultad", 0));
        assertTrue(r.isFinishing());
        assertEquals(14, grupos(Robolectric.buildActivity(Principal.class, i).setup().get()).size());

        r = Robolectric.buildActivity(MainActivity.class, fin).setup().get();
        Pantalla.tocar(r, R.string.salir);
        assertAbreElMenu(r);

        r = Robolectric.buildActivity(MainActivity.class, fin).setup().get();
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertAbreElMenu(r);
    }

    /** Declining the mini game, then playing on, starts a game of the same settings. */
    @Test
    public void rechazarElMinijuegoYJugarDeNuevoAbreLaMismaPartida() {
        Principal p = jugar(2, 3, 7).get();
        p.noJugarMJ(null);
        p.jugarMinijuego(null);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("dificultad", -1));
        assertEquals(14, grupos(Robolectric.buildActivity(Principal.class, i).setup().get()).size());
    }

    /**
     * Walk mode: the stored type 5 has groups of four, which a 30-card board still fills (seven
     * groups and two cards); going on keeps the board and passes the next type.
     */
    @Test
    public void elPaseoLlenaElTableroYSigueConElSiguienteTipo() {
        prefs().edit().putString("escenarioModoPaseo", "5").commit();
        Intent i = new Intent().putExtra("numCartas", 2).putExtra("tipoCarta", 5)
                .putExtra("dificultad", 1).putExtra("modoPaseo", 1);
        Principal p = Robolectric.buildActivity(Principal.class, i).setup().get();
        assertEquals(8, grupos(p).size());
        p.noJugarMJ(null);
        p.jugarMinijuego(null);
        i = shadowOf(p).getNextStartedActivity();
        assertEquals(6, i.getIntExtra("tipoCarta", -1));
        assertEquals(8, grupos(Robolectric.buildActivity(Principal.class, i).setup().get()).size());
    }

    /** Job 6. */
    @Test
    public void atrasDuranteLaPartidaVuelveAlMenu() {
        Principal p = jugar(3, 2, 1).get();
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertAbreElMenu(p);
    }

    /**
     * Records change only when strictly better; a clock past an hour counts as 59:59, which
     * never beats the default. No vibration when it is off.
     */
    @Test
    public void recordsSoloMejoranYMasDeUnaHoraCuentaComo5959() {
        prefs().edit().putString("vibracion", "0").putString("recordIntentosN2", "14").commit();
        Principal p = jugar(1, 2, 2).get();
        ((Chronometer) p.findViewById(R.id.chronometer1))
                .setBase(SystemClock.elapsedRealtime() - 3_605_000);
        Intent fin = encontrarTodos(p);

        assertTrue(reloj(p), reloj(p).startsWith("1:00:"));
        assertEquals(reloj(p), prefs().getString("tiempom21", null));
        assertEquals("15", prefs().getString("m21", null));
        assertEquals("14", prefs().getString("recordIntentosN2", null));
        assertFalse(prefs().contains("tiempoRecordN2"));
        assertEquals("14", fin.getStringExtra("intentosRecord"));
        assertEquals("59:59", fin.getStringExtra("tiempoRecord"));
        assertEquals(0, shadowOf((Vibrator) p.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
    }

    /**
     * Each difficulty (24, 30, 42, 48 cards) and M keeps its history and records under its own
     * keys: the game reads entry 1 and the records back and writes only entries 2..5 anew.
     */
    @Test
    public void cadaDificultadYMGuardanConSusPropiasClaves() {
        String[] historial = {"f", "m", "d", "dif"};
        String[] record = {"f", "N", "A", "D"};
        int[] cartas = {24, 30, 42, 48};
        for (int dif = 0; dif < 4; dif++) {
            for (int m = 2; m <= 3; m++) {
                String h = historial[dif] + m, rec = record[dif] + m;
                prefs().edit().putString(h + "1", "x").putString("tiempo" + h + "1", "y")
                        .putString("recordIntentos" + rec, "999")
                        .putString("tiempoRecord" + rec, "59:58").commit();
                Principal p = jugar(dif, m, 0).get();
                Set<String> antes = new HashSet<>(prefs().getAll().keySet());
                encontrarTodos(p);
                Set<String> nuevas = new HashSet<>(prefs().getAll().keySet());
                nuevas.removeAll(antes);

                Set<String> esperadas = new HashSet<>();
                for (int n = 2; n <= 5; n++) {
                    esperadas.add(h + n);
                    esperadas.add("tiempo" + h + n);
                }
                assertEquals(h, esperadas, nuevas);
                assertEquals(h, "x", prefs().getString(h + "2", null));
                assertEquals(h, "y", prefs().getString("tiempo" + h + "2", null));
                assertEquals(h, "" + cartas[dif] / m, prefs().getString(h + "1", null));
                assertEquals(h, "" + cartas[dif] / m,
                        prefs().getString("recordIntentos" + rec, null));
                assertEquals(h, reloj(p), prefs().getString("tiempoRecord" + rec, null));
            }
        }
    }
}
