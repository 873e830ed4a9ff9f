/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. One line of a LineChart: its entries, label, colours, width and value
 * formatter. All sets are drawn against the left axis.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entradas;
    private final String etiqueta;
    /**
     * These black, 1-wide defaults are not MPAndroidChart's own data set defaults.
     */
    private int color = Color.BLACK;
    private int colorCirculo = Color.BLACK;
    private float grosor = 1f;
    private ValueFormatter formateador;

    public LineDataSet(List<Entry> yVals, String label) {
        entradas = yVals;
        etiqueta = label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        // Only the left axis exists in the app's charts, so every set already uses it.
    }

    public void setValueFormatter(ValueFormatter formatter) {
        formateador = formatter;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        colorCirculo = color;
    }

    public void setLineWidth(float width) {
        grosor = width;
    }

    public List<Entry> getEntries() {
        return entradas;
    }

    public String getLabel() {
        return etiqueta;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return colorCirculo;
    }

    public float getLineWidth() {
        return grosor;
    }

    public ValueFormatter getValueFormatter() {
        return formateador;
    }
}
