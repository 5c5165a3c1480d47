/*
 * Shows RecordSheetItem rows as a vertical list built on SRecyclerView. Each row gets its layout
 * from RecordSheetItem.getItemViewId and is filled by that item's setupView. init has to run first
 * because it installs the vertical LinearLayoutManager. Both init and resetData pass a new empty
 * list as the second argument to the base class.
 */
package com.velsadex.period;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecordSheet extends SRecyclerView<RecordSheetItem> {
    private static final String TAG = "RecordSheet";
    private static final boolean DEBUG = false;

    public RecordSheet(Context context) {
        super(context);
    }

    public RecordSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every view type maps to the same row layout.
     */
    @Override
    public int getItemViewId(int viewType) {
        return RecordSheetItem.getItemViewId(viewType);
    }

    @Override
    public void bind(RecordSheetItem data, int position, View view) {
        data.setupView(view);
    }

    public void init(List<RecordSheetItem> items) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);
        init(items, new ArrayList<>());
    }

    public void resetData(List<RecordSheetItem> items) {
        resetData(items, new ArrayList<>());
    }
}
