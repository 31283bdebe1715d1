/*
 * Settings screen that comes before a game. It loads the saved sound, vibration, card type,
 * difficulty and remember count from shared preferences, then shows them in two checkboxes, two
 * spinners and nine card-type frames, where the overlay of the chosen frame is hidden. The spinner
 * listeners and setTipoCartas update the fields while the user changes the choices. jugar or multi
 * then saves the fields and passes them as extras to Principal or SeleccionMulti. onCreate must
 * load the preferences before it sets up the widgets, and it must renumber the frames before any
 * frame is tapped.
 */
package com.pellevio.classicmemory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

public class Menu extends AppCompatActivity {

    private RadioButton rbOpcion1, rbOpcion2, rbOpcion3;
    private RadioGroup rgOpciones;
    private CheckBox checkGlobal = null, checkBoxSon, checkBoxVib;
    /**
     * Both arrays are indexed by card type 0..8; the back overlay of the selected type is made
     * invisible to mark the selection.
     */
    private View[] cuadroImagenes;//Imagenes y fondos cuadrados
    private View[] cuadroImagenesAtras;
    /**
     * sonido and vibracion hold 1 or 0; tipoJuego is a frame index 0..8; M is 2 or 3, the number
     * of cards to remember.
     */
    private int sonido, vibracion, tipoJuego, tipoJuegoAnterior, M;
    private Button jugar;

    private TextView nivel1, nivel2, nivel3;
    private View viewAnterior;
    /**
     * idDificultad is the spinner position 0..3, stored as the difficulty index.
     */
    int idDificultad, posicionCartas, posicionDificultad;//0 facil, 1 medio, 2 avanzado, 3 dificil

    private TextView textSeleccione;
    private TextView textDificultad;
    private TextView textCartas;
    private TextView lblCartas;

    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;
    private CheckBox checkBox9;
    private CheckBox checkBox10;
    private CheckBox checkBox11;
    private CheckBox checkBox12;
    private CheckBox checkBox13;
    private CheckBox checkBox14;
    private CheckBox checkBox15;
    private ImageView p10, p14, p15, p4, p5, p9;
    private ImageView p102, p142, p152, p42, p52, p92;

    private Typeface actionFont;
    Spinner spinner, spinnerNum;

    /**
     * Keys are the displayed labels and values are their positions as strings, so the selected
     * text maps back to an index.
     */
    HashMap<String, String> spinnerMap;//Mapa para obtener la posicion en el array de cada seleccion del spinner
    HashMap<String, String> spinnerMapM;//Mapa para obtener la posicion en el array de cada seleccion del spinner del numero de cartas al recordar

    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.activity_menu);

        actionFont = Typeface.createFromAsset(getAssets(), "fonts/Targa.ttf");

        // These defaults are overwritten by obtenerPreferencias, which falls back to the same
        // values when no preference is saved.
        M = 2;//Valor base al recordar 2 cartas. Se obtiene de las preferencias

        tipoJuego = 0;
        tipoJuegoAnterior = 0;

        // Must come before the checkboxes and spinners are set, since they read sonido, vibracion,
        // idDificultad, M and tipoJuego.
        obtenerPreferencias();

        checkBoxSon = (CheckBox) findViewById(R.id.checkBox1);
        checkBoxVib = (CheckBox) findViewById(R.id.checkBox2);
        checkBoxSon.setTypeface(actionFont);
        checkBoxVib.setTypeface(actionFont);

        textSeleccione = (TextView) findViewById(R.id.txtSeleccione);
        textDificultad = (TextView) findViewById(R.id.txtDificultad);
        textCartas = (TextView) findViewById(R.id.txtCartas);

        textSeleccione.setTypeface(actionFont);
        textCartas.setTypeface(actionFont);
        textDificultad.setTypeface(actionFont);

        if (sonido == 1)
        {
            checkBoxSon.setChecked(true);
        }
        if (vibracion == 1)
        {
            checkBoxVib.setChecked(true);
        }

        // Must run before cargarViewsLayout's array is used and before any tap, because
        // setTipoCartas treats each frame's id as an index.
        inicializaIdFrames();
        cargarViewsLayout();

        // The labels come from localized resources, so the map keys change with the language, and
        // two equal labels would collide in the map.
        String[] names = {getResources().getString(R.string.facil), getResources().getString(R.string.medio), getResources().getString(R.string.avanzado), getResources().getString(R.string.dificil)};
        String [] spinnerArray = new String [4];
        spinnerMap = new HashMap <String, String> ();
        int i;
        for (i = 0; i < 4; i++)
        {
            spinnerMap.put(names[i], ""+i);
            spinnerArray[i] = names[i];
        }
        spinner = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter = new ArrayAdapter <String> (this, R.layout.spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String name = spinner.getSelectedItem().toString();
                // Turns the selected label back into its index, for example the third label gives
                // "2", which parses to 2.
                idDificultad = Integer.parseInt(spinnerMap.get(name));
                Log.i("Info", "Seleccionado:"+name);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Restores the saved difficulty; it matches an entry only when the stored value is in
        // 0..3.
        spinner.setSelection(idDificultad);

        //Numero de cartas a recordar
        String[] namesNum = {"    2    ", "    3    "};
        String [] spinnerArrayNum = new String [2];
        spinnerMapM = new HashMap <String, String> ();

        for (i = 0; i < 2; i++)
        {
            spinnerMapM.put(namesNum[i], ""+i);
            spinnerArrayNum[i] = namesNum[i];
        }
        spinnerNum = (Spinner) findViewById(R.id.spinnerNumero);
        ArrayAdapter<String> adapterNum = new ArrayAdapter <String> (this, R.layout.spinner_item, spinnerArrayNum);
        adapterNum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNum.setAdapter(adapterNum);
        spinnerNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String name = spinnerNum.getSelectedItem()+"";
                // Example: "    3    " maps to "1", so M = 1 + 2 = 3.
                M = Integer.parseInt(spinnerMapM.get(name))+2;
                Log.i("Info", "SeleccionadoNum:"+name);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Turns the saved count back into a position: 2 gives 0 and 3 gives 1.
        spinnerNum.setSelection(M-2);


        // Marks the saved card type; tipoJuego read from preferences must be 0..8 or the array
        // access throws.
        cuadroImagenesAtras[tipoJuego].setVisibility(View.INVISIBLE);
    }

    /**
     * Click handler of the frames. v.getId() is 0..8 because of inicializaIdFrames. Example: with
     * tipoJuego 2, tapping frame 5 hides overlay 5, shows overlay 2 and sets tipoJuego to 5.
     * Tapping the frame that is already selected changes nothing.
     */
    public void setTipoCartas(View v)
    {
        if (tipoJuego != v.getId())
        {
            cuadroImagenesAtras[(v.getId())].setVisibility(View.INVISIBLE);
            cuadroImagenesAtras[tipoJuego].setVisibility(View.VISIBLE);
            tipoJuego = v.getId();
        }
    }

    private void cargarViewsLayout()
    {
        // Position k holds i(k+1), matching the frame ids 0..8 set in inicializaIdFrames.
        cuadroImagenes = new View [9];
        cuadroImagenes[0] = findViewById(R.id.i1);
        cuadroImagenes[1] = findViewById(R.id.i2);
        cuadroImagenes[2] = findViewById(R.id.i3);
        cuadroImagenes[3] = findViewById(R.id.i4);
        cuadroImagenes[4] = findViewById(R.id.i5);
        cuadroImagenes[5] = findViewById(R.id.i6);
        cuadroImagenes[6] = findViewById(R.id.i7);
        cuadroImagenes[7] = findViewById(R.id.i8);
        cuadroImagenes[8] = findViewById(R.id.i9);

        cuadroImagenesAtras = new View[9];
        cuadroImagenesAtras[0] = findViewById(R.id.p1);
        cuadroImagenesAtras[1] = findViewById(R.id.p2);
        cuadroImagenesAtras[2] = findViewById(R.id.p3);
        cuadroImagenesAtras[3] = findViewById(R.id.p4);
        cuadroImagenesAtras[4] = findViewById(R.id.p5);
        cuadroImagenesAtras[5] = findViewById(R.id.p6);
        cuadroImagenesAtras[6] = findViewById(R.id.p7);
        cuadroImagenesAtras[7] = findViewById(R.id.p8);
        cuadroImagenesAtras[8] = findViewById(R.id.p9);
    }

    /**
     * Replaces the ids of frames g1..g9 with 0..8, after which they can no longer be found by
     * R.id.g1..g9, so this runs once per onCreate.
     */
    private void inicializaIdFrames()
    {
        findViewById(R.id.g1).setId(0);
        findViewById(R.id.g2).setId(1);
        findViewById(R.id.g3).setId(2);
        findViewById(R.id.g4).setId(3);
        findViewById(R.id.g5).setId(4);
        findViewById(R.id.g6).setId(5);
        findViewById(R.id.g7).setId(6);
        findViewById(R.id.g8).setId(7);
        findViewById(R.id.g9).setId(8);
    }

    /**
     * Saves first, so the next Menu onCreate restores these choices, then starts a single-player
     * game with modoPaseo 0.
     */
    public void jugar(View v)
    {
        guardarPreferencias();
        Intent i = new Intent(this, Principal.class);
        i.putExtra("numCartas", M);
        i.putExtra("tipoCarta", tipoJuego);
        i.putExtra("dificultad", idDificultad);
        i.putExtra("modoPaseo", 0);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    /**
     * Same save and extras as jugar, but opens the multiplayer mode chooser.
     */
    public void multi(View v)
    {
        guardarPreferencias();
        Intent i = new Intent(this, SeleccionMulti.class);
        i.putExtra("numCartas", M);
        i.putExtra("tipoCarta", tipoJuego);
        i.putExtra("dificultad", idDificultad);
        i.putExtra("modoPaseo", 0);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    private void obtenerPreferencias()
    {
        // Every value is stored as a string and parsed with parseInt. A stored value that is not
        // numeric throws NumberFormatException.
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        sonido = Integer.parseInt(prefs.getString("sonido", "1"));

        vibracion = Integer.parseInt( prefs.getString("vibracion", "1") );

        tipoJuego = Integer.parseInt(prefs.getString("tipoJuego", "0"));

        idDificultad = Integer.parseInt(prefs.getString("idDificultad", "0"));

        M = Integer.parseInt(prefs.getString("M", "2"));
    }

    /**
     * Writes the current checkboxes and fields back as strings under the keys that
     * obtenerPreferencias reads.
     */
    private void guardarPreferencias()
    {
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (checkBoxSon.isChecked())
        {
            editor.putString("sonido", "1");
        }
        else
        {
            editor.putString("sonido", "0");
        }
        if (checkBoxVib.isChecked())
        {
            editor.putString("vibracion", "1");
        }
        else
        {
            editor.putString("vibracion", "0");
        }

        editor.putString("tipoJuego", ""+tipoJuego);
        editor.putString("idDificultad", ""+idDificultad);
        editor.putString("M", ""+M);

        // commit() writes synchronously, so the values are stored before the activity moves on and
        // finishes.
        editor.commit();
    }
}
