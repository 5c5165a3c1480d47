/*
 * Checks static helpers for local clock minutes and day numbers, timestamp suffixes, plane
 * geometry, weighted picks, screen unit conversion and image files. Checks that depend on the time
 * zone swap the JVM default TimeZone and restore it in a finally block. The results follow the
 * default zone, so a zone left in place would skew later tests.
 */
package com.velsadex.slib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.velsadex.period.Statics;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.pay.SPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** SDateTime, SFileManager, SGeometry, SProbability and SScreen. */
@RunWith(RobolectricTestRunner.class)
public class SUtilsTest {
    /**
     * One assertion over the joined string shows every value when it fails.
     */
    static String j(Object... values) {
        return Arrays.toString(values);
    }

    @Test
    public void dateTimeCountsClockAndDaysInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // At UTC+8, second 0 is 08:00 local, 480 minutes, and 57660 is 00:01 on the next local
            // day. 57599 and 57600 sit either side of local midnight, days 0 and 1. getDepoch(0)
            // is expected to give today's local day, not day 0.
            assertEquals(j(480, 1, 0, 1, LocalDate.now(ZoneOffset.ofHours(8)).toEpochDay()), j(SDateTime.getClock(0),
                    SDateTime.getClock(86400 - 8 * 3600 + 60), SDateTime.getDepoch(86399 - 8 * 3600),
                    SDateTime.getDepoch(86400 - 8 * 3600), (long) SDateTime.getDepoch(0)));
            // In a zone where it is now 15:xx the suffix keeps the afternoon hour.
            int h = 15 - (int) (System.currentTimeMillis() / 3600000L % 24);
            // h = 15 - UTC hour lies in -8..15; 15 becomes -9, keeping a valid id such as
            // GMT-09:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", h > 14 ? h - 24 : h)));
            String suffix = SDateTime.getTimestampSuffix();
            // The hour is at offset 8 of the 14-character suffix; 16 allows for the hour turning
            // over between the zone switch and the call.
            assertTrue(suffix, suffix.startsWith("15", 8) || suffix.startsWith("16", 8));
            assertTrue(SDateTime.isTimestampSuffix(suffix));
        } finally {
            TimeZone.setDefault(zone);
        }
        // A suffix that is too short, or 14 characters with letters in them, is rejected.
        assertFalse(SDateTime.isTimestampSuffix("2024") || SDateTime.isTimestampSuffix("2024ab01120000"));
        // 1500 minutes is 25 hours and wraps to 01:00, and a negative time gives an empty string.
        // Day 0 was a Thursday, so weekday numbers count Sunday as 0 and day 3 is Sunday.
        assertEquals(j("01:00", "", 4, 0), j(SDateTime.getClockString(1500), SDateTime.getClockString(-1),
                SDateTime.getDepochWeekday(0), SDateTime.getDepochWeekday(3)));
        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.FEBRUARY, 4);
        // 7 is past Saturday and yields 0 instead of a resource id.
        assertEquals(j(R.string.slib_ww0, R.string.slib_ww6, 0), j(SDateTime.getWeekdayNameResId(sunday),
                SDateTime.getWeekdayNameResId(6), SDateTime.getWeekdayNameResId(7)));
    }

    @Test
    public void clockAndDaysTakeTheZonesOffsetAtThatInstant() {
        TimeZone zone = TimeZone.getDefault();
        int summer = (int) Instant.parse("2024-06-15T10:00:00Z").getEpochSecond();
        int winter = (int) Instant.parse("2024-01-20T23:30:00Z").getEpochSecond();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // 10:00 UTC under New York daylight saving (-4 h) is 06:00, 360 minutes; the standard
            // -5 h would give 300.
            assertEquals(360, SDateTime.getClock(summer));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // London is at UTC in winter, so 23:30 UTC stays 1410 minutes on the same day.
            assertEquals(j(1410, LocalDate.of(2024, 1, 20).toEpochDay()), j(SDateTime.getClock(winter), (long) SDateTime.getDepoch(winter)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void geometryAndProbability() {
        // A 3-4-5 right triangle, so the distance is 5.
        assertEquals(5, SGeometry.distance(new PointF(1, 1), new PointF(4, 5)), 1e-9);
        float[][] to = {{1, 0}, {0, 1}, {-1, 1}, {-1, -1}, {0, -1}, {1, -1}, {0, 0}};
        double[] quarters = {0, 1, 1.5, 2.5, 3, 3.5, 1};
        for (int i = 0; i < to.length; i++) {
            // Angles grow counter-clockwise from +x over [0, 2π); the zero vector gives π/2.
            assertEquals(quarters[i] * Math.PI / 2, SGeometry.radian(new PointF(to[i][0], to[i][1])), 1e-6);
        }
        // The pick follows the clock, so only certain outcomes are checked.
        assertEquals("[1, 0, 2, 0, false, true]", j(new SProbability(Arrays.asList(0, 5)).elect(),
                new SProbability(Arrays.asList(3, 0)).elect(), new SProbability(Arrays.asList(0, 0, 1)).elect(),
                new SProbability(Arrays.asList(0, 0)).elect(), SProbability.hit(0), SProbability.hit(100)));
        try {
            // hit takes a chance in percent; above 100 it throws IllegalArgumentException.
            SProbability.hit(101);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-xhdpi")
    public void screenConvertsSizes() throws Exception {
        Statics.reset();
        SPayActivity act = Robolectric.buildActivity(SPayActivity.class).setup().get();
        SScreen.load(act);
        // xhdpi is density 2, so 320 dp is 640 px. dp2Px rounds 20.6 to 21 while dpToPx keeps the
        // fraction, and 3 px is 1.5 dp.
        assertEquals(j(2f, 640, 48, 21, 20.6f, 1.5f), j(SScreen.density, SScreen.screenWidth, SScreen.statusBarHeight,
                SScreen.dp2Px(10.3f), SScreen.dpToPx(10.3f), SScreen.pxToDp(3)));
    }

    @Test
    public void fileManagerSavesAndLoadsImages() {
        Context app = RuntimeEnvironment.getApplication();
        String path = new File(app.getCacheDir(), "a/b/x.png").getPath();
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Saved, already there, replaced, no directory.
        assertEquals("[0, -4, 0, -6]", j(SFileManager.saveImageFile(path, bmp, 100, false), SFileManager.saveImageFile(path, bmp, 100, false),
                SFileManager.saveImageFile(path, bmp, 100, true), SFileManager.saveImageFile("x.png", bmp, 100, false)));
        // For 100x100 the sample size is 3, giving 100 by 66 (200 / 3 rounded down).
        Bitmap full = SFileManager.loadBitmapFromFile(path, 300, 300), small = SFileManager.loadBitmapFromFile(path, 100, 100);
        // 300 / 100 = 3: every third pixel.
        assertEquals("300 200 100 66", full.getWidth() + " " + full.getHeight() + " " + small.getWidth() + " " + small.getHeight());
        // A zero target width yields null.
        assertNull(SFileManager.loadBitmapFromFile(path, 0, 100));
        // 300 / 200 = 1 decodes full size, then the fit keeps the aspect ratio; a bitmap that fits is kept.
        Bitmap fit = SFileManager.loadBitmapFromFile(path, 200, 200);
        // 200 * 200 / 300 = 133.3, kept as 133.
        assertEquals("[200, 133]", j(fit.getWidth(), fit.getHeight()));
        assertTrue(SFileManager.getFitBitmap(bmp, 300, 200) == bmp);
    }
}
