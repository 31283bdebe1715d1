/*
 * Robolectric tests for the two-player Bluetooth game, Multijugador, played against a simulated
 * rival device. The shadow AdaptadorQueEscucha records every server socket the game opens.
 * llegaRival connects the rival to the newest one and keeps the resulting socket in enlace.
 * enviado drains what the game wrote to the rival, and recibir feeds in the rival's messages, then
 * drives the main looper until the posts from the game's reading thread have been handled. A deal
 * is "IN:", a digit for cards per group, a digit for the type and 48 comma-separated numbers; a
 * pick is a bare board position. Tests open the game with construir or abrir, and cerrar destroys
 * every screen they opened.
 */
package com.pellevio.classicmemory;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config annotation installs the recording shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MultijugadorTest.AdaptadorQueEscucha.class)
public class MultijugadorTest {

    /**
     * Type sent in the game's intent. With 2 cards per group, the deal this side sends must
     * therefore begin "IN:24".
     */
    private static final int TIPO = 4;

    /** The framework's adapter shadow, keeping the secure server sockets the game listens on. */
    @Implements(BluetoothAdapter.class)
    public static class AdaptadorQueEscucha extends ShadowBluetoothAdapter {
        /**
         * Sockets are added on the game's threads while the test thread polls the list (see the
         * lost-link test), hence a thread-safe list.
         */
        static final List<BluetoothServerSocket> SERVIDORES = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String nombre, UUID uuid)
                throws IOException {
            // Keeps the socket the framework shadow creates, so a test can later connect a device
            // to it.
            BluetoothServerSocket servidor = super.listenUsingRfcommWithServiceRecord(nombre, uuid);
            SERVIDORES.add(servidor);
            return servidor;
        }
    }

    /**
     * Every controller built here, so cerrar can destroy the ones still alive.
     */
    private final List<ActivityController<?>> abiertas = new ArrayList<>();
    private ActivityController<Multijugador> ctl;
    private Multijugador act;
    private BluetoothDevice rival;
    private BluetoothSocket enlace;

    @Before
    public void preparar() {
        // The list is static and outlives each test, so it starts empty here.
        AdaptadorQueEscucha.SERVIDORES.clear();
        // The rival's name "Rival" is what the connection toast shows, as in "Conectado a Rival".
        rival = adaptador().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(rival).setName("Rival");
    }

    /** Destroys every screen opened, which stops the service's threads. */
    @After
    public void cerrar() {
        for (ActivityController<?> c : abiertas) {
            // Skips screens a test has already destroyed itself, such as the one in
            // atrasVuelveAlMenuYDetieneElServicio.
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    private static BluetoothAdapter adaptador() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The game as SeleccionMulti's long press opens it, not yet created. */
    private ActivityController<Multijugador> construir() {
        // Two cards per group, type TIPO, difficulty 1 and walk mode off. The tests treat the
        // board as 48 positions.
        Intent i = new Intent().putExtra("numCartas", 2).putExtra("tipoCarta", TIPO)
                .putExtra("dificultad", 1).putExtra("modoPaseo", 0);
        ctl = Robolectric.buildActivity(Multijugador.class, i);
        abiertas.add(ctl);
        return ctl;
    }

    private void abrir() {
        // setup() runs create, start and resume, so the game is in the foreground when this
        // returns.
        act = construir().setup().get();
    }

    /** Bluetooth on, the game open, and a rival connected to the socket it listens on. */
    private void aceptarRival() throws Exception {
        // Bluetooth must be on before the game opens, or it asks for it and does not listen (see
        // the first test).
        shadowOf(adaptador()).setEnabled(true);
        abrir();
        llegaRival();
    }

    private void llegaRival() throws Exception {
        List<BluetoothServerSocket> s = AdaptadorQueEscucha.SERVIDORES;
        // Uses the newest server socket, because a game that lost its link listens again on a
        // fresh one.
        enlace = shadowOf(s.get(s.size() - 1)).deviceConnected(rival);
        // The connection is reported from another thread. Each poll idles the looper until the
        // Play button shows.
        esperarHasta(() -> visible(R.id.btnJugar));
    }

    /** Taps Play and returns the deal sent to the rival. */
    private String[] jugar() throws IOException {
        Pantalla.tocar(act, R.string.jugar);
        String inicio = enviado();
        // The deal must begin with "IN:", then 2 cards per group and type TIPO.
        assertTrue(inicio, inicio.startsWith("IN:2" + TIPO));
        // Drops the five characters "IN:24" and leaves the 48 numbers of the deal.
        return inicio.substring(5).split(",");
    }

    /** What the game wrote to the rival since the last call. */
    private String enviado() throws IOException {
        // Reads only the bytes waiting now, so each call returns what was written since the
        // previous one, or "" if nothing was.
        InputStream sumidero = shadowOf(enlace).getOutputStreamSink();
        byte[] b = new byte[sumidero.available()];
        sumidero.read(b);
        return new String(b);
    }

    /**
     * The rival's message, fed into the link and handled here once the reading thread posts it. A
     * card it uncovers has flipped on return: idling plays the flip, moving the clock on.
     */
    private void recibir(String mensaje) throws Exception {
        // Clears earlier pending work, so the check below sees only the work caused by this
        // message.
        shadowOf(getMainLooper()).idle();
        OutputStream alimentador = shadowOf(enlace).getInputStreamFeeder();
        alimentador.write(mensaje.getBytes());
        alimentador.flush();
        // Waits in real time until the reading thread has posted something to the main looper. The
        // next line then handles it.
        esperar(() -> !shadowOf(getMainLooper()).isIdle());
        shadowOf(getMainLooper()).idle();
    }

    /** A tap on the card, then the 400 ms its flip takes. */
    private void tocar(int pos) {
        ((View) vista("i", pos).getParent()).performClick();
        // Moves the simulated clock 400 ms so the flip of the tapped card completes.
        espera(400);
    }

    /** The wait until the group picked has been compared. */
    private static void comparar() {
        // 600 ms on the looper's clock covers the wait before two picked cards are compared.
        espera(600);
    }

    private static void espera(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void esperar(BooleanSupplier listo) throws InterruptedException {
        // Polls every 5 ms of real time and fails with "tiempo agotado" after 5 seconds.
        long limite = System.currentTimeMillis() + 5000;
        while (!listo.getAsBoolean()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            Thread.sleep(5);
        }
    }

    private static void esperarHasta(BooleanSupplier listo) throws InterruptedException {
        esperar(() -> {
            // Idling on each poll lets messages posted from other threads be handled while the
            // test waits.
            shadowOf(getMainLooper()).idle();
            return listo.getAsBoolean();
        });
    }

    private static boolean avisado(String texto) {
        // Checks only the most recent toast, so an earlier toast with the same text does not
        // count.
        return texto.equals(ShadowToast.getTextOfLatestToast());
    }

    private View vista(String prefijo, int pos) {
        // Finds views by resource name: position 0 with prefix "i" is view i1, the face, and with
        // "p" it is p1, the cover.
        return act.findViewById(act.getResources()
                .getIdentifier(prefijo + (pos + 1), "id", act.getPackageName()));
    }

    private boolean tapada(int pos) {
        return vista("p", pos).getVisibility() == View.VISIBLE;
    }

    private boolean visible(int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertTurno(boolean mio) {
        assertEquals(mio, visible(R.id.lblMiTurno));
        assertEquals(!mio, visible(R.id.lblSuTurno));
    }

    /** Positions of the board in pairs, by the face they show. */
    private List<int[]> grupos() {
        // Groups positions by their face drawable, in order of first appearance. For example,
        // faces A, B, A give [0, 2] for A. With two cards per group, each int[] holds the two
        // positions of a pair.
        Map<Drawable, int[]> grupos = new LinkedHashMap<>();
        for (int i = 0; i < 48; i++) {
            Drawable cara = vista("i", i).getBackground();
            if (grupos.containsKey(cara)) grupos.get(cara)[1] = i;
            else grupos.put(cara, new int[]{i, -1});
        }
        return new ArrayList<>(grupos.values());
    }

    /** Position i shows the face of pair reparto[i] / 2 of the type. */
    private void assertTablero(String[] reparto, int tipo) {
        // The deal must hold 48 distinct numbers.
        assertEquals(48, new HashSet<>(Arrays.asList(reparto)).size());
        for (int i = 0; i < 48; i++) {
            // Resource the face was built from. For type 4 and reparto[i] "13", pair 13 / 2 = 6
            // must show cara4_06.
            int id = shadowOf(vista("i", i).getBackground()).getCreatedFromResId();
            assertEquals(String.format("cara%d_%02d", tipo, Integer.parseInt(reparto[i]) / 2),
                    act.getResources().getResourceEntryName(id));
        }
    }

    @Test
    public void conBluetoothApagadoPideEncenderloMuestraLasInstruccionesYEscucha() {
        abrir();
        // Bluetooth is off by default here, so opening the game first asks the system to turn it
        // on.
        ShadowActivity.IntentForResult pedido = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.intent.getAction());
        Dialog instrucciones = ShadowDialog.getLatestDialog();
        assertNotNull(Pantalla.buscar(instrucciones.getWindow().getDecorView(),
                act.getString(R.string.instruccionesTitulo)));
        Pantalla.tocar(instrucciones.getWindow().getDecorView(), "OK");
        shadowOf(getMainLooper()).idle();
        assertFalse(instrucciones.isShowing());
        // No socket is opened while Bluetooth is off.
        assertTrue(AdaptadorQueEscucha.SERVIDORES.isEmpty());

        // The user turns Bluetooth on in the system's request, which then closes.
        ctl.pause();
        shadowOf(adaptador()).setEnabled(true);
        shadowOf(act).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        ctl.resume();
        // After resuming with Bluetooth on, the game opens exactly one listening socket.
        assertEquals(1, AdaptadorQueEscucha.SERVIDORES.size());
        // Nobody has connected yet, so there is neither a Play button nor a board.
        assertFalse(visible(R.id.btnJugar));
        assertFalse(visible(R.id.grid));
    }

    @Test
    public void unRivalQueSeConectaSeAnunciaYDaElBotonJugar() throws Exception {
        aceptarRival();
        assertTrue(avisado("Conectado a Rival"));
        assertFalse(visible(R.id.grid));
    }

    /** A device without Bluetooth says so and closes; the host then never starts it. */
    @Test
    public void sinBluetoothAvisaYSeCierra() {
        // Makes the adapter report no Bluetooth. Only create runs, because the game finishes
        // during it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        act = construir().create().get();
        assertTrue(avisado("Bluetooth is not available"));
        assertTrue(act.isFinishing());
    }

    /** Leaving the device list with back still lets a rival connect and get this side Play. */
    @Test
    public void trasCancelarLaListaUnRivalQueSeConectaDaElBotonJugar() throws Exception {
        shadowOf(adaptador()).setEnabled(true);
        abrir();
        // The connect menu item starts the device list for a result.
        shadowOf(act).clickMenuItem(R.id.action_conectar);
        ShadowActivity.IntentForResult pedido = shadowOf(act).getNextStartedActivityForResult();
        ActivityController<DeviceListActivity> c =
                Robolectric.buildActivity(DeviceListActivity.class, pedido.intent);
        abiertas.add(c);
        DeviceListActivity lista = c.setup().get();
        // Only back is pressed, so the list finishes with no device chosen.
        lista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lista.isFinishing());
        // Hands the list's result code, with no data, back to the game.
        shadowOf(act).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), null);
        llegaRival();
    }

    @Test
    public void jugarReparteEnviaLaReparticionYTomaElTurno() throws Exception {
        aceptarRival();
        // The board shown must match the deal sent to the rival.
        assertTablero(jugar(), TIPO);
        assertTrue(visible(R.id.grid));
        assertFalse(visible(R.id.btnJugar));
        assertFalse(visible(R.id.lblSinIniciar));
        // The side that taps Play takes the first turn.
        assertTurno(true);
    }

    @Test
    public void cadaToqueSeEnviaYUnFalloPasaElTurnoAlRivalCuyasJugadasSeVenAqui() throws Exception {
        aceptarRival();
        jugar();
        List<int[]> g = grupos();
        // First positions of two different pairs, so these two picks are a miss.
        int a = g.get(0)[0], b = g.get(1)[0];
        tocar(a);
        // Each tap is sent at once as the bare position number.
        assertEquals("" + a, enviado());
        assertFalse(tapada(a));
        tocar(b);
        assertEquals("" + b, enviado());
        assertFalse(tapada(b));
        comparar();
        // After the miss, both cards are covered again and the turn passes to the rival.
        assertTrue(tapada(a) && tapada(b));
        assertTurno(false);
        // A tap during the rival's turn is ignored: nothing is sent and the card stays covered.
        tocar(a);
        assertEquals("", enviado());
        assertTrue(tapada(a));

        // The rival picks b and the second card of pair 2, also a miss, and the turn comes back.
        recibir("" + b);
        recibir("" + g.get(2)[1]);
        assertFalse(tapada(b) || tapada(g.get(2)[1]));
        comparar();
        assertTrue(tapada(b) && tapada(g.get(2)[1]));
        assertTurno(true);
    }

    @Test
    public void alFinalElDialogoMuestraLosPuntosDeAmbosYSuBotonVuelveAlMenu() throws Exception {
        aceptarRival();
        jugar();
        List<int[]> g = grupos();
        // This side finds pair 0, then misses with pairs 1 and 2. The rival then finds pairs 1 to
        // 23, which ends the game at 1 point to 23.
        tocar(g.get(0)[0]);
        tocar(g.get(0)[1]);
        comparar();
        tocar(g.get(1)[0]);
        tocar(g.get(2)[0]);
        comparar();
        for (int k = 1; k < 24; k++) {
            recibir("" + g.get(k)[0]);
            recibir("" + g.get(k)[1]);
            comparar();
        }
        Dialog puntos = ShadowDialog.getLatestDialog();
        assertTrue(puntos.isShowing());
        View vista = puntos.getWindow().getDecorView();
        assertEquals(act.getString(R.string.miDispositivo), texto(vista, R.id.textCategoria));
        assertEquals("1", texto(vista, R.id.textPuntos1));
        assertEquals(act.getString(R.string.rivalDispositivo), texto(vista, R.id.textCategoria2));
        assertEquals("23", texto(vista, R.id.txtPuntos2));

        // The dialog's return button closes it and opens Menu.
        Pantalla.tocar(vista, act.getString(R.string.regresar));
        assertFalse(puntos.isShowing());
        assertEquals(Menu.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void conectarEligeUnVinculadoDeLaListaYRecibeElTableroDelRival() throws Exception {
        shadowOf(adaptador()).setEnabled(true);
        // The rival is bonded, so the device list shows it.
        shadowOf(adaptador()).setBondedDevices(Collections.singleton(rival));
        abrir();
        shadowOf(act).clickMenuItem(R.id.action_conectar);
        ShadowActivity.IntentForResult pedido = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pedido.intent.getComponent().getClassName());

        ActivityController<DeviceListActivity> c =
                Robolectric.buildActivity(DeviceListActivity.class, pedido.intent);
        abiertas.add(c);
        DeviceListActivity lista = c.setup().get();
        ListView vinculados = (ListView) lista.findViewById(R.id.listaVinculados);
        // Each entry of the bonded list shows the name and address on two lines.
        assertNotNull(Pantalla.buscar(vinculados, "Rival\n00:11:22:33:AA:BB"));
        shadowOf(vinculados).performItemClick(0);
        assertTrue(lista.isFinishing());
        // Passes the list's result and data, which include the chosen address, so the game
        // connects to that device.
        shadowOf(act).receiveResult(pedido.intent, shadowOf(lista).getResultCode(),
                shadowOf(lista).getResultIntent());

        esperarHasta(() -> avisado("Conectado a Rival"));
        // The rival device's socket, already connected by the game, is used here to read and feed
        // the link.
        enlace = rival.createRfcommSocketToServiceRecord(UUID.randomUUID());
        assertTrue(enlace.isConnected());
        // The side that connects gets no Play button and waits for the rival's deal.
        assertFalse(visible(R.id.btnJugar));

        String[] reparto = new String[48];
        // A reversed deal: position i holds 47 - i.
        for (int i = 0; i < 48; i++) reparto[i] = "" + (47 - i);
        // "IN:27" means 2 cards per group and type 7.
        recibir("IN:27" + String.join(",", reparto));
        assertTablero(reparto, 7);
        assertTrue(visible(R.id.grid));
        // The receiving side waits, so its tap is ignored and nothing is sent.
        assertTurno(false);
        tocar(0);
        assertTrue(tapada(0));
        assertEquals("", enviado());
    }

    @Test
    public void hacerVisiblePideLaVisibilidadCuandoNoLoEsYa() {
        shadowOf(adaptador()).setEnabled(true);
        abrir();
        shadowOf(act).clickMenuItem(R.id.discoverable);
        Intent pedido = shadowOf(act).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, pedido.getAction());
        // Asks the system to make the device discoverable for 300 seconds.
        assertEquals(300, pedido.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        // Once the device is already discoverable, the menu item starts nothing.
        shadowOf(adaptador()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        shadowOf(act).clickMenuItem(R.id.discoverable);
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void atrasVuelveAlMenuYDetieneElServicio() throws Exception {
        aceptarRival();
        // Only the key-down event of back is dispatched, and it already opens Menu.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Menu.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // The finished screen is destroyed, and the thread reading the link ends with it.
        ctl.pause().stop().destroy();
        OutputStream alimentador = shadowOf(enlace).getInputStreamFeeder();
        // Polls until a write into the link throws, which the test takes to mean that the reading
        // side of the link is gone.
        esperar(() -> {
            try {
                alimentador.write(' ');
                return false;
            } catch (IOException finLectura) {
                return true;
            }
        });
    }

    @Test
    public void unInicioMalFormadoOUnaPosicionFueraDelTableroNoCambianNada() throws Exception {
        aceptarRival();
        // Builds "0,1,...,47", a valid deal of 48 distinct numbers.
        StringBuilder reparto = new StringBuilder("0");
        for (int i = 1; i < 48; i++) reparto.append(',').append(i);
        String r = reparto.toString();

        // A pick before any board, then starts too short, not numbered, of one copy, 47 or off.
        recibir("5");
        // Each message must be rejected: the deal is cut short, the card count is not a digit, the
        // count is one, a number is dropped leaving 47, or the last number is 48.
        recibir("IN:2");
        recibir("IN:x4" + r);
        recibir("IN:14" + r);
        recibir("IN:24" + r.substring(0, r.lastIndexOf(',')));
        recibir("IN:24" + r.replace(",47", ",48"));
        // With every bad message rejected, there is no board and the Play button is still shown.
        assertFalse(visible(R.id.grid));
        assertTrue(visible(R.id.btnJugar));

        // The same numbers, well formed with two cards per group, are accepted and the board
        // appears.
        recibir("IN:24" + r);
        assertTrue(visible(R.id.grid));
        // Picks that are out of range, negative or not a number leave every card covered.
        recibir("48");
        recibir("-1");
        recibir("x");
        espera(400);
        for (int i = 0; i < 48; i++) assertTrue(tapada(i));
    }

    @Test
    public void unGrupoEncontradoPuntuaParaQuienLoEligioQueSigueJugando() throws Exception {
        aceptarRival();
        jugar();
        List<int[]> g = grupos();
        tocar(g.get(0)[0]);
        tocar(g.get(0)[1]);
        comparar();
        // Finding a pair scores one for this side, keeps the pair uncovered and keeps the turn.
        assertTrue(avisado("Mis aciertos: 1"));
        assertFalse(tapada(g.get(0)[0]) || tapada(g.get(0)[1]));
        assertTurno(true);

        tocar(g.get(1)[0]);
        tocar(g.get(2)[0]);
        comparar();
        // Drains the bytes of this side's two taps, so the later check sees only new output.
        enviado(); // what those taps sent
        recibir("" + g.get(1)[0]);
        recibir("" + g.get(1)[1]);
        comparar();
        // The rival's pair scores for the rival, and the rival keeps the turn, so this side's tap
        // sends nothing.
        assertTrue(avisado("Sus aciertos: 1"));
        assertFalse(tapada(g.get(1)[0]) || tapada(g.get(1)[1]));
        assertTurno(false);
        tocar(g.get(2)[0]);
        assertEquals("", enviado());
    }

    @Test
    public void unEnlaceFallidoOPerdidoSeAvisaAlJugador() throws Exception {
        aceptarRival();
        jugar();
        // Closing the feeding stream ends the rival's input, and the game reports the lost
        // connection.
        shadowOf(enlace).getInputStreamFeeder().close();
        esperarHasta(() -> avisado(act.getString(R.string.conexionPerdida)));
        // After the loss, the game listens again on a second socket.
        esperar(() -> AdaptadorQueEscucha.SERVIDORES.size() == 2);
        // A tap with no link only shows the "not connected" toast.
        tocar(0);
        assertTrue(avisado(act.getString(R.string.not_connected)));

        // A rival out of reach: the connection it tries fails.
        rival.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        abrir();
        shadowOf(act).clickMenuItem(R.id.action_conectar);
        // Hands the game a device address directly, as the list would, without opening the list.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent()
                        .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, rival.getAddress()));
        esperarHasta(() -> avisado(act.getString(R.string.conexionFallida)));
    }
}
