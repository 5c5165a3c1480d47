/*
 * Checks that SConfigsBase settings are kept per name given to load and outlive a reload. It also
 * checks that the first load stays in force until Statics.reset, and that SAppInfo reads the app's
 * label and version from a built activity.
 */
package com.velsadex.slib.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.velsadex.period.Statics;
import com.velsadex.slib.activity.pay.SPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's stored settings, and the app's name and version. */
@RunWith(RobolectricTestRunner.class)
public class SConfigsBaseAppInfoTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset statics, so the first load below reads its store afresh.
        Statics.reset();
    }

    @Test
    public void settingsSurviveReloadAndFirstLoadWins() throws Exception {
        SConfigsBase.load(mContext, "first");
        assertEquals(0, SConfigsBase.getGuideStepId());
        assertEquals(SConfigsBase.FLASH_AUTO, SConfigsBase.getCameraFlashlight());
        assertFalse(SConfigsBase.isAlreadyScored());
        SConfigsBase.setGuideStepId(4);
        SConfigsBase.setAlreadyScored(true);

        // A second load without a reset keeps the "first" store in use, so the step set above
        // still reads 4.
        SConfigsBase.load(mContext, "second");
        assertEquals(4, SConfigsBase.getGuideStepId());

        Statics.reset();
        // After a reset the same name reads back what was written, so the values outlive a reload.
        SConfigsBase.load(mContext, "first");
        assertEquals(4, SConfigsBase.getGuideStepId());
        assertTrue(SConfigsBase.isAlreadyScored());

        Statics.reset();
        // The "second" store was never written, so its defaults come back.
        SConfigsBase.load(mContext, "second");
        assertEquals(0, SConfigsBase.getGuideStepId());
        assertFalse(SConfigsBase.isAlreadyScored());

        SUserAccInfo acc = SConfigsBase.getUserAccInfo();
        // Null is ignored and the current account object stays.
        SConfigsBase.setUserAccInfo(null);
        assertSame(acc, SConfigsBase.getUserAccInfo());
    }

    @Test
    public void appNameAndVersionFromPackageManager() {
        Activity a = Robolectric.buildActivity(SPayActivity.class).setup().get();
        assertEquals("Period Tracker", SAppInfo.getName(a));
        assertEquals("1.0", SAppInfo.getVer(a));
    }
}
