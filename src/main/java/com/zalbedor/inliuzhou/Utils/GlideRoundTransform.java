/*
 * Rounds the corners of images loaded by Glide. transform centre-crops to the target size, paints
 * the crop through a shader into a pooled bitmap as a rounded rectangle, then repaints the chosen
 * corners square. equals, hashCode and updateDiskCacheKey all use the same five fields, so Glide
 * shares cached results only between transforms with equal radius and flags.
 */
package com.zalbedor.inliuzhou.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation: centre-crop, then round the corners by radius dp; the four flags name
 * the corners kept square (left-top, right-top, left-bottom, right-bottom).
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;
    private final boolean leftTop, rightTop, leftBottom, rightBottom;

    public GlideRoundTransform(Context context, int dp) {
        this(context, dp, false, false, false, false);
    }

    public GlideRoundTransform(Context context, int dp, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        // The radius is turned into pixels with the system display density, not the given context:
        // 8 dp at density 3 gives 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling with a shader the size of the result draws the source pixels one to one
        // wherever a shape is filled.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float w = source.getWidth(), h = source.getHeight();
        // The rounded shape is drawn first. Each square below then covers radius by radius,
        // exactly the area the rounding left empty at that corner, so filling it with the same
        // shader restores a sharp corner.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // square off the corners that stay sharp
        if (leftTop) canvas.drawRect(0, 0, radius, radius, paint);
        if (rightTop) canvas.drawRect(w - radius, 0, w, radius, paint);
        if (leftBottom) canvas.drawRect(0, h - radius, radius, h, paint);
        if (rightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text holds every field, e.g. "GlideRoundTransform24.0truefalsefalsefalse", so
        // changing any of them yields a separate disk cache entry.
        messageDigest.update(("GlideRoundTransform" + radius + leftTop + rightTop + leftBottom + rightBottom).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideRoundTransform)) return false;
        GlideRoundTransform t = (GlideRoundTransform) o;
        return t.radius == radius && t.leftTop == leftTop && t.rightTop == rightTop
                && t.leftBottom == leftBottom && t.rightBottom == rightBottom;
    }

    @Override
    public int hashCode() {
        return ("GlideRoundTransform" + radius + leftTop + rightTop + leftBottom + rightBottom).hashCode();
    }
}
