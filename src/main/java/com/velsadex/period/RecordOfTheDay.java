/*
 * Holds one day's record: a date string, a depoch count, a state code, the ML-day flag, a note,
 * and the period begin and end flags. The state code is an index into parallel resource arrays
 * that give the day's icon, background, pregnancy-chance drawable and text, and title text. Every
 * resource getter first resets a state outside 0 to STATE_MAX minus one to STATE_NA, writing that
 * value back into the field. The private setters keep period begin and period end from both being
 * true.
 */
package com.velsadex.period;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.Log;

public class RecordOfTheDay {
    private static final String TAG = "RecordOfTheDay";
    private final static boolean DEBUG = false;

    /**
     * The codes run 0 to 7 and index each array below, and STATE_MAX (8) is the exclusive upper
     * bound. For example, STATE_EGG_DAY (5) selects img_egg, img_bg_egg and pregnant_chance_high.
     */
    public final static int STATE_NA = 0x0000;
    public final static int STATE_PERIOD_MARKED = 0x0001;
    public final static int STATE_PERIOD = 0x0002;
    public final static int STATE_SAFTY_ZONE = 0x0003;
    public final static int STATE_DANGER_ZONE = 0x0004;
    public final static int STATE_EGG_DAY = 0x0005;
    public final static int STATE_PREGNANT = 0x0006;
    public final static int STATE_DUE_DATE = 0x0007;
    public final static int STATE_MAX = 0x0008;

    /**
     * Each array has eight entries in state order, and several states share a resource, such as
     * PERIOD_MARKED and PERIOD both using img_period.
     */
    @DrawableRes
    private static final int[] ST_DRAWABLE_RES_ID = {
            R.drawable.img_state_na,
            R.drawable.img_period,
            R.drawable.img_period,
            R.drawable.img_szone,
            R.drawable.img_dzone,
            R.drawable.img_egg,
            R.drawable.img_preg,
            R.drawable.img_preg
    };

    @DrawableRes
    private static final int[] BG_DRAWABLE_RES_ID = {
            R.drawable.img_bg_empty,
            R.drawable.img_bg_marked,
            R.drawable.img_bg_period,
            R.drawable.img_bg_empty,
            R.drawable.img_bg_dz,
            R.drawable.img_bg_egg,
            R.drawable.img_bg_preg,
            R.drawable.img_bg_preg
    };

    @DrawableRes
    private static final int[] BG_R_DRAWABLE_RES_ID = {
            R.drawable.img_bg_r,
            R.drawable.img_bg_marked_r,
            R.drawable.img_bg_period_r,
            R.drawable.img_bg_r,
            R.drawable.img_bg_dz_r,
            R.drawable.img_bg_egg_r,
            R.drawable.img_bg_preg_r,
            R.drawable.img_bg_preg_r
    };

    @DrawableRes
    private static final int[] PREG_BG_DRAWABLE_RES_ID = {
            R.drawable.xml_preg_chance_na,
            R.drawable.xml_preg_chance_low,
            R.drawable.xml_preg_chance_low,
            R.drawable.xml_preg_chance_low,
            R.drawable.xml_preg_chance_mid,
            R.drawable.xml_preg_chance_high,
            R.drawable.xml_preg_chance_preg,
            R.drawable.xml_preg_chance_preg
    };

    @StringRes
    private static final int[] PREG_INFO_STRING_RES_ID = {
            R.string.pregnant_chance_na,
            R.string.pregnant_chance_low,
            R.string.pregnant_chance_low,
            R.string.pregnant_chance_low,
            R.string.pregnant_chance_mid,
            R.string.pregnant_chance_high,
            R.string.pregnant_chance_preg,
            R.string.pregnant_chance_preg
    };

    @StringRes
    private static final int[] DAY_TITLE_STRING_RES_ID = {
            R.string.no_setting,
            R.string.already_came,
            R.string.already_came,
            R.string.to_come,
            R.string.to_come,
            R.string.to_come,
            R.string.to_due_date,
            R.string.to_due_date
    };

    public String date = "";
    public int depoch = 0;
    public boolean isMLDay = false;
    public String note = "";
    public int state = STATE_NA;
    /**
     * Kept private so they change only through the setters, which clear the opposite flag.
     */
    private boolean mPeriodBegin = false;
    private boolean mPeriodEnd = false;

    public boolean isPeriodBegin() {
        return mPeriodBegin;
    }

    /**
     * Passing true clears period end, while passing false leaves period end as it is.
     */
    public void setPeriodBegin(boolean begin) {
        mPeriodBegin = begin;
        if (mPeriodBegin) {
            mPeriodEnd = false;
        }
    }

    /**
     * Reports end only when begin is not set.
     */
    public boolean isPeriodEnd() {
        return !mPeriodBegin && mPeriodEnd;
    }

    public void setPeriodEnd(boolean end) {
        mPeriodEnd = end;
        if (mPeriodEnd) {
            mPeriodBegin = false;
        }
    }

    /**
     * End is copied before begin so the pair comes out the same. If the source has begin set,
     * setPeriodEnd(false) runs and then setPeriodBegin(true). If it has end set,
     * setPeriodEnd(true) clears begin and then setPeriodBegin(false) leaves end set.
     */
    public void copyTo(RecordOfTheDay dst) {
        if (dst == null) {
            return;
        }

        dst.date = date;
        dst.depoch = depoch;
        dst.state = state;
        dst.setPeriodEnd(isPeriodEnd());
        dst.setPeriodBegin(isPeriodBegin());
        dst.isMLDay = isMLDay;
        dst.note = note;
    }

    /**
     * A pregnant or due-date day never counts as empty. The raw flags are read here, not the
     * getters.
     */
    public boolean isEmpty() {
        return state != STATE_PREGNANT && state != STATE_DUE_DATE &&
                !isMLDay && !mPeriodBegin && !mPeriodEnd && note.isEmpty();
    }

    /**
     * The ML-day flag overrides the state. A non-empty note picks the "_r" variant, so state 4
     * with note "x" returns img_bg_dz_r.
     */
    @DrawableRes
    public int getBgImage() {
        if (isMLDay) {
            if (note.isEmpty()) {
                return R.drawable.img_bg_ml;
            }
            return R.drawable.img_bg_ml_r;
        }

        // An out-of-range state such as 9 is stored as STATE_NA (0), so this call returns
        // img_bg_empty and later reads of state see 0.
        if (state < 0 || state >= STATE_MAX) {
            state = STATE_NA;
        }
        if (note.isEmpty()) {
            return BG_DRAWABLE_RES_ID[state];
        }
        return BG_R_DRAWABLE_RES_ID[state];
    }

    @DrawableRes
    public int getStateImage() {
        if (state < 0 || state >= STATE_MAX) {
            state = STATE_NA;
        }

        return ST_DRAWABLE_RES_ID[state];
    }

    @DrawableRes
    public int getPregInfoBgImage() {
        if (state < 0 || state >= STATE_MAX) {
            state = STATE_NA;
        }

        return PREG_BG_DRAWABLE_RES_ID[state];
    }

    @StringRes
    public int getPregInfoString() {
        if (state < 0 || state >= STATE_MAX) {
            state = STATE_NA;
        }

        return PREG_INFO_STRING_RES_ID[state];
    }

    @StringRes
    public int getDayTitleString() {
        if (state < 0 || state >= STATE_MAX) {
            state = STATE_NA;
        }

        return DAY_TITLE_STRING_RES_ID[state];
    }

    /**
     * Writes only when DEBUG is true.
     */
    private static void log(final String content) {
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }
}
