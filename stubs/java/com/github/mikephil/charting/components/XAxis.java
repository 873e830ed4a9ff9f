/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. The x axis of a LineChart: its labels go along the bottom, with an
 * optional axis line and vertical grid lines.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean lineaEje = true;
    private boolean lineasRejilla = true;

    /**
     * The position is ignored; MPAndroidChart defaults to TOP, but here labels are always at the
     * bottom.
     */
    public void setPosition(XAxisPosition position) {
        // BOTTOM is the only position the app asks for, and where the labels are drawn.
    }

    public void setDrawAxisLine(boolean enabled) {
        lineaEje = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        lineasRejilla = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return lineaEje;
    }

    public boolean isDrawGridLinesEnabled() {
        return lineasRejilla;
    }
}
