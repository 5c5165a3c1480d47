/*
 * The two callbacks the list view provides for rows: its default view type and the binding of a
 * value to a row view.
 */
package com.velsadex.slib.widget.recycleview;

import android.view.View;

interface SRecyclerViewDelegate<T> {
    int getDefViewType();
    void bind(T data, int viewType, View view);
}
