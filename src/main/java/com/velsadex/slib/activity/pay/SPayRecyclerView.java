/*
 * Adapts SPayItem to the generic SRecyclerView. The row layout choice goes to
 * SPayItem.getItemViewId and filling each row goes to SPayItem.setupView, with position unused.
 * The constructors pass straight through so the view can be built in code or inflated from XML.
 */
package com.velsadex.slib.activity.pay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

public class SPayRecyclerView extends SRecyclerView<SPayItem> {
    private static final String TAG = "SPayRecyclerView";
    private static final boolean DEBUG = false;

    public SPayRecyclerView(Context context) {
        super(context);
    }

    public SPayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SPayRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemViewId(int type) {
        return SPayItem.getItemViewId(type);
    }

    @Override
    public void bind(SPayItem item, int position, View rootView) {
        item.setupView(rootView);
    }
}
