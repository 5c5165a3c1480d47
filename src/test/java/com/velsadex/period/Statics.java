package com.velsadex.period;

import com.velsadex.slib.info.SConfigsBase;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next; the settings stores hold on to the
 * SharedPreferences of an earlier test's application. reset() makes the next load open this test's.
 */
public final class Statics {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {Configs.class, SConfigsBase.class}) {
            Field f = c.getDeclaredField("sSp");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
