package com.ixsatra.sf.ixsatra_android.draganddroplistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView cuyas filas se reordenan arrastrándolas por su asa (la vista con el id
 * DragNDropAdapter.getDragHandler()). Al soltar, avisa primero al adaptador y después al listener
 * con la posición de origen y la de destino.
 */
public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private DragNDropAdapter adaptador;
    private OnItemDragNDropListener listener;
    private boolean arrastrando = false;
    private int posicionInicial = INVALID_POSITION;
    private int yInicial;
    private View filaArrastrada;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    public void setDragNDropAdapter(DragNDropAdapter adaptador) {
        this.adaptador = adaptador;
        setAdapter(adaptador);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Un toque sobre un asa es para la lista aunque la fila quiera el toque
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && filaBajoAsa((int) ev.getX(), (int) ev.getY()) != null) {
            // Taking the DOWN here sends it and the rest of the gesture to onTouchEvent below,
            // which starts the drag.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                filaArrastrada = filaBajoAsa((int) ev.getX(), y);
                if (filaArrastrada == null) {
                    break;
                }
                arrastrando = true;
                // getPositionForView gives the adapter position, the index the adapter and the
                // listener work with.
                posicionInicial = getPositionForView(filaArrastrada);
                yInicial = y;
                filaArrastrada.setAlpha(0.5f);
                // The adapter hears of the drag before the listener, the same order as on drop.
                adaptador.onItemDrag(this, filaArrastrada, posicionInicial, getItemIdAtPosition(posicionInicial));
                if (listener != null) {
                    listener.onItemDrag(this, filaArrastrada, posicionInicial, getItemIdAtPosition(posicionInicial));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (arrastrando) {
                    // La fila sigue al dedo
                    filaArrastrada.setTranslationY(y - yInicial);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (arrastrando) {
                    arrastrando = false;
                    filaArrastrada.setTranslationY(0);
                    filaArrastrada.setAlpha(1f);
                    // A cancelled gesture drops the row where it started, so the start and end
                    // positions are equal.
                    int posicionFinal = ev.getActionMasked() == MotionEvent.ACTION_UP ? posicionEn(y) : posicionInicial;
                    // The id is read before the adapter moves its data, so it is the dragged row's
                    // id.
                    long id = getItemIdAtPosition(posicionInicial);
                    // An adapter that reorders here, like DragNDropSimpleAdapter, has done so
                    // before the listener runs.
                    adaptador.onItemDrop(this, filaArrastrada, posicionInicial, posicionFinal, id);
                    if (listener != null) {
                        listener.onItemDrop(this, filaArrastrada, posicionInicial, posicionFinal, id);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return la fila cuya asa está en (x, y), o null si el punto no cae en un asa
     */
    private View filaBajoAsa(int x, int y) {
        int posicion = pointToPosition(x, y);
        if (adaptador == null || posicion == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position, but child views are indexed from the first
        // visible one.
        View fila = getChildAt(posicion - getFirstVisiblePosition());
        View asa = fila.findViewById(adaptador.getDragHandler());
        if (asa == null) {
            return null;
        }
        Rect zona = new Rect();
        asa.getDrawingRect(zona);
        // The handle's rect is in its own coordinates; this moves it into the list's, so it can be
        // compared with the touch point.
        offsetDescendantRectToMyCoords(asa, zona);
        return zona.contains(x, y) ? fila : null;
    }

    /**
     * Posición donde cae un punto soltado a la altura y: la primera fila que termina por debajo
     * de y (un separador cuenta para la fila siguiente), o la última visible si y queda por debajo
     * de todas.
     */
    private int posicionEn(int y) {
        int hijos = getChildCount();
        for (int i = 0; i < hijos; i++) {
            // Example: rows ending at 100, 200 and 300 with first visible position 5: y = 150
            // gives 6, and y = 350 gives the last, 7.
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + hijos - 1;
    }
}
