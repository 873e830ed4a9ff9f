/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. What both axes of a LineChart share: the size and colour of their labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    private float tamanoTexto = 10f;
    private int colorTexto = Color.BLACK;

    public void setTextSize(float size) {
        tamanoTexto = size;
    }

    public void setTextColor(int color) {
        colorTexto = color;
    }

    /** Label size in dp. */
    public float getTextSize() {
        return tamanoTexto;
    }

    public int getTextColor() {
        return colorTexto;
    }
}
