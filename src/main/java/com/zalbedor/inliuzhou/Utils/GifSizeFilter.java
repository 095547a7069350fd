/*
 * Rejects GIFs picked in Matisse that are too small or too large. filter reads only the picture's
 * bounds from its content URI and compares them, with the item's byte size, against the limits
 * given at construction. A non-null IncapableCause blocks the pick with a dialog.
 */
package com.zalbedor.inliuzhou.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Matisse filter for GIFs: a picked GIF must be at least minWidth x minHeight pixels and at most
 * maxSize bytes. Other image types pass.
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items whose type is outside constraintTypes pass with null, so only GIFs are measured.
        if (!needFiltering(context, item)) {
            return null;
        }

        int width = 0;
        int height = 0;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so outWidth and outHeight are filled without allocating
            // pixel memory.
            options.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(item.getContentUri());
            BitmapFactory.decodeStream(is, null, options);
            // The sizes come back as -1 when the stream cannot be decoded, and stay 0 when opening
            // throws. Either way the test below rejects the GIF whenever a minimum is above 0.
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception e) {
            LogUtils.e(null, "GifSizeFilter e = " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }

        if (width < mMinWidth || height < mMinHeight || item.size > mMaxSize) {
            // The message shows whole megabytes by integer division, with Filter.K being 1024:
            // 5242880 bytes shows as 5, and 1.5 MB shows as 1.
            return new IncapableCause(IncapableCause.DIALOG,
                    "GIF图片尺寸须不小于" + mMinWidth + "×" + mMinHeight + "像素，大小不超过" + (mMaxSize / Filter.K / Filter.K) + "M");
        }
        return null;
    }
}
