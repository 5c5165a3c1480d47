/*
 * Displays a vertical list of settings rows, one per SSetupListItem, on top of SRecyclerView.
 * Layout lookup and binding both go back to SSetupListItem: every row takes the layout that item
 * class returns, and every bind hands the recycled row view to that item's setupView. Call init to
 * install the layout manager before the items are passed on.
 */
package com.velsadex.slib.widget.setuplist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SSetupList extends SRecyclerView<SSetupListItem> {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSetupList";

    public SSetupList(Context context) {
        super(context);
    }

    public SSetupList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SSetupList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemViewId(int type) {
        return SSetupListItem.getItemViewId(type);
    }

    @Override
    public void bind(SSetupListItem item, int position, View v) {
        item.setupView(v);
    }

    /**
     * Installs a vertical LinearLayoutManager first, then hands the items to the superclass init
     * with an empty Integer list as the second argument.
     */
    public void init(List<SSetupListItem> list) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(manager);

        init(list, new ArrayList<Integer>());
    }
}
