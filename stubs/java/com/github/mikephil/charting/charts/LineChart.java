/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry reached here
 * serves. A plain View that keeps its data and draws each data set as a simple line over the x
 * labels, with its points, their values, the enabled y axes' labels and a legend of the set
 * labels. It does not animate, zoom or react to touches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class LineChart extends View {

    private final XAxis ejeX = new XAxis();
    private final YAxis ejeIzquierdo = new YAxis();
    private final YAxis ejeDerecho = new YAxis();
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String descripcion = "";
    private LineData datos;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String desc) {
        descripcion = desc == null ? "" : desc;
    }

    public XAxis getXAxis() {
        return ejeX;
    }

    public YAxis getAxisLeft() {
        return ejeIzquierdo;
    }

    public YAxis getAxisRight() {
        return ejeDerecho;
    }

    public void setData(LineData data) {
        datos = data;
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        // The stand-in draws the final chart at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all, unlike MPAndroidChart, which paints its
        // no-data text in the chart.
        if (datos == null || datos.getDataSets().isEmpty()) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float min = 0, max = 0;
        int puntos = datos.getXVals().size();
        for (LineDataSet set : datos.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                puntos = Math.max(puntos, e.getXIndex() + 1);
            }
        }
        if (max == min) {
            max = min + 1;
        }
        float izquierda = anchoEje(ejeIzquierdo, max, d) + 8 * d;
        float derecha = getWidth() - anchoEje(ejeDerecho, max, d) - 8 * d;
        float arriba = 22 * d;
        float abajo = getHeight() - ejeX.getTextSize() * d - 10 * d;
        float pasoX = (derecha - izquierda) / Math.max(1, puntos - 1);
        float escalaY = (abajo - arriba) / (max - min);

        pincel.setStyle(Paint.Style.FILL);
        pincel.setTextAlign(Paint.Align.CENTER);
        pincel.setTextSize(ejeX.getTextSize() * d);
        for (int i = 0; i < puntos; i++) {
            float x = izquierda + i * pasoX;
            if (ejeX.isDrawGridLinesEnabled()) {
                pincel.setColor(Color.LTGRAY);
                canvas.drawLine(x, arriba, x, abajo, pincel);
            }
            if (i < datos.getXVals().size()) {
                pincel.setColor(ejeX.getTextColor());
                canvas.drawText(datos.getXVals().get(i), x, getHeight() - 6 * d, pincel);
            }
        }
        if (ejeX.isDrawAxisLineEnabled()) {
            pincel.setColor(ejeX.getTextColor());
            canvas.drawLine(izquierda, abajo, derecha, abajo, pincel);
        }
        dibujarEje(canvas, ejeIzquierdo, izquierda - 4 * d, Paint.Align.RIGHT, min, max, arriba, abajo, d);
        dibujarEje(canvas, ejeDerecho, derecha + 4 * d, Paint.Align.LEFT, min, max, arriba, abajo, d);

        float leyendaX = izquierda;
        for (LineDataSet set : datos.getDataSets()) {
            Path linea = new Path();
            List<Entry> entradas = set.getEntries();
            for (int i = 0; i < entradas.size(); i++) {
                float x = izquierda + entradas.get(i).getXIndex() * pasoX;
                float y = abajo - (entradas.get(i).getVal() - min) * escalaY;
                if (i == 0) {
                    linea.moveTo(x, y);
                } else {
                    linea.lineTo(x, y);
                }
            }
            pincel.setStyle(Paint.Style.STROKE);
            pincel.setStrokeWidth(set.getLineWidth() * d);
            pincel.setColor(set.getColor());
            canvas.drawPath(linea, pincel);
            pincel.setStyle(Paint.Style.FILL);
            pincel.setStrokeWidth(0);
            pincel.setTextSize(9 * d);
            pincel.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entradas) {
                float x = izquierda + e.getXIndex() * pasoX;
                float y = abajo - (e.getVal() - min) * escalaY;
                pincel.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, (set.getLineWidth() + 1) * d, pincel);
                canvas.drawText(texto(set.getValueFormatter(), e.getVal()), x, y - 6 * d, pincel);
            }
            pincel.setTextSize(11 * d);
            pincel.setTextAlign(Paint.Align.LEFT);
            pincel.setColor(set.getColor());
            canvas.drawRect(leyendaX, 6 * d, leyendaX + 10 * d, 16 * d, pincel);
            canvas.drawText(set.getLabel(), leyendaX + 14 * d, 15 * d, pincel);
            leyendaX += 24 * d + pincel.measureText(set.getLabel());
        }
        if (descripcion.length() > 0) {
            pincel.setColor(Color.DKGRAY);
            pincel.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(descripcion, derecha, abajo - 4 * d, pincel);
        }
    }

    private float anchoEje(YAxis eje, float max, float d) {
        if (!eje.isEnabled()) {
            return 0;
        }
        pincel.setTextSize(eje.getTextSize() * d);
        return pincel.measureText(texto(eje.getValueFormatter(), max)) + 4 * d;
    }

    private void dibujarEje(Canvas canvas, YAxis eje, float x, Paint.Align alineacion, float min,
                            float max, float arriba, float abajo, float d) {
        if (!eje.isEnabled()) {
            return;
        }
        pincel.setStyle(Paint.Style.FILL);
        pincel.setTextSize(eje.getTextSize() * d);
        pincel.setTextAlign(alineacion);
        pincel.setColor(eje.getTextColor());
        // The stub always draws three y labels (min, middle and max), unlike MPAndroidChart, where
        // the axis's label count and its computed intervals decide how many labels appear.
        for (int i = 0; i <= 2; i++) {
            float valor = min + (max - min) * i / 2;
            canvas.drawText(texto(eje.getValueFormatter(), valor), x, abajo - (abajo - arriba) * i / 2, pincel);
        }
    }

    private static String texto(ValueFormatter formateador, float valor) {
        return formateador == null ? Float.toString(valor) : formateador.getFormattedValue(valor);
    }
}
