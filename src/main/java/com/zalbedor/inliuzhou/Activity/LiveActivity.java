/*
 * Finds one live item by its id in a paged list feed on a worker thread. It then shows the item's
 * title, state and cover and plays its stream with a VOD player drawn over the cover. initView
 * reads the fields that init took from the extras. LoadLive hands one result to loadHandler on the
 * main thread, and the handler decides whether playback starts. isPlayEnd and isOnPause are shared
 * by the player listener, the click handler and the pause and resume callbacks, so a paused stream
 * is resumed rather than restarted.
 */
package com.zalbedor.inliuzhou.Activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.LiveHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One live item of the live list (LiveListAdapter: "nID" = live id, "nString" = title, "nPic" =
 * cover). The item's stream address is looked up in the live list feed (Get_Live_List_v2.aspx,
 * page by page) and played in the player area over the cover; the state line tells whether the
 * live is on, not started yet or over (then its recording plays).
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeftBtn, mRightBtn, mCoverImg, mPlayBtn;
    private TextView mCenterTxt, mTitleTxt, mInfoTxt;
    private RelativeLayout mTopLy, mVideoLy;
    private ProgressBar mLoadingPb;
    private TXCloudVideoView mTxView;
    private TXVodPlayer mVodPlayer;

    /**
     * nID is 0 when the extras lack it, and LoadLive still compares every feed item against it.
     */
    private int nID = 0;
    private String nString, nPic;
    private LiveInfo mLiveInfo;
    /**
     * isPlayEnd is true while no stream is loaded: before the first start, after the end and after
     * a disconnect. While it is false, taps resume the player instead of calling playLive.
     */
    private boolean isPlayEnd = true;
    /**
     * isOnPause is set only when onPause itself paused a playing stream. onResume therefore
     * restarts only what it stopped, not a stream the user paused.
     */
    private boolean isOnPause = false;

    /**
     * The loader and the pool are created on the first LoadLive call and reused by later calls.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingPb.setVisibility(View.GONE);
                    mLiveInfo = (LiveInfo) msg.obj;
                    // A null obj means the walk ran out of pages without meeting nID.
                    if (mLiveInfo == null) {
                        showToast("直播不存在或已下线");
                        break;
                    }
                    if (mLiveInfo.subject != null) mTitleTxt.setText(mLiveInfo.subject.trim());
                    // State 1 shows as live and 0 as not started. Any other value is treated as
                    // ended.
                    String state = mLiveInfo.state == 1 ? "直播中" : mLiveInfo.state == 0 ? "未开始" : "已结束";
                    mInfoTxt.setText(state + (mLiveInfo.subject_info != null ? "  " + mLiveInfo.subject_info : ""));
                    // The feed's cover is used only when the caller passed none, so a cover
                    // already loaded from nPic is not replaced.
                    if ((nPic == null || nPic.equals("")) && mLiveInfo.picString != null) loadCover(mLiveInfo.picString);
                    if (mLiveInfo.url != null && !mLiveInfo.url.trim().equals("")) {
                        mPlayBtn.setVisibility(View.VISIBLE);
                        // An item that has not started only gets the play button. For a live or
                        // ended item, playback starts at once.
                        if (mLiveInfo.state != 0) playLive();
                    } else {
                        mPlayBtn.setVisibility(View.GONE);
                        showToast("获取播放地址失败，请重试");
                    }
                    break;
                case 1024:
                    mLoadingPb.setVisibility(View.GONE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android 6.0 the status bar is made translucent, and the toptop strip below is sized
        // to the status bar height so the page content sits under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the system dimension is not found, the id is 0 and the strip is given 0 px.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
            toptop.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height));
        }
        Utils.setAndroidNativeLightStatusBar(this, !Utils.isNightMode(currentNightMode));
        // initView must run before LoadLive, because LoadLive shows mLoadingPb and the handler
        // writes to the views it looks up.
        initView();
        LoadLive();
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nID = bundle.getInt("nID", 0);
            nString = bundle.getString("nString");
            nPic = bundle.getString("nPic");
        }
        // The fallback keeps initView from setting a null title.
        if (nString == null) nString = "直播";
    }

    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText("直播");
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);

        mVideoLy = (RelativeLayout) findViewById(R.id.rl_video);
        Utils.setSize(mVideoLy, 1, mScreenWidth, 360, 203);
        mCoverImg = (ImageView) findViewById(R.id.img);
        mTxView = (TXCloudVideoView) findViewById(R.id.video_view);
        mTxView.setOnClickListener(this);
        mPlayBtn = (ImageView) findViewById(R.id.playBtn);
        Utils.setSize(mPlayBtn, 2, mScreenWidth, 46, 46);
        mPlayBtn.setOnClickListener(this);
        mLoadingPb = (ProgressBar) findViewById(R.id.loading);

        mTitleTxt = (TextView) findViewById(R.id.txt_title);
        Utils.setMargins(mTitleTxt, 1, mScreenWidth, 12, 12, 12, 0);
        mTitleTxt.setText(nString);
        mInfoTxt = (TextView) findViewById(R.id.txt_info);
        Utils.setMargins(mInfoTxt, 1, mScreenWidth, 12, 6, 12, 0);
        if (nPic != null && !nPic.equals("")) loadCover(nPic);

        // The VOD player draws into mTxView. Its listener keeps the cover, the spinner, the play
        // button and isPlayEnd in step with playback.
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {//开始播放
                    isPlayEnd = false;
                    mLoadingPb.setVisibility(View.GONE);
                    mCoverImg.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {//播放结束 / 网络断开
                    isPlayEnd = true;
                    // At the end or on a disconnect the player is stopped and the cover and play
                    // button return. A tap on the play button then goes through playLive again.
                    mVodPlayer.stopPlay(false);
                    mLoadingPb.setVisibility(View.GONE);
                    mCoverImg.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) showToast("网络断开，播放失败！");
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {//缓冲
                    mLoadingPb.setVisibility(View.VISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {//缓冲完毕
                    mLoadingPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {
            }
        });
    }

    private void loadCover(String pic) {
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            // The cover loads only when checkGlideLoad allows a load for this context, and it is
            // kept out of Glide's disk cache.
            Glide.with(mContext).load(BaseTools.PicStringHelper(pic, 600))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).into(mCoverImg);
        }
    }

    private void playLive() {
        // The play button can be tapped before LoadLive has delivered an item, or when the item
        // had no address, so both cases return here with nothing started.
        if (mLiveInfo == null || mLiveInfo.url == null || mLiveInfo.url.trim().equals("")) return;
        mLoadingPb.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.GONE);
        // isPlayEnd is cleared before PLAY_EVT_PLAY_BEGIN arrives. A tap while the stream is still
        // connecting therefore calls resume instead of starting the stream a second time.
        isPlayEnd = false;
        mVodPlayer.startPlay(mLiveInfo.url.trim());
    }

    /**
     * Walks the live list feed page by page until the item with id nID is found (or the pages end).
     */
    private void LoadLive() {
        // Without a connection nothing is requested and the spinner is not shown.
        if (!Utils.isConnect(mContext)) {
            showToast(getString(R.string.un_connect_tip));
            return;
        }
        mLoadingPb.setVisibility(View.VISIBLE);
        if (executorService == null) executorService = Executors.newCachedThreadPool();
        if (loadtask == null) loadtask = new GetURLString();
        // The page walk runs on a pool thread. Only the handler messages reach the views.
        executorService.submit(() -> {
            LiveInfo found = null;
            int page = 1;
            try {
                while (found == null) {
                    // Each pass asks for one page. For example, if the item is on page 3, pages 1
                    // and 2 are fetched and searched before the match on page 3 ends the loop.
                    String url = Utils.changeURL(Utils.Get_httpServer_URL(this) + "Get_Live_List_v2.aspx?page=" + page + "&id=1&iscache=1", this, false);
                    String s = loadtask.GetString(url);
                    // One failed page ends the whole search with message 1024, even if earlier
                    // pages were read.
                    if (s == null || s.equals("getStringError")) {
                        loadHandler.sendEmptyMessage(1024);
                        return;
                    }
                    LiveHandle handle = new LiveHandle(this);
                    ArrayList<LiveInfo> infos = handle.readXML(s);
                    if (infos != null) {
                        for (LiveInfo info : infos) {
                            // The first item with the id wins, and the rest of that page is not
                            // checked.
                            if (info.id == nID) {
                                found = info;
                                break;
                            }
                        }
                    }
                    // The walk stops when the feed's isPage is not "1", or when a page is empty or
                    // could not be parsed. found then stays null.
                    if (!"1".equals(handle.mListInfo.isPage) || infos == null || infos.size() == 0) break;
                    page++;
                }
            } catch (IOException e) {
                LogUtils.e("WLH", "LiveActivity e = " + e);
                loadHandler.sendEmptyMessage(1024);
                return;
            }
            // This point is reached after a match and after the pages run out, so what 1 always
            // arrives with either the item or null.
            Message msg = loadHandler.obtainMessage();
            msg.what = 1;
            msg.obj = found;
            loadHandler.sendMessage(msg);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.playBtn:
                // A loaded but paused stream is resumed. Otherwise, whether it never started,
                // ended or dropped, playLive starts it again from its address.
                if (!isPlayEnd && !mVodPlayer.isPlaying()) {
                    mVodPlayer.resume();
                    mPlayBtn.setVisibility(View.GONE);
                } else {
                    playLive();
                }
                break;
            case R.id.video_view:
                // A tap on the picture pauses or resumes. After the end it does nothing, and the
                // play button is the only way to start again.
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                } else if (!isPlayEnd) {
                    mVodPlayer.resume();
                    mPlayBtn.setVisibility(View.GONE);
                }
                break;
        }
        // Every click is reported to the Sensors Data tracker, whatever the view's id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            mVodPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVodPlayer != null && isOnPause && !isPlayEnd) {
            mVodPlayer.resume();
        }
        isOnPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps a late LoadLive result from updating the views of a
        // destroyed screen.
        loadHandler.removeCallbacksAndMessages(null);
        if (mVodPlayer != null) {
            // The player is stopped before its view's onDestroy is called.
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }
}
