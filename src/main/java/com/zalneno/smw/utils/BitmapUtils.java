/*
 * Loads images from a content uri, a file path or an app resource at a requested display width,
 * and converts bitmaps to and from Base64 text. Each decoder first reads only the image bounds.
 * Uri and file decoding then pick a power-of-two sample size by repeatedly halving the width,
 * decode, and pass the result to scaleBitmapToWidth, which redraws it at exactly displayWidth and
 * recycles the source. Uri decoding goes through decodeReopened because the bounds pass uses up
 * the first stream.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;

import com.zalneno.smw.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 压缩大图标获取接口 Returns the large iconUrl
     */
    public static String getLargeIconUrl(Context context, String iconUrl) {
        String largeIconUrl = "";
        // An empty iconUrl skips the build and returns "". With no "." in it, lastIndexOf gives
        // -1, substring throws and the catch also yields "". Otherwise "a/b.png" becomes the base
        // image url followed by "a/b-largeicon.png".
        if (iconUrl.length() > 0) {
            try {
                int endLength = iconUrl.lastIndexOf(".");
                String name = iconUrl.substring(0, endLength);
                String sname = iconUrl.substring(endLength, iconUrl.length());
                largeIconUrl = ServerConfig.getBaseImageUrl() + name + "-largeicon" +
                        sname;
            } catch (Exception e) {
                largeIconUrl = "";
            }
        }
        return largeIconUrl;
    }

    /**
     * Decodes the image at uri, downsampled when it is wider than displayWidth, then rescales it
     * to exactly displayWidth. Returns null if the uri cannot be opened or is not an image.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int displayWidth) {
        // displayWidth is both the target width and a divisor in the halving test below, so zero
        // or negative values are refused up front.
        if (displayWidth <= 0) throw new IllegalArgumentException();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }

        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and it
        // reads from the same stream that decodeReopened later closes.
        BitmapFactory.decodeStream(is, null, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // An image no wider than the target is decoded at full size with no sampling, and
        // scaleBitmapToWidth then enlarges it when it is narrower.
        if (displayWidth >= width) {
            opts.inJustDecodeBounds = false;

            return decodeReopened(context, uri, is, opts, displayWidth);
        }

        // Each loop pass halves width and height together, and stops if either reaches 0. Example,
        // width 3000, height 2000, displayWidth 1000: halfWidth 1500, and 1000 <= 1500 gives scale
        // 1 and width 1500. Next, halfWidth 750 is neither branch, and 750/1000 = 0.75 > 1000/1500
        // ≈ 0.67 adds one more, so scale 2 decodes at 750 wide, then upscales to 1000.
        int scale = 0;
        while (true) {
            int halfWidth = width >> 1;
            height >>= 1;
            if (halfWidth == 0 || height == 0) {
                break;
            }
            if (displayWidth >= width || displayWidth <= halfWidth) {
                scale++;
                width = halfWidth;
                continue;
            }
            if ((halfWidth / (float) displayWidth) > ((float) displayWidth / width))
                scale++;
            break;
        }

        // RGB_565 uses two bytes per pixel and no alpha. It is set only on this sampled path, not
        // on the full-size branch above.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        // A scale of 0 gives inSampleSize 1, 1 gives 2 and 2 gives 4.
        opts.inSampleSize = 1 << scale;
        return decodeReopened(context, uri, is, opts, displayWidth);
    }

    /**
     * The bounds pass consumed is, so it is closed and the image is decoded from a stream reopened
     * from the uri, which is closed in turn, then rescaled to displayWidth (null if it did not decode).
     */
    private static Bitmap decodeReopened(Context context, Uri uri, InputStream is,
            BitmapFactory.Options opts, int displayWidth) {
        try {
            is.close();
            is = context.getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the image did not decode, bmp is null and is returned without scaling.
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp == null ? null : scaleBitmapToWidth(bmp, displayWidth);
    }

    /**
     * Same sizing steps as decodeUri, reading from a file path. Returns null if the file is missing
     * or not an image.
     */
    public static Bitmap decodeFile(String file, int displayWidth) {
        if (displayWidth <= 0) throw new IllegalArgumentException();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // BitmapFactory reports a negative outWidth when the file is missing or cannot be decoded,
        // so that case returns null before any full decode.
        if (width < 0) {
            return null;
        }
        if (displayWidth >= width) {
            opts.inJustDecodeBounds = false;
            return scaleBitmapToWidth(BitmapFactory.decodeFile(file, opts), displayWidth);
        }

        int scale = 0;
        while (true) {
            int halfWidth = width >> 1;
            height >>= 1;
            if (halfWidth == 0 || height == 0) {
                break;
            }
            if (displayWidth >= width || displayWidth <= halfWidth) {
                scale++;
                width = halfWidth;
                continue;
            }
            if ((halfWidth / (float) displayWidth) > ((float) displayWidth / width))
                scale++;
            break;
        }
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1 << scale;
        return scaleBitmapToWidth(BitmapFactory.decodeFile(file, opts), displayWidth);
    }

    public static Bitmap decodeResource(Context context, int resId, int displayWidth) {
        if (displayWidth <= 0) throw new IllegalArgumentException();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        if (displayWidth >= width) {
            opts.inJustDecodeBounds = false;
            return scaleBitmapToWidth(BitmapFactory.decodeResource(
                    context.getResources(), resId, opts), displayWidth);
        }

        // Walks the halved sizes only; no sample size is applied for resources.
        while (true) {
            int halfWidth = width >> 1;
            height >>= 1;
            if (halfWidth == 0 || height == 0) {
                break;
            }
            // The walk stops once displayWidth lies strictly between halfWidth and the current
            // width. The width it reaches is not used afterwards.
            if (displayWidth < width && displayWidth > halfWidth) {
                break;
            }
            width = halfWidth;
        }
        opts.inJustDecodeBounds = false;
        return scaleBitmapToWidth(BitmapFactory.decodeResource(
                context.getResources(), resId, opts), displayWidth);
    }

    /**
     * Returns bmp itself when it already has displayWidth. Otherwise it draws bmp into a new
     * bitmap of the given config, and the height is scaled by the same factor and truncated:
     * 1000x333 at width 500 gives factor 0.5 and height 166. The source is then recycled, so
     * callers must use only the returned bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int displayWidth, Bitmap.Config config) {
        if (bmp.getWidth() == displayWidth) {
            return bmp;
        }

        float factor = (float) displayWidth / bmp.getWidth();
        Rect newDim = new Rect(
                0,
                0,
                displayWidth,
                (int) (bmp.getHeight() * factor));
        Bitmap scaled = Bitmap.createBitmap(newDim.width(), newDim.height(), config);
        Canvas c = new Canvas(scaled);
        c.drawBitmap(bmp, null, newDim, null);
        bmp.recycle();
        return scaled;
    }

    public static Bitmap scaleBitmapToWidth(Bitmap bmp, int displayWidth) {
        return scaleBitmap(bmp, displayWidth, bmp.getConfig());
    }

    /**
     * A null bitmap gives null. Otherwise the bitmap is compressed as JPEG at quality 100 and
     * Base64 encoded with DEFAULT flags, which break the text into lines.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64File) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bitmapArray = Base64.decode(base64File, Base64.DEFAULT);
        Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return mBitmap;
    }
}
