/*
 * Runs one round of a memory card game as an Android activity. onCreate reads the paseo mode, card
 * set, group size M and difficulty from the intent, or from preferences in paseo mode, then picks
 * N board cards and a layout. It builds groups of M cards that share a compatibility value,
 * shuffles them onto positions 0..N-1, and renumbers the card frames so a tapped view's id is its
 * board position. cambia opens one card per tap into the next slot of indices; once M cards are
 * open, compararCartas runs 540 ms later and either counts a match or flips the cards back. When N
 * / M groups have matched, establecerPreferencias stores records and history in SharedPreferences
 * and the results activity opens. The chronometer is paused and resumed with the activity, a
 * banner ad is loaded, a coin flip decides whether an interstitial is shown on Back, and a
 * separate minigame path blocks tapped cards and deals random positions from state built by
 * inicializarMiniJuego.
 */
package com.pellevio.classicmemory;

import android.content.Context;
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
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Most state lives in fields shared by lifecycle callbacks, tap handlers and the delayed
 * comparison. All of these run on the main thread, because the Handler is created in onCreate and
 * is bound to the main looper.
 */
public class Principal extends AppCompatActivity {

    /**
     * For each board position, the index in cartasIniciales of the card that repartirCartas dealt
     * there.
     */
    private int[] indicesRepartidos;
    /**
     * Maps board position to card. Positions 0..N-1 equal the ids that inicializaIdFrames gives
     * the frames, so cambia indexes this array with view.getId(). The elements are the same Carta
     * objects held in cartasIniciales, so a flag set through one list is seen through the other.
     */
    private Carta[] cartasJuego;
    /**
     * Cards in group order before shuffling: M consecutive cards for each compatibility value.
     */
    private List<Carta> cartasIniciales;
    private ProveedorImagenes proveedor;
    /**
     * One drawable per group; group i uses imagenes.get(i).
     */
    private List<Drawable> imagenes;

    /**
     * Front faces at board positions 0..N-1. Each shows its dealt card's image as its background.
     */
    private View[] cuadroImagenes;
    /**
     * Back covers at the same positions. Every flip animation runs on these views, never on the
     * fronts.
     */
    private View[] cuadroImagenesAtras;
    private int index1 = -1;
    private int index2 = -1;
    /**
     * Number of cards on the board. onCreate sets 24, 30, 42 or 48 for dificultad 0 to 3; 48 is
     * only the starting value.
     */
    private int N = 48;
	
	// Nueva Cantidad de cartas por Juego
    private int[] indices;
    /**
     * Holds the two game sounds. It is created in initializeSoundPool and released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * True from the moment a selection is full until compararCartas finishes. While it is set,
     * cambia ignores normal-mode taps, so no card can be opened during the 540 ms wait.
     */
    private boolean procesoActivo = false;

    private Typeface actionFont;
    /**
     * A value from 0 to 3 that chooses the animation family in initAnim, so it must be set before
     * initAnim runs.
     */
    private int randomAnimacion;

    /**
     * Minigame arrays. All are sized by Y except indicesMinijuego, which is sized by N. They are
     * allocated only in inicializarMiniJuego, and -1 marks an empty slot.
     */
    int[] indicesMinijuego, indicesBloqueadosMJ, indicesApretadosMJ, indicesJugadosMinijuegos, indicesRandom;
    TextView lblIntentos2 = null;
    boolean miniJuego = true;
    /**
     * M is the group size a match needs (2, 3 or 4) and Y the number of minigame picks.
     * aciertosGlobales counts matched groups, soundMario and soundTrio hold SoundPool ids, sonido
     * and vibracion enable their effect when equal to 1, and intentos counts completed selections.
     */
    int M, Y, aciertosGlobales, soundTrio, topRandom = 0, aciertosMinijuego = 0,
            sonido, intentos, vibracion, soundMario, intentosRecord, tipoCarta, dificultad, totalesInt, modoPaseo;
    /**
     * tiempoRecord holds the best time as MM:SS once establecerPreferencias has run.
     */
    String tiempoRecord, tiempoTotal;
    /**
     * onCreate sets exactly one difficulty flag for dificultad 0..3, and cargarViewsLayout and
     * inicializaIdFrames depend on that. noJugarMJ sets siguienteJuegoPaseo and jugarNuevo, and
     * jugarMinijuego reads them.
     */
    boolean facil = false, normal, avanzado, dificil, cartas18, mostrarAnuncioInter, siguienteJuegoPaseo, jugarNuevo;
    AlertDialog dialog = null;
    /**
     * Chronometer base minus elapsedRealtime at pause, in ms, so it is zero or negative. After 65
     * s of play it is -65000, and onResume moves the base 65000 ms into the past so the display
     * continues at 01:05.
     */
    long timeWhenStopped = 0;
    /**
     * view is scratch space for animacionFlipCartas. onCreate hides tapita3 and tapita4 as needed
     * so that exactly M tapita views stay visible.
     */
    View view, resultado, tapita1, tapita2, tapita3, tapita4, equis;
    Chronometer cronometro;
    Vibrator vibrador;
    /**
     * procesoMJ blocks minigame taps after one card is recorded, until limpiarIndicesBloqueadosMJ
     * clears it. While the jugarMinijuego field is false, the chronometer follows pause and
     * resume.
     */
    boolean procesoMJ = false, jugarMinijuego = false, comparandoseMJ = false, miniJuegoAnimandose = false;
    // anteriores puntuaciones
    String s1 = null, s2 = null, s3 = null, s4 = null, s5 = null;
    /**
     * Previous times, in the same order as s1..s4, loaded and shifted by establecerPreferencias.
     */
    String tiempo1 = null, tiempo2 = null, tiempo3 = null, tiempo4 = null, tiempo5 = null;
    /**
     * Attempt count and time of the game just finished, sent to the results screen.
     */
    String actual = null, tiempoActual = null;

    /**
     * One in/out animation object per selection slot, built by initAnim; slot i serves the i-th
     * card of a selection.
     */
    Animation[] animacionesIn, animacionesOut, animAciertosMJ;
    BounceAnimation bounceAnimation;
    /**
     * Both are created on the main thread, so the delayed compararCartas runs on the UI thread and
     * can change views.
     */
    Handler handler, handlerPrueba;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // para la medición del tiempo
        if (!jugarMinijuego) {
            // Saves how far the base lies behind the current time. stop() only freezes the display
            // and leaves the base alone, so without this offset the time spent paused would be
            // counted after resume.
            timeWhenStopped = cronometro.getBase() - SystemClock.elapsedRealtime();
            cronometro.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Frees both loaded sounds; the pool cannot be used after release.
        soundPool.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        if (!jugarMinijuego) {
            // Restores the offset saved in onPause. On the first resume after onCreate the offset
            // is still 0, so the base becomes the current time and the clock counts from zero.
            cronometro.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
            cronometro.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtener valores enviados en el Intent
        modoPaseo = (int) getIntent().getExtras().get("modoPaseo");
        // All four extras, modoPaseo included, are required: a missing key yields null, and
        // unboxing it into an int throws.
        tipoCarta = (int) getIntent().getExtras().get("tipoCarta");
        M = (int) getIntent().getExtras().get("numCartas");
        dificultad = (int) getIntent().getExtras().get("dificultad");
        // In paseo mode the card set comes from the escenarioModoPaseo preference, and the switch
        // sets M from it. Sets 1, 2, 6 and 11 use pairs; 3, 4, 7, 8, 12 and 13 use trios; 5, 9,
        // 10, 14 and 15 use groups of four; and 16 maps to set 1 with pairs. Any other value keeps
        // the M from the intent.
        if (modoPaseo == 1) {
            // estoy en modo paseo
            SharedPreferences prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
            // The preference is stored as a string and must parse as an int.
            tipoCarta = Integer.parseInt(prefs.getString("escenarioModoPaseo", "1"));
            switch (tipoCarta) {
                case 1:
                case 2:
                case 6:
                case 11:
                    M = 2;
                    break;
                case 3:
                case 4:
                case 7:
                case 8:
                case 12:
                case 13:
                    M = 3;
                    break;
                case 5:
                case 9:
                case 10:
                case 14:
                case 15:
                    M = 4;
                    break;
                case 16:
                    tipoCarta = 1;
                    M = 2;
                    break;
            }
        }
        // The same Random later also decides whether an interstitial is used.
        Random rndVista = new Random();
        // rndResul picks one of the two layouts for the chosen difficulty. Each branch below sets
        // N and exactly one difficulty flag before setContentView, and every later findViewById
        // depends on the layout chosen here.
        int rndResul = rndVista.nextInt(2);
        // Elegir cantidad de Cartas por dificultad
        if (dificultad == 0) {
            N = 24;
            facil = true;
            normal = false;
            avanzado = false;
            dificil = false;
            if (rndResul == 1) setContentView(R.layout.activity_facil2);
            else setContentView(R.layout.activity_facil2_alterno);
        } else if (dificultad == 1) {
            N = 30;
            normal = true;
            facil = false;
            avanzado = false;
            dificil = false;
            if (rndResul == 1) setContentView(R.layout.activity_facil);
            else setContentView(R.layout.activity_facil_alterno);
        } else if (dificultad == 2) {
            N = 42;
            avanzado = true;
            normal = false;
            facil = false;
            dificil = false;
            if (rndResul == 1) setContentView(R.layout.activity_pocos2);
            else setContentView(R.layout.activity_pocos2_alterno);
        } else if (dificultad == 3) {
            N = 48;
            dificil = true;
            normal = false;
            facil = false;
            avanzado = false;
            if (rndResul == 1) setContentView(R.layout.activity_pocos);
            else setContentView(R.layout.activity_pocos_alterno);
        }

        // The tapita views follow the group size: for M = 2 the third and fourth are hidden, and
        // for M = 3 only the fourth.
        tapita1 = findViewById(R.id.tapita);
        tapita2 = findViewById(R.id.tapita2);
        tapita3 = findViewById(R.id.tapita3);
        tapita4 = findViewById(R.id.tapita4);
        if (M == 2) {
            tapita3.setVisibility(View.INVISIBLE);
            tapita4.setVisibility(View.INVISIBLE);
        } else if (M == 3) {
            tapita4.setVisibility(View.INVISIBLE);
        }
        // 50% chance. Only when this is true is an interstitial created and shown on Back.
        if (rndVista.nextInt(2) < 1) mostrarAnuncioInter = true;
        else mostrarAnuncioInter = false;

        // Usar Anuncios
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner request is made in every game, whatever the interstitial coin flip gave.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Back shows the ad instead of leaving, so the listener opens Menu once the ad is closed.
        if (mostrarAnuncioInter) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    requestNewInterstitial();
                    // Both branches do the same thing: open Menu with the slide transition and
                    // finish.
                    if (modoPaseo == 1) {
                        Intent i = new Intent(Principal.this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    } else {
                        Intent i = new Intent(Principal.this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    }
                }
            });
            requestNewInterstitial();
        }

        // Obtengo el Effecto Random a Utilizar
        randomAnimacion = new Random().nextInt(4);
        // Stays false until noJugarMJ runs in paseo mode.
        siguienteJuegoPaseo = false;
        // Get instance of Vibrator from current Context
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Obtengo Font que mostrare
        actionFont = Typeface.createFromAsset(getAssets(), "fonts/Targa.ttf");
        // Funcion que inicializa el objeto SoundPool
        initializeSoundPool();
        // Inicializo contador de aciertos
        aciertosGlobales = 0;
        // Both counters start at zero; the game ends when aciertosGlobales reaches N / M.
        intentos = 0;

        // Cantidad de indices de imagenes iguales por juego
        indices = new int[M];
        // Limpiar registro de indices
        limpiarIndices();
        // Tipos Animaciones que usaré
        initAnim();
        // Order matters from here on. The images must exist before cargarCartasIniciales, the
        // cards before repartirCartas, and the frame ids and view arrays before setImagenesAView
        // paints the fronts of cartasJuego.
        proveedor = new ProveedorImagenes();
        imagenes = proveedor.cargarImagenes(tipoCarta, this);
        cargarCartasIniciales();
        repartirCartas();
        // Renumbers the card frames to 0..N-1 so that a tapped frame's id is its board position.
        inicializaIdFrames();
        cargarViewsLayout();
        setImagenesAView();
        lblIntentos2 = (TextView) findViewById(R.id.lblIntentos2);
        lblIntentos2.setTypeface(actionFont);
        // Inicio el chronometro
        jugarMinijuego = false;
        // Read before any tap can reach compararCartas, which stops this clock and reads its text.
        cronometro = (Chronometer) findViewById(R.id.chronometer1);
        cronometro.setTypeface(actionFont);
        // The clock starts with its default base. onResume follows onCreate and resets the base to
        // the current time plus the stored offset.
        cronometro.start();

        // Sound and vibration flags are read after the board is built but before any tap can reach
        // cambia.
        obtenerPreferencias();

        jugarNuevo = false;
        // cambia posts the delayed comparison to this handler.
        handler = new Handler();
        handlerPrueba = new Handler();
    }

    //Create AdRequest for interstitial
    private void requestNewInterstitial() {
        // Called at setup and again after each close, so a new ad starts loading for the next Back
        // press.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Prepares minigame state for totalMJ picks. indicesMinijuego becomes the identity map 0..N-1
     * that rapartirIndicesMinijuego draws from, and topRandom limits the draw to all N positions.
     * Every blocked slot is cleared and one puff-in animation is built per pick. This must run
     * before cambia's minigame branch, jugarMinijuego or animacionAciertoMJ2 touch these arrays.
     */
    private void inicializarMiniJuego(int totalMJ) {
        bounceAnimation = new BounceAnimation();
        indicesMinijuego = new int[N];
        Y = totalMJ;
        indicesBloqueadosMJ = new int[Y];
        indicesApretadosMJ = new int[Y];
        indicesJugadosMinijuegos = new int[Y];
        indicesRandom = new int[Y];
        topRandom = N;
        int i;
        for (i = 0; i < N; i++) {
            indicesMinijuego[i] = i;
        }
        limpiarIndicesBloqueadosMJ();
        // Inicializo animaciones para los aciertos en el minijuego
        animAciertosMJ = new Animation[Y];
        for (i = 0; i < Y; i++) {
            animAciertosMJ[i] = new PuffInAnimation();
        }
    }

    /**
     * Plays a puff-in on the back cover of each of the Y positions dealt by
     * rapartirIndicesMinijuego. Both that deal and inicializarMiniJuego must have run first,
     * because this reads animAciertosMJ and indicesJugadosMinijuegos.
     */
    public void animacionAciertoMJ2() {
        int i;
        for (i = 0; i < Y; i++) {
            animAciertosMJ[i].inicializar(cuadroImagenesAtras[indicesJugadosMinijuegos[i]]);
            animAciertosMJ[i].animate();
        }
    }

    /**
     * Builds one in/out pair per selection slot from randomAnimacion. Value 0 gives puff on
     * Android 5.0 and later and scale below; 1 always gives scale; 2 gives scale on 5.0 and later
     * and fade below; 3 always gives fade. Every slot gets the same family, so one game uses a
     * single effect throughout.
     */
    private void initAnim() {
        // Puedo usar un Array o definir locales una por una
        animacionesIn = new Animation[M];
        animacionesOut = new Animation[M];
        boolean versionReciente = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            versionReciente = true;
        }
        // Puff, Scale o Fade segun el efecto elegido y la version de Android
        for (int i = 0; i < M; i++) {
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
     * Marks every selection slot empty with -1. cambia fills the first -1 slot, so this must run
     * after every comparison, or cambia finds no free slot.
     */
    private void limpiarIndices() {
        for (int i = 0; i < M; i++) {
            indices[i] = -1;
        }
    }

    /**
     * Empties all Y blocked slots and clears procesoMJ, which is what re-enables minigame taps.
     */
    private void limpiarIndicesBloqueadosMJ() {
        for (int i = 0; i < Y; i++) {
            indicesBloqueadosMJ[i] = -1;
        }
        procesoMJ = false;
    }

    /**
     * Unblocks the cards recorded in the blocked slots and skips empty ones. The slots keep their
     * values, so limpiarIndicesBloqueadosMJ is still needed before they can be reused.
     */
    private void desbloquearIndicesBloqueadosMJ() {
        for (int i = 0; i < Y; i++) {
            if (indicesBloqueadosMJ[i] != -1) {
                cartasJuego[indicesBloqueadosMJ[i]].setBloqueado(false);
            }
        }
    }

    /**
     * Loads the tap sound, chosen by a coin flip between two raw resources, and the match sound
     * into a pool of at most two simultaneous streams. Android 5.0 and later uses the builder with
     * game usage attributes; older versions use the constructor with the music stream. load is
     * asynchronous and returns an id at once, so a sound played before loading finishes is not
     * heard.
     */
    private void initializeSoundPool() {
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
                soundMario = soundPool.load(this, R.raw.iron, 1);
            } else {
                soundMario = soundPool.load(this, R.raw.pitido, 1);
            }
            soundTrio = soundPool.load(this, R.raw.positive, 1);
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
            if (azar == 1) {
                soundMario = soundPool.load(this, R.raw.iron, 1);
            } else {
                soundMario = soundPool.load(this, R.raw.pitido, 1);
            }
            soundTrio = soundPool.load(this, R.raw.positive, 1);
        }
    }

    /**
     * Collects the front views i1.. and back views p1.. into arrays of length N. The nested blocks
     * add 24, then 6, then 12, then 6 views, giving 24, 30, 42 or 48 for facil, normal, avanzado
     * and dificil. That equals N only because exactly one flag is set.
     */
    private void cargarViewsLayout() {
        cuadroImagenes = new View[N];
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
        // The backs follow the same nesting, so both arrays line up by position.
        cuadroImagenesAtras = new View[N];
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
     * Paints each front with the image of the card dealt there. setBackground exists only from
     * Jelly Bean (API 16), so older versions use setBackgroundDrawable.
     */
    private void setImagenesAView() {
        int sdk = Build.VERSION.SDK_INT;
        for (int i = 0; i < N; i++) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                cuadroImagenes[i].setBackgroundDrawable(cartasJuego[i].getImagen());
            } else {
                cuadroImagenes[i].setBackground(cartasJuego[i].getImagen());
            }
        }
    }

    /**
     * Replaces the resource ids of the card frames g1.. with 0..N-1. cambia uses view.getId()
     * directly as the board index into cartasJuego and cuadroImagenesAtras, so these numbers must
     * match the positions used by cargarViewsLayout. After this, the frames can no longer be found
     * by their R.id values.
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
     * Shuffles by drawing without replacement: the first k entries of numeros hold the cards not
     * yet dealt. Each step takes a random entry, moves the last live entry into its place and
     * shrinks k. Example with N = 4: numeros [0,1,2,3] and res 1 deal card 1 and leave [0,3,2];
     * res 2 then deals card 2 and leaves [0,3]. Only cartasIniciales entries 0..N-1 can be dealt.
     */
    public void repartirCartas() {
        int k = N;
        int[] numeros = new int[N];
        indicesRepartidos = new int[N];
        cartasJuego = new Carta[N];
        Random rnd = new Random();
        Carta cartaAuxiliar = new Carta();
        int i, res;
        for (i = 0; i < N; i++) {
            numeros[i] = i;
        }
        for (i = 0; i < N; i++) {
            res = rnd.nextInt(k);
            indicesRepartidos[i] = numeros[res];
            cartaAuxiliar = cartasIniciales.get(numeros[res]);
            // The position stored on the card always equals its index in cartasJuego.
            cartaAuxiliar.setPosicion(i);
            cartaAuxiliar.setBloqueado(false);
            cartasJuego[i] = cartaAuxiliar;
            // Moving the last undealt index into the hole keeps the live range contiguous, so no
            // index is dealt twice.
            numeros[res] = numeros[k - 1];
            k--;
        }
    }

    /**
     * Draws Y distinct values in [0, topRandom) by rejection: a draw equal to a stored value is
     * discarded and retried. Kept values go into indicesRandom and are mapped through
     * indicesMinijuego into board positions. Y must not exceed topRandom, or no unused value is
     * left. Example with Y = 3 and topRandom = 24: draws 5, 5, 17, 2 keep [5, 17, 2].
     */
    public void rapartirIndicesMinijuego() {
        int res;
        boolean repetir;
        // Clearing to -1 first is needed because the duplicate check skips -1 entries; values left
        // from an earlier deal would otherwise reject valid draws.
        inicializarIndicesRandom();
        Random rnd = new Random();
        int i;
        int j;
        i = 0;
        while (i < Y) {
            while (true) {
                res = rnd.nextInt(topRandom);
                repetir = false;
                // Checking up to Y - 2 covers every filled slot: the last slot stays -1 until the
                // final value is stored, and the outer loop then ends.
                for (j = 0; j < Y - 1; j++) {
                    if (indicesRandom[j] != -1) {
                        if (indicesRandom[j] == res) {
                            repetir = true;
                            break;
                        }
                    }
                }
                if (!repetir) {
                    indicesJugadosMinijuegos[i] = indicesMinijuego[res];
                    indicesRandom[i] = res;
                    i++;
                    break;
                }
            }
        }
    }

    public void inicializarIndicesRandom() {
        for (int i = 0; i < Y; i++) {
            indicesRandom[i] = -1;
        }
    }

    /**
     * Builds groups of M cards that share image i and compatibility i until there are at least N
     * cards; compatibility is what compararCompatibilidades compares. Example: N = 24, M = 3 gives
     * 8 groups with compatibility 0..7. When M does not divide N (N = 30, M = 4), the last group
     * is only partly dealt, and the game ends with the N / M full groups.
     */
    public void cargarCartasIniciales() {
        cartasIniciales = new ArrayList<>();
        for (int i = 0; i * M < N; i++) {
            for (int j = 0; j < M; j++) {
                Carta cartaAux = new Carta();
                // imagenes must hold one drawable per group, ceil(N / M) in all: 24 for N = 48 and
                // M = 2, or 8 for N = 30 and M = 4.
                cartaAux.setImagen(imagenes.get(i));
                // establezco propiedad de compatibilidad para asi realizar la comparacion
                cartaAux.setCompatibilidad(i);
                // Every card starts face down. A matched card keeps the face-up flag for the rest
                // of the game.
                cartaAux.setDestapado(false);
                cartasIniciales.add(cartaAux);
            }
        }
    }

    /**
     * Takes a card frame whose id is its board position. In the normal game it opens one card into
     * the next free selection slot and, once M cards are open, schedules compararCartas. In
     * minigame mode it only records and blocks the tapped card.
     */
    public void cambia(View view) {
        if (!jugarMinijuego) {
            // Ignores taps while a comparison is pending and taps on cards already face up,
            // whether open in this selection or matched earlier. This keeps one card from filling
            // two slots.
            if (procesoActivo || cartasJuego[view.getId()].isDestapado()) {
                return;
            }
            Log.i("INF", "se presiono una tarjeta: ");
            // descubro la carta pritada
            cartasJuego[view.getId()].setDestapado(true);
            if (sonido == 1) {
                soundPool.play(soundMario, 0.90f, 0.90f, 1, 0, 1.0f);
            }
            // yaCompara stays true only when the slot just filled is the last one, M - 1; filling
            // an earlier slot clears it and stops the loop. Example with M = 3: the first tap
            // fills slot 0, the second fills slot 1, and the third fills slot 2 and starts the
            // comparison.
            boolean yaCompara = true;
            for (int i2 = 0; i2 < M; i2++) {
                if (indices[i2] == -1) {
                    indices[i2] = view.getId();
                    // llama y genera efecto flip al presionar la imagen
                    animacionFlip(indices[i2], i2);
                    // Si no es la ultima carta no comparo
                    if (i2 != M - 1) {
                        yaCompara = false;
                        break;
                    }
                }
            }
            if (yaCompara) {
                procesoActivo = true;
                // bloqueo los clicks sobre las cartas mientras procesoActivo sea true
                // comparo las cartas y limpio el registro de indices para las segunda / tercera / cuarta carta
                handler.postDelayed(new Runnable() {
                    public void run() {
                        compararCartas(true);
                    }
                }, 540);
            }
        } else {
            if (miniJuegoAnimandose || comparandoseMJ || procesoMJ || cartasJuego[view.getId()].isBloqueado()) {
                // ignorar acción al presionar alguna carta si ya existe un proceso activo o la carta ya fue apretada
                return;
            }
            // Set before recording, so each accepted tap blocks further minigame taps until
            // limpiarIndicesBloqueadosMJ resets the flag. This holds even when all Y slots are
            // already full and the tap is not stored.
            procesoMJ = true;
            for (int i = 0; i < Y; i++) {
                if (indicesBloqueadosMJ[i] == -1) {
                    cartasJuego[view.getId()].setBloqueado(true);
                    indicesBloqueadosMJ[i] = view.getId();
                    break;
                }
            }
        }
    }

    /**
     * Compares each card with the next one. Equality is transitive, so all M cards match exactly
     * when every neighbouring pair does. Example with compatibilities [3, 3, 5]: the pair at
     * positions 1 and 2 differs, so the result is false. With M = 1 the loop never runs and the
     * result is true.
     */
    private boolean compararCompatibilidades() {
        boolean compatibles = true;
        for (int i = 1; i < M; i++) {
            if (cartasJuego[indices[i - 1]].getCompatibilidad() != cartasJuego[indices[i]].getCompatibilidad()) {
                compatibles = false;
                break;
            }
        }
        return compatibles;
    }

    /**
     * Plays the out animation of slot indexAnim on the back cover of the tapped card. Each slot
     * has its own animation object, so up to M flips can overlap.
     */
    private void animacionFlip(int indexCarta, int indexAnim) {
        animacionesOut[indexAnim].inicializar(cuadroImagenesAtras[indexCarta]);
        animacionesOut[indexAnim].animate();
    }

    /**
     * Covers each card of a failed selection again with its slot's in animation and marks it face
     * down, so it can be tapped again. It reads indices, so it must run before limpiarIndices.
     */
    private void animacionFlipCartas() {
        for (int i = 0; i < M; i++) {
            view = cuadroImagenesAtras[indices[i]];
            Log.i("INF", "visibildad: " + view.getVisibility());
            animacionesIn[i].inicializar(view);
            animacionesIn[i].animate();
            Log.i("INF", "tapandose: " + indices[i]);
            cartasJuego[indices[i]].setDestapado(false);

        }
    }

    /**
     * Covers the selection at once by making the backs visible without animation, marks the cards
     * face down and clears the slots.
     */
    private void ocultar() {
        for (int i = 0; i < M; i++) {
            cuadroImagenesAtras[indices[i]].setVisibility(View.VISIBLE);
            cartasJuego[indices[i]].setDestapado(false);
        }
        // Reseteo los indices
        limpiarIndices();
    }

    /**
     * Runs on the main thread after the 540 ms delay. A match leaves its cards face up, which
     * keeps them out of play in cambia; a miss flips them back. Every call counts as one attempt.
     * The game ends after N / M matched groups, for example 8 for N = 24 and M = 3, or 7 for N =
     * 30 and M = 4.
     */
    private void compararCartas(boolean yoTiro) {
        if (compararCompatibilidades()) {
            if (sonido == 1) soundPool.play(soundTrio, 0.90f, 0.90f, 1, 0, 1.0f);
            Toast.makeText(getApplicationContext(), " :) ", Toast.LENGTH_SHORT).show();
            aciertosGlobales++;
            limpiarIndices();
        } else {
            // Retornar Efecto Flip
            animacionFlipCartas();
            limpiarIndices();
        }
        // Valido que el jugador haya acertado todas las cartas
        if (aciertosGlobales == (N / M)) {
            // The clock stops first so that establecerPreferencias reads the final time from its
            // text.
            cronometro.stop();
            // Mando Ventana nueva que indica fin del juego
            if (vibracion == 1) {
                vibrador.vibrate(1500);
            }

            // Must run before the extras are filled, because it sets s1..s4, tiempo1..tiempo4,
            // actual, tiempoActual and both records, which the intent carries.
            establecerPreferencias();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("N", N);
            i.putExtra("M", M);
            i.putExtra("s1", s1);
            i.putExtra("s2", s2);
            i.putExtra("s3", s3);
            i.putExtra("s4", s4);
            i.putExtra("actual", actual);
            i.putExtra("tiempo1", tiempo1);
            i.putExtra("tiempo2", tiempo2);
            i.putExtra("tiempo3", tiempo3);
            i.putExtra("tiempo4", tiempo4);
            i.putExtra("tiempoActual", tiempoActual);
            i.putExtra("dificultad", dificultad);
            i.putExtra("tipoCarta", tipoCarta);
            i.putExtra("intentosRecord", ""+intentosRecord);
            i.putExtra("tiempoRecord", tiempoRecord);
                       startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            // Execution continues after finish(), so the lines below still run once more.
            finish();

        }

        // Counted after the end check, which is why establecerPreferencias uses intentos + 1 for
        // the final attempt. Clearing procesoActivo last reopens taps only after all other state
        // is settled.
        intentos++;
        lblIntentos2.setText("" + intentos);
        procesoActivo = false;
    }

    /**
     * Acts on the flags that noJugarMJ sets. jugarNuevo restarts the same configuration outside
     * paseo mode. With neither flag set, a new minigame round is dealt. With siguienteJuegoPaseo
     * set, the next paseo stage starts, or Menu opens from set 15 on.
     */
    public void jugarMinijuego(View v) {
        if (jugarNuevo) {
            Intent i = new Intent(this, Principal.class);
            // enviar datos necesarios al nuevo juego
            i.putExtra("numCartas", M);
            i.putExtra("tipoCarta", tipoCarta);
            i.putExtra("dificultad", dificultad);
            i.putExtra("modoPaseo", 0);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else if (!siguienteJuegoPaseo) {
            // Needs the arrays from inicializarMiniJuego; the pressed slots are cleared before
            // each new deal.
            inicializarApretadosMJ();
            rapartirIndicesMinijuego();
            comparandoseMJ = false;

        } else {
            // realizar siguiente juego con la siguiente categoria
            if (tipoCarta < 15) {
                // With modoPaseo 1, onCreate takes tipoCarta from the escenarioModoPaseo
                // preference, and for stored values 1 to 16 takes M from its own switch. So the
                // stored preference, not these two extras, decides the next stage.
                Intent i = new Intent(this, Principal.class);
                // enviar datos necesarios al nuevo juego
                i.putExtra("numCartas", 2);
                i.putExtra("tipoCarta", tipoCarta + 1);
                i.putExtra("dificultad", dificultad);
                i.putExtra("modoPaseo", 1);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                // From set 15 onward the paseo ends in the menu.
                Intent i = new Intent(this, Menu.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Marks all Y pressed slots empty with -1.
     */
    public void inicializarApretadosMJ() {
        for (int i = 0; i < Y; i++) {
            indicesApretadosMJ[i] = -1;
        }
    }

    /**
     * Only sets the flag that jugarMinijuego acts on next, and closes the dialog if one is open.
     */
    public void noJugarMJ(View v) {
        // In paseo mode the flag sends jugarMinijuego to the next stage. From set 15 onward the
        // toast announces the end, because that call opens Menu instead.
        if (modoPaseo == 1) {
            siguienteJuegoPaseo = true;
            if (tipoCarta >= 15) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.finPaseo), Toast.LENGTH_LONG).show();
            }
        } else {
            // Outside paseo mode, the next jugarMinijuego call restarts the game.
            jugarNuevo = true;
        }
        // The flags are set first, so they hold even when no dialog exists.
        if (dialog != null) dialog.cancel();
    }

    /**
     * Saves the finished game for the current difficulty and group size. It updates the best
     * attempt count and best time when they are beaten, and pushes the current result onto a
     * five-entry history. Each of the eight branches does the same with its own keys: f, m, d or
     * dif by difficulty, followed by M. Only M of 2 or 3 has a branch; for other values nothing is
     * read or written, and the score fields keep their previous values.
     */
    public void establecerPreferencias() {
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // intentos is incremented only after this method returns, so + 1 counts the final attempt:
        // 11 completed selections before the last one gives 12.
        actual = "" + (intentos + 1);
        int intentosActual = intentos + 1;
        // The chronometer text is MM:SS, or H:MM:SS once an hour has passed.
        tiempoActual = cronometro.getText().toString();
        // Editar SharedPreferences Android
        SharedPreferences.Editor editor = prefs.edit();
        if (facil) {
            if (M == 2) {
                s1 = prefs.getString("f21", "---");
                s2 = prefs.getString("f22", "---");
                s3 = prefs.getString("f23", "---");
                s4 = prefs.getString("f24", "---");
                // With the default of 15000, any first game with fewer attempts sets the record.
                // Only a strictly smaller count replaces a stored record.
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosf2", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosf2", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                // Three parts means the hour format. Such a time is capped at 59:59, which is 3599
                // s and can never be strictly below the record, so a game longer than an hour
                // never sets the time record.
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                // Example: 02:05 gives 2 * 60 + 5 = 125 s.
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordf2", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordf2", tiempoRecord);
                }
                // History slots 1 to 4 are read newest first, and missing entries read as ---.
                // Below, each entry shifts down one place: 4 to 5, 3 to 4, 2 to 3, 1 to 2. The new
                // result takes slot 1, and the former slot 5 is overwritten.
                tiempo1 = prefs.getString("tiempof21", "---");
                tiempo2 = prefs.getString("tiempof22", "---");
                tiempo3 = prefs.getString("tiempof23", "---");
                tiempo4 = prefs.getString("tiempof24", "---");

                // Registro el record
                editor.putString("f25", s4);
                editor.putString("f24", s3);
                editor.putString("f23", s2);
                editor.putString("f22", s1);
                editor.putString("f21", actual);

                editor.putString("tiempof25", tiempo4);
                editor.putString("tiempof24", tiempo3);
                editor.putString("tiempof23", tiempo2);
                editor.putString("tiempof22", tiempo1);
                editor.putString("tiempof21", tiempoActual);
            } else if (M == 3) {
                // Same steps as the pair branch, using the f3 keys and recordIntentosf3 and
                // tiempoRecordf3 for groups of three.
                s1 = prefs.getString("f31", "---");
                s2 = prefs.getString("f32", "---");
                s3 = prefs.getString("f33", "---");
                s4 = prefs.getString("f34", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosf3", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosf3", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordf3", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordf3", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempof31", "---");
                tiempo2 = prefs.getString("tiempof32", "---");
                tiempo3 = prefs.getString("tiempof33", "---");
                tiempo4 = prefs.getString("tiempof34", "---");

                // Registro el record
                editor.putString("f35", s4);
                editor.putString("f34", s3);
                editor.putString("f33", s2);
                editor.putString("f32", s1);
                editor.putString("f31", actual);
                editor.putString("tiempof35", tiempo4);
                editor.putString("tiempof34", tiempo3);
                editor.putString("tiempof33", tiempo2);
                editor.putString("tiempof32", tiempo1);
                editor.putString("tiempof31", tiempoActual);
            }
        } else if (normal) {
            // normal uses the m2 keys for history and recordIntentosN2 and tiempoRecordN2 for its
            // records.
            if (M == 2) {
                s1 = prefs.getString("m21", "---");
                s2 = prefs.getString("m22", "---");
                s3 = prefs.getString("m23", "---");
                s4 = prefs.getString("m24", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosN2", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosN2", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordN2", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordN2", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempom21", "---");
                tiempo2 = prefs.getString("tiempom22", "---");
                tiempo3 = prefs.getString("tiempom23", "---");
                tiempo4 = prefs.getString("tiempom24", "---");

                // Registro el record
                editor.putString("m25", s4);
                editor.putString("m24", s3);
                editor.putString("m23", s2);
                editor.putString("m22", s1);
                editor.putString("m21", actual);
                editor.putString("tiempom25", tiempo4);
                editor.putString("tiempom24", tiempo3);
                editor.putString("tiempom23", tiempo2);
                editor.putString("tiempom22", tiempo1);
                editor.putString("tiempom21", tiempoActual);
            } else if (M == 3) {
                // Trios in normal use the m3 history keys and the N3 record keys.
                s1 = prefs.getString("m31", "---");
                s2 = prefs.getString("m32", "---");
                s3 = prefs.getString("m33", "---");
                s4 = prefs.getString("m34", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosN3", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosN3", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordN3", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordN3", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempom31", "---");
                tiempo2 = prefs.getString("tiempom32", "---");
                tiempo3 = prefs.getString("tiempom33", "---");
                tiempo4 = prefs.getString("tiempom34", "---");

                // Registro el record
                editor.putString("m35", s4);
                editor.putString("m34", s3);
                editor.putString("m33", s2);
                editor.putString("m32", s1);
                editor.putString("m31", actual);
                editor.putString("tiempom35", tiempo4);
                editor.putString("tiempom34", tiempo3);
                editor.putString("tiempom33", tiempo2);
                editor.putString("tiempom32", tiempo1);
                editor.putString("tiempom31", tiempoActual);
            }
        } else if (avanzado) {
            // avanzado uses the d prefix for history and the A suffix for records.
            if (M == 2) {
                s1 = prefs.getString("d21", "---");
                s2 = prefs.getString("d22", "---");
                s3 = prefs.getString("d23", "---");
                s4 = prefs.getString("d24", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosA2", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosA2", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordA2", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordA2", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempod21", "---");
                tiempo2 = prefs.getString("tiempod22", "---");
                tiempo3 = prefs.getString("tiempod23", "---");
                tiempo4 = prefs.getString("tiempod24", "---");

                // Registro el record
                editor.putString("d25", s4);
                editor.putString("d24", s3);
                editor.putString("d23", s2);
                editor.putString("d22", s1);
                editor.putString("d21", actual);

                editor.putString("tiempod25", tiempo4);
                editor.putString("tiempod24", tiempo3);
                editor.putString("tiempod23", tiempo2);
                editor.putString("tiempod22", tiempo1);
                editor.putString("tiempod21", tiempoActual);
            } else if (M == 3) {
                // Trios in avanzado use the d3 history keys and the A3 record keys.
                s1 = prefs.getString("d31", "---");
                s2 = prefs.getString("d32", "---");
                s3 = prefs.getString("d33", "---");
                s4 = prefs.getString("d34", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosA3", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosA3", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordA3", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordA3", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempod31", "---");
                tiempo2 = prefs.getString("tiempod32", "---");
                tiempo3 = prefs.getString("tiempod33", "---");
                tiempo4 = prefs.getString("tiempod34", "---");

                // Registro el record
                editor.putString("d35", s4);
                editor.putString("d34", s3);
                editor.putString("d33", s2);
                editor.putString("d32", s1);
                editor.putString("d31", actual);

                editor.putString("tiempod35", tiempo4);
                editor.putString("tiempod34", tiempo3);
                editor.putString("tiempod33", tiempo2);
                editor.putString("tiempod32", tiempo1);
                editor.putString("tiempod31", tiempoActual);
            }
        } else {
            // The remaining case, which is dificil when dificultad is 3, uses the dif prefix for
            // history and the D suffix for records.
            if (M == 2) {
                s1 = prefs.getString("dif21", "---");
                s2 = prefs.getString("dif22", "---");
                s3 = prefs.getString("dif23", "---");
                s4 = prefs.getString("dif24", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosD2", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosD2", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordD2", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordD2", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempodif21", "---");
                tiempo2 = prefs.getString("tiempodif22", "---");
                tiempo3 = prefs.getString("tiempodif23", "---");
                tiempo4 = prefs.getString("tiempodif24", "---");

                // Registro el record
                editor.putString("dif25", s4);
                editor.putString("dif24", s3);
                editor.putString("dif23", s2);
                editor.putString("dif22", s1);
                editor.putString("dif21", actual);

                editor.putString("tiempodif25", tiempo4);
                editor.putString("tiempodif24", tiempo3);
                editor.putString("tiempodif23", tiempo2);
                editor.putString("tiempodif22", tiempo1);
                editor.putString("tiempodif21", tiempoActual);
            } else if (M == 3) {
                // Trios in this last case use the dif3 history keys and the D3 record keys.
                s1 = prefs.getString("dif31", "---");
                s2 = prefs.getString("dif32", "---");
                s3 = prefs.getString("dif33", "---");
                s4 = prefs.getString("dif34", "---");
                intentosRecord = Integer.parseInt(prefs.getString("recordIntentosD3", "15000"));
                if (intentosActual < intentosRecord) {
                    intentosRecord = intentosActual;
                    editor.putString("recordIntentosD3", ""+intentosRecord);
                }
                String tiempoActual_cadena[] = tiempoActual.split(":");
                int minutos, segundos;
                if (tiempoActual_cadena.length > 2) {
                    minutos = 59;
                    segundos = 59;
                } else {
                    minutos = Integer.parseInt(tiempoActual_cadena[0]);
                    segundos = Integer.parseInt(tiempoActual_cadena[1]);
                }
                int suma = minutos * 60 + segundos;
                //recuperación del recod de Tiempo
                tiempoRecord = prefs.getString("tiempoRecordD3", "59:59");
                String tiempoRecord_cadena[] = tiempoRecord.split(":");
                minutos = Integer.parseInt(tiempoRecord_cadena[0]);
                segundos = Integer.parseInt(tiempoRecord_cadena[1]);
                int sumaRecord = minutos * 60 + segundos;
                if (suma < sumaRecord) {
                    tiempoRecord = tiempoActual;
                    editor.putString("tiempoRecordD3", tiempoRecord);
                }
                tiempo1 = prefs.getString("tiempodif31", "---");
                tiempo2 = prefs.getString("tiempodif32", "---");
                tiempo3 = prefs.getString("tiempodif33", "---");
                tiempo4 = prefs.getString("tiempodif34", "---");

                // Registro el record
                editor.putString("dif35", s4);
                editor.putString("dif34", s3);
                editor.putString("dif33", s2);
                editor.putString("dif32", s1);
                editor.putString("dif31", actual);

                editor.putString("tiempodif35", tiempo4);
                editor.putString("tiempodif34", tiempo3);
                editor.putString("tiempodif33", tiempo2);
                editor.putString("tiempodif32", tiempo1);
                editor.putString("tiempodif31", tiempoActual);
            }
        }
        // commit applies every put together and writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Adds two hour, minute and second times and formats the sum as HH:MM:SS with two-digit zero
     * padding. One carry per unit is enough when both inputs have minutes and seconds below 60,
     * since each sum is then under 120. Example: 00:59:45 + 00:00:30 gives 75 s, which becomes 15
     * with a carry; then 60 min becomes 0 with a carry, giving 01:00:15. Hours have no upper
     * limit, and from 10 on they print without padding.
     */
    private String sumaTiempoPaseo(int horas1, int minutos1, int segundos1, int horas2, int minutos2, int segundos2) {
        String formated_string = "";
        int resul_hh = horas1 + horas2;
        int resul_mm = minutos1 + minutos2;
        int resul_ss = segundos1 + segundos2;

        if (resul_ss >= 60) {
            resul_mm++;
            resul_ss = resul_ss % 60;
        }
        if (resul_mm >= 60) {
            resul_hh++;
            resul_mm = resul_mm % 60;
        }
        String horas_str, minutos_str, segundos_str;
        if (resul_hh < 10) {
            horas_str = "0" + resul_hh;
        } else {
            horas_str = "" + resul_hh;
        }

        if (resul_mm < 10) {
            minutos_str = "0" + resul_mm;
        } else {
            minutos_str = "" + resul_mm;
        }
        if (resul_ss < 10) {
            segundos_str = "0" + resul_ss;
        } else {
            segundos_str = "" + resul_ss;
        }
        formated_string = horas_str + ":" + minutos_str + ":" + segundos_str;
        return formated_string;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the interstitial is shown, the move to Menu happens in its onAdClosed listener
        // instead of here. mInterstitialAd exists only when mostrarAnuncioInter is true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When this game did not create an interstitial, Back goes to Menu at once in the
            // outer else.
            if (mostrarAnuncioInter) {
                // An ad that is still loading is not waited for; Back then leaves at once.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    // Both branches are the same: paseo mode or not, Back returns to Menu with the
                    // slide transition.
                    if (modoPaseo == 1) {
                        Intent i = new Intent(this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    } else {
                        Intent i = new Intent(this, Menu.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        finish();
                    }
                }
            } else {
                Intent i = new Intent(this, Menu.class);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
            }
        }
        // The event is still passed to the superclass after finish() has been requested.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Both settings are stored as strings. Only the value 1 turns sound or vibration on, and a
     * missing key defaults to on.
     */
    private void obtenerPreferencias() {
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        sonido = Integer.parseInt(prefs.getString("sonido", "1"));
        vibracion = Integer.parseInt(prefs.getString("vibracion", "1"));
    }
}
