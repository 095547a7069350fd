/*
 * Shows the user's favourite news as a pull-to-refresh, endlessly scrolling list, and autoplays
 * muted video inside list items. A load starts in ReLoadNews or LoadNews, the WebService replies
 * to loadHandler with what 1002, and that branch parses the XML and posts what 1, which merges the
 * batch into mInfos and updates the loading, empty and footer states. One TXVodPlayer and its
 * TXCloudVideoView are created lazily and moved between item cells; mPlayPosition, mVideoLy,
 * mPlayBtn and mProgressBar always describe the cell that currently hosts it. Visibility changes,
 * pause, resume and scroll events pause, resume or tear down that playback so it never outlives
 * its cell.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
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

import java.util.ArrayList;

/**
 * 收藏新闻列表 Fragment
 */
public class FavouriteNewsFragment extends BaseFragment {

    /**
     * Height of the window in pixels, read once in initView and compared with each item's bottom
     * edge to decide whether it is fully on screen.
     */
    private int mScreenHeight = 0;

    /**
     * Loading overlay, hidden once the first parsed batch arrives in message 1.
     */
    private RelativeLayout mLoadingLy;
    private ImageView mLoadingImg;

    /**
     * Placeholder shown when no favourites exist; tapping it reloads when a network is available.
     */
    private RelativeLayout mEmptyLy;

    private RefreshLayout mRefreshLayout;

    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private LoadMoreNewsWrapper loadMoreNewsWrapper;


    private String mCid = "99999";
    /**
     * One-based page number sent with each request; it is incremented before a load-more request
     * and decremented again when that request fails, so it always names the last page that loaded.
     */
    private int page = 1;
    private WebService mWebService;
    private NewsHandle mNewsHandle = new NewsHandle((BaseActivity) mContext);
    private ArrayList<NewsInfo> mInfos = new ArrayList<>();
    /**
     * Last parsed batch, written in the 1002 branch and consumed by the 1 branch that it posts
     * straight after.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;

    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Set when playback is paused because the fragment was hidden or paused, so that becoming
     * visible again can resume the same video.
     */
    private boolean isOnPause = false;


    /**
     * Runs on the main thread and receives both WebService replies (what 1002) and internal
     * messages: 0 refreshes the list, 1 merges parsed data, 2 resumes a paused video. Messages
     * built with obtainMessage and only arg1 set keep what at 0, so they take the refresh branch.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends a running pull-to-refresh, so the spinner stops on success,
            // failure and plain redraws alike.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 0: // 刷新列表
                    if (mInfos.size() > 0 && loadMoreNewsWrapper != null) {
                        loadMoreNewsWrapper.notifyDataSetChanged();
                    }
                    break;
                case 1: // 数据解析完成
                    // arg2 is never set by the sender in the 1002 branch, so it stays 0 and passes
                    // this check.
                    if (msg.arg2 != -1) {
                        loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                        mLoadingLy.setVisibility(View.GONE);
                        if (tmpNewsInfo != null) {
                            // A reload replaces the list instead of appending, and the flag is
                            // cleared so later load-more pages append again.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            loadMoreNewsWrapper.notifyDataSetChanged();
                            // When both the merged list and the new batch are empty the empty
                            // placeholder is shown; any data hides it.
                            if (mInfos.size() <= 0 && tmpNewsInfo.size() <= 0) {
                                if (mInfos.size() > 0 && page > 1) {
                                    mNewsHandle.mListInfo.isPage = "0";
                                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                                } else
                                    mEmptyLy.setVisibility(View.VISIBLE);
                            } else
                                mEmptyLy.setVisibility(View.GONE);
                        } else if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    } else if (isAdded())
                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    break;
                case 1002:
                    if (msg.obj != null) {
                        WebServiceInfo webInfo = (WebServiceInfo) msg.obj;
                        // A non-zero state marks a failed call; obj then carries the server
                        // message shown as a toast, and a failed load-more rolls page back so the
                        // same page is requested next time.
                        if (webInfo.state != 0) {
                            if (webInfo.obj != null && isAdded()) {
                                Toast.makeText(getActivity(), webInfo.obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                            if (page > 1) {
                                page--;
                                loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                            }
                        } else {
                            // Parsing also fills mNewsHandle.mListInfo, whose isPage value decides
                            // later whether onLoadMore may request another page.
                            tmpNewsInfo = mNewsHandle.readXML(webInfo.obj.toString());
                            Message msg2 = new Message();
                            msg2.what = 1;
                            loadHandler.sendMessage(msg2);
                        }
                    }
                    break;
                case 2: //显示画面
                    // Resumes only if the fragment is still the one the user sees, since this
                    // message is posted with a 500 ms delay and visibility may have changed
                    // meanwhile.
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

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        // Arguments may be absent, in which case the default id is kept; Bundle.getString returns
        // null when the key is missing.
        mCid = bundle != null ? bundle.getString("cid") : "99999";
        mView = inflater.inflate(R.layout.fragment_news_list, container, false);
        // The handler passed here is loadHandler, so every reply from this service lands in its
        // 1002 branch.
        mWebService = new WebService((BaseActivity) getActivity(), "http://tempuri.org/", loadHandler);
        mScreenHeight = Utils.getWindowsHeight(getActivity());

        mLoadingLy = (RelativeLayout) mView.findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) mView.findViewById(R.id.img_loading);
        // Forces the loading image to the centre of its parent regardless of the layout file's own
        // params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(params);
        mEmptyLy = (RelativeLayout) mView.findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext))
                    ReLoadNews();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView empty_img = (ImageView) mView.findViewById(R.id.img_empty);
        // Sizes and places the empty image relative to mScreenWidth through the project's scaling
        // helpers.
        Utils.setSize(empty_img, 2, mScreenWidth, 144, 144);
        Utils.setMargins(empty_img, 2, mScreenWidth, 0, 169, 0, 0);
        TextView empty_txt = (TextView) mView.findViewById(R.id.txt_empty);
        empty_txt.setText("暂无新闻");

        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A zero-height footer keeps the refresh layout's own load-more invisible; paging is
        // driven by the RecyclerView scroll listener below instead.
        mRefreshLayout.setFooterHeight(0f);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                // The layout's load-more is ended at once because it never loads anything.
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadNews();
            }
        });

        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        newsAdapter = new NewsAdapter(mInfos, (BaseActivity) mContext, this, mScreenWidth);
        // The wrapper adds a load-more footer and an optional header around the adapter, which is
        // why adapter positions are shifted by one whenever a header view exists.
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(FavouriteNewsFragment.this.recyclerView, newState);
                if (!Utils.isWifi(mContext)) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = FavouriteNewsFragment.this.recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int[] posInfo = new int[2];
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Adapter position of the first attached child, used as the start of the scan.
                    int firstPos = ((RecyclerView.LayoutParams) FavouriteNewsFragment.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();

                    // Without a header the scan starts one past the first child; with a header the
                    // last adapter position is moved back by one to turn it into a data index.
                    // Example with a header: last fully visible adapter position 5 becomes data
                    // index 4.
                    if (loadMoreNewsWrapper.getmHeadView() == null) {
                        firstPos = firstPos + 1;
                    } else {
                        lastPos = lastPos - 1;
                    }

                    // mPlayPosition is a data index; if it falls outside the scanned range the
                    // current video is paused rather than stopped.
                    if (mPlayPosition != -1 && (mPlayPosition < firstPos || mPlayPosition > lastPos)) {
                        pauseVideo();
                    }
                    int pos = firstPos;
                    for (; pos <= lastPos; pos++) {
                        //得到要更新的item的view
                        View view;
                        // Data index pos sits at adapter position pos + 1 when a header is
                        // present.
                        if (loadMoreNewsWrapper.getmHeadView() != null) {
                            view = linearLayoutManager.findViewByPosition(pos + 1);
                        } else {
                            view = linearLayoutManager.findViewByPosition(pos);
                        }
                        if (view != null) {
                            view.getLocationOnScreen(posInfo);
                            // The item counts as fully on screen when its bottom edge is above the
                            // window's bottom. Example: window height 1920, item top 1500 and
                            // height 300 give 1800, which qualifies.
                            if (mScreenHeight > posInfo[1] + view.getHeight()) {
                                if (mInfos.size() > pos && mInfos.get(pos).VideoURL != null && !mInfos.get(pos).VideoURL.trim().equals("")) {
                                    LogUtils.e("WLH", "mInfos =" + mInfos.get(pos).Subject);
                                    // Only the first qualifying item is handled; the same item
                                    // resumes, a different one starts fresh playback, and the
                                    // break stops the scan.
                                    if (mPlayPosition != pos)
                                        playVideo(pos);
                                    else
                                        resumeVideo();
                                    break;
                                }
                            }
                        }
                    }
                    LogUtils.e("WLH", "================================");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View playView;
                if (loadMoreNewsWrapper.getmHeadView() != null) {
                    playView = linearLayoutManager.findViewByPosition(mPlayPosition + 1);
                } else
                    playView = linearLayoutManager.findViewByPosition(mPlayPosition);
                if (mPlayPosition != -1 && playView == null && mVodPlayer != null) {
                    mPlayPosition = -1;

                    mVodPlayer.stopPlay(false);
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
            }

            @Override
            public void onLoadMore() {
                // isPage is the paging flag from the last parsed response and must be a numeric
                // string, since Integer.valueOf throws NumberFormatException otherwise; 1 means
                // more pages exist.
                if (Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1) {
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    // Nested scrolling is switched off while the next page loads.
                    recyclerView.setNestedScrollingEnabled(false);
                    page++;
                    LoadNews();
                } else
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
            }
        });
        return mView;
    }

    /**
     * Set by ReLoadNews so the next parsed batch replaces mInfos instead of appending to it.
     */
    private boolean isReLoad = false;

    /**
     * Data index in mInfos of the item hosting the player, or -1 when nothing is playing.
     */
    private int mPlayPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
            } else
                ReLoadNews();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                loadHandler.sendEmptyMessageDelayed(2, 500);
                isOnPause = false;
            }
        } else {
            if (mVodPlayer != null && mVodPlayer.isPlaying()) {
                isOnPause = true;
                pauseVideo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
                if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                    loadHandler.sendEmptyMessageDelayed(2, 500);
                    isOnPause = false;
                }
            } else
                ReLoadNews();
        }
    }

    @Override
    public void onPause() {
        // Pauses rather than stops, keeping mPlayPosition so onResume or setUserVisibleHint can
        // resume the same item.
        super.onPause();
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            pauseVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTxView is created together with mVodPlayer in initVideoView, so it exists whenever the
        // player does.
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true); // true代表清除最后一帧画面
            mTxView.onDestroy();
        }
    }

    /**
     * Callback with a single boolean.
     */
    public interface RefreshListener {
        void sendMessage(boolean message);
    }

    /**
     * Starts a fresh load of page 1: any playing video is torn down first, a new NewsHandle drops
     * the old paging state, and isReLoad makes message 1 replace the list.
     */
    public void ReLoadNews() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        LoadNews();
    }

    /**
     * 获取收藏新闻列表
     */
    private void LoadNews() {
        // A playing video is stopped and detached before the list changes, so the player is not
        // left inside a cell whose data is replaced.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        if ((BaseActivity) mContext == null) {
            return;
        }
        if (Utils.isConnect((BaseActivity) mContext)) {
            // Request id 1002 is the what value the reply carries back to loadHandler.
            mWebService.Get_User_Favorites(1002, 0, page, null);
        } else {
            mRefreshLayout.finishRefresh();
            // Offline, a load-more attempt rolls page back and restores the footer so the user can
            // retry the same page.
            if (page > 1) {
                page--;
                loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
            }
            if (isAdded())
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * Pauses playback but keeps mPlayPosition and the player attached, so resumeVideo or playVideo
     * on the same position can continue from here.
     */
    public void pauseVideo() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
    }

    /**
     * Shows the video area and the pause icon and resumes the player; each step checks for null
     * because these fields stay null until a video has been played once.
     */
    public void resumeVideo() {
        if (mVideoLy != null) {
            mVideoLy.setVisibility(View.VISIBLE);
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        }
        if (mVodPlayer != null)
            mVodPlayer.resume();
    }

    /**
     * Calling it for the current position toggles pause and resume. Any other position stops the
     * old video with its last frame cleared, binds the shared player view to the new cell and
     * starts its VideoURL.
     */
    public void playVideo(int position) {
        if (mInfos.size() == 0)
            return;
        // The player and its view are built lazily on the first call.
        if (mTxView == null)
            initVideoView();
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
            }
            mVodPlayer.stopPlay(true);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }

        mPlayPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View playView;
        // Data index maps to adapter position plus one when a header is present.
        if (loadMoreNewsWrapper.getmHeadView() != null)
            playView = layoutManager.findViewByPosition(mPlayPosition + 1);
        else playView = layoutManager.findViewByPosition(mPlayPosition);
        // Without a laid-out cell there is nothing to attach the player to, so no playback starts.
        if (playView == null)
            return;
        mVideoLy = (RelativeLayout) playView.findViewById(R.id.rl_video);
        mPlayBtn = (ImageView) playView.findViewById(R.id.playBtn);
        mProgressBar = (ProgressBar) playView.findViewById(R.id.loading);
        // All three views must exist in the cell layout before the player view is attached and
        // playback starts.
        if (mVideoLy != null && mPlayBtn != null && mProgressBar != null) {
            mVideoLy.addView(mTxView);
            // The player area stays transparent until PLAY_EVT_PLAY_BEGIN turns it black.
            mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
            mVideoLy.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
            mPlayBtn.setVisibility(View.INVISIBLE);
            mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
        }

    }

    /**
     * Single video surface and player shared by all cells; the three views below are reassigned to
     * the hosting cell by playVideo.
     */
    private TXCloudVideoView mTxView;
    private TXVodPlayer mVodPlayer;
    private RelativeLayout mVideoLy;
    private ImageView mPlayBtn;
    private ProgressBar mProgressBar;

    private void initVideoView() {
        mTxView = new TXCloudVideoView(mContext);
        // Tapping the video toggles pause and resume on the current cell.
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
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTxView.setLayoutParams(lp);
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        // Autoplayed list videos start muted and scale to fit their resolution.
        mVodPlayer.setMute(true);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Playback start turns the area black and hides the spinner and play button; end
                // and network loss both reset mPlayPosition to -1 and return the cell to its idle
                // play-button state.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {// 视频播放开始
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {// 播放结束
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {// 加载中
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {// 加载结束
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {// 网络断开
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded())
                        Toast.makeText(mContext.getApplicationContext(), R.string.play_err_net_disconnect, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {

            }
        });
    }


}
