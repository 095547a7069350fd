/*
 * Two hooks work together. onTouchEvent claims the stream on press and releases it at the end.
 * onOverScrolled releases it early when a scroll is clamped at an edge. Once released mid-gesture,
 * the stream is not claimed again until the next press.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * WebView for a page that sits inside a scrolling parent (NestedBrowserFragment). While the page
 * itself can still scroll in the direction of the drag, the parent is kept from taking the touch
 * stream; once the page hits its top or bottom (or its left/right) edge, the gesture is handed
 * back to the parent so it can scroll on.
 */
public class SlidingConflictWebView extends WebView {

    public SlidingConflictWebView(Context context) {
        super(context);
    }

    public SlidingConflictWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingConflictWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The page scrolls first.
            disallowParent(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing at the end clears the request before the next gesture.
            disallowParent(false);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // super runs first, so the page's own overscroll handling finishes before the parent takes
        // over.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // The page is at an edge: the parent takes the rest of the gesture.
        if (clampedX || clampedY) {
            disallowParent(false);
        }
    }

    private void disallowParent(boolean disallow) {
        // Only the direct parent is asked; a ViewGroup passes requestDisallowInterceptTouchEvent
        // on up through its own ancestors.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
