/*
 * Describes one settings row and draws it onto a recycled row view. Callers fill in the public
 * fields, and SSetupList calls setupView on each bind. setupView sizes the container from the
 * blank flags, shows or hides child views by type, and installs touch and switch listeners that
 * report through itemClickListener. The switch callback writes its result back into on, so the
 * item object keeps the switch state between binds.
 */
package com.velsadex.slib.widget.setuplist;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageSwitcher;

public class SSetupListItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSetupListItem";

    /**
     * Bit flags that callers OR together into blank. For example, TOP_BIG_BLANK |
     * BOTTOM_SMALL_BLANK gives 6, which means a 10dp top and a 2dp bottom.
     */
    public static final int TOP_SMALL_BLANK = 1;
    public static final int TOP_BIG_BLANK = 2;
    public static final int BOTTOM_SMALL_BLANK = 4;
    public static final int BOTTOM_BIG_BLANK = 8;

    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int SMALL_BLANK_SIZE = SScreen.dp2Px(2.0f);
    private static final int BIG_BLANK_SIZE = SScreen.dp2Px(10.0f);

    /**
     * Zero is fully transparent in ARGB, so the normal state shows whatever lies behind the row.
     */
    private static final int BG_COLOR_NORMAL = 0;
    private static final int BG_COLOR_HOVER = 0xFFCCCCCC;
    private static final int LABEL_DEFAULT_COLOR = 0xFF4E4E4E;

    public enum Type {
        BUTTON,
        GOTO,
        TEXT,
        TEXT_GOTO,
        SWITCHER
    }

    public interface OnItemClickedListener {
        void itemClicked(boolean on, String content);
    }

    public Type type;
    public @StringRes int labelResId;
    public int blank = 0;
    public boolean line = true;
    public @DrawableRes int iconResId = 0;
    public int labelColor = LABEL_DEFAULT_COLOR;
    public boolean labelTipOn = false;
    public @DrawableRes int contentImgResId = 0;
    public String content;
    public boolean on;
    public boolean followWithSpacing = false;
    public OnItemClickedListener itemClickListener;

    /**
     * The type argument is ignored, so every row type uses the same layout.
     */
    static int getItemViewId(int type) {
        return R.layout.slib_item_setup_list_item;
    }

    void setupView(View v) {
        if (v == null) {
            return;
        }

        int top = 0;
        int bottom = 0;
        // Each edge is checked separately, and the small flag wins when both the small and the big
        // flag are set.
        if ((blank & TOP_SMALL_BLANK) != 0) {
            top = SMALL_BLANK_SIZE;
        }
        else if ((blank & TOP_BIG_BLANK) != 0) {
            top = BIG_BLANK_SIZE;
        }
        if ((blank & BOTTOM_SMALL_BLANK) != 0) {
            bottom = SMALL_BLANK_SIZE;
        }
        else if ((blank & BOTTOM_BIG_BLANK) != 0) {
            bottom = BIG_BLANK_SIZE;
        }

        RelativeLayout layoutContainer = v.findViewById(R.id.slib_setup_list_lay_item);
        layoutContainer.setBackgroundColor(BG_COLOR_NORMAL);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
        // The layout's own height is kept in the tag, so a recycled row does not grow each bind.
        if (layoutContainer.getTag() == null) {
            layoutContainer.setTag(layoutParams.height);
        }
        // The height is always rebuilt from the saved original. With a saved height of 48px and a
        // 10dp top blank, every bind gives 48px plus that blank, instead of adding the blank again
        // each time.
        layoutParams.height = (Integer) layoutContainer.getTag() + top;
        // With a divider line, the bottom blank becomes a margin below the container. Without one,
        // the blank is added inside the container height and the margin is cleared.
        if (line) {
            layoutParams.bottomMargin = bottom;
        }
        else {
            layoutParams.bottomMargin = 0;
            layoutParams.height += bottom;
        }
        layoutContainer.setLayoutParams(layoutParams);

        ImageView ivIcon = v.findViewById(R.id.slib_setup_list_iv_icon);
        RelativeLayout layLine = v.findViewById(R.id.slib_setup_list_lay_line);
        TextView tvLabel = v.findViewById(R.id.slib_setup_list_tv_label);
        if (iconResId != 0) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconResId);
        }
        else {
            ivIcon.setVisibility(View.GONE);
            // When there is no icon, the line's left edge is moved to 0.
            layLine.setLeft(0);
        }

        // INVISIBLE rather than GONE, so the line still takes up its space in the layout.
        layLine.setVisibility(line ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) layLine.getLayoutParams();
        lineParams.bottomMargin = line ? 0 : bottom;
        layLine.setLayoutParams(lineParams);

        Resources res = v.getResources();
        String label = res.getString(labelResId);
        tvLabel.setText(label);
        // A labelColor of 0 is written back as the default grey, so a fully transparent label
        // colour can't be kept.
        if (labelColor == 0) {
            labelColor = LABEL_DEFAULT_COLOR;
        }
        tvLabel.setTextColor(labelColor);

        TextView tvContent = v.findViewById(R.id.slib_setup_list_tv_content);
        if (type == Type.TEXT || type == Type.TEXT_GOTO) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        else {
            tvContent.setVisibility(View.GONE);
        }

        SImageSwitcher ivSw = v.findViewById(R.id.slib_setup_list_sis_switch);
        // Side B stands for on. The side is set on every bind, even when the switcher is later
        // hidden.
        if (on) {
            ivSw.setToSideB();
        }
        else {
            ivSw.setToSideA();
        }
        if (type == Type.SWITCHER) {
            ivSw.setVisibility(View.VISIBLE);
            ivSw.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
                @Override
                public void sideChanged(boolean aSelected) {
                    // Side A selected means off, so the stored state is the inverse of aSelected.
                    on = !aSelected;
                    if (itemClickListener != null)
                        itemClickListener.itemClicked(on, content);
                }
            });
        }
        else {
            ivSw.setVisibility(View.GONE);
        }

        ImageView ivContent = v.findViewById(R.id.slib_setup_list_iv_content);
        if (contentImgResId != 0) {
            ivContent.setImageResource(contentImgResId);
            ivContent.setVisibility(View.VISIBLE);
        }
        else {
            ivContent.setVisibility(View.GONE);
        }

        ImageView ivGoto = v.findViewById(R.id.slib_setup_list_iv_goto);
        if (type == Type.GOTO || type == Type.TEXT_GOTO) {
            ivGoto.setVisibility(View.VISIBLE);
        }
        else {
            ivGoto.setVisibility(View.GONE);
        }

        // A new listener replaces the previous one on each bind. It returns true for every event,
        // so the row consumes the whole gesture. ACTION_UP reports on and content for every row
        // type; for SWITCHER rows this happens without toggling on.
        layoutContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(BG_COLOR_HOVER);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(BG_COLOR_NORMAL);
                        if (itemClickListener != null)
                            itemClickListener.itemClicked(on, content);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(BG_COLOR_NORMAL);
                        break;
                }
                return true;
            }
        });

        // Shown or hidden from followWithSpacing alone, independent of the blank flags.
        View followSpacing = v.findViewById(R.id.slib_setup_list_lay_spacing);
        if (followWithSpacing) {
            followSpacing.setVisibility(View.VISIBLE);
        }
        else {
            followSpacing.setVisibility(View.GONE);
        }
    }
}
