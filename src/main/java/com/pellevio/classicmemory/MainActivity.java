/*
 * Shows the result screen after a game: it reads the board size, the number of cards to remember,
 * the current result, four earlier ranking entries with their times and the move and time records
 * from the launching intent, then writes them into labels in a custom font. A banner ad loads on
 * every visit. On about half the visits an interstitial ad is also prepared. Leaving by Back or by
 * the exit button then shows that ad if it has loaded, and the ad's close callback opens Menu.
 * Otherwise leaving goes straight to Menu, while nuevoJuego restarts Principal with the same
 * settings.
 */
package com.pellevio.classicmemory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * N and M are only displayed here; M, tipoCarta and dificultad are also sent back to Principal
     * by nuevoJuego.
     */
    int N, M, dificultad, tipoCarta;
    /**
     * actual and tiempoActual form row 1 of the table, and s1..s4 with tiempo1..tiempo4 fill rows
     * 2 to 5.
     */
    String s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, tiempo1 = null, tiempo2 = null, tiempo3 = null, tiempo4 = null, tiempo5 = null, actual = null, tiempoActual = null;
    private Typeface actionFont;
    String intentosRecord,tiempoRecord;

    AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * Chosen once in onCreate; decides whether leaving waits for the interstitial's close callback
     * or navigates at once.
     */
    boolean mostrarAnuncioInter;

    /**
     * The banner is looked up only at the end of onCreate, so the null check covers a pause before
     * that point.
     */
    @Override
    public void onPause() {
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
        setContentView(R.layout.activity_main);

        // Must be loaded before inicializar runs, since every label there takes this font.
        actionFont = Typeface.createFromAsset(getAssets(), "fonts/Targa.ttf");

        // Every extra read here must be present: a missing Integer key unboxes null into an int
        // and throws a NullPointerException.
        N = (Integer) getIntent().getExtras().get("N");
        M = (Integer) getIntent().getExtras().get("M");
        actual = (String) getIntent().getExtras().get("actual");
        s1 = (String) getIntent().getExtras().get("s1");
        s2 = (String) getIntent().getExtras().get("s2");
        s3 = (String) getIntent().getExtras().get("s3");
        s4 = (String) getIntent().getExtras().get("s4");
        tiempoActual = (String) getIntent().getExtras().get("tiempoActual");
        tiempo1 = (String) getIntent().getExtras().get("tiempo1");
        tiempo2 = (String) getIntent().getExtras().get("tiempo2");
        tiempo3 = (String) getIntent().getExtras().get("tiempo3");
        tiempo4 = (String) getIntent().getExtras().get("tiempo4");
        tipoCarta = (Integer) getIntent().getExtras().get("tipoCarta");
        dificultad = (Integer) getIntent().getExtras().get("dificultad");
        intentosRecord = (String) getIntent().getExtras().get("intentosRecord");
        tiempoRecord = (String) getIntent().getExtras().get("tiempoRecord");

        Random random = new Random();
        // nextInt(2) returns 0 or 1, so resul < 1 holds for 0 only, which is about half of the
        // launches.
        int resul = random.nextInt(2);

        if (resul < 1) {
            mostrarAnuncioInter = true;
        } else {
            mostrarAnuncioInter = false;
        }

        if (mostrarAnuncioInter) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Navigation after the ad is done here, because the Back and exit paths that call
            // show() do not start Menu themselves.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    Intent i = new Intent(MainActivity.this, Menu.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish();
                }
            });

            // The first load starts right away so the ad has time to finish loading before the
            // user leaves, and isLoaded() is checked then.
            requestNewInterstitial();
        }

        inicializar();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Only reached when mInterstitialAd exists: from inside the mostrarAnuncioInter branch or from
     * that ad's own listener.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Fills the labels from the fields set in onCreate; a null string extra prints as "null"
     * because of string concatenation.
     */
    public void inicializar()
    {
        TextView t88=(TextView) findViewById(R.id.textView88);
        t88.setTypeface(actionFont);

        TextView t881=(TextView) findViewById(R.id.textView881);
        t881.setTypeface(actionFont);

        TextView tCategoria=(TextView) findViewById(R.id.textCategoria);
        tCategoria.setTypeface(actionFont);
        tCategoria.setText(getResources().getString(R.string.totalCards)+" "+N);

        TextView tCategoriaM=(TextView) findViewById(R.id.textCategoriaM);
        tCategoriaM.setTypeface(actionFont);
        tCategoriaM.setText(getResources().getString(R.string.recordarCards)+" "+M);

        TextView t1=(TextView) findViewById(R.id.textView1);
        t1.setTypeface(actionFont);
        // Example: actual "12" and tiempoActual "00:45" give "1.- 12 - 00:45". The other rows use
        // wider spacing around the dash.
        t1.setText("1.- "+actual+" - "+tiempoActual);
        TextView t2=(TextView) findViewById(R.id.textView2);
        t2.setTypeface(actionFont);
        t2.setText("2.- "+s1+"  -  "+tiempo1);
        TextView t3=(TextView) findViewById(R.id.textView3);
        t3.setTypeface(actionFont);
        t3.setText("3.- "+s2+"  -  "+tiempo2);
        TextView t4=(TextView) findViewById(R.id.textView4);
        t4.setTypeface(actionFont);
        t4.setText("4.- "+s3+"  -  "+tiempo3);
        TextView t5=(TextView) findViewById(R.id.textView5);
        t5.setTypeface(actionFont);
        t5.setText("5.- "+s4+"  -  "+tiempo4);

        TextView tv=(TextView) findViewById(R.id.textViewAcumulado);
        tv.setTypeface(actionFont);
        tv.setText(getResources().getString(R.string.recordMoves)+" "+intentosRecord);

        TextView tv2=(TextView) findViewById(R.id.textViewAcumuladoTiempo);
        tv2.setTypeface(actionFont);
        tv2.setText(getResources().getString(R.string.recordTime)+" "+tiempoRecord);
    }

    /**
     * On Back, this either shows the loaded interstitial and defers the move to onAdClosed, or
     * opens Menu and finishes at once; in both cases the key still goes on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mostrarAnuncioInter) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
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

    /**
     * Starts a fresh game with the same remember count, card type and difficulty; N is not passed
     * on.
     */
    public void nuevoJuego(View v)
    {
        Intent i = new Intent(this, Principal.class);
        i.putExtra("numCartas", M);
        i.putExtra("tipoCarta", tipoCarta);
        i.putExtra("dificultad", dificultad);
        i.putExtra("modoPaseo", 0);
        startActivity(i);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    /**
     * Button handler with the same leave logic as the Back key.
     */
    public void salir(View v)
    {
        if (mostrarAnuncioInter) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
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

}
