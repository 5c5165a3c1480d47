/*
 * Tests drawing helpers by drawing onto Rec, a Canvas that records bounds and log entries instead
 * of pixels. Arrows are checked by the bounds of the paths they draw. The honeycomb and square
 * grids are checked by the cell order and positions passed to their colour callbacks. SPaintHelper
 * is checked by its sequence of layers, fills and blend modes. The watermark is checked by where
 * the bitmap shadow says the mark was drawn.
 */
package com.velsadex.slib.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SArrows, SCanvas, SEffects, and SPaintHelper (behind SColorfulImageView). */
@RunWith(RobolectricTestRunner.class)
public class SGraphicsTest {
    /** Keeps the bounds of every path and rect drawn, and a log of fills, bitmaps and layers. */
    static class Rec extends Canvas {
        final List<RectF> drawn = new ArrayList<>();
        final List<String> log = new ArrayList<>();

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF r = new RectF();
            // A path is reduced to its bounding box, which near then compares.
            path.computeBounds(r, true);
            drawn.add(r);
        }

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            drawn.add(new RectF(l, t, r, b));
            // Rects also log their fill colour in hex with the paint's blend mode; a null mode
            // there means a plain fill.
            log.add("fill " + Integer.toHexString(paint.getColor()) + " " + paint.getBlendMode());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            log.add(bitmap.getWidth() + " " + paint.getBlendMode());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            log.add(src + " to " + dst + " " + paint.getBlendMode());
        }

        @Override
        public int saveLayer(float l, float t, float r, float b, Paint paint, int flags) {
            log.add("layer " + (int) r + "x" + (int) b);
            // A fixed save count is returned so the log can show restoreToCount getting the same
            // value back, as "restore 7".
            return 7;
        }

        @Override
        public void restoreToCount(int count) {
            log.add("restore " + count);
        }
    }

    static void near(float l, float t, float r, float b, RectF got) {
        // The four edge differences are summed, so the whole rectangle may be off by at most 0.5
        // px in total; the message prints the actual bounds.
        assertEquals(got.toString(), 0, Math.abs(got.left - l) + Math.abs(got.top - t) + Math.abs(got.right - r) + Math.abs(got.bottom - b), 0.5);
    }

    @Test
    public void arrowsPointFromStartToEnd() {
        Rec c = new Rec();
        Paint p = new Paint();
        SArrows.drawArrow(c, SArrows.ARROW_ID_CHIC, new PointF(100, 100), new PointF(725, 100), 1, p, p);
        // The tip lands on the end point at x 725, and the head reaches 98 px above and below the
        // line.
        near(90, 2, 725, 198, c.drawn.get(0));
        c.drawn.clear();
        // Twice as long, upwards: tip on the end, base on the start, head sqrt(2) times as wide.
        SArrows.drawArrow(c, SArrows.ARROW_ID_THICK, new PointF(0, 994), new PointF(0, 0), 1, p, null);
        // The head spans about ±73.5 px across a vertical shaft from 0 to 994.
        near(-73.54f, 0, 73.54f, 994, c.drawn.get(0));
        c.drawn.clear();
        SArrows.drawArrow(c, SArrows.ARROW_ID_PIN, new PointF(0, 0), new PointF(0, 487), 1, new Paint[] {p, null, p});
        // The first shape is a 64 px head ending at the end point, and the second is a 14 px stem
        // from the start that stops at 455.
        near(-32, 423, 32, 487, c.drawn.get(0));
        near(-7, 0, 7, 455, c.drawn.get(1));
        // These two calls only need to return; nothing they draw is checked.
        SArrows.drawArrow(c, SArrows.ARROW_ID_MAX, new PointF(0, 0), new PointF(9, 9), 1, p, null);
        SArrows.drawArrow(c, SArrows.ARROW_ID_THIN, new PointF(0, 0), new PointF(9, 9), 0, p, null);
    }

    @Test
    public void canvasShapesAndGrids() {
        Rec c = new Rec();
        Paint p = new Paint();
        // Two rings of pointed-top cells: the centre (id 0) and six around it, 12 * sqrt(3) apart.
        List<Integer> ids = new ArrayList<>();
        SCanvas.drawHoneycomb(c, 10, 100, 100, true, 4, 2, p, id -> {
            ids.add(id);
            return Color.RED;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), ids);
        // Entry 0 of drawn is the centre cell, and entries 1 to 6 form the ring, each 12 * sqrt(3)
        // ≈ 20.78 from (100, 100).
        for (RectF r : c.drawn.subList(1, 7)) {
            assertEquals(12 * Math.sqrt(3), Math.hypot(r.centerX() - 100, r.centerY() - 100), 0.01);
        }

        // Filled areas keep that spacing too (the offset keeps the rounded centres positive).
        for (boolean sharp : new boolean[] {true, false}) {
            List<PointF> centres = new ArrayList<>();
            SCanvas.drawHoneycomb(c, new RectF(0, 0, 100, 100), sharp, 1000, 1000, 10, 4, p, (x, y) -> {
                centres.add(new PointF(x, y));
                return Color.RED;
            });
            assertTrue(centres.size() > 10);
            for (PointF a : centres) {
                for (PointF b : centres) {
                    double d = Math.hypot(a.x - b.x, a.y - b.y);
                    // Distinct centres must lie at least the cell spacing less 1 px apart, so no
                    // two cells overlap.
                    assertTrue(d + " between " + a + " and " + b, d == 0 || d > 12 * Math.sqrt(3) - 1);
                }
            }
        }

        // Squares on a 10 px grid, cut at the bounds.
        c.drawn.clear();
        List<String> at = new ArrayList<>();
        SCanvas.drawSquareMatrix(c, new RectF(0, 0, 25, 25), 0, 0, 10, -3, p, (x, y) -> {
            at.add(x + "," + y);
            return Color.BLUE;
        });
        // Cells are reported row by row with x running fastest, giving top-left corners 0, 10 and
        // 20 in each of three rows.
        assertEquals("[0,0, 10,0, 20,0, 0,10, 10,10, 20,10, 0,20, 10,20, 20,20]", at.toString());
        // The ninth cell's drawn rect ends at the 25 px bound.
        near(15, 15, 25, 25, c.drawn.get(8));
    }

    @Test
    public void paintHelperFillsTheShapeWithTheColour() {
        Rec c = new Rec();
        SPaintHelper h = new SPaintHelper(RuntimeEnvironment.getApplication());
        // The egg is 96 px square, the dot 22: the dot is stretched behind the coloured egg.
        h.replaceColor(c, R.drawable.img_egg, Color.RED, R.drawable.img_dot_big);
        h.replaceColor(c, R.drawable.img_egg, Color.BLUE, 0);
        // Each call opens a 96x96 layer, fills it with the colour, keeps the fill only where the
        // egg is through DST_IN, and then restores the count that saveLayer returned. With a dot,
        // the 22 px image is first drawn behind with DST_OVER; with 0, that step is left out.
        assertEquals("[layer 96x96, fill ffff0000 null, 96 DST_IN, Rect(0, 0 - 22, 22) to Rect(0, 0 - 96, 96) DST_OVER, restore 7, "
                + "layer 96x96, fill ff0000ff null, 96 DST_IN, restore 7]", c.log.toString());
        // A shape resource of 0 gives null.
        assertNull(h.replaceColor(0, Color.RED, R.drawable.img_egg));
    }

    @Test
    public void effectsPrintAWatermarkImage() {
        SScreen.load(RuntimeEnvironment.getApplication());
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        SEffects.printWaterMark(b, mark);
        // 20 px from the left and bottom edges.
        assertTrue(shadowOf(b).getDescription().contains("Bitmap (10 x 10) at (20,170) with height=10 and width=10"));
        Bitmap small = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // A 30 px image gets no mark, so its description stays bare; the immutable copy is also
        // passed in, and that call must return as well.
        SEffects.printWaterMark(small, mark);
        SEffects.printWaterMark(small.copy(Bitmap.Config.ARGB_8888, false), mark);
        assertEquals("Bitmap (30 x 30)", shadowOf(small).getDescription());
    }
}
