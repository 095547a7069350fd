/*
 * Overrides only the row type. The last row is left to LoadMoreCommentWrapper, which reports the
 * footer type, and every other row gets a fixed type instead of asking BBSCommentAdapter.
 */
package com.zalbedor.inliuzhou.LoadMoreView;

import com.zalbedor.inliuzhou.Adapter.BBSCommentAdapter;

/**
 * 作用:帖子详情的上拉加载：the load-more wrapper of a forum thread, whose row 0 is the post itself
 * (view type 0) and whose other rows are its replies (type 1).
 */
public class LoadMoreBBSCommentWrapper extends LoadMoreCommentWrapper {

    public LoadMoreBBSCommentWrapper(BBSCommentAdapter adapter, int width) {
        super(adapter, width);
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return super.getItemViewType(position);
        }
        return position == 0 ? 0 : 1;
    }
}
