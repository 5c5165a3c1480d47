/*
 * Describes one payment option. id is the index into the parallel logo, title and slogan resource
 * arrays, and checked chooses the check or uncheck image. setupView fills a row that was inflated
 * from the layout getItemViewId returns.
 */
package com.velsadex.slib.activity.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;

class SPayItem {
    private static final String TAG = "SPayItem";
    private static final boolean DEBUG = false;

    /**
     * These ids double as array indexes. A new option needs an entry at the same position in all
     * three arrays, and an id outside 0..1 makes setupView throw ArrayIndexOutOfBoundsException.
     */
    static final int ITEM_ID_WECHAT_PAY = 0;
    static final int ITEM_ID_ALIPAY = 1;

    static final int ITEM_TYPE_NORMAL = 1;

    private static final int[] LOGO_ID_ARR = new int[]{
            R.drawable.img_wechat_pay,
            R.drawable.img_alipay
    };

    private static final int[] TITLE_ARR = new int[]{
            R.string.slib_avp_wechat_pay,
            R.string.slib_avp_alipay
    };

    private static final int[] SLOGAN_ARR = new int[]{
            R.string.slib_avp_wechat_pay_slogan,
            R.string.slib_avp_alipay_slogan
    };

    int id;
    boolean checked;

    SPayItem(int id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }

    /**
     * The type is ignored, so every view type uses the same row layout.
     */
    static int getItemViewId(int type) {
        return R.layout.slib_item_pay_option;
    }

    void setupView(View rootView) {
        ((ImageView)rootView.findViewById(R.id.slib_aca_iv_logo)).setImageResource(LOGO_ID_ARR[id]);
        ((TextView)rootView.findViewById(R.id.slib_tv_title)).setText(TITLE_ARR[id]);
        ((TextView)rootView.findViewById(R.id.slib_tv_slogan)).setText(SLOGAN_ARR[id]);

        ImageView ivCheck = (ImageView)rootView.findViewById(R.id.slib_iv_check);
        if (checked) {
            ivCheck.setImageResource(R.drawable.img_pay_check);
        } else {
            ivCheck.setImageResource(R.drawable.img_pay_uncheck);
        }
    }
}
