/*
 * Holds screen metrics in static fields and converts between dp and px with them. load must run
 * before the conversions, because they return -1 until density is set. The remaining helpers
 * adjust an activity's font-scale resources or its status bar.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SScreen {
    private final static String TAG = "SScreen";
    private final static boolean DEBUG = false;

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    public static float density = -1;

    public static void load(Context context) {
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }
    }

    /**
     * Unlike the Context overload, this also records the display size in pixels and the status bar
     * height taken from the library's own dimension resource.
     */
    public static void load(SActivityBase activity) {
        if (activity != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            density = metrics.density;

            Point size = new Point();
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();

            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            statusBarHeight = (int) activity.getResources().getDimension(R.dimen.status_bar_height);
        }
    }

    public static int dp2Px(float dp) {
        if (density < 0)
            return -1;
        // Adding 0.5 rounds to the nearest pixel; for example, density 2.75 turns 10 dp into 27.5
        // + 0.5 = 28 px.
        return (int)(dp * density + 0.5f);
    }

    public static float dpToPx(float dp) {
        if (density < 0)
            return -1;
        return dp * density;
    }

    public static float pxToDp(float px) {
        // Zero density is also rejected here to avoid dividing by zero.
        if (density <= 0)
            return -1;
        return px / density;
    }

    public static Resources getDefFontResources(Context context, Resources resources) {
        // setToDefaults gives the standard font scale, which replaces the user's setting in a copy
        // of the current configuration.
        Configuration configDef = new Configuration();
        Configuration config = new Configuration(resources.getConfiguration());

        configDef.setToDefaults();
        config.fontScale = configDef.fontScale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context ctx = context.createConfigurationContext(config);
            resources = ctx.getResources();
        } else {
            // Before API 17 the passed Resources object itself is updated, so every holder of it
            // sees the new font scale.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Versions before KitKat lack a translucent status flag, so the window goes fullscreen
            // instead.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
