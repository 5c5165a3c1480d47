/*
 * Draws arrows of a few fixed shapes on an Android Canvas from a start point to an end point. Each
 * shape is a table of vertices in a local frame with the tip on the +y axis, and each table is
 * converted once into (length, angle) pairs. drawArrow scales a shape by the square root of the
 * start-to-end distance times a size factor, and setPath rotates and places its vertices into two
 * reusable Path objects. A table with more than two entries becomes a polygon with optional
 * quadratic corners, a two-entry table becomes a circle at the tip, and an optional tail table
 * adds a second path. The paths are static and rebuilt on every call, so calls must not overlap.
 */
package com.velsadex.slib.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.velsadex.slib.utils.SGeometry;

@SuppressWarnings("unused")
public class SArrows {
    private static final String TAG = "SArrows";
    private static final boolean DEBUG = false;

    private static final float PATH_TYPE_ARC_CIRCLE = -1f;

    public static final int ARROW_ID_CHIC = 0;
    public static final int ARROW_ID_THICK = 1;
    public static final int ARROW_ID_THIN = 2;
    public static final int ARROW_ID_PIN = 3;

    public static final int ARROW_ID_MAX = ARROW_ID_PIN + 1;

    //chic
    private static final PointF[] _VTS_CHIC = new PointF[] {
            new PointF(0, 625),
            new PointF(98, 464),
            new PointF(33, 477),
            new PointF(10, 0),
            new PointF(10, -10),
            new PointF(0, -10),
            new PointF(-10, -10),
            new PointF(-10, 0),
            new PointF(-33, 477),
            new PointF(-98, 464),
    };

    /**
     * Polar form of the chic table: x holds the vertex distance and y its angle from
     * SGeometry.radian. A negated x marks a control point for a quadratic curve to the next
     * vertex, here the two rounded corners of the butt. Entry 0 is the tip, and its length is the
     * reference length that gets stretched to reach the end point.
     */
    private static final PointF[] VECTORS_CHIC = new PointF[] {
            new PointF(_VTS_CHIC[0].length(), (float) SGeometry.radian(_VTS_CHIC[0])),
            new PointF(_VTS_CHIC[1].length(), (float) SGeometry.radian(_VTS_CHIC[1])),
            new PointF(_VTS_CHIC[2].length(), (float) SGeometry.radian(_VTS_CHIC[2])),
            new PointF(_VTS_CHIC[3].length(), (float) SGeometry.radian(_VTS_CHIC[3])),
            new PointF(-_VTS_CHIC[4].length(), (float) SGeometry.radian(_VTS_CHIC[4])),
            new PointF(_VTS_CHIC[5].length(), (float) SGeometry.radian(_VTS_CHIC[5])),
            new PointF(-_VTS_CHIC[6].length(), (float) SGeometry.radian(_VTS_CHIC[6])),
            new PointF(_VTS_CHIC[7].length(), (float) SGeometry.radian(_VTS_CHIC[7])),
            new PointF(_VTS_CHIC[8].length(), (float) SGeometry.radian(_VTS_CHIC[8])),
            new PointF(_VTS_CHIC[9].length(), (float) SGeometry.radian(_VTS_CHIC[9])),
    };

    //thick
    private static final PointF[] _VTS_THICK = new PointF[] {
            new PointF(0, 497),
            new PointF(52, 418),
            new PointF(14, 418),
            new PointF(14, 0),
            new PointF(-14, 0),
            new PointF(-14, 418),
            new PointF(-52, 418),
    };

    /**
     * Same polar form as the chic table but with no negated lengths, so the outline is made only
     * of straight lines.
     */
    private static final PointF[] VECTORS_THICK = new PointF[] {
            new PointF(_VTS_THICK[0].length(), (float) SGeometry.radian(_VTS_THICK[0])),
            new PointF(_VTS_THICK[1].length(), (float) SGeometry.radian(_VTS_THICK[1])),
            new PointF(_VTS_THICK[2].length(), (float) SGeometry.radian(_VTS_THICK[2])),
            new PointF(_VTS_THICK[3].length(), (float) SGeometry.radian(_VTS_THICK[3])),
            new PointF(_VTS_THICK[4].length(), (float) SGeometry.radian(_VTS_THICK[4])),
            new PointF(_VTS_THICK[5].length(), (float) SGeometry.radian(_VTS_THICK[5])),
            new PointF(_VTS_THICK[6].length(), (float) SGeometry.radian(_VTS_THICK[6])),
    };

    //thin
    private static final PointF[] _VTS_THIN = new PointF[] {
            new PointF(0, 597),
            new PointF(70, 527),
            new PointF(54, 510),
            new PointF(12, 551),
            new PointF(12, 0),
            new PointF(-12, 0),
            new PointF(-12, 551),
            new PointF(-54, 510),
            new PointF(-70, 527),
    };

    private static final PointF[] VECTORS_THIN = new PointF[] {
            new PointF(_VTS_THIN[0].length(), (float) SGeometry.radian(_VTS_THIN[0])),
            new PointF(_VTS_THIN[1].length(), (float) SGeometry.radian(_VTS_THIN[1])),
            new PointF(_VTS_THIN[2].length(), (float) SGeometry.radian(_VTS_THIN[2])),
            new PointF(_VTS_THIN[3].length(), (float) SGeometry.radian(_VTS_THIN[3])),
            new PointF(_VTS_THIN[4].length(), (float) SGeometry.radian(_VTS_THIN[4])),
            new PointF(_VTS_THIN[5].length(), (float) SGeometry.radian(_VTS_THIN[5])),
            new PointF(_VTS_THIN[6].length(), (float) SGeometry.radian(_VTS_THIN[6])),
            new PointF(_VTS_THIN[7].length(), (float) SGeometry.radian(_VTS_THIN[7])),
            new PointF(_VTS_THIN[8].length(), (float) SGeometry.radian(_VTS_THIN[8])),
    };

    //pin
    private static final PointF[] _VTS_PIN = new PointF[] {
            new PointF(0, 487),
            new PointF(0, 455),
    };

    /**
     * With only two entries setPath draws a circle, whose radius before scaling is the gap between
     * the two lengths (487 - 455 = 32).
     */
    private static final PointF[] HEAD_VECTORS_PIN = new PointF[] {
            new PointF(_VTS_PIN[0].length(), (float) SGeometry.radian(_VTS_PIN[0])),
            new PointF(_VTS_PIN[1].length(), (float) SGeometry.radian(_VTS_PIN[1])),
    };

    /**
     * Indexed by arrow id, so its order and size must match the ARROW_ID constants and
     * ARROW_ID_MAX.
     */
    private static final PointF[][] HEAD_VECTORS = new PointF[][] {
            VECTORS_CHIC,
            VECTORS_THICK,
            VECTORS_THIN,
            HEAD_VECTORS_PIN,
    };

    //pin tail
    private static final PointF[] _T_VTS_PIN = new PointF[] {
            new PointF(-7, 455),
            new PointF(-7, 0),
            new PointF(7, 0),
            new PointF(7, 455),
    };

    /**
     * A rectangle of half-width 7 from the start point up to the inner edge of the pin circle; it
     * is placed using the pin head's tip length as reference.
     */
    private static final PointF[] TAIL_VECTORS_PIN = new PointF[] {
            new PointF(_T_VTS_PIN[0].length(), (float) SGeometry.radian(_T_VTS_PIN[0])),
            new PointF(_T_VTS_PIN[1].length(), (float) SGeometry.radian(_T_VTS_PIN[1])),
            new PointF(_T_VTS_PIN[2].length(), (float) SGeometry.radian(_T_VTS_PIN[2])),
            new PointF(_T_VTS_PIN[3].length(), (float) SGeometry.radian(_T_VTS_PIN[3])),
    };

    /**
     * Indexed by arrow id like HEAD_VECTORS; a null entry leaves the tail path empty, and
     * drawArrow then skips it.
     */
    private static final PointF[][] TAIL_VECTORS = new PointF[][] {
            null,
            null,
            null,
            TAIL_VECTORS_PIN,
    };

    /**
     * Shared by every drawArrow call and overwritten each time.
     */
    private static Path sPathHead = new Path();
    private static Path sPathTail = new Path();
    /**
     * Carries a pending control point from one loop pass in setPath to the next without
     * allocating.
     */
    private static PointF sCtrlPoint = new PointF();

    /**
     * Returns without drawing if any argument is out of range. For a chic arrow 1250 pixels long
     * with size 1, ratio is 1250 / 625 = 2 and scale is sqrt(2) ≈ 1.41.
     */
    public static void drawArrow(Canvas canvas, int id, PointF start, PointF end, float size, Paint[] paints) {
        if ((canvas == null) || (id < 0) || (id >= ARROW_ID_MAX) ||
                (start == null) || (end == null) || (size <= 0f) || (paints == null)) return;
        PointF[] headVectors = HEAD_VECTORS[id];
        PointF[] tailVectors = TAIL_VECTORS[id];
        double ratio = SGeometry.distance(start, end) / headVectors[0].x;
        // Head size grows only with the square root of arrow length, so long arrows get heads that
        // are not proportionally huge.
        double scale = Math.pow(ratio, 0.5) * size;

        double radian = SGeometry.radian(start, end);
        setPath(sPathHead, headVectors, start, radian, headVectors[0].x, ratio, scale);
        // Reset here so a pin tail from an earlier call is not drawn again for a shape without a
        // tail.
        sPathTail.reset();
        if (tailVectors != null) setPath(sPathTail, tailVectors, start, radian, headVectors[0].x, ratio, scale);

        // Paints are drawn from last to first, so paints[0] lands on top, and null entries are
        // skipped.
        for (int i = paints.length - 1; i >= 0; i --) {
            Paint paint = paints[i];
            if (paint == null) continue;
            canvas.drawPath(sPathHead, paint);
            if (!sPathTail.isEmpty()) canvas.drawPath(sPathTail, paint);
        }
    }

    public static void drawArrow(Canvas canvas, int id, PointF start, PointF end, float size, Paint paint, Paint innerPaint) {
        if (paint == null) return;
        // innerPaint may be null; when present it is drawn first, under paint.
        Paint[] paints = new Paint[] {paint, innerPaint};
        drawArrow(canvas, id, start, end, size, paints);
    }

    private static void setPath(@NonNull Path path, @NonNull PointF[] vectors, @NonNull PointF start, double radian, double length, double ratio, double scale) {
        path.reset();
        length *= ratio;
        // Polygon branch. Dividing scale by ratio cancels the ratio already multiplied into each
        // r, so the net head scale stays sqrt(ratio) * size.
        if (vectors.length > 2) {
            //R_angle' = atan(s*r*sin(R_angle) / [(1-s)*L + s*r*cos(R_angle)]), R = s*r*sin(R_angle) / sin(R_angle')
            scale /= ratio;

            double R_angle, R;
            PointF ctrlPoint = null;
            float beginX, beginY;
            beginX = 0;
            beginY = 0;

            for (PointF vector : vectors) {
                float r = vector.x * (float) ratio;
                if (r < 0) r = -r;
                float x, y;
                // Offset of the vertex angle from the arrow axis; at a quarter turn or beyond, the
                // vertex lies level with or behind the start point.
                R_angle = vector.y - Math.PI / 2;
                // Such vertices are scaled about the start point. For chic (10,0) with ratio 2 and
                // size 1, r = 20 and R ≈ 14.1.
                if ((R_angle <= -Math.PI / 2) || (R_angle >= Math.PI / 2)) R = (float) (r * scale);
                else {
                    // Forward vertices are scaled about the tip instead: keeping the lateral
                    // offset h and using the axial position (1-s)L + s·r·cos puts the tip exactly
                    // at distance L, which is the end point. For chic (98,464) with ratio 2 and
                    // size 1, its 161 units behind the tip become about 228, and its 98 units
                    // sideways become about 139.
                    double h = Math.sin(R_angle) * scale * r;
                    R_angle = Math.atan(h / ((1 - scale) * length + Math.cos(R_angle) * scale * r));
                    R = (float) (h / Math.sin(R_angle));
                }
                // Subtracting the offset from the start-to-end angle turns the local frame into
                // screen coordinates.
                R_angle = (float) (radian - R_angle);
                x = start.x + (float) (R * Math.cos(R_angle));
                y = start.y + (float) (R * Math.sin(R_angle));
                // A control point is only stored here; the next regular vertex uses it in quadTo.
                if (vector.x < 0) {
                    ctrlPoint = sCtrlPoint;
                    ctrlPoint.set(x, y);
                    continue;
                }

                // The first regular vertex starts the outline and is remembered so the outline can
                // be closed back to it.
                if (path.isEmpty()) {
                    beginX = x;
                    beginY = y;
                    path.moveTo(x, y);
                    continue;
                }

                if (ctrlPoint != null) {
                    path.quadTo(ctrlPoint.x, ctrlPoint.y, x, y);
                    ctrlPoint = null;
                } else path.lineTo(x, y);
            }
            path.lineTo(beginX, beginY);

        } else if (vectors.length == 2) {
            // Circle branch. The two entries are compared in polar form, so with equal angles
            // their distance is just the difference of their lengths.
            PointF arc = vectors[0];
            // scale is not divided by ratio in this branch, so the pin radius is 32 · sqrt(ratio)
            // · size.
            float r = (float) (SGeometry.distance(vectors[1], arc) * scale);
            float x, y;
            // The centre sits r short of the tip so the circle touches the end point. For 974
            // pixels at size 1: ratio is 2, r ≈ 45.3, and the centre is ≈ 928.7 from start.
            length = arc.x * (float) ratio - r;
            x = start.x + (float) (length * Math.cos(radian));
            y = start.y + (float) (length * Math.sin(radian));
            path.moveTo(x, y);
            path.addCircle(x, y, r, Path.Direction.CCW);
        }
    }
}
