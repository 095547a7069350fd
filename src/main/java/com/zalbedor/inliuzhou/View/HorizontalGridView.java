/*
 * Two independent overrides: onMeasure ignores the parent's height limit, and dispatchTouchEvent
 * switches refresh off and on around each touch.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * GridView for the two-row nav grid that sits inside a MyHorizontalScrollView. It measures all of
 * its rows (a GridView inside a scrolling parent would otherwise show only one) and never scrolls
 * itself; while it is touched the pull-to-refresh layout, if one is given, is disabled so a
 * tap or a horizontal drag on a cell does not start a refresh.
 */
public class HorizontalGridView extends GridView {

    private RefreshLayout mRefreshLayout;

    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pull-to-refresh layout around the page, disabled while the grid is touched (may be null).
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    /**
     * A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
     * size that fits. AT_MOST with that size lets the grid take the full height of its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Refresh is switched off on every press, whatever direction the finger later takes, and
        // back on when the touch ends. The grid never asks its parent to stop intercepting.
        if (mRefreshLayout != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mRefreshLayout.setEnableRefresh(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mRefreshLayout.setEnableRefresh(true);
            }
        }
        // The toggling only observes events; what the grid does with them is unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
