/*
 * Wraps a NewsAdapter so a RecyclerView shows an optional head view at position 0, the news rows,
 * and one footer row at the end that reports the load-more state. getItemCount adds the footer
 * and, when a head is set, one more row. getItemViewType, onCreateViewHolder and onBindViewHolder
 * check those two extra positions first and pass every other position to the inner adapter,
 * shifted back by getItemRealPosition. setLoadState, addHeadView and removeHeadView change shared
 * state and then call notifyDataSetChanged so that all rows are rebound.
 */
package com.zalbedor.inliuzhou.LoadMoreView;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

/**
 * 作用:上拉刷新新闻切换适配器
 */

public class LoadMoreNewsWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for the two extra rows. The inner adapter's own types must stay apart from 998
     * and 999, because onCreateViewHolder checks these two values before it delegates.
     */
    private final int TYPE_HEAD = 998;
    private final int TYPE_FOOTER = 999;

    private View mHeadView;
    private int mScreenWidth;


    /**
     * Starts at 2 (LOADING_COMPLETE), so the footer stays blank until setLoadState is called.
     * These constants are instance fields, not static ones, so callers need the wrapper instance
     * to reach them.
     */
    private int loadState = 2;//上拉加载状态
    public final int LOADING = 1; //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3;// 加载到底

    /**
     * Owns the news list and its item layouts. This wrapper only adds rows around it and reads its
     * data through getmInfos().
     */
    private NewsAdapter adapter;

    public LoadMoreNewsWrapper(NewsAdapter adapter, int width) {
        this.adapter = adapter;
        this.mScreenWidth = width;
    }

    /**
     * 作用：根据新闻样式确定Item类型，有视频地址的为99
     */
    @Override
    public int getItemViewType(int position) {
        //Head
        if (mHeadView != null && position == 0) {
            return TYPE_HEAD;
        }
        //Footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }

        // Removes the head offset. For example, with a head, position 5 reads news item 4.
        int itemRealPosition = getItemRealPosition(position);

        // Any failure falls through to type 0: an index out of range, a null list, a null Style,
        // or a Style that is not a number.
        try {
            // A non-blank VideoURL takes priority over Style, so a video item uses the video
            // layout whatever its Style says.
            if (adapter.getmInfos().get(itemRealPosition).VideoURL != null && !TextUtils.isEmpty(adapter.getmInfos().get(itemRealPosition).VideoURL.trim())) {
                return NewsAdapter.NEWS_STYLE_VIDEO;
            } else {
                // Style is trimmed before parsing, so " 2 " gives type 2, while "abc" throws and
                // the catch returns 0.
                return Integer.parseInt(adapter.getmInfos().get(itemRealPosition).Style.trim());
            }

        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 作用:创建View的Holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        //Head
        if (viewType == TYPE_HEAD) {
            // The head holder wraps the single mHeadView instance that was passed to addHeadView.
            return new RecyclerView.ViewHolder(mHeadView) {
            };
        }
        //Footer
        if (viewType == TYPE_FOOTER) {
            // Inflated with attachToRoot false, so the RecyclerView attaches the row itself and
            // the parent's layout params still apply.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_refresh_footer, viewGroup, false);
            return new FootViewHolder(view);
        }

        // Every other type is built by the inner adapter, so its layouts are created exactly as
        // they would be without the wrapper.
        return adapter.onCreateViewHolder(viewGroup, viewType);
    }

    /**
     * 作用:绑定数据
     * 1、RecyclerView每个item都会调用到此方法，
     * 2、此方法一次只会拿到一条数据（当然滑动过程中可以缓存多条），并不是所有的数据集合
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //FootView
        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            // Any loadState value other than the three constants leaves the footer views as they
            // were.
            switch (loadState) {
                case LOADING:
                    footHolder.pbLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setVisibility(View.VISIBLE);
                    footHolder.llEnd.setVisibility(View.GONE);
                    break;
                // INVISIBLE keeps the space of the progress bar and the text, so the footer keeps
                // its height, whereas LOADING_END uses GONE to collapse them.
                case LOADING_COMPLETE:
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

        } else {
            // Non-footer holders are bound by the inner adapter, with the head offset removed from
            // the position.
            adapter.onBindViewHolder(holder, getItemRealPosition(position));
        }

    }


    @Override
    public int getItemCount() {
        // For example, with 10 news items and a head, the count is 10 + 1 + 1 = 12. Position 0 is
        // the head and position 11 is the footer. With no items and no head, the count is 1 and
        // that row is the footer.
        int begin = (adapter.getItemCount() + 1);//增加了一条FootView
        //RecyclerView有Head
        return mHeadView != null ? begin + 1 : begin;
    }

    /**
     * 作用:供onBindViewHolder内部调用
     */
    public int getItemRealPosition(int position) {
        // Only a head shifts positions. The footer sits after every news row, so it never needs an
        // offset.
        return mHeadView != null ? position - 1 : position;
    }


    /**
     * 作用:解决GridLayoutManager添加Head和Footer的问题
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager that is set before the adapter is attached gets this lookup.
        // Other layout managers are left untouched.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans all columns, so with a span count of 3 it fills the whole
                    // row. Every other row takes one column.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * 作用:正在加载/(加载完成)/(加载到底)
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinds every row, which includes the footer, so the new state shows right away.
        notifyDataSetChanged();
    }

    public View getmHeadView() {
        return mHeadView;
    }

    /**
     * 作用:添加HeadView
     */
    public void addHeadView(View headView) {
        // Setting a head shifts every news row down by one, so the full refresh keeps positions
        // and types consistent.
        this.mHeadView = headView;
        notifyDataSetChanged();
    }

    /**
     * 作用:移除Head
     */
    public void removeHeadView(View headView) {
        // Clearing the head drops the count by one and stops the position shift for all news rows.
        this.mHeadView = null;
        notifyDataSetChanged();
    }

    /**
     * Non-static inner class, so the constructor can read the wrapper's mScreenWidth.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;


        FootViewHolder(View inflate) {
            super(inflate);

            pbLoading = (ProgressBar) inflate.findViewById(R.id.pb_loading);
            // Sizes the progress bar through Utils.setSize, using the screen width that was given
            // to the wrapper's constructor.
            Utils.setSize(pbLoading, 1, mScreenWidth, 15, 15);
            tvLoading = (TextView) inflate.findViewById(R.id.tv_loading);
            llEnd = (LinearLayout) inflate.findViewById(R.id.ll_end);
        }
    }
}
