/*
 * Replacement for the SuperSwipeRefreshLayout library (not served by any registry). The app only
 * declares a field of this type and calls none of its members, so it is the plain container
 * part: a ViewGroup that holds one child and gives it its own full size, less padding.
 */
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library, which lets the user pull the content to refresh or load more, this has no
 * touch handling and no header views.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public SuperSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
