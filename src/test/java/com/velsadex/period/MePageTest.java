/*
 * Tests of the Me page, reached as tab 3. Four state items mark the chosen state by icon and text
 * colour and show or hide four setting rows. A number picker dialog sets duration and cycle, a
 * date picker sets the due date, and reminder switches are stored in Configs. Records are checked
 * in the app's table by type: type 3 rows follow pregnancy begins and type 4 rows follow ends.
 */
package com.velsadex.period;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.widget.SImageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me page: state, period duration and cycle, due date, reminder switches. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest extends AppTestBase {
    /**
     * These are indexed by state 0 to 3: LAY holds the tap targets, IV the icons, TV the labels,
     * and ON and OFF the selected and unselected drawables.
     */
    private static final int[] LAY = {R.id.lay_t0, R.id.lay_t1, R.id.lay_t2, R.id.lay_t3};
    private static final int[] IV = {R.id.iv_t0, R.id.iv_t1, R.id.iv_t2, R.id.iv_t3};
    private static final int[] TV = {R.id.tv_t0, R.id.tv_t1, R.id.tv_t2, R.id.tv_t3};
    private static final int[] ON = {R.drawable.img_t0, R.drawable.img_t1, R.drawable.img_t2, R.drawable.img_t3};
    private static final int[] OFF = {R.drawable.img_t0_g, R.drawable.img_t1_g, R.drawable.img_t2_g, R.drawable.img_t3_g};
    /** Rows in the order: period notice, anti-pregnancy notice, pregnancy notice, due date. */
    private static final int[] ROWS = {R.id.lay_period_notify, R.id.lay_anti_preg, R.id.lay_preg_notify, R.id.lay_due_date};

    /**
     * rowsShown is a four-character mask in ROWS order, where '1' means visible and anything else
     * means gone; for example, "1010" shows the period and pregnancy notices. Only the selected
     * state's label uses the darker colour.
     */
    private void assertState(int state, String rowsShown) {
        assertEquals(state, Configs.getCurState());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == state ? ON[i] : OFF[i], res(((ImageView) view(IV[i])).getDrawable()));
            assertEquals(i == state ? 0xff666666 : 0xffaaaaaa, ((TextView) view(TV[i])).getCurrentTextColor());
            assertEquals(rowsShown.charAt(i) == '1' ? View.VISIBLE : View.GONE, view(ROWS[i]).getVisibility());
        }
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void stateRowsFollowTheStateAndPregnancyBeginAndEndAreRecorded() {
        tab(3);
        assertState(0, "1100");
        tap(LAY[1]);
        assertState(1, "1010");
        tap(LAY[2]);
        // The pregnant state shows only the due-date row and stores one type 3 row for today.
        assertState(2, "0001");
        assertEquals(1, rows(today, 3));
        tab(0);
        assertEquals(str(R.string.to_due_date), text(R.id.tv_today_day_title));

        // Leaving the state on the day it began takes the begin back.
        tab(3);
        tap(LAY[0]);
        assertState(0, "1100");
        assertEquals(0, rows(today, 3));
        tab(0);
        assertEquals(str(R.string.no_setting), text(R.id.tv_today_day_title));

        // Pregnant again; the baby comes the next day.
        tab(3);
        tap(LAY[2]);
        assertEquals(1, rows(today, 3));
        // The date moves to the next day, so choosing the new-mother state records its type 4 row
        // on today + 1 and clears the due date.
        TimeZone.setDefault(TimeZone.getTimeZone(LATE));
        tap(LAY[3]);
        assertEquals(1, rows(today + 1, 4));
        assertEquals(0, Configs.getDueDate());
    }

    @Test
    public void periodDurationAndCycleAreSetInTheNumberPickerAndDurationMaxFollowsCycle() {
        tab(3);
        tap(R.id.lay_set_period_param);
        Dialog d = dialog("SNumberPicker");
        NumberPicker duration = (NumberPicker) d.findViewById(R.id.slib_dlg_np_npk_picker1);
        NumberPicker cycle = (NumberPicker) d.findViewById(R.id.slib_dlg_np_npk_picker2);
        // With the default cycle of 28, the duration runs from 2 to 9, and each displayed value
        // ends with the days suffix.
        assertEquals(2, duration.getMinValue());
        assertEquals(9, duration.getMaxValue());
        assertEquals(7, duration.getValue());
        assertEquals("2" + str(R.string.days), duration.getDisplayedValues()[0]);
        assertEquals(21, cycle.getMinValue());
        assertEquals(99, cycle.getMaxValue());
        assertEquals(28, cycle.getValue());

        // setValue does not call the change listener, so the listener is called through the
        // shadow. A cycle of 24 allows at most 5 days, so the duration of 7 is cut to 5 in Configs
        // and in the picker.
        cycle.setValue(24);
        shadowOf(cycle).getOnValueChangeListener().onValueChange(cycle, 28, 24);
        assertEquals(24, Configs.getPeriodCircle());
        assertEquals(5, Configs.getPeriodDuration());
        assertEquals(5, duration.getMaxValue());
        assertEquals(5, duration.getValue());

        duration.setValue(3);
        shadowOf(duration).getOnValueChangeListener().onValueChange(duration, 5, 3);
        assertEquals(3, Configs.getPeriodDuration());
        // The summary line fills X with the duration and Y with the cycle.
        assertEquals(str(R.string.period_phrase).replace("X", "3").replace("Y", "24"), text(R.id.tv_period_param));
    }

    @Test
    public void dueDateIsPickedWhilePregnantStoredShownAndEndsThePregnancy() {
        // On the last day of a month, the earliest due date is still tomorrow.
        Calendar now = Calendar.getInstance();
        // The raw offset grows by the days left in the month, which makes today the month's last
        // day. today is then recomputed, because the value from setup is stale.
        int toMonthEnd = now.getActualMaximum(Calendar.DATE) - now.get(Calendar.DATE);
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + toMonthEnd * 86400000, "end"));
        today = DataController.getDepoch(0);
        tab(3);
        tap(LAY[2]);
        assertEquals(str(R.string.slib_na), text(R.id.tv_due_date));
        tap(R.id.lay_due_date);
        DatePickerDialog d = (DatePickerDialog) dialog("SDatePicker");
        // The earliest date the picker accepts is tomorrow.
        assertEquals(activity.getDc().getDateString(today + 1), activity.getDc().getDateString(
                DataController.getDepoch(d.getDatePicker().getMinDate())));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 100);
        d.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The due date is stored as a depoch, shown, recorded as a type 4 row, and counted on the
        // Today page as 101 days, both ends included.
        assertEquals(today + 100, Configs.getDueDate());
        assertEquals(activity.getDc().getDateString(today + 100), text(R.id.tv_due_date));
        assertEquals(1, rows(today + 100, 4));
        tab(0);
        assertEquals("101", text(R.id.tv_today_days_num));
    }

    @Test
    public void reminderSwitchesAreStored() {
        tab(3);
        // The anti-pregnancy switch shows in state 0; the pregnancy switch row shows only after
        // switching to state 1.
        tap(R.id.sis_period_notify);
        tap(R.id.sis_anti_preg_notify);
        tap(LAY[1]);
        tap(R.id.sis_preg_notify);
        assertFalse(Configs.needNotifyPeriod());
        assertTrue(Configs.needNotifyAntiPreg());
        assertFalse(Configs.needNotifyPreg());

        controller.recreate();
        activity = controller.get();
        tab(3);
        // After recreation, the two switches stored as off sit on side A and the one stored as on
        // does not.
        assertTrue(((SImageSwitcher) view(R.id.sis_period_notify)).isOnSideA());
        assertFalse(((SImageSwitcher) view(R.id.sis_anti_preg_notify)).isOnSideA());
        assertTrue(((SImageSwitcher) view(R.id.sis_preg_notify)).isOnSideA());
    }
}
