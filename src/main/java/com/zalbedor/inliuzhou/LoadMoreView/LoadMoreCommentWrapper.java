/*
 * Sits between a RecyclerView and another adapter. It adds one row at the end, and one at the
 * start when a head view is set, and forwards every other row to the wrapped adapter. When there
 * is a head, the forwarded position is shifted back by one. Calling setLoadState redraws every row
 * and switches the footer between spinner, blank and end-of-list views.
 */
package com.zalbedor.inliuzhou.LoadMoreView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

/**
 * 作用:上拉加载更多的列表适配器包装：wraps any list adapter with an optional head view and the
 * loading footer (layout_refresh_footer), like LoadMoreNewsWrapper does for news.
 */
public class LoadMoreCommentWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter's own view types must differ from 998 and 999, or its rows are taken for
     * the head or the footer.
     */
    private final int TYPE_HEAD = 998;
    private final int TYPE_FOOTER = 999;

    /**
     * Starts as 2, the LOADING_COMPLETE value, so the footer begins as an empty row.
     */
    private int loadState = 2;//上拉加载状态
    public final int LOADING = 1; //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3;// 加载到底

    private final RecyclerView.Adapter adapter;
    private final int mScreenWidth;
    private View mHeadView;

    public LoadMoreCommentWrapper(RecyclerView.Adapter adapter, int width) {
        this.adapter = adapter;
        this.mScreenWidth = width;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: with a head view and an empty adapter the count is 2, so position 0 is
        // the head and position 1 the footer.
        if (mHeadView != null && position == 0) {
            return TYPE_HEAD;
        }
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(getItemRealPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // Every head holder wraps the same View instance held in mHeadView.
            return new RecyclerView.ViewHolder(mHeadView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            switch (loadState) {
                case LOADING:
                    footHolder.pbLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setVisibility(View.VISIBLE);
                    footHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE:
                    // INVISIBLE rather than GONE keeps the footer's height while showing nothing.
                    footHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END:
                    footHolder.pbLoading.setVisibility(View.GONE);
                    footHolder.tvLoading.setVisibility(View.GONE);
                    footHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (getItemViewType(position) != TYPE_HEAD) {
            adapter.onBindViewHolder(holder, getItemRealPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        int begin = adapter.getItemCount() + 1;//增加了一条FootView
        return mHeadView != null ? begin + 1 : begin;
    }

    public int getItemRealPosition(int position) {
        // With a head view, list position 3 is adapter row 2; without one, positions match.
        return mHeadView != null ? position - 1 : position;
    }

    /**
     * 作用:正在加载/(加载完成)/(加载到底)
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinds every row, not only the footer.
        notifyDataSetChanged();
    }

    public View getmHeadView() {
        return mHeadView;
    }

    public void addHeadView(View headView) {
        // Replaces any earlier head, and the list gains a row at the top.
        this.mHeadView = headView;
        notifyDataSetChanged();
    }

    public void removeHeadView(View headView) {
        this.mHeadView = null;
        notifyDataSetChanged();
    }

    /**
     * Non-static so it can read mScreenWidth, which sizes the spinner through Utils.setSize.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        FootViewHolder(View inflate) {
            super(inflate);
            pbLoading = (ProgressBar) inflate.findViewById(R.id.pb_loading);
            Utils.setSize(pbLoading, 1, mScreenWidth, 15, 15);
            tvLoading = (TextView) inflate.findViewById(R.id.tv_loading);
            llEnd = (LinearLayout) inflate.findViewById(R.id.ll_end);
        }
    }
}
