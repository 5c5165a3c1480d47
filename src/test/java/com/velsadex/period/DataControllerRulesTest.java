/*
 * Robolectric tests of DataController against a bare SActivityBase, with the default zone set to
 * UTC and Configs loaded. Day numbers (depochs) are offsets from t, the depoch taken as today at
 * setup. open() builds a fresh controller and calls update(), which also reads back stored records
 * as happens on the next start. The tests place period begin and end marks, notes and pregnancy,
 * then check today's state, day count, title and stored reminder, per-day month states, the
 * records sheet and the Configs limits. Setting a zone whose offset is one or more whole days
 * moves "now" forward by that many days, which is how later days are simulated.
 */
package com.velsadex.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velsadex.slib.activity.SActivityBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The cycle, prediction and pregnancy rules behind the Today, Calendar, Records and Me pages
 * through DataController as the pages call it. Cycle 28, duration 7.
 */
@RunWith(RobolectricTestRunner.class)
public class DataControllerRulesTest {
    /**
     * This is milliseconds per day, used as a zone offset to shift the clock by whole days.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;
    private TimeZone zone;
    private SActivityBase owner;
    private int t;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        zone = TimeZone.getDefault();
        // A zero offset puts every depoch boundary at UTC midnight, so t does not depend on the
        // machine's zone.
        TimeZone.setDefault(new SimpleTimeZone(0, "UTC"));
        owner = Robolectric.buildActivity(SActivityBase.class).create().get();
        Configs.load(owner);
        t = DataController.getDepoch(0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private DataController open() {
        DataController dc = new DataController(owner);
        dc.update();
        return dc;
    }

    /**
     * Returns the depoch of the first day of the month that is the given number of months from
     * now. The day is set to 1 before the add, so a month-end date does not roll over.
     */
    private static int monthBegin(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return DataController.getDepoch(c.getTimeInMillis());
    }

    /**
     * The states used here are single digits, so the joined string compares the states day by day,
     * by position.
     */
    private static String states(List<RecordOfTheDay> days, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++)
            s.append(days.get(i).state);
        return s.toString();
    }

    @Test
    public void todayFollowsTheLastBeginAndStoresTheNextReminder() {
        DataController dc = open();
        assertEquals(RecordOfTheDay.STATE_NA, dc.getTodayRecord().state);
        assertEquals("--", dc.getTodayDays());
        // begin days ago, Me state, then today's state, day count, title, reminder in days, content
        int[][] cases = {
            {0, 0, 1, 1, R.string.already_came, 0, R.string.period_notify_content},
            {2, 0, 2, 3, R.string.already_came, 7, R.string.anti_preg_notify_content},
            {2, 1, 2, 3, R.string.already_came, 7, R.string.preg_notify_content},
            {10, 0, 4, 18, R.string.to_come, 4, R.string.anti_preg_egg_day_content},
            {10, 1, 4, 18, R.string.to_come, 4, R.string.preg_egg_day_content},
            {14, 0, 5, 14, R.string.to_come, 0, R.string.anti_preg_egg_day_content},
            {20, 0, 3, 8, R.string.to_come, 8, R.string.period_notify_content},
        };
        // Each case sets the Me state, places a begin mark, checks, and then removes the mark so
        // the next case starts with no marks. In the row that begins 10 days ago, the next begin
        // is 28 - 10 = 18 days away; the egg day is 14 days before it, at t + 4, and today is
        // fertile (state 4).
        for (int[] c : cases) {
            Configs.setCurState(c[1]);
            dc.setPeriodBE(t - c[0], true, false);
            RecordOfTheDay today = dc.getTodayRecord();
            assertEquals(c[2], today.state);
            assertEquals("" + c[3], dc.getTodayDays());
            assertEquals(c[4], today.getDayTitleString());
            assertEquals(t + c[5], Configs.getNextNotifyDate());
            assertEquals(c[6], Configs.getNextNotifyContentId());
            dc.setPeriodBE(t - c[0], false, false);
        }
        // An end mark closes the period: the count still runs from its begin.
        dc.setPeriodBE(t - 6, true, false);
        dc.setPeriodBE(t - 3, false, true);
        // The begin was 6 days ago, so today is day 7, counting the begin day as day 1; the end
        // mark does not reset the count.
        assertEquals("7", dc.getTodayDays());
        dc.setPeriodBE(t - 6, false, false);
        dc.setPeriodBE(t - 3, false, false);
        // A new day while the app is open: yesterday's mark and note don't stay on today.
        dc.setPeriodBE(t, true, false);
        dc.setNote(t, "cramps");
        // A +24 h zone makes the current date one later. update() must move today's record to t +
        // 1, where it is day 2 of the period begun yesterday.
        TimeZone.setDefault(new SimpleTimeZone(DAY, "UTC+24"));
        dc.update();
        RecordOfTheDay today = dc.getTodayRecord();
        assertEquals(t + 1, today.depoch);
        assertFalse(today.isPeriodBegin());
        assertEquals("", today.note);
        assertEquals(RecordOfTheDay.STATE_PERIOD, today.state);
        assertEquals("2", dc.getTodayDays());
    }

    @Test
    public void monthDaysFollowMarksLateBeginsAndPredictions() {
        DataController dc = open();
        // m is the first of the month two months back. The begin at m - 20 predicts a next begin
        // at m + 8, and the period of that begin ends before m. The begin at m + 15 predicts m +
        // 43.
        int m = monthBegin(-2);
        int m1 = monthBegin(-1);
        dc.setPeriodBE(m - 20, true, false);
        dc.setPeriodBE(m + 15, true, false); // 7 days after the predicted m + 8
        dc.setPeriodBE(m + 49, true, false); // 6 days after the predicted m + 43: within the allowance
        // Past days: predicted period 2, recorded period 1, others 3.
        assertEquals("33333333" + "2222222" + "1111111" + "333333", states(dc.getRecordsOfTheMonth(m), 28));
        StringBuilder expected = new StringBuilder();
        // Last month starts at m + 28 to m + 31, so its first 28 days hold only the recorded
        // period m + 49 to m + 55.
        for (int d = m1; d < m1 + 28; d++)
            expected.append(d >= m + 49 && d < m + 56 ? 1 : 3);
        assertEquals(expected.toString(), states(dc.getRecordsOfTheMonth(m1), 28));
        // Future days: period for the duration, egg day 14 days before the next begin, fertile
        // from 19 to 10 days before it.
        int f = monthBegin(1);
        expected.setLength(0);
        // Predictions repeat every 28 days from the last begin at m + 49, and left is the number
        // of days until the next begin. A begin day gives 28, so the 7 period days are left = 22
        // to 28. The egg day is left = 14, and the fertile days are 10 to 19 apart from 14.
        for (int d = f; d < f + 28; d++) {
            int left = 28 - (d - m - 49) % 28;
            expected.append(left > 21 ? 2 : left == 14 ? 5 : left >= 10 && left <= 19 ? 4 : 3);
        }
        assertEquals(expected.toString(), states(dc.getRecordsOfTheMonth(f), 28));
    }

    @Test
    public void recordsListPeriodsPregnancyAndNotesNewestFirst() {
        DataController dc = open();
        // The cycle of p1 is p2 - p1 = 26 days. Its period runs from p1 to the end mark at p1 + 4,
        // which makes 5 days. p2 has no end mark and no later begin, so it shows the default 7 and
        // 28. The day marked by setMLDay adds no row, as the five expected entries show.
        int p1 = t - 100, p2 = t - 74;
        dc.setPeriodBE(p1, true, false);
        dc.setPeriodBE(p1 + 4, false, true);
        dc.setNote(p1 + 1, "n1");
        dc.setMLDay(p1 + 2, true);
        dc.setPeriodBE(p2, true, false);
        dc.setNote(p2, "n2");
        dc.setPregnantStart();
        dc = open(); // read back from the database, as on the next start
        List<RecordSheetItem> items = dc.getRecordSheetList();
        String[][] expected = {
            {dc.getDateString(t), "Pregnant"},
            {dc.getDateString(p2), "period of 7 days, cycle of 28 days"},
            {dc.getDateString(p2), "n2"},
            {dc.getDateString(p1 + 1), "n1"},
            {dc.getDateString(p1), "period of 5 days, cycle of 26 days"},
        };
        assertEquals(expected.length, items.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], items.get(i).date);
            assertEquals(expected[i][1], items.get(i).content);
        }
    }

    @Test
    public void pregnancyBeginEndAndTheStoredState() {
        // Without a recorded pregnancy, open() puts the stored state back to normal.
        Configs.setCurState(Configs.STATE_PREG); // no pregnancy recorded: put back to normal
        DataController dc = open();
        assertEquals(Configs.STATE_NORMAL, Configs.getCurState());
        dc.setPeriodBE(t - 20, true, false);
        // The Me page: pregnant, then a due date.
        dc.setPregnantStart();
        Configs.setCurState(Configs.STATE_PREG);
        dc.update();
        assertEquals(RecordOfTheDay.STATE_PREGNANT, dc.getTodayRecord().state);
        assertEquals(R.string.to_due_date, dc.getTodayRecord().getDayTitleString());
        // Without a due date the count is unknown, and the reminder falls 280 days after the
        // begin.
        assertEquals("?", dc.getTodayDays());
        assertEquals(t + 280, Configs.getNextNotifyDate());
        assertEquals(R.string.after_preg_notify_content, Configs.getNextNotifyContentId());
        // Picking the same due date twice must still give one due date and one state.
        for (int i = 0; i < 2; i++) { // the same date picked twice
            Configs.setDueDate(t + 100);
            dc.setPregnantEnd(t + 100);
            dc.update();
        }
        // The count includes both today and the due date: t + 100 - t + 1 = 101.
        assertEquals("101", dc.getTodayDays());
        assertEquals(t + 100, Configs.getNextNotifyDate());
        assertEquals("6666666666", states(dc.getRecordsOfTheMonth(monthBegin(1)), 10));
        // Two days later: new mother, then pregnant again the same day takes the end back.
        TimeZone.setDefault(new SimpleTimeZone(2 * DAY, "UTC+48"));
        dc = open();
        assertEquals(Configs.STATE_PREG, Configs.getCurState());
        assertEquals("99", dc.getTodayDays());
        assertEquals("0000000000", states(dc.getRecordsOfTheMonth(monthBegin(5)), 10));
        // Ending with 0 and then choosing the new-mother state clears the stored due date.
        dc.setPregnantEnd(0);
        Configs.setCurState(Configs.STATE_HOT_MOM);
        dc.update();
        assertEquals(0, Configs.getDueDate());
        assertEquals(Configs.STATE_HOT_MOM, Configs.getCurState());
        // Marks from before the pregnancy no longer predict.
        assertEquals(RecordOfTheDay.STATE_NA, dc.getTodayRecord().state);
        // Going pregnant again the same day takes the end back; a day later the reminder is still
        // t + 280, counted from the begin at t.
        dc.setPregnantStart();
        Configs.setCurState(Configs.STATE_PREG);
        dc.update();
        TimeZone.setDefault(new SimpleTimeZone(3 * DAY, "UTC+72"));
        dc = open();
        assertEquals(Configs.STATE_PREG, Configs.getCurState());
        assertEquals(RecordOfTheDay.STATE_PREGNANT, dc.getTodayRecord().state);
        assertEquals(t + 280, Configs.getNextNotifyDate());
    }

    @Test
    public void daysFollowTheZonesOffsetAtThatInstant() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        int d = (int) LocalDate.of(2026, 11, 8).toEpochDay();
        assertEquals(d, DataController.getDepoch(Instant.parse("2026-11-08T23:30:00Z").toEpochMilli()));
        assertEquals("2026-11-08", open().getDateString(d));
    }

    @Test
    public void periodLimitsAsTheMePageUsesThem() {
        assertEquals(21, Configs.getPeriodCircleMin());
        assertEquals(99, Configs.getPeriodCircleMax());
        assertEquals(2, Configs.getPeriodDurationMin());
        int[] circle = {21, 28, 32, 33, 99};
        int[] max = {2, 9, 13, 14, 14};
        for (int i = 0; i < circle.length; i++)
            assertEquals(max[i], Configs.getPeriodDurationMax(circle[i]));
    }
}
