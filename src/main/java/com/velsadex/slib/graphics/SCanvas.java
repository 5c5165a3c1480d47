/*
 * Draws shapes onto an Android Canvas: a smoothed path through touch points, single hexagons, a
 * grid of squares, and two honeycomb layouts, one as rings around a center and one tiling a
 * rectangle. Both honeycomb layouts get their geometry from DrawHexagonUnit, with one
 * implementation for pointy-top hexagons and one for flat-top ones; it supplies neighbour steps,
 * grid snapping and the zigzag order in which a rectangle is filled. The scratch objects (paths,
 * points, the center rectangle) are static and reused, so a returned Path or PointF is overwritten
 * by the next call and the class must be used from one thread at a time.
 */
package com.velsadex.slib.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

public class SCanvas {
    private static final String TAG = "SCanvas";
    private static final boolean DEBUG = false;

    /**
     * Direction in which each ring of the ring honeycomb starts: one step right for pointy-top,
     * one step up for flat-top.
     */
    private static final int DIR_LEVEL_INIT = 4;
    /**
     * A regular hexagon of circumradius q has inradius q·SQRT3/2, so side-by-side centers sit
     * q·SQRT3 apart.
     */
    private static final float SQRT3 = (float)Math.sqrt(3);
    /**
     * Scratch point returned by every getRelatedCenter call; callers copy its coordinates before
     * the next call.
     */
    private static PointF sPointF = new PointF();
    /**
     * Holds the current line start apart from sPointF, so stepping along a line does not overwrite
     * it.
     */
    private static PointF sLineStartCenter = new PointF();
    private static PointF sCenter = new PointF();
    /**
     * Grid-snapped area of centers, shared by the square matrix and the rectangle honeycomb.
     */
    private static RectF sCenterBounds = new RectF();

    private static Path sDoodlePath = new Path();
    /**
     * Returns null for a null list or fewer than two points. Each segment is a quadratic curve
     * whose control point is the previous point and whose end is the midpoint to the current one,
     * so corners are rounded; the final lineTo reaches the last point, which the midpoints never
     * hit. Example: (0,0),(10,0),(10,10) give a curve to (5,0), a curve with control (10,0) to
     * (10,5), then a line to (10,10).
     */
    public static Path getDoodlePath(List<PointF> points) {
        if ((points == null) || (points.size() <= 1)) {
            return null;
        }

        sDoodlePath.reset();
        PointF lastPoint = points.get(0);
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                sDoodlePath.moveTo(point.x, point.y);
            } else {
                sDoodlePath.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + point.x) / 2, (lastPoint.y + point.y) / 2);
            }
            lastPoint = point;
        }
        sDoodlePath.lineTo(lastPoint.x, lastPoint.y);

        return sDoodlePath;
    }

    private static Path sHexagonUnitPath = new Path();
    /**
     * Draws a regular hexagon of circumradius q centered at (cx, cy); nothing is drawn when canvas
     * or paint is null. vertical puts vertices at top and bottom, otherwise at left and right.
     * Example: q = 10, vertical gives (cx, cy−10), (cx+8.66, cy−5), (cx+8.66, cy+5), mirrored on
     * the left.
     */
    public static void drawHexagon(Canvas canvas, float q, float cx, float cy, boolean vertical, Paint paint) {
        if ((canvas == null) || (paint == null)) {
            return;
        }

        sHexagonUnitPath.reset();
        if (vertical) {
            sHexagonUnitPath.moveTo(cx, cy - q);
            sHexagonUnitPath.lineTo(cx + q * SQRT3 / 2, cy - q / 2);
            sHexagonUnitPath.lineTo(cx + q * SQRT3 / 2, cy + q / 2);
            sHexagonUnitPath.lineTo(cx, cy + q);
            sHexagonUnitPath.lineTo(cx - q * SQRT3 / 2, cy + q / 2);
            sHexagonUnitPath.lineTo(cx - q * SQRT3 / 2, cy - q / 2);
            sHexagonUnitPath.lineTo(cx, cy - q);
        } else {
            sHexagonUnitPath.moveTo(cx - q, cy);
            sHexagonUnitPath.lineTo(cx - q / 2, cy + q * SQRT3 / 2);
            sHexagonUnitPath.lineTo(cx + q / 2, cy + q * SQRT3 / 2);
            sHexagonUnitPath.lineTo(cx + q, cy);
            sHexagonUnitPath.lineTo(cx + q / 2, cy - q * SQRT3 / 2);
            sHexagonUnitPath.lineTo(cx - q / 2, cy - q * SQRT3 / 2);
            sHexagonUnitPath.lineTo(cx - q, cy);
        }

        canvas.drawPath(sHexagonUnitPath, paint);
    }

    /**
     * Supplies a color from a hexagon's ring id: 0 is the center, then ids count outward ring by
     * ring.
     */
    public static interface ColorByIdCallback {
        int getColor(int id);
    }
    /**
     * Supplies a color from a cell center given in offset (ox, oy) coordinates, rounded to whole
     * pixels.
     */
    public static interface ColorByCenterCallback {
        int getColor(int cx, int cy);
    }

    /**
     * Orientation-specific geometry for both honeycomb methods. Directions 0–5 index the six
     * neighbours; the q passed to the geometric methods is the center distance parameter, not the
     * drawn radius.
     */
    private static interface DrawHexagonUnit {
        void draw(@NonNull Canvas canvas, float q, float cx, float cy, @NonNull Paint paint);
        PointF getRelatedCenter(float cx, float cy, float q, int dir, int steps);
        int getCenterBounds(@NonNull RectF centerBounds, @NonNull RectF bounds, float ox, float oy, float q);
        PointF getLineStart(@NonNull RectF centerBounds, PointF lastCenter, int dir, float q);
        int getNextDirInLine(int dir);
    }
    /**
     * Pointy-top layout: neighbours lie q·SQRT3 apart horizontally and diagonals move (q·SQRT3/2,
     * 3q/2); fill lines run downward as zigzag columns.
     */
    private static DrawHexagonUnit sDrawHexagonUnitVertical = new DrawHexagonUnit() {
        @Override
        public void draw(@NonNull Canvas canvas, float q, float cx, float cy, @NonNull Paint paint) {
            drawHexagon(canvas, q, cx, cy, true, paint);
        }

        // Snaps the bounds, in offset coordinates, to half-columns of q·SQRT3/2 and rows of 3q/2,
        // then subtracts the offset again; right and bottom get one extra grid step so partly
        // visible edge cells are still reached. The return is the starting direction: 5 on even
        // half-columns, 0 on odd ones, which sets the zigzag phase.
        @Override
        public int getCenterBounds(@NonNull RectF centerBounds, @NonNull RectF bounds, float ox, float oy, float q) {
            float cx = bounds.left + ox;
            float cy = bounds.top + oy;
            int xc = (int)Math.floor(cx / (q * SQRT3 / 2));
            float left = xc * q * SQRT3 / 2 - ox;
            float top = (float)Math.floor(cy / (q * 3 / 2)) * q * 3 / 2 - oy;
            float right = (int)Math.ceil((bounds.right + ox) / (q * SQRT3 / 2) + 1) * q * SQRT3 / 2 - ox;
            float bottom = (float)Math.ceil((bounds.bottom + oy)/ (q * 3 / 2) + 1) * q * 3 / 2 - oy;
            centerBounds.set(left, top, right, bottom);
            return (xc % 2 == 0)? 5 : 0;
        }

        /*
        dir: 0-5, one of the six neighbour directions
         */
        @Override
        public PointF getRelatedCenter(float cx, float cy, float q, int dir, int steps) {
            // Directions: 1 left, 4 right, 0 down-left, 5 down-right, 3 up-right, 2 up-left. With
            // steps ≤ 0 the center comes back unchanged for any dir; an unknown dir with positive
            // steps gives null.
            if (steps > 0) {
                switch (dir) {
                    case 1:
                        cx -= q * SQRT3 * steps;
                        break;
                    case 0:
                        cx -= q * SQRT3 * steps / 2;
                        cy += q * 3 * steps / 2;
                        break;
                    case 5:
                        cx += q * SQRT3 * steps / 2;
                        cy += q * 3 * steps / 2;
                        break;
                    case 4:
                        cx += q * SQRT3 * steps;
                        break;
                    case 3:
                        cx += q * SQRT3 * steps / 2;
                        cy -= q * 3 * steps / 2;
                        break;
                    case 2:
                        cx -= q * SQRT3 * steps / 2;
                        cy -= q * 3 * steps / 2;
                        break;
                    default:
                        return null;
                }
            }

            sPointF.set(cx, cy);
            return sPointF;
        }

        // The first column starts at the snapped top-left corner, moved right half a column when
        // dir is 0; each later one starts a full neighbour distance right of the previous start.
        // Null past the right edge ends the fill.
        @Override
        public PointF getLineStart(@NonNull RectF centerBounds, PointF lastCenter, int dir, float q) {
            float lineStartX, lineStartY;
            if (lastCenter == null) {
                lineStartX = centerBounds.left;
                lineStartY = centerBounds.top;
                if (dir == 0) {
                    lineStartX += q * SQRT3 / 2;
                }
            } else {
                lineStartX = lastCenter.x + q * SQRT3;
                lineStartY = lastCenter.y;
            }
            if (lineStartX > centerBounds.right) {
                return null;
            }

            sLineStartCenter.set(lineStartX, lineStartY);
            return sLineStartCenter;
        }

        // Alternates 0 and 5 so a line zigzags down-left, down-right; any other dir maps to 0.
        @Override
        public int getNextDirInLine(int dir) {
            return (dir == 0)? 5 : 0;
        }
    };
    /**
     * Flat-top layout, the pointy-top one transposed: neighbours lie q·SQRT3 apart vertically,
     * diagonals move (3q/2, q·SQRT3/2), and fill lines run rightward as zigzag rows.
     */
    private static DrawHexagonUnit sDrawHexagonUnitHorizontal = new DrawHexagonUnit() {
        @Override
        public void draw(@NonNull Canvas canvas, float q, float cx, float cy, @NonNull Paint paint) {
            drawHexagon(canvas, q, cx, cy, false, paint);
        }

        // Same snapping with axes swapped: half-rows of q·SQRT3/2 in y, columns of 3q/2 in x. The
        // starting direction is 0 on even half-rows and 5 on odd ones, the reverse of the
        // pointy-top parity.
        @Override
        public int getCenterBounds(@NonNull RectF centerBounds, @NonNull RectF bounds, float ox, float oy, float q) {
            float cx = bounds.left + ox;
            float cy = bounds.top + oy;
            int yc = (int)Math.floor(cy / (q * SQRT3 / 2));
            float left = (float)Math.floor(cx / (q * 3 / 2)) * q * 3 / 2 - ox;
            float top = yc * q * SQRT3 / 2 - oy;
            float right = (float)Math.ceil((bounds.right + ox) / (q * 3 / 2) + 1) * q * 3 / 2 - ox;
            float bottom = (int)Math.ceil((bounds.bottom + oy) / (q * SQRT3 / 2) + 1) * q * SQRT3 / 2 - oy;
            centerBounds.set(left, top, right, bottom);
            return (yc % 2 == 0)? 0 : 5;
        }

        /*
        dir: 0-5, one of the six neighbour directions
         */
        @Override
        public PointF getRelatedCenter(float cx, float cy, float q, int dir, int steps) {
            // Directions: 1 down, 4 up, 0 right-down, 5 right-up, 3 left-up, 2 left-down.
            if (steps > 0) {
                switch (dir) {
                    case 1:
                        cy += q * SQRT3 * steps;
                        break;
                    case 0:
                        cx += q * 3 * steps / 2;
                        cy += q * SQRT3 * steps / 2;
                        break;
                    case 5:
                        cx += q * 3 * steps / 2;
                        cy -= q * SQRT3 * steps / 2;
                        break;
                    case 4:
                        cy -= q * SQRT3 * steps;
                        break;
                    case 3:
                        cx -= q * 3 * steps / 2;
                        cy -= q * SQRT3 * steps / 2;
                        break;
                    case 2:
                        cx -= q * 3 * steps / 2;
                        cy += q * SQRT3 * steps / 2;
                        break;
                    default:
                        return null;
                }
            }

            sPointF.set(cx, cy);
            return sPointF;
        }

        // The first row starts at the top-left, shifted down half a row when dir is 0; later rows
        // start a full neighbour distance below the previous start, and null past the bottom ends
        // the fill.
        @Override
        public PointF getLineStart(@NonNull RectF centerBounds, PointF lastCenter, int dir, float q) {
            float lineStartX, lineStartY;
            if (lastCenter == null) {
                lineStartX = centerBounds.left;
                lineStartY = centerBounds.top;
                if (dir == 0) {
                    lineStartY += q * SQRT3 / 2;
                }
            } else {
                lineStartX = lastCenter.x;
                lineStartY = lastCenter.y + q * SQRT3;
            }
            if (lineStartY > centerBounds.bottom) {
                return null;
            }

            sLineStartCenter.set(lineStartX, lineStartY);
            return sLineStartCenter;
        }

        @Override
        public int getNextDirInLine(int dir) {
            return (dir == 0)? 5 : 0;
        }
    };

    /**
     * The left and top borders, less half a step, are rounded up to a multiple of q in offset
     * coordinates and converted back. Example: bounds.left 0, ox 23, q 10 gives ceil(1.8)·10 − 23
     * = −3, a square overlapping the left edge. Right and bottom only gain half a step, as loop
     * limits.
     */
    private static RectF getSquareMatrixBoundsCenter(@NonNull RectF bounds, float ox, float oy, float q) {
        float left = bounds.left + ox - q / 2; //move to left border
        float top = bounds.top + oy - q / 2; //move to top border
        left = (float)Math.ceil(left / q) * q - ox; //snap to grid, then back to local coordinates
        top = (float)Math.ceil(top / q) * q - oy; //snap to grid, then back to local coordinates
        float right = bounds.right + q / 2;
        float bottom = bounds.bottom + q / 2;
        sCenterBounds.set(left, top, right, bottom);
        return sCenterBounds;
    }

    /**
     * Tiles bounds with squares of side q separated by split, on a grid fixed in offset space so
     * changing (ox, oy) pans the pattern. Returns without drawing on null canvas, bounds or paint,
     * or q ≤ 0. Each square is cut to bounds and colored by the callback at its center, or opaque
     * black without one.
     */
    public static void drawSquareMatrix(Canvas canvas, RectF bounds, float ox, float oy, float q, float split, Paint paint, ColorByCenterCallback callback) {
        if ((canvas == null) || (bounds == null) || (q <= 0) || (paint == null)) {
            return;
        }

        // A negative split counts as 0, so the step is never below q.
        if (split < 0) {
            split = 0;
        }
        float step = q + split;

        RectF centerBounds = getSquareMatrixBoundsCenter(bounds, ox, oy, step);
        for (float y = centerBounds.top; y < centerBounds.bottom; y += step) {
            for (float x = centerBounds.left; x < centerBounds.right; x += step) {
                float l = x - q / 2;
                if (l < bounds.left) {
                    l = bounds.left;
                }
                float t = y - q / 2;
                if (t < bounds.top) {
                    t = bounds.top;
                }
                float r = x + q / 2;
                if (r > bounds.right) {
                    r = bounds.right;
                }
                float b = y + q / 2;
                if (b > bounds.bottom) {
                    b = bounds.bottom;
                }
                int color = 0xFF000000;
                if (callback != null) {
                    color = callback.getColor((int)(ox + x + 0.5f), (int)(oy + y + 0.5f));
                }
                paint.setColor(color);
                // Adding 0.5 before the int cast rounds non-negative edges to the nearest pixel.
                canvas.drawRect((int)(l + 0.5f), (int)(t + 0.5f), (int)(r + 0.5f), (int)(b + 0.5f), paint);
            }
        }
    }

    /**
     * Draws a center hexagon and step − 1 rings around it; returns without drawing for null canvas
     * or paint, q ≤ 0 or step < 1. Centers are distance·SQRT3 apart with distance = q + split/2,
     * so neighbouring hexagons of radius q leave a gap of split·SQRT3/2.
     */
    public static void drawHoneycomb(Canvas canvas, float q, float cx, float cy, boolean sharp, float split, int step, Paint paint, ColorByIdCallback callback) {
        if ((canvas == null) || (step < 1) || (q <= 0) || (paint == null)) {
            return;
        }

        if (split < 0) {
            split = 0;
        }
        float distance = q + split / 2;

        DrawHexagonUnit drawHexagonUnit = sharp? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;
        int lastDirLevel = DIR_LEVEL_INIT;
        float center_x;
        float center_y;
        // The center is id 0; without a callback every cell is opaque black.
        paint.setColor((callback != null)? callback.getColor(0) : 0xFF000000);
        drawHexagonUnit.draw(canvas, q, cx, cy, paint);
        for (int i = 1; i < step; i++) {
            // each ring starts i units away from the center
            PointF unitCenter = drawHexagonUnit.getRelatedCenter(cx, cy, distance, lastDirLevel, i);
            if (unitCenter == null) {
                Log.d(TAG, "drawHoneycomb found wrong parameters!");
                return;
            }
            // Corner kept as floats because unitCenter is the shared sPointF, overwritten by the
            // next getRelatedCenter call.
            center_x = unitCenter.x;
            center_y = unitCenter.y;
            for (int j = 0; j < i * 6; j++) {
                // Ring i holds 6i cells after 1 + 3i(i−1) earlier ones: ring 1 uses ids 1–6, ring
                // 2 ids 7–18, ring 3 ids 19–36.
                int id_color = (i - 1) * i / 2 * 6 + 1 + j;
                paint.setColor((callback != null)? callback.getColor(id_color) : 0xFF000000);
                drawHexagonUnit.draw(canvas, q, unitCenter.x, unitCenter.y, paint);

                // No move after the last cell, since one more step would land on the ring's first
                // cell again.
                if (j < i * 6 - 1) {
                    // Side j / i in direction 0 to 5, interval steps from the current corner; when
                    // interval equals i the cell is the next corner and becomes the base. Example:
                    // i = 2, j = 3 gives direction 1, two steps, so the corner moves.
                    int expectedDirLevel = j / i;
                    int interval = j % i + 1;
                    unitCenter = drawHexagonUnit.getRelatedCenter(center_x, center_y, distance, expectedDirLevel, interval);
                    if (unitCenter == null) {
                        Log.d(TAG, "drawHoneycomb found wrong parameters!");
                        return;
                    }
                    if (interval >= i) {
                        center_x = unitCenter.x;
                        center_y = unitCenter.y;
                    }
                }
            }
        }
    }

    /**
     * Fills bounds line by line on a grid fixed in offset space: getCenterBounds snaps the area
     * and picks the start direction, getLineStart gives each line's first center, and
     * getRelatedCenter zigzags via getNextDirInLine until a center passes the right or bottom
     * edge. Returns without drawing on null canvas, bounds or paint, or q ≤ 0; without a callback
     * cells are opaque blue.
     */
    public static void drawHoneycomb(Canvas canvas, RectF bounds, boolean sharp, float ox, float oy, float q, float split, Paint paint, ColorByCenterCallback callback) {
        if ((canvas == null) || (bounds == null) || (q <= 0) || (paint == null)) {
            return;
        }

        if (split < 0) {
            split = 0;
        }
        float distance = q + split / 2;

        DrawHexagonUnit drawHexagonUnit = sharp? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;

        // The clip is restored once the area is filled, so later drawing is not cut off.
        canvas.save();
        canvas.clipRect(bounds);

        // lastCenter stays the line start (sLineStartCenter) through the inner loop, so the next
        // line is placed relative to it.
        PointF lastCenter = null;
        int dir = drawHexagonUnit.getCenterBounds(sCenterBounds, bounds, ox, oy, distance);
        while (true) {
            lastCenter = drawHexagonUnit.getLineStart(sCenterBounds, lastCenter, dir, distance);
            if (lastCenter == null) {
                break;
            }

            int lineDir = dir;
            PointF unitCenter = lastCenter;
            while (unitCenter != null) {
                int color = 0xFF0000FF;
                if (callback != null) {
                    color = callback.getColor((int)(ox + unitCenter.x + 0.5f), (int)(oy + unitCenter.y + 0.5f));
                }
                paint.setColor(color);
                drawHexagonUnit.draw(canvas, q, unitCenter.x, unitCenter.y, paint);
                lineDir = drawHexagonUnit.getNextDirInLine(lineDir);
                unitCenter = drawHexagonUnit.getRelatedCenter(unitCenter.x, unitCenter.y, distance, lineDir, 1);
                // Only right and bottom are tested, as lines advance toward them; the point is
                // copied out of sPointF into sCenter.
                if ((unitCenter != null) && !(unitCenter.x > sCenterBounds.right) && !(unitCenter.y > sCenterBounds.bottom)) {
                    sCenter.set(unitCenter.x, unitCenter.y);
                    unitCenter = sCenter;
                } else {
                    unitCenter = null;
                }
            }
        }
        canvas.restore();
    }
}
