/*
 * Shows a payment screen. It fills the title, amount, description and button text from optional
 * Intent extras, lists two payment options with exactly one checked, and wires the back and pay
 * buttons. startActivity sets only the amount and description, so the title and button keep their
 * layout text. The option click handler keeps a single selection: it unchecks any other checked
 * item and checks the clicked one, passing each change through setData so the affected rows
 * redraw.
 */
package com.velsadex.slib.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPayActivity extends SActivityBase {
    private static final String TAG = "SPayActivity";
    private static final boolean DEBUG = false;

    /**
     * Intent keys read by parseIntentExtra. EXTRA_AMOUNT must hold a float, because getFloatExtra
     * returns the -1 default for a value stored as int or double.
     */
    public static final String EXTRA_TITLE = "pa_title";
    public static final String EXTRA_AMOUNT = "pa_amount";
    public static final String EXTRA_DESC = "pa_desc";
    public static final String EXTRA_BUTTON = "pa_button";

    private SPayRecyclerView mPayItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slib_activity_pay);
        // Runs after setContentView because it looks up the layout's text views.
        parseIntentExtra();
        findViewById(R.id.slib_avp_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setupPayItemList();
        findViewById(R.id.slib_avp_lay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button only shows a long toast. No payment request is made here.
                Toast.makeText(SPayActivity.this, "暂未开通支付...", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void parseIntentExtra() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            ((TextView)findViewById(R.id.slib_avp_tv_title)).setText(title);
        }
        // -1 marks a missing amount, so any negative value leaves the layout text unchanged. For
        // example, 12.5f becomes "12.50", with the decimal separator of the default locale.
        float amount = getIntent().getFloatExtra(EXTRA_AMOUNT, -1);
        if (amount >= 0) {
            ((TextView)findViewById(R.id.slib_avp_tv_amount)).setText(String.format(Locale.getDefault(), "%.2f", amount));
        }
        String desc = getIntent().getStringExtra(EXTRA_DESC);
        if (desc != null) {
            ((TextView)findViewById(R.id.slib_avp_tv_desc)).setText(desc);
        }
        String btn = getIntent().getStringExtra(EXTRA_BUTTON);
        if (btn != null) {
            ((TextView)findViewById(R.id.slib_avp_tv_btn)).setText(btn);
        }
    }

    public static void startActivity(Context context, float amount, String desc) {
        Intent it = new Intent(context, SPayActivity.class);
        it.putExtra(EXTRA_AMOUNT, amount);
        it.putExtra(EXTRA_DESC, desc);
        context.startActivity(it);
    }

    private void setupPayItemList() {
        mPayItemList = (SPayRecyclerView)findViewById(R.id.avp_srv_pay_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPayItemList.setLayoutManager(layoutManager);

        // The first option starts checked. typeList gives one view type per item, in the same
        // order as data.
        List<SPayItem> data = new ArrayList<>();
        data.add(new SPayItem(SPayItem.ITEM_ID_WECHAT_PAY, true));
        data.add(new SPayItem(SPayItem.ITEM_ID_ALIPAY, false));

        List<Integer> typeList = new ArrayList<>();
        typeList.add(SPayItem.ITEM_TYPE_NORMAL);
        typeList.add(SPayItem.ITEM_TYPE_NORMAL);

        mPayItemList.init(data, typeList);
        mPayItemList.setOnClickListener(new SRecyclerView.OnClickListener<SPayItem>() {
            @Override
            public void onClick(SPayItem item, int position, View view) {
                // Clicking an already checked item does nothing, so one option stays selected at
                // all times. Example: with the first item checked, a click on the second unchecks
                // index 0 and checks index 1, calling setData for each.
                if (!item.checked) {
                    for (int i = 0; i < mPayItemList.dataSize(); i ++) {
                        SPayItem pi = mPayItemList.getItem(i);
                        // Items are matched by id, not by list position.
                        if (pi.id != item.id) {
                            if (pi.checked) {
                                pi.checked = false;
                                mPayItemList.setData(i, pi);
                            }
                        } else {
                            pi.checked = true;
                            mPayItemList.setData(i, pi);
                        }
                    }
                }
            }
        });
    }
}
