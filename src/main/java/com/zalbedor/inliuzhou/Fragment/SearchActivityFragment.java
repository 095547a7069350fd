/*
 * Shows search results for a keyword as a paged list with pull-to-refresh and scroll-triggered
 * paging. ReLoadActList resets to page 1 and creates a fresh parser. LoadActList then builds the
 * request URL, fetches and parses it on a background pool, and posts the result to loadHandler.
 * The handler appends to or replaces mInfos, which the adapter shares, toggles the empty view, and
 * steps the page number back on failure. Loading starts when the fragment becomes visible or
 * resumes with an empty list, and further pages are requested on scroll only while the parser's
 * isPage is 1.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.ActivityListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.ActivityInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.ActivityHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索结果Fragment
 */
public class SearchActivityFragment extends BaseFragment {
    private ActivityListAdapter mAdapter;
    /**
     * Wraps mAdapter and adds a footer row that shows the load state; it is the adapter attached
     * to the RecyclerView, so change notifications go through it.
     */
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private RefreshLayout mRefreshLayout;
    private int nID = 2;
    private String keyWord = "";
    private int cid = -1;
    private int sid = -1;
    private String nURL = "";
    /**
     * Created on the first load and reused by every later task.
     */
    private GetURLString loadtask = null;
    /**
     * Created lazily on the first load.
     */
    private ExecutorService executorService = null;

    /**
     * One-based page number; onLoadMore raises it and ReLoadActList resets it to 1.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private ArrayList<ActivityInfo> mInfos = new ArrayList<>();
    /**
     * Holds the last page parsed, as carried by a message.
     */
    private ArrayList<ActivityInfo> tmpInfo = new ArrayList<>();
    private RelativeLayout mSearchNullLy;
    private RecyclerView recyclerView;

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Messages are handled on the thread that created this Handler, so the list and views are
     * changed only here and never from the worker.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the refresh spinner stops on success and on failure
            // alike.
            mRefreshLayout.finishRefresh();

            switch (msg.what) {
                case 1: {
                    // A null list means parsing produced nothing and is reported as a failure
                    // below.
                    tmpInfo = (ArrayList<ActivityInfo>) msg.obj;
                    // 2: load complete
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    // An arg2 of -1 is handled as a failed fetch, the same way as a null list.
                    if (msg.arg2 != -1) {
                        if (tmpInfo != null) {
                            // Clearing waits until the new data arrives, so the old results stay
                            // visible during a refresh; resetting the flag makes later pages
                            // append.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }

                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();

                            // A new search or refresh shows its results from the top.
                            if (page == 1) {
                                recyclerView.scrollToPosition(0);
                            }

                            // The empty view follows the whole list, e.g. a new keyword that
                            // returns zero items after the clear.
                            if (mInfos.size() > 0) {
                                mSearchNullLy.setVisibility(View.GONE);
                            } else {
                                mSearchNullLy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                            mSearchNullLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                        mSearchNullLy.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Sent when the fetch returned null or the error marker string.
                case 1024: {
                    // 2: load complete
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    // The failed page is requested again on the next scroll.
                    if (page > 1) {
                        page--;
                    }
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
                }
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Parses the response and exposes isPage; replaced on each reload so paging state does not
     * carry over from a previous keyword.
     */
    private ActivityHandle mHandle;
    /**
     * Set by ReLoadActList and consumed by the first successful page.
     */
    private boolean isReLoad = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The keyword comes from the "keyWord" argument; without arguments it stays empty.
            keyWord = mBundle != null ? mBundle.getString("keyWord") : "";
        }

        mView = inflater.inflate(R.layout.fragment_activity_search, container, false);

        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);

        MyRefreshHeader mHeader = new MyRefreshHeader(mContext);
        mHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mHeader);

        ClassicsFooter mFooter = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(mFooter);

        // A zero-height footer keeps the layout's own footer out of view; paging is driven by the
        // scroll listener and the wrapper's footer row instead.
        mRefreshLayout.setFooterHeight(0);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadActList(keyWord);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                // Only closes the layout's load-more state, since pages are requested from the
                // scroll listener.
                mRefreshLayout.finishLoadMore();
            }
        });

        mSearchNullLy = (RelativeLayout) mView.findViewById(R.id.lay_null);

        ImageView mNullImg = (ImageView) mView.findViewById(R.id.img_null);
        Utils.setSize(mNullImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mNullImg, 2, mScreenWidth, 0, 130, 0, 0);

        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);

        // The adapter gets mInfos by reference, so the handler's addAll is what it displays.
        mAdapter = new ActivityListAdapter(mInfos, getActivity(), this, mScreenWidth);

        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        recyclerView.setAdapter(loadMoreCommentWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(SearchActivityFragment.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage comes from the last parsed response; a value of 1 means another page
                // exists.
                if (mHandle.isPage != null && Integer.valueOf(mHandle.isPage) == 1) {
                    // 1: loading
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    // Raised before loading because the background task reads page when it builds
                    // the URL.
                    page++;
                    LoadActList();
                } else {
                    // 3: no more data
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });


        return mView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {


        // Loads only when the list is empty, so returning to an already filled page does not fetch
        // again.
        if (isVisibleToUser && mInfos.size() <= 0) {

            ReLoadActList(keyWord);

        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Covers a fragment that is already visible when it resumes, with no visibility-hint
        // change.
        if (getUserVisibleHint() && mInfos.size() <= 0) {

            ReLoadActList(keyWord);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a fresh search for key: page 1, new parser, and results that replace the old list
     * once they arrive.
     */
    public void ReLoadActList(String key) {

        keyWord = key;

        BaseActivity baseActivity = (BaseActivity) mContext;
        // Before the fragment is attached there is no context, so nothing is loaded.
        if (baseActivity == null) {
            return;
        }
        // With no connection, a dialog is shown and no request is sent; page and isReLoad are left
        // unchanged.
        if (!Utils.isConnect(getContext())) {
            ((BaseActivity) getActivity()).showNoConnectDialog();
            return;
        } else {
            // recyclerView is null until initView has run; in that case the UI steps are skipped
            // but the load still happens.
            if (recyclerView != null) {
                recyclerView.stopScroll();
                // During pull-to-refresh the header already shows progress, so the footer is set
                // to loading only for other reloads.
                if (!mRefreshLayout.isRefreshing()) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                }
            }
        }

        mHandle = new ActivityHandle((BaseActivity) getActivity());
        isReLoad = true;

        page = 1;
        LoadActList();

    }

    /**
     * 加载活动页的数据
     */
    private void LoadActList() {

        // Checked again here because onLoadMore calls this method directly.
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }

            // Each call submits its own task, and the cached pool may run several at once; page
            // and keyWord are read when the task runs, not when it is submitted.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    String str = null;
                    try {
                        // Example: page 2 with keyword " tea " is trimmed and UTF-8 encoded into
                        // "Get_hd_list.aspx?Page=2&s=tea&iscache=1", which is appended to the
                        // server base URL.
                        nURL = Utils.Get_httpServer_URL(((BaseActivity) mContext)) + "Get_hd_list.aspx?Page=" + page
                                + "&s=" + URLEncoder.encode(keyWord.trim(), "UTF-8") + "&iscache=1";
                        String mURL = Utils.changeURL(nURL, getActivity(), false);
                        str = loadtask.GetString(mURL);
                        // Marks that the request completed without an exception.
                        message.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Also reached through UnsupportedEncodingException from URLEncoder, which
                        // is a subclass of IOException.
                        message.arg2 = -1;
                    }
                    // The literal "getStringError" is handled like a null response.
                    if (str != null && !str.equals("getStringError")) {
                        // The parsed page travels with its own message, so the handler reads the
                        // page this task parsed.
                        message.obj = mHandle.readXML(str);
                        message.what = 1;
                        loadHandler.sendMessage(message);
                    } else {
                        // A fresh message replaces the one built above, so its arg2 is dropped;
                        // the 1024 branch never reads it.
                        message = loadHandler.obtainMessage();
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            // Offline, the refresh spinner is stopped and a toast is shown instead of a request.
            mRefreshLayout.finishRefresh();

            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }

    }

}
