/*
 * Runs the settings tab. Four state buttons store the current state in Configs and start or end a
 * pregnancy in the data controller. A two-page number picker sets period duration and cycle
 * length, and a date picker sets the due date. Three switches toggle notifications. Each change is
 * persisted and then followed by mDc.update(). update() redraws the period phrase, the due date
 * and the state-dependent icons and rows from Configs.
 */
package com.velsadex.period;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SNumberPicker;
import com.velsadex.slib.widget.SImageSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PageMe extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageMe";

    private DataController mDc;
    /**
     * Two picker pages in fixed order: index 0 is duration and index 1 is cycle, and the listeners
     * below look them up by position.
     */
    private List<SNumberPicker.Info> mPeriodParamInfoList;

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public static PageMe newInstance(int num) {
        log("newSTabPageFragment");

        PageMe f = new PageMe();

        f.setArguments(newArguments(num, R.layout.page_me));

        return f;
    }

    @Override
    protected void init() {
        log("init");

        MainActivity activity = (MainActivity) getHost();
        if (activity != null)
            mDc = activity.getDc();

        findViewById(R.id.lay_t0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the pregnant state first ends the pregnancy with 0. The new state is
                // then stored, the icons are refreshed and the controller is updated, in that
                // order.
                if (Configs.getCurState() == Configs.STATE_PREG)
                    mDc.setPregnantEnd(0);
                Configs.setCurState(Configs.STATE_NORMAL);
                updateSettings();
                mDc.update();
            }
        });

        findViewById(R.id.lay_t1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Configs.getCurState() == Configs.STATE_PREG)
                    mDc.setPregnantEnd(0);
                Configs.setCurState(Configs.STATE_PREP_PREG);
                updateSettings();
                mDc.update();
            }
        });

        findViewById(R.id.lay_t2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap starts a pregnancy every time, whatever the current state.
                mDc.setPregnantStart();
                Configs.setCurState(Configs.STATE_PREG);
                updateSettings();
                mDc.update();
            }
        });

        findViewById(R.id.lay_t3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Configs.getCurState() == Configs.STATE_PREG)
                    mDc.setPregnantEnd(0);
                Configs.setCurState(Configs.STATE_HOT_MOM);
                updateSettings();
                mDc.update();
            }
        });

        mPeriodParamInfoList = new ArrayList<>();
        SNumberPicker.Info info = new SNumberPicker.Info();
        info.title = getString(R.string.period_duration);
        // Only the minimum is set here, because the duration maximum depends on the cycle and is
        // filled in before showing and on each cycle change.
        info.minValue = Configs.getPeriodDurationMin();
        info.listener = new SNumberPicker.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPicker c, int index, int value) {
                Configs.setPeriodDuration(value);
                updatePeriodDate();
                mDc.update();
            }

            @Override
            public String getDisplayValue(int value) {
                // A value of 1 takes the singular unit and every other value takes the plural.
                return value == 1
                        ? (value + getString(R.string.day))
                        : (value + getString(R.string.days));
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        mPeriodParamInfoList.add(info);
        info = new SNumberPicker.Info();
        info.title = getString(R.string.period_circle);
        info.minValue = Configs.getPeriodCircleMin();
        info.maxValue = Configs.getPeriodCircleMax();
        info.listener = new SNumberPicker.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPicker c, int index, int value) {
                // A new cycle lowers or raises the duration limit. If the stored duration is now
                // above it, the duration is clamped and saved. For example, with a limit of 5 and
                // a stored duration of 7, both become 5.
                Configs.setPeriodCircle(value);
                SNumberPicker.Info info = mPeriodParamInfoList.get(0);
                info.maxValue = Configs.getPeriodDurationMax(value);
                info.value = Configs.getPeriodDuration();
                if (info.value > info.maxValue) {
                    info.value = info.maxValue;
                    Configs.setPeriodDuration(info.value);
                }
                mPeriodParamInfoList.get(1).value = value;
                // Pushes both updated pages back into the open picker so the duration page shows
                // its new limit and value.
                c.updateInfoList(mPeriodParamInfoList);
                updatePeriodDate();
                mDc.update();
            }

            @Override
            public String getDisplayValue(int value) {
                return value == 1
                        ? (value + getString(R.string.day))
                        : (value + getString(R.string.days));
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        mPeriodParamInfoList.add(info);
        findViewById(R.id.lay_set_period_param).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs both pages from Configs before each showing, so values left from an
                // earlier dismissed picker are replaced.
                int circle = Configs.getPeriodCircle();
                SNumberPicker.Info info = mPeriodParamInfoList.get(0);
                info.maxValue = Configs.getPeriodDurationMax(circle);
                info.value = Configs.getPeriodDuration();
                mPeriodParamInfoList.get(1).value = circle;
                SActivityBase activity = (SActivityBase)getActivity();
                if (activity != null)
                    SNumberPicker.showDialog(activity, mPeriodParamInfoList);
            }
        });

        findViewById(R.id.lay_due_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = findViewById(R.id.tv_due_date);
                // The current text becomes the picker's initial value; it is the slib_na text when
                // no due date is set.
                String oldValue = tv.getText().toString();
                SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                // The allowed range runs from tomorrow to DEF_PREGNANT_LENGTH days after tomorrow.
                c.add(Calendar.DATE, 1);
                String minDate = fm.format(c.getTime());
                c.add(Calendar.DATE, Configs.DEF_PREGNANT_LENGTH);
                String maxDate = fm.format(c.getTime());
                SActivityBase activity = (SActivityBase) getActivity();
                if (activity != null) {
                    SDatePicker.showDialog(activity, oldValue, minDate, maxDate, new SDatePicker.OnDateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int day) {
                            // The picked date is stored in Configs before updateDueDate reads it
                            // back. It is also given to the controller as the pregnancy end.
                            int depoch = DataController.getDepoch(year, month, day);
                            Configs.setDueDate(depoch);
                            updateDueDate();
                            mDc.setPregnantEnd(depoch);
                            mDc.update();
                        }
                    });
                }
            }
        });

        SImageSwitcher sis = findViewById(R.id.sis_period_notify);
        // Side B means the notification is on, which is why each listener stores the negation of
        // sideA.
        if (Configs.needNotifyPeriod())
            sis.setToSideB();
        else
            sis.setToSideA();
        sis.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean sideA) {
                Configs.setNotifyPeriod(!sideA);
            }
        });

        sis = findViewById(R.id.sis_anti_preg_notify);
        if (Configs.needNotifyAntiPreg())
            sis.setToSideB();
        else
            sis.setToSideA();
        sis.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean sideA) {
                Configs.setNotifyAntiPreg(!sideA);
            }
        });

        sis = findViewById(R.id.sis_preg_notify);
        if (Configs.needNotifyPreg())
            sis.setToSideB();
        else
            sis.setToSideA();
        sis.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean sideA) {
                Configs.setNotifyPreg(!sideA);
            }
        });
    }

    @Override
    public void update() {
        log("update");
        updatePeriodDate();
        updateDueDate();
        updateSettings();
    }

    private void updatePeriodDate() {
        String duration = "" + Configs.getPeriodDuration();
        String circle = "" + Configs.getPeriodCircle();
        String format = getString(R.string.period_phrase);
        // Every X becomes the duration and every Y becomes the cycle; with 5 and 28 the phrase
        // shows 5 and 28 in those places.
        String s = format.replace("X", duration).replace("Y", circle);
        TextView tv = findViewById(R.id.tv_period_param);
        tv.setText(s);
    }

    private void updateDueDate() {
        int dueDate = Configs.getDueDate();
        String due;
        // A value of zero or less means no due date.
        if (dueDate <= 0)
            due = getString(R.string.slib_na);
        else
            due = mDc.getDateString(dueDate);
        TextView tv = findViewById(R.id.tv_due_date);
        tv.setText(due);
    }

    /**
     * Visibility per state: 0 and 3 show the period and anti-pregnancy notices, 1 shows the period
     * and pregnancy notices, and 2 shows only the due date. The else branch takes state 0 and any
     * other value.
     */
    private void updateSettings() {
        int state = Configs.getCurState();
        // All four start grey with light text; the branch for the current state swaps in its
        // active icon and the darker 0xff666666 text.
        int iconT0 = R.drawable.img_t0_g;
        int iconT1 = R.drawable.img_t1_g;
        int iconT2 = R.drawable.img_t2_g;
        int iconT3 = R.drawable.img_t3_g;
        int colorT0 = 0xffaaaaaa;
        int colorT1 = 0xffaaaaaa;
        int colorT2 = 0xffaaaaaa;
        int colorT3 = 0xffaaaaaa;
        boolean showPeriodNotify = true;
        boolean showAntiPreg = true;
        boolean showPregNotify = false;
        boolean showDueDate = false;
        if (state == Configs.STATE_PREP_PREG) {
            iconT1 = R.drawable.img_t1;
            colorT1 = 0xff666666;
            showAntiPreg = false;
            showPregNotify = true;
        } else if (state == Configs.STATE_PREG) {
            iconT2 = R.drawable.img_t2;
            colorT2 = 0xff666666;
            showPeriodNotify = false;
            showAntiPreg = false;
            showDueDate = true;
        } else if (state == Configs.STATE_HOT_MOM) {
            iconT3 = R.drawable.img_t3;
            colorT3 = 0xff666666;
        } else {
            iconT0 = R.drawable.img_t0;
            colorT0 = 0xff666666;
        }
        ((ImageView)findViewById(R.id.iv_t0)).setImageResource(iconT0);
        ((TextView)findViewById(R.id.tv_t0)).setTextColor(colorT0);
        ((ImageView)findViewById(R.id.iv_t1)).setImageResource(iconT1);
        ((TextView)findViewById(R.id.tv_t1)).setTextColor(colorT1);
        ((ImageView)findViewById(R.id.iv_t2)).setImageResource(iconT2);
        ((TextView)findViewById(R.id.tv_t2)).setTextColor(colorT2);
        ((ImageView)findViewById(R.id.iv_t3)).setImageResource(iconT3);
        ((TextView)findViewById(R.id.tv_t3)).setTextColor(colorT3);
        // Each optional setting has a divider line and a row, shown or hidden together.
        findViewById(R.id.line_period_notify).setVisibility(showPeriodNotify ? View.VISIBLE : View.GONE);
        findViewById(R.id.lay_period_notify).setVisibility(showPeriodNotify ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_anti_preg).setVisibility(showAntiPreg ? View.VISIBLE : View.GONE);
        findViewById(R.id.lay_anti_preg).setVisibility(showAntiPreg ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_preg_notify).setVisibility(showPregNotify ? View.VISIBLE : View.GONE);
        findViewById(R.id.lay_preg_notify).setVisibility(showPregNotify ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_due_date).setVisibility(showDueDate ? View.VISIBLE : View.GONE);
        findViewById(R.id.lay_due_date).setVisibility(showDueDate ? View.VISIBLE : View.GONE);
    }

    private static void log(String msg) {
    }
}
