/*
 * Receives sliding-position, last-page scroll, last-slide and last-page click events.
 */
package com.zalbedor.inliuzhou.Guide;

public interface CallBack {
    void callSlidingPosition(int i);
    void onLastPageScrolled();
    void callSlidingLast();
    void onClickLastListener();
}
