/*
 * Each owning view creates one guard and feeds it every event from dispatchTouchEvent; the owner's
 * setters write nestedParent and refreshLayout directly. A gesture first claims the touch stream.
 * It decides its direction once the finger passes the touch slop on either axis. It releases
 * everything on up or cancel.
 */
package com.zalbedor.inliuzhou.View;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Touch handling shared by the sideways-scrolling views inside vertically scrolling pages
 * (DecoratorViewPager, MyHorizontalScrollView): while a drag is sideways the nested parent may not
 * intercept it and the pull-to-refresh layout, if any, may not start a refresh; a drag that turns
 * out vertical is handed back to them.
 */
class SidewaysDragGuard {

    ViewGroup nestedParent;
    RefreshLayout refreshLayout;

    private final View mView;
    /**
     * System touch slop in pixels; moves within it leave the direction undecided.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDecided;

    SidewaysDragGuard(View view) {
        mView = view;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /** Called from the view's dispatchTouchEvent before the view handles the event. */
    void onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each press starts a new decision. Until one is made, the parent is blocked and
                // refresh is off.
                mDecided = false;
                disallowParent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDecided) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // Direction is fixed by the first move past the slop and never revisited. With
                    // slop 16, dx 20 and dy 5 keep the claim, while dx 10 and dy 30 release it.
                    // Equal distances count as sideways.
                    if (dx > mTouchSlop || dy > mTouchSlop) {
                        mDecided = true;
                        // A mostly vertical drag belongs to the page around the view.
                        disallowParent(dx >= dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refresh is switched back on at every gesture end, whether or not it was enabled
                // before the press.
                mDecided = false;
                disallowParent(false);
                break;
            default:
                break;
        }
    }

    private void disallowParent(boolean disallow) {
        // Without an explicit nestedParent, the current direct parent is looked up on every call;
        // a parent that is not a ViewGroup is skipped.
        ViewGroup parent = nestedParent != null ? nestedParent
                : (mView.getParent() instanceof ViewGroup ? (ViewGroup) mView.getParent() : null);
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (refreshLayout != null) {
            // Refresh is enabled exactly when the parent is allowed to intercept.
            refreshLayout.setEnableRefresh(!disallow);
        }
    }
}
