package com.ixsatra.sf.ixsatra_android.draganddroplistview;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter de una DragNDropListView: al soltar una fila mueve su mapa dentro de la misma
 * lista que pinta, así que la lista se ve ya en el nuevo orden.
 */
public class DragNDropSimpleAdapter extends SimpleAdapter implements DragNDropAdapter {

    private List datos;
    private int asa;

    /**
     * @param handler id de la vista de cada fila por la que se arrastra
     */
    public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to, int handler) {
        super(context, data, resource, from, to);
        // This is the same list SimpleAdapter reads, so a change made here shows after
        // notifyDataSetChanged.
        datos = data;
        asa = handler;
    }

    @Override
    public int getDragHandler() {
        return asa;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // Quitar en el origen e insertar en el destino, como hace VistaOpciones con sus marcas
        Object movido = datos.remove(startPosition);
        // endPosition indexes the list after removal: [A, B, C, D] moved from 0 to 2 gives [B, C,
        // A, D]. Equal positions leave the list unchanged.
        datos.add(endPosition, movido);
        notifyDataSetChanged();
    }
}
