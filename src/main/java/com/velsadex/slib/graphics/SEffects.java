/*
 * Stamps a watermark onto a mutable bitmap in place, either as text on a translucent band along
 * the bottom or as a smaller bitmap in the bottom-left corner. Both methods return without drawing
 * when the bitmap is null, immutable or too small for the mark.
 */
package com.velsadex.slib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velsadex.slib.utils.SScreen;

public class SEffects {
    private static final String TAG = "SEffects";
    private static final boolean DEBUG = false;

    /**
     * Needs a bitmap wider than 200 and taller than 88 px. Draws a black band 88 px high at 0x33
     * alpha, then the text at size 48 with its baseline 20 px above the bottom, a gray copy 2 px
     * right and down behind the white one as a shadow.
     */
    public static void printWaterMark(Bitmap bitmap, String mark) {
        if (bitmap == null || !bitmap.isMutable() || bitmap.getWidth() <= 200f || bitmap.getHeight() <= 88f) {
            return;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);

        paint.setColor(0x33000000);
        canvas.drawRect(0, bitmap.getHeight() - 88f, bitmap.getWidth(), bitmap.getHeight(), paint);
        paint.setTextSize(48f);
        float offsetY = bitmap.getHeight() - 20f;
        paint.setColor(Color.GRAY);
        canvas.drawText(mark, 32f, offsetY+2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(mark, 30f, offsetY, paint);

        canvas.save();
    }

    /**
     * Scales the watermark to the sizes from SScreen.pxToDp and places it 20 px from the left and
     * bottom edges; skips bitmaps not larger than that size plus 20 in each dimension.
     */
    public static void printWaterMark(Bitmap bitmap, Bitmap watermark) {
        if (bitmap == null || !bitmap.isMutable() || watermark == null) {
            return;
        }

        float markWidth = SScreen.pxToDp(watermark.getWidth());
        float markHeight = SScreen.pxToDp(watermark.getHeight());
        if (bitmap.getWidth() <= markWidth + 20 || bitmap.getHeight() <= markHeight + 20) {
            return;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);
        Rect src = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
        float top = bitmap.getHeight() - markHeight - 20;
        Rect dst = new Rect(20, (int)top, (int)markWidth+20, (int)(top+markHeight));
        canvas.drawBitmap(watermark, src, dst, paint);

        canvas.save();
    }
}
