/*
 * Plain mutable holder for one card's state: face-up and blocked flags, a position, a drawable
 * image and an integer compatibility value, each read and written through its own getter and
 * setter, with no checks.
 */
package com.pellevio.classicmemory.model;

import android.graphics.drawable.Drawable;

public class Carta {

    private boolean destapado;
    private int posicion;
    private boolean bloqueado;
    private Drawable imagen;
    private int compatibilidad;

    /**
     * Leaves every field at its Java default: both flags false, position and compatibility zero,
     * image null, until the setters are called.
     */
    public Carta() {

    }

    public boolean isDestapado() {
        return destapado;
    }

    public void setDestapado(boolean destapado) {
        this.destapado = destapado;
    }

    public void setImagen(Drawable imagen) {
        this.imagen = imagen;
    }

    public Drawable getImagen() {
        return imagen;
    }

    public void setCompatibilidad(int compatibilidad) {
        this.compatibilidad = compatibilidad;
    }

    public int getCompatibilidad() {
        return compatibilidad;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }
}
