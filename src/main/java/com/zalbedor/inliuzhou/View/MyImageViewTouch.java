/*
 * Both constructors pass straight to ImageViewTouch. The one-argument form passes a null
 * AttributeSet, so a view built in code gets no XML attributes.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable picture page built in code (ShowNetPicActivity, ShowPicActivity). The library view has
 * no Context-only constructor, so this one supplies it.
 */
public class MyImageViewTouch extends ImageViewTouch {

    public MyImageViewTouch(Context context) {
        super(context, null);
    }

    public MyImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
