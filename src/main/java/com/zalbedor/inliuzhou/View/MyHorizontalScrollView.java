/*
 * Touch handling goes to a SidewaysDragGuard that sees each event before the scroll view does; the
 * two setters only store their targets on it. Scroll reporting is separate: onScrollChanged fires
 * for drags, flings and scrolls made in code alike, and each change reaches the single listener
 * set last.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * HorizontalScrollView for a horizontal strip inside a vertically scrolling page (the home nav
 * grid). While a drag is horizontal it keeps the nested parent (and the pull-to-refresh layout,
 * if one is given) from taking the gesture; a drag that turns out vertical is handed back to
 * them. Every scroll change is reported to the OnScrollListener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Told of every horizontal scroll position change (l = scrollX, t = scrollY).
     */
    public interface OnScrollListener {
        void onScroll(int l, int t);
    }

    private final SidewaysDragGuard mGuard;
    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private OnScrollListener mOnScrollListener;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGuard = new SidewaysDragGuard(this);
    }

    /**
     * The ViewGroup whose interception of the touch stream is switched off while the strip
     * scrolls horizontally (null: the direct parent).
     */
    public void setNestedpParent(ViewGroup parent) {
        mGuard.nestedParent = parent;
    }

    /**
     * The pull-to-refresh layout around the page, disabled during a horizontal drag (may be null).
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        mGuard.refreshLayout = refreshLayout;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets only the new position; oldl and oldt are not passed on.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Because the guard is called before super, its request to the parent applies from the
        // next event of the gesture.
        mGuard.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
