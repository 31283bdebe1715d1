/*
 * Lets the player pick the multiplayer mode using the settings forwarded from Menu. The multi
 * button is hidden, so multi mode starts from a long press on one image. multi always asks
 * Multijugador for 2 cards, while local forwards the chosen count to Local with the top
 * difficulty.
 */
package com.pellevio.classicmemory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class SeleccionMulti extends AppCompatActivity {

    int tipoJuego, M, idDificultad, modoPaseo;
    ImageView imagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccion_multi);

        // With this button hidden, the long press set up below is the visible way to reach multi.
        findViewById(R.id.buttonMulti).setVisibility(View.INVISIBLE);

        //Obtiene todas las variables del menu
        modoPaseo = (Integer) getIntent().getExtras().get("modoPaseo");
        // Every extra must be present, since a missing key unboxes null into an int and throws.
        tipoJuego = (Integer) getIntent().getExtras().get("tipoCarta");
        M = (Integer) getIntent().getExtras().get("numCartas");
        idDificultad = (Integer) getIntent().getExtras().get("dificultad");

        imagen = (ImageView) findViewById(R.id.p24);
        imagen.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so no click event follows it.
            public boolean onLongClick(View view) {
                multi(view);
                return true;
            }
        });
    }

    public void multi(View v)
    {
        Intent i = new Intent(this, Multijugador.class);
        // Always 2, whatever M the menu sent; idDificultad and tipoJuego are passed through.
        i.putExtra("numCartas", 2);
        i.putExtra("tipoCarta", tipoJuego);
        i.putExtra("dificultad", idDificultad);
        i.putExtra("modoPaseo", 0);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    public void local(View v)
    {
        Intent i = new Intent(this, Local.class);
        i.putExtra("numCartas", M);
        i.putExtra("tipoCarta", tipoJuego);
        i.putExtra("dificultad", 3);//DIFICULTAD MAXIMA AL JUGAR LOCAL
        i.putExtra("modoPaseo", 0);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
