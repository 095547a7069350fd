package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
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

    private ViewGroup mNestedParent;
    private RefreshLayout mRefreshLayout;
    private OnScrollListener mOnScrollListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDecided;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The ViewGroup whose interception of the touch stream is switched off while the strip
     * scrolls horizontally (null: the direct parent).
     */
    public void setNestedpParent(ViewGroup parent) {
        mNestedParent = parent;
    }

    /**
     * The pull-to-refresh layout around the page, disabled during a horizontal drag (may be null).
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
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
                        // A mostly vertical drag belongs to the page around the strip.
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
