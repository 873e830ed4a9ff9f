/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. A y axis of a LineChart: when enabled, it labels the lowest, middle and
 * highest value with its formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT
    }

    private ValueFormatter formateador;
    private boolean activo = true;

    public void setValueFormatter(ValueFormatter formatter) {
        formateador = formatter;
    }

    public void setEnabled(boolean enabled) {
        activo = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return formateador;
    }

    public boolean isEnabled() {
        return activo;
    }
}
