/*
 * Horizontal scroll view whose three constructors each store the context and convert a fixed 10 dp
 * overscroll limit into pixels for the current screen density.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ElasticHorizontalScrollView extends HorizontalScrollView {
    private static final int MAX_X_OVERSCROLL_DISTANCE = 10;

    private Context mContext;
    /**
     * Overscroll limit in pixels, set once during construction.
     */
    private int mMaxXOverscrollDistance;
    
    public ImageView left,right;

    public ElasticHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
        initBounceDistance();
    }

    public ElasticHorizontalScrollView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceDistance();
    }

    public ElasticHorizontalScrollView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceDistance();
    }

    /**
     * Scales by density and truncates, so density 2.0 gives 20 px and density 1.5 gives 15 px.
     */
    private void initBounceDistance() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mMaxXOverscrollDistance = (int) (metrics.density * MAX_X_OVERSCROLL_DISTANCE);
    }
}
