/*
 * Builds a "生活" screen with a top bar, an auto-running gallery carousel, a horizontally scrolling
 * icon grid and a paged news list whose rows can play muted inline video. Data loads as a chain:
 * LoadGallery downloads on a background pool and sends message 1, handling 1 calls LoadGridview,
 * which sends 2, and handling 2 calls ReLoadNews, whose LoadNews delivers message 3. Every result
 * is handled in loadHandler on the main thread, which fills adapters, toggles the offline layout
 * and shows toasts. Video state (mPlayPosition, mVodPlayer, mVideoLy, mPlayBtn, isOnPause) is
 * shared by the list scroll listener, the lifecycle callbacks and playVideo, pauseVideo and
 * resumeVideo.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.GalleryAdapter;
import com.zalbedor.inliuzhou.Adapter.HorizontalGridAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.DecoratorViewPager;
import com.zalbedor.inliuzhou.View.HorizontalGridView;
import com.zalbedor.inliuzhou.View.MyHorizontalScrollView;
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

// ===========================================================
/**
 * 生活 fragment
 */
// ===========================================================
public class LifeFragment extends BaseFragment {
    private TextView mCenterTxt;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private ArrayList<GalleryInfo> mGalleryInfos; //Gallery 信息
    private GridViewInfo mGridViewInfo; //表格 信息
    /*界面 ui */
    private RefreshLayout mRefreshLayout;
    private DecoratorViewPager mDetialGallery; //轮播图
    private PageIndicatorView mPageIndicatorView; //轮播图 index
    private RelativeLayout mOffLineLy; //离线界面
    private ImageView mPlayBtn; //播放按钮
    /**
     * Like mVideoLy and mPlayBtn, this is reassigned in playVideo to a view inside the news row
     * that currently holds the player, and stays null until the first playVideo reaches that
     * point.
     */
    private ProgressBar mProgressBar;
    private RelativeLayout mTopLy;
    private LinearLayout mGridLay;
    /*表格控件*/
    private MyHorizontalScrollView mHorScrollView; //水平滚动控件
    private HorizontalGridView mGridView; //表格
    private SeekBar mHorSeekBar; //滚动条
    private HorizontalGridAdapter mGridAdapter; //适配器
    /*列表控件*/
    private NewsAdapter newsAdapter;
    private RecyclerView recyclerView;
    private LoadMoreNewsWrapper loadMoreNewsWrapper;//添加上拉加载更多功能
    /*handler*/
    private Handler loadHandler = new Handler() {
        // Dispatches on msg.what: 1 gallery, 2 grid, 3 one news page, 4 delayed video resume. In
        // the three loaders' messages arg2 is -1 when the download threw IOException and 1
        // otherwise.
        public void handleMessage(Message msg) {
            // Runs for every message, so the pull-to-refresh spinner stops whichever step of the
            // chain finished.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 1: //gallery Handler
                    // The parsed list was stored in mGalleryInfos by the worker thread before the
                    // message was sent, so it is ready here.
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mGalleryInfos == null || mGalleryInfos.size() == 0) {
                            // getString needs the fragment attached to its host, so the toast is
                            // skipped once it is detached.
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                            }
                        } else {
                            mPageIndicatorView.setTotalPage(mGalleryInfos.size());
                            // Carousel height is window width / 2.68 cast to int, e.g. a 1080 px
                            // window gives 402 px; the adapter also gets loadHandler, the
                            // indicator and the pager.
                            galleryAdapter = new GalleryAdapter((BaseActivity) mContext, mGalleryInfos, BaseTools.getWindowsWidth(((BaseActivity) mContext)),
                                    (int) (BaseTools.getWindowsWidth(((BaseActivity) mContext)) / 2.68), loadHandler, mPageIndicatorView, mDetialGallery);
                            mDetialGallery.setAdapter(galleryAdapter);
                            galleryAdapter.AutoRun();

                        }
                    } else {//网络出错，显示没有网络提示图
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    // Called on success and on failure alike, so the chain always goes on to the
                    // grid and then the news.
                    LoadGridview();
                    break;
                case 2: //Gridview Handler
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);

                        if (mGridViewInfo != null) {
                            //调整表格中一组 icon的顺序
                            if (mGridViewInfo.mItems.size() > 10) {
                                // Moves items beyond the first ten between indices 4 and 5 in a
                                // pattern. Traced for 14 items: order becomes 0-4, 10, 12, 5-9,
                                // 11, 13; with 7 columns the grid's top row reads 0-4, 10, 12 and
                                // its bottom row 5-9, 11, 13, so the first screen shows 0-4 over
                                // 5-9 and the rest run column by column.
                                for (int i = 0; i < mGridViewInfo.mItems.size() - 10; i++) {
                                    // Stops moving once i * 2 + 10 reaches the list size; for 13
                                    // items only indices 10 and 12 move, giving 0-4, 10, 12, 5-9,
                                    // 11.
                                    if (mGridViewInfo.mItems.size() > i * 2 + 10) {
                                        mGridViewInfo.mItems.add(i + 5, mGridViewInfo.mItems.remove(i * 2 + 10));
                                    }
                                }
                            }

                            mGridAdapter = new HorizontalGridAdapter(((BaseActivity) mContext), mGridViewInfo, ((BaseActivity) mContext).mScreenWidth);
                            int length = mGridAdapter.getCount();
                            int size;
                            // size is length / 2 rounded up, e.g. 13 or 14 items both give 7
                            // columns in two rows.
                            if (length % 2 == 0) {
                                size = length / 2;
                            } else {
                                size = length / 2 + 1;
                            }
                            mGridView.setAdapter(mGridAdapter);
                            // Each column is a fifth of the screen, so the grid is screenWidth *
                            // columns / 5 wide: five columns fill one screen and more overflow
                            // into the horizontal scroll view, e.g. a 1080 px screen and 14 items
                            // give 7 columns of 216 px and a 1512 px grid.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(((BaseActivity) mContext).mScreenWidth * (length <= 5 ? length : size) / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                            mGridView.setLayoutParams(layoutParams);
                            mGridView.setColumnWidth(((BaseActivity) mContext).mScreenWidth / 5);
                            mGridView.setStretchMode(GridView.NO_STRETCH);
                            // With five items or fewer everything sits in one row of length
                            // columns.
                            if (length <= 5) {
                                mGridView.setNumColumns(length);
                            } else {
                                mGridView.setNumColumns(size);
                            }
                            // The background image is applied to the scroll view as a drawable
                            // through a CustomTarget, only when a URL is present and
                            // GlideLoadUtils.checkGlideLoad passes.
                            if (!mGridViewInfo.index_Background.equals("")) {
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(((BaseActivity) mContext))
                                            .load(mGridViewInfo.index_Background)
                                            .into(new CustomTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                    mHorScrollView.setBackground(resource);
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                                }
                                            });
                                }
                            }
                        } else {
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                            }
                        }
                    } else {//网络出错，显示没有网络提示图
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    // Reached on success and failure, so news always reloads from page 1 after the
                    // grid step.
                    ReLoadNews();
                    break;
                case 3: //新闻列表
                    // The footer leaves its loading state before the outcome is known, on success
                    // and failure alike.
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE); // 加载完成
                    // A page that onLoadMore already advanced is rolled back when the download or
                    // parse failed, so the next scroll asks for the same page again, e.g. page 3
                    // fails and page returns to 2; page 1 is never decremented.
                    if ((msg.arg2 == -1 || tmpNewsInfo == null) && page > 1) {
                        page--;
                    }
                    if (msg.arg2 != -1) {
                        if (tmpNewsInfo != null) {
                            // isReLoad, set by ReLoadNews, makes the first successful page replace
                            // the list instead of appending; clearing it lets later pages append.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            // Notified through the wrapper because the wrapper, not newsAdapter,
                            // is the RecyclerView's adapter.
                            loadMoreNewsWrapper.notifyDataSetChanged();
                        } else {//网络出错，显示没有网络提示图
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    } else {//网络出错，显示没有网络提示图
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    // Sent with a 500 ms delay by setUserVisibleHint or onResume to bring back a
                    // video that was paused when the fragment was hidden or paused.
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One downloader shared by all three loaders, created lazily by whichever runs first.
     */
    private GetURLString loadtask = null;
    /**
     * Cached thread pool shared by all three loaders, created lazily on first use.
     */
    private ExecutorService executorService = null;
    /**
     * Replaced on every ReLoadNews; LoadNews compares identity against it to drop replies from a
     * superseded reload.
     */
    private NewsHandle mNewsHandle;
    private GalleryHandle mGalleryHandle;
    private GridViewHandle mGridHandle;
    private GalleryAdapter galleryAdapter = null;
    /*列表数据*/
    private int mScreenHeight = 0;
    /**
     * 1-based page number sent to the news URL; onLoadMore raises it before LoadNews and failures
     * lower it again.
     */
    private int page = 1;
    /**
     * Last parsed news page, set on the main thread immediately before case 3 handles it.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;
    /**
     * Passed to NewsAdapter in initView, so changes here plus a notify on the wrapper update the
     * list.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<NewsInfo>();
    private boolean isReLoad = false;

    /*播放视频*/
    private RelativeLayout mVideoLy;
    private TXCloudVideoView mTxView;
    /**
     * Set only when the fragment itself paused a playing video, so a return to view resumes only
     * in that case.
     */
    private boolean isOnPause = false;

    private TXVodPlayer mVodPlayer;

    /**
     * Index into mInfos of the row holding the player, or -1 when none; adapter positions are one
     * higher when the wrapper has a header view.
     */
    private int mPlayPosition = -1;

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Builds the view tree and wires every listener; nothing is downloaded here, since loading
     * starts from setUserVisibleHint or the offline layout's click.
     */
    public View initView(LayoutInflater inflater, ViewGroup container) {

        mView = inflater.inflate(R.layout.fragment_life, container, false);
        mTopLy = mView.findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = mView.findViewById(R.id.btn_left);
        mLeftBtn.setVisibility(View.INVISIBLE);
        mCenterTxt = mView.findViewById(R.id.txt_center);
        mCenterTxt.setText("生活");
        mRightBtn = mView.findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);
        //toptop toolbar 信息栏 高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop = mView.findViewById(R.id.toptop);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            toptop.setLayoutParams(params);
        }
        //离线操作界面
        mOffLineLy = mView.findViewById(R.id.lay_offline);
        // Tapping the offline layout restarts the whole chain from LoadGallery when a connection
        // exists, otherwise it only shows a toast.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    LoadGallery();
                } else {
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView offline_img = mView.findViewById(R.id.img_offline);
        Utils.setSize(offline_img, 2, this.mScreenWidth, 144, 144);
        Utils.setMargins(offline_img, 2, this.mScreenWidth, 0, 176, 0, 0);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        // With a zero-height footer and onLoadMore finishing at once, the refresh layout's own
        // load-more does nothing visible; paging is driven by the RecyclerView scroll listener and
        // LoadMoreNewsWrapper.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 上拉操作
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 下拉操作
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                // Pull-to-refresh reloads only the news list, not the gallery or the grid.
                ReLoadNews();
            }
        });

        AppBarLayout appbarlayout = mView.findViewById(R.id.abl_head);
        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });
        //gallery
        mDetialGallery = mView.findViewById(R.id.gallery);
        mDetialGallery.setNestedpParent((ViewGroup) mDetialGallery.getParent());
        mDetialGallery.setRefreshLayout(null);
        Utils.setSize(mDetialGallery, 2, this.mScreenWidth, 360, 110);
        mPageIndicatorView = mView.findViewById(R.id.pageView);
        mPageIndicatorView.init_width(BaseTools.getWindowsWidth((BaseActivity) mContext) / 55);
        mGalleryInfos = new ArrayList<>();

        //gridview
        mHorScrollView = mView.findViewById(R.id.scrollView);
        mHorScrollView.setNestedpParent((ViewGroup) mHorScrollView.getParent());
        mHorScrollView.setRefreshLayout(null);
        Utils.setSize(mHorScrollView, 1, this.mScreenWidth, 360, 157);
        mGridView = mView.findViewById(R.id.gridView);
        mGridView.setRefreshLayout(null);
        // position indexes the same reordered mItems list that was handed to the adapter, so it
        // matches the cell tapped.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items with a non-empty act react; Utils.changeTagName turns act into a
                // class name and a null result is ignored.
                if (mGridViewInfo.mItems.get(position).act != null && !mGridViewInfo.mItems.get(position).act.equals("")) {
                    String fullName = Utils.changeTagName(mGridViewInfo.mItems.get(position).act);
                    if (fullName != null) {
                        // This one name is opened through Utils.openWxApplet with nURL; any other
                        // name starts an activity by class name with nID (only when non-empty, as
                        // an int), the trimmed nURL, nString and nPic as extras.
                        if (fullName.equals("com.zalbedor.WxApplet")) {
                            Utils.openWxApplet(mContext, mGridViewInfo.mItems.get(position).nURL);
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClassName(getActivity(), fullName);
                            if (mGridViewInfo.mItems.get(position).nID != null && !mGridViewInfo.mItems.get(position).nID.equals("")) {
                                bundle.putInt("nID", Integer.valueOf(mGridViewInfo.mItems.get(position).nID));
                            }
                            bundle.putString("nURL", mGridViewInfo.mItems.get(position).nURL.trim());
                            bundle.putString("nString", mGridViewInfo.mItems.get(position).nString);
                            bundle.putString("nPic", mGridViewInfo.mItems.get(position).nPic);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        mHorSeekBar = mView.findViewById(R.id.seekbar);
        Utils.setMargins(mHorSeekBar, 1, mScreenWidth, 0, 0, 0, 10);
        // Disabled so the bar only shows scroll position and cannot be dragged.
        mHorSeekBar.setEnabled(false);
        mHorScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollX, int scrollY) {
                // Maps the scrolled distance onto 0..1000 of the scrollable range, e.g. content
                // 1512 px, view 1080 px and scrollX 216 give 216000 / 432 = 500.
                mHorSeekBar.setProgress((scrollX * 1000) / (mHorScrollView.getChildAt(0).getMeasuredWidth() - mHorScrollView.getWidth()));
            }
        });
        //下总父框
        RelativeLayout mParentLy = mView.findViewById(R.id.lay_up);
        mParentLy.setVisibility(View.GONE);

        mScreenHeight = Utils.getWindowsHeight(getActivity());
        recyclerView = mView.findViewById(R.id.rv_list);
        newsAdapter = new NewsAdapter(mInfos, getActivity(), this, mScreenWidth);
        // The wrapper adds the load-more footer around newsAdapter and may also hold a header
        // view, which shifts adapter positions by one.
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        //监听RecycleView滑动
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(LifeFragment.this.recyclerView, newState);
                // Returns only after super has run, so off Wi-Fi the base listener still works and
                // only autoplay is skipped.
                if (!Utils.isWifi(mContext)) {
                    return;
                }
                //获得LinearLayoutManager,查找最后显示的位置
                RecyclerView.LayoutManager mLayoutManager = LifeFragment.this.recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) mLayoutManager;
                    int lastVisibleItemPosition = 0;
                    int[] result = new int[2];
                    manager.findFirstCompletelyVisibleItemPosition();
                    int lastItem = manager.findLastCompletelyVisibleItemPosition();
                    // Adapter position of the first attached child, which may be partly off
                    // screen.
                    int layoutIndex = ((RecyclerView.LayoutParams) LifeFragment.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                    // Both branches turn adapter positions into mInfos indices starting one row
                    // after the first attached child, e.g. with a header, first child at adapter 4
                    // and last fully visible at adapter 7 give indices 4 to 6.
                    if (loadMoreNewsWrapper.getmHeadView() == null) {
                        lastVisibleItemPosition = layoutIndex + 1;
                    } else {
                        lastVisibleItemPosition = layoutIndex;
                        lastItem = lastItem - 1;
                    }

                    View view;
                    // A playing row outside the checked range is only paused here; it is stopped
                    // in onScrolled once its view detaches.
                    if (mPlayPosition != -1 && (mPlayPosition < lastVisibleItemPosition || mPlayPosition > lastItem)) {
                        LifeFragment.this.pauseVideo();
                    }

                    for (int i = lastVisibleItemPosition; i <= lastItem; i++) {
                        if (loadMoreNewsWrapper.getmHeadView() != null) {
                            view = manager.findViewByPosition(i + 1);
                        } else {
                            view = manager.findViewByPosition(i);
                        }
                        if (view == null) {
                            continue;
                        }
                        view.getLocationOnScreen(result);
                        // A row qualifies only when its bottom edge (screen y plus height) is
                        // above the bottom of the screen.
                        if (mScreenHeight > view.getHeight() + result[1]) {
                            // The first qualifying row with a non-blank VideoURL wins: a new index
                            // starts playback, the current one resumes, and the break keeps it to
                            // one row per settle.
                            if (mInfos.size() > i && mInfos.get(i).VideoURL != null && !mInfos.get(i).VideoURL.trim().equals("")) {
                                LogUtils.e("WLH", "mInfos =" + mInfos.get(i).Subject);
                                if (mPlayPosition != i) {
                                    LifeFragment.this.playVideo(i);
                                } else {
                                    LifeFragment.this.resumeVideo();
                                }
                                break;
                            }

                        }
                    }
                    LogUtils.e("WLH", "================================");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, unlike onScrollStateChanged, and is not limited to
                // Wi-Fi.
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View vod;
                if (loadMoreNewsWrapper.getmHeadView() != null) {
                    vod = manager.findViewByPosition(mPlayPosition + 1);
                } else {
                    vod = manager.findViewByPosition(mPlayPosition);
                }

                // Once the playing row's view is no longer attached, playback stops fully, the
                // shared video view is pulled out of the row and the index resets to -1.
                if (mPlayPosition != -1 && vod == null && mVodPlayer != null) {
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
                // The next page is requested only when the last response's isPage parses to 1;
                // otherwise the footer shows the end state.
                if (mNewsHandle.mListInfo.isPage == null || Integer.valueOf(mNewsHandle.mListInfo.isPage) != 1) {
                    // 隐藏加载更多
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                } else {
                    // 显示加载更多
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    // page is raised before LoadNews so the request carries the new number; case 3
                    // lowers it again on failure.
                    page++;
                    LoadNews();
                }
            }
        });

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {//显示

            if (mInfos.size() == 0) {
                LoadGallery();
            }

            // Resumes through message 4 with a 500 ms delay, only for a video this fragment paused
            // itself.
            if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                loadHandler.sendEmptyMessageDelayed(4, 500);
                isOnPause = false;
            }

            //暂停
        } else {
            // When hidden, a playing video is paused and isOnPause records it for the next time
            // the fragment becomes visible.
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
                if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                    loadHandler.sendEmptyMessageDelayed(4, 500);
                    isOnPause = false;
                }
            }
        }
    }

    //暂停
    @Override
    public void onPause() {
        // A playing video is paused and marked so onResume or setUserVisibleHint can resume it.
        super.onPause();
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            pauseVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }

    /*======================================
	 * function = ReLoadNews 重新加载新闻数据
	 *======================================*/
    public void ReLoadNews() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }

        /*新闻*/
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        LoadNews();
    }


    /*=========================================
   * function = LoadNews 加载新闻数据
   *========================================*/
    private void LoadNews() {
        // Any playing video is stopped and detached first, since the list content is about to
        // change.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }

        if (Utils.isConnect(mContext)) {
            // The handle is captured at submit time so the reply can be checked against
            // mNewsHandle after the download.
            final NewsHandle handle = mNewsHandle;
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                public void run() {
                    Message m = new Message();
                    String strURL = null;

                    try {
                        strURL = loadtask.GetString(Utils.Get_httpServer_URL(((BaseActivity) mContext)) + "Get_News_List_V5.aspx?cid=" + 7 + "&page=" + page + "&iscache=1");
                        m.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        m.arg2 = -1;
                    }

                    // Parsing runs on the worker thread too, with whatever strURL holds after the
                    // try block.
                    final ArrayList<NewsInfo> result = handle.readXML(strURL);
                    m.what = 3;
                    final Message reply = m;
                    loadHandler.post(new Runnable() {
                        public void run() {
                            // Replies from a handle replaced by a later ReLoadNews are dropped;
                            // handleMessage is called directly so tmpNewsInfo is set and used in
                            // the same main-thread step.
                            if (handle == mNewsHandle) {
                                tmpNewsInfo = result;
                                loadHandler.handleMessage(reply);
                            }
                        }
                    });
                }
            });
        } else {
            mRefreshLayout.finishRefresh();
            if (page > 1) {
                page--;
                loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
            }
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }


    /*=========================================
   * function = pauseVideo
   * return = null
   *========================================*/
    public void pauseVideo() {
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
    }

    /*=========================================
   * function = resumeVideo
   * return = null
   *========================================*/
    public void resumeVideo() {
        if (mVideoLy != null) {
            mVideoLy.setVisibility(View.VISIBLE);
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        }

        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    /**
     * Tapping the row that already has the player toggles pause and resume; another row stops the
     * old playback, detaches the shared view and moves it into the new row's rl_video container.
     */
    public void playVideo(int index) {

        if (mInfos.size() == 0) {
            return;
        }

        if (mTxView == null) {
            initVideoView();
        }
        if (mPlayPosition != -1) {
            if (mPlayPosition == index) {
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

        // Assigned before the row lookup, so it keeps the new index even when one of the early
        // returns below is taken.
        mPlayPosition = index;
        View vod;
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        // The layout manager works in adapter positions, so a header view shifts the lookup by
        // one.
        if (loadMoreNewsWrapper.getmHeadView() != null) {
            vod = mLayoutManager.findViewByPosition(mPlayPosition + 1);
        } else {
            vod = mLayoutManager.findViewByPosition(mPlayPosition);
        }
        if (vod == null) {
            return;
        }
        // The shared field views are repointed at the new row, and player events and pause or
        // resume calls act on these.
        mVideoLy = vod.findViewById(R.id.rl_video);
        mPlayBtn = vod.findViewById(R.id.playBtn);
        mProgressBar = vod.findViewById(R.id.loading);
        if (mVideoLy == null || mPlayBtn == null || mProgressBar == null) {
            return;
        }

        // The single video view is attached here; every stop path empties the container again with
        // removeAllViews.
        mVideoLy.addView(mTxView);

        // The container stays transparent until PLAY_EVT_PLAY_BEGIN turns it black. This keeps the row's
        // own content visible while the video loads.
        mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
        mVideoLy.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        mPlayBtn.setVisibility(View.INVISIBLE);

        // Playback starts from the row's VideoURL; later events from the listener in initVideoView
        // update the spinner, background and button.
        mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
    }

    /**
     * Creates the one video view and the player the fragment reuses for every row; playVideo calls
     * it the first time it runs.
     */
    private void initVideoView() {
        mTxView = new TXCloudVideoView(mContext);
        mTxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles pause and resume on the current row, mirroring the
                // same-index branch of playVideo.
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
        RelativeLayout.LayoutParams video_surface_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTxView.setLayoutParams(video_surface_params);

        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        // Playback is muted, and the video is scaled to fit the container's resolution.
        mVodPlayer.setMute(true);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {    // 开始播放了
                    // Only once frames begin does the container turn black, hiding the row's
                    // content behind the video.
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {// 结束了
                    // On normal end and on network loss the player stops, the index resets and the
                    // view leaves the row, so the next settled scroll can start a video again.
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) { // 当前视频播放进度
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {// 错误
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        // Uses the application context so the toast does not depend on the
                        // activity.
                        Toast.makeText(mContext.getApplicationContext(), R.string.play_err_net_disconnect, Toast.LENGTH_SHORT).show();
                    }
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

    /*=========================================
	 * function = LoadGridview
	 * describe = 加载 生活 表格 数据
	 *========================================*/
    private void LoadGridview() {
        if (Utils.isConnect(((BaseActivity) mContext))) {
            mGridHandle = new GridViewHandle((BaseActivity) mContext);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                public void run() {
                    Message m = new Message();
                    String strURL = null;

                    try {
                        // The request carries the host activity's cid.
                        strURL = loadtask.GetString(Utils.Get_httpServer_URL(((BaseActivity) mContext)) + "get_life_nav_v8.aspx?cid=" + ((BaseActivity) mContext).cid);
                        m.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        m.arg2 = -1;
                    }
                    // mGridViewInfo is written on the worker thread before message 2 is sent, and
                    // case 2 reads it on the main thread.
                    mGridViewInfo = mGridHandle.readXML(strURL);

                    m.what = 2;
                    loadHandler.sendMessage(m);
                }
            });
        } else {
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }

    /*=========================================
	 * function = LoadGallery
	 * describe = 加载 生活 gallery 数据
	 *========================================*/
    private void LoadGallery() {
        if (Utils.isConnect(((BaseActivity) mContext))) {
            mGalleryHandle = new GalleryHandle((BaseActivity) mContext);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                public void run() {
                    Message m = new Message();
                    String strURL = null;

                    try {
                        strURL = loadtask.GetString(Utils.Get_httpServer_URL(((BaseActivity) mContext)) + "Get_Gallery_Life.aspx");
                        m.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        m.arg2 = -1;
                    }

                    // mGalleryInfos is replaced on the worker thread before message 1 is sent, and
                    // case 1 reads it on the main thread.
                    mGalleryInfos = mGalleryHandle.readXML(strURL);

                    m.what = 1;
                    loadHandler.sendMessage(m);
                }
            });
        } else {
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }
}
