/*
 * RelativeLayout that can be hidden and shown as a side panel, passing each SSidePanelInterface
 * call to a helper built around this view. It adds no layout behavior of its own.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SPanel extends RelativeLayout implements SSidePanelInterface {
    private static final String TAG                         = "SPanel";
    private static final boolean DEBUG                      = false;

    /**
     * Created during field initialization, so it exists before init runs and before any panel
     * call.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SPanel(Context context) {
        this(context, null, 0);
    }

    public SPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    /**
     * SSidePanelInterface
     */

    /**
     * An implementation of SSidePanelInterface.
     */
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        // The direction is passed on unchanged, and the helper performs the hiding.
        helper.hide(direction);
    }

    @Override
    public void show() {
        helper.show();
    }
}
