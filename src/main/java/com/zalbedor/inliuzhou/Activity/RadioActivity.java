/*
 * Builds a screen with an image carousel, a scrolling row of tabs that each open
 * PlayRadioActivity, and a paged news list whose video entries play muted inside the list. Loading
 * runs as a chain on a shared thread pool: LoadGallery posts message 1, whose handling starts
 * LoadGridview, and message 2 builds the tabs and calls ReLoadNews. Each news page then arrives as
 * message 3, while any fetch or parse failure posts 1024 and the chain goes no further. Worker
 * threads only fetch and parse; list and view changes happen in loadHandler on the main thread.
 * One TXVodPlayer and one video view are shared and moved into whichever list item mPlayPosition
 * names, with -1 meaning no item.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.GalleryAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.DecoratorViewPager;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.View.PageIndicatorView;
import com.zalbedor.inliuzhou.XmlHandle.GalleryHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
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
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RadioActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen parameters from the intent extras, or defaults; init() always replaces nURL with the
     * news list address, so only subject affects what is shown.
     */
    private bundle_main mBundleMain;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mCenterTxt;

    /**
     * A single fetcher, created on first use, shared by every background load task.
     */
    private GetURLString loadtask = null;
    /**
     * A cached pool, created lazily by whichever loader runs first and reused by all three
     * loaders.
     */
    private ExecutorService executorService = null;

    private RelativeLayout mOffLineLy, mVideoLy, mTopLy;
    private RefreshLayout mRefreshLayout;
    private DecoratorViewPager mDetialGallery;
    private PageIndicatorView mPageIndicatorView;

    /**
     * Used by the autoplay check to decide whether a list item lies fully above the bottom of the
     * screen.
     */
    private int mScreenHeight = 0;

    private GalleryAdapter galleryAdapter = null;
    private GalleryHandle mGalleryHandle;
    private ArrayList<GalleryInfo> mGalleryInfos;
    private TabLayout mTabTl;
    private GridViewHandle mGridHandle;
    private GridViewInfo mGridViewInfo;
    /**
     * Next news page to request; set to 1 by ReLoadNews, raised by load-more, and lowered again
     * when a load fails.
     */
    private int page = 1;
    /**
     * Parser for the news XML; ReLoadNews replaces it, so its mListInfo.isPage always describes
     * the current run of pages.
     */
    private NewsHandle mNewsHandle = new NewsHandle(this);
    /**
     * Entries in list order; an index here is also the key used by mPlayPosition and playVideo.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private LoadMoreNewsWrapper loadMoreNewsWrapper;
    private ArrayList<NewsInfo> tmpNewsInfo;
    /**
     * True only when onPause stopped a video that was actually playing; onResume uses it to decide
     * whether to resume and then clears it.
     */
    private boolean isOnPause = false;

    /**
     * The one video surface, created in initVideoView and re-parented into the current item's
     * rl_video container each time a new item starts.
     */
    private TXCloudVideoView mTxView;
    private TXVodPlayer mVodPlayer;
    /**
     * These three refer to the views inside the item most recently passed to playVideo, so player
     * events and pause/resume act on that item.
     */
    private ImageView mPlayBtn;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_radio);
        // The translucent status bar lets content draw under it, so a spacer as tall as the status
        // bar is sized here to push the layout down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The height is looked up through the system dimen resource; if it is not found,
            // height stays 0 and the spacer collapses.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout ll_root = findViewById(R.id.toptop);
            // The spacer takes the full display width; a 72-pixel status bar, for example, gives a
            // 72-pixel spacer.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height);
            ll_root.setLayoutParams(layoutParams);
        }
        // initView reads mBundleMain.subject and mScreenHeight, which init() sets, so init() must
        // have run before this point.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All conditions must hold: a video was paused by onPause, a list item is still the
        // playing one, and the player and container exist.
        if (mNewsHandle != null && mInfos.size() > 0 && isOnPause && mPlayPosition != -1
                && mVodPlayer != null && mVideoLy != null) { //如果有缓存数据，且本页面有播放视频
            // Message 4 shows the container again and resumes the player; clearing isOnPause means
            // a later resume without a new pause does nothing.
            loadHandler.sendEmptyMessageDelayed(4, 500); //暂停播放状态时，再恢复
            isOnPause = false;
        }
    }

    //页面暂停时候
    @Override
    public void onPause() {
        super.onPause();
        // The flag is set only when something was playing, so a video the user paused by hand
        // stays paused when the screen returns.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            pauseVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTxView is created in the same call that creates mVodPlayer, so a non-null player means
        // the view exists as well.
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }

    @Override
    protected void init() {
        // Without extras, defaults fill every field; with extras, Utils.initBundleMain builds the
        // object from them.
        Bundle bundle = getIntent().getExtras();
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
        // Extras that carry no subject still get the default title.
        if (mBundleMain.subject == null) {
            mBundleMain.subject = "在柳州";
        }
        // The list address is fixed whatever the extras say, and its %d is filled by String.format
        // in LoadNews; page 3 yields "...&Page=3&iscache=1".
        mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_News_List_V5.aspx?cid=194&Page=%d&iscache=1";
        mScreenHeight = Utils.getWindowsHeight(this);
    }

    private void initView() {
        mTopLy = findViewById(R.id.lay_top);
        // Each Utils.setSize and Utils.setMargins call here scales the view from the given numbers
        // and the current screen width.
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 58, 30);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        // The right button is wired to onClick but hidden, and onClick has no case for it.
        mRightBtn.setVisibility(View.INVISIBLE);

        mOffLineLy = findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    if (mTabTl.getTabCount() > 0) {
                        ReLoadNews();
                    } else {
                        LoadGallery();
                    }
                } else {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
                // Each click handler on this screen ends with this analytics tracking call.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView iv_offline_logo = findViewById(R.id.img_offline);
        Utils.setSize(iv_offline_logo, 2, mScreenWidth, 144, 144);
        Utils.setMargins(iv_offline_logo, 2, mScreenWidth, 0, 176, 0, 0);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader myRefreshHeader = new MyRefreshHeader(mContext);
        myRefreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(myRefreshHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        // A zero-height footer and an onLoadMore that finishes at once mean the refresh layout
        // never pages; paging comes from the RecyclerView scroll listener below.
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
                // Pull-to-refresh restarts the news at page 1; the spinner stops when loadHandler
                // takes any message, or right away in LoadNews when offline.
                ReLoadNews();
            }
        });

        AppBarLayout mAppBarLayout = findViewById(R.id.abl_head);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            }
        });

        RelativeLayout mGallerylay = findViewById(R.id.lay_frame_gallery);
        Utils.setSize(mGallerylay, 1, mScreenWidth, 360, 134);

        mDetialGallery = findViewById(R.id.gallery);
        // The gallery is given its parent view and no refresh layout.
        mDetialGallery.setNestedpParent((ViewGroup) mDetialGallery.getParent());
        mDetialGallery.setRefreshLayout(null);
        Utils.setSize(mDetialGallery, 2, mScreenWidth, 360, 134);

        mPageIndicatorView = findViewById(R.id.pageView);
        mPageIndicatorView.init_width(BaseTools.getWindowsWidth((BaseActivity) mContext) / 55);
        mGalleryInfos = new ArrayList<>();

        //顶部滑动导航栏
        mTabTl = findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 360, 125);
        mTabTl.setTabGravity(TabLayout.GRAVITY_CENTER); //居中
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE); //滚动
        // No selected-tab indicator is drawn; each tab's custom view starts PlayRadioActivity on
        // click instead of switching content.
        mTabTl.setSelectedTabIndicator(null);

        View mLine = findViewById(R.id.line); //灰色分割线
        Utils.setSize(mLine, 1, mScreenWidth, 360, 12);
        Utils.setMargins(mLine,1, mScreenWidth, 0,12,0,12);
        ImageView mListTitle = findViewById(R.id.list_title);
        Utils.setSize(mListTitle, 1, mScreenWidth, 85,15);
        Utils.setMargins(mListTitle,1, mScreenWidth, 12,0,12,12);

        //新闻列表
        recyclerView = findViewById(R.id.rv_list);
        newsAdapter = new NewsAdapter(mInfos,this,null, mScreenWidth);
        // The wrapper reports the load-more state and may hold a head view; when it does,
        // RecyclerView positions are one higher than mInfos indices, and the scroll and play code
        // adds or subtracts one to match.
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(RadioActivity.this));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            /**
             * 视频新闻无限滑动
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(RadioActivity.this.recyclerView, newState);
                //如果不是wifi网络则不播放视频
                if (!Utils.isWifi(mContext)) return;

                LinearLayoutManager linearLayoutManager;
                RecyclerView.LayoutManager layoutManager = RadioActivity.this.recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) return;
                // Autoplay is decided only after scrolling settles and only on Wi-Fi, so a fling
                // does not start and stop videos on the way.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                linearLayoutManager = (LinearLayoutManager) layoutManager;

                int[] locationXY = new int[2];
                linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompleteVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // The adapter position of the first attached child, which may be only partly on
                // screen.
                int firstVisiblePosition = ((RecyclerView.LayoutParams) RadioActivity.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                // Turns adapter positions into mInfos indices. With no head view, child 0 at
                // position 4 and last complete position 7, the loop checks 5 to 7. With a head
                // view and the same child plus last complete 8, it checks 4 to 7 and finds views
                // at 5 to 8.
                if (loadMoreNewsWrapper.getmHeadView() == null) {
                    firstVisiblePosition++;
                } else {
                    lastCompleteVisiblePosition--;
                }

                // The playing item is paused, not stopped, when it falls outside the checked
                // range, since its view may still be attached and can be resumed below.
                if (mPlayPosition != -1 && (mPlayPosition < firstVisiblePosition || mPlayPosition > lastCompleteVisiblePosition)) {
                    pauseVideo();
                }

                for (int i = firstVisiblePosition; i <= lastCompleteVisiblePosition; i++) {
                    View view1 = null;
                    if (loadMoreNewsWrapper.getmHeadView() != null) {
                        view1 = linearLayoutManager.findViewByPosition(i + 1);
                    } else {
                        view1 = linearLayoutManager.findViewByPosition(i);
                    }
                    if (view1 != null) {
                        view1.getLocationOnScreen(locationXY);
                        // Despite its name, this is screen height minus item height, so passing
                        // the test means the item's bottom edge is above the screen bottom. On a
                        // 1920-pixel screen with a 600-pixel item, a top at 1000 plays and a top
                        // at 1400 does not.
                        final int halfHeight = mScreenHeight - view1.getHeight();
                        if (halfHeight > locationXY[1]) {
                            // Only entries with a non-blank VideoURL qualify; the first one found
                            // wins, and the break stops any second video from starting.
                            if (mInfos.size() > i
                                    && mInfos.get(i).VideoURL != null
                                    && !mInfos.get(i).VideoURL.trim().equals("")) {
                                LogUtils.e("WLH", "mInfos =" + mInfos.get(i).Subject);
                                // The item already holding the player is resumed rather than
                                // restarted from the beginning.
                                if (mPlayPosition != i) {
                                    playVideo(i);
                                } else {
                                    resumeVideo();
                                }
                                break;
                            }
                        }
                    }
                }
                LogUtils.e("WLH", "================================");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the playing item's view is detached (findViewByPosition gives null), the
                // shared surface would be left inside a recycled view, so playback stops and the
                // slot is freed with -1.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View view = null;
                if (loadMoreNewsWrapper.getmHeadView() != null) { //加头翻顶按钮情况
                    view = linearLayoutManager.findViewByPosition(mPlayPosition + 1);
                } else {
                    view = linearLayoutManager.findViewByPosition(mPlayPosition);
                }
                if (mPlayPosition != -1 && view == null && mVodPlayer != null) { //判断列表是否还有正在播放的Item
                    mPlayPosition = -1;
                    mVodPlayer.stopPlay(false); // true 返回清除最后一帧画面
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
            }

            @Override
            public void onLoadMore() {
                // isPage is read as a number, where 1 means more pages exist; null gives
                // LOADING_END, and a non-numeric value would throw NumberFormatException.
                if (mNewsHandle.mListInfo.isPage != null && Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1) { //获取后台加载状态
                    // When offline, page is not raised, so the next scroll asks for the same page
                    // again.
                    if (!Utils.isConnect(mContext)) {
                        loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                        showToast(getString(R.string.un_connect_tip));
                        return;
                    }
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    // page is raised before the request; a failure (message 1024) lowers it again
                    // so the same page is retried.
                    page++;
                    LoadNews();
                } else {
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                }
            }
        });
        LoadGallery();
    }

    @Override
    public void onClick(View v) {
        // btn_left closes the screen; any other id falls through to the tracking call.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_offline:
                LoadGallery();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 在子线程run中加载轮播图数据
     */
    private void LoadGallery() {
        // Offline, this only shows a toast and nothing is posted, so the offline panel stays as it
        // was.
        if (Utils.isConnect(RadioActivity.this)) {
            // A fresh parser is made for each attempt.
            mGalleryHandle = new GalleryHandle(RadioActivity.this);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String s = null;
                    try {
                        String Url = Utils.changeURL(Utils.Get_httpServer_URL(RadioActivity.this) + "Get_Gallery_DT.aspx", RadioActivity.this, false);
                        LogUtils.e(null, "url = " + Url);
                        // GetString either returns text or throws IOException, which leaves s
                        // null.
                        s = loadtask.GetString(Url);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    LogUtils.e(null, "s = " + s);
                    // Null or the "getStringError" marker both count as failure and post 1024. On
                    // success, the parsed list is stored in mGalleryInfos on the worker thread,
                    // and message 1 only signals that it is ready.
                    if ((s != null) && (!s.equals("getStringError"))) {
                        mGalleryInfos = mGalleryHandle.readXML(s);
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    } else {
                        Message message = loadHandler.obtainMessage();
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * The second step of the chain, started only from the handling of message 1; its result is
     * stored in mGridViewInfo before message 2 is posted.
     */
    private void LoadGridview() {
        if (Utils.isConnect(mContext)) {
            mGridHandle = new GridViewHandle(mContext);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String s = null;
                    try {
                        String Url = Utils.changeURL(Utils.Get_httpServer_URL(RadioActivity.this) + "Get_DT_Nav_V2.aspx", RadioActivity.this, false);
                        s = loadtask.GetString(Url);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    // The same success test as LoadGallery; any failure posts 1024, which ends the
                    // chain before the tabs and news.
                    if ((s != null) && (!s.equals("getStringError"))) {
                        mGridViewInfo = mGridHandle.readXML(s);
                        msg.what = 2;
                        loadHandler.sendMessage(msg);
                    } else {
                        Message message = loadHandler.obtainMessage();
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }

    }

    /**
     * Reached from message 2, pull-to-refresh and the offline panel. Playback stops so the shared
     * surface is not left in a view that is about to be rebound. The new NewsHandle resets paging
     * info, isReLoad makes the next accepted page replace the list, and raising newsGeneration
     * makes results from earlier requests be ignored.
     */
    public void ReLoadNews() {
        if (mVodPlayer!=null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false); // true 返回清除最后一帧画面
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }

        mNewsHandle = new NewsHandle(this);
        isReLoad = true;
        newsGeneration++;
        page = 1;
        LoadNews();
    }

    /**
     * Serves both the first page and each later page; a video still playing is stopped first and
     * its item reset to the play icon.
     */
    private void LoadNews() {
        if (mVodPlayer!=null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false); // true 返回清除最后一帧画面
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }

        if (Utils.isConnect(mContext)) {
            // Page, generation and parser are captured when the task is submitted, so a later
            // ReLoadNews or page++ cannot change what this task fetches or how its result is
            // judged. For example, page 2 is sent with generation 1, the user refreshes and the
            // generation becomes 2, so the page-2 result with arg1 1 is dropped.
            final int loadPage = page;
            final int generation = newsGeneration;
            final NewsHandle handle = mNewsHandle;
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String s = null;
                    try {
                        String Url = Utils.changeURL(String.format(mBundleMain.nURL, loadPage), RadioActivity.this, false);
                        s = loadtask.GetString(Url);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    if ((s != null) && (!s.equals("getStringError"))) {
                        // msg.obj holds only the newest page; message 3 merges it into mInfos
                        // on the main thread.
                        msg.obj = handle.readXML(s);
                        msg.arg1 = generation;
                        msg.what = 3;
                        loadHandler.sendMessage(msg);
                    } else {
                        Message message = loadHandler.obtainMessage();
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            // No message will arrive, so the refresh spinner is stopped here directly.
            mRefreshLayout.finishRefresh();
            showToast(getString(R.string.un_connect_tip));
        }

    }

    /**
     * Works with no player or no current item; the play icon is shown even when nothing was
     * playing.
     */
    public void pauseVideo() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo); // 显示播放按钮
        }
    }

    /**
     * Reverses pauseVideo: it shows the container, hides the button and resumes whatever source
     * the player holds.
     */
    public void resumeVideo() {
        if (mVideoLy != null) {
            mVideoLy.setVisibility(View.VISIBLE);
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause); // 显示播放暂停按钮
        }
        if (mVodPlayer != null) {
            mVodPlayer.resume(); // 恢复播放
        }
    }

    private int mPlayPosition = -1;

    /**
     * 点击或者滑动时候播放列表中指定视频
     */
    public void playVideo(int position) {
        // An empty list means no entry to read a URL from, so nothing happens.
        if (mInfos.size() == 0) {
            return;
        }
        // The player and surface are built on the first play request, not when the screen opens.
        if (mTxView == null) {
            initVideoView();
        }

        if (mPlayPosition != -1) {
            // Tapping the item that already holds the player toggles between pause and resume and
            // keeps its position.
            if (mPlayPosition == position) {
                // 点击已播放的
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
                // Switching items first stops the old one, clearing its frame, and resets its
                // views before the surface moves.
                mVodPlayer.stopPlay(true); // true 返回清除最后一帧画面
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        // The position is recorded before the view lookup, so if the item's view is not attached,
        // the method returns with this position set but nothing playing.
        mPlayPosition = position;

        View view = null;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // A head view shifts RecyclerView positions up by one from mInfos indices.
        if (loadMoreNewsWrapper.getmHeadView() != null) {
            view = lm.findViewByPosition(mPlayPosition + 1);
        } else {
            view = lm.findViewByPosition(mPlayPosition);
        }
        if (view == null) {
            return;
        }

        // The shared view fields are re-pointed at this item's container, button and spinner;
        // player events and pause/resume then act on this item.
        mVideoLy = view.findViewById(R.id.rl_video);
        mPlayBtn = view.findViewById(R.id.playBtn);
        mProgressBar = view.findViewById(R.id.loading);

        // All three views must exist in the item layout; otherwise the surface is not attached and
        // nothing starts.
        if (mVideoLy != null &&  mPlayBtn != null && mProgressBar != null) {
            mVideoLy.addView(mTxView);
            // The container stays transparent until the player reports PLAY_EVT_PLAY_BEGIN, which switches
            // it to black.
            mVideoLy.setBackgroundColor(Color.parseColor("#00000000")); //背景透明
            mVideoLy.setVisibility(View.VISIBLE);
            // The spinner shows until the player reports PLAY_EVT_PLAY_BEGIN or VOD_LOADING_END.
            mProgressBar.setVisibility(View.VISIBLE);

            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
            mPlayBtn.setVisibility(View.INVISIBLE);

            mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);//播放
        }
    }

    /**
     * Runs once per screen, from the first playVideo call; every video item reuses the view and
     * player created here.
     */
    private void initVideoView() {
        mTxView = new TXCloudVideoView(mContext);
        // A tap on the video surface toggles pause and resume in the same way as tapping the
        // playing item again in playVideo.
        mTxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTxView.setLayoutParams(layoutParams);

        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView); // 关联 TXCloudVideoView 控件
        mVodPlayer.setMute(true);   // 设置静音
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        // Start of playback turns the container black and hides the controls. End and network loss
        // both stop the player, free the item by setting -1 and restore the play icon; network
        // loss also hides the spinner and shows a toast.
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int playState, Bundle param) {
                if (playState == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) { // 已开始播放
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                else if (playState == TXLiveConstants.PLAY_EVT_PLAY_END) { // 播放结束
                    mVodPlayer.stopPlay(false); // true 返回清除最后一帧画面
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
                else if (playState == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) { // 网络断开
                    mVodPlayer.stopPlay(false); // true 返回清除最后一帧画面
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext.getApplicationContext(), "网络断开，播放失败！", Toast.LENGTH_SHORT).show();
                }
                else if (playState == TXLiveConstants.PLAY_EVT_PLAY_LOADING) { // 视频播放loading
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                else if (playState == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) { // 加载结束
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE); // 去播放按钮
                }
            }
            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
            }
        });
    }

    /**
     * Set by ReLoadNews and cleared when the first matching page arrives, so only that page
     * replaces mInfos and later pages append.
     */
    private boolean isReLoad = false;
    /**
     * Raised by each ReLoadNews; message 3 is ignored unless its arg1 equals the current value.
     */
    private int newsGeneration = 0;

    //子线程加载数据工作完成后，通过Handler将更新程序放入队列中。 其中使用到的Handler对象，是前面步骤中获得的
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends a pending pull-to-refresh, whether it brings success or failure.
            mRefreshLayout.finishRefresh();

            switch (msg.what) {
                case 1:
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if ((mGalleryInfos != null) && (mGalleryInfos.size() != 0)) {
                            LogUtils.e("WLH", "mGalleryInfos.size() = " + mGalleryInfos.size());
                            mPageIndicatorView.setTotalPage(mGalleryInfos.size());
                            // The carousel is the full window width and the width divided by 2.68
                            // in height; a 1080-pixel window gives 402 pixels.
                            galleryAdapter = new GalleryAdapter(mContext, mGalleryInfos,
                                    BaseTools.getWindowsWidth((BaseActivity) mContext),
                                    (int)(BaseTools.getWindowsWidth((BaseActivity) mContext)/2.68), loadHandler,
                                    mPageIndicatorView, mDetialGallery);
                            mDetialGallery.setAdapter(galleryAdapter);
                            galleryAdapter.AutoRun();
                        } else ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                    }
                    else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    // The tab step starts whether the gallery had data or not; only a failed fetch
                    // (1024) stops the chain.
                    LoadGridview();
                    break;
                case 2:
                    // Tabs are appended, not replaced; the offline panel reruns the chain only
                    // while getTabCount() is 0, so they are built once.
                    for (int i = 0; i < mGridViewInfo.mItems.size(); i++) {
                        TabLayout.Tab mTab = mTabTl.newTab();
                        mTab.setCustomView(R.layout.item_tab_layout_radio);
                        RelativeLayout layView = mTab.getCustomView().findViewById(R.id.root);
                        // The tag holds the item index so the shared click code can find its
                        // GridItem.
                        layView.setTag(i);
                        layView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GridViewInfo.GridItem item = mGridViewInfo.mItems.get(Integer.valueOf(v.getTag().toString()));
                                Intent intent = new Intent();
                                android.os.Bundle bundle = new android.os.Bundle();
                                intent.setClass(RadioActivity.this, PlayRadioActivity.class);
                                // nID must be a decimal integer string, or Integer.parseInt
                                // throws.
                                bundle.putInt("nID", Integer.parseInt(item.nID));
                                bundle.putString("nURL", item.nURL);
                                bundle.putString("nString", item.nString);
                                bundle.putString("mIcon", item.mIcon);
                                bundle.putString("nPic", item.nPic);
                                // An existing PlayRadioActivity in the task is brought to the
                                // front instead of a new one being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        Utils.setSize(layView, 1, mScreenWidth, 120,-1);
                        TextView item_fm = mTab.getCustomView().findViewById(R.id.item_fm);
                        // The subject is split after its seventh character across two text views;
                        // a 10-character subject gives 7 and 3. A subject shorter than 7
                        // characters makes substring throw.
                        item_fm.setText(mGridViewInfo.mItems.get(i).subject.substring(0, 7));
                        TextView item_name = mTab.getCustomView().findViewById(R.id.item_name);
                        item_name.setText(mGridViewInfo.mItems.get(i).subject.substring(7));
                        final ImageView item_iv = mTab.getCustomView().findViewById(R.id.item_iv);
                        Utils.setSize(item_iv, 2, mScreenWidth, 68, 68);
                        Utils.setMargins(item_iv, 2, mScreenWidth, 0,11,0,7);
                        // The icon loads only when GlideLoadUtils.checkGlideLoad allows it for
                        // this context.
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            Glide.with(mContext).load(Utils.Get_ImageServer_URL(mGridViewInfo.mItems.get(i).mIcon, (BaseActivity) mContext)).into(item_iv);
                        }
                        mTabTl.addTab(mTab);
                    }
                    // With the tabs in place, the news list loads from page 1 under a new
                    // generation.
                    ReLoadNews();
                    break;
                case 3:
                    // The load-more state is reset before the generation test, so even a dropped
                    // stale page clears the loading indicator.
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    if (msg.arg1 != newsGeneration) break;
                    tmpNewsInfo = (ArrayList<NewsInfo>) msg.obj;
                    if (msg.arg2 != -1) {
                        if (tmpNewsInfo != null) {
                            // The first page after a reload replaces the old entries; other pages
                            // are appended after the current ones.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            loadMoreNewsWrapper.notifyDataSetChanged();
                            // The offline panel is hidden whenever the list has entries after the
                            // merge.
                            if (mInfos.size() > 0 || tmpNewsInfo.size() > 0) mOffLineLy.setVisibility(View.GONE);
                            else mOffLineLy.setVisibility(View.VISIBLE);
                        }
                        else {
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    // Only posted by onResume, which checks that the player and container exist,
                    // so these views refer to the item paused in onPause.
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE); // 去播放按钮
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume(); // 视频重新播放
                    break;
                case 1024:
                    // Failure keeps the offline panel visible; tapping it restarts the whole chain
                    // from LoadGallery, or reloads only the news once the tabs are in place.
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    // Undoes the page++ from load-more so the same page is asked for again; page 1
                    // never goes below 1, which also covers gallery and tab failures.
                    if (page > 1) page--;
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            // The base Handler implementation runs after each case.
            super.handleMessage(msg);
        }
    };
}
