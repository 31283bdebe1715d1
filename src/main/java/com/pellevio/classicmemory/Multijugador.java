/*
 * Runs a two-device memory card game over Bluetooth: one device deals a shuffled board, sends the
 * deal to the other, and both then mirror each other's card taps. Local taps go through cambia,
 * which flips the card and sends its position. Remote positions arrive in mHandler and go through
 * cambiaTiroRival. Both paths fill the shared indices slots and call compararCartas once numCopias
 * cards are face up, and since both devices hold the same layout and run the same comparison, each
 * reaches the same result and turn without a separate turn message. Setup follows a fixed order
 * (images, starting cards, deal, frame ids, views, drawables), and the game ends with a points
 * dialog when every group is matched.
 */
package com.pellevio.classicmemory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevio.classicmemory.anim.Animation;
import com.pellevio.classicmemory.anim.BounceAnimation;
import com.pellevio.classicmemory.anim.FadeInAnimation;
import com.pellevio.classicmemory.anim.FadeOutAnimation;
import com.pellevio.classicmemory.anim.PuffInAnimation;
import com.pellevio.classicmemory.anim.PuffOutAnimation;
import com.pellevio.classicmemory.anim.ScaleInAnimation;
import com.pellevio.classicmemory.anim.ScaleOutAnimation;
import com.pellevio.classicmemory.model.Carta;
import com.pellevio.classicmemory.util.ProveedorImagenes;
import com.pellevio.classicmemory.util.ProveedorImagenesMultijugador;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class Multijugador extends AppCompatActivity {
    /**
     * Set by noJugarMJ outside walk mode; when true, jugarMinijuego restarts Principal instead of
     * starting a minigame.
     */
    boolean jugarNuevo;
    boolean siguienteJuegoPaseo;
    /**
     * Read from preferences by obtenerPreferencias; only the value 1 plays the flip and match
     * sounds.
     */
    int sonido;
    boolean facil = false;
    boolean normal;
    boolean avanzado;
    boolean dificil;
    /**
     * Groups matched by either player; the game ends when it reaches numCartas / numCopias, for
     * example 24 with 48 cards in pairs.
     */
    int aciertosGlobales;
    int topRandom = 0;
    int numMinijuego;
    /**
     * Minigame index pools: rapartirIndicesMinijuego draws distinct values below topRandom into
     * indicesRandom and copies the matching entries of indicesMinijuego into
     * indicesJugadosMinijuegos.
     */
    int[] indicesMinijuego;
    int[] indicesRandom;

    /**
     * Per-slot minigame card positions, -1 when empty; the limpiar and desbloquear helpers walk
     * only the first numMinijuego entries.
     */
    int[] indicesBloqueadosMJ;
    int[] indicesApretadosMJ;

    int intentos;
    int intentosRecord;
    /**
     * One slot per copy in a group, each holding a board position or -1 when empty; taps fill the
     * first empty slot and compararCartas clears them all. Its length must equal numCopias, so it
     * is reallocated whenever numCopias changes.
     */
    private int[] indices;
    /**
     * Board in display order: entry i is the card shown in frame i, whose view id
     * inicializaIdFrames sets to i.
     */
    private Carta[] cartasJuego;
    /**
     * One in and one out animation per copy slot, so each face-up card of a group animates with
     * its own object; rebuilt by initAnim.
     */
    Animation[] animacionesIn;
    Animation[] animacionesOut;


    private int index1 = -1;
    private int index2 = -1;
    private List<Drawable> imagenes;
    /**
     * Unshuffled cards, numCopias consecutive entries per image; the deal positions sent between
     * devices are indexes into this list.
     */
    private List<Carta> cartasIniciales;

    int numCopias;
    /**
     * Board size; onCreate sets it from dificultad to 24, 30, 42 or 48, and a received deal is
     * checked against it.
     */
    private int numCartas = 48;
    private Typeface actionFont;
    private ProveedorImagenes proveedor;

    private SoundPool soundPool;

    /**
     * If Bluetooth is off, asks the user to enable it and leaves setup to onActivityResult.
     * Otherwise it builds the views and chat service once; the null check keeps later onStart
     * calls from replacing a running service.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else {
            if (mChatService == null) inicializarViews();
        }
    }

    /**
     * Pauses the banner ad, if one exists, while the activity is hidden; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Releases the banner, the sound pool and the Bluetooth service; each null check covers an
     * activity that ended before creating that object.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (soundPool != null) soundPool.release();
        // Stop the Bluetooth chat services
        if (mChatService != null) mChatService.stop();
    }

    /**
     * Resumes the banner ad; the service start below can run only after inicializarViews has
     * created mChatService.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    int totalesInt;
    private int randomAnimacion;
    int tipoCarta;
    InterstitialAd mInterstitialAd;
    boolean cartas18;
    private int[] indicesRepartidos;
    int[] indicesJugadosMinijuegos;
    /**
     * Delays the comparison 540 ms after the last card of a group is flipped, so that card is
     * visible before it is judged.
     */
    Handler handler;
    View tapita1, tapita2, tapita3, tapita4;
    Vibrator vibrador;
    View resultado;
    int dificultad;
    int susAciertos;
    String tiempoRecord;
    /**
     * True from the moment a comparison is scheduled until compararCartas ends; while it is set,
     * neither local nor remote taps flip cards.
     */
    private boolean procesoActivo = false;
    /**
     * Local tap lock, set on each accepted tap and cleared after 250 ms or after the comparison
     * runs.
     */
    private boolean seguirEsperando = false;
    /**
     * Clears seguirEsperando 250 ms after a non-final flip, spacing out the player's taps.
     */
    Handler handlerEspera;
    boolean jugarMinijuego = false;
    TextView lblIntentos2 = null;
    View equis;
    boolean miniJuego = true;

    int aciertosMinijuego = 0;

    boolean mostrarAnuncioInter;
    int modoPaseo;
    AdView mAdView;
    int misAciertos;
    int vibracion;
    Chronometer cronometro;
    AlertDialog dialog = null;
    long timeWhenStopped = 0;

    /**
     * Whose turn it is on this device; only local taps made while true are accepted, and
     * compararCartas sets it to match each result.
     */
    private boolean miTurno = false;
    View lblSinIniciar = null;
    View lblMiTurno = null;
    View lblSuTurno = null;
    View tablero = null;
    View btnJugar = null;
    /**
     * Tap counters that wrap from 2 back to 0.
     */
    int tirosMios = 0;
    int tirosRival = 0;
    private View[] cuadroImagenes;
    private View[] cuadroImagenesAtras;
    BounceAnimation bounceAnimation;

    /**
     * Request codes that onActivityResult uses to tell the device picker results apart from the
     * enable-Bluetooth result.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    boolean procesoMJ = false;
    String tiempoTotal;
    boolean comparandoseMJ = false;
    boolean miniJuegoAnimandose = false;
    String s1 = null;
    String s2 = null;
    String s3 = null;
    String s4 = null;
    String s5 = null;
    String tiempo1 = null;
    String tiempo2 = null;
    String tiempo3 = null;
    String tiempo4 = null;
    String tiempo5 = null;
    String actual = null;
    String tiempoActual = null;
    /**
     * True while this device is the one opening the connection; the device-name message shows the
     * Play button only where it is false, so the accepting device is the one that deals.
     */
    boolean emisor = false;
    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Member object for the chat services
     */
    private BluetoothChatService mChatService = null;

    // The Handler that gets information back from the BluetoothChatService

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches messages from the chat service: received text is either a deal starting
            // with IN: or a single board position tapped by the rival.
            switch (msg.what) {
                // State changes are received but leave the screen unchanged.
                case Constants.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            break;
                        case BluetoothChatService.STATE_LISTEN:
                        case BluetoothChatService.STATE_NONE:
                            break;
                    }
                    break;
                case Constants.MESSAGE_WRITE:
                    break;
                case Constants.MESSAGE_READ:
                    // For MESSAGE_READ, obj holds the raw buffer and arg1 the count of bytes
                    // actually read; bytes past arg1 belong to no message.
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    readMessage = readMessage.trim();
                    // The deal format is IN:, one digit of copies, one digit of card type, then
                    // comma-separated positions; for IN:217,0,3 copies is 2, type is 1 and the
                    // list begins 7,0,3.
                    if (readMessage.startsWith("IN:")) {
                        if (readMessage.length() >= 5) {
                            // Character.digit gives -1 for a non-digit, which the copias > 0 and
                            // tipo >= 0 checks reject.
                            int copias = Character.digit(readMessage.charAt(3), 10);
                            int tipo = Character.digit(readMessage.charAt(4), 10);
                            // The deal is applied only if the copy count divides the board and
                            // needs at most 24 images, the number cargarImagenes loads; with 48
                            // cards, 2 copies gives 24 groups and passes, while 1 would need 48
                            // images and fails.
                            if (copias > 0 && tipo >= 0 && numCartas % copias == 0
                                    && numCartas / copias <= 24
                                    && esReparticionValida(readMessage.substring(5))) {
                                numCopias = copias;
                                tipoCarta = tipo;
                                // indices is reallocated before limpiarIndices because its length
                                // must follow the new numCopias.
                                indices = new int[numCopias];
                                limpiarIndices();
                                aplicaInicioJuego(readMessage.substring(5));
                            }
                        }
                    } else {
                        // Anything other than a deal must be a plain integer board position; text
                        // that does not parse is dropped.
                        int tiro;
                        try {
                            tiro = Integer.parseInt(readMessage);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        cambiaTiroRival(tiro);
                        // tirosRival cycles 0, 1, 0, so it counts taps within each pair.
                        tirosRival++;
                        if (tirosRival == 2) tirosRival = 0;
                    }
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                    // Confirms the connection by showing the peer's name.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.conectadoA)
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    // Only the side that did not start the connection through conectar gets the
                    // Play button, so the accepting device deals and takes the first turn.
                    if (!emisor) {
                        btnJugar.setVisibility(View.VISIBLE);
                    }
                    // emisor is cleared after use so a later incoming connection is treated as
                    // accepted.
                    emisor = false;
                    break;
                case Constants.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(Constants.TOAST),
                            Toast.LENGTH_SHORT).show();
                    // emisor is reset here too, so after this notice the device is again treated
                    // as the accepting side.
                    emisor = false;
                    break;
            }
        }
    };
    int soundMario;
    int soundTrio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extras must hold these four integer keys; a missing key yields null and unboxing it
        // throws.
        modoPaseo = (Integer) getIntent().getExtras().get("modoPaseo");
        tipoCarta = (Integer) getIntent().getExtras().get("tipoCarta");
        numCopias = (Integer) getIntent().getExtras().get("numCartas");
        dificultad = (Integer) getIntent().getExtras().get("dificultad");
        // modoPaseo is reset to 0 after being read, so the walk-mode branch below, which derives
        // copies from the saved scenario, does not run in this activity.
        modoPaseo = 0;
        // Walk mode maps each scenario number to a copy count, scenario 16 reusing type 1 with
        // pairs.
        if (modoPaseo == 1) {
            SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

            tipoCarta = Integer.parseInt(prefs.getString("escenarioModoPaseo", "1"));

            switch (tipoCarta) {
                case 1:
                    numCopias = 2;
                    break;
                case 2:
                    numCopias = 2;
                    break;
                case 3:
                    numCopias = 3;
                    break;
                case 4:
                    numCopias = 3;
                    break;
                case 5:
                    numCopias = 4;
                    break;
                case 6:
                    numCopias = 2;
                    break;
                case 7:
                    numCopias = 3;
                    break;
                case 8:
                    numCopias = 3;
                    break;
                case 9:
                    numCopias = 4;
                    break;
                case 10:
                    numCopias = 4;
                    break;
                case 11:
                    numCopias = 2;
                    break;
                case 12:
                    numCopias = 3;
                    break;
                case 13:
                    numCopias = 3;
                    break;
                case 14:
                    numCopias = 4;
                    break;
                case 15:
                    numCopias = 4;
                    break;
                case 16:
                    tipoCarta = 1;
                    numCopias = 2;
                    break;
            }
        }

        Random rndVista = new Random();
        // rndResul, 0 or 1, picks between two alternate layouts for each board size.
        int rndResul = rndVista.nextInt(2); // El máximo de tipos diferentes de vista

        // dificultad is fixed at 3, so the board always has 48 cards and uses
        // activity_multijugador; both branches of that case load the same layout.
        dificultad = 3;
        // The four flags record the size for cargarViewsLayout and inicializaIdFrames, which bind
        // 24, 30, 42 or 48 views accordingly.
        if (dificultad == 0) {
            numCartas = 24;
            facil = true;
            normal = avanzado = dificil = false;
            if (rndResul == 1) {
                setContentView(R.layout.activity_facil2);
            } else {
                setContentView(R.layout.activity_facil2_alterno);
            }
        } else if (dificultad == 1) {
            numCartas = 30;
            normal = true;
            facil = avanzado = dificil = false;
            if (rndResul == 1) {
                setContentView(R.layout.activity_facil);
            } else {
                setContentView(R.layout.activity_facil_alterno);
            }
        } else if (dificultad == 2) {
            numCartas = 42;
            avanzado = true;
            normal = facil = dificil = false;
            if (rndResul == 1) {
                setContentView(R.layout.activity_pocos2);
            } else {
                setContentView(R.layout.activity_pocos2_alterno);
            }
        } else if (dificultad == 3) {

            numCartas = 48;
            dificil = true;
            normal = facil = avanzado = false;
            if (rndResul == 1) {
                setContentView(R.layout.activity_multijugador);
            } else {
                setContentView(R.layout.activity_multijugador);
            }
        }

        // Without an adapter the activity ends here, before handlers, sounds or dialogs are set
        // up.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth is not available",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        handler = new Handler();
        handlerEspera = new Handler();
        mostrarAnuncioInter = true;

        // The interstitial is loaded now so it can be shown on back press; after it closes,
        // another is requested and the activity returns to Menu.
        if (mostrarAnuncioInter) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    if (modoPaseo == 1) {
                        Intent i = new Intent(Multijugador.this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    } else {
                        Intent i = new Intent(Multijugador.this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    }
                }
            });
            requestNewInterstitial();
        }

        Random rnd2 = new Random();
        // randomAnimacion, 0 to 3, fixes the animation style for the whole game; initAnim reads
        // it.
        randomAnimacion = rnd2.nextInt(4); // El máximo de tipos diferentes de animación

        siguienteJuegoPaseo = false;

        vibrador = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        actionFont = Typeface.createFromAsset(getAssets(), "fonts/Targa.ttf");
        initializeSoundPool();

        aciertosGlobales = 0;
        intentos = 0;
        // indices is sized from the numCopias extra; a received deal may replace both.
        indices = new int[numCopias];
        limpiarIndices();
        jugarMinijuego = false;
        // Loads the sound and vibration switches before any card can be flipped.
        obtenerPreferencias();
        jugarNuevo = false;
        //Se despliega el anuncio de instrucciones.
        View vistaInstrucciones = LayoutInflater.from(this).inflate(R.layout.activity_dialogo_instrucciones, null);
        // The instructions dialog only closes itself; the game waits for a Bluetooth connection
        // and the Play button.
        dialog = new AlertDialog.Builder(this).setView(vistaInstrucciones).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).create();
        dialog.show();
    }

    /**
     * Binds the status labels, board and Play button, hides them until a game starts, resets
     * scores and creates the chat service with mHandler as its callback; onStart and
     * onActivityResult call it once Bluetooth is on.
     */
    private void inicializarViews() {
        lblSinIniciar = findViewById(R.id.lblSinIniciar);
        lblMiTurno = findViewById(R.id.lblMiTurno);
        lblSuTurno = findViewById(R.id.lblSuTurno);
        tablero = findViewById(R.id.grid);
        btnJugar = findViewById(R.id.btnJugar);

        tablero.setVisibility(View.INVISIBLE);
        lblMiTurno.setVisibility(View.INVISIBLE);
        lblSuTurno.setVisibility(View.INVISIBLE);
        btnJugar.setVisibility(View.INVISIBLE);

        misAciertos = 0;
        susAciertos = 0;
        aciertosGlobales = 0;
        mChatService = new BluetoothChatService(getApplicationContext(), mHandler);
    }

    /**
     * Starts loading an interstitial; isLoaded in onKeyDown reports when it can be shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds numCopias in/out animation pairs. Style 0 uses puff on API 21 and up and scale below;
     * 1 always uses scale; 2 uses scale on 21 and up and fade below; 3 always uses fade.
     */
    private void initAnim() {
        animacionesIn = new Animation[numCopias];
        animacionesOut = new Animation[numCopias];

        boolean versionReciente = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            versionReciente = true;
        }

        for (int i = 0; i < numCopias; i++) {
            if (randomAnimacion == 0) {
                if (versionReciente) {
                    animacionesIn[i] = new PuffInAnimation();
                    animacionesOut[i] = new PuffOutAnimation();
                } else {
                    animacionesIn[i] = new ScaleInAnimation();
                    animacionesOut[i] = new ScaleOutAnimation();
                }
            } else if (randomAnimacion == 1) {
                animacionesIn[i] = new ScaleInAnimation();
                animacionesOut[i] = new ScaleOutAnimation();
            } else if (randomAnimacion == 2) {
                if (versionReciente) {
                    animacionesIn[i] = new ScaleInAnimation();
                    animacionesOut[i] = new ScaleOutAnimation();
                } else {
                    animacionesIn[i] = new FadeInAnimation();
                    animacionesOut[i] = new FadeOutAnimation();
                }
            } else if (randomAnimacion == 3) {
                animacionesIn[i] = new FadeInAnimation();
                animacionesOut[i] = new FadeOutAnimation();
            }
        }
    }


    /**
     * Marks every copy slot empty with -1; it must run after any reallocation of indices, since a
     * new int array starts at 0, which is a real board position.
     */
    private void limpiarIndices() {
        for (int i = 0; i < numCopias; i++) {
            indices[i] = -1;
        }
    }

    /**
     * Empties the minigame locked slots and clears procesoMJ.
     */
    private void limpiarIndicesBloqueadosMJ() {
        for (int i = 0; i < numMinijuego; i++) {
            indicesBloqueadosMJ[i] = -1;
        }
        procesoMJ = false;
    }

    /**
     * Unlocks every card whose position sits in a locked slot, skipping -1 entries.
     */
    private void desbloquearIndicesBloqueadosMJ() {
        for (int i = 0; i < numMinijuego; i++) {
            if (indicesBloqueadosMJ[i] != -1) {
                cartasJuego[indicesBloqueadosMJ[i]].setBloqueado(false);
            }
        }
    }

    /**
     * Creates a two-stream pool and loads two sounds: a flip sound picked at random from two
     * resources, and a match sound. API 21 and up use the builder with game audio attributes;
     * older versions use the deprecated constructor on the music stream.
     */
    @SuppressWarnings("deprecation")
    private void initializeSoundPool() {
        //Elige uno de los sonidos al azar
        Random rnd2 = new Random();
        int azar = rnd2.nextInt(2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(audioAttributes)
                    .build();


            if (azar == 1) {
                soundMario = soundPool.load(this, R.raw.iron, 1);//Sonido al destapar una carta
            } else {
                soundMario = soundPool.load(this, R.raw.pitido, 1);//Sonido al destapar una carta
            }
            soundTrio = soundPool.load(this, R.raw.positive, 1);//Sonido para cartas iguales
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);

            if (azar == 1) {
                soundMario = soundPool.load(this, R.raw.iron, 1);//Sonido al destapar una carta
            } else {
                soundMario = soundPool.load(this, R.raw.pitido, 1);//Sonido al destapar una carta
            }
            soundTrio = soundPool.load(this, R.raw.positive, 1);//Sonido para cartas iguales
        }
    }


    /**
     * Binds front (i) and back (p) views into arrays indexed by board position; the nested flags
     * bind 24, then 30, 42 and 48 views, matching numCartas. The back view is what the animations
     * hide to reveal a card and show again to cover it.
     */
    private void cargarViewsLayout() {
        cuadroImagenes = new View[numCartas];
        cuadroImagenes[0] = findViewById(R.id.i1);
        cuadroImagenes[1] = findViewById(R.id.i2);
        cuadroImagenes[2] = findViewById(R.id.i3);
        cuadroImagenes[3] = findViewById(R.id.i4);
        cuadroImagenes[4] = findViewById(R.id.i5);
        cuadroImagenes[5] = findViewById(R.id.i6);
        cuadroImagenes[6] = findViewById(R.id.i7);
        cuadroImagenes[7] = findViewById(R.id.i8);
        cuadroImagenes[8] = findViewById(R.id.i9);
        cuadroImagenes[9] = findViewById(R.id.i10);
        cuadroImagenes[10] = findViewById(R.id.i11);
        cuadroImagenes[11] = findViewById(R.id.i12);
        cuadroImagenes[12] = findViewById(R.id.i13);
        cuadroImagenes[13] = findViewById(R.id.i14);
        cuadroImagenes[14] = findViewById(R.id.i15);
        cuadroImagenes[15] = findViewById(R.id.i16);
        cuadroImagenes[16] = findViewById(R.id.i17);
        cuadroImagenes[17] = findViewById(R.id.i18);
        cuadroImagenes[18] = findViewById(R.id.i19);
        cuadroImagenes[19] = findViewById(R.id.i20);
        cuadroImagenes[20] = findViewById(R.id.i21);
        cuadroImagenes[21] = findViewById(R.id.i22);
        cuadroImagenes[22] = findViewById(R.id.i23);
        cuadroImagenes[23] = findViewById(R.id.i24);

        if (!facil) {
            cuadroImagenes[24] = findViewById(R.id.i25);
            cuadroImagenes[25] = findViewById(R.id.i26);
            cuadroImagenes[26] = findViewById(R.id.i27);
            cuadroImagenes[27] = findViewById(R.id.i28);
            cuadroImagenes[28] = findViewById(R.id.i29);
            cuadroImagenes[29] = findViewById(R.id.i30);

            if (!normal) {

                cuadroImagenes[30] = findViewById(R.id.i31);
                cuadroImagenes[31] = findViewById(R.id.i32);
                cuadroImagenes[32] = findViewById(R.id.i33);
                cuadroImagenes[33] = findViewById(R.id.i34);
                cuadroImagenes[34] = findViewById(R.id.i35);
                cuadroImagenes[35] = findViewById(R.id.i36);
                cuadroImagenes[36] = findViewById(R.id.i37);
                cuadroImagenes[37] = findViewById(R.id.i38);
                cuadroImagenes[38] = findViewById(R.id.i39);
                cuadroImagenes[39] = findViewById(R.id.i40);
                cuadroImagenes[40] = findViewById(R.id.i41);
                cuadroImagenes[41] = findViewById(R.id.i42);

                if (!avanzado) {

                    cuadroImagenes[42] = findViewById(R.id.i43);
                    cuadroImagenes[43] = findViewById(R.id.i44);
                    cuadroImagenes[44] = findViewById(R.id.i45);
                    cuadroImagenes[45] = findViewById(R.id.i46);
                    cuadroImagenes[46] = findViewById(R.id.i47);
                    cuadroImagenes[47] = findViewById(R.id.i48);
                }
            }
        }


        cuadroImagenesAtras = new View[numCartas];

        cuadroImagenesAtras[0] = findViewById(R.id.p1);
        cuadroImagenesAtras[1] = findViewById(R.id.p2);
        cuadroImagenesAtras[2] = findViewById(R.id.p3);
        cuadroImagenesAtras[3] = findViewById(R.id.p4);
        cuadroImagenesAtras[4] = findViewById(R.id.p5);
        cuadroImagenesAtras[5] = findViewById(R.id.p6);
        cuadroImagenesAtras[6] = findViewById(R.id.p7);
        cuadroImagenesAtras[7] = findViewById(R.id.p8);
        cuadroImagenesAtras[8] = findViewById(R.id.p9);
        cuadroImagenesAtras[9] = findViewById(R.id.p10);
        cuadroImagenesAtras[10] = findViewById(R.id.p11);
        cuadroImagenesAtras[11] = findViewById(R.id.p12);
        cuadroImagenesAtras[12] = findViewById(R.id.p13);
        cuadroImagenesAtras[13] = findViewById(R.id.p14);
        cuadroImagenesAtras[14] = findViewById(R.id.p15);
        cuadroImagenesAtras[15] = findViewById(R.id.p16);
        cuadroImagenesAtras[16] = findViewById(R.id.p17);
        cuadroImagenesAtras[17] = findViewById(R.id.p18);
        cuadroImagenesAtras[18] = findViewById(R.id.p19);
        cuadroImagenesAtras[19] = findViewById(R.id.p20);
        cuadroImagenesAtras[20] = findViewById(R.id.p21);
        cuadroImagenesAtras[21] = findViewById(R.id.p22);
        cuadroImagenesAtras[22] = findViewById(R.id.p23);
        cuadroImagenesAtras[23] = findViewById(R.id.p24);

        if (!facil) {

            cuadroImagenesAtras[24] = findViewById(R.id.p25);
            cuadroImagenesAtras[25] = findViewById(R.id.p26);
            cuadroImagenesAtras[26] = findViewById(R.id.p27);
            cuadroImagenesAtras[27] = findViewById(R.id.p28);
            cuadroImagenesAtras[28] = findViewById(R.id.p29);
            cuadroImagenesAtras[29] = findViewById(R.id.p30);

            if (!normal) {
                cuadroImagenesAtras[30] = findViewById(R.id.p31);
                cuadroImagenesAtras[31] = findViewById(R.id.p32);
                cuadroImagenesAtras[32] = findViewById(R.id.p33);
                cuadroImagenesAtras[33] = findViewById(R.id.p34);
                cuadroImagenesAtras[34] = findViewById(R.id.p35);
                cuadroImagenesAtras[35] = findViewById(R.id.p36);
                cuadroImagenesAtras[36] = findViewById(R.id.p37);
                cuadroImagenesAtras[37] = findViewById(R.id.p38);
                cuadroImagenesAtras[38] = findViewById(R.id.p39);
                cuadroImagenesAtras[39] = findViewById(R.id.p40);
                cuadroImagenesAtras[40] = findViewById(R.id.p41);
                cuadroImagenesAtras[41] = findViewById(R.id.p42);

                if (!avanzado) {
                    cuadroImagenesAtras[42] = findViewById(R.id.p43);
                    cuadroImagenesAtras[43] = findViewById(R.id.p44);
                    cuadroImagenesAtras[44] = findViewById(R.id.p45);
                    cuadroImagenesAtras[45] = findViewById(R.id.p46);
                    cuadroImagenesAtras[46] = findViewById(R.id.p47);
                    cuadroImagenesAtras[47] = findViewById(R.id.p48);
                }
            }
        }
    }

    /**
     * Gives front view i the image of cartasJuego[i], so it needs cargarViewsLayout and a dealt
     * board first. Below API 16 it uses setBackgroundDrawable, since setBackground starts at that
     * level.
     */
    @SuppressWarnings("deprecation")
    private void setImagenesAView() {
        final int sdk = Build.VERSION.SDK_INT;

        for (int i = 0; i < numCartas; i++) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                cuadroImagenes[i].setBackgroundDrawable(cartasJuego[i].getImagen());
            } else {
                cuadroImagenes[i].setBackground(cartasJuego[i].getImagen());
            }
        }
    }

    /**
     * Renumbers the clickable frames so frame n gets id n - 1, letting cambia use view.getId()
     * directly as the board position. Once renamed, the frames no longer answer to their R.id
     * values, so this runs once per inflated layout.
     */
    private void inicializaIdFrames() {
        findViewById(R.id.g1).setId(0);
        findViewById(R.id.g2).setId(1);
        findViewById(R.id.g3).setId(2);
        findViewById(R.id.g4).setId(3);
        findViewById(R.id.g5).setId(4);
        findViewById(R.id.g6).setId(5);
        findViewById(R.id.g7).setId(6);
        findViewById(R.id.g8).setId(7);
        findViewById(R.id.g9).setId(8);
        findViewById(R.id.g10).setId(9);
        findViewById(R.id.g11).setId(10);
        findViewById(R.id.g12).setId(11);
        findViewById(R.id.g13).setId(12);
        findViewById(R.id.g14).setId(13);
        findViewById(R.id.g15).setId(14);
        findViewById(R.id.g16).setId(15);
        findViewById(R.id.g17).setId(16);
        findViewById(R.id.g18).setId(17);
        findViewById(R.id.g19).setId(18);
        findViewById(R.id.g20).setId(19);
        findViewById(R.id.g21).setId(20);
        findViewById(R.id.g22).setId(21);
        findViewById(R.id.g23).setId(22);
        findViewById(R.id.g24).setId(23);

        if (!facil) {
            findViewById(R.id.g25).setId(24);
            findViewById(R.id.g26).setId(25);
            findViewById(R.id.g27).setId(26);
            findViewById(R.id.g28).setId(27);
            findViewById(R.id.g29).setId(28);
            findViewById(R.id.g30).setId(29);

            if (!normal) {
                findViewById(R.id.g31).setId(30);
                findViewById(R.id.g32).setId(31);
                findViewById(R.id.g33).setId(32);
                findViewById(R.id.g34).setId(33);
                findViewById(R.id.g35).setId(34);
                findViewById(R.id.g36).setId(35);
                findViewById(R.id.g37).setId(36);
                findViewById(R.id.g38).setId(37);
                findViewById(R.id.g39).setId(38);
                findViewById(R.id.g40).setId(39);
                findViewById(R.id.g41).setId(40);
                findViewById(R.id.g42).setId(41);

                if (!avanzado) {
                    findViewById(R.id.g43).setId(42);
                    findViewById(R.id.g44).setId(43);
                    findViewById(R.id.g45).setId(44);
                    findViewById(R.id.g46).setId(45);
                    findViewById(R.id.g47).setId(46);
                    findViewById(R.id.g48).setId(47);
                }
            }
        }
    }

    /**
     * Shuffles by drawing without replacement: each step picks a random slot among the k still
     * unused, records its card index, and moves the last unused value into that slot. With 48
     * cards, res 10 records card 10, numeros[10] becomes 47 and k drops to 47. indicesRepartidos
     * keeps the draw so it can be sent to the rival.
     */
    public void repartirCartas() {
        int k = numCartas;
        int[] numeros = new int[numCartas];
        indicesRepartidos = new int[numCartas];
        cartasJuego = new Carta[numCartas];
        Random rnd = new Random();
        Carta cartaAuxiliar = new Carta();

        for (int i = 0; i < numCartas; i++) {
            numeros[i] = i;//Inicializamos un arreglo con los índices de todas las cartas
        }

        for (int i = 0; i < numCartas; i++) {
            int res = rnd.nextInt(k); // Genera un random entre 0 y k - 1, los valores deben ser mayores a 0
            indicesRepartidos[i] = numeros[res];
            cartaAuxiliar = cartasIniciales.get(numeros[res]);
            cartaAuxiliar.setPosicion(i);
            // Every dealt card starts unlocked at its new position.
            cartaAuxiliar.setBloqueado(false);
            cartasJuego[i] = cartaAuxiliar;
            numeros[res] = numeros[k - 1]; // Sustituimos en la posición hallada el numero por el ultimo elemento
            k--; // Restamos el tamaño del arreglo sin reemplazo
        }
    }

    //metodo que colocará los indices aleatorios a mostrar en el minijuego
    public void rapartirIndicesMinijuego() {
        // Draws numMinijuego values below topRandom, retrying any draw that matches an earlier
        // pick, and stores both the value and the indicesMinijuego entry it selects. topRandom
        // must be at least numMinijuego, or the retry loop runs out of unused values and never
        // ends.
        inicializarIndicesRandom();
        Random rnd = new Random();
        int res;
        for (int i = 0; i < numMinijuego; i++) {
            while (true) {
                boolean repetido = false;
                res = rnd.nextInt(topRandom); // Genera un random entre 0 y k - 1
                for (int j = 0; j < numMinijuego - 1; j++) {
                    if (indicesRandom[j] != -1 && indicesRandom[j] == res) {
                        repetido = true;
                        break;
                    }
                }
                if (!repetido) {
                    indicesJugadosMinijuegos[i] = indicesMinijuego[res];//Asignamos con base en el tipo de random que salió como resultado.
                    indicesRandom[i] = res;
                    break;
                }
            }
        }
    }

    /**
     * Marks all minigame draw slots empty so the duplicate check skips them.
     */
    public void inicializarIndicesRandom() {
        for (int i = 0; i < numMinijuego; i++) {
            indicesRandom[i] = -1;
        }
    }

    /**
     * Builds numCartas / numCopias groups of numCopias identical cards, group i using image i and
     * compatibility i, all face down. With 48 cards and 3 copies that is 16 groups, so imagenes
     * needs at least 16 entries.
     */
    public void cargarCartasIniciales() {

        cartasIniciales = new ArrayList<>();

        for (int i = 0; i < (numCartas / numCopias); i++) {
            for (int j = 0; j < numCopias; j++) {
                Carta cartaAux = new Carta();
                cartaAux.setImagen(imagenes.get(i));
                cartaAux.setCompatibilidad(i);
                cartaAux.setDestapado(false);
                cartasIniciales.add(cartaAux);
            }
        }
    }

    /**
     * Click handler for a board frame. A tap counts only outside the minigame, with no tap lock or
     * comparison pending, on this device's turn and on a face-down card. It flips the card, sends
     * its position to the rival and fills the first empty slot of indices.
     */
    public void cambia(View view) {

        if (jugarMinijuego == false && seguirEsperando == false &&
                procesoActivo == false && miTurno == true &&
                cartasJuego[view.getId()].isDestapado() == false) {

            // Locks further taps until the 250 ms timer or the comparison releases it.
            seguirEsperando = true;

            cartasJuego[view.getId()].setDestapado(true);
            // The rival applies this position through cambiaTiroRival; if not connected,
            // sendMessage only shows a toast and the flip stays local.
            sendMessage("" + view.getId());
            if (sonido == 1) {
                soundPool.play(soundMario, 0.9f, 0.9f, 1, 0, 1f);
            }
            // yaCompara stays true only when the slot just filled is the last one. With pairs, the
            // first tap fills slot 0 and waits; the second fills slot 1 and schedules the
            // comparison.
            boolean yaCompara = true;
            for (int i = 0; i < numCopias; i++) {
                if (indices[i] == -1) {//Si el indice está vacio asignamos el id de la primera carta.
                    indices[i] = view.getId();
                    animacionFlip(indices[i], i);
                    if (i == numCopias - 1) {
                        break;

                    } else {
                        yaCompara = false;
                        break;
                    }
                }
            }

            if (yaCompara == true) {//Comparamos las cartas seleccionadas
                // procesoActivo blocks taps from both sides until compararCartas finishes, 540 ms
                // later.
                procesoActivo = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compararCartas(true);
                        // Released only after the comparison, so no local tap lands between the
                        // last flip and the result.
                        seguirEsperando = false;
                    }
                }, 540);
                tirosMios++;
                if(tirosMios == 2) tirosMios = 0;
            } else {
                handlerEspera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seguirEsperando = false;
                    }
                }, 250);
            }
        }
    }

    //Método general que compara las compatibilidades de las cartas seleccionadas
    private boolean compararCompatibilidades() {
        // Checks each neighbouring pair of selected cards, so all must share one compatibility
        // value; with 3 copies and values 5, 5, 7, the second check fails. Every slot of indices
        // must hold a position.
        boolean compatibles = true;
        for (int i = 1; i < numCopias; i++) {
            if (cartasJuego[indices[i - 1]].getCompatibilidad() != cartasJuego[indices[i]].getCompatibilidad()) {
                //Prosigue a desdarse vuelta
                compatibles = false;
                break;
            }
        }
        return compatibles;
    }

    //En esta animación se muestra un flip de la carta visible
    private void animacionFlip(int indexCarta, int indexAnim) {
        // Plays slot indexAnim's out animation on the card back, uncovering the image beneath.
        animacionesOut[indexAnim].inicializar(cuadroImagenesAtras[indexCarta]);
        animacionesOut[indexAnim].animate();
    }

    //En este método se invierten todas las vistas llamando a una función de inversión de imagenes
    private void animacionFlipCartas() {
        // Covers each selected card again and marks it face down so it can be picked later.
        for (int i = 0; i < numCopias; i++) {
            animacionesIn[i].inicializar(cuadroImagenesAtras[indices[i]]);
            animacionesIn[i].animate();
            cartasJuego[indices[i]].setDestapado(false);
        }
    }


    //Compara las cartas destapadas, cuenta los aciertos y asigna el turno
    private void compararCartas(boolean yoTiro) {

        // A match scores for whoever made the throw and keeps the turn with them; a miss covers
        // the cards and passes the turn. yoTiro is true for local throws and false for the
        // rival's, and the other device runs the same branch with the opposite flag, so both agree
        // on the turn.
        if (compararCompatibilidades()) {
            if (sonido == 1) {
                soundPool.play(soundTrio, 0.9f, 0.9f, 1, 0, 1f);
            }
            Toast.makeText(getApplicationContext(), " :) ", Toast.LENGTH_SHORT).show();
            aciertosGlobales++;
            // Matched cards keep their face-up flag, so cambia and cambiaTiroRival refuse them
            // from now on; only the slots are cleared.
            limpiarIndices();
            if (yoTiro) {
                misAciertos++;
                Toast.makeText(getApplicationContext(), "Mis aciertos: " + misAciertos, Toast.LENGTH_LONG).show();
                miTurno = true;
                lblMiTurno.setVisibility(View.VISIBLE);
                lblSuTurno.setVisibility(View.INVISIBLE);
            } else {
                miTurno = false;
                lblMiTurno.setVisibility(View.INVISIBLE);
                lblSuTurno.setVisibility(View.VISIBLE);
                susAciertos++;
                Toast.makeText(getApplicationContext(), "Sus aciertos: " + susAciertos, Toast.LENGTH_LONG).show();
            }

        } else {
            animacionFlipCartas();
            //Seleccionas otro chance
            limpiarIndices();
            if (yoTiro) {
                miTurno = false;
                lblMiTurno.setVisibility(View.INVISIBLE);
                lblSuTurno.setVisibility(View.VISIBLE);
            } else {
                miTurno = true;
                lblMiTurno.setVisibility(View.VISIBLE);
                lblSuTurno.setVisibility(View.INVISIBLE);
            }


        }
        // Ends the game once every group is matched, for example after 24 matches for 48 cards in
        // pairs, and shows both scores in a dialog.
        if (aciertosGlobales == (numCartas / numCopias)) {
            if (cronometro != null) {
                cronometro.stop();
            }
            if (vibracion == 1) {
                vibrador.vibrate(1500);
            }

            View vistaPuntos = LayoutInflater.from(this).inflate(R.layout.activity_dialogo_puntos, null);
            TextView t88 = (TextView) vistaPuntos.findViewById(R.id.textView88);
            t88.setTypeface(actionFont);

            TextView tCategoria = (TextView) vistaPuntos.findViewById(R.id.textCategoria);
            tCategoria.setTypeface(actionFont);
            tCategoria.setText(getResources().getString(R.string.miDispositivo));
            TextView tCategoria2 = (TextView) vistaPuntos.findViewById(R.id.textCategoria2);
            tCategoria2.setTypeface(actionFont);
            tCategoria2.setText(getResources().getString(R.string.rivalDispositivo));

            TextView tPuntos1 = (TextView) vistaPuntos.findViewById(R.id.textPuntos1);
            tPuntos1.setTypeface(actionFont);
            tPuntos1.setText(misAciertos + "");
            TextView tPuntos2 = (TextView) vistaPuntos.findViewById(R.id.txtPuntos2);
            tPuntos2.setTypeface(actionFont);
            tPuntos2.setText(susAciertos + "");

            dialog = new AlertDialog.Builder(this)
                    .setView(vistaPuntos)
                    .create();
            dialog.show();
        }
        // procesoActivo is cleared last, after turn and scores are settled, so taps resume against
        // the new state.
        intentos++;
        procesoActivo = false;
    }


    /**
     * Button handler with three paths: restart Principal with the same settings when jugarNuevo is
     * set, start a minigame when not advancing in walk mode, or advance walk mode to the next card
     * type.
     */
    public void jugarMinijuego(View v) {
        if (jugarNuevo == true) {
            Intent i = new Intent(this, Principal.class);
            i.putExtra("numCartas", numCopias);
            i.putExtra("tipoCarta", tipoCarta);
            i.putExtra("dificultad", dificultad);
            i.putExtra("modoPaseo", 0);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            if (siguienteJuegoPaseo == false) {
                inicializarApretadosMJ();
                rapartirIndicesMinijuego();
                comparandoseMJ = false;
            } else {
                // Types below 15 move on to type + 1 with pairs; type 15 and above end at Menu.
                if (tipoCarta < 15) {
                    Intent i = new Intent(this, Principal.class);
                    i.putExtra("numCartas", 2);
                    i.putExtra("tipoCarta", tipoCarta + 1);
                    i.putExtra("dificultad", dificultad);
                    i.putExtra("modoPaseo", 1);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    Intent i = new Intent(this, Menu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }

        }
    }

    /**
     * Empties the minigame pressed slots before a new round.
     */
    public void inicializarApretadosMJ() {
        for (int i = 0; i < numMinijuego; i++) {
            indicesApretadosMJ[i] = -1;
        }
    }

    /**
     * Dialog button that declines the minigame: in walk mode it marks the next step pending and
     * announces the end at type 15 or above; otherwise it marks a restart. jugarMinijuego reads
     * these flags.
     */
    public void noJugarMJ(View v) {
        if (modoPaseo == 1) {
            siguienteJuegoPaseo = true;
            if (tipoCarta >= 15) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.finPaseo), Toast.LENGTH_LONG).show();
            }
        } else {
            jugarNuevo = true;
        }
        dialog.cancel();
    }

    /**
     * Back press shows a loaded interstitial, whose close listener then opens Menu, or opens Menu
     * right away; the key still goes on to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // El código para cuando se regresa a la pantalla
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mostrarAnuncioInter) {
                // Check if interstitial is loaded
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // Show the ad
                    mInterstitialAd.show();
                }
                // Si no existe un anuncio para mostrar, hay que regresar a la otra pantalla
                else {
                    Intent i = new Intent(this, Menu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish();
                }
            } else {
                Intent i = new Intent(this, Menu.class);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //Leer preferencias
    private void obtenerPreferencias() {
        // Both switches are stored as strings; a missing key defaults to enabled, and a
        // non-numeric value makes parseInt throw.
        SharedPreferences prefs =
                getSharedPreferences("MisPreferencias",
                        MODE_PRIVATE);
        sonido = Integer.parseInt(prefs.getString("sonido", "1"));//No hay registro almacenado
        vibracion = Integer.parseInt(prefs.getString("vibracion", "1"));
    }


    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            Toast.makeText(getApplicationContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // The bytes use the platform default charset, and the receiving handler rebuilds text
            // from the byte count it read.
            mChatService.write(send);
        }
    }

    /**
     * Marks this device as the initiator and opens the device picker; the chosen address comes
     * back to onActivityResult under the secure request code.
     */
    public void conectar() {
        emisor = true;
        Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results connect to the chosen device, and cancelling the secure picker clears
        // emisor. The enable-Bluetooth result builds the views and service when the user agreed.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                if (resultCode == RESULT_OK) {
                    connectDevice(data, true);
                } else {
                    emisor = false;
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                if (resultCode == RESULT_OK) {
                    connectDevice(data, false);
                }
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    inicializarViews();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, "Error Bluetooth", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Looks up the device by the address the picker returned and asks the chat service to connect
     * with the requested security; the outcome arrives later through mHandler.
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    /**
     * Applies the rival's tap with the same flip and slot logic as cambia, but nothing is sent
     * back and neither miTurno nor the tap lock is checked. Out-of-range positions, taps during a
     * comparison or the minigame, already face-up cards and taps arriving before the board exists
     * are ignored.
     */
    private void cambiaTiroRival(int tiro) {
        Log.i("Id a identificar:", tiro + "");

        if (cartasJuego != null && tiro >= 0 && tiro < cartasJuego.length &&
                jugarMinijuego == false &&
                procesoActivo == false &&
                cartasJuego[tiro].isDestapado() == false) {

            cartasJuego[tiro].setDestapado(true);
            if (sonido == 1) {
                soundPool.play(soundMario, 0.9f, 0.9f, 1, 0, 1f);
            }
            boolean yaCompara = true;
            for (int i = 0; i < numCopias; i++) {
                if (indices[i] == -1) {//Si el indice está vacio asignamos el id de la primera carta.

                    indices[i] = tiro;
                    animacionFlip(indices[i], i);
                    if (i == numCopias - 1) {
                        break;
                    } else {
                        yaCompara = false;
                        break;
                    }
                }
            }

            // The comparison runs with yoTiro false, so a match scores for the rival.
            if (yaCompara == true) {//Comparamos las cartas seleccionadas
                procesoActivo = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compararCartas(false);
                    }
                }, 540);
            }
        }
    }

    /**
     * Rebuilds the dealer's board from its comma list: entry i names which card of cartasIniciales
     * sits at position i, so both devices hold the same layout. It relies on esReparticionValida
     * having checked count and range first.
     */
    private void repartirCartasMultijugador(String reparticion) {
        indicesRepartidos = new int[numCartas];
        cartasJuego = new Carta[numCartas];
        Carta cartaAuxiliar = new Carta();
        StringTokenizer st = new StringTokenizer(reparticion, ",");

        int i = 0;
        while (st.hasMoreElements()) {
            indicesRepartidos[i] = Integer.parseInt(st.nextElement().toString());
            i++;
        }

        // Positions are filled in list order, so card indexes line up with the dealer's
        // indicesRepartidos.
        for (i = 0; i < numCartas; i++) {
            cartaAuxiliar = cartasIniciales.get(indicesRepartidos[i]);
            cartaAuxiliar.setPosicion(i);
            cartaAuxiliar.setBloqueado(false);
            cartasJuego[i] = cartaAuxiliar;
        }
    }

    /**
     * Accepts the list only with exactly numCartas tokens, each an integer from 0 to numCartas -
     * 1; with 48 cards, 47 tokens or a token of 48 is rejected.
     */
    private boolean esReparticionValida(String reparticion) {
        StringTokenizer st = new StringTokenizer(reparticion, ",");
        if (st.countTokens() != numCartas) return false;
        while (st.hasMoreTokens()) {
            try {
                int indice = Integer.parseInt(st.nextToken());
                if (indice < 0 || indice >= numCartas) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the deal as IN: followed by numCopias, tipoCarta and the positions. Nothing separates
     * the type from the first position, so the receiver's fixed reads at offsets 3 and 4 hold only
     * while both are single digits; with 2 copies, type 1 and a deal starting 7, 0, the text
     * starts IN:217,0.
     */
    private void envioReparticion() {
        String reparticion = "IN:" + numCopias + tipoCarta;
        for (int i = 0; i < numCartas; i++) {
            reparticion += (indicesRepartidos[i]);
            // Commas go only between positions, so the receiver's tokenizer counts exactly
            // numCartas tokens.
            if (i < numCartas - 1) reparticion += ",";
        }
        sendMessage(reparticion);
    }

    /**
     * Inflates the menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Button of the points dialog: closes it and goes back to Menu.
     */
    public void regresar(View v) {
        dialog.cancel();
        Intent i = new Intent(this, Menu.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    /**
     * Ends the whole process at once, without the normal activity finish.
     */
    public void salir2(View v) {
        System.exit(0);
    }
    public void salir() {
        System.exit(0);
    }

    /**
     * Handles the exit, connect and discoverable items; any other item goes to the default
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_salir) {//Salir
            salir();
            returnValue = true;
        } else if (id == R.id.action_conectar){//Conectarse
            conectar();
            returnValue = true;
        } else if (id == R.id.discoverable) {
            // Ensure this device is discoverable by others
            ensureDiscoverable();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
    /**
     * Play button handler; starts the game with this device as dealer.
     */
    public void jugarNuevo(View v) {
        inicializarMultijugador();
    }

    /**
     * Dealer setup. The order matters: cards need images, the deal needs cards, drawables need
     * bound views and a deal, and the deal can be sent only after it exists. The dealer takes the
     * first turn.
     */
    public void inicializarMultijugador() {
        initAnim();
        tablero.setVisibility(View.VISIBLE);//El tablero
        btnJugar.setVisibility(View.INVISIBLE);
        cargarImagenes();
        cargarCartasIniciales();
        repartirCartas();
        inicializaIdFrames();
        cargarViewsLayout();
        setImagenesAView();
        envioReparticion();
        miTurno = true;
        lblMiTurno.setVisibility(View.VISIBLE);
        lblSinIniciar.setVisibility(View.INVISIBLE);
    }

    /**
     * Receiver setup in the same order as the dealer's, but the board comes from the received
     * list, nothing is sent back and the rival moves first.
     */
    public void aplicaInicioJuego(String reparticion) {
        initAnim();
        tablero.setVisibility(View.VISIBLE);//El tablero
        btnJugar.setVisibility(View.INVISIBLE);
        cargarImagenes();
        cargarCartasIniciales();
        repartirCartasMultijugador(reparticion);
        inicializaIdFrames();
        cargarViewsLayout();
        setImagenesAView();
        miTurno = false;
        lblSuTurno.setVisibility(View.VISIBLE);
        lblSinIniciar.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the first 24 drawables from the resource ids the provider returns for tipoCarta; the
     * received deal's limit of 24 groups matches this count.
     */
    private void cargarImagenes() {
        ProveedorImagenesMultijugador provedor = new ProveedorImagenesMultijugador();
        imagenes = new ArrayList<>();

        int[] auxiliar = provedor.cargarImagenes(tipoCarta, this);

        for (int i = 0; i < 24; i++) {
            imagenes.add(ContextCompat.getDrawable(this, auxiliar[i]));
        }
    }

    /**
     * Asks the system to make the device discoverable for 300 seconds unless it already is.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }
}
