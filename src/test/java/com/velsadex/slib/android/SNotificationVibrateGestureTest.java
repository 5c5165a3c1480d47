/*
 * Tests three helpers against the Robolectric application context. SNotification is checked for
 * posting to a high-importance channel with a tap intent, and for replacing and cancelling its
 * notifications. SVibrate is checked for handing a duration or a pattern to the Vibrator.
 * SGestureDetector is checked for turning synthetic touch sequences into click, double click,
 * hold, swipe and pinch callbacks, and its Helper for scaling a view on pinch and resetting it on
 * double click. The gesture tests build events with ev, advance the main looper's clock with wait
 * so the detector's delayed callbacks fire, and drain the recorded names with take.
 */
package com.velsadex.slib.android;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.period.R;
import com.velsadex.period.Statics;
import com.velsadex.slib.activity.SGenderSelActivity;
import com.velsadex.slib.utils.SScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SNotification, SVibrate (SPermissions is in the SActivityBase test) and SGestureDetector. */
@RunWith(RobolectricTestRunner.class)
public class SNotificationVibrateGestureTest {
    /**
     * Action code for a second finger going down; pointer index 1 is packed above the action bits,
     * giving 5 | (1 << 8) = 261, and POINTER2_UP likewise gives 262.
     */
    private static final int POINTER2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Names of the callbacks the detector has fired, in order; take empties it between steps.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Start time of the gesture in progress; each ACTION_DOWN built by ev sets it, and the events
     * that follow reuse it as their down time.
     */
    private long mDownTime;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, together with SScreen.load on the same context.
        Statics.reset();
        SScreen.load(mContext);
    }

    @Test
    public void notificationPostedWithChannelAndIntentThenCancelled() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = shadowOf(nm);
        SNotification first = new SNotification(mContext, R.drawable.ic_notification, R.mipmap.ic_launcher_round, true, true);
        first.send("Title", "Text", SGenderSelActivity.class);
        Notification n = snm.getAllNotifications().get(0);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must sit on "channel_1", and the checks below require that channel to
        // exist with high importance and the library's name string.
        assertEquals("channel_1", n.getChannelId());
        NotificationChannel channel = nm.getNotificationChannel("channel_1");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(mContext.getString(R.string.slib_notification), channel.getName().toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent jump = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SGenderSelActivity.class.getName(), jump.getComponent().getClassName());
        // Masking keeps only the CLEAR_TOP bit, so the check passes whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // One instance replaces its own notification; another instance adds one.
        first.send("Again", "Replaced");
        // A second instance posts alongside the first, so two notifications are present; cancel
        // through the first instance then leaves none, the second's included.
        new SNotification(mContext, R.drawable.ic_notification, R.mipmap.ic_launcher_round, false, false).send("B", "b");
        assertEquals(2, snm.size());
        first.cancel();
        assertEquals(0, snm.size());
    }

    @Test
    public void vibrateForTimeOrPattern() {
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        SVibrate.vibrate(mContext, 300);
        // The shadow records the duration of the last one-shot vibration.
        assertEquals(300, shadowOf(vib).getMilliseconds());
        long[] pattern = {0, 100, 50, 100};
        // Repeat index 1 means that after the first pass the pattern loops from its second entry;
        // the shadow keeps both the pattern and the index.
        SVibrate.vibrate(mContext, pattern, 1);
        assertArrayEquals(pattern, shadowOf(vib).getPattern());
        assertEquals(1, shadowOf(vib).getRepeat());
    }

    private static void wait(int ms) {
        // Advances the main looper's clock by ms and runs every task due in that span, which is
        // how the detector's delayed callbacks fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch at dt ms after the gesture's start, with one (x, y) pair per finger. */
    private MotionEvent ev(int action, int dt, float... xy) {
        // Only ACTION_DOWN takes a new start time, so every later event of the same gesture shares
        // it and dt is measured from the press.
        mDownTime = action == ACTION_DOWN ? SystemClock.uptimeMillis() : mDownTime;
        // xy holds one x,y pair per finger, so n fingers need 2n floats; the integer division
        // drops an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array index, so the first finger keeps id 0 and the second is
            // id 1, matching the index packed into POINTER2_DOWN and POINTER2_UP.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event time is the down time plus dt, so the detector sees dt as elapsed time;
        // precision is 1, and meta, button and edge state and flags are 0.
        return MotionEvent.obtain(mDownTime, mDownTime + dt, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private List<String> take() {
        // Copies and then clears the log, so each assertion sees only the callbacks fired since
        // the previous take.
        List<String> out = new ArrayList<>(mEvents);
        mEvents.clear();
        return out;
    }

    @Test
    public void gesturesFromTouches() {
        SGestureDetector d = new SGestureDetector();
        d.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            public void onClicked(float x, float y) { mEvents.add("click " + x + "," + y); }
            public void onDoubleClicked(float x, float y) { mEvents.add("double"); }
            public void onSwipe(SGestureDetector.SwipeDirection x, SGestureDetector.SwipeDirection y) {
                mEvents.add("swipe " + x + " " + y);
            }
            public void onPinched(float scale, float x1, float y1, float x2, float y2) { mEvents.add("pinch " + scale); }
        });
        d.setOnExtGestureListener(new SGestureDetector.OnExtGestureListener() {
            public void onHoldStart(float x, float y) { mEvents.add("hold " + x + "," + y); }
            public boolean onHoldMove(float x, float y) { mEvents.add("move"); return true; }
            public void onHoldEnd() { mEvents.add("end"); }
            public void onPinchStart() { mEvents.add("pinchStart"); }
            public void onPinchEnd() { mEvents.add("pinchEnd"); }
        });

        // A single tap logs nothing within 100 ms, because the click is held back to see whether a
        // second tap follows; after a further second it appears with the press point.
        d.onTouchEvent(ev(ACTION_DOWN, 0, 10, 20));
        d.onTouchEvent(ev(ACTION_UP, 50, 10, 20));
        wait(100);
        assertEquals(0, mEvents.size());
        wait(1000);
        assertEquals(Arrays.asList("click 10.0,20.0"), take());

        d.onTouchEvent(ev(ACTION_DOWN, 0, 10, 20));
        d.onTouchEvent(ev(ACTION_UP, 50, 10, 20));
        wait(50);
        // The second tap lands 50 ms later and one pixel off, and yields one double event with no
        // click.
        d.onTouchEvent(ev(ACTION_DOWN, 0, 11, 20));
        d.onTouchEvent(ev(ACTION_UP, 50, 11, 20));
        wait(3000);
        assertEquals(Arrays.asList("double"), take());

        d.onTouchEvent(ev(ACTION_DOWN, 0, 30, 40));
        // Holding still for 2300 ms is not yet a hold, but 2500 ms is, so the hold threshold lies
        // between the two; it reports the press point.
        wait(2300);
        assertEquals(0, mEvents.size());
        wait(200);
        assertEquals(Arrays.asList("hold 30.0,40.0"), take());
        // During a hold, the listener's true from onHoldMove comes back from onTouchEvent, and
        // release then gives end.
        assertTrue(d.onTouchEvent(ev(ACTION_MOVE, 2500, 80, 40)));
        d.onTouchEvent(ev(ACTION_UP, 2600, 80, 40));
        wait(1000);
        assertEquals(Arrays.asList("move", "end"), take());

        d.onTouchEvent(ev(ACTION_DOWN, 0, 100, 100));
        // A straight drag 150 px down over 30 ms is a swipe with no horizontal direction.
        d.onTouchEvent(ev(ACTION_MOVE, 10, 100, 150));
        d.onTouchEvent(ev(ACTION_MOVE, 20, 100, 200));
        d.onTouchEvent(ev(ACTION_UP, 30, 100, 250));
        wait(3000);
        assertEquals(Arrays.asList("swipe NONE DOWN"), take());

        d.onTouchEvent(ev(ACTION_DOWN, 0, 100, 100));
        // The fingers start 100 px apart. The 0.2 px move still reports exactly 1.0, and 150 px
        // apart gives 150 / 100 = 1.5, between pinchStart and pinchEnd.
        d.onTouchEvent(ev(POINTER2_DOWN, 10, 100, 100, 200, 100));
        d.onTouchEvent(ev(ACTION_MOVE, 500, 100, 100, 200.2f, 100));
        d.onTouchEvent(ev(ACTION_MOVE, 1000, 100, 100, 250, 100));
        d.onTouchEvent(ev(POINTER2_UP, 1500, 100, 100, 250, 100));
        d.onTouchEvent(ev(ACTION_UP, 2000, 100, 100));
        wait(3000);
        assertEquals(Arrays.asList("pinchStart", "pinch 1.0", "pinch 1.5", "pinchEnd"), take());

        // A second press late in the first tap's window is still a double click.
        d.onTouchEvent(ev(ACTION_DOWN, 0, 10, 20));
        // The first press is held 300 ms before release, and the second press comes 50 ms after
        // it.
        wait(300);
        d.onTouchEvent(ev(ACTION_UP, 300, 10, 20));
        wait(50);
        d.onTouchEvent(ev(ACTION_DOWN, 0, 10, 20));
        wait(70);
        d.onTouchEvent(ev(ACTION_UP, 70, 10, 20));
        wait(3000);
        assertEquals(Arrays.asList("double"), take());

        // A cancelled press starts no hold; a cancelled hold ends.
        d.onTouchEvent(ev(ACTION_DOWN, 0, 30, 40));
        wait(100);
        d.onTouchEvent(ev(MotionEvent.ACTION_CANCEL, 100, 30, 40));
        wait(3000);
        assertEquals(0, mEvents.size());
        d.onTouchEvent(ev(ACTION_DOWN, 0, 30, 40));
        wait(2500);
        // Once a hold has begun, cancelling delivers end at once, with no wait needed.
        d.onTouchEvent(ev(MotionEvent.ACTION_CANCEL, 2500, 30, 40));
        assertEquals(Arrays.asList("hold 30.0,40.0", "end"), take());
    }

    @Test
    public void pinchAfterDoubleClickResetStartsFromTheReset() {
        View v = new View(mContext);
        SGestureDetector.Helper h = new SGestureDetector.Helper(v);
        // The listener logs each scale and applies it to the view through scaleOnPinch.
        h.setOnPinchListener((owner, scale) -> {
            mEvents.add("scale " + scale);
            h.scaleOnPinch(owner, scale);
        });
        // Each round spreads the fingers from 100 to 200 px apart, logging 1.0 then 2.0, and
        // scaleOnDoubleClick then returns 1. The second round logs the same pair, so the pinch
        // starts from the reset scale rather than the earlier 2.0.
        for (int i = 0; i < 2; i++) {
            h.onTouchEvent(ev(ACTION_DOWN, 0, 100, 100));
            h.onTouchEvent(ev(POINTER2_DOWN, 10, 100, 100, 200, 100));
            h.onTouchEvent(ev(ACTION_MOVE, 20, 100, 100, 300, 100));
            h.onTouchEvent(ev(POINTER2_UP, 30, 100, 100, 300, 100));
            h.onTouchEvent(ev(ACTION_UP, 40, 100, 100));
            assertEquals(1f, h.scaleOnDoubleClick(v, 1, 2, null), 0);
        }
        assertEquals(Arrays.asList("scale 1.0", "scale 2.0", "scale 1.0", "scale 2.0"), take());
    }
}
