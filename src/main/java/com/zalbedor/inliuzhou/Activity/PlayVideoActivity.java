/*
 * Plays one video full screen with a VOD player. The stream address comes from the extras or, when
 * only an id is given, from the server on a worker thread. onCreate chooses one of three starts: a
 * usable nURL plays at once, a positive nID runs LoadMediaURL, whose reply reaches loadHandler on
 * the main thread, and anything else shows a failure toast. isPlayEnd and isOnPause are shared by
 * the player listener, the tap handler and the lifecycle callbacks, and they decide between
 * resuming and restarting. nURL always holds the last address played, so a tap after the end
 * replays it.
 */
package com.zalbedor.inliuzhou.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.MediaInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.GetMediaURLHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays one video full screen. Web pages (open_video) and the act launchers hand over the stream
 * address as "nURL" ("needCache" = keep played files in the player cache); the video lists hand
 * over only the video's "nID", whose stream address is then asked from the server
 * (GetMediaURLHandle). A tap on the picture pauses / resumes, the back button leaves.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeftBtn;
    private TextView mTitleTxt;
    private ProgressBar mLoadingPb;
    private TXCloudVideoView mTxView;
    private TXVodPlayer mVodPlayer;

    private int nID = 0;
    /**
     * nURL holds the address passed in, then the trimmed one last given to playVideo. Blank text
     * or "none" counts as no address.
     */
    private String nURL;
    private String nString;
    /**
     * needCache is read once in init, before initVideoView decides whether to apply the cache
     * config.
     */
    private boolean needCache = false;
    /**
     * isPlayEnd is true while no stream is loaded: before the start, after the end and after a
     * disconnect.
     */
    private boolean isPlayEnd = true;
    /**
     * isOnPause is true only when onPause itself paused a playing video.
     */
    private boolean isOnPause = false;

    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MediaInfo info = (MediaInfo) msg.obj;
                    // A reply with no address, or one that GetMediaURLHandle could not turn into a
                    // MediaInfo, ends with the failure toast.
                    if (info != null && info.URL != null && !info.URL.trim().equals("")) {
                        // The server's title is used only when the caller passed none.
                        if ((nString == null || nString.equals("")) && info.title != null) {
                            mTitleTxt.setText(info.title);
                        }
                        playVideo(info.URL);
                    } else {
                        mLoadingPb.setVisibility(View.GONE);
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
        // FLAG_FULLSCREEN hides the status bar, and FLAG_KEEP_SCREEN_ON stops the display from
        // sleeping while this window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_video);
        initView();
        // initVideoView must run before the start below, because playVideo uses mVodPlayer.
        initVideoView();
        // For example, nURL "none" with nID 42 asks the server for video 42. nURL "none" with nID
        // 0 only shows the failure toast.
        if (nURL != null && !nURL.trim().equals("") && !nURL.trim().equals("none")) {
            playVideo(nURL);
        } else if (nID > 0) {
            LoadMediaURL();
        } else {
            mLoadingPb.setVisibility(View.GONE);
            showToast("获取播放地址失败，请重试");
        }
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nID = bundle.getInt("nID", 0);
            nURL = bundle.getString("nURL");
            nString = bundle.getString("nString");
            needCache = bundle.getBoolean("needCache", false);
        }
    }

    private void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 12, 0, 0);
        mLeftBtn.setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.txt_title);
        if (nString != null) {
            mTitleTxt.setText(nString);
        }
        mLoadingPb = (ProgressBar) findViewById(R.id.pb_loading);
        mTxView = (TXCloudVideoView) findViewById(R.id.video_view);
        mTxView.setOnClickListener(this);
    }

    private void initVideoView() {
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        if (needCache) {
            // Played files are kept in the same player cache the other video screens use.
            TXVodPlayConfig config = new TXVodPlayConfig();
            // The cache lives in txinliuzhoucache under the app's external files dir and holds at
            // most 10 items. When that dir is null, the player keeps its default config.
            File dir = MyApplication.getInstance().getExternalFilesDir(null);
            if (dir != null) {
                config.setCacheFolderPath(dir.getPath() + "/txinliuzhoucache");
                config.setMaxCacheItems(10);
                mVodPlayer.setConfig(config);
            }
        }
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {//开始播放
                    isPlayEnd = false;
                    mLoadingPb.setVisibility(View.GONE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {//播放结束
                    // At the end the player is stopped and the spinner is left alone. The next tap
                    // on the picture replays nURL.
                    isPlayEnd = true;
                    mVodPlayer.stopPlay(false);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {//网络断开
                    isPlayEnd = true;
                    mVodPlayer.stopPlay(false);
                    mLoadingPb.setVisibility(View.GONE);
                    showToast("网络断开，播放失败！");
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

    private void playVideo(String url) {
        // The trimmed address is stored back so that a tap after the end replays this same stream.
        nURL = url.trim();
        mLoadingPb.setVisibility(View.VISIBLE);
        // isPlayEnd is cleared before the player reports the start, so a tap while it connects
        // resumes instead of starting twice.
        isPlayEnd = false;
        mVodPlayer.startPlay(nURL);
    }

    /**
     * Asks the server for the stream address of video nID (GetMediaURLHandle reads the answer).
     */
    private void LoadMediaURL() {
        // Without a connection the spinner is hidden and nothing is requested.
        if (!Utils.isConnect(mContext)) {
            mLoadingPb.setVisibility(View.GONE);
            showToast(getString(R.string.un_connect_tip));
            return;
        }
        mLoadingPb.setVisibility(View.VISIBLE);
        if (executorService == null) executorService = Executors.newCachedThreadPool();
        if (loadtask == null) loadtask = new GetURLString();
        executorService.submit(() -> {
            String s = null;
            try {
                String url = Utils.changeURL(Utils.Get_httpServer_URL(this) + "Get_Media_URL.aspx?id=" + nID, this, false);
                s = loadtask.GetString(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtils.e("WLH", "Get_Media_URL = " + s);
            if (s != null && !s.equals("getStringError")) {
                Message msg = loadHandler.obtainMessage();
                msg.what = 1;
                // The reply is parsed on the worker thread. Only the resulting MediaInfo, or null,
                // crosses to the handler.
                msg.obj = new GetMediaURLHandle().readXML(s);
                loadHandler.sendMessage(msg);
            } else {
                loadHandler.sendEmptyMessage(1024);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.video_view:
                // A tap pauses a playing video or resumes a loaded one. After the end or a
                // disconnect it replays nURL, provided nURL is usable.
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                } else if (!isPlayEnd) {
                    mVodPlayer.resume();
                } else if (nURL != null && !nURL.trim().equals("") && !nURL.trim().equals("none")) {
                    playVideo(nURL);
                }
                break;
        }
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
        // Only a video that onPause stopped is resumed.
        if (mVodPlayer != null && isOnPause && !isPlayEnd) {
            mVodPlayer.resume();
        }
        isOnPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps a late server reply from starting playback on a destroyed
        // screen.
        loadHandler.removeCallbacksAndMessages(null);
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }
}
