/*
 * Robolectric tests of the Calendar page, reached as tab 1. They find day cells by their text in
 * the calendar's grid and drive the SCalendarView with synthetic touch sequences or with its
 * previous, next and return-today buttons. The checks cover the month title, the return-today
 * button and the cell backgrounds for empty, marked, predicted-period and egg days. They also
 * check that tapping a past day opens RecordDialog, which stores a record and redraws the cell,
 * while a future day opens nothing.
 */
package com.velsadex.period;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.widget.SCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Calendar page and a calendar day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest extends AppTestBase {
    /** The text cell of a day in the month shown, or null. */
    static TextView cell(Activity activity, int day) {
        // The calendar layout's first child is the table; each row holds cell containers whose
        // first child is the day's TextView. Cells are scanned row by row and then column by
        // column, so if a number appears twice, the first match wins.
        ViewGroup table = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slib_cv_lay_calendar)).getChildAt(0);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView tv = (TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(0);
                if (tv.getText().toString().equals("" + day))
                    return tv;
            }
        }
        return null;
    }

    /**
     * Sends DOWN, then four MOVE events each a quarter of dy further on, then UP at y + dy. For
     * example, dy = -300 moves to y - 75, y - 150 and y - 225 and ends at y - 300. With dy = 0 no
     * MOVE is sent, so the calendar sees a plain tap. The final idle lets posted redraws and
     * dialog work run.
     */
    private void touch(float x, float y, float dy) {
        SCalendarView cv = view(R.id.scv_calendar_view);
        long t = SystemClock.uptimeMillis();
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 && dy != 0; i++)
            cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    private void tapDay(int day) {
        tapDay(day, 0.5f);
    }

    /** Taps the day's cell at this fraction of its height; below 0 is above the cell. */
    private void tapDay(int day, float down) {
        // Events go to the calendar view in its own coordinates, so the cell's window position is
        // made relative to the view's. x is the cell's centre, and y is its top plus down times
        // its height; for example, -0.1 puts y a tenth of a cell above the top.
        View c = (View) cell(activity, day).getParent();
        int[] at = new int[2], origin = new int[2];
        c.getLocationInWindow(at);
        view(R.id.scv_calendar_view).getLocationInWindow(origin);
        touch(at[0] - origin[0] + c.getWidth() / 2f, at[1] - origin[1] + c.getHeight() * down, 0);
    }

    /**
     * The swipe starts at the view's centre. A negative dy moves the finger up, which the first
     * test shows advances to the next month.
     */
    private void swipe(float dy) {
        View cv = view(R.id.scv_calendar_view);
        touch(cv.getWidth() / 2f, cv.getHeight() / 2f, dy);
    }

    private void assertMonth(int monthsFromNow) {
        // The day is set to 1 before months are added, so that starting from, for example, the
        // 31st cannot spill into the month after the target.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, monthsFromNow);
        assertEquals(new SimpleDateFormat(str(R.string.slib_yyyymm_format)).format(c.getTime()), text(R.id.slib_cv_tv_month));
        // The return-today button is hidden only while the current month is shown.
        assertEquals(monthsFromNow == 0 ? View.INVISIBLE : View.VISIBLE, view(R.id.slib_cv_sis_return_today).getVisibility());
    }

    private boolean monthHas(int bg) {
        // cell returns null for numbers not shown in the grid, and the null check skips them.
        for (int day = 1; day <= 31; day++)
            if (cell(activity, day) != null && res(cell(activity, day).getBackground()) == bg)
                return true;
        return false;
    }

    private int dayOfMonth() {
        // The day of the month is the part of the date string from index 8 on, in its
        // year-month-day form.
        return Integer.parseInt(activity.getDc().getDateString(today).substring(8));
    }

    @Test
    public void monthShowsRecordsAndPredictionsAndMovesByButtonsSwipesAndReturnToday() {
        // With no records yet, the first-use hint shows and the legend is hidden.
        tab(1);
        assertMonth(0);
        assertEquals(View.VISIBLE, view(R.id.lay_calendar_first_hint).getVisibility());
        assertEquals(View.GONE, view(R.id.lay_calendar_mapping).getVisibility());
        assertEquals(R.drawable.img_bg_empty, res(cell(activity, dayOfMonth()).getBackground()));

        // The mark goes straight into DataController; leaving the tab and coming back makes the
        // page redraw from it.
        activity.getDc().setPeriodBE(today, true, false);
        tab(0);
        tab(1);
        assertEquals(View.GONE, view(R.id.lay_calendar_first_hint).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lay_calendar_mapping).getVisibility());
        assertEquals(R.drawable.img_bg_marked, res(cell(activity, dayOfMonth()).getBackground()));

        // Swiping up shows next month, where the default cycle predicts period and egg days from
        // today's begin.
        swipe(-300);
        assertMonth(1);
        assertTrue(monthHas(R.drawable.img_bg_period));
        assertTrue(monthHas(R.drawable.img_bg_egg));
        // Two downward swipes go from +1 through the current month to -1.
        swipe(300);
        swipe(300);
        assertMonth(-1);
        // Two next presses go from -1 to +1; return-today goes back to 0; previous then goes to
        // -1.
        view(R.id.slib_cv_sib_next).performClick();
        view(R.id.slib_cv_sib_next).performClick();
        assertMonth(1);
        view(R.id.slib_cv_sis_return_today).performClick();
        assertMonth(0);
        view(R.id.slib_cv_sib_priv).performClick();
        assertMonth(-1);
    }

    @Test
    public void tapOnAPastDayOpensRecordDialogStoresAndRedrawsFutureDaysDoNothing() {
        tab(1);
        // In last month, day 1 is a past day, so tapping it is allowed.
        view(R.id.slib_cv_sib_priv).performClick();
        assertEquals(R.drawable.img_bg_empty, res(cell(activity, 1).getBackground()));
        // The weekday names just above the grid are no day.
        tapDay(1, -0.1f);
        assertNull(dialog("RecordDialog"));
        tapDay(1);
        Dialog d = dialog("RecordDialog");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        first.add(Calendar.MONTH, -1);
        // This is the depoch of the first day of last month, computed the same way as in
        // assertMonth.
        int depoch = DataController.getDepoch(first.getTimeInMillis());
        assertEquals(str(R.string.mark) + " " + activity.getDc().getDateString(depoch), text(d, R.id.rec_dlg_tv_mark));
        // After the period-begin switch and a click on the title area, one type-0 row exists for
        // that day, and the cell and the legend update.
        d.findViewById(R.id.rec_dlg_sis_period_begin).performClick();
        d.findViewById(R.id.rec_dlg_lay_title).performClick();
        idle();
        assertEquals(1, rows(depoch, 0));
        assertEquals(R.drawable.img_bg_marked, res(cell(activity, 1).getBackground()));
        assertEquals(View.VISIBLE, view(R.id.lay_calendar_mapping).getVisibility());

        // From -1, two next presses go to next month, whose day 1 lies in the future, so the tap
        // opens no dialog.
        view(R.id.slib_cv_sib_next).performClick();
        view(R.id.slib_cv_sib_next).performClick();
        tapDay(1);
        assertNull(dialog("RecordDialog"));
    }
}
