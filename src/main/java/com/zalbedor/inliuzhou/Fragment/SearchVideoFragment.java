/*
 * Searches a server for videos and shows the results as a paged list that supports pull-to-refresh
 * and loading more on scroll. Becoming visible with an empty list, resuming while visible, or a
 * pull-to-refresh each call ReLoadVideoList, which resets the page to 1 and marks the next result
 * as a replacement. LoadVideoList builds the request URL and fetches and parses the response on a
 * thread pool, then posts the parsed list to loadHandler with a generation number. The handler
 * applies the list on the thread that owns it, either replacing or appending to mInfos, which the
 * adapter shares. Reaching the end of the list asks for the next page while the last parsed
 * response says more pages exist.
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
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.VideoListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.VideoInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.VideoHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchVideoFragment extends BaseFragment {
    private int nID = 2;
    private String keyWord = "";


    /**
     * Read from the "isKandianshi" argument and passed to the adapter when it is created.
     */
    private Boolean isKandianshi = false;
    private int cid = -1;
    private int sid = -1;
    private String nURL = "";
    /**
     * Created lazily on the first load and reused by every later request.
     */
    private GetURLString loadtask = null;
    /**
     * A cached thread pool, created on the first load and reused for every later request.
     */
    private ExecutorService executorService = null;
    /**
     * The 1-based page sent as the Page parameter. A reload sets it to 1, scrolling to the end
     * raises it, and a failed fetch lowers it again when it is above 1.
     */
    private int page = 1;
    /**
     * Replaced on each reload. The load-more listener reads its isPage flag to decide whether
     * another page exists.
     */
    private VideoHandle mHandle;
    private RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter. It is changed only inside loadHandler, after which the wrapper is
     * notified.
     */
    private ArrayList<VideoInfo> mInfos = new ArrayList<VideoInfo>();
    private ArrayList<VideoInfo> tmpInfo = new ArrayList<VideoInfo>();
    /**
     * The date and category filters start empty or "-1" and change only through the four-argument
     * reload; every later page reuses them.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private String mCids = "-1";
    private String order_type = "";
    private VideoListAdapter mAdapter;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private RelativeLayout mSearchNullLy, mOffLineLy;
    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment, where touching views is allowed.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Results of a superseded request are dropped.
            if (msg.arg1 != loadGen) {
                return;
            }
            // Runs for every current message, success or error, so the pull-to-refresh header
            // never stays stuck.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 1: {
                    // The result of readXML, which the null check below handles.
                    tmpInfo = (ArrayList<VideoInfo>) msg.obj;
                    // load complete
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    if (msg.arg2 != -1) {
                        if (tmpInfo != null) {
                            // The first result after a reload replaces the list rather than
                            // appending to it. After the clear, later pages append again.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);

                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // Only a first page jumps back to the top; appended pages leave the
                            // scroll position alone.
                            if (page == 1) {
                                recyclerView.scrollToPosition(0);
                            }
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
                }
                break;
                case 1024: {
                    // This undoes the increment made by load-more, so the next scroll to the end
                    // asks for the same page again. For example, if page 3 fails, page drops to 2
                    // and the next load-more requests 3.
                    if (page > 1) {
                        page -= 1;
                    }
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by either ReLoadVideoList and cleared once the handler has applied the first page.
     */
    private boolean isReLoad = false;
    /**
     * A generation counter that rises for each page-1 request. Later pages reuse the current
     * value, so they stay valid until the next reload.
     */
    private int loadGen = 0;


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        // Arguments replace the field defaults only when a bundle was supplied.
        if (bundle != null) {
            keyWord = bundle != null ? bundle.getString("keyWord") : "";
            order_type = bundle != null ? bundle.getString("order_type") : "";
            isKandianshi = bundle != null ? bundle.getBoolean("isKandianshi") : false;
        }
        mView = inflater.inflate(R.layout.fragment_bbs_search, container, false);

        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);        //refresh header spinner style is Translate
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The layout's own load-more footer is hidden, and paging comes from the RecyclerView
        // scroll listener instead.
        mRefreshLayout.setFooterHeight(0);

        //刷新回调
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                // Finished at once because this layout does no loading of its own.
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                // Reloads page 1 with the current keyword and keeps any filters already set.
                ReLoadVideoList(keyWord);
            }
        });
        mSearchNullLy = (RelativeLayout) mView.findViewById(R.id.lay_null);
        ImageView mSearchNullImg = (ImageView) mView.findViewById(R.id.img_null);
        Utils.setSize(mSearchNullImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mSearchNullImg, 2, mScreenWidth, 0, 130, 0, 0);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        mAdapter = new VideoListAdapter(mInfos, getActivity(), mScreenWidth, isKandianshi);
        // Wraps the adapter to add a load-state footer. Notifications go to the wrapper, not the
        // inner adapter.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            public void onScrollStateChanged(RecyclerView view, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

            }

            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage holds a string that is parsed as an integer. A value of 1 means the
                // server has more pages.
                if (Integer.valueOf(mHandle.isPage) == 1) {
                    // loading
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    // The page is raised before the request is made. The 1024 case in the handler
                    // lowers it again if the fetch fails.
                    page += 1;
                    LoadVideoList();
                } else {
                    // no more data
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Fetches only the first time the page becomes visible with no data, so swiping back to it
        // does not fetch again.
        if (isVisibleToUser) {
            if (mInfos.size() <= 0)
                ReLoadVideoList(keyWord);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Covers a fragment that is already visible when it resumes, since setUserVisibleHint may
        // not fire again then.
        if (getUserVisibleHint()) {
            if (mInfos.size() <= 0)
                ReLoadVideoList(keyWord);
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
     * Sets only the keyword; the filters from any earlier four-argument call stay in effect.
     */
    public void ReLoadVideoList(String keyWord) {
        this.keyWord = keyWord;
        LogUtils.e(null, "getContext() = " + getContext());
        LogUtils.e(null, "mContext = " + mContext);
        // Returns early when there is no context, meaning the fragment is not attached.
        if ((BaseActivity) mContext == null) {
            return;
        }
        if (!Utils.isConnect(getContext())) {
            ((BaseActivity) getActivity()).showNoConnectDialog();
            return;
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
            // While the refresh header is spinning, the footer does not also show a loading state.
            if (!mRefreshLayout.isRefreshing()) {
                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
            }
        }
        // Each reload gets a new parser, so its isPage reflects only the new search.
        mHandle = new VideoHandle((BaseActivity) getActivity());
        isReLoad = true;
        page = 1;
        LoadVideoList();
    }

    /**
     * Stores the filters in fields so that later pages, which LoadVideoList builds from fields,
     * use them too.
     */
    public void ReLoadVideoList(String keyWord, String startTime, String endTime, String mCids) {
        this.keyWord = keyWord;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mCids = mCids;
        if ((BaseActivity) mContext == null) {
            return;
        }
        if (!Utils.isConnect(getContext())) {
            ((BaseActivity) getActivity()).showNoConnectDialog();
            return;
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
            if (!mRefreshLayout.isRefreshing()) {
                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
            }

        }
        mHandle = new VideoHandle((BaseActivity) getActivity());
        isReLoad = true;
        page = 1;
        LoadVideoList();
    }

    private void LoadVideoList() {
        if (!Utils.isConnect(mContext)) {
            mRefreshLayout.finishRefresh();
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
            return;
        }
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        // For example, with loadGen at 4 a reload takes 5, and page 2 also carries 5. If another
        // reload then takes 6, the late page-2 result carrying 5 is ignored.
        final int gen = page == 1 ? ++loadGen : loadGen;
        // Captures the parser used at submit time, so a reload during the fetch does not change
        // which parser reads this response.
        final VideoHandle handle = mHandle;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = gen;
                String s = null;
                try {
                    // The fields are read when the task runs, not when it is submitted. Only the
                    // trimmed keyword is URL-encoded, as UTF-8; the other values go in as they
                    // are.
                    nURL = Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_video_List.aspx?cid=" + mCids + "&Page=" + page + "&s=" + URLEncoder.encode(keyWord.trim(), "UTF-8") + "&start=" + mStartTime + "&end=" + mEndTime + "&order_type=" + order_type + "&iscache=1";
                    LogUtils.e("WLH", "url = " + nURL);
                    String URL = Utils.changeURL(nURL, getActivity(), false);
                    s = loadtask.GetString(URL);
                    msg.arg2 = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.arg2 = -1;
                }

                LogUtils.e("WLH", "s = " + s);
                // Both a null result and the "getStringError" string are sent as the 1024 error
                // message.
                if (s == null || s.equals("getStringError")) {
                    Message msg1 = loadHandler.obtainMessage();
                    msg1.what = 1024;
                    msg1.arg1 = gen;
                    loadHandler.sendMessage(msg1);
                } else {
                    // The parsed list travels in the message, so each result reaches the handler
                    // intact.
                    msg.obj = handle.readXML(s);
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }
}
