/*
 * A RelativeLayout that exposes the SOptionsContainerInterface calls and passes each one straight
 * to an OptionsContainerHelper built with this view. The option logic therefore lives in the
 * helper.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SSelector extends RelativeLayout implements SOptionsContainerInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSelector";

    private OptionsContainerHelper mHelper;

    public SSelector(Context context) {
        this(context, null, 0);
    }

    public SSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both full constructors build the helper, and the shorter ones chain to the
        // three-argument form, so mHelper is set for every constructor.
        mHelper = new OptionsContainerHelper(this, null);
        init();
    }

    /**
     * This four-argument super constructor exists only from API 21, as the TargetApi mark records.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mHelper = new OptionsContainerHelper(this, null);
        init();
    }

    private void init() {
    }

    @Override
    public void setCurOptionSideA() {
        mHelper.setCurOptionSideA();
    }

    @Override
    public void onOptionClicked(View view) {
        mHelper.onOptionClicked(view);
    }
}
