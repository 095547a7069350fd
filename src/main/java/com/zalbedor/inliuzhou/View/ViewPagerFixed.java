/*
 * Both touch entry points wrap the ViewPager's own handling; they differ only in what false means.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable picture pages. A pinch on an ImageViewTouch page can make ViewPager
 * throw "pointerIndex out of range" (IllegalArgumentException); such events are dropped instead
 * of crashing the screen.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // After the exception the event counts as not consumed, so the touch goes on as if the
            // pager had ignored it.
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // Here false means the pager does not intercept, which leaves the event to the page
            // under the finger.
            ex.printStackTrace();
        }
        return false;
    }
}
