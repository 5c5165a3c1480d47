/*
 * A ViewHolder that keeps its own reference to the inflated row view. The adapter reads it through
 * getItemView to set listeners and to bind data.
 */
package com.velsadex.slib.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SRecyclerViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "SRecyclerViewHolder";
    private static final boolean DEBUG = false;

    private View mItemView;

    View getItemView() {
        return mItemView;
    }

    SRecyclerViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }
}
