/*
 * Turns scroll callbacks into a load-more trigger: onScrolled remembers whether the last movement
 * went toward later rows, and once scrolling settles onScrollStateChanged checks that the final
 * row is fully on screen before calling the subclass's onLoadMore.
 */
package com.zalbedor.inliuzhou.LoadMoreView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 作用:上拉加载：calls onLoadMore when the list stops scrolling with its last row fully shown
 * after an upward swipe.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
            int itemCount = manager.getItemCount();
            if (lastItemPosition == (itemCount - 1) && isSlidingUpward) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy > 0 means the content moved toward later rows, so settling at the bottom after moving
        // back toward the top does not load. A zero or negative dy clears the flag.
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
