/*
 * Exercises the main screen's Today page, the RecordDialog it opens, the note flow through
 * STextInputActivity and the Records page. It uses the activity, controller, today value and
 * lookup helpers inherited from AppTestBase. Records are written by tapping the dialog or by
 * calling the activity's DataController directly. Pages are refreshed by a pause and resume, a tab
 * switch or a full rebuild of MainActivity. Results are then checked in the records table, in a
 * fresh DataController and on screen.
 */
package com.velsadex.period;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SImageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Today page, recording a day in RecordDialog, its note, and the Records page. */
@RunWith(RobolectricTestRunner.class)
public class TodayRecordDialogNoteRecordsTest extends AppTestBase {

    /**
     * A unit of 0 stands for an empty unit field, as in the not-set state; the chance label is
     * checked both by text and by its background drawable.
     */
    private void assertToday(int image, int title, String days, int unit, int chance, int chanceBg) {
        assertEquals(image, res(((ImageView) view(R.id.iv_today_state)).getDrawable()));
        assertEquals(str(title), text(R.id.tv_today_day_title));
        assertEquals(days, text(R.id.tv_today_days_num));
        assertEquals(unit == 0 ? "" : str(unit), text(R.id.tv_today_days_unit));
        assertEquals(str(chance), text(R.id.tv_preg_chn));
        assertEquals(chanceBg, res(view(R.id.tv_preg_chn).getBackground()));
    }

    private Dialog openRecordDialog() {
        // Tapping the record pad opens the dialog, which is then looked up by the name
        // RecordDialog.
        view(R.id.stb_today_rec_pad).performClick();
        return dialog("RecordDialog");
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles after the click so work posted by the handler has run before the caller asserts.
        idle();
    }

    /** Date and content of each row the Records page shows, top to bottom. */
    private List<String> sheet() {
        RecyclerView rv = view(R.id.prs_data_sheet);
        List<String> rows = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, which is the whole list
        // while it fits on screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_rsi_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_rsi_content)).getText());
        }
        return rows;
    }

    @Test
    public void todayPageShowsWhatRecordsAndSettingsGive() {
        // The header shows today's date in the app's date format, followed by the weekday name.
        String date = new SimpleDateFormat(str(R.string.slib_yyyymmdd_format)).format(Calendar.getInstance().getTime());
        String weekday = str(SDateTime.getWeekdayNameResId(Calendar.getInstance()));
        assertEquals(date + " " + weekday, text(R.id.tv_today_date));
        assertToday(R.drawable.img_state_na, R.string.no_setting, "--", 0,
                R.string.pregnant_chance_na, R.drawable.xml_preg_chance_na);

        // A period begun three days ago makes today its fourth day, so the page shows 4 with the
        // plural unit.
        activity.getDc().setPeriodBE(today - 3, true, false);
        // Pausing and resuming makes the page read records and settings again.
        controller.pause().resume();
        idle();
        assertToday(R.drawable.img_period, R.string.already_came, "4", R.string.days,
                R.string.pregnant_chance_low, R.drawable.xml_preg_chance_low);

        // A 21-day cycle with 2-day periods puts day 4 in the fertile days, 18 days before the next.
        Configs.setPeriodCircle(21);
        Configs.setPeriodDuration(2);
        controller.pause().resume();
        idle();
        // With the period begun at today - 3, the next begins at today - 3 + 21 = today + 18.
        assertToday(R.drawable.img_dzone, R.string.to_come, "18", R.string.days,
                R.string.pregnant_chance_mid, R.drawable.xml_preg_chance_mid);
    }

    @Test
    public void recordDialogStoresPeriodBeginEndAndMakeLoveAndThePagesShowThem() {
        Dialog d = openRecordDialog();
        // The dialog's mark line names the day being recorded, which is today.
        assertEquals(str(R.string.mark) + " " + activity.getDc().getDateString(today), text(d, R.id.rec_dlg_tv_mark));
        SImageSwitcher begin = (SImageSwitcher) d.findViewById(R.id.rec_dlg_sis_period_begin);
        SImageSwitcher end = (SImageSwitcher) d.findViewById(R.id.rec_dlg_sis_period_end);

        // A begin tap stores one type-0 row for today, and the Today page shows day 1 with the
        // singular unit.
        click(d, R.id.rec_dlg_sis_period_begin);
        assertEquals(1, rows(today, 0));
        assertToday(R.drawable.img_period, R.string.already_came, "1", R.string.day,
                R.string.pregnant_chance_low, R.drawable.xml_preg_chance_low);

        // End on the same day replaces the begin row with a type-1 row, turns the begin switch
        // back to side A and turns the end switch off side A.
        click(d, R.id.rec_dlg_sis_period_end);
        assertEquals(0, rows(today, 0));
        assertEquals(1, rows(today, 1));
        assertTrue(begin.isOnSideA());
        assertFalse(end.isOnSideA());

        click(d, R.id.rec_dlg_sis_make_love);
        assertEquals(1, rows(today, 2));
        // Tapping the title row closes the dialog.
        click(d, R.id.rec_dlg_lay_title);
        assertFalse(d.isShowing());

        tab(1);
        // The date string from index 8 on, parsed as the number of the calendar cell to check.
        String day = activity.getDc().getDateString(today).substring(8);
        assertEquals(R.drawable.img_bg_ml, res(CalendarPageTest.cell(activity, Integer.parseInt(day)).getBackground()));

        // A new DataController reads storage again, showing that the end and make-love flags were
        // saved and not only held by the page.
        DataController fresh = new DataController(activity);
        fresh.update();
        assertTrue(fresh.getTodayRecord().isPeriodEnd());
        assertTrue(fresh.getTodayRecord().isMLDay);
    }

    @Test
    public void recordDialogClosesWhenTheScreenIsRecreatedAndOpensAgain() {
        openRecordDialog();
        // Recreation drops the open dialog instead of restoring it, yet a newly opened one still
        // writes records.
        activity = controller.recreate().get();
        assertNull(dialog("RecordDialog"));
        click(openRecordDialog(), R.id.rec_dlg_sis_period_begin);
        assertEquals(1, rows(today, 0));
    }

    /**
     * Taps the note row, types the text in the input screen, and hands its result back: from the
     * done button, or with no note from the host's back key.
     */
    private void writeNote(Dialog d, String note) {
        click(d, R.id.rec_dlg_tv_note);
        // The note tap starts the input screen for a result. The test builds that screen from the
        // same intent, then passes its result back by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(STextInputActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<STextInputActivity> input = Robolectric.buildActivity(STextInputActivity.class, started.intent).setup();
        TextView editor = input.get().findViewById(R.id.slib_tia_ste_text_input);
        if (note == null) {
            // A null note takes the back key path, which cancels.
            input.get().onBackPressed();
        } else {
            editor.setText(note);
            input.get().findViewById(R.id.slib_tia_sib_done).performClick();
        }
        ShadowActivity done = shadowOf(input.get());
        assertEquals(note == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, done.getResultCode());
        // Delivers the input screen's result to the host as the system would; the idle lets the
        // dialog update its note label.
        shadowOf(activity).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
        idle();
    }

    @Test
    public void noteComesBackFromTextInputIsStoredShownAndDeletedWhenEmpty() {
        Dialog d = openRecordDialog();
        assertEquals(str(R.string.no_content), text(d, R.id.rec_dlg_tv_note));
        writeNote(d, "Headache");
        assertEquals("Headache", text(d, R.id.rec_dlg_tv_note));
        // The note is kept as a type-5 row of the records table for today's depoch.
        assertEquals("Headache", db().table("records").where("depoch", "=", "" + today)
                .where("type", "=", "5").value("note"));
        // A cancelled input leaves the stored and shown note unchanged.
        writeNote(d, null);
        assertEquals("Headache", text(d, R.id.rec_dlg_tv_note));
        click(d, R.id.rec_dlg_lay_title);
        tab(2);
        assertEquals(Arrays.asList(activity.getDc().getDateString(today) + " Headache"), sheet());

        tab(0);
        d = openRecordDialog();
        assertEquals("Headache", text(d, R.id.rec_dlg_tv_note));
        // An empty note deletes the type-5 row, and the label falls back to the no-content text.
        // With nothing else recorded, the Records page then shows its empty message.
        writeNote(d, "");
        assertEquals(0, rows(today, 5));
        assertEquals(str(R.string.no_content), text(d, R.id.rec_dlg_tv_note));
        click(d, R.id.rec_dlg_lay_title);
        tab(2);
        assertEquals(View.VISIBLE, view(R.id.tv_records_empty).getVisibility());
    }

    @Test
    public void recordsPageListsHistoryNewestFirstOrTheEmptyMessage() {
        tab(2);
        assertEquals(View.VISIBLE, view(R.id.tv_records_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.prs_data_sheet).getVisibility());

        DataController dc = activity.getDc();
        // History of two periods, a note between them and a pregnancy start today.
        dc.setPeriodBE(today - 70, true, false);
        dc.setNote(today - 50, "Cramps");
        dc.setPeriodBE(today - 40, true, false);
        dc.setPregnantStart();
        // A restart reads the history back from SQLite.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tab(2);
        assertEquals(View.GONE, view(R.id.tv_records_empty).getVisibility());
        // Period rows show the content template with X and Y replaced by 7 and 28.
        String period = str(R.string.period_content).replace("X", "7").replace("Y", "28");
        // Newest first: today's pregnancy start, then the period at -40, the note at -50 and the
        // period at -70. dc, taken from the destroyed activity, is only used to format dates.
        assertEquals(Arrays.asList(
                dc.getDateString(today) + " " + str(R.string.t2),
                dc.getDateString(today - 40) + " " + period,
                dc.getDateString(today - 50) + " Cramps",
                dc.getDateString(today - 70) + " " + period), sheet());
    }
}
