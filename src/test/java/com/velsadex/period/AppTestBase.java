package com.velsadex.period;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.db.SDbQuery;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does, in a fixed-offset zone (GMT-12; moving to GMT+12 makes
 * "now" the next day), and gives the tests short ways to reach its views, dialogs and records.
 */
abstract class AppTestBase {
    static final String EARLY = "GMT-12:00", LATE = "GMT+12:00";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    int today;
    private TimeZone mZone;

    @Before
    public void startApp() throws Exception {
        Statics.reset();
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(EARLY));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        today = DataController.getDepoch(0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the display draw frames for a second, which runs the pager's scroll animation. */
    void frames() {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static int res(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    String str(int id) {
        return activity.getString(id);
    }

    /** Taps a nav item and lets the pager settle. */
    void tab(int index) {
        ((ViewGroup) view(R.id.slib_avt_lay_nav)).getChildAt(index).performClick();
        frames();
    }

    /** The dialog shown under the fragment tag, or null. */
    Dialog dialog(String tag) {
        idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    /** Rows of one type on one day in the app's SQLite table. */
    int rows(int depoch, int type) {
        return db().table("records").where("depoch", "=", "" + depoch)
                .where("type", "=", "" + type).count("id");
    }

    SDbQuery db() {
        return new SDbQuery(activity, "slf.period", 1, null);
    }
}
