/*
 * All gesture decisions go to a SidewaysDragGuard built around this pager. The two setters only
 * store their targets on the guard, and the guard reads them on each event, so they can be changed
 * at any time.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * ViewPager for a picture gallery inside a vertically scrolling page (radio page, life page).
 * While the gallery is dragged sideways it asks its nested parent not to intercept the touch
 * stream and keeps the pull-to-refresh layout, if one is given, from starting a refresh; a drag
 * that turns out vertical is handed back to the page.
 */
public class DecoratorViewPager extends ViewPager {

    private final SidewaysDragGuard mGuard;

    public DecoratorViewPager(Context context) {
        this(context, null);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGuard = new SidewaysDragGuard(this);
    }

    /**
     * The ViewGroup whose interception is switched off while the gallery is dragged (null: the
     * direct parent).
     */
    public void setNestedpParent(ViewGroup parent) {
        mGuard.nestedParent = parent;
    }

    /**
     * The pull-to-refresh layout around the page, disabled during a sideways drag (may be null).
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        mGuard.refreshLayout = refreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The guard runs before the pager handles the event. The parent has already made its
        // interception decision for this event, so the request takes effect from the next event of
        // the gesture.
        mGuard.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
