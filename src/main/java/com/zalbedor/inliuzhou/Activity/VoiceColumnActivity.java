/*
 * Shows one audio series: it fetches the series description from the server, fills a blurred
 * header and a two-page pager (item list and info), plays items with a VOD player, and shares the
 * series to WeChat or Weibo. Network and image work runs on a cached thread pool and reports back
 * through loadHandler, which also receives the player events that the VOD listener re-posts, so
 * views are touched on the thread that created the activity. LoadData posts a 15-second timeout
 * message (1024) before each request, and the success message (1) removes it. Playback state is
 * held in mPosition, isPlayEnd, pausedOnLeave and needPlayALL: playVoice toggles or switches
 * items, and a finished item moves on to the next one while needPlayALL is set. initView reads
 * mBundleMain, which init fills from the launch extras.
 */
package com.zalbedor.inliuzhou.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.VoiceColumnInfoFragment;
import com.zalbedor.inliuzhou.Fragment.VoiceColumnListFragment;
import com.zalbedor.inliuzhou.Model.VoiceColumnInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.MyBlurTransformation;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.VoiceColumnHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceColumnActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Created on the first LoadData call and reused for every later fetch, including retries from
     * the offline layer.
     */
    private GetURLString loadtask = null;
    /**
     * One lazily created cached pool, shared by the series fetch in LoadData and the share-image
     * load in message 6; whichever runs first creates it.
     */
    private ExecutorService executorService = null;
    //WeiboShareAPI
    private IWBAPI mWBAPI;
    //WXAPI
    private IWXAPI api;

    /**
     * Parses the fetched XML into the VoiceColumnInfo that both fragments and the player read.
     */
    private VoiceColumnHandle mVoiceColumnHandle = new VoiceColumnHandle();

    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    /**
     * Filled by init. nID selects the series, nPic is the cover image and subject is the title;
     * the string "none" marks a missing URL or picture.
     */
    private bundle_main mBundleMain;

    //content
    private ViewPagerSlide mContentVp;
    private ContentPagerAdapter contentAdapter;
    //页面适配器列表数据
    private ArrayList<Fragment> mFragments;
    private TabLayout mTabTl;
    /**
     * Index of the selected content tab. It starts at 0 and is updated by the tab listener, so a
     * reload re-selects the page the user last chose.
     */
    private int currentTabId = 0;
    private VoiceColumnInfoFragment mInfoFragment;
    private VoiceColumnListFragment mListFragment;

    private RelativeLayout mOffLineLy;
    //detail
    private ImageView mBackGround;
    private TextView mTitleTxt;
    private TextView mInfoTxt;
    private ImageView mPlayAllBtn;
    private LinearLayout mTabLy;
    private ImageView mImg;
    //share and set
    private RelativeLayout mTransparentLay;
    private LinearLayout mShareAndSetLy;
    private ImageView mAdImg;
    private TabLayout mShareTab;
    private TabLayout mSetTab;
    private View mSetLine;
    private TextView mCancelBtn;
    /**
     * Share labels, kept in the same order as mShareImgIds. startShare picks the target by
     * comparing label text, so the two arrays must stay index-aligned.
     */
    private ArrayList<String> mShareTxt = new ArrayList<>();
    public int[] mShareImgIds = new int[]{
            R.drawable.panel_sns_wechat,
            R.drawable.panel_sns_moments,
            R.drawable.panel_sns_weibo};

    private ArrayList<String> mSetTxt = new ArrayList<>();
    public int[] mSetImgIds = new int[]{
            R.drawable.panel_more_fonts,
            R.drawable.panel_more_link};

    /**
     * Written by the pool thread in LoadData just before message 1 is sent. The handler, playAll
     * and playVoice read it afterwards, and playback indexes into its mItems.
     */
    private VoiceColumnInfo mInfo;
    /**
     * A 100x100 centre-cropped copy of the cover. It stays null until message 6 finishes and is
     * reset to null on failure; both share paths then fall back to R.drawable.share.
     */
    private Bitmap mShareBitmap = null;
    /**
     * Built in init from the server base and nID with page=share. It is the link sent to WeChat
     * and Weibo and the value passed to saveShareLog.
     */
    private String shareURL = "";
    /**
     * Dispatches on msg.what: 1 is a fetched series, 1024 is a timeout or failed fetch, 6 loads
     * the share image, and the remaining cases are player event IDs that the VOD listener forwards
     * unchanged.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("WLH", "msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    //加载数据
                    loadHandler.removeMessages(1024);
                    // arg2 is set to -1 by the fetch task when GetString threw IOException.
                    if (msg.arg2 != -1) {
                        //将tab数设置
                        if (mInfo != null && mInfo.mItems.size() > 0) {
                            try {
                                LogUtils.e(null, "mInfo.subject =" + mInfo.subject);
                                LogUtils.e(null, "mInfo.subject2=" + mInfo.subject2);
                                //title
                                if (mInfo.subject != null && !mInfo.subject.equals("")) {
                                    // The title is the trimmed subject with subject2 on a second
                                    // line; subject2 is not trimmed and is not checked for null.
                                    String mDetailTitle = mInfo.subject.trim() + "\n" + mInfo.subject2;
                                    mTitleTxt.setText(mDetailTitle);
                                }
                                //info
                                if (mInfo.add_time != null && !mInfo.add_time.equals("")) {
                                    // Only the part before the first space is kept, so "A B" shows
                                    // "A". A value made only of spaces splits to an empty array,
                                    // so the else branch sets the trimmed, empty text.
                                    String[] all = mInfo.add_time.split(" ");
                                    LogUtils.e(null, "all.length =" + all.length);
                                    if (all.length > 0) {
                                        mInfoTxt.setText(all[0]);
                                    } else {
                                        mInfoTxt.setText(mInfo.add_time.trim());
                                    }
                                }
                                // The play count is appended after the date, for example "  42次播放"
                                // for 42 hits. With zero hits nothing is appended.
                                if (mInfo.hits > 0) {
                                    mInfoTxt.append("  " + mInfo.hits + "次播放");
                                }

                                //content加载
                                mFragments = new ArrayList<>();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", mInfo);
                                mListFragment = new VoiceColumnListFragment();
                                mListFragment.setArguments(bundle);
                                mFragments.add(mListFragment);
                                mInfoFragment = new VoiceColumnInfoFragment();
                                mInfoFragment.setArguments(bundle);
                                mFragments.add(mInfoFragment);
                                //适配器
                                contentAdapter = new ContentPagerAdapter
                                        (getSupportFragmentManager(), mFragments);
                                mContentVp.setAdapter(contentAdapter);
                                //加载数据后才设置
                                mTabTl.setupWithViewPager(mContentVp);

                                //设置自定义的标签
                                for (int i = 0; i < 2; i++) {
                                    TabLayout.Tab tab = mTabTl.getTabAt(i);
                                    tab.setCustomView(R.layout.item_tab_layout_news_type);
                                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                                    textView.setText(i == 0 ? "目录" : i == 1 ? "简介" : "");
                                    textView.setTag(i);

                                    View view = tab.getCustomView().findViewById(R.id.item_iv);
                                    Utils.setSize(view, 2, mScreenWidth, 31, 2);
                                    //设置第一个tab的TextView是被选择的样式
                                    if (currentTabId == i) {
                                        textView.setTextColor(Color.argb(255, 229, 0, 18));
                                        view.setVisibility(View.VISIBLE);
                                        if (Utils.isNightMode(currentNightMode)) {
                                            textView.setAlpha(0.7f);
                                            view.setAlpha(0.7f);
                                        } else {
                                            textView.setAlpha(1.0f);
                                            view.setAlpha(1.0f);
                                        }
                                        // Moves the pager to the remembered tab, so a reload after
                                        // a failure keeps the page the user was on.
                                        mContentVp.setCurrentItem(currentTabId);
                                    }
                                }

                                mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        // Tabs without a custom view are only reported to the
                                        // analytics helper.
                                        if (tab.getCustomView() == null) {
                                            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                            return;
                                        }
                                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                                        textView.setTextColor(Color.argb(255, 229, 0, 18));
                                        View view = tab.getCustomView().findViewById(R.id.item_iv);
                                        view.setVisibility(View.VISIBLE);
                                        if (Utils.isNightMode(currentNightMode)) {
                                            textView.setAlpha(0.7f);
                                            view.setAlpha(0.7f);
                                        } else {
                                            textView.setAlpha(1.0f);
                                            view.setAlpha(1.0f);
                                        }
                                        // Stored so the next successful load re-selects this tab.
                                        currentTabId = mTabTl.getSelectedTabPosition();
                                        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {
                                        if (tab.getCustomView() == null) {
                                            return;
                                        }
                                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                                        // Deselected tabs turn grey, hide the underline and return
                                        // to full alpha, whether or not night mode is on.
                                        textView.setTextColor(Color.argb(255, 128, 128, 128));
                                        View view = tab.getCustomView().findViewById(R.id.item_iv);
                                        view.setVisibility(View.INVISIBLE);
                                        textView.setAlpha(1.0f);
                                        view.setAlpha(1.0f);
                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });

                                // The offline layer is hidden only after every step above
                                // succeeds. Any exception shows it again together with the failure
                                // toast.
                                mOffLineLy.setVisibility(View.GONE);
                            } catch (Exception e) {
                                LogUtils.e("WLH", "e = " + e);
                                showToast(getString(R.string.up_data_fail));
                                mOffLineLy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted either by the delayed timeout in LoadData or directly when the fetch
                // returned null or "getStringError".
                case 1024:
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
                case 6://加载分享图片
                    // "none" means there is no cover. Glide's get() blocks until the bitmap is
                    // ready, so the request runs on the pool and not on this thread.
                    if (!mBundleMain.nPic.equals("none")) {
                        if (executorService == null) {
                            executorService = Executors.newCachedThreadPool();
                        }
                        executorService.submit(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The bitmap loads only when GlideLoadUtils.checkGlideLoad
                                    // allows it; otherwise mShareBitmap stays null.
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        mShareBitmap = Glide.with(mContext)
                                                .asBitmap()
                                                .load(mBundleMain.nPic.trim())
                                                .centerCrop()
                                                .into(100, 100).get();
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("WLH", "e = " + e);
                                    mShareBitmap = null;
                                }
                            }
                        });
                    }
                    break;
                // Playback has really started, so the item no longer counts as ended and its row
                // is redrawn as playing.
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN://开始播放
                    isPlayEnd = false;
                    refreshPlayingView(PLAYING);
                    break;
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT://网络断开 播放失败
                    // A network drop stops the player, marks the item ended and cancels play-all,
                    // so the next item is not started automatically.
                    mVodPlayer.stopPlay(false);
                    isPlayEnd = true;
                    refreshPlayingView(STOPPED);
                    needPlayALL = false;
                    showToast("网络断开，播放失败！");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_END://播放完成
                    mVodPlayer.stopPlay(false);
                    isPlayEnd = true;
                    refreshPlayingView(STOPPED);
                    // While play-all is on, the next item starts. Example: with 3 items, finishing
                    // index 0 plays index 1, but finishing index 2 gives 3 >= 3, so the sequence
                    // ends. recyclerView is only set by playAll.
                    if (needPlayALL) {
                        if (mPosition + 1 >= mInfo.mItems.size()) {
                            LogUtils.e("WLH", "onCompleted 全部播放完了！！！ ");
                            needPlayALL = false;
                        } else {
                            LogUtils.e("WLH", "onCompleted " + mPosition + " 播放完了接下来播放 " + (mPosition + 1));
                            if (recyclerView != null) {
                                playVoice(mPosition + 1);
                            }
                        }
                    }
                    break;
                // Buffering start and end are reported only as toasts; the row state does not
                // change.
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING://缓冲
                    showToast("正在缓冲");
                    break;
                case TXLiveConstants.PLAY_EVT_VOD_LOADING_END://缓冲完毕
                    showToast("缓冲完毕");
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android M and later the status bar becomes translucent, and the toptop spacer below
        // is sized to the status bar height so the content does not slide under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Keeps the screen on while this page is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_voice_column);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            // The system status_bar_height dimension is looked up by name. If it is not found, the
            // spacer height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout topll = ((LinearLayout) findViewById(R.id.toptop));
            RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            topll.setLayoutParams(spacerParams);
        }

        // Status bar icons are dark in day mode and light in night mode.
        if (Utils.isNightMode(currentNightMode)) {
            //夜间模式
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            //日间模式 设置状态栏黑色字体
            Utils.setAndroidNativeLightStatusBar(this, true);
        }

        // initView reads mBundleMain and starts LoadData. The player is created last and is only
        // needed once the user starts playback.
        regToWb();
        initView();
        initVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVodPlayer != null) {
            // Playback resumes only if onPause paused it partway through. A finished, stopped or
            // user-paused item stays as it is.
            if (pausedOnLeave && !isPlayEnd) {
                mVodPlayer.resume();
                refreshPlayingView(PLAYING);
            }
            // Cleared in every case, so a later resume that was not preceded by a pause does not
            // restart anything.
            pausedOnLeave = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVodPlayer != null) {
            // Only active playback is paused here. Setting pausedOnLeave lets onResume tell this
            // pause apart from one the user made.
            if (mVodPlayer.isPlaying()) {
                pausedOnLeave = true;
                mVodPlayer.pause();
                refreshPlayingView(PAUSE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVodPlayer != null) {
            // Stops the player when the activity is destroyed.
            mVodPlayer.stopPlay(true);
        }
    }

    @Override
    protected void init() {
        // Extras are converted by Utils.initBundleMain. Without extras a default with "none" URL
        // and picture and nID 0 is used.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mBundleMain = Utils.initBundleMain(bundle);
        } else {
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }
        // Falls back to a default title because initView and both share paths use subject, and
        // initView calls trim on it.
        if (mBundleMain.subject == null) {
            mBundleMain.subject = "在柳州";
        }
        LogUtils.e(null, "mBundleMain.nID = " + mBundleMain.nID);
        LogUtils.e(null, "mBundleMain.subject =" + mBundleMain.subject);
        LogUtils.e(null, "mBundleMain.nString =" + mBundleMain.nString);
        LogUtils.e(null, "mBundleMain.nPic =" + mBundleMain.nPic);

        // For nID 12 this gives the server base followed by
        // "Get_Series_Info.aspx?id=12&page=share".
        shareURL = Utils.Get_httpServer_URL(this) + "Get_Series_Info.aspx?id=" + mBundleMain.nID + "&page=share";
        // The share image is requested only when nPic is non-empty; message 6 still skips the
        // value "none".
        if (mBundleMain.nPic != null && !mBundleMain.nPic.equals("")) {
            if (loadHandler != null) {
                Message msg6 = loadHandler.obtainMessage();
                msg6.what = 6;
                loadHandler.sendMessage(msg6);
            }
        }
    }

    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject.trim());
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setImageResource(R.drawable.tabmenu_icon_share_default);

        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        // Tapping the offline layer retries LoadData when a connection exists, and otherwise only
        // shows the no-connection toast.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    LoadData();
                } else {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView offImg = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(offImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(offImg, 2, mScreenWidth, 0, 176, 0, 0);

        RelativeLayout detailLy = (RelativeLayout) findViewById(R.id.ly_main);
        Utils.setSize(detailLy, 1, mScreenWidth, -1, 173);
        mBackGround = (ImageView) findViewById(R.id.background);
        Utils.setSize(mBackGround, 2, mScreenWidth, -1, 173);

        // The cover, blurred and without disk caching, becomes the header background once Glide
        // delivers it.
        if (mBundleMain.nPic != null) {
            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                Glide.with(mContext)
                        .load(Utils.Get_ImageServer_URL(mBundleMain.nPic, (BaseActivity) mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new MyBlurTransformation(mContext, 10, 1))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The MULTIPLY filter scales each colour channel by 211/255, about
                                // 0.83, which dims the blurred image by roughly 17 percent. The
                                // second setColorFilter replaces the first.
                                Drawable drawable = resource.getCurrent();
                                drawable.setColorFilter(new ColorFilter());
                                drawable.setColorFilter(Color.argb(255, 211, 211, 211), PorterDuff.Mode.MULTIPLY);
                                mBackGround.setImageDrawable(drawable);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

            }
        }


        mTitleTxt = (TextView) findViewById(R.id.txt_title);
        Utils.setSize(mTitleTxt, 1, mScreenWidth, 202, -1);
        Utils.setMargins(mTitleTxt, 1, mScreenWidth, 12, 24, 0, 0);
        mInfoTxt = (TextView) findViewById(R.id.txt_info);
        Utils.setSize(mInfoTxt, 1, mScreenWidth, 202, -1);
        Utils.setMargins(mInfoTxt, 1, mScreenWidth, 12, 0, 0, 0);
        mPlayAllBtn = (ImageView) findViewById(R.id.btn_play_all);
        Utils.setSize(mPlayAllBtn, 1, mScreenWidth, 56, 15);
        Utils.setMargins(mPlayAllBtn, 1, mScreenWidth, 12, 22, 0, 0);
        mPlayAllBtn.setOnClickListener(this);

        mTabLy = (LinearLayout) findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);
        Utils.setMargins(mTabLy, 1, mScreenWidth, 0, 12, 0, 0);

        RelativeLayout imgBgLy = (RelativeLayout) findViewById(R.id.img_bg);
        Utils.setSize(imgBgLy, 2, mScreenWidth, 107, 149);
        Utils.setMargins(imgBgLy, 2, mScreenWidth, 0, 0, 29, 0);
        mImg = (ImageView) findViewById(R.id.img);
        Utils.setSize(mImg, 2, mScreenWidth, 107, 149);

        // A rounded-corner cover thumbnail, showing ico_small until the image arrives.
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with(mContext)
                    .load(Utils.Get_ImageServer_URL(mBundleMain.nPic, (BaseActivity) mContext))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ico_small)
                    .transform(new GlideRoundTransform(mContext, 3))
                    .into(mImg);
        }
        mTabTl = findViewById(R.id.tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 180, 38);
        Utils.setMargins(mTabTl, 1, mScreenWidth, 12, 0, 0, 0);
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        // The built-in indicator is removed; the item_iv view inside each custom tab marks the
        // selection instead.
        mTabTl.setSelectedTabIndicator(null);

        // The pager gets its adapter only after the series data arrives in message 1.
        mContentVp = (ViewPagerSlide) findViewById(R.id.vp_content);

        // Night mode dims the cover and the play-all button to 0.7 alpha.
        if (Utils.isNightMode(currentNightMode)) {
            mImg.setAlpha(0.7f);
            mPlayAllBtn.setAlpha(0.7f);
        } else {
            mImg.setAlpha(1.0f);
            mPlayAllBtn.setAlpha(1.0f);
        }

        mTransparentLay = (RelativeLayout) findViewById(R.id.transparentOverlay);
        mTransparentLay.setOnClickListener(this);

        /*===============================================*/
        mShareTxt.add(getString(R.string.weixin));
        mShareTxt.add(getString(R.string.wxtimeline));
        mShareTxt.add(getString(R.string.weibo));

        mShareAndSetLy = (LinearLayout) findViewById(R.id.ll_share_set);
        mAdImg = (ImageView) findViewById(R.id.img_advertising);
        Utils.setSize(mAdImg, 1, mScreenWidth, 360, 67);
        mShareTab = (TabLayout) findViewById(R.id.tab_share);
        Utils.setSize(mShareTab, 1, mScreenWidth, 360, 111);
        mShareTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mShareTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mShareTab.setSelectedTabIndicator(null);
        // One custom tab per share label, each with the icon at the same index in mShareImgIds.
        for (int i = 0; i < mShareTxt.size(); i++) {
            TabLayout.Tab tab = mShareTab.newTab();
            tab.setCustomView(R.layout.item_tab_layout_share_set);
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
            Utils.setSize(textView, 2, mScreenWidth, 90, -1);
            textView.setText(mShareTxt.get(i));
            textView.setTag(i);

            ImageView view = (ImageView) tab.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(view, 2, mScreenWidth, 46, 46);
            Utils.setMargins(view, 2, mScreenWidth, 0, 0, 0, 9);
            view.setImageResource(mShareImgIds[i]);

            mShareTab.addTab(tab);
        }
        // Selecting and reselecting both start a share. Without the reselect case, tapping the
        // same option a second time would do nothing, because the tab stays selected.
        mShareTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startShare(mShareTab.getSelectedTabPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                startShare(mShareTab.getSelectedTabPosition());
            }
        });

        // The settings row and its divider are hidden, so the panel only offers sharing.
        mSetTab = (TabLayout) findViewById(R.id.tab_set);
        mSetTab.setVisibility(View.GONE);
        mSetLine = findViewById(R.id.line_set);
        mSetLine.setVisibility(View.GONE);

        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        Utils.setSize(mCancelBtn, 1, mScreenWidth, 360, 48);
        mCancelBtn.setOnClickListener(this);

        // Called last, after every view exists, because both the no-connection branch and the
        // result handler use mOffLineLy and the tab views.
        LoadData();
    }

    @Override
    public void onClick(View v) {
        // The right button opens the overlay and the share panel. Tapping the overlay or cancel
        // closes both, because showTransparent(false) also hides the panel.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                showTransparent(true);
                showShare(true);
                break;
            case R.id.transparentOverlay:
            case R.id.btn_cancel:
                showTransparent(false);
                break;
            case R.id.btn_play_all:
                playAll();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open share overlay instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTransparentLay.getVisibility() == View.VISIBLE) {
                //设置提醒窗可以取消
                showTransparent(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        LogUtils.e(null, "Load VoiceColumn++++++++++++++++++++");
        if (Utils.isConnect(mContext)) {

            // The timeout is scheduled before the request. Message 1 removes it, so it only fires
            // if no success arrives within 15000 ms.
            Message msg1024 = loadHandler.obtainMessage();
            msg1024.what = 1024;
            loadHandler.sendMessageDelayed(msg1024, 15000);

            if (executorService == null)
                executorService = Executors.newCachedThreadPool();
            if (loadtask == null)
                loadtask = new GetURLString();
            // The pool thread builds the URL, fetches the text, parses it into mInfo and then
            // posts the result to loadHandler.
            executorService.submit(() -> {
                String url;
                String html = null;
                Message msg = new Message();
                try {
                    url = Utils.Get_httpServer_URL(this) + "Get_Series_Info.aspx?id=" + mBundleMain.nID;
                    url = Utils.changeURL(url, this, false);
                    html = loadtask.GetString(url);
                    msg.arg2 = 1;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    msg.arg2 = -1;
                }
                // GetString's null or its "getStringError" text both count as a failed fetch and
                // post 1024 at once, without waiting for the timeout.
                if (html != null && !html.equals("getStringError")) {
                    //解析
                    mInfo = mVoiceColumnHandle.readXML(html);
                    LogUtils.e("WLH", "mInfo = " + mInfo.toString());
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                } else {
                    Message msg1 = loadHandler.obtainMessage();
                    msg1.what = 1024;
                    loadHandler.sendMessage(msg1);
                }
            });
        } else {
            mOffLineLy.setVisibility(View.VISIBLE);
            showToast(getString(R.string.un_connect_tip));
        }
    }

    //************************************************************************************************************//
    /*-------视频播放---------*/
    private TXVodPlayer mVodPlayer;
    /**
     * Row states that refreshPlayingView stores in mPlayingState. LOADING is set while a startPlay
     * request is pending.
     */
    private static final int STOPPED = 1;
    private static final int PLAYING = 2;
    private static final int PAUSE = 3;
    private static final int LOADING = 4;
    /**
     * True before anything plays and after an item ends or stops. playVoice uses it to choose
     * between resuming and restarting.
     */
    private boolean isPlayEnd = true;//播放是否已结束
    /**
     * Set only by onPause when it interrupts active playback, and read by onResume.
     */
    private boolean pausedOnLeave = false;
    public int mPlayingState = STOPPED;//1 未播放 2正在播放 3 已暂停
    /**
     * Starts negative, so it matches no list index and the first playVoice call always takes the
     * switch-item branch.
     */
    public int mPosition = -506;//上次播放的哪个音频
    /**
     * While true, a finished item starts the next one. playAll sets it, and a network drop or the
     * last item clears it.
     */
    public boolean needPlayALL = false;
    /**
     * Set only by playAll; automatic advancing in the play-end handler checks it before starting
     * the next item.
     */
    private RecyclerView recyclerView;

    private void initVideoView() {
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Each relevant player event is re-posted to loadHandler with the event ID as
                // msg.what, so its handling runs there. Progress events are ignored.
                Message msg = loadHandler.obtainMessage();
                msg.what = event;
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    LogUtils.e("WLH", "事件ID =开始播放 " + event);
                    loadHandler.sendMessage(msg);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    LogUtils.e("WLH", "事件ID =播放完成 " + event);
                    loadHandler.sendMessage(msg);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    LogUtils.e("WLH", "事件ID =播放断开 " + event);
                    loadHandler.sendMessage(msg);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                    LogUtils.e("WLH", "事件ID =缓冲 " + event);
                    loadHandler.sendMessage(msg);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
                    LogUtils.e("WLH", "事件ID = 缓冲完毕" + event);
                    loadHandler.sendMessage(msg);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {

            }
        });

    }

    /**
     * Lets other code turn automatic advancing on or off.
     */
    public void setNeedPlayALL(boolean needPlayALL) {
        this.needPlayALL = needPlayALL;
    }


    /**
     * Stores the state and redraws only the row at mPosition, so callers must set mPosition first.
     * Before the list fragment exists the call throws, and the exception is only logged.
     */
    private void refreshPlayingView(int state) {
        mPlayingState = state;
        try {
            LogUtils.e("WLH", "mPosition = " + mPosition);
            mListFragment.getRecyclerView().getAdapter().notifyItemChanged(mPosition);
        } catch (Exception e) {
            LogUtils.e("WLH", "e = " + e);
        }
    }

    /**
     * Stops any playback and resets mPosition, so playVoice(0) takes the switch branch and starts
     * item 0 from the beginning even if it was already playing.
     */
    private void playAll() {
        needPlayALL = true;
        mVodPlayer.stopPlay(true);
        refreshPlayingView(STOPPED);
        mPosition = -506;
        if (mListFragment != null && mInfo.mItems.size() > 0) {
            recyclerView = mListFragment.getRecyclerView();
            playVoice(0);
        } else {
            showToast("无可播放内容，请返回后重试！");
        }
    }

    public void playVoice(int position) {
        LogUtils.e("WLH", "mPosition = " + mPosition);
        LogUtils.e("WLH", "position = " + position);
        // Same item tapped again: if it is playing it pauses; if it is paused and not ended it
        // resumes; if it has ended it starts again from its URL.
        if (mPosition == position) {
            if (mVodPlayer.isPlaying()) {
                LogUtils.e("WLH", "111111 ");
                mVodPlayer.pause();
                refreshPlayingView(PAUSE);
            } else if (!isPlayEnd) {
                LogUtils.e("WLH", "222222 ");
                mVodPlayer.resume();
                refreshPlayingView(PLAYING);
            } else {
                LogUtils.e("WLH", "333333 ");
                mVodPlayer.startPlay(mInfo.mItems.get(mPosition).nURL.trim());
                refreshPlayingView(LOADING);
            }
        } else {
            // Different item: the old row is redrawn as STOPPED while mPosition still points at
            // it, and only then does mPosition move and the new row show LOADING.
            LogUtils.e("WLH", "444444 ");
            mVodPlayer.stopPlay(true);
            refreshPlayingView(STOPPED);
            mPosition = position;
            refreshPlayingView(LOADING);
            mVodPlayer.startPlay(mInfo.mItems.get(mPosition).nURL.trim());
        }
    }


    //************************************************************************************************************//
    /*--------分享------*/

    public void startShare(int position) {
        // The target is matched by label text. saveShareLog runs in every case, with an empty log
        // when nothing matched and also when the share returned early because the app is missing.
        String log = "";
        if (mShareTxt.get(position).equals(getString(R.string.weixin))) {
            //微信好友
            share2weixin(SendMessageToWX.Req.WXSceneSession);
            log = "weixin";
        } else if (mShareTxt.get(position).equals(getString(R.string.wxtimeline))) {
            //朋友圈
            share2weixin(SendMessageToWX.Req.WXSceneTimeline);
            log = "wxtimeline";
        } else if (mShareTxt.get(position).equals(getString(R.string.weibo))) {
            //新浪微博
            share2weibo();
            log = "weibo";
        }
        MyApplication.getInstance().saveShareLog(log, shareURL);
    }

    private void regToWb() {
        // Creates and registers the Weibo API. share2weibo calls this again before each share.
        mWBAPI = WBAPIFactory.createWBAPI(this);
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWBAPI.registerApp(this, authInfo);
    }

    private void share2weibo() {
        regToWb();
        //判断是否安装新浪微客户端
        boolean isWbInstall = mWBAPI.isWBAppInstalled();
        if (!isWbInstall) {
            showToast("您还未安装微博客户端");
            return;
        }
        // Uses the downloaded cover if it is ready, otherwise the bundled share image.
        Bitmap shareBitmapLoc;
        if (mShareBitmap != null) {
            shareBitmapLoc = mShareBitmap;
        } else {
            shareBitmapLoc = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.share);
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = "【“在柳州”客户端：" + mBundleMain.subject + "】";
        message.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(shareBitmapLoc);
        message.imageObject = imageObject;

        /*====================*/
        WebpageObject mediaObject = new WebpageObject();

        // Each share gets a new random identifier.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = "详情点击";
        mediaObject.description = "详情点击";

        ByteArrayOutputStream bmpStream = null;
        try {
            bmpStream = new ByteArrayOutputStream();
            // The thumbnail is the image compressed as JPEG at quality 85. If compression throws,
            // thumbData stays unset and the share is still sent.
            shareBitmapLoc.compress(Bitmap.CompressFormat.JPEG, 85, bmpStream);
            byte[] buffer = bmpStream.toByteArray();
            mediaObject.thumbData = buffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bmpStream != null) {
                    bmpStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtils.e(null, "actionUrl = " + shareURL);
        mediaObject.actionUrl = shareURL;
        mediaObject.defaultText = "详情点击";
        message.mediaObject = mediaObject;
        /*====================*/
        //发送请求消息到第三方应用程序
        mWBAPI.shareMessage(message, false);
    }

    private void regToWx() {
        // The WeChat API is created and registered again on every share.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
    }

    private void share2weixin(int type) {
        regToWx();
        //判断是否安装微信客户端
        boolean isWXInstall = api.isWXAppInstalled();
        if (!isWXInstall) {
            showToast("您还未安装微信客户端");
            return;
        }
        // Moments sharing is refused when the installed app reports an API level below this
        // constant.
        if (type == SendMessageToWX.Req.WXSceneTimeline && api.getWXAppSupportAPI() < 0x21020001) {
            showToast("您的微信版本过低，不支持分享到朋友圈");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareURL;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = mBundleMain.subject;
        msg.description = "来自“在柳州”客户端";

        Bitmap shareBitmapLoc;
        if (mShareBitmap != null) {
            shareBitmapLoc = mShareBitmap;
        } else {
            shareBitmapLoc = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.share);
        }
        // The thumbnail uses the same fallback rule as the Weibo path.
        msg.setThumbImage(shareBitmapLoc);

        //用于向微信发起请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //添加一个标志
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //注意这块，分享到朋友圈的scene参数
        req.scene = type;
        api.sendReq(req);
        // The overlay closes right after the request is sent. On the Weibo path it closes only in
        // onComplete.
        showTransparent(false);
    }

    /**
     * 显示分享
     */
    private void showShare(boolean show) {
        // Only toggles the share panel. The overlay is handled by showTransparent.
        if (show) {
            mShareAndSetLy.setVisibility(View.VISIBLE);
        } else {
            mShareAndSetLy.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提醒窗
     */
    private void showTransparent(boolean show) {
        // Showing the overlay does not show the panel, so the share button calls both methods.
        // Hiding the overlay always hides the panel too.
        if (show) {
            mTransparentLay.setVisibility(View.VISIBLE);
        } else {
            mTransparentLay.setVisibility(View.GONE);
            showShare(false);
        }
    }

    /*--------------------*/


    @Override
    public void onComplete() {
        // Weibo share callback: on success the toast is shown and the overlay closes.
        showToast(getString(R.string.share_success));
        showTransparent(false);
    }

    @Override
    public void onError(UiError error) {
        // On failure or cancel only a toast is shown, and the overlay stays open.
        showToast(getString(R.string.share_fail));
    }

    @Override
    public void onCancel() {
        showToast(getString(R.string.share_cancel));
    }
}
