package com.zalbedor.inliuzhou.LoadMoreView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.BBSCommentAdapter;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

/**
 * 作用:上拉加载帖子评论适配器
 * Wraps BBSCommentAdapter and adds a load-more footer. The first row is the post itself (the
 * comment feed is asked for with master=1), drawn as type 0; every other row is a reply, type 1.
 */
public class LoadMoreBBSCommentWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_FOOTER = 999;

    private int mScreenWidth;

    private int loadState = 2;//上拉加载状态
    public final int LOADING = 1; //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3;// 加载到底

    private BBSCommentAdapter adapter;

    public LoadMoreBBSCommentWrapper(BBSCommentAdapter adapter, int width) {
        this.adapter = adapter;
        this.mScreenWidth = width;
    }

    @Override
    public int getItemViewType(int position) {
        //Footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        // 0 帖子本身 1 回复
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Footer
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_refresh_footer, viewGroup, false);
            return new FootViewHolder(view);
        }
        return adapter.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //FootView
        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            switch (loadState) {
                case LOADING:
                    footHolder.pbLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setVisibility(View.VISIBLE);
                    footHolder.llEnd.setVisibility(View.GONE);
                    break;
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
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        //增加了一条FootView
        return adapter.getItemCount() + 1;
    }

    /**
     * 作用:解决GridLayoutManager添加Footer的问题
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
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
        notifyDataSetChanged();
    }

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
