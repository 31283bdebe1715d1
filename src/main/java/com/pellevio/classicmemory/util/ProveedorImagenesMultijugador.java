/*
 * Maps a card type to the drawable ids of its faces through one constant two-dimensional table.
 * The table is package-private and is also read by ProveedorImagenes in this package, which turns
 * a row into Drawables, so both loaders see the same rows in the same order. Nothing here changes
 * after class loading, and no call order is needed. Rows are indexed by card type and columns by
 * face number, so the face of type T and number N is CARAS[T][N], for example CARAS[4][23] is
 * cara4_23.
 */
package com.pellevio.classicmemory.util;

import android.content.Context;

import com.pellevio.classicmemory.R;

/**
 * Holds the one table of card faces: row tipoCarta (0..8, the menu's card types) lists the 24
 * drawable ids of that type, so a game has at most 24 distinct groups.
 */
public class ProveedorImagenesMultijugador {

    /** Row T holds the ids of caraT_00 .. caraT_23, T being the card type. */
    static final int[][] CARAS = {
            {R.drawable.cara0_00, R.drawable.cara0_01, R.drawable.cara0_02, R.drawable.cara0_03,
             R.drawable.cara0_04, R.drawable.cara0_05, R.drawable.cara0_06, R.drawable.cara0_07,
             R.drawable.cara0_08, R.drawable.cara0_09, R.drawable.cara0_10, R.drawable.cara0_11,
             R.drawable.cara0_12, R.drawable.cara0_13, R.drawable.cara0_14, R.drawable.cara0_15,
             R.drawable.cara0_16, R.drawable.cara0_17, R.drawable.cara0_18, R.drawable.cara0_19,
             R.drawable.cara0_20, R.drawable.cara0_21, R.drawable.cara0_22, R.drawable.cara0_23},
            {R.drawable.cara1_00, R.drawable.cara1_01, R.drawable.cara1_02, R.drawable.cara1_03,
             R.drawable.cara1_04, R.drawable.cara1_05, R.drawable.cara1_06, R.drawable.cara1_07,
             R.drawable.cara1_08, R.drawable.cara1_09, R.drawable.cara1_10, R.drawable.cara1_11,
             R.drawable.cara1_12, R.drawable.cara1_13, R.drawable.cara1_14, R.drawable.cara1_15,
             R.drawable.cara1_16, R.drawable.cara1_17, R.drawable.cara1_18, R.drawable.cara1_19,
             R.drawable.cara1_20, R.drawable.cara1_21, R.drawable.cara1_22, R.drawable.cara1_23},
            {R.drawable.cara2_00, R.drawable.cara2_01, R.drawable.cara2_02, R.drawable.cara2_03,
             R.drawable.cara2_04, R.drawable.cara2_05, R.drawable.cara2_06, R.drawable.cara2_07,
             R.drawable.cara2_08, R.drawable.cara2_09, R.drawable.cara2_10, R.drawable.cara2_11,
             R.drawable.cara2_12, R.drawable.cara2_13, R.drawable.cara2_14, R.drawable.cara2_15,
             R.drawable.cara2_16, R.drawable.cara2_17, R.drawable.cara2_18, R.drawable.cara2_19,
             R.drawable.cara2_20, R.drawable.cara2_21, R.drawable.cara2_22, R.drawable.cara2_23},
            {R.drawable.cara3_00, R.drawable.cara3_01, R.drawable.cara3_02, R.drawable.cara3_03,
             R.drawable.cara3_04, R.drawable.cara3_05, R.drawable.cara3_06, R.drawable.cara3_07,
             R.drawable.cara3_08, R.drawable.cara3_09, R.drawable.cara3_10, R.drawable.cara3_11,
             R.drawable.cara3_12, R.drawable.cara3_13, R.drawable.cara3_14, R.drawable.cara3_15,
             R.drawable.cara3_16, R.drawable.cara3_17, R.drawable.cara3_18, R.drawable.cara3_19,
             R.drawable.cara3_20, R.drawable.cara3_21, R.drawable.cara3_22, R.drawable.cara3_23},
            {R.drawable.cara4_00, R.drawable.cara4_01, R.drawable.cara4_02, R.drawable.cara4_03,
             R.drawable.cara4_04, R.drawable.cara4_05, R.drawable.cara4_06, R.drawable.cara4_07,
             R.drawable.cara4_08, R.drawable.cara4_09, R.drawable.cara4_10, R.drawable.cara4_11,
             R.drawable.cara4_12, R.drawable.cara4_13, R.drawable.cara4_14, R.drawable.cara4_15,
             R.drawable.cara4_16, R.drawable.cara4_17, R.drawable.cara4_18, R.drawable.cara4_19,
             R.drawable.cara4_20, R.drawable.cara4_21, R.drawable.cara4_22, R.drawable.cara4_23},
            {R.drawable.cara5_00, R.drawable.cara5_01, R.drawable.cara5_02, R.drawable.cara5_03,
             R.drawable.cara5_04, R.drawable.cara5_05, R.drawable.cara5_06, R.drawable.cara5_07,
             R.drawable.cara5_08, R.drawable.cara5_09, R.drawable.cara5_10, R.drawable.cara5_11,
             R.drawable.cara5_12, R.drawable.cara5_13, R.drawable.cara5_14, R.drawable.cara5_15,
             R.drawable.cara5_16, R.drawable.cara5_17, R.drawable.cara5_18, R.drawable.cara5_19,
             R.drawable.cara5_20, R.drawable.cara5_21, R.drawable.cara5_22, R.drawable.cara5_23},
            {R.drawable.cara6_00, R.drawable.cara6_01, R.drawable.cara6_02, R.drawable.cara6_03,
             R.drawable.cara6_04, R.drawable.cara6_05, R.drawable.cara6_06, R.drawable.cara6_07,
             R.drawable.cara6_08, R.drawable.cara6_09, R.drawable.cara6_10, R.drawable.cara6_11,
             R.drawable.cara6_12, R.drawable.cara6_13, R.drawable.cara6_14, R.drawable.cara6_15,
             R.drawable.cara6_16, R.drawable.cara6_17, R.drawable.cara6_18, R.drawable.cara6_19,
             R.drawable.cara6_20, R.drawable.cara6_21, R.drawable.cara6_22, R.drawable.cara6_23},
            {R.drawable.cara7_00, R.drawable.cara7_01, R.drawable.cara7_02, R.drawable.cara7_03,
             R.drawable.cara7_04, R.drawable.cara7_05, R.drawable.cara7_06, R.drawable.cara7_07,
             R.drawable.cara7_08, R.drawable.cara7_09, R.drawable.cara7_10, R.drawable.cara7_11,
             R.drawable.cara7_12, R.drawable.cara7_13, R.drawable.cara7_14, R.drawable.cara7_15,
             R.drawable.cara7_16, R.drawable.cara7_17, R.drawable.cara7_18, R.drawable.cara7_19,
             R.drawable.cara7_20, R.drawable.cara7_21, R.drawable.cara7_22, R.drawable.cara7_23},
            {R.drawable.cara8_00, R.drawable.cara8_01, R.drawable.cara8_02, R.drawable.cara8_03,
             R.drawable.cara8_04, R.drawable.cara8_05, R.drawable.cara8_06, R.drawable.cara8_07,
             R.drawable.cara8_08, R.drawable.cara8_09, R.drawable.cara8_10, R.drawable.cara8_11,
             R.drawable.cara8_12, R.drawable.cara8_13, R.drawable.cara8_14, R.drawable.cara8_15,
             R.drawable.cara8_16, R.drawable.cara8_17, R.drawable.cara8_18, R.drawable.cara8_19,
             R.drawable.cara8_20, R.drawable.cara8_21, R.drawable.cara8_22, R.drawable.cara8_23}
    };

    /**
     * Returns the row of the table itself, 24 drawable ids in order 00..23; tipoCarta must be
     * 0..8. The context is not used.
     */
    public int[] cargarImagenes(int tipoCarta, Context context) {
        // No copy is made: the caller gets the very array that ProveedorImagenes also iterates, so
        // it must be treated as read-only, since writing into it would change the faces every
        // later load of that type returns. A tipoCarta outside 0..8 is not checked here and throws
        // ArrayIndexOutOfBoundsException from the row lookup. For example tipoCarta 4, the type
        // the local game tests open, yields the ids of cara4_00 through cara4_23 at indexes 0..23.
        return CARAS[tipoCarta];
    }
}
