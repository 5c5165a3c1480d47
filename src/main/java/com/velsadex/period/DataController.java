/*
 * Keeps one user's period, make-love day, pregnancy and note marks as table rows keyed by a day
 * number counted from 1970-01-01, and mirrors them in memory: a sorted map of per-day records and
 * a map from each pregnancy's begin day to its end day. The constructor loads both maps, and
 * update() must run before the derived views are filled. update() sets the latest period begin,
 * then today's record, countdown text and next notification in Configs, then the displayed month's
 * day states, then a newest-first list of period summaries, pregnancy starts and notes. Setters
 * write the table first, then patch the maps and recompute some or all of those views.
 */
package com.velsadex.period;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.db.SOnDbEventHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every method here identifies a day by its local day number (depoch), so the maps, the table and
 * the Calendar helpers stay in step through getDepoch and getEpoch.
 */
public class DataController {
  private final static String TAG = "DataController";
  private static final boolean DEBUG = false;
  /**
   * 86,400,000 ms; getDepoch divides the offset-adjusted time by this to get whole local days.
   */
  private static final long DAY_MILLISECOND = 24 * 60 * 60 * 1000;
  /**
   * Days of look-ahead for a late begin mark in updateMonthRecords; updateRecordSheets also adds
   * it to the cycle length before it closes an open period.
   */
  private static final int PERIOD_CIRCLE_ALLOW_DIFF = 7;
  /**
   * Days of look-ahead for a late end mark once the configured period duration has run out.
   */
  private static final int PERIOD_DURATION_ALLOW_DIFF = 3;
  public final static int NOTE_MAX_LENGTH = 100;

  private final static String TABLE_NAME = "records";
  /**
   * Type codes are strings so they can be used in the switch and in query parameters. setPeriodBE
   * deletes the range begin..end, so these two codes must stay adjacent.
   */
  private final static String TYPE_PERIOD_BEGIN = "0";
  private final static String TYPE_PERIOD_END   = "1";
  private final static String TYPE_ML_DAY       = "2";
  private final static String TYPE_PREGNANT_BEGIN   = "3";
  private final static String TYPE_PREGNANT_END     = "4";
  private final static String TYPE_NOTE         = "5";

  private SActivityBase mOwner;

  private SDbQuery mDb;

  /**
   * Holds only days that carry some mark, keyed by day number in ascending order. removeIfEmpty
   * drops a day once its last mark is cleared.
   */
  private SparseArray<RecordOfTheDay> mRecords = new SparseArray<>();
  /**
   * Maps a pregnancy's begin day to its end day. The end is either the recorded end or begin +
   * DEF_PREGNANT_LENGTH, and getPregBegin treats both ends as inclusive.
   */
  private SparseIntArray mPregnantDays = new SparseIntArray();

  /**
   * One instance is reused: updateTodayRecord copies into it, so callers holding it see later
   * changes.
   */
  private RecordOfTheDay mRecordOfToday;
  private String mTodayDays; //-- when no records
  /**
   * First day of the displayed month. loadAll sets it to the current month, and
   * getRecordsOfTheMonth switches it.
   */
  private int mMonthBeginDay;
  private List<RecordSheetItem> mRecordSheetItems = new ArrayList<>();
  private List<RecordOfTheDay> mRecordsOfTheMonth = new ArrayList<>();
  /**
   * Latest begin mark that lies outside pregnancies, or 0 if there is none. update() and
   * setPeriodBE refresh it before the other views read it.
   */
  private int mLastPeriodBegin = 0;

  /**
   * Only loads data; mRecordOfToday stays null and the lists stay empty until update() runs.
   */
  DataController(SActivityBase owner) {
    mOwner = owner;

    initDb();
    loadAll();
  }

  /**
   * The onCreate callback builds the table for a new database. Version 1 has an empty upgrade
   * step.
   */
  private void initDb() {
    mDb = new SDbQuery(mOwner, "slf.period", 1, new SOnDbEventHandler() {
      @Override
      public void onCreate(SDbQuery db) {
        db.createTable(TABLE_NAME, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, depoch int(11) NOT NULL, type int(8) NOT NULL, note varchar(220) NULL");
      }
      @Override
      public void onUpgrade(SDbQuery db, int oldVersion, int newVersion) {
      }
    });
  }

  /**
   * Rows come sorted by day, and the order matters: pregBegin carries the open pregnancy forward,
   * so every later row in it is read as a pregnant day. Rows for the same day merge into one
   * record. If the query returns null, the method returns at once and mMonthBeginDay stays 0.
   */
  private void loadAll() {
    List<HashMap<String, String>> array = mDb.table(TABLE_NAME).orderBy("depoch", "asc").get();
    if (array == null) return;

    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    mRecords.clear();
    mPregnantDays.clear();
    int pregBegin = 0;
    for (int i = 0; i < array.size(); i++) {
      RecordOfTheDay rod;
      String date;
      int depoch;
      try {
        // A row whose day value cannot be parsed is skipped.
        depoch = Integer.valueOf(array.get(i).get("depoch"));
        date = s.format(new Date(getEpoch(depoch)));
      } catch (Exception e) {
        continue;
      }
      rod = mRecords.get(depoch);
      if (rod == null) {
        rod = new RecordOfTheDay();
        mRecords.put(depoch, rod);
      }
      rod.date = date;
      rod.depoch = depoch;
      // Closes an open pregnancy once the rows pass its default length. For example, with begin
      // 20000 and a length of 280, a row on 20281 resets pregBegin to 0.
      if (depoch > (pregBegin + Configs.DEF_PREGNANT_LENGTH)) pregBegin = 0;
      // Within an open pregnancy, period marks only make the day pregnant and set no begin or end
      // flag, so period calculations ignore them.
      switch (array.get(i).get("type")) {
        case TYPE_PERIOD_BEGIN:
          if (pregBegin > 0) {
            rod.state = RecordOfTheDay.STATE_PREGNANT;
          } else {
            rod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
            rod.setPeriodBegin(true);
          }
          break;
        case TYPE_PERIOD_END:
          if (pregBegin > 0) {
            rod.state = RecordOfTheDay.STATE_PREGNANT;
          } else {
            rod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
            rod.setPeriodEnd(true);
          }
          break;
        case TYPE_ML_DAY:
          if (pregBegin > 0) rod.state = RecordOfTheDay.STATE_PREGNANT;
          rod.isMLDay = true;
          break;
        case TYPE_PREGNANT_BEGIN:
          rod.state = RecordOfTheDay.STATE_PREGNANT;
          if (DEBUG) log("TYPE_PREGNANT_BEGIN depoch: "+depoch);
          mPregnantDays.put(depoch, depoch + Configs.DEF_PREGNANT_LENGTH);
          pregBegin = depoch;
          break;
        // An end counts only while a begin is open, and it replaces the default end stored for
        // that begin. An end with no open begin changes nothing.
        case TYPE_PREGNANT_END:
          if (pregBegin > 0) {
            rod.state = RecordOfTheDay.STATE_DUE_DATE;
            if (DEBUG) log("TYPE_PREGNANT_END depoch: " + depoch);
            mPregnantDays.put(pregBegin, depoch);
            pregBegin = 0;
          }
          break;
        // Note rows and any unknown type land here; the note text is copied from the row.
        default:
          if (pregBegin > 0) rod.state = RecordOfTheDay.STATE_PREGNANT;
          rod.note = array.get(i).get("note");
          break;
      }
    }

    // The first of the current month. Calendar keeps the current time of day, and getDepoch floors
    // it to the day.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.DATE, 1);
    mMonthBeginDay = getDepoch(c.getTimeInMillis());
  }

  public void update() {
    // Must come first, because updateTodayRecord and updateMonthRecords both read
    // mLastPeriodBegin.
    mLastPeriodBegin = getLastPeriodBegin(0);
    updateTodayRecord();
    updateMonthRecords();
    updateRecordSheets();
  }

  //-- return epoch, before or equal to `depoch`, if `depoch` is 0, means today
  private int getLastPeriodBegin(int depoch) {
    // Example: with a pregnancy 20000..20280 and begin marks on 19990 and 20300, a call with 0
    // returns 20300, while a call with 20290 returns 0 because 19990 is not after the pregnancy
    // begin and 20300 is past the limit.
    int lastBegin = 0;
    int pregBegin = getLastPregBegin(depoch == 0 ? getDepoch(0) : depoch);
    int pregEnd = 0;
    if (pregBegin > 0)
      pregEnd = mPregnantDays.get(pregBegin);
    // Only begin marks count; an end mark closes its period. Marks on or before the latest
    // pregnancy begin, or inside it, are skipped. With depoch 0 there is no upper bound; only the
    // pregnancy lookup uses today. Returns 0 when nothing qualifies.
    for (int i = 0; i < mRecords.size(); i++) {
      int ed = mRecords.keyAt(i);
      if (depoch > 0 && ed > depoch) continue;
      if (ed <= pregBegin) continue;
      if (ed > pregEnd) {
        RecordOfTheDay rod = mRecords.get(ed);
        if (rod.isPeriodBegin()) {
          if (lastBegin < ed) lastBegin = ed;
        }
      }
    }
    return lastBegin;
  }

  /**
   * Copies the stored record for today, or a blank one, into the shared today record. It then
   * aligns the state in Configs with the pregnancy map and sets mTodayDays plus the next
   * notification date and text.
   */
  private void updateTodayRecord() {
    mTodayDays = "--";

    if (mRecordOfToday == null) {
      mRecordOfToday = new RecordOfTheDay();
    }

    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    int depoch = getDepoch(0);
    RecordOfTheDay rod = mRecords.get(depoch);
    (rod != null ? rod : new RecordOfTheDay()).copyTo(mRecordOfToday);
    mRecordOfToday.date = s.format(new Date(getEpoch(depoch)));
    mRecordOfToday.depoch = depoch;
    int state = Configs.getCurState();
    int pregBegin = getPregBegin(depoch);
    if (DEBUG) {
      log("state: " + state + ", pregBegin: " + pregBegin);
    }
    // Keeps the stored state in step with the pregnancy table, so state is 2 while today lies in a
    // pregnancy. On its last day the stored state stands, so a pregnancy ended today from the Me
    // page keeps the state chosen there.
    if (pregBegin > 0) {
      if (state != Configs.STATE_PREG && depoch < mPregnantDays.get(pregBegin)) {
        Configs.setCurState(Configs.STATE_PREG);
        state = Configs.STATE_PREG;
      }
    } else {
      if (state == Configs.STATE_PREG) {
        Configs.setCurState(Configs.STATE_NORMAL);
        state = Configs.STATE_NORMAL;
      }
    }
    // pregBegin is positive here, because a zero pregBegin has already reset the pregnant state.
    // The countdown includes today: due 20100 and today 20090 give "11". A due date of 0 or one
    // already past gives "?".
    if (state == Configs.STATE_PREG) {
      mRecordOfToday.state = RecordOfTheDay.STATE_PREGNANT;
      int dueDate = Configs.getDueDate();
      if (dueDate >= depoch) {
        mTodayDays = "" + (dueDate - depoch + 1);
      } else {
        mTodayDays = "?";
      }
      int notifyDate = 0;
      if (dueDate != 0) {
        notifyDate = dueDate;
      } else {
        notifyDate = pregBegin + Configs.DEF_PREGNANT_LENGTH;
      }
      Configs.setNextNotifyDate(notifyDate);
      Configs.setNextNotifyContentId(R.string.after_preg_notify_content);
    } else {
      // With no period begin recorded, no notification is set and mTodayDays stays "--".
      if (mLastPeriodBegin == 0) {
        //-- no period recorded yet
        mRecordOfToday.state = RecordOfTheDay.STATE_NA;
      } else {
        int circle = Configs.getPeriodCircle();
        int begin = mLastPeriodBegin;
        // Moves the last begin forward by whole cycles to the cycle start on or before today. For
        // example, begin 20000, circle 28 and today 20060 give 20000, 20028, 20056, 20084; the
        // step back gives 20056.
        while (true) { //-- just set last begin date
          if (begin >= depoch)
            break;
          begin += circle;
        }
        if (begin > depoch)
          begin -= circle;

        // A day the user marked keeps that state; any other day gets the state predicted from its
        // cycle position.
        if (mRecordOfToday.state != RecordOfTheDay.STATE_PERIOD_MARKED)
          mRecordOfToday.state = getPeriodState(begin, depoch);

        int span = 0;
        // This makes span = depoch - begin + 1, the 1-based cycle day. In the example above, span
        // is 20060 - 20056 + 1 = 5.
        while (true) { //-- calculate span
          if (begin > depoch)
            break;
          span++;
          begin++;
        }

        int notifyDate = 0;
        int contentId = R.string.anti_preg_notify_content;
        int daysLeft = 0;

        int lastNotify = Configs.getLastNotifyDate();
        if (mRecordOfToday.state == RecordOfTheDay.STATE_PERIOD
          || mRecordOfToday.state == RecordOfTheDay.STATE_PERIOD_MARKED) {
          mTodayDays = "" + span;
          // On the first cycle day, a period notice is set for today unless the last notice date
          // is today or later. Later in the period, it goes circle - 19 - span + 1 days ahead, the
          // same cycle day (begin + circle - 19) as outside the period.
          if (span == 1 && lastNotify < depoch) {
            notifyDate = depoch;
            contentId = R.string.period_notify_content;
          } else {
            daysLeft = circle - 19 - span + 1;
            if (state == Configs.STATE_PREP_PREG)
              contentId = R.string.preg_notify_content;
          }
        } else {
          // d counts the days left to the next predicted begin, with today included. For example,
          // circle 28 and span 5 give 24.
          int d = circle - span; //-- days to next period
          d++;
          mTodayDays = "" + d;
          // d above 19 aims the notice at the day d reaches 19: d = 24 gives a date 5 days ahead.
          // If d is 19 and a notice already went out today, the next branch sets an egg-day notice
          // 5 days ahead. From 14 down, the notice falls on the next predicted begin, depoch + d.
          if (d > 19 || (d == 19 && lastNotify < depoch)) {
            daysLeft = d - 19;
            if (daysLeft == 0)
              notifyDate = depoch;
            if (state == Configs.STATE_PREP_PREG)
              contentId = R.string.preg_notify_content;
            else
              contentId = R.string.anti_preg_notify_content;
          } else if (d > 14 || (d == 14 && lastNotify < depoch)) {
            daysLeft = d - 14;
            if (daysLeft == 0)
              notifyDate = depoch;
            if (state == Configs.STATE_PREP_PREG) {
              contentId = R.string.preg_egg_day_content;
            } else {
              contentId = R.string.anti_preg_egg_day_content;
            }
          } else {
            daysLeft = d;
            contentId = R.string.period_notify_content;
          }
        }
        // A daysLeft of zero or less with no explicit date leaves the earlier notification in
        // Configs as it was. For example, late in a long period, circle - 19 - span + 1 can drop
        // to 0 or below.
        if (notifyDate == 0) {
          if (daysLeft > 0)
            notifyDate = depoch + daysLeft;
        }
        if (notifyDate > 0) {
          Configs.setNextNotifyDate(notifyDate);
          Configs.setNextNotifyContentId(contentId);
        }
      }
    }
  }

  /**
   * Rebuilds the month list with one record per day, where the list index is depoch -
   * mMonthBeginDay. It walks forward from a cycle start so that it can predict period, egg, danger
   * and safe days, and it corrects the prediction with late marks on past days.
   */
  private void updateMonthRecords() {
    if (mMonthBeginDay <= 0)
      return;
    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    int circle = Configs.getPeriodCircle();
    int duration = Configs.getPeriodDuration();
    int today = getDepoch(0);
    // The latest begin mark on or before the month's first day, or 0 if there is none.
    int lastBegin = getLastPeriodBegin(mMonthBeginDay);
    if (DEBUG) log("lastBegin "+lastBegin+" mMonthBeginDay "+mMonthBeginDay);
    int currentBegin;
    // No begin on or before the month start, but later begins exist: the loop steps back to the
    // earliest begin after the month start, then whole cycles back. For example, month start
    // 20100, earliest begin 20110 and circle 28 give 20082. With no begins at all, lastBegin stays
    // 0, and every non-pregnant day is shown as NA.
    if (lastBegin == 0) {
      if (mLastPeriodBegin != 0) {
        lastBegin = mLastPeriodBegin;
        while (true) {
          int last = getLastPeriodBegin(lastBegin - 1);
          if (last > mMonthBeginDay) {
            if (DEBUG) log("last "+last+" mMonthBeginDay "+mMonthBeginDay+" lastBegin "+lastBegin);
            lastBegin = last;
          } else {
            break;
          }
        }
        currentBegin = lastBegin;
        while (currentBegin > mMonthBeginDay)
          currentBegin -= circle;
      } else {
        currentBegin = mMonthBeginDay;
      }
    } else {
      // Projects a begin before the month forward to the last cycle start on or before the month
      // start. For example, begin 20000, month start 20100 and circle 28 give 20112, then 20084.
      currentBegin = lastBegin;
      while (currentBegin < mMonthBeginDay)
        currentBegin += circle;
      if (currentBegin > mMonthBeginDay)
        currentBegin -= circle;
    }

    int days = getMonthMaxDays(mMonthBeginDay);
    // Exclusive bound, one past the month's last day.
    int end = mMonthBeginDay + days;
    mRecordsOfTheMonth.clear();

    RecordOfTheDay rod;
    int depoch;

    boolean reachedToday = false;
    int inDelayDays = 0;
    int currentPeriodDays = 0;
    boolean inPeriod = true;
    // Set once a user-marked day is seen in the current period. Later period days up to today are
    // then shown as marked too.
    boolean pendingBegin = false;
    // Walks from a cycle start at or before the month's first day, so the period and delay state
    // is already right on day one. Only days from mMonthBeginDay on are added to the list. inPeriod
    // is true while inside a period. currentPeriodDays counts days since the cycle start, and
    // inDelayDays holds a look-ahead extension still to run down.
    for (int i = currentBegin; i < end; i++) {
      rod = mRecords.get(i);
      depoch = i;
      // From today on reachedToday stays true. The look-ahead for late begin or end marks runs
      // only for past days, so future days follow the plain prediction.
      if (depoch >= today && !reachedToday) {
        reachedToday = true;
      }
      if (DEBUG) {
        log("3 d " + depoch + " pd " + currentPeriodDays + " fd " + inDelayDays + " inPeriod " + inPeriod);
        if (rod != null)
          log("3 d " + rod.state);
      }
      // A pregnant day ends any period. If a mark was pending, the period's earlier list entries
      // up to today turn marked. The cycle counters then reset, so the count after the pregnancy
      // starts again from 0.
      boolean pregnant = getPregBegin(depoch) > 0;
      if (pregnant) {
        if (pendingBegin) {
          int j;
          for (j = 1; j <= currentPeriodDays; j++) {
            // When i is in the month, the list holds i - mMonthBeginDay entries, so every index
            // reached here points at an earlier day of this period; days before the month have
            // negative indexes and are skipped.
            int index = i - mMonthBeginDay - j;
            if (index >= 0) {
              RecordOfTheDay monthRod = mRecordsOfTheMonth.get(index);
              if (monthRod != null) {
                if (mMonthBeginDay + index <= today) monthRod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
              }
            }
          }
          pendingBegin = false;
        }
        currentPeriodDays = 0;
        inDelayDays = 0;
        inPeriod = false;
      } else {
        if (inPeriod && (rod == null || !rod.isPeriodBegin())) {
          if (rod != null && rod.isPeriodEnd()) {
            //-- end of period
            inDelayDays = 0;
            inPeriod = true;
          } else {
            if (inDelayDays > 0) {
              inDelayDays--;
              if (inDelayDays == 0)
                inPeriod = false;
            } else if (currentPeriodDays >= duration) {
              if (!reachedToday) {
                int k;
                for (k = 0; k < PERIOD_DURATION_ALLOW_DIFF; k++) {
                  RecordOfTheDay nextRod = mRecords.get(depoch + k);
                  if (nextRod != null && nextRod.isPeriodEnd()) {
                    inDelayDays = k + 1;
                    if (DEBUG) log("2 d " + depoch + " pd " + currentPeriodDays + " fd " + inDelayDays + " inPeriod " + inPeriod);
                    break;
                  }
                }
              }
              if (inDelayDays == 0)
                inPeriod = false;
            }
          }
        } else {
          if (rod != null && rod.isPeriodEnd()) {
            inDelayDays = 0;
            currentPeriodDays = 0;
            inPeriod = true;
            if (DEBUG) log("1 d " + depoch + " pd " + currentPeriodDays + " fd " + inDelayDays + " inPeriod " + inPeriod);
          } else if (rod == null || !rod.isPeriodBegin()) {
            if (inDelayDays > 0) {
              inDelayDays--;
              if (inDelayDays == 0) {
                currentPeriodDays = 0;
                inPeriod = true;
              }
            } else {
              // The cycle length is used up. On past days, a begin mark within the next few days
              // delays the predicted period until that mark, which then restarts the cycle. With
              // no such mark, or on today and later days, the predicted period starts now.
              if (currentPeriodDays >= circle) {
                if (!reachedToday) {
                  int k;
                  for (k = 0; k < PERIOD_CIRCLE_ALLOW_DIFF; k++) { //-- delay period BE
                    RecordOfTheDay nextRod = mRecords.get(depoch + k);
                    if (nextRod != null && nextRod.isPeriodBegin()) {
                      inDelayDays = k + 1;
                      break;
                    }
                  }
                }
                if (inDelayDays == 0) {
                  currentPeriodDays = 0;
                  inPeriod = true;
                }
              }
            }
          } else {
            inDelayDays = 0;
            currentPeriodDays = 0;
            inPeriod = true;
            if (DEBUG) log("0 d " + depoch + " pd " + currentPeriodDays + " fd " + inDelayDays + " inPeriod " + inPeriod);
          }
        }
      }

      if (rod != null) {
        if (rod.state == RecordOfTheDay.STATE_PERIOD_MARKED)
          pendingBegin = true;
      }

      // Days before the month only advance the counters; from here on, each day gets a new record
      // copied from its stored one.
      if (depoch >= mMonthBeginDay) {
        RecordOfTheDay thisRod = new RecordOfTheDay();
        if (rod != null)
          rod.copyTo(thisRod);
        thisRod.date = s.format(new Date(getEpoch(depoch)));
        thisRod.depoch = depoch;
        mRecordsOfTheMonth.add(thisRod);

        if (pregnant) {
          thisRod.state = RecordOfTheDay.STATE_PREGNANT;
        } else {
          if (lastBegin == 0) {
            thisRod.state = RecordOfTheDay.STATE_NA;
          } else if (inPeriod) {
            if (thisRod.state == RecordOfTheDay.STATE_PERIOD_MARKED) {
              pendingBegin = true;
            } else if (pendingBegin && depoch <= today) {
              thisRod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
            } else {
              thisRod.state = RecordOfTheDay.STATE_PERIOD;
            }
          } else {
            pendingBegin = false;
            if (depoch < today) {
              thisRod.state = RecordOfTheDay.STATE_SAFTY_ZONE;
            } else {
              // The zone is predicted from the count of days left in the cycle. With circle 28, a
              // cycle position of 14 is the egg day, positions 9 to 18 otherwise count as danger,
              // and all other positions count as safe.
              int daysLeft = circle - currentPeriodDays;
              if (daysLeft == 14) {
                thisRod.state = RecordOfTheDay.STATE_EGG_DAY;
              } else if (daysLeft >= (18 - 8) && daysLeft <=19) {
                thisRod.state = RecordOfTheDay.STATE_DANGER_ZONE;
              } else {
                thisRod.state = RecordOfTheDay.STATE_SAFTY_ZONE;
              }
            }
          }
        }
      }

      // Closes the period only after the end day itself has been recorded as a period day.
      if (rod != null) {
        if (rod.isPeriodEnd()) {
          inPeriod = false;
        }
      }
      // The counter goes up after the day is handled, so a cycle-start day is counted as 0.
      currentPeriodDays++;
    }
  }

  /**
   * Walks the stored days up to today in ascending order, using the states set by loadAll and the
   * setters. It groups marked days into periods and writes one summary at each period's begin,
   * plus a text on the first day of each pregnant run and every note. The result is listed newest
   * first.
   */
  private void updateRecordSheets() {
    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    RecordOfTheDay rod;
    int depoch;
    int pBegin = 0, pEnd = 0;
    int today = getDepoch(0);
    SparseIntArray depochs = new SparseIntArray();
    SparseArray<String> contents = new SparseArray<>();
    SparseArray<String> notes = new SparseArray<>();
    String content;
    boolean inPregnancy = false;
    // An open period is closed once this many days have passed since its begin, or at the next
    // pregnant day.
    int delta = Configs.getPeriodCircle() + PERIOD_CIRCLE_ALLOW_DIFF;
    for (int i = 0; i < mRecords.size(); i++) {
      depoch = mRecords.keyAt(i);
      rod = mRecords.valueAt(i);
      if (depoch <= today && rod != null) {
        //-- when `finished`, the period pBegin..pEnd is written out below,
        //-- nextBegin/nextEnd is the period followed from this record on
        boolean finished = false;
        int nextBegin = 0;
        int nextEnd = 0;
        switch (rod.state) {
          case RecordOfTheDay.STATE_PERIOD_MARKED:
          case RecordOfTheDay.STATE_PERIOD: {
            int duration = Configs.getPeriodDuration();
            // A mark more than one duration past the last mark (or past the begin, when there is
            // no end yet) starts a new period. For example, pBegin 20000, duration 5 and no end
            // give l = 20005: a mark on 20006 starts a new period, while one on 20004 becomes
            // pEnd.
            int l = pEnd == 0 ? pBegin + duration : pEnd + duration;
            finished = pBegin > 0 && l < depoch;
            if (pBegin == 0 || finished) {
              nextBegin = depoch;
              // A new period whose first mark is an end uses that day as both its begin and its
              // end.
              nextEnd = rod.isPeriodEnd() ? depoch : 0;
            } else {
              nextBegin = pBegin;
              nextEnd = depoch;
            }
            inPregnancy = false;
            break;
          }
          case RecordOfTheDay.STATE_NA:
          case RecordOfTheDay.STATE_SAFTY_ZONE:
          case RecordOfTheDay.STATE_DANGER_ZONE:
          case RecordOfTheDay.STATE_EGG_DAY:
            // Other days (a note or make-love day has state 0) close an open period once circle +
            // PERIOD_CIRCLE_ALLOW_DIFF days have passed since its begin.
            finished = pBegin > 0 && pBegin + delta <= depoch;
            if (!finished) {
              nextBegin = pBegin;
              nextEnd = pEnd;
            }
            inPregnancy = false;
            break;
          // finished with nextBegin 0 writes out any open period and leaves none open after this
          // day.
          case RecordOfTheDay.STATE_PREGNANT:
            if (!inPregnancy) {
              depochs.put(depoch, depoch);
              contents.put(depoch, mOwner.getString(R.string.t2));
            }
            inPregnancy = true;
            finished = true;
            break;
          // A due date keeps pEnd but clears pBegin, so nothing is written for an open period
          // here.
          case RecordOfTheDay.STATE_DUE_DATE:
            inPregnancy = true;
            nextEnd = pEnd;
            break;
          default:
            inPregnancy = false;
            break;
        }

        if (!rod.note.isEmpty()) {
          depochs.put(depoch, depoch);
          notes.put(depoch, rod.note);
        }
        // days is the recorded length, or the configured duration if there is no end. d is the gap
        // from the begin to this day, capped at the cycle length, and days is capped at d. For
        // example, begin 20000, end 20004, closed on 20020, circle 28 gives days 5 and d 20.
        if (finished && pBegin > 0) {
          int days = 0;
          if (pEnd >= pBegin)
            days = pEnd - pBegin + 1;
          else
            days = Configs.getPeriodDuration();
          int circle = Configs.getPeriodCircle();
          int d = circle;
          if (depoch < (pBegin + d))
            d = depoch - pBegin;
          if (days > d)
            days = d;
          content = getPeriodContent(days, d);
          depochs.put(pBegin, pBegin);
          contents.put(pBegin, content);
        }
        pBegin = nextBegin;
        pEnd = nextEnd;
      }
    }
    // The last open period is summarised only once more than circle + PERIOD_CIRCLE_ALLOW_DIFF
    // days have passed, so a recent period gets no entry yet.
    if (pBegin > 0 && (pBegin + delta) < today) {
      int days = 0;
      if (pEnd >= pBegin)
        days = pEnd - pBegin + 1;
      else
        days = Configs.getPeriodDuration();
      int circle = Configs.getPeriodCircle();
      int d = circle;
      if (today < (pBegin + d))
        d = today - pBegin;
      if (days > d)
        days = d;
      content = getPeriodContent(days, d);
      depochs.put(pBegin, pBegin);
      contents.put(pBegin, content);
    }
    mRecordSheetItems.clear();
    // Keys are ascending, so walking backwards lists the newest first; on a day, the period or
    // pregnancy text comes before its note.
    for (int i = depochs.size() - 1; i >= 0; i--) {
      depoch = depochs.keyAt(i);
      if (depoch > 0) {
        String c = contents.get(depoch);
        String n = notes.get(depoch);
        if (c != null && !c.isEmpty()) {
          RecordSheetItem ri = new RecordSheetItem();
          ri.date = s.format(new Date(getEpoch(depoch)));
          ri.content = c;
          mRecordSheetItems.add(ri);
        }
        if (n != null && !n.isEmpty()) {
          RecordSheetItem ri = new RecordSheetItem();
          ri.date = s.format(new Date(getEpoch(depoch)));
          ri.content = n;
          mRecordSheetItems.add(ri);
        }
      }
    }
  }

  /**
   * Every "X" in the template becomes the day count and every "Y" becomes the cycle length.
   */
  private String getPeriodContent(int days, int circle) {
    String content = mOwner.getString(R.string.period_content);
    String daysStr = "" + days;
    String circleStr = "" + circle;
    return content.replace("X", daysStr).replace("Y", circleStr);
  }

  public RecordOfTheDay getTodayRecord() {
    return mRecordOfToday;
  }

  public String getTodayDays() {
    return mTodayDays;
  }

  /**
   * Rebuilds only when the month changes or no month is set yet. The list returned is the live
   * list, which later updates clear and refill.
   */
  public List<RecordOfTheDay> getRecordsOfTheMonth(int monthBeginDay) {
    if (mMonthBeginDay == 0 || (mMonthBeginDay != monthBeginDay)) {
      mMonthBeginDay = monthBeginDay;
      updateMonthRecords();
    }

    return mRecordsOfTheMonth;
  }

  public List<RecordSheetItem> getRecordSheetList() {
    return mRecordSheetItems;
  }

  /**
   * Clears the day's period begin and end rows, then inserts one row; begin wins when both are
   * true. Passing false for both just clears the day.
   */
  public void setPeriodBE(int depoch, boolean begin, boolean end) {
    //-- remove both period epochs
    mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", ">=", TYPE_PERIOD_BEGIN)
        .where("type", "<=", TYPE_PERIOD_END).delete();
    if (begin || end) {
      HashMap<String, String> array = new HashMap<>();
      if (DEBUG) log("to add event with depoch: "+depoch);
      array.put("depoch", ""+depoch);
      array.put("type", begin ? TYPE_PERIOD_BEGIN : TYPE_PERIOD_END);
      mDb.table(TABLE_NAME).insert(array);
    }

    RecordOfTheDay rod = mRecords.get(depoch);
    if (rod == null) {
      rod = new RecordOfTheDay();
      mRecords.put(depoch, rod);
    }
    if (begin) {
      rod.setPeriodBegin(true);
      rod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
    } else if (end) {
      rod.setPeriodEnd(true);
      rod.state = RecordOfTheDay.STATE_PERIOD_MARKED;
    } else {
      rod.setPeriodBegin(false);
      rod.setPeriodEnd(false);
      rod.state = RecordOfTheDay.STATE_NA;
    }
    removeIfEmpty(depoch);

    if (isToday(depoch)) {
      if (begin) {
        mRecordOfToday.setPeriodBegin(true);
        mRecordOfToday.state = RecordOfTheDay.STATE_PERIOD_MARKED;
      } else if (end) {
        mRecordOfToday.setPeriodEnd(true);
        mRecordOfToday.state = RecordOfTheDay.STATE_PERIOD_MARKED;
      } else {
        mRecordOfToday.setPeriodBegin(false);
        mRecordOfToday.setPeriodEnd(false);
        mRecordOfToday.state = RecordOfTheDay.STATE_NA;
      }
    }

    int d = dayInCurMonth(depoch);
    if (d >= 0 && isToday(depoch)) {
      if (begin) {
        mRecordsOfTheMonth.get(d).setPeriodBegin(true);
        mRecordsOfTheMonth.get(d).state = RecordOfTheDay.STATE_PERIOD_MARKED;
      } else if (end) {
        mRecordsOfTheMonth.get(d).setPeriodEnd(true);
        mRecordsOfTheMonth.get(d).state = RecordOfTheDay.STATE_PERIOD_MARKED;
      } else {
        mRecordOfToday.setPeriodBegin(false);
        mRecordOfToday.setPeriodEnd(false);
        mRecordOfToday.state = RecordOfTheDay.STATE_NA;
      }
    }

    // The same recompute as update(), so the change shows in today's record, the month view and
    // the record sheet.
    mLastPeriodBegin = getLastPeriodBegin(0);
    updateTodayRecord();
    updateMonthRecords();
    updateRecordSheets();
  }

  /**
   * The lookup before insert keeps a day to one make-love row. The in-memory views are patched
   * directly, and nothing is recomputed.
   */
  public void setMLDay(int depoch, boolean setML) {
    String id;
    if (!setML) {
      mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_ML_DAY).delete();
    } else {
      HashMap<String, String> array = new HashMap<>();
      id = mDb.table(TABLE_NAME).where("depoch", "=", "" + depoch).where("type", "=", TYPE_ML_DAY).value("depoch");
      if (id == null) {
        if (DEBUG) log("to add event with depoch: " + depoch);
        array.put("depoch", "" + depoch);
        array.put("type", TYPE_ML_DAY);
        mDb.table(TABLE_NAME).insert(array);
      }
    }

    RecordOfTheDay rod = mRecords.get(depoch);
    if (rod == null) {
      rod = new RecordOfTheDay();
      mRecords.put(depoch, rod);
    }
    rod.isMLDay = setML;
    removeIfEmpty(depoch);

    if (isToday(depoch)) {
      mRecordOfToday.isMLDay = setML;
    }

    int d = dayInCurMonth(depoch);
    if (d >= 0)
      mRecordsOfTheMonth.get(d).isMLDay = setML;
  }

  /**
   * note must not be null; an empty string deletes the day's note row. Otherwise the existing note
   * row is updated or a new one is inserted, and the record sheet is rebuilt because notes appear
   * in it.
   */
  public void setNote(int depoch, String note) {
    if (note.isEmpty()) {
      mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_NOTE).delete();
    } else {
      String id = mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_NOTE).value("note");
    HashMap<String, String> array = new HashMap<>();

    array.put("note", note);
    if (id == null) {
      if (DEBUG) log("to add event with depoch: "+depoch);
      array.put("depoch", ""+depoch);
      array.put("type", TYPE_NOTE);
      mDb.table(TABLE_NAME).insert(array);
    } else {
      mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_NOTE).update(array);
    }
    }

    RecordOfTheDay rod = mRecords.get(depoch);
    if (rod == null) {
      rod = new RecordOfTheDay();
      mRecords.put(depoch, rod);
    }
    rod.note = note;
    removeIfEmpty(depoch);

    if (isToday(depoch)) {
      mRecordOfToday.note = note;
    }

    int d = dayInCurMonth(depoch);
    if (d >= 0)
      mRecordsOfTheMonth.get(d).note = note;

    updateRecordSheets();
  }

  /**
   * A pregnancy end recorded today is taken back instead of adding a begin row, and that pregnancy
   * runs 280 days from its begin again. Otherwise, if today lies in a pregnancy that began
   * earlier, its begin moves to today and keeps its end.
   */
  public void setPregnantStart() {
    String id;
    int depoch = getDepoch(0);
    id = mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_PREGNANT_END).value("id");
    if (id == null) {
      HashMap<String, String> array = new HashMap<>();
      if (DEBUG) log("to add pregnant with depoch: " + depoch);
      array.put("depoch", "" + depoch);
      array.put("type", TYPE_PREGNANT_BEGIN);
      mDb.table(TABLE_NAME).insert(array);
    } else {
      mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_PREGNANT_END).delete();
    }
    int pregBegin = getPregBegin(depoch);
    // Only the table and the pregnancy map change here; today's record and the month list keep
    // their old state until update() runs.
    if (pregBegin <= 0) {
      mPregnantDays.put(depoch, depoch + Configs.DEF_PREGNANT_LENGTH);
    } else if (id != null) {
      mPregnantDays.put(pregBegin, pregBegin + Configs.DEF_PREGNANT_LENGTH);
    } else if (pregBegin < depoch) {
      int due = mPregnantDays.get(pregBegin);
      mPregnantDays.delete(pregBegin);
      mDb.table(TABLE_NAME).where("depoch", "=", ""+pregBegin).where("type", "=", TYPE_PREGNANT_BEGIN).delete();
      mPregnantDays.put(depoch, due);
    }
  }

  public void setPregnantEnd(int depoch) {
    String id;
    // 0 means today, and only this path also clears the due date in Configs. A begin row on the
    // same day is deleted instead of adding an end row.
    if (depoch == 0) {
      depoch = getDepoch(0);
      Configs.setDueDate(0);
    }
    id = mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_PREGNANT_BEGIN).value("id");
    if (id == null) {
      HashMap<String, String> array = new HashMap<>();
      if (DEBUG) log("to add pregnant with depoch: "+depoch);
      array.put("depoch", ""+depoch);
      array.put("type", TYPE_PREGNANT_END);
      mDb.table(TABLE_NAME).insert(array);
    } else {
      mDb.table(TABLE_NAME).where("depoch", "=", ""+depoch).where("type", "=", TYPE_PREGNANT_BEGIN).delete();
    }
    // Inside a pregnancy that began earlier, the old end row (unless it is this day's) goes and this
    // day becomes the end. On its begin day, the pregnancy is dropped. Past a recorded end but
    // within 280 days of the begin, the end moves out to this day.
    int pregBegin = getPregBegin(depoch);
    if (pregBegin <= 0) {
      pregBegin = getLastPregBegin(depoch);
      // Example: with begin 20000 and recorded end 20100, ending on 20150 deletes the end row on
      // 20100 and stores 20150, because 20150 is still before 20280.
      if (pregBegin > 0 && depoch < (pregBegin + Configs.DEF_PREGNANT_LENGTH)) {
        // replace the previous end of this pregnancy
        int pe = mPregnantDays.get(pregBegin);
        mDb.table(TABLE_NAME).where("depoch", "=", ""+pe).where("type", "=", TYPE_PREGNANT_END).delete();
        mPregnantDays.put(pregBegin, depoch);
      }
    } else if (pregBegin < depoch) {
      int pe = mPregnantDays.get(pregBegin);
      if (pe != depoch)
        mDb.table(TABLE_NAME).where("depoch", "=", ""+pe).where("type", "=", TYPE_PREGNANT_END).delete();
      mPregnantDays.put(pregBegin, depoch);
    } else {
      mPregnantDays.delete(pregBegin);
    }
  }

  /**
   * Drops the day from the map once no mark remains, so the map holds only marked days.
   */
  private void removeIfEmpty(int depoch) {
    RecordOfTheDay rod = mRecords.get(depoch);
    if (rod != null)
      if (rod.isEmpty()) mRecords.remove(depoch);
  }

  /**
   * The local midnight of the day, or its first millisecond where the clock skips midnight.
   */
  private long getEpoch(int depoch) {
    Calendar c = Calendar.getInstance();
    c.clear();
    // c.clear() zeroes the time fields. Calendar is lenient by default, so a day beyond the
    // month's length rolls forward into later months and years.
    c.set(1970, Calendar.JANUARY, 1 + depoch);
    return c.getTimeInMillis();
  }

  /**
   * Day number counted from 1970-01-01 in the calendar of the default zone at that instant.
   * getDepoch(getEpoch(d)) gives d back, and getEpoch(d) is the first millisecond of that day.
   * An epoch of 0 means now.
   */
  public static int getDepoch(long epoch) {
    if (epoch == 0) epoch = System.currentTimeMillis();
    //-- plus timezone offset to get correct day
    return (int)((epoch + TimeZone.getDefault().getOffset(epoch)) / DAY_MILLISECOND);
  }

  /**
   * month is Calendar's 0-based month. The current time of day remains, and getDepoch floors it to
   * the day.
   */
  public static int getDepoch(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.set(year, month, day);
    return getDepoch(c.getTimeInMillis());
  }

  public String getDateString(int depoch) {
    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    return s.format(new Date(getEpoch(depoch)));
  }

  private boolean isToday(int depoch) {
    int today = getDepoch(0);
    return today == depoch;
  }

  /**
   * Returns the day's index in the month list when it lies in the displayed month, by comparing
   * year and month text; otherwise -1.
   */
  private int dayInCurMonth(int depoch) {
    SimpleDateFormat s = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    String curMonth = s.format(new Date(getEpoch(depoch)));
    String month = s.format(new Date(getEpoch(mMonthBeginDay)));
    if (curMonth.equals(month))
      return depoch - mMonthBeginDay;
    else
      return -1;
  }

  /**
   * The number of days, 28 to 31, in the month that holds the day.
   */
  private int getMonthMaxDays(int depoch) {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(getEpoch(depoch)));
    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * Predicts a day's zone from its cycle start. With circle 28 and duration 5, days 0-4 after the
   * begin are period and days 5-8 are safe (rest 4). Day 14 is the egg day, days 9-13 and 15-18
   * are danger, and the rest is safe. If the cycle is 24 days or shorter with that duration, rest
   * is 0 or below and the danger window starts right after the period.
   */
  private int getPeriodState(int begin, int depoch) {
    int duration = Configs.getPeriodDuration();
    int circle = Configs.getPeriodCircle();
    int end = begin + duration;
    if (depoch < end)
      return RecordOfTheDay.STATE_PERIOD;
    int rest = circle - duration - 19;
    if (rest > 0) {
      end += rest;
      if (depoch < end)
        return RecordOfTheDay.STATE_SAFTY_ZONE;
    }
    //-- egg point
    int egg = end + 5;
    if (depoch == egg)
      return RecordOfTheDay.STATE_EGG_DAY;
    if (depoch < egg)
      return RecordOfTheDay.STATE_DANGER_ZONE;
    if (depoch < egg + 5)
      return RecordOfTheDay.STATE_DANGER_ZONE;
    return RecordOfTheDay.STATE_SAFTY_ZONE;
  }

  /**
   * Returns the begin of the first pregnancy, in begin order, whose span includes the day, ends
   * counted; 0 when the day lies in none.
   */
  private int getPregBegin(int depoch) {
    int s = mPregnantDays.size();
    for (int i = 0; i < s; i++) {
      int begin = mPregnantDays.keyAt(i);
      int end = mPregnantDays.get(begin);
      if (depoch >= begin && depoch <= end) return begin;
    }
    return 0;
  }

  /**
   * Returns the latest pregnancy begin on or before the day, whether or not that pregnancy has
   * ended; 0 if there is none.
   */
  private int getLastPregBegin(int depoch) {
    int pb = 0;
    int s = mPregnantDays.size();
    for (int i = 0; i < s; i++) {
      int begin = mPregnantDays.keyAt(i);
      if (depoch >= begin && begin > pb)
        pb = begin;
    }
    return pb;
  }

  /**
   * Writes to the debug log only when DEBUG is on.
   */
  private static void log(String msg) {
    if (DEBUG)
      Log.d(TAG, msg);
  }
}
