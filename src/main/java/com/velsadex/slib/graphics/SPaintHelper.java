/*
 * Recolors a bitmap drawable to one solid color while keeping its per-pixel alpha, and can paint a
 * second bitmap behind it stretched to the same size. The id overloads load both drawables through
 * the context and delegate. The Bitmap overload binds the shared canvas to a new ARGB_8888 bitmap
 * the size of the source, then calls the canvas overload, which does all the drawing. The Paint,
 * Canvas and Rects are reused across calls.
 */
package com.velsadex.slib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

public class SPaintHelper {

    final static boolean DEBUG = false;
    final static String TAG = "SPaintHelper";

    private Context mContext;
    private Paint mPaint;
    private Canvas mCanvas;
    private Rect mRectA, mRectB;
    private PorterDuffXfermode mPorterDuffXfermodeDstIn, mPorterDuffXfermodeDstOver;

    public SPaintHelper(Context context) {
        mContext = context;
        mPaint = new Paint();
        mCanvas = new Canvas();
        mRectA = new Rect();
        mRectB = new Rect();
        mPorterDuffXfermodeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPorterDuffXfermodeDstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    /**
     * Returns null when the helper has no context or drawableId is not positive; a textDrawableId
     * of zero or less means no background bitmap.
     */
    public Bitmap replaceColor(int drawableId, int targetClr, int textDrawableId) {
        if (mContext != null) {
            if (drawableId > 0) {
                return replaceColor((BitmapDrawable) ContextCompat.getDrawable(mContext, drawableId), targetClr, textDrawableId > 0 ? (BitmapDrawable) ContextCompat.getDrawable(mContext, textDrawableId) : null);
            }
        }
        return null;
    }

    public Bitmap replaceColor(BitmapDrawable drawable, int targetClr, BitmapDrawable textDrawable) {
        if (drawable == null) return null;
        Bitmap resultBitmap = Bitmap.createBitmap(drawable.getBitmap().getWidth(),
                drawable.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(resultBitmap);
        replaceColor(mCanvas, drawable, targetClr, textDrawable);
        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();
        return resultBitmap;
    }

    public void replaceColor(Canvas canvas, int drawableId, int targetClr, int textDrawableId) {
        if (mContext != null) {
            if (drawableId > 0) {
                replaceColor(canvas, (BitmapDrawable) ContextCompat.getDrawable(mContext, drawableId), targetClr, textDrawableId > 0 ? (BitmapDrawable) ContextCompat.getDrawable(mContext, textDrawableId) : null);
            }
        }
    }

    public void replaceColor(Canvas canvas, BitmapDrawable drawable, int targetClr, BitmapDrawable textDrawable) {
        if (canvas == null) return;
        if (drawable == null) return;

        Bitmap srcBmp = drawable.getBitmap();

        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();

        // The offscreen layer confines the DST_IN step to what this method draws, so pixels
        // already on the canvas are not masked away; restoreToCount composites the layer back.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        mPaint.setFilterBitmap(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(targetClr);

        canvas.drawRect(0, 0, width, height, mPaint);
        mPaint.setXfermode(mPorterDuffXfermodeDstIn);
        // DST_IN keeps the color fill only where the source has alpha. For an opaque target color,
        // a source pixel with alpha 128 leaves the color at half opacity, and a transparent pixel
        // clears it.
        canvas.drawBitmap(Bitmap.createBitmap(srcBmp), 0, 0, mPaint);

        if (textDrawable != null) {
            Bitmap textBmp = textDrawable.getBitmap();
            // DST_OVER puts the second bitmap under the tinted shape, so it shows only where the
            // shape is not fully opaque.
            mPaint.setXfermode(mPorterDuffXfermodeDstOver);
            mRectA.set(0, 0, textBmp.getWidth(), textBmp.getHeight());
            mRectB.set(0, 0, width, height);
            canvas.drawBitmap(textBmp, mRectA, mRectB, mPaint);
        }

        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
