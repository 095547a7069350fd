/*
 * Shows a paged list of live items in a RecyclerView whose adapter is wrapped by a load-more
 * footer wrapper. LoadNews fetches the current page on a background thread pool and parses it with
 * LiveHandle. It then posts the parsed list to loadHandler, which runs on the main thread and
 * appends the list to mInfos, or replaces mInfos when isReLoad is set. The first page's raw
 * response is saved to a file cache and is read back when a fetch fails or the device is offline.
 * loadHandler is created in the first onResume and kept, and both visibility changes and
 * background loads post to it.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.fussen.cache.Cache;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsMultipleListActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.LiveListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.LiveHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveFragment extends BaseFragment {

    private RelativeLayout mEmptyLy;
    private ImageView mLoadingImg;
    private RelativeLayout mLoadingLy;

    private RecyclerView recyclerView;
    private LiveListAdapter mAdapter;
    /**
     * Set in initView to the parent HomeFragment or the hosting NewsMultipleListActivity,
     * whichever matches; when neither matches it stays null and refresh callbacks are skipped.
     */
    private NewsPageFragment.RefreshListener mRefreshListener;

    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * While false, onResume and setListPosition scroll the list back to its first item.
     */
    private boolean isNewsTypLayOnTop = false;

    /**
     * One-based page number placed in the request URL; onLoadMore raises it before loading and
     * failure paths lower it again.
     */
    private int page = 1;
    /**
     * Parser whose mListInfo.isPage decides in onLoadMore whether another page exists; ReLoadLives
     * replaces it with a fresh one.
     */
    private LiveHandle mLiveHandle = new LiveHandle((BaseActivity) mContext);

    private ArrayList<LiveInfo> tmpInfo;
    /**
     * Backing list shared with the adapter; it is only changed inside handleMessage, on the main
     * thread.
     */
    private ArrayList<LiveInfo> mInfos = new ArrayList<>();
    private LoadMoreCommentWrapper loadMoreCommentWrapper;

    private Handler loadHandler = null;

    /**
     * Set by ReLoadLives so the next non-null case-1 result replaces mInfos instead of being
     * appended; it stays set until such a result arrives.
     */
    private boolean isReLoad = false;

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {

        mView = inflater.inflate(R.layout.fragment_live, container, false);

        mLoadingLy = mView.findViewById(R.id.lay_loading);
        mLoadingImg = mView.findViewById(R.id.img_loading);
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        // Tapping the empty view retries a full reload, but only while a connection is reported.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    ReLoadLives();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView mEmptyImg = mView.findViewById(R.id.img_empty);
        Utils.setSize(mEmptyImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mEmptyImg, 2, mScreenWidth, 0, 169, 0, 0);

        ((TextView) mView.findViewById(R.id.txt_empty)).setText("暂无直播");

        recyclerView = mView.findViewById(R.id.rv_list);

        // The refresh listener comes from the parent fragment when one exists, otherwise from the
        // activity.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof HomeFragment) {
                mRefreshListener = (HomeFragment) getParentFragment();
            }
        } else {
            if (getActivity() instanceof NewsMultipleListActivity) {
                mRefreshListener = (NewsMultipleListActivity) getActivity();
            }
        }

        mAdapter = new LiveListAdapter(mInfos, (BaseActivity) mContext, LiveFragment.this, mScreenWidth);

        // The RecyclerView is given the wrapper, not mAdapter, so all change notifications below
        // go through the wrapper and its footer state.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter, mScreenWidth);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
        recyclerView.setAdapter(loadMoreCommentWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Forwards the fragment's own list rather than the callback argument; this
                // listener is attached only to that list.
                super.onScrollStateChanged(LiveFragment.this.recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }

            @Override
            public void onLoadMore() {

                // A further page is requested only when isPage parses to 1. For example, with
                // isPage "1" the page moves from 1 to 2 and loads; with null or "0" the footer
                // switches to its end state.
                if (mLiveHandle.mListInfo.isPage != null && Integer.valueOf(mLiveHandle.mListInfo.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page = page + 1;
                    LoadNews();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });

        return mView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // With data already present, obtainMessage leaves what at 0, so the handler only
        // re-notifies the list; otherwise a full reload starts.
        if (isVisibleToUser) {

            if (mLiveHandle != null && mInfos.size() > 0) {
                Message message = loadHandler.obtainMessage();
                message.arg1 = 0;
                message.sendToTarget();
            } else {
                ReLoadLives();
            }

        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and reused across resumes; it binds to the looper of the thread calling
        // onResume, so its messages run on the main thread.
        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every message, including the plain refresh, signals the listener.
                    if (mRefreshListener != null) {
                        mRefreshListener.sendMessage(true);
                    }
                    switch (msg.what) {
                        case 0:

                            if (mInfos.size() > 0 && loadMoreCommentWrapper != null)

                                loadMoreCommentWrapper.notifyDataSetChanged();

                            break;
                        case 1:
                            // A case-1 message carries the parsed page in obj, and arg2 of -1 is
                            // reported as an update failure.
                            tmpInfo = (ArrayList<LiveInfo>) msg.obj;
                            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                            mLoadingLy.setVisibility(View.GONE);
                            if (msg.arg2 != -1) {
                                if (tmpInfo != null) {
                                    // The old items are cleared only when a non-null list arrives,
                                    // so a failed reload leaves the previous rows on screen.
                                    if (isReLoad) {
                                        mInfos.clear();
                                        isReLoad = false;
                                    }
                                    mInfos.addAll(tmpInfo);
                                    loadMoreCommentWrapper.notifyDataSetChanged();
                                    // The empty view follows the size of the page just received.
                                    if (tmpInfo.size() > 0) {
                                        mEmptyLy.setVisibility(View.GONE);
                                    } else {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (isAdded())
                                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                            } else {
                                if (isAdded())
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                            break;
                        // Generic failure: the page is stepped back so the next load-more retries
                        // it. For example, a failed page 3 sets page to 2, and the next scroll
                        // requests 3 again; page 1 is never lowered.
                        case 1024:
                            if (page > 1) {
                                page = page - 1;
                            }
                            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                            mLoadingLy.setVisibility(View.GONE);
                            if (isAdded())
                                ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }

            };
        }

        // Same choice as in setUserVisibleHint: refresh existing rows or start a full reload.
        if (getUserVisibleHint()) {
            if (mLiveHandle != null && mInfos.size() > 0) {
                Message message = loadHandler.obtainMessage();
                message.arg1 = 0;
                message.sendToTarget();
            } else {
                ReLoadLives();
            }

        }

        // Clears the adapter's clicked state each time the fragment resumes.
        mAdapter.setClicked(false);
        //设置好列表位置
        if (!isNewsTypLayOnTop) {
            if (recyclerView != null) {
                LinearLayoutManager manager = ((LinearLayoutManager) recyclerView
                        .getLayoutManager());
                // Jumps to item 0 with no offset.
                manager.scrollToPositionWithOffset(0, 0);
            }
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
     * Only records the flag; it takes effect on the next onResume.
     */
    public void setNewsTypLayFlag(boolean isOnTop) {
        isNewsTypLayOnTop = isOnTop;
    }

    /**
     * Unlike setNewsTypLayFlag, this applies the scroll immediately when the flag is false.
     */
    public void setListPosition(boolean isOnTop) {
        isNewsTypLayOnTop = isOnTop;
        if (!isNewsTypLayOnTop) {
            if (recyclerView != null) {
                LinearLayoutManager manager = ((LinearLayoutManager) recyclerView
                        .getLayoutManager());
                manager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    public void ReLoadLives() {
        if (mView != null) {
            int[] location = new int[2];
            mView.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
            // Maps the space below the view onto a 640-unit scale and centres a 144-unit image in
            // it. For example, a window height of 1280 with the view at y=320 gives
            // 960*640/1280=480, then (480-144)/2=168. At y=1200 it gives 40, then -52, which is
            // clamped to 12.
            int paddingTop = (Utils.getWindowsHeight(getActivity()) - location[1]) * 640 / Utils
                    .getWindowsHeight(getActivity());
            paddingTop = (paddingTop - 144) / 2;
            paddingTop = (paddingTop < 12) ? 12 : paddingTop;
            Utils.setMargins(mLoadingImg, 2, mScreenWidth, 0, paddingTop, 0, 0);
        }
        // A fresh parser keeps an earlier isPage from deciding load-more after the restart.
        mLiveHandle = new LiveHandle((BaseActivity) mContext);

        isReLoad = true;
        page = 1;
        LoadNews();

    }

    private void LoadNews() {

        // Casting keeps a null context null, and without a context no load is attempted.
        if ((BaseActivity) mContext == null) {
            return;
        }

        if (Utils.isConnect((BaseActivity) mContext)) {
            // The thread pool and the fetcher are created on first use and reused by later loads.
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }

            if (loadtask == null) {
                loadtask = new GetURLString();
            }

            // The parsed list is carried in the message and read in handleMessage.
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    // what stays 0 until a result is chosen, and arg2 records whether the fetch
                    // threw.
                    Message message = new Message();
                    String s = null;

                    try {

                        // page is read when the task runs on the background thread. For example,
                        // page 2 produces "...Get_Live_List_v2.aspx?page=2&id=1&iscache=1" before
                        // changeURL adjusts it.
                        String url = Utils.Get_httpServer_URL((BaseActivity) mContext)
                                + "Get_Live_List_v2.aspx?page=" + page + "&id=1&iscache=1";
                        url = Utils.changeURL(url, getActivity(), false);

                        s = loadtask.GetString(url);
                        message.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    LogUtils.e("WLH", "Live   s = " + s);
                    // The marker string "getStringError" is handled as a failed fetch, the same as
                    // null.
                    if (s != null && !s.equals("getStringError")) {

                        // Only the first page is cached, and always under one fixed key, so the
                        // cache holds the most recent first page.
                        if (page == 1) {
                            Cache.with(MyApplication.getInstance()) //上下文
                                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")) //缓存文件保存的路径
                                    .saveCache("Get_Live_List_v2.aspx", s);
                        }

                        // Parsing happens here on the background thread, so the handler receives a
                        // ready list.
                        message.obj = mLiveHandle.readXML(s);
                        message.what = 1;
                        loadHandler.sendMessage(message);

                    } else {

                        // On failure, page 1 falls back to the cached response. If no cache
                        // exists, or for any later page, a 1024 message is posted so the handler
                        // restores page and the footer.
                        if (page == 1) {
                            //加载缓存
                            String cacheString = Cache.with(MyApplication.getInstance())  //上下文
                                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))//缓存文件保存的路径
                                    .getCache("Get_Live_List_v2.aspx", String.class);
                            LogUtils.e("WLH", "cacheString = " + cacheString);
                            if (cacheString != null && !cacheString.equals("")) {

                                message.obj = mLiveHandle.readXML(cacheString);

                                message.what = 1;
                                message.arg2 = 1;
                                loadHandler.sendMessage(message);
                            } else {
                                Message msg1 = loadHandler.obtainMessage();
                                msg1.what = 1024;
                                loadHandler.sendMessage(msg1);
                            }
                        } else {
                            Message msg2 = loadHandler.obtainMessage();
                            msg2.what = 1024;
                            loadHandler.sendMessage(msg2);
                        }
                    }
                }
            });

        } else {

            // Offline, page 1 is shown from cache as a normal success. A later page is stepped
            // back here directly, because onLoadMore has already raised it.
            if (page == 1) {
                //加载缓存
                String cacheString = Cache.with(MyApplication.getInstance())  //上下文
                        .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))//缓存文件保存的路径
                        .getCache("Get_Live_List_v2.aspx", String.class);
                LogUtils.e("WLH", "cacheString = " + cacheString);
                if (cacheString != null && !cacheString.equals("")) {

                    Message msg = new Message();

                    msg.obj = mLiveHandle.readXML(cacheString);

                    msg.what = 1;
                    msg.arg2 = 1;
                    loadHandler.sendMessage(msg);
                }
            } else {
                page = page - 1;
            }

            // These run on the calling thread whether or not cached data was posted: the listener
            // is signalled, an offline toast is shown and the footer is reset.
            if (mRefreshListener != null) {
                mRefreshListener.sendMessage(true);
            }
            if (isAdded())
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
        }
    }

}
