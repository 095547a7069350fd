/*
 * Blurs bitmaps for Glide cheaply by working on a shrunken copy. transform draws the source,
 * scaled down by sampling, into a pooled bitmap, then runs three horizontal-and-vertical box blur
 * passes over its pixel array through boxBlur. clamp keeps window reads inside a line, and index
 * maps a line and position to the row-major array for either direction. equals, hashCode and the
 * disk key depend only on radius and sampling.
 */
package com.zalbedor.inliuzhou.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs a picture (the blurred cover behind the radio player and the
 * audio series header): the bitmap is scaled down by {@code sampling}, box-blurred with
 * {@code radius} (three passes, close to a gaussian) and handed back at the small size; the
 * ImageView scales it up again.
 */
public class MyBlurTransformation extends BitmapTransformation {

    private static final String ID = "com.zalbedor.inliuzhou.Utils.MyBlurTransformation";

    private final int radius;
    private final int sampling;

    public MyBlurTransformation(Context context, int radius, int sampling) {
        this.radius = radius;
        // A sampling below 1 becomes 1, which keeps the divisions in transform from dividing by
        // zero and never enlarges the picture.
        this.sampling = sampling < 1 ? 1 : sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division, kept to at least 1 px: a 1080 x 600 source with sampling 4 becomes 270
        // x 150.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        // Detaches the canvas before the pixels are read and rewritten directly.
        canvas.setBitmap(null);
        if (radius > 0) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] tmp = new int[pixels.length];
            // Each pass writes rows from pixels into tmp, then columns from tmp back into pixels,
            // so the final result always ends up in pixels.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, tmp, width, height, radius, true);
                boxBlur(tmp, pixels, width, height, radius, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

    /**
     * One running-sum box blur pass along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Primes the window for position 0. With r = 2 it sums the clamped indices -2..2, that
            // is p0, p0, p0, p1, p2, so edge pixels are repeated rather than treated as black.
            for (int k = -r; k <= r; k++) {
                int p = in[index(line, clamp(k, len), w, horizontal)];
                // Alpha uses the unsigned shift so an opaque 0xff byte counts as 255, not as a
                // negative value.
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // div equals the window length 2r+1, so each channel average stays within 0..255
                // and repacks without overflow.
                out[index(line, i, w, horizontal)] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters, both clamped. The cost per pixel stays the same whatever the radius.
                int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyBlurTransformation
                && ((MyBlurTransformation) o).radius == radius
                && ((MyBlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
