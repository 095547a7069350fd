/*
 * Shows the search results for one keyword as a paged, pull-to-refresh news list, and on Wi-Fi
 * plays muted inline video inside the list rows. ReLoadNews resets paging and calls LoadNews,
 * which fetches and parses one page on a worker thread and posts it to loadHandler; the handler
 * appends it to mInfos, the list NewsAdapter was built on. The scroll listener drives both paging
 * (onLoadMore) and which row plays. One TXVodPlayer and one TXCloudVideoView are shared: the view
 * moves into the row at mPlayPosition, and -1 means no row holds it. Visibility and lifecycle
 * callbacks pause playback and later resume it through isOnPause and a delayed message 2.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchNewsFragment extends BaseFragment {

    private RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;

    private LoadMoreNewsWrapper loadMoreNewsWrapper;

    /**
     * Page delivered by the last what 1 message; null when the parser returned null, which the
     * handler treats as a failed load.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;

    private ImageView mSearchNullImg;
    private RelativeLayout mSearchNullLy;

    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Used by the scroll listener to test whether a row's bottom edge lies above the bottom of the
     * screen.
     */
    private int mScreenHeight = 0;

    /**
     * Created once in LoadNews and reused for every request, as is the thread pool below.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    /**
     * Read by the worker task when it runs, so a ReLoadNews with a new keyword affects any request
     * not yet started.
     */
    private String keyWord = "";

    private int loading = 0;

    /**
     * One-based page number sent in the query. onLoadMore raises it, ReLoadNews resets it to 1,
     * and a failed request rolls it back by one.
     */
    private int page = 1;

    /**
     * Replaced by ReLoadNews for each new search; onLoadMore reads its mListInfo.isPage to decide
     * whether another page exists.
     */
    private NewsHandle mNewsHandle = new NewsHandle((BaseActivity) mContext);

    /**
     * Same list instance the adapter was built on, so appending here and notifying the wrapper is
     * enough to show new rows. Index i here is adapter position i, or i + 1 when the wrapper has a
     * header view.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<NewsInfo>();

    /**
     * Set when this fragment paused a playing video because of onPause or being hidden, so
     * playback resumes only in that case.
     */
    private boolean isOnPause = false;

    /**
     * Message codes: 1 parsed page (arg2 is -1 if the request threw), 0 redraw with existing data,
     * 1024 fetch failure, 2 delayed resume of a paused video.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("WLH", "msg.what = " + msg.what);
            // Runs for every message code, so the pull-to-refresh spinner stops even on a redraw
            // or resume message.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 1:
                    tmpNewsInfo = (ArrayList<NewsInfo>) msg.obj;
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    if (msg.arg2 != -1) {
                        if (tmpNewsInfo != null) {
                            // The first page of a new search replaces the old rows; clearing here
                            // rather than in ReLoadNews keeps the previous results on screen until
                            // the new ones arrive.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            loadMoreNewsWrapper.notifyDataSetChanged();
                            // A first page is shown from the top; later pages keep the scroll
                            // position.
                            if (page == 1)
                                recyclerView.scrollToPosition(0);
                            // Because tmpNewsInfo was just appended, this is true only when the
                            // whole list is empty, for example a search with no hits.
                            if (mInfos.size() <= 0 && tmpNewsInfo.size() <= 0) {
                                mSearchNullLy.setVisibility(View.VISIBLE);
                            } else {
                                mSearchNullLy.setVisibility(View.GONE);
                            }
                        } else {
                            // isAdded guards getString, which needs the fragment to be attached to
                            // an activity.
                            if (isAdded())
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            mSearchNullLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        mSearchNullLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    // Sent by setUserVisibleHint and onResume when data is already loaded, so only
                    // a redraw is needed.
                    if (mInfos.size() > 0 && loadMoreNewsWrapper != null)
                        loadMoreNewsWrapper.notifyDataSetChanged();
                    break;
                case 1024:
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    // Undoes the increment made by onLoadMore: if page 3 failed, page goes back to
                    // 2 and the next onLoadMore asks for 3 again. Page 1 is never lowered.
                    if (page > 1)
                        page--;
                    if (isAdded())
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    break;
                case 2:
                    // The message arrives 500 ms after it was sent, so visibility is checked again
                    // before resuming.
                    if (getUserVisibleHint()) {
                        mVideoLy.setVisibility(View.VISIBLE);
                        mPlayBtn.setVisibility(View.INVISIBLE);
                        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                        mVodPlayer.resume();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by ReLoadNews and cleared by the first successful page of that search.
     */
    private boolean isReLoad = false;

    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mTxView;
    private RelativeLayout mVideoLy;
    private ImageView mPlayBtn;
    private ProgressBar mProgressBar;

    /**
     * Index into mInfos of the row that holds the player view, or -1 when none does.
     */
    private int mPlayPosition = -1;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments keyWord stays the empty string.
            keyWord = bundle != null ? bundle.getString("keyWord") : "";
        }

        mView = inflater.inflate(R.layout.fragment_news_search, container, false);
        mScreenHeight = Utils.getWindowsHeight(getActivity());
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader myRefreshHeader = new MyRefreshHeader(mContext);
        myRefreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(myRefreshHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // Footer load-more is answered at once in onLoadMore; paging is driven by the RecyclerView
        // scroll listener instead.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadNews(keyWord);
            }
        });

        mSearchNullLy = mView.findViewById(R.id.lay_null);
        mSearchNullImg = mView.findViewById(R.id.img_null);
        Utils.setSize(mSearchNullImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mSearchNullImg, 2, mScreenWidth, 0, 130, 0, 0);

        recyclerView = mView.findViewById(R.id.rv_list);

        // The adapter shares mInfos, and the wrapper adds the load-state footer and an optional
        // header around it.
        newsAdapter = new NewsAdapter(mInfos, (BaseActivity) mContext, this, mScreenWidth);
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay runs only on Wi-Fi; super is called first so the paging logic of the
                // base listener still runs.
                if (!Utils.isWifi(mContext)) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int[] location = new int[2];
                    int firstItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                    int lastItemPosition = linearManager.findLastCompletelyVisibleItemPosition();
                    // Overrides the first value with the adapter position of the first attached
                    // child, which may be only partly visible. The adjustments below turn both
                    // ends into mInfos indices: with a header at adapter 0, children at adapter
                    // 3..7 (7 the last fully visible) give mInfos range 3..6, skipping the partly
                    // shown top row.
                    firstItemPosition = ((RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                    if (loadMoreNewsWrapper.getmHeadView() == null)
                        firstItemPosition++;
                    else
                        lastItemPosition--;

                    // A row that scrolled out of the candidate range is paused but keeps the
                    // player, so it can resume if it comes back.
                    if (mPlayPosition != -1 && (mPlayPosition < firstItemPosition || mPlayPosition > lastItemPosition)) {
                        pauseVideo();
                    }

                    // play the first item with a video whose bottom edge is on screen
                    for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                        View view;
                        // Turns the mInfos index back into an adapter position for the layout
                        // manager.
                        if (loadMoreNewsWrapper.getmHeadView() != null)
                            view = linearManager.findViewByPosition(i + 1);
                        else
                            view = linearManager.findViewByPosition(i);
                        if (view == null) {
                            continue;
                        }
                        view.getLocationOnScreen(location);

                        // Plays only when the row's bottom edge is on screen, the index is a data
                        // row rather than the footer, and the item has a non-blank video URL.
                        if (mScreenHeight > (location[1] + view.getHeight())
                                && mInfos.size() > i
                                && (mInfos.get(i).VideoURL != null && !mInfos.get(i).VideoURL.trim().equals(""))) {
                            LogUtils.e("WLH", "mInfos =" + mInfos.get(i).Subject);
                            // A new row starts fresh playback; the row already holding the player
                            // just resumes.
                            if (mPlayPosition != i) {
                                playVideo(i);
                            } else {
                                resumeVideo();
                            }
                            break;
                        }
                    }
                    LogUtils.e("WLH", "================================");
                }
            }

            // Unlike the idle handler, this runs without the Wi-Fi check. Once the playing row's
            // view is no longer laid out, playback is stopped and the player view is detached so
            // that another row can take it.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View view;
                if (loadMoreNewsWrapper.getmHeadView() != null)
                    view = layoutManager.findViewByPosition(mPlayPosition + 1);
                else
                    view = layoutManager.findViewByPosition(mPlayPosition);
                if (mPlayPosition != -1 && view == null && mVodPlayer != null) {
                    mPlayPosition = -1;
                    mVodPlayer.stopPlay(false);
                    // Removing the player view from this container is required, because a view
                    // with a parent cannot be added to the next row.
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
            }

            // isPage comes from the last parsed page; "1" means the server has more, otherwise the
            // footer shows the end state.
            @Override
            public void onLoadMore() {
                if (mNewsHandle.mListInfo.isPage != null && Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1) {
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    page++;
                    LoadNews();
                } else {
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                }
            }
        });
        return mView;
    }

    /**
     * Data already present only needs a redraw (message 0); otherwise the search is loaded from
     * scratch. This runs before super, so the hint can still be false here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
            } else {
                ReLoadNews(keyWord);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isOnPause) {
                // The resume is sent as a delayed message 2 and isOnPause is cleared, so a paused
                // video resumes once per return.
                if (mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                    loadHandler.sendEmptyMessageDelayed(2, 500);
                    isOnPause = false;
                }
            }
        } else {
            // Only a video that is actually playing is paused and marked, so one the user paused
            // stays paused.
            if (mVodPlayer != null && mVodPlayer.isPlaying()) {
                isOnPause = true;
                pauseVideo();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as setUserVisibleHint, but the delayed resume is sent only when data is
        // already loaded.
        if (getUserVisibleHint()) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
                if (isOnPause) {
                    if (mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                        loadHandler.sendEmptyMessageDelayed(2, 500);
                        isOnPause = false;
                    }
                }
            } else {
                ReLoadNews(keyWord);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            pauseVideo();
        }
    }

    /**
     * Stops the shared player and destroys its view when the fragment is destroyed; both exist
     * only after the first playVideo.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }

    /**
     * Starts a new search: playback is stopped and the player view is detached because the rows
     * are about to be replaced. The footer is set to LOADING only when the refresh header is not
     * already showing progress. A fresh NewsHandle, isReLoad and page 1 make the next result
     * replace the list.
     */
    public void ReLoadNews(String keyWord) {
        LogUtils.e("WLH", "ReLoadNews   keyWord   = " + keyWord);
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
            if (!mRefreshLayout.isRefreshing())
                loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
        }
        this.keyWord = keyWord;
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        LoadNews();
    }

    /**
     * Stops playback before each request, including page loads, so no row holds the player while
     * rows are added. Returns without loading when there is no context; when offline it ends the
     * refresh and shows a toast instead.
     */
    private void LoadNews() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        BaseActivity baseActivity = (BaseActivity) mContext;
        if (baseActivity == null) {
            return;
        }
        if (Utils.isConnect(baseActivity)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            // The task reads keyWord, page and mNewsHandle when it runs, not when it is submitted.
            // The parsed page travels in its own message to loadHandler on the main thread.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String strListDetail = null;
                    Message message = new Message();
                    try {
                        // The keyword is trimmed and URL-encoded as UTF-8, so "a b" is sent as
                        // "a+b"; for page 2 the query ends with "&page=2&iscache=1". The whole URL
                        // is passed through Utils.changeURL before use.
                        String server = Utils.changeURL(Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_News_List_V5.aspx?s=" + URLEncoder.encode(keyWord.trim(), "UTF-8") + "&page=" + page + "&iscache=1", getActivity(), false);
                        strListDetail = loadtask.GetString(server);
                        message.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    // A null result and the "getStringError" string from GetString both count as
                    // failure and lead to message 1024.
                    if (strListDetail != null && !strListDetail.equals("getStringError")) {
                        // Parsing runs on the worker thread; only the parsed list crosses to the
                        // main thread in message.obj.
                        message.obj = mNewsHandle.readXML(strListDetail);
                        message.what = 1;
                        loadHandler.sendMessage(message);
                    } else {
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 1024;
                        loadHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            mRefreshLayout.finishRefresh();
            if (isAdded())
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        // Leaves mPlayPosition and the player view in place, so resumeVideo or message 2 can
        // continue the same row; only the play icon is shown again.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
    }

    /**
     * 继续播放
     */
    public void resumeVideo() {
        // Each view is checked for null, so this is harmless before any video has been played.
        if (mVideoLy != null)
            mVideoLy.setVisibility(View.VISIBLE);
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        }
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    /**
     * 播放视频
     */
    public void playVideo(int position) {
        // Creates the shared player on first use. Calling it for the row that already holds the
        // player toggles pause and resume; calling it for another row stops and detaches the old
        // one first.
        if (mInfos.size() == 0) {
            return;
        }
        if (mTxView == null) {
            initVideoView();
        }
        if (mPlayPosition != -1) {
            if (mPlayPosition == position) {
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else {
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                }
                return;
            } else {
                mVodPlayer.stopPlay(true);
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        // mPlayPosition is set before the row lookup, and the row's container, button and spinner
        // are looked up again for each row, so these fields always refer to the row that currently
        // holds the player.
        mPlayPosition = position;
        View view;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (loadMoreNewsWrapper.getmHeadView() != null)
            view = layoutManager.findViewByPosition(mPlayPosition + 1);
        else
            view = layoutManager.findViewByPosition(mPlayPosition);
        if (view == null) {
            return;
        }
        mVideoLy = view.findViewById(R.id.rl_video);
        mPlayBtn = view.findViewById(R.id.playBtn);
        mProgressBar = view.findViewById(R.id.loading);
        // Returns without playing if the row layout lacks any of the three views.
        if (mVideoLy == null || mPlayBtn == null || mProgressBar == null) {
            return;
        }
        mVideoLy.addView(mTxView);
        // Transparent until the player reports PLAY_EVT_PLAY_BEGIN, which turns the container black and
        // hides the progress bar.
        mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
        mVideoLy.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        mPlayBtn.setVisibility(View.INVISIBLE);
        // Playback starts from the item's VideoURL; the container background and spinner change
        // later in onPlayEvent.
        mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
    }

    /**
     * Builds the one view and one player shared by all rows: the view fills its row container, the
     * player is muted, and taps on the view toggle pause and resume. The click is also passed to
     * the Sensors Data auto-tracking helper.
     */
    private void initVideoView() {
        mTxView = new TXCloudVideoView(mContext);
        mTxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else {
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTxView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        mVodPlayer.setMute(true);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {

            // End of playback and a network disconnect both release the row in the same way as
            // onScrolled, resetting mPlayPosition to -1. Loading events only show or hide the
            // row's spinner.
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded())
                        Toast.makeText(mContext.getApplicationContext(), R.string.play_err_net_disconnect, Toast.LENGTH_SHORT).show();
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {

            }
        });
    }

    public interface RefreshListener {
        void sendMessage(boolean itemHeaderViewOpt);
    }

}
