/*
 * Shows the library's dialogs over an SPayActivity built before each test, finds each one by its
 * fragment tag after idling the main looper, drives its widgets, and checks the listener calls
 * recorded in mEvents. SNumberPicker is checked for showing one or two columns from Info objects,
 * for being reused when shown again, and for closing on a title click. The date and time pickers
 * are checked for their starting values and range, and for reporting the pick on the positive
 * button. All three dialogs must be gone once their screen is recreated.
 */
package com.velsadex.slib.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.period.R;
import com.velsadex.period.Statics;
import com.velsadex.slib.activity.pay.SPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** SDialogBase with SNumberPicker, SDatePicker and STimePicker shown on a library screen. */
@RunWith(RobolectricTestRunner.class)
public class SDialogsTest {
    private SPayActivity mActivity;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        // The screen is built without an intent and serves only as the dialogs' host.
        mActivity = Robolectric.buildActivity(SPayActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SDialogBase shown(String tag) {
        // Showing commits the fragment in posted work, so the looper is idled before the tag
        // lookup; a dialog not yet shown fails here.
        idle();
        SDialogBase d = (SDialogBase) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(d.getDialog().isShowing());
        return d;
    }

    /** One step down the wheel, as a key press does; the scroll is then finished as drawing would. */
    private static void stepDown(NumberPicker picker) {
        // A DPAD_DOWN press and release moves the wheel to the next higher value, as 5 becomes 6
        // in the test.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.computeScroll();
    }

    /** A column whose labels and message carry the unit; an empty unit gives empty texts. */
    private SNumberPicker.Info info(String title, int min, int max, int value, final String unit) {
        SNumberPicker.Info info = new SNumberPicker.Info();
        info.title = title;
        info.minValue = min;
        info.maxValue = max;
        info.value = value;
        info.listener = new SNumberPicker.OnEventListener() {
            public String getMessage(int value) {
                // An empty unit yields a null message and an empty label.
                return unit.isEmpty() ? null : "now " + value;
            }

            public String getDisplayValue(int value) {
                // An empty label falls back to the plain number, as the Cycle column's first entry
                // "20" shows.
                return unit.isEmpty() ? "" : value + unit;
            }

            public void onValueChanged(SNumberPicker dialog, int oldValue, int newValue) {
                // Logs entries such as "d5>6": unit, old value, new value.
                mEvents.add(unit + oldValue + ">" + newValue);
            }
        };
        return info;
    }

    @Test
    public void numberPickerShowsColumnsAndReportsChanges() {
        SNumberPicker.Info days = info("Days", 3, 7, 5, "d");
        // Cycle's value 99 lies above its max of 40 and is shown as 40.
        SNumberPicker.showDialog(mActivity, Arrays.asList(days, info("Cycle", 20, 40, 99, "")));
        SNumberPicker np = (SNumberPicker) shown("SNumberPicker");
        Dialog dialog = np.getDialog();
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        NumberPicker p1 = dialog.findViewById(R.id.slib_dlg_np_npk_picker1);
        NumberPicker p2 = dialog.findViewById(R.id.slib_dlg_np_npk_picker2);
        TextView msg = dialog.findViewById(R.id.slib_dlg_np_tv_msg);
        assertEquals("Days", ((TextView) dialog.findViewById(R.id.slib_dlg_np_tv_title1)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.slib_dlg_np_lay_picker2).getVisibility());
        assertEquals(5, p1.getValue());
        assertArrayEquals(new String[] {"3d", "4d", "5d", "6d", "7d"}, p1.getDisplayedValues());
        assertEquals("20", p2.getDisplayedValues()[0]);
        assertEquals(40, p2.getValue());
        // The message stays empty until a value changes, and then reads "now 6" from getMessage.
        assertEquals("", msg.getText().toString());

        stepDown(p1);
        assertEquals(6, p1.getValue());
        assertEquals(Arrays.asList("d5>6"), mEvents);
        assertEquals("now 6", msg.getText().toString());

        // Shown again while open: the same dialog, redrawn by updateInfoList.
        SNumberPicker.showDialog(mActivity, Arrays.asList(days));
        idle();
        // Only one dialog fragment exists after the second showDialog.
        assertEquals(1, mActivity.getSupportFragmentManager().getFragments().size());
        // The same Info is edited in place and passed to updateInfoList, widening the range to 10
        // and selecting 8.
        days.maxValue = 10;
        days.value = 8;
        np.updateInfoList(Arrays.asList(days));
        // Labels start at minValue, so value 8 sits at index 8 - 3 = 5.
        assertEquals("8d", p1.getDisplayedValues()[p1.getValue() - 3]);
        assertEquals(10, p1.getMaxValue());
        // With one Info, the second column is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.slib_dlg_np_lay_picker2).getVisibility());
        dialog.findViewById(R.id.slib_dlg_np_tv_title1).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickersCloseWhenTheirScreenIsRecreated() {
        // A controller of its own lets this screen be recreated, and the recreated screen must
        // hold no fragments.
        ActivityController<SPayActivity> c = Robolectric.buildActivity(SPayActivity.class).setup();
        mActivity = c.get();
        SDatePicker.showDialog(mActivity, "2024-03-10", "", "", null);
        STimePicker.showDialog(mActivity, 7, 45, null);
        SNumberPicker.showDialog(mActivity, Arrays.asList(info("Days", 3, 7, 5, "d")));
        idle();
        mActivity = c.recreate().get();
        idle();
        assertEquals(0, mActivity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void datePickerOpensInRangeAndReportsPick() throws Exception {
        // Dates are passed as yyyy-MM-dd strings; the picker counts months from 0, so March reads
        // as 2.
        SDatePicker.showDialog(mActivity, "2024-03-10", "2024-03-01", "2024-12-31", new SDatePicker.OnDateSetListener() {
            public void onDateSet(int year, int month, int day) {
                mEvents.add(year + "/" + month + "/" + day);
            }
        });
        DatePickerDialog dialog = (DatePickerDialog) shown("SDatePicker").getDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals(2024, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(10, picker.getDayOfMonth());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The bounds are the start of those days in the default locale's time zone.
        assertEquals(f.parse("2024-03-01").getTime(), picker.getMinDate());
        assertEquals(f.parse("2024-12-31").getTime(), picker.getMaxDate());
        // Month 4 is passed in the picker's zero-based form, and the listener reports it unchanged
        // as 4.
        picker.updateDate(2024, 4, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("2024/4/20"), mEvents);
    }

    @Test
    public void timePickerReportsPickedTime() {
        STimePicker.showDialog(mActivity, 7, 45, new STimePicker.OnTimeSetListener() {
            public void onTimeSet(int hour, int min) {
                mEvents.add(hour + ":" + min);
            }
        });
        TimePickerDialog dialog = (TimePickerDialog) shown("STimePicker").getDialog();
        assertEquals(7, shadowOf(dialog).getHourOfDay());
        assertEquals(45, shadowOf(dialog).getMinute());
        // The listener gets plain ints, so the test logs 21:5 with no zero padding.
        dialog.updateTime(21, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("21:5"), mEvents);
    }
}
