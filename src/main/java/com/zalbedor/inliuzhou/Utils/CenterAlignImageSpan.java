/*
 * Measures and draws with the same centre formula. getSize widens the line's font metrics to fit
 * the drawable around the text's middle, and draw translates the canvas so the drawable lands
 * there.
 */
package com.zalbedor.inliuzhou.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan (e.g. an emoji face) drawn centred on the vertical middle of the surrounding text
 * instead of sitting on its baseline. The drawable must have its bounds set. When the image is
 * taller than the text, the line grows by the same amount above and below.
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            // Middle of the text relative to the baseline (ascent is negative).
            int textCenter = (paintFm.ascent + paintFm.descent) / 2;
            int half = (rect.bottom - rect.top) / 2;
            fm.ascent = Math.min(paintFm.ascent, textCenter - half);
            fm.descent = Math.max(paintFm.descent, textCenter + half);
            fm.top = Math.min(paintFm.top, fm.ascent);
            fm.bottom = Math.max(paintFm.bottom, fm.descent);
        }
        // The width is bounds.right, which equals the drawable's width when its bounds start at
        // left 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline: centre the drawable on the middle between ascent and descent.
        int transY = y + (fm.ascent + fm.descent) / 2 - (rect.bottom - rect.top) / 2 - rect.top;
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
