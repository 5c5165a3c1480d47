/*
 * Checks what SActivityBase gives its subclasses: window flags, back key handling, font scale,
 * ads, permission requests, guide overlays and the rating prompt. It does so through small test
 * subclasses that set its protected flags or fill its permission list. STextInputActivity and
 * SGenderSelActivity are started through their static starters, then built by hand from the intent
 * they produce. Ad and scoring strategies and the account info are static, so tests set them as
 * needed and tearDown writes fixed values back. setUp clears cached preference stores so each test
 * reads its own application's settings.
 */
package com.velsadex.slib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.period.R;
import com.velsadex.period.Statics;
import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.strategy.SAdStrategy;
import com.velsadex.slib.strategy.SAskScoringStrategy;
import com.velsadex.slib.widget.SGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * What SActivityBase does for the screens built on it (test-only subclasses set its flags),
 * with SPermissions as it asks;
 * STextInputActivity and SGenderSelActivity, started as their callers do.
 */
@RunWith(RobolectricTestRunner.class)
public class SActivityBaseTextInputGenderSelTest {
    /**
     * The app's package name, which the base class writes as the start-from extra and uses in the
     * store link.
     */
    private static final String PKG = "com.velsadex.period";

    /**
     * Minimal subclass: a plain layout over the base class's behaviour, with its flags left as
     * they are.
     */
    public static class Screen extends SActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.slib_item_tab_nav);
        }
    }

    /**
     * Instance initializers run before onCreate, so the base class finds these flags already set
     * when it builds the window.
     */
    public static class Locked extends Screen {
        { fullscreen = true; keepScreenOn = true; disableBackKey = true; }
    }

    public static class FreeFont extends Screen {
        { allowSysFontScale = true; }
    }

    public static class WithAd extends Screen {
        { adActivityClass = SGenderSelActivity.class; }
    }

    public static class WithPermission extends Screen {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Filled after super.onCreate; the request seen in the permission test shows the base
            // class still reads the list afterwards.
            permissionList.addAll(Arrays.asList(Manifest.permission.VIBRATE, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO));
        }
    }

    /**
     * Turns on both the rating prompt and the account security ask.
     */
    public static class AskScoring extends Screen {
        { allowAskScoring = true; allowAskAccSecurity = true; }
    }

    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    @After
    public void tearDown() {
        // Strategies and account info are static and outlive each test, so the values tests change
        // are reset here.
        SAdStrategy.setup(10 * 60, 5);
        SAskScoringStrategy.setup(3, 10, 3);
        SConfigsBase.setUserAccInfo(new SUserAccInfo());
    }

    private static <T extends SActivityBase> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Sends a full back press, key down then key up, and reports whether the screen began
     * finishing.
     */
    private static boolean backKeyFinishes(SActivityBase a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    @Test
    public void windowFlagsBackKeyAndFontScale() {
        // System font scale 1.5 for both screens: Locked must pin it to 1.0, while FreeFont keeps
        // 1.5.
        RuntimeEnvironment.setFontScale(1.5f);
        Locked locked = start(Locked.class);
        int both = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        // Masks out all other flags so only the two flags under test are compared.
        assertEquals(both, locked.getWindow().getAttributes().flags & both);
        assertEquals(1.0f, locked.getResources().getConfiguration().fontScale, 0f);
        assertFalse(backKeyFinishes(locked));

        FreeFont free = start(FreeFont.class);
        assertEquals(0, free.getWindow().getAttributes().flags & both);
        assertEquals(1.5f, free.getResources().getConfiguration().fontScale, 0f);
        assertTrue(backKeyFinishes(free));
    }

    @Test
    public void adShownWhenDeniedButNotForInsidersOrVip() {
        // With setup(0, 0), the first create already starts the ad screen, which here is
        // SGenderSelActivity as WithAd names it.
        SAdStrategy.setup(0, 0);
        ActivityController<WithAd> c = Robolectric.buildActivity(WithAd.class).setup();
        Intent ad = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SGenderSelActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(PKG, ad.getStringExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM));
        // Coming back from the ad (an insider start) shows none; the resume after that does.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().resume();
        assertNotNull(shadowOf(c.get()).getNextStartedActivity());

        // A start marked as coming from this package shows no ad, while a start from another
        // package shows one.
        for (String from : new String[] {PKG, "other.app"}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), WithAd.class);
            WithAd a = Robolectric.buildActivity(WithAd.class, i.putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, from))
                    .setup().get();
            assertEquals(from.equals(PKG), shadowOf(a).getNextStartedActivity() == null);
        }

        // Within the interval after an ad was shown, none is shown.
        SAdStrategy.setup(600, 0);
        c.get().clearAdCounts();
        assertNull(shadowOf(start(WithAd.class)).getNextStartedActivity());
        SAdStrategy.setup(0, 0);
        // A VIP account shows no ad even under setup(0, 0).
        SConfigsBase.setUserAccInfo(new SUserAccInfo() {
            @Override
            public boolean isVip() {
                return true;
            }
        });
        assertNull(shadowOf(start(WithAd.class)).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsRequestedThenExplained() throws Exception {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // VIBRATE is granted up front, so only CAMERA and RECORD_AUDIO should be requested, in
        // list order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        ActivityController<WithPermission> c = Robolectric.buildActivity(WithPermission.class).setup();
        WithPermission a = c.get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(both, req.requestedPermissions);
        // A result under a different request code is ignored, so no toast appears.
        a.onRequestPermissionsResult(req.requestCode + 1, both, new int[] {-1, -1});
        assertNull(ShadowToast.getTextOfLatestToast());
        // -1 is PackageManager.PERMISSION_DENIED; the toast names the denied permissions in
        // request order.
        a.onRequestPermissionsResult(req.requestCode, both, new int[] {-1, -1});
        assertEquals("Please allow CAMERA, RECORD_AUDIO in the system settings.", ShadowToast.getTextOfLatestToast());
        // Still missing at the next resume: the screen gives up and closes.
        c.pause().resume();
        assertTrue(a.isFinishing());
        // Once destroyed, the screen is no longer held.
        c.pause().stop().destroy();
        // The waiting list is a private static field, read by reflection to show the destroyed
        // screen was taken off it.
        Field waiting = SPermissions.class.getDeclaredField("mWaitResultActivityList");
        waiting.setAccessible(true);
        assertFalse(((List<?>) waiting.get(null)).contains(a));

        // With every permission granted, no request is made and the screen stays open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        WithPermission granted = start(WithPermission.class);
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertFalse(granted.isFinishing());
    }

    @Test
    public void guideShownUntilTapped() {
        SGuideView.GuideInfo info = new SGuideView.GuideInfo();
        info.layoutResId = R.layout.slib_item_tab_nav;
        info.rectList.add(new RectF(0, 0, 100, 100));
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class);
        // Registered before setup so the guide is found when the screen is created.
        c.get().putIntoGuideMap(Screen.class, info);
        try {
            c.setup();
            ViewGroup decor = (ViewGroup) c.get().getWindow().getDecorView();
            // The guide overlay is added as the decor view's last child.
            SGuideView guide = (SGuideView) decor.getChildAt(decor.getChildCount() - 1);
            // A down and up at (50, 50) fall inside the 100 x 100 rect, which dismisses the guide;
            // idling runs the removal.
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 50, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof SGuideView);
            // The stored guide step becomes -1, and a later resume does not bring the overlay
            // back.
            assertEquals(-1, SConfigsBase.getGuideStepId());
            c.pause().resume();
            assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof SGuideView);
        } finally {
            // Cleared in finally so the guide entry cannot carry into later tests, even when an
            // assert fails.
            c.get().clearGuideMap();
        }
    }

    @Test
    public void rateAnswerMarksScoredAndOpensStore() {
        // setup(0, 100, 3) makes the prompt appear on the very first start.
        SAskScoringStrategy.setup(0, 100, 3);
        AskScoring a = start(AskScoring.class);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        assertEquals("Do you like Period Tracker?",
                ((TextView) decor.findViewById(R.id.slib_pmt_tv_title)).getText().toString());
        // The second answer marks the app as scored, removes the prompt and opens the store page
        // for the package.
        decor.findViewById(R.id.slib_pmt_stb_answer2).performClick();
        assertTrue(SConfigsBase.isAlreadyScored());
        assertNull(decor.findViewById(R.id.slib_pmt_tv_title));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());
    }

    @Test
    public void scoringPromptCountsOpensAndRefusals() {
        // With setup(1, 0, 1), the first start only counts the check and shows no prompt.
        SAskScoringStrategy.setup(1, 0, 1);
        ActivityController<AskScoring> c = Robolectric.buildActivity(AskScoring.class).setup();
        ViewGroup decor = (ViewGroup) c.get().getWindow().getDecorView();
        assertNull(decor.findViewById(R.id.slib_pmt_tv_title));
        assertEquals(1, SConfigsBase.getScoreCheckCount());

        // Resetting the last show time lets the next resume show the prompt. The first answer
        // counts a refusal and opens nothing.
        SConfigsBase.setLastShowAskScoreTime(0);
        c.pause().resume();
        decor.findViewById(R.id.slib_pmt_stb_answer1).performClick();
        assertEquals(1, SConfigsBase.getScoreSayNoCount());
        assertFalse(SConfigsBase.isAlreadyScored());
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // After that one refusal, no prompt appears again under these settings.
        SConfigsBase.setLastShowAskScoreTime(0);
        c.pause().resume();
        assertNull(decor.findViewById(R.id.slib_pmt_tv_title));
    }

    @Test
    public void textInputReturnsTypedTextWithinLimit() {
        Screen caller = start(Screen.class);
        // Request code 7, title, initial text, hint and a limit of 5. The initial text is cut to
        // the limit, so "hello world" becomes "hello".
        STextInputActivity.startActivityForResult(caller, 7, "Note", "hello world", "Type here", 5);
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, req.requestCode);
        assertEquals(PKG, req.intent.getStringExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM));
        STextInputActivity a = Robolectric.buildActivity(STextInputActivity.class, req.intent).setup().get();
        EditText text = a.findViewById(R.id.slib_tia_ste_text_input);
        TextView count = a.findViewById(R.id.slib_tia_tv_count);
        assertEquals("Note", ((TextView) a.findViewById(R.id.slib_tia_tv_title)).getText().toString());
        assertEquals("Type here", text.getHint().toString());
        assertEquals("hello", text.getText().toString());
        assertEquals("(5/5)", count.getText().toString());
        text.setText("hi");
        assertEquals("(2/5)", count.getText().toString());
        // Appending to "hi" gives "hi there", which is cut to the five characters "hi th" that
        // done then returns.
        text.append(" there");
        assertEquals("(5/5)", count.getText().toString());
        a.findViewById(R.id.slib_tia_sib_done).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("hi th", shadowOf(a).getResultIntent().getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT));

        // No limit: no counter; back returns the text too.
        STextInputActivity.startActivityForResult(caller, 1, "T", "", "", 0);
        // Limit 0 leaves the counter text empty.
        ActivityController<STextInputActivity> c = Robolectric.buildActivity(STextInputActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        a = c.get();
        ((EditText) a.findViewById(R.id.slib_tia_ste_text_input)).setText("a long note");
        c.pause().stop().restart().start().resume(); // to another app and back: the edit stays
        assertEquals("", ((TextView) a.findViewById(R.id.slib_tia_tv_count)).getText().toString());
        a.findViewById(R.id.slib_tia_sib_back).performClick();
        assertEquals("a long note", shadowOf(a).getResultIntent().getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT));
    }

    @Test
    public void genderChoiceIsTheResultCode() {
        Screen caller = start(Screen.class);
        // Rows and result codes pair by index: male, female, then back for cancel.
        int[] rows = {R.id.slib_gsa_lay_male, R.id.slib_gsa_lay_female, R.id.slib_gsa_sib_back};
        int[] codes = {SGenderSelActivity.RESULT_CODE_MALE, SGenderSelActivity.RESULT_CODE_FEMALE,
                SGenderSelActivity.RESULT_CODE_CANCEL};
        for (int i = 0; i < rows.length; i++) {
            // Each round starts a new selector with request code 3 and taps one row, whose code
            // becomes the result code.
            SGenderSelActivity.startActivityForResult(caller, 3);
            ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
            assertEquals(3, req.requestCode);
            SGenderSelActivity a = Robolectric.buildActivity(SGenderSelActivity.class, req.intent).setup().get();
            a.findViewById(rows[i]).performClick();
            assertTrue(a.isFinishing());
            assertEquals(codes[i], shadowOf(a).getResultCode());
        }
    }
}
