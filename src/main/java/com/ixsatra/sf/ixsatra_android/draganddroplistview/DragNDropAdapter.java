package com.ixsatra.sf.ixsatra_android.draganddroplistview;

import android.widget.ListAdapter;

/**
 * Adapter that also receives drag events, so the list view can notify the same object that
 * supplies the rows.
 */
public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
    /**
     * @return resource id of the drag-handler within a row of the list.
     */
    int getDragHandler();
}
