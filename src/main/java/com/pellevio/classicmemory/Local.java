/*
 * Runs a two-player, same-device matching game. onCreate reads the launch extras and preferences
 * to choose the group size M, the board size N, the layout and the card images, then builds the
 * cards in groups, shuffles them onto the board and binds the views. Each tap on a board frame
 * reaches cambia, which uses the frame's id as the card index, flips the card and, once M cards
 * are face-up, schedules compararCartas on a Handler. compararCartas scores a match or covers the
 * cards and passes the turn, and shows a score dialog once every group is found. The flags
 * procesoActivo and procesoMJ block taps while a comparison or a selection is pending.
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
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

public class Local extends AppCompatActivity {
	/**
	 * Number of board slots. onCreate overwrites it from dificultad (24, 30, 42 or 48), and it
	 * sizes every per-card array.
	 */
	private int N = 48;
	/**
	 * Card indices chosen this turn, one slot per card of a group. A value of -1 marks a free
	 * slot.
	 */
	private int[] indices;
	int M;
	/**
	 * For each board position, the index in cartasIniciales of the card dealt there.
	 */
	private int[] indicesRepartidos;
	private List<Carta> cartasIniciales;
	private View [] cuadroImagenes;
	private View [] cuadroImagenesAtras;
	private List<Drawable> imagenes;
	private ProveedorImagenes proveedor;
	/**
	 * Cards by board position. The position equals the frame id that inicializaIdFrames assigns,
	 * so cambia can index this array with view.getId().
	 */
	private Carta[] cartasJuego;
	private SoundPool soundPool;     
	/**
	 * misAciertos counts groups found by player one and susAciertos by the other player.
	 * aciertosGlobales is their total, which compararCartas checks for the end of the game.
	 */
	int susAciertos, misAciertos, aciertosGlobales,intentos,intentosRecord;
	/**
	 * True while it is player one's turn. lblMiTurno and lblSuTurno are kept in step with it.
	 */
	boolean jugadorUno = true;
	private int index1 = -1;
	private int index2 = -1;
	
	/**
	 * Set while M cards wait for comparison. While it is set, cambia ignores taps.
	 */
	private boolean procesoActivo=false;
	boolean jugarMinijuego=false, miniJuego=true, jugarNuevo,siguienteJuegoPaseo;
	int sonido,vibracion,dificultad, Y, aciertosMinijuego=0;
	int soundMario, soundTrio;
	Animation animacionesIn[],animacionesOut[],animAciertosMJ[];
	
	long timeWhenStopped = 0L;
    boolean avanzado,normal, facil=false,dificil,cartas18;
    String tiempoTotal, tiempoRecord;
    int [] indicesMinijuego, indicesBloqueadosMJ, indicesApretadosMJ, indicesJugadosMinijuegos, indicesRandom;
    AlertDialog dialog = null;
    Vibrator vibrador;
    int tipoCarta;
    private int randomAnimacion;
    int modoPaseo;
    private Typeface actionFont;
    int totalesInt;
    AdView mAdView;
    BounceAnimation bounceAnimation;
    InterstitialAd mInterstitialAd;
    boolean mostrarAnuncioInter;
    Handler handler;
    /**
     * topRandom is the exclusive upper bound for the random draws in rapartirIndicesMinijuego.
     * inicializarMiniJuego sets it to N.
     */
    int tirosMios = 0, tirosRival = 0, topRandom = 0;
    View lblSinIniciar = null, lblMiTurno = null, lblSuTurno = null, tablero = null, view, resultado, equis;
    /**
     * procesoMJ allows one tap per selection round in the minigame branch of cambia.
     * limpiarIndicesBloqueadosMJ clears it again.
     */
    boolean procesoMJ = false, comparandoseMJ = false, miniJuegoAnimandose = false;
    
    @Override
    public void onPause() {
        // The banner is paused and resumed together with the activity, and only once it has been
        // bound.
        super.onPause();
        if (mAdView != null) {
          mAdView.pause();
        }
      }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
          mAdView.destroy();
        }
        // soundPool is built in onCreate, so it exists by the time the activity is destroyed.
        soundPool.release();
      }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
          mAdView.resume();
        }
      }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        //obtengo el tipo de modo paseo q se desea jugar
        modoPaseo=(Integer) getIntent().getExtras().get("modoPaseo");  
        tipoCarta=(Integer) getIntent().getExtras().get("tipoCarta");  
        M=(Integer) getIntent().getExtras().get("numCartas");
        dificultad=(Integer) getIntent().getExtras().get("dificultad");
	       // In modoPaseo the card type comes from the saved preference, stored as a string, and M
	       // follows from that type.
	       if(modoPaseo==1){
	    	   //Recupero el tipo de carta
	    	  tipoCarta=Integer.parseInt(getSharedPreferences("MisPreferencias", MODE_PRIVATE).getString("escenarioModoPaseo", "1"));
	    	  //Determino M
	    	    switch(tipoCarta){
				case 1:
				case 2:
				case 6:
				case 11:
					M=2;
					break;
				case 3:
				case 4:
				case 7:
				case 8:
				case 12:
				case 13:
					M=3;
					break;
				case 5:
				case 9:
				case 10:
				case 14:
				case 15:
					M=4;
					break;
				// Type 16 wraps back to type 1 with pairs.
				case 16:tipoCarta=1;
				M=2;
				break;
	    	    }	    	  
	     } 
       Random rndVista = new Random();
       // rndResul chooses between two variant layouts of the same board size.
       int rndResul=rndVista.nextInt(2);
      
          // dificultad sets N, and exactly one of the flags facil, normal, avanzado or dificil.
          // Those flags later decide how many views are looked up.
          if(dificultad==0){
     	    N=24;facil=true;normal=false;avanzado=false;dificil=false;
     	  if(rndResul==1){    	   
      		setContentView(R.layout.activity_facil2);
     	  }else{
     		 setContentView(R.layout.activity_facil2_alterno); 
     	  }
      }else if(dificultad==1){
     	 N=30;normal=true;facil=false;avanzado=false;dificil=false;
     	  if(rndResul==1){
      		 setContentView(R.layout.activity_facil);
     	  }else{
     		  setContentView(R.layout.activity_facil_alterno);
     	  }       	 
      }else if(dificultad==2){
      	 N=42;avanzado=true;normal=false;facil=false;dificil=false;
      	 	if(rndResul==1){
      			setContentView(R.layout.activity_pocos2);
      	 	}else{
       		 setContentView(R.layout.activity_pocos2_alterno);
         	}
      	 
      }else if (dificultad==3){
        	 N=48;dificil=true;normal=false;facil=false;avanzado=false;
        	 if(rndResul==1){
        		 // Difficulty 3 uses the same layout for either value of rndResul.
        		 setContentView(R.layout.activity_local);
          	}else{
           		 setContentView(R.layout.activity_local);
             	}
        	 
      }
        
          lblSinIniciar=findViewById(R.id.lblSinIniciar); 
          lblMiTurno=findViewById(R.id.lblMiTurno);
          lblSuTurno=findViewById(R.id.lblSuTurno);
        
        //Para mostrar el anuncio interstitial, se decide al azar
       //ANUNCIO INTERSTITIAL
          int rIn=rndVista.nextInt(2);
          // nextInt(2) returns 0 or 1, so an interstitial is used in about half of the games.
          if(rIn<1){
        	  mostrarAnuncioInter=true;
          }else{        	  
              mostrarAnuncioInter=false;
          }
        
        //FIN ANUNCIO INTERSTITIAL
     	   findViewById(R.id.lblSinIniciar).setVisibility(View.INVISIBLE);
     	   
     	   //AnuncioBanner -- CREACION
     	     // Look up the AdView as a resource and load a request.
     	    mAdView = (AdView) this.findViewById(R.id.adView);
     	    AdRequest adRequest = new AdRequest.Builder().build();    	    
     	    mAdView.loadAd(adRequest);   	   
     	   // The interstitial is created and loaded only when mostrarAnuncioInter is set. The
     	   // other paths must leave mInterstitialAd null.
     	   if(mostrarAnuncioInter){
     		    // Create the interstitial.
     		    mInterstitialAd = new InterstitialAd(this);
     		    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
     		    mInterstitialAd.setAdListener(new AdListener() {
     		      @Override
     		      public void onAdClosed() {
     		        // Closing the ad loads a fresh one, then opens Menu and finishes this activity
     		        // in either mode.
     		        requestNewInterstitial();
     		        if(modoPaseo==1){
        	     		 Intent i=new Intent(Local.this,Menu.class);
        		         startActivity(i);
        				overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
        				finish();	
     		        }else{
     		        	 Intent i=new Intent(Local.this,Menu.class);
      		         startActivity(i);
      				overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
      				finish();	
     		        }
     		      }
     		    });  		  
     		   requestNewInterstitial();   		   	 		    
     		   //FIN ANUNCIO INTERSTITIAL - CREACION
     	   }       	  
        
        //Para decidir cual animacion se realiza        
        randomAnimacion = (new Random()).nextInt(4);
        
        siguienteJuegoPaseo = false;
        //para realizar las vibraciones
    	vibrador = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    	actionFont = Typeface.createFromAsset(getAssets(), "fonts/Targa.ttf");
        initializeSoundPool();
        aciertosGlobales = 0;
        intentos = 0;
       
        // indices needs M, which is final only after the modoPaseo switch.
        indices = new int[M];
        limpiarIndices();
        
        initAnim();
        
        // The order matters. The images feed cargarCartasIniciales, whose cards repartirCartas
        // shuffles. The frames get their numeric ids, and then setImagenesAView pairs each front
        // view with its dealt card.
        proveedor=new ProveedorImagenes();
        imagenes=proveedor.cargarImagenes(tipoCarta,this);
        cargarCartasIniciales();
        repartirCartas();
        inicializaIdFrames();
        cargarViewsLayout();
        setImagenesAView();
        jugarMinijuego = false;
        obtenerPreferencias();
        jugarNuevo = false;
       
        lblMiTurno.setVisibility(View.VISIBLE);
		lblSuTurno.setVisibility(View.INVISIBLE);
		
		 // handler is used by cambia to delay compararCartas.
		 handler = new Handler();
    }
    
    /**
     * This requires mInterstitialAd to exist, so it is only called where mostrarAnuncioInter
     * created the ad.
     */
    private void requestNewInterstitial() {
		   	    AdRequest adRequest = new AdRequest.Builder().build();
		   	    mInterstitialAd.loadAd(adRequest);
		   	  }
    
    
    
    /**
     * Prepares a minigame round over fichasCeleste slots. The tap, the draw and the animation
     * arrays are all sized to it, and Y records that size for the loops.
     */
    private void inicializarMiniJuego(int fichasCeleste){
    	bounceAnimation = new BounceAnimation();
    	indicesMinijuego = new int[N];
    	Y = fichasCeleste;
    	indicesBloqueadosMJ = new int [fichasCeleste];
    	indicesApretadosMJ = new int [fichasCeleste];
    	indicesJugadosMinijuegos = new int [fichasCeleste];
    	indicesRandom = new int[fichasCeleste];
    	topRandom = N;
    	// Identity mapping, so a draw of position res picks board card res.
    	for (int i=0; i<N; i++) indicesMinijuego [i] = i;
    	limpiarIndicesBloqueadosMJ();
    	animAciertosMJ = new Animation[fichasCeleste];
		for (int i = 0; i < Y; i++) {
			//PARA QUE SE USE UNA SOLA ANIMACION
			animAciertosMJ[i] = new PuffInAnimation();
		}
    }
    
    /**
     * Plays one PuffInAnimation on the back view of each card drawn by rapartirIndicesMinijuego.
     */
    public void animacionAciertoMJ2() {
		for (int i = 0; i < Y; i++) {
			animAciertosMJ[i].inicializar(cuadroImagenesAtras[indicesJugadosMinijuegos[i]]);
			animAciertosMJ[i].animate();		
		}
	}    
    
    /**
     * One in/out animation pair per selection slot, so up to M cards can animate at the same time.
     */
    private void initAnim() {
		animacionesIn=new Animation[M];
		animacionesOut=new Animation[M];
		
		//PARA VERSIONES
		boolean versionReciente=false;
		// Below Lollipop, puff effects are replaced by scale effects, and scale by fade
		// (randomAnimacion 0 and 2).
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			versionReciente=false;
		}else{
			versionReciente=true;
		}
		
		// Mapping: 0 gives puff (scale on older versions), 1 gives scale, 2 gives scale (fade on
		// older versions), and 3 gives fade.
		for (int i = 0; i < M; i++) {
			if (randomAnimacion==0) {
				if(versionReciente){
					animacionesIn[i] = new PuffInAnimation();
					animacionesOut[i] = new PuffOutAnimation();
				}else{
					animacionesIn[i] = new ScaleInAnimation();
					animacionesOut[i] = new ScaleOutAnimation();
				}
			}else if (randomAnimacion==1) {								
				animacionesIn[i] = new ScaleInAnimation();
				animacionesOut[i] = new ScaleOutAnimation();
			}else if (randomAnimacion==2) {
				if(versionReciente){
					animacionesIn[i] = new ScaleInAnimation();
					animacionesOut[i] = new ScaleOutAnimation();
				}else{
					animacionesIn[i] = new FadeInAnimation();
					animacionesOut[i] = new FadeOutAnimation();
				}
			}else if (randomAnimacion==3) {
				animacionesIn[i] = new FadeInAnimation();
				animacionesOut[i] = new FadeOutAnimation();
			}
		}
	}
    
    /**
     * Resets every selection slot to -1. cambia then fills them again from slot 0.
     */
    private void limpiarIndices() {		
		for (int i = 0; i < M; i++) {
			indices[i] = -1;
		}
	}
    
    /**
     * Also clears procesoMJ, which lets cambia accept the next minigame tap.
     */
    private void limpiarIndicesBloqueadosMJ() {		
		for (int i = 0; i < Y; i++) {
			indicesBloqueadosMJ[i] = -1;
		}
		procesoMJ = false;
	}
    
    /**
     * Unblocks the cards recorded in indicesBloqueadosMJ and skips the free -1 slots.
     */
    private void desbloquearIndicesBloqueadosMJ() {		
		for (int i = 0; i < Y; i++) {
			if (indicesBloqueadosMJ[i] != -1) {
				cartasJuego[indicesBloqueadosMJ[i]].setBloqueado(false);
			}
		}		
	}
    
    /**
     * soundMario is randomly one of two sounds and soundTrio is always the same. load returns the
     * sample ids that play() later takes.
     */
    private void initializeSoundPool(){
    	Random rnd2 = new Random();
       	int azar= rnd2.nextInt(2);
        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
         		  AudioAttributes audioAttributes = new AudioAttributes.Builder()
        		      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        		      .setUsage(AudioAttributes.USAGE_GAME)
        		      .build();
        		   			 
        		    // Two streams allow the tap sound and the match sound to overlap.
        		    soundPool = new SoundPool.Builder()
        		    .setMaxStreams(2)					      
        		      .setAudioAttributes(audioAttributes)
        		      .build();
        		   
        		   if(azar==1){
        			  soundMario=soundPool.load(this, R.raw.iron,1);
        		   }else{
        			   soundMario=soundPool.load(this, R.raw.pitido, 1);
        		   }
           		   soundTrio=soundPool.load(this, R.raw.positive, 1);
         		  }else{
           				// Before Lollipop, the legacy constructor takes the stream type directly.
           				soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
           			
           		   if(azar==1){
           			  soundMario=soundPool.load(this, R.raw.iron,1);
           		   }else{
           			   soundMario=soundPool.load(this, R.raw.pitido, 1);
           		   }    		   
           		   soundTrio=soundPool.load(this, R.raw.positive, 1);
           	  }
    	
    }
    
    //REGION PROCESOS
    private void cargarViewsLayout() {
		// Index k holds view i(k+1) for the card fronts and p(k+1) for the backs. The first 24
		// always exist, and each nested flag extends the range to 30, 42 and 48 so that exactly N
		// entries are filled.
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
		
		// These are the back views. animacionFlip animates them out to reveal a card and
		// animacionFlipCartas animates them back in.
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
    
    private void setImagenesAView() {
   	    int sdk = Build.VERSION.SDK_INT;
		for (int i = 0; i < N; i++) {
				// setBackground exists only from Jelly Bean onward, so older devices use
				// setBackgroundDrawable.
				if(sdk<Build.VERSION_CODES.JELLY_BEAN){
					cuadroImagenes[i].setBackgroundDrawable(cartasJuego[i].getImagen());
				}else{
					cuadroImagenes[i].setBackground(cartasJuego[i].getImagen());
				}
		}
	}
    
    
    /**
     * Replaces each frame's resource id with its board index 0..N-1, and the tap handler relies on
     * that. The old ids no longer resolve afterward, so this runs once per layout.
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
     * Deals the cards in random order. numeros holds the original indices not yet dealt, in its
     * first k entries.
     */
    public void repartirCartas() {
		int k = N;
		int[] numeros = new int[N];
		indicesRepartidos = new int[N];
		cartasJuego = new Carta[N];
		Random rnd = new Random();
		Carta cartaAuxiliar = new Carta();
		
		
		for (int i = 0; i < N; i++) {
			numeros[i] = i;
		}
		for (int i = 0; i < N; i++) {
			// Example with N=4: numeros is [0,1,2,3] and res=1, so index 1 is dealt to slot 0. The
			// last live entry then overwrites it, giving [0,3,2,3] with k=3, so no index is dealt
			// twice.
			int res = rnd.nextInt(k);
			indicesRepartidos[i] = numeros[res];
			cartaAuxiliar = cartasIniciales.get(numeros[res]);
			// The dealt card remembers its slot and starts unblocked.
			cartaAuxiliar.setPosicion(i);
			cartaAuxiliar.setBloqueado(false);
			cartasJuego[i] = cartaAuxiliar;
			numeros[res] = numeros[k - 1];
			k--;
		}
	}
    
    /**
     * Fills indicesJugadosMinijuegos with Y different board positions drawn from [0, topRandom). Y
     * must not exceed topRandom, or no unused value remains and the retry loop cannot end.
     */
    public void rapartirIndicesMinijuego() {
		inicializarIndicesRandom();
		Random rnd = new Random();
		for (int i = 0; i < Y; i++) {
			while (true) {
				int res = rnd.nextInt(topRandom);
				boolean seRepite = false;
				// Scans the earlier draws. The first -1 ends the scan, because the slots after it
				// are not filled yet.
				for (int j = 0; j < Y - 1; j++) {			
					//PARA LA PRIMERA VEZ QUE EL JUEGO HAGA UN SORTEO
					if (indicesRandom[j]==-1){
						seRepite = false;	
						break;
					//PARA ITEREACIONES SUBSECUENTES QUE EL JUEGO HAGA EL SORTEO
					}else if (indicesRandom[j]==res) {
						seRepite = true;
						break;
					} else {
						seRepite = false;
					}
				}
				if (!seRepite) {
					// The value is accepted only when no earlier draw matched it. The raw draw is
					// kept for the later comparisons.
					indicesJugadosMinijuegos[i] = indicesMinijuego[res];
					indicesRandom[i] = res;
					break;
				}
			}
			
		}
	}
    /**
     * Marks every draw slot as unused, so each round starts a new sequence.
     */
    public void inicializarIndicesRandom() {
		for (int i = 0; i < Y; i++) {
			indicesRandom[i] = -1;
		}
	}
    
    /**
     * Builds groups of M cards that share image i and compatibility i until there are at least N
     * cards. For example, N=24 and M=3 give 8 groups, which is 24 cards. When M does not divide N
     * (N=30, M=4), the last group is only partly dealt and the game ends with the N/M full groups.
     */
    public void cargarCartasIniciales() {
		cartasIniciales = new ArrayList<Carta>();
		Carta cartaAux;
		// imagenes must hold at least one drawable per group, for example 8 for N=30 and M=4.
		for (int i = 0; i * M < N; i++) {
			for (int j = 0; j < M; j++) {
				cartaAux = new Carta();				
				cartaAux.setImagen(imagenes.get(i));
				cartaAux.setCompatibilidad(i);
				cartaAux.setDestapado(false);		
				cartasIniciales.add(cartaAux);
			}
		}
	}
    
    //CUANDO SE JUEGA UNA PARTIDA
    public void cambia(View view) {
    	                                                              
		// Taps are routed to the matching game or to the minigame selection, depending on
		// jugarMinijuego.
		if(!jugarMinijuego){
			// Taps on a card that is already face-up, or made during a pending comparison, are
			// ignored.
			if (!procesoActivo && !cartasJuego[view.getId()].isDestapado()) {
				cartasJuego[view.getId()].setDestapado(true);
	
				if (sonido == 1) {
					soundPool.play(soundMario, 0.9f, 0.9f, 1, 0, 1.0f);
				}
				// yaCompara stays true only when the slot just filled is the last one. With M=3,
				// the first two taps fill slots 0 and 1 and break out with false. The third tap
				// fills slot 2 and the loop ends with true.
				boolean yaCompara = true;
				//si ya puede comparar que quden true, si no que quede a la mitad del
				//pulsamiento
				for (int i = 0; i < M; i++) {
					if (indices[i] == -1) {
						indices[i] = view.getId();
						animacionFlip(indices[i],i);
						if(i!=M-1){
							yaCompara = false;
							break;
						}						
					}
				}
				
				if (yaCompara) {
					procesoActivo = true;
					 // The 540 ms delay lets the last card's flip show before compararCartas acts
					 // on it.
					 handler.postDelayed(new Runnable() {
		        	        @Override
		        	        public void run() {
		        	            	 compararCartas(true);
		        	        }
		        	    }, 540); // espera 540 ms
				}
			}
		}else {
			// One unblocked card is accepted per round. Once accepted, it is blocked and stored in
			// the first free slot of indicesBloqueadosMJ.
			if (!miniJuegoAnimandose && !comparandoseMJ && !procesoMJ && !cartasJuego[view.getId()].isBloqueado()) {
				///ESTAN BLOQUEADOS LOS QUE YA SE CLICKEARON ANTERIORMETE
				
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
		
	}
    
    private boolean compararCompatibilidades() {
		boolean compatibles=true;
		
		// Checking adjacent pairs is enough, because equality is transitive. For compatibilities
		// [5,5,2], the check stops at i=2.
		for(int i=1; i<M; i++){
			if(cartasJuego[indices[i-1]].getCompatibilidad()!=cartasJuego[indices[i]].getCompatibilidad()){
				compatibles=false;
				break;
			}
		}
		
		return compatibles;
	}
    
    /**
     * Each selection slot has its own animation object, so several cards can flip in parallel.
     */
    private void animacionFlip(int indexCarta, int indexAnim) {
		animacionesOut[indexAnim].inicializar(cuadroImagenesAtras[indexCarta]);
		animacionesOut[indexAnim].animate();

	}
    
    /**
     * Hides the M chosen cards again by animating their backs in and marking them face-down, so
     * they can be picked again.
     */
    private void animacionFlipCartas(){		
		for (int i = 0; i < M; i++) {
			view = cuadroImagenesAtras[indices[i]];
			Log.i("INF","visibildad: "+view.getVisibility());
			animacionesIn[i].inicializar(view);
			animacionesIn[i].animate();
			Log.i("INF","tapandose: "+indices[i]);
			cartasJuego[indices[i]].setDestapado(false);
		}
	}	
    
    /**
     * Scores the M selected cards. A match leaves them marked face-up, so cambia ignores them for
     * the rest of the game.
     */
    private void compararCartas(boolean yoTiro) {
    	if (compararCompatibilidades()) {
			if (sonido == 1) {
				soundPool.play(soundTrio, 0.9f, 0.9f, 1, 0, 1.0f);
			}
			
			Toast.makeText(getApplicationContext(), " :) ", Toast.LENGTH_SHORT).show();
			aciertosGlobales++;
			// On a match the current player keeps the turn and gains a point.
			if (jugadorUno) {
				misAciertos++;
				jugadorUno = true;
				lblMiTurno.setVisibility(View.VISIBLE);
				lblSuTurno.setVisibility(View.INVISIBLE);
			} else {
				jugadorUno = false;
				lblMiTurno.setVisibility(View.INVISIBLE);
				lblSuTurno.setVisibility(View.VISIBLE);
				susAciertos++;
			}
			
			limpiarIndices();
		}else {			
			animacionFlipCartas();			
			if (jugadorUno) {
				jugadorUno = false;
				lblMiTurno.setVisibility(View.INVISIBLE);
				lblSuTurno.setVisibility(View.VISIBLE);
			} else {
				jugadorUno = true;
				lblMiTurno.setVisibility(View.VISIBLE);
				lblSuTurno.setVisibility(View.INVISIBLE);
			}
			
			limpiarIndices();
		}
    	// The game ends when N/M groups are found, with integer division, for example 24/3 = 8.
    	if (aciertosGlobales == N / M) {
			if (vibracion == 1) {
				vibrador.vibrate(1500);
			}
			
			
			LayoutInflater inflater = LayoutInflater.from(this);
		    View vistaPuntos = inflater.inflate(R.layout.activity_dialogo_puntos, null);
		    
		    TextView t88 = (TextView) vistaPuntos.findViewById(R.id.textView88);
		    t88.setTypeface(actionFont);
		    
		    TextView tCategoria = (TextView) vistaPuntos.findViewById(R.id.textCategoria);
		    tCategoria.setTypeface(actionFont);
		    
		    TextView tCategoria2 = (TextView) vistaPuntos.findViewById(R.id.textCategoria2);
		    tCategoria2.setTypeface(actionFont);
		    
		    TextView tPuntos1 = (TextView) vistaPuntos.findViewById(R.id.textPuntos1);
		    tPuntos1.setTypeface(actionFont);
		    tPuntos1.setText(""+misAciertos);
		    
		    TextView tPuntos2 = (TextView) vistaPuntos.findViewById(R.id.txtPuntos2);
		    tPuntos2.setTypeface(actionFont);
		    tPuntos2.setText(""+susAciertos);
			
			// dialog is only assigned here, so regresar and noJugarMJ depend on the game having
			// ended.
			dialog = new AlertDialog.Builder(this).setView(vistaPuntos).create();
		    
			dialog.show();
		}
    	
    	intentos++;
    	
		// procesoActivo is released last, after the selection has been cleared, so taps resume
		// only on a clean state.
		procesoActivo = false;
	}
    
    
    
    
    
    /**
     * Closes the score dialog and returns to Menu, finishing this activity.
     */
    public void regresar(View v) {
		dialog.cancel();	
		 Intent i=new Intent(this,Menu.class);
		 startActivity(i);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
		finish();	
	}
    
    public void jugarMinijuego(View v) {
		// jugarNuevo is set by noJugarMJ outside modoPaseo. It restarts Principal with the same
		// settings and modoPaseo off.
		if (jugarNuevo){		
	    	Intent i=new Intent(this,Principal.class);
	    	  i.putExtra("numCartas", M);
	    	  i.putExtra("tipoCarta", tipoCarta);
	    	  i.putExtra("dificultad", dificultad);
	    	  i.putExtra("modoPaseo", 0);
	    	startActivity(i);
	    	overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	        finish();
		}else{		
			// Without a pending modoPaseo advance, a new minigame round starts: the taps are
			// cleared and new positions are drawn.
			if (!siguienteJuegoPaseo) {//UN NIVEL JUGANDO
				inicializarApretadosMJ();
				rapartirIndicesMinijuego();
				comparandoseMJ = false;
			}else{
				// modoPaseo moves on to the next card type up to 15, and otherwise returns to
				// Menu.
				if(tipoCarta < 15){//SI EL PAPASO AUN NO TERMINA
			    	Intent i=new Intent(this,Principal.class);
			    	  i.putExtra("numCartas", 2);
			    	  i.putExtra("tipoCarta", tipoCarta + 1);
			    	  i.putExtra("dificultad", dificultad);
			    	  i.putExtra("modoPaseo", 1);    	
			    	startActivity(i);
			    	overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			        finish();
				}else{//SI EL PAPASO TERMINO
			    	Intent i=new Intent(this,Menu.class);
			    	startActivity(i);
			    	overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			        finish();
				}
	    	}
		}
	}
    
    /**
     * Marks every minigame tap slot as empty.
     */
    public void inicializarApretadosMJ() {
		for (int i = 0; i < Y; i++) {
			indicesApretadosMJ[i]=-1;
		}
	}
    
    /**
     * Chooses which path the next jugarMinijuego call takes, then closes the score dialog.
     */
    public void noJugarMJ(View v) {
    	if (modoPaseo == 1) {	 //SI ESTA EN MODO PASEO
    		siguienteJuegoPaseo = true; 
    		if(!(tipoCarta < 15)){//FIN DEL MODO PASEO
    			Toast.makeText(getApplicationContext(), getResources().getString(R.string.finPaseo), Toast.LENGTH_LONG).show();
    		}
		}else{
	       //PARA ASEGURAR QUE SI NO QUIERE JUGAR, SE CREE UNO NUEVO
			jugarNuevo = true;
		}
    	dialog.cancel();
	}
    /**
     * Adds two h:m:s times with a single carry per unit. This assumes each input's minutes and
     * seconds are under 60, so each sum is at most 118. Example: 00:59:45 + 00:00:30 gives 75 s,
     * which becomes 15 s plus a minute, then 60 min, which becomes 01:00:15.
     */
    private String sumaTiempoPaseo(int horas1, int minutos1, int segundos1,int horas2, int minutos2, int segundos2){
    	int horas3 = 0;
    	int minutos3 = 0;
    	int segundos3 = 0;
    	
    	horas3 = horas1 + horas2;
    	minutos3 = minutos1 + minutos2;
    	segundos3 = segundos1  + segundos2;
    	
    	if(segundos3 >= 60){
    		minutos3++;
    		segundos3 = segundos3%60;
    	}
    	
    	if(minutos3 >= 60){
    		horas3++;
    		minutos3 = minutos3%60;
    	}
    	
    	String horasString = ""+horas3;
    	String minutosString = ""+minutos3;
    	String segundosString = ""+segundos3;
    	
    	// Each part below 10 is padded to two digits, and larger values are printed as they are.
    	if(horas3 < 10 ) horasString = "0"+horasString;
    	if(minutos3 < 10 ) minutosString = "0"+minutosString;
    	if(segundos3 < 10 ) segundosString = "0"+segundosString;
    	
    	return horasString+":"+minutosString+":"+segundosString;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){ 
        	// When an interstitial was chosen and has loaded, showing it defers navigation to
        	// onAdClosed. Otherwise the app goes straight to Menu.
        	if(mostrarAnuncioInter){
        		 if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
        		        mInterstitialAd.show();
        		      } else {
        		    	  if(modoPaseo==1){
        	     		 Intent i=new Intent(this,Menu.class);
        		         startActivity(i);
        				overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
        				finish();	
     		       }else{
     		        	 Intent i=new Intent(this,Menu.class);
      		         startActivity(i);
      				overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
      				finish();	
     		       }
        		      }        		
        	}else{
        	  Intent i=new Intent(this,Menu.class);
	          startActivity(i);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);	    				
			finish();	
        	}        	
        } 
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Both settings are stored as strings and default to "1", which means on. A value that is not
     * numeric makes parseInt throw.
     */
    private void obtenerPreferencias(){
		SharedPreferences prefs = 
		        getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		
		 sonido=Integer.parseInt(prefs.getString("sonido", "1"));
		 
		 vibracion=Integer.parseInt(prefs.getString("vibracion", "1"));
	  }	

}
