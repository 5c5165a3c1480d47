/*
 * Drives the checkout screen under Robolectric. A caller screen launches it through
 * SPayActivity.startActivity with an amount and a description, and the captured intent then builds
 * the screen. The test checks the shown amount and text. It checks that the payment list keeps the
 * check mark on exactly one row as rows are tapped. It also checks that pressing the pay button
 * starts neither an activity nor a service.
 */
package com.velsadex.slib.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.period.R;
import com.velsadex.period.Statics;
import com.velsadex.slib.activity.SActivityBaseTextInputGenderSelTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The checkout screen. */
@RunWith(RobolectricTestRunner.class)
public class SPayActivityTest {
    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    /** The one row showing the check mark, or -1 when not exactly one does. */
    private static int checkedRow(RecyclerView list) {
        // Counting matches as well as remembering the row means zero checked rows and two checked
        // rows both come back as -1, so an assertion expecting a real row fails in either case.
        int row = -1;
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView iv = list.getChildAt(i).findViewById(R.id.slib_iv_check);
            // The row's state is read from the resource id its drawable was created from, which
            // the shadow records; any other drawable counts as unchecked.
            if (shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.img_pay_check) {
                row = i;
                count++;
            }
        }
        return count == 1 ? row : -1;
    }

    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // Idling the main looper runs whatever the click posted, so a checkedRow call afterwards
        // sees the updated rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkoutShowsOrderAndKeepsOneChoice() {
        // Any built screen can serve as the caller; the intent that startActivity fires is
        // captured by this caller's shadow.
        Activity caller = Robolectric.buildActivity(SActivityBaseTextInputGenderSelTest.Screen.class).setup().get();
        SPayActivity.startActivity(caller, 12.5f, "One month");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SPayActivity a = Robolectric.buildActivity(SPayActivity.class, intent).setup().get();
        // The amount is expected in the default locale's two-decimal form, so 12.5 gives "12.50"
        // in an English locale.
        assertEquals(String.format(Locale.getDefault(), "%.2f", 12.5f),
                ((TextView) a.findViewById(R.id.slib_avp_tv_amount)).getText().toString());
        assertEquals("One month", ((TextView) a.findViewById(R.id.slib_avp_tv_desc)).getText().toString());

        RecyclerView list = a.findViewById(R.id.avp_srv_pay_list);
        // The list lays out its rows in posted work, so the looper is idled before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals(0, checkedRow(list));
        // Tapping row 1 moves the mark there, tapping it again leaves the mark in place rather
        // than clearing it, and tapping row 0 moves it back.
        tap(list, 1);
        assertEquals(1, checkedRow(list));
        tap(list, 1);
        assertEquals(1, checkedRow(list));
        tap(list, 0);
        assertEquals(0, checkedRow(list));

        // After the pay button is pressed, nothing is queued as a started activity or service.
        a.findViewById(R.id.slib_avp_lay_btn).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
