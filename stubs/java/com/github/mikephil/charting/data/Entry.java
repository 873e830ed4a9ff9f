/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. One point of a data set: a value at an x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float valor;
    private final int indiceX;

    public Entry(float val, int xIndex) {
        valor = val;
        indiceX = xIndex;
    }

    public float getVal() {
        return valor;
    }

    public int getXIndex() {
        return indiceX;
    }
}
