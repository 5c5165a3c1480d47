/*
 * Measures the distance and direction between PointF values, with angles in radians normalised to
 * [0, 2π).
 */
package com.velsadex.slib.utils;

import android.graphics.PointF;
import android.support.annotation.NonNull;

public class SGeometry {
    private final static String TAG = "SGeometry";
    private final static boolean DEBUG = false;

    public static double distance(PointF a, PointF b) {
        if (a == null || b == null)
            return 0;
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    public static double radian(@NonNull PointF a, @NonNull PointF b) {
        double r;
        // A vertical pair is handled separately to avoid dividing by zero; identical points also
        // fall here and give π/2.
        if (b.x == a.x) {
            if (a.y > b.y) {
                r = 3 * Math.PI / 2;
            } else {
                r = Math.PI / 2;
            }
        } else {
            r = Math.atan((b.y - a.y) / (b.x - a.x));
            // atan only covers -π/2..π/2, so leftward vectors add π; for example, (0,0) to (-1,-1)
            // gives π/4 + π = 5π/4.
            if (a.x > b.x) {
                r += Math.PI;
            }

            if (r < 0) {
                r += 2 * Math.PI;
            }
        }
        return r;
    }

    public static double radian(@NonNull PointF a) {
        return radian(new PointF(0, 0), a);
    }
}
