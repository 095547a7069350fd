/*
 * Shows a two-column staggered grid of news items that loads page by page over the network.
 * ReLoadNews resets to page 1 and LoadNews submits a download-and-parse task to a background pool.
 * The task stores the parsed page in the shared field tmpNewsInfo and posts a message to
 * loadHandler. The handler, on the main thread, appends or replaces the list, updates the adapter
 * and the empty view, and rolls page back on failure. Load-more is offered only while the last
 * parsed response reports more pages.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.DoubleNewsAdapter;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshFooter;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//双栏新闻列表
public class DoubleNewsFragment extends BaseFragment {

    private String TAG = "DoubleNewsFragment";

    /**
     * Both default to 2 when no "nID" argument is given; cid goes into the request URL and nID is
     * prepended to failure toasts.
     */
    private int nID = 2;
    private int cid = 2;
    private RecyclerView recyclerView;
    private DoubleNewsAdapter newsAdapter;
    private ImageView mLoadingImg;
    private RelativeLayout mLoadingLy;
    private NestedScrollView mScrollView;
    private int mScreenHeight = 0;

    private GetURLString loadtask = null;
    private ExecutorService executorService = null;//异步加载用
    /**
     * Created during field initialisation, so it is bound to the thread that builds the fragment;
     * worker tasks post here so that all view and list changes happen on that thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case 1://从网络新闻数据加载
                    // Every result of a load, good or bad, stops the footer spinner and hides the
                    // loading layout.
                    mRefreshLayout.finishLoadMore();
                    mLoadingLy.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.GONE);
                    // Undoes the page++ from onLoadMore when the request threw or parsing gave
                    // nothing, so the next load-more asks for the same page again; e.g. page 3
                    // fails, page drops to 2, and the next load-more requests 3 again.
                    if ((msg.arg2 == -1 || tmpNewsInfo == null) && page > 1) {
                        page--;
                    }
                    if (msg.arg2 != -1) {
                        if (tmpNewsInfo != null) {
                            // The first result after ReLoadNews replaces the old list instead of
                            // appending to it; the flag is cleared so later pages append.
                            if (isReLoad){//重新加载清空集合
                                mInfos.clear();
                                isReLoad=false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            if (page == 1) {//加载第一页
                                newsAdapter.notifyDataSetChanged();
                            } else {
                                // The new rows sit at the end of the list; with 20 old items and
                                // 10 new ones, size is 30 and the range starts at 30 - 10 = 20
                                // with count 10.
                                newsAdapter.notifyItemRangeInserted(mInfos.size() - tmpNewsInfo.size(), tmpNewsInfo.size());
                            }
                            // Hides the empty layout as soon as any item is present, and shows it
                            // only when the list stays empty after this result.
                            if (mInfos.size()>0 || tmpNewsInfo.size()>0) {
                                mEmptyLy.setVisibility(View.GONE);
                                mScrollView.setVisibility(View.GONE);
                            } else if (mInfos == null || mInfos.size() == 0) {
                                mEmptyLy.setVisibility(View.VISIBLE);
                                mScrollView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A request that returned but parsed to null gets the same failure
                            // toast as a thrown IOException; isAdded guards getString and
                            // getActivity on a detached fragment.
                            if (isAdded()) {
                                ((BaseActivity) mContext)
                                        .showToast(nID
                                                + getString(R.string.up_data_fail)+ ((MyApplication) getActivity().getApplication()).serverNum);
                            }
                        }
                    } else {
                        if (isAdded()) {
                            ((BaseActivity) mContext)
                                    .showToast(nID
                                            + getString(R.string.up_data_fail)+ ((MyApplication) getActivity().getApplication()).serverNum);
                        }
                    }
                    break;
                case 1024://加载出错时提示
                    if (isAdded()) {
                        ((BaseActivity) mContext)
                                .showToast(getString(R.string.getString_error));
                    }
                    break;
                case 0:
                    // Redraws the whole list only when there is something to show, then falls
                    // through to the default break.
                    if (mInfos.size()>0&&newsAdapter!=null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String nURL;
    /**
     * 1-based page number sent to the server; raised by onLoadMore and reset by ReLoadNews.
     */
    private int page = 1;//当前页数
    private RelativeLayout mEmptyLy;//无内容时显示的布局
    private RefreshLayout mRefreshLayout;
    /**
     * Keeps the paging info of the last parsed response; ReLoadNews swaps in a new instance so old
     * paging state is dropped.
     */
    private NewsHandle mNewsHandle=new NewsHandle((BaseActivity) mContext);
    private ArrayList<NewsInfo> mInfos =new ArrayList<>();
    /**
     * Latest page parsed on the worker thread, handed to loadHandler through this field rather
     * than through the message.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // cid always mirrors nID here, so the list category is the same as the id shown in
            // toasts.
            nID = bundle.getInt("nID", 2);
            cid = nID;
        }
        LogUtils.e(TAG, " nID = " + nID);

        nURL = Utils.Get_httpServer_URL(getActivity())+ "Get_BBS_List_V2.aspx?cid=%d&sid=%d&Page=%d&iscache=1";
    }

    @Override
    public View initView(LayoutInflater mInflater,ViewGroup container) {
        mView = mInflater.inflate(R.layout.fragment_double_news_list, container, false);
        mScrollView = mView.findViewById(R.id.scrollView);
        mLoadingLy = mView.findViewById(R.id.lay_loading);
        mLoadingImg = mView.findViewById(R.id.img_loading);
        // The loading image doubles as a retry button, as does the empty layout below.
        Utils.setMargins(mLoadingImg,2,mScreenWidth,0,169,0,0);
        mLoadingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReLoadNews();
            }
        });

        mScreenHeight =  Utils.getWindowsHeight(getActivity()); // 屏幕高度（像素

        mEmptyLy = mView.findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReLoadNews();
            }
        });
        ImageView emptyImg = mView.findViewById(R.id.img_empty);
        Utils.setSize(emptyImg,2,mScreenWidth,144,144);
        Utils.setMargins(emptyImg,2,mScreenWidth,0,169,0,0);
        TextView textViewTip = mView.findViewById(R.id.txt_empty);
        textViewTip.setText("暂无内容");

        mRefreshLayout  = mView.findViewById(R.id.refreshLayout);//动画刷新
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        // Pull-down refresh is off; only the load-more footer is active, and full reloads come
        // from taps or Refresh().
        mRefreshLayout.setEnableRefresh(false);
        MyRefreshFooter myRefreshFooter = new MyRefreshFooter(mContext);
        myRefreshFooter.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshFooter(myRefreshFooter);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onLoadMore++++++++++++++");
                // Increments the page only when the last response reported isPage as 1; otherwise
                // the footer is told there is no more data and no request is made.
                if (mNewsHandle.mListInfo.isPage != null && Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1) {
                    mRefreshLayout.autoLoadMoreAnimationOnly();
                    page++;
                    LoadNews();
                } else {
                    mRefreshLayout.setNoMoreData(true);
                }
            }
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onRefresh++++++++++++++");

            }
        });

        recyclerView = mView.findViewById(R.id.rv_list);
        Utils.setMargins(recyclerView,2,mScreenWidth,12,4,4,0);
        newsAdapter = new DoubleNewsAdapter(mInfos, (BaseActivity) mContext,this,mScreenWidth);
        // Two columns laid out vertically, so items of different heights pack into a staggered
        // grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        // Starts the first page load as soon as the view exists, before the fragment is shown.
        ReLoadNews();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, " setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, " onResume= " + getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, " onPause= " );
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(TAG, " onStart= " );
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, " onStop= " );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set by ReLoadNews and cleared by the first successful result in loadHandler, which then
     * clears mInfos.
     */
    private boolean isReLoad=false;
    //重新加载新闻数据
    public void ReLoadNews() {
        LogUtils.e(null, "ReLoadNews++++++++++++++++++++++++++++");
        // Resetting the parser and page together makes the next result start a fresh list at page
        // 1.
        mNewsHandle=new NewsHandle((BaseActivity) mContext);
        isReLoad=true;
        page = 1;
        LoadNews();
    }

    private void LoadNews() {
        LogUtils.e(TAG, "LoadNews++++++++++++++++++++++++++++");
        // Stops here when there is no context to check connectivity or build the URL.
        if ((BaseActivity) mContext == null) {
            return;
        }
        if (Utils.isConnect((BaseActivity) mContext)) {
            // The pool and the downloader are created once on first use and reused by every later
            // load.
            if (executorService == null) {//异步加载
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    String readStream=null;
                    try {
                        // cid and page are read when the task runs, so the URL reflects their
                        // values at that moment, not at submission.
                        String url = Utils.changeURL(Utils.Get_httpServer_URL((BaseActivity)mContext)+"Get_News_List_V5.aspx?cid="+cid+"&page="+page+"&iscache=1", getActivity(), false);//从缓存中获取数据
                        readStream = loadtask.GetString(url);
                        // arg2 carries the outcome to the handler: 1 when the download returned,
                        // -1 when it threw.
                        message.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    // Parsing runs on the worker even after a failed download, and the result is
                    // published through the shared field before the message is sent.
                    tmpNewsInfo=mNewsHandle.readXML(readStream);
                    message.what = 1;//加载新闻完成
                    loadHandler.sendMessage(message);
                }
            });
            return;
        } else {
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
            // Offline, the footer is stopped and the page++ from onLoadMore is undone, so the same
            // page is requested on the next try.
            mRefreshLayout.finishLoadMore();
            if (page > 1) {
                page--;
            }
        }
    }

    @Override
    public void Refresh() {
        super.Refresh();
        LogUtils.e(TAG, " Refresh ========================= ");
        // An outside refresh request behaves like a tap on the retry views.
        ReLoadNews();
    }

    //回到列表顶部
    @Override
    public void backToTop(){
        super.backToTop();
        LogUtils.e(TAG, " backToTop  =========================  ");
        // Jumps to the first item without animation.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Gives every item left, right and bottom spacing but adds top spacing only to the first
     * adapter position; with space 8, two neighbouring columns end up 16 apart while stacked items
     * stay 8 apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Only the very first item gets a top gap, so rows stacked below do not double their
            // spacing.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }



}
