/*
 * Saves Bitmaps as PNG files and loads image files scaled to fit a bounding box. Both save methods
 * map their outcome to a RES_ code instead of throwing, with RES_OK as 0 and failures negative.
 * Loading first decodes only the bounds to pick a coarse sample size, then getFitBitmap does the
 * exact proportional downscale.
 */
package com.velsadex.slib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SFileManager {
    private final static String TAG = "SFileManager";
    private final static boolean DEBUG = false;

    public final static int RES_OK = 0;
    public final static int RES_IO_ERROR = -1;
    public final static int RES_ACCESS_DENIED = -2;
    public final static int RES_FILE_NOT_FOUND = -3;
    public final static int RES_FILE_ALREADY_EXISTS = -4;
    public final static int RES_FILE_OPERATION_FAILED = -5;
    public final static int RES_WRONG_FILE_PATH = -6;

    /**
     * okDel decides whether an existing file is deleted and rewritten or reported as
     * RES_FILE_ALREADY_EXISTS; for a new file, the parent directories are created first.
     */
    public static int saveImageFile(String filePath, @NonNull Bitmap bmp, int quality, boolean okDel) {
        File file = new File(filePath);
        if (file.exists()) {
            if (!okDel)
                return RES_FILE_ALREADY_EXISTS;
            try {
                if (!file.delete())
                    return RES_FILE_OPERATION_FAILED;
            } catch (SecurityException e) {
                e.printStackTrace();
                return RES_ACCESS_DENIED;
            }
        } else {
            // A path with no separator gives an empty prefix and is rejected as
            // RES_WRONG_FILE_PATH, since there is no directory to create.
            int lastSep = filePath.lastIndexOf(File.separatorChar);
            String path = filePath.substring(0, lastSep + 1);
            if (path.isEmpty()) {
                return RES_WRONG_FILE_PATH;
            }
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    return RES_ACCESS_DENIED;
            }
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores quality here.
            bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return RES_IO_ERROR;
        }
        return RES_OK;
    }

    public static int saveImageFile(@NonNull Context context, String imgFileName, @NonNull Bitmap bmp, int quality) {
        // Writes into the app's private internal files directory; MODE_PRIVATE replaces any
        // existing file of that name.
        try (FileOutputStream fos = context.openFileOutput(imgFileName, Context.MODE_PRIVATE)) {
            bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return RES_IO_ERROR;
        }

        return RES_OK;
    }

    public static Bitmap loadBitmapFromFile(String filePath, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0)
            return null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This pass reads only the dimensions. For an unreadable file they are set to -1, so
        // inSampleSize becomes 1 and the second decode returns null.
        BitmapFactory.decodeFile(filePath, opt);

        int srcWidth = opt.outWidth;
        int srcHeight = opt.outHeight;
        if (srcWidth > maxWidth || srcHeight > maxHeight) {
            // Integer division floors each ratio. For example, 3000x2000 into 1000x1000 gives 3
            // and 2, so the larger value, 3, is used; 1500x800 gives 1 and 0 and keeps full size
            // for getFitBitmap to scale.
            int rateX = srcWidth / maxWidth;
            int rateY = srcHeight / maxHeight;
            if (rateX > 1 || rateY > 1) {
                opt.inSampleSize = rateX > rateY ? rateX : rateY;
            } else {
                opt.inSampleSize = 1;
            }
        } else {
            opt.inSampleSize = 1;
        }

        opt.inJustDecodeBounds = false;
        opt.inMutable = true;
        // The decoder may round inSampleSize down to a power of two, which is why the result still
        // goes through getFitBitmap.
        Bitmap bmpSrc = BitmapFactory.decodeFile(filePath, opt);
        if (bmpSrc == null)
            return null;

        return getFitBitmap(bmpSrc, maxWidth, maxHeight);
    }

    /**
     * Returns the same Bitmap instance when it already fits, else a copy scaled down by ratio, the
     * larger overshoot: e.g. 1500x800 into 1000x1000 gives 1.5 and a 1000x533 copy.
     */
    public static Bitmap getFitBitmap(@NonNull Bitmap bmpSrc, float maxWidth, float maxHeight) {
        int srcWidth = bmpSrc.getWidth();
        int srcHeight = bmpSrc.getHeight();

        float ratio = 1.0f;
        if (srcWidth > maxWidth || srcHeight > maxHeight) {
            float ratioX = srcWidth / maxWidth;
            float ratioY = srcHeight / maxHeight;
            ratio = ratioX > ratioY ? ratioX : ratioY;
        }

        if (ratio == 1.0f)
            return bmpSrc;
        return Bitmap.createScaledBitmap(bmpSrc, Math.round(srcWidth / ratio), Math.round(srcHeight / ratio), true);
    }
}
