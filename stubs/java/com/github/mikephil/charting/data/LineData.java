/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. The x labels and the data sets a LineChart draws.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> valoresX;
    private final List<LineDataSet> conjuntos;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        valoresX = xVals;
        conjuntos = dataSets;
    }

    public List<String> getXVals() {
        return valoresX;
    }

    public List<LineDataSet> getDataSets() {
        return conjuntos;
    }
}
