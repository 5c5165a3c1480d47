/*
 * A mutable pairing of one data value with the view type of its row.
 */
package com.velsadex.slib.widget.recycleview;

class SRecyclerViewItem<T> {
    private static final String TAG = "SRecyclerViewItem";
    private static final boolean DEBUG = false;

    T Item;
    int ViewType;
}
