package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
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

    private ViewGroup mNestedParent;
    private RefreshLayout mRefreshLayout;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDecided;

    public DecoratorViewPager(Context context) {
        this(context, null);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The ViewGroup whose interception is switched off while the gallery is dragged (null: the
     * direct parent).
     */
    public void setNestedpParent(ViewGroup parent) {
        mNestedParent = parent;
    }

    /**
     * The pull-to-refresh layout around the page, disabled during a sideways drag (may be null).
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDecided = false;
                disallowParent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDecided) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (dx > mTouchSlop || dy > mTouchSlop) {
                        mDecided = true;
                        // A mostly vertical drag belongs to the page around the gallery.
                        disallowParent(dx >= dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDecided = false;
                disallowParent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void disallowParent(boolean disallow) {
        ViewGroup parent = mNestedParent != null ? mNestedParent : (getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null);
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnableRefresh(!disallow);
        }
    }
}
