/*
 * Shows one or two labelled number pickers. Each is described by an Info holding a title, range,
 * start value and an optional listener that supplies labels and a message and hears value changes.
 * showDialog passes the Info list through SDialogBase.showDialog, which stores it before the
 * dialog is created. setupViews then binds the layout's views and calls updateInfoList to fill the
 * groups, and updateInfoList can also be called later to refill a dialog already on screen. Both
 * groups share one message view, so the group that updated it last sets its text.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.util.List;

/**
 * 数値選択ダイアログ
 */

public class SNumberPicker extends SDialogBase {
    private final static boolean DEBUG = false;
    private final static String TAG = "SNumberPicker";

    /**
     * Slots 0 and 1 match the first and second Info in the list. A longer list only uses its first
     * two entries.
     */
    private TextView[] mArrTvTitle = new TextView[2];
    private NumberPicker[] mArrNumberPicker = new NumberPicker[2];
    private TextView mTvMsg;
    private View mLayPickerGroup2;

    private List<Info> mInfoList;

    @Override
    protected int layoutResId() {

        return R.layout.slib_dialog_number_picker;

    }

    @Override
    protected void setupViews(Dialog dialog) {
        mTvMsg = dialog.findViewById(R.id.slib_dlg_np_tv_msg);
        mArrTvTitle[0] = dialog.findViewById(R.id.slib_dlg_np_tv_title1);
        mArrTvTitle[1] = dialog.findViewById(R.id.slib_dlg_np_tv_title2);
        mArrNumberPicker[0] = dialog.findViewById(R.id.slib_dlg_np_npk_picker1);
        mArrNumberPicker[1] = dialog.findViewById(R.id.slib_dlg_np_npk_picker2);
        mLayPickerGroup2 = dialog.findViewById(R.id.slib_dlg_np_lay_picker2);

        updateInfoList(mInfoList);
    }

    private void setPickerGroup(int index) {
        if ((index < 0) || (index > 1)) return;

        final Info info = mInfoList.get(index);
        TextView tvTitle = mArrTvTitle[index];
        tvTitle.setText(info.title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a group's title closes the dialog. The values picked have already been
                // reported through onValueChanged.
                getDialog().dismiss();
            }
        });

        // Clamping writes back into the caller's Info. For example, min 5, max 3 and value 9
        // become max 5 and value 5, which gives a one-item picker.
        if (info.maxValue < info.minValue) info.maxValue = info.minValue;
        if (info.value < info.minValue) info.value = info.minValue;
        if (info.value > info.maxValue) info.value = info.maxValue;
        int count = info.maxValue - info.minValue + 1;
        String[] list = new String[count];
        int i = 0;
        // Labels come from the listener and fall back to the number, so a range of 1..3 with no
        // listener gives 1, 2 and 3.
        for (int v = info.minValue; v <= info.maxValue; v++) {
            String text = "";
            if (info.listener != null) text = info.listener.getDisplayValue(v);
            if ((text == null) || text.isEmpty()) text = "" + v;
            list[i++] = text;
        }

        final NumberPicker numberPicker = mArrNumberPicker[index];
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Labels are cleared before the range changes so the picker does not apply the previous
        // labels array, which may be shorter than the new range.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(info.minValue);
        numberPicker.setMaxValue(info.maxValue);
        numberPicker.setDisplayedValues(list);
        numberPicker.setValue(info.value);
        updateMsg(info, info.value);
        // Changes are reported, and the message refreshed, only when the group has a listener.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                if (info.listener != null) {
                    updateMsg(info, newValue);
                    info.listener.onValueChanged(SNumberPicker.this, oldValue, newValue);
                }
            }
        });
    }

    private void updateMsg(Info info, int value) {
        if (info.listener == null) return;
        String msg = info.listener.getMessage(value);
        // A null message counts as empty, and an empty message also removes the grey background.
        if (msg == null) msg = "";
        mTvMsg.setText(msg);
        if (msg.isEmpty()) {
            mTvMsg.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mTvMsg.setBackgroundColor(0xFFDDDDDD);
        }
    }

    private void setInfoList(List<Info> infoList) {
        mInfoList = infoList;
    }

    public void updateInfoList(List<Info> infoList) {
        mInfoList = infoList;
        // A null or empty list leaves the views as they were. A one-item list hides the second
        // group.
        if ((mInfoList == null) || mInfoList.isEmpty()) return;

        setPickerGroup(0);
        if (mInfoList.size() > 1) {
            setPickerGroup(1);
            mLayPickerGroup2.setVisibility(View.VISIBLE);
        } else {
            mLayPickerGroup2.setVisibility(View.GONE);
        }
    }

    /**
     * 必要なデータを用意して表示
     * @param activity  アクティビティ
     * @param list      設定内容
     */
    public static void showDialog(SActivityBase activity, final List<Info> list) {
        // When an SNumberPicker is already added under this tag, it is reused and setInfoList
        // alone does not redraw it. In that case the new list appears only after updateInfoList is
        // called.
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public SNumberPicker newInstance() {
                return new SNumberPicker();
            }

            @Override
            public void onShowDialog(SDialogBase d) {
                SNumberPicker np = (SNumberPicker) d;
                np.setInfoList(list);
            }
        });
    }

    public interface OnEventListener {
        String getMessage(int value);
        String getDisplayValue(int value);
        void onValueChanged(SNumberPicker dialog, int oldValue, int newValue);
    }

    /**
     * value is clamped into minValue..maxValue when its group is filled.
     */
    public static class Info {
        public String title;
        public int minValue;
        public int maxValue;
        public int value;
        public OnEventListener listener;
    }

    private static void log(String s) {
        if (!DEBUG) return;
        Log.d(TAG, s);
    }
}
