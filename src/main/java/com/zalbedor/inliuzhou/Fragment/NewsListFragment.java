/*
 * Shows one news channel as a pull-to-refresh list whose header depends on the channel: a banner
 * with special news for the recommend id, a report button for the revelation id, or a horizontal
 * sub-column nav for type "1". initData and initView build mUrls, an ordered list of endpoint
 * paths. LoadData sends these paths as one combined request on a worker thread, caches the raw
 * reply per cid, and falls back to that cache when the request or its result check fails. Channels
 * with only the list path, and every later page, go through ReLoadNews and LoadNews instead.
 * Workers store parsed data in fields and post codes to loadHandler, which updates the adapter,
 * banner, nav and empty view. While the list is idle on Wi-Fi, one shared muted player is moved
 * into the row of a visible item that has a video, and mPlayPosition tracks which row holds it.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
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

import cc.fussen.cache.Cache;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.RevelationActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.MyBannerAdapter;
import com.zalbedor.inliuzhou.Adapter.NavHorizontalAdapter;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.SpecialNewsListInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.GalleryHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.zalbedor.inliuzhou.XmlHandle.SpecialNewsHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//新闻
public class NewsListFragment extends BaseFragment {
    /**
     * Channel id that gets the banner and special-news header. It is also the cid used when the
     * fragment has no arguments.
     */
    private static final String recommendID = "99999";//推荐
    /**
     * Channel id whose header is a button opening RevelationActivity. It adds no path to mUrls.
     */
    private static final String revelationID = "6"; //爆料
    private static final String lzMakeID = "-10";
    /**
     * Type value that adds the nav header and lets a chosen mSubid filter the list URL.
     */
    private static final String TYPE_ONE = "1";
    private String TAG = "NewsListFragment";
    /**
     * Created only for the recommend channel, so the handler's banner case and onDestroy both
     * check it for null first.
     */
    private Banner newBanner;
    private RecyclerView mNavView, recyclerView;
    private SpecialNewsListInfo mSpecialNewsInfo;
    private SpecialNewsHandle mSpecialNewsHandle;

    //加载动画--------------------------------------------------------
    private ImageView mLoadingImg;
    private RelativeLayout mLoadingLy;

    //空视图----------------------------------------------------
    private RelativeLayout mEmptyLy;

    //视频播放----------------------------------------------------
    private TXCloudVideoView mTxView;
    /**
     * The video fields are rebound by playVideo to the views of the row being played, so every
     * other video method acts on that row.
     */
    private RelativeLayout mVideoLy;
    private ImageView mPlayBtn;
    private ProgressBar mProgressBar;
    private TXVodPlayer mVodPlayer;
    /**
     * Window height, used in onScrollStateChanged as the bottom edge that a row must clear before
     * its video may autoplay.
     */
    private int mScreenHeight = 0;

    //获取网站数据----------------------------------------------------
    private GetURLString loadtask = null;
    /**
     * Cached thread pool created on the first load; each load submits one task to it.
     */
    private ExecutorService executorService = null;
    /**
     * Endpoint paths that LoadData sends together, in a fixed order that the handler's case 10
     * relies on: [special, list, gallery] for the recommend channel, [nav, list] for type "1",
     * otherwise just [list]. A size of one makes LoadData take the ReLoadNews path instead.
     */
    private ArrayList<String> mUrls;

    //banner相关-------------------------------------------------
    private MyBannerAdapter newBannerAdapter;
    private GalleryHandle mGalleryHandle;
    /**
     * Filled by LoadBanner and read both by case 3 and by the banner click listener, which indexes
     * it by the clicked position.
     */
    private ArrayList<GalleryInfo> mGalleryInfos;


    //nav子栏目相关-------------------------------------------------
    private GridViewHandle mGridHandle;
    private NavHorizontalAdapter mNavAdapter;
    private GridViewInfo mGridViewInfo;

    //数据相关
    private RefreshLayout mRefreshLayout;

    /**
     * Channel id from the arguments; it goes into the request URLs and into both cache keys.
     */
    public String mCid = recommendID;
    private String mType = "0";
    /**
     * One-based page of the news list. onLoadMore raises it before fetching, and LoadNews lowers
     * it again when a later page fails.
     */
    private int page = 1;

    private NewsAdapter newsAdapter;
    /**
     * Replaced on every reload and by LoadNewsFromFusion. onLoadMore reads mListInfo.isPage from
     * it, so the most recent parse decides whether another page exists.
     */
    private NewsHandle mNewsHandle = new NewsHandle((BaseActivity) mContext);
    /**
     * The list that NewsAdapter shows; only the handler's case 1 clears it or adds to it.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<>();
    /**
     * Wraps newsAdapter with the header view and the load-state footer. Notifications go through
     * it, not through newsAdapter.
     */
    private LoadMoreNewsWrapper loadMoreNewsWrapper;
    private EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Hand-off slot: a worker or the fusion parse stores the newest parsed page here, and case 1
     * appends it to mInfos.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;
    /**
     * Set when a playing video is paused by onPause or by the page being hidden, so that the next
     * visible or resume call can post code 2 to restart it.
     */
    private boolean isOnPause = false;
    /**
     * Single place where load results reach the views. Codes: 0 redraw, 1 news page, 2 resume
     * video, 3 banner, 5 nav, 10 combined reply, 999 timeout, 1024 no data from network or cache.
     * An arg2 of -1 marks a failed load. Built without a looper argument, it runs on the looper of
     * the thread that creates the fragment.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e(TAG, mCid + "msg.what = " + msg.what);
            // Every code stops the pull-to-refresh spinner, whether the load succeeded or not.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                // Posted from setUserVisibleHint and onResume with what left at 0 when data is
                // already present, so the list is redrawn instead of fetched again.
                case 0:
                    if (mInfos.size() > 0) {
                        if (loadMoreNewsWrapper != null) {
                            loadMoreNewsWrapper.notifyDataSetChanged();
                        }
                    }
                    break;
                //新闻列表数据
                case 1:
                    if (msg.arg2 != -1) {
                        // Resets the footer and turns scrolling back on, which onLoadMore had
                        // turned off while the page loaded.
                        loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                        mLoadingLy.setVisibility(View.GONE);
                        recyclerView.setNestedScrollingEnabled(true);//允许滑动
                        if (tmpNewsInfo != null) {
                            // LoadData and ReLoadNews set isReLoad, so the first page after a
                            // reload replaces the list while later pages append to it.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            loadMoreNewsWrapper.notifyDataSetChanged();
                            // After addAll, an empty mInfos also means the page was empty, so the
                            // empty view shows only when nothing is listed at all.
                            if (mInfos.size() <= 0 && tmpNewsInfo.size() <= 0) {
                                mEmptyLy.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyLy.setVisibility(View.GONE);
                            }
                        } else {
                            // A null page means nothing was parsed; the existing list stays as it
                            // was.
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                        }

                    } else {
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                //获取NAV的数据
                case 5:
                    if (msg.arg2 != -1) {
                        if (mType.equals(TYPE_ONE)) {
                            Utils.setMargins(mEmptyLy, 2, mScreenWidth, 0, 112, 0, 0);
                        }
                        mEmptyLy.setVisibility(View.GONE);
                        // Rebuilt on each nav reply and given this fragment, whose public
                        // refreshList takes a sub-column id.
                        mNavAdapter = new NavHorizontalAdapter(mGridViewInfo, (BaseActivity) mContext, NewsListFragment.this, mScreenWidth);
                        mNavView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext, LinearLayoutManagerWrapper.HORIZONTAL, false));
                        mNavView.setAdapter(mNavAdapter);
                    } else {
                        // A failed nav reply leaves the empty view visible, and tapping it calls
                        // LoadData again.
                        mEmptyLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                //设置BANNER
                case 3:
                    if (newBanner != null) {
                        if (msg.arg2 != -1) {
                            mEmptyLy.setVisibility(View.GONE);
                            // A null or empty gallery falls through to the no_data toast below;
                            // the empty view has already been hidden.
                            if (mGalleryInfos != null && mGalleryInfos.size() != 0) {
                                LogUtils.e(TAG, "mGalleryInfos.size() = " + mGalleryInfos.size());
                                // The first gallery reply builds and styles the banner; later
                                // replies only swap its data.
                                if (newBannerAdapter == null) {
                                    newBannerAdapter = new MyBannerAdapter(mContext, mGalleryInfos, newBanner.getViewPager2());
                                    // Indicator size and bottom margin scale with screen width
                                    // using integer division. At 1080 px wide each dot is 1080 /
                                    // 55 = 19 px and the margin is 10 * (1080 / 360) = 30 px; at
                                    // 720 px they are 13 px and 20 px.
                                    newBanner.setAdapter(newBannerAdapter)
                                            .setLoopTime(5000)
                                            .setScrollTime(250)
                                            .addBannerLifecycleObserver(getActivity())
                                            .setIntercept(false)
                                            .setIndicator(new CircleIndicator(mContext))
                                            .setIndicatorSelectedColor(Color.argb(128, 255, 1, 0))
                                            .setIndicatorNormalColor(Color.argb(128, 241, 238, 238))
                                            .setIndicatorWidth(mScreenWidth / 55, mScreenWidth / 55)
                                            .setIndicatorMargins(
                                                    new IndicatorConfig.Margins(0, 0, 0, 10 * (mScreenWidth / 360)))
                                            .setOnBannerListener(new OnBannerListener() {
                                                @Override
                                                public void OnBannerClick(Object data, int position) {
                                                    LogUtils.e("WLH", "  act = " + mGalleryInfos.get(position).act);
                                                    LogUtils.e("WLH", "  nID = " + mGalleryInfos.get(position).nID);
                                                    LogUtils.e("WLH", "  nString = " + mGalleryInfos.get(position).nString);
                                                    LogUtils.e("WLH", "  nURL = " + mGalleryInfos.get(position).nURL);
                                                    LogUtils.e("WLH", "  nPic = " + mGalleryInfos.get(position).nPic);
                                                    // Items with a null or empty act do nothing when
                                                    // clicked.
                                                    if (mGalleryInfos.get(position).act != null && !mGalleryInfos.get(position).act.equals("")) {
                                                        String tmpString = Utils.changeTagName(mGalleryInfos.get(position).act);
                                                        // A null mapping also leaves the click with no
                                                        // effect.
                                                        if (tmpString != null) {
                                                            if (tmpString.equals("com.zalbedor.WxApplet")) {
                                                                Utils.openWxApplet(mContext, mGalleryInfos.get(position).nURL);
                                                            } else {
                                                                Intent intent = new Intent();
                                                                Bundle bundle = new Bundle();
                                                                intent.setClassName(mContext, tmpString);
                                                                if (mGalleryInfos.get(position).nID != null) {
                                                                    // An nID that is not a decimal integer string
                                                                    // is left out.
                                                                    try {
                                                                        bundle.putInt("nID", Integer.valueOf(mGalleryInfos.get(position).nID));
                                                                    } catch (NumberFormatException e) {
                                                                        LogUtils.e("WLH", "e = " + e);
                                                                    }
                                                                }
                                                                if (mGalleryInfos.get(position).nURL != null) {
                                                                    bundle.putString("nURL", (mGalleryInfos.get(position).nURL).trim());
                                                                }
                                                                // nString and nPic are put even when null, unlike
                                                                // nID and nURL, which are added only when present.
                                                                bundle.putString("nString", mGalleryInfos.get(position).nString);
                                                                bundle.putString("nPic", mGalleryInfos.get(position).nPic);
                                                                intent.putExtras(bundle);
                                                                mContext.startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                }
                                            })
                                            .addOnPageChangeListener(new OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {

                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int state) {

                                                }
                                            });

                                } else {
                                    // On a refresh the loop is stopped while the data is swapped.
                                    // The pager then jumps without animation to item 1, the
                                    // indicator is set to 0, and the loop restarts, so the new set
                                    // begins at the indicator's first dot.
                                    newBanner.stop();
                                    newBannerAdapter.updateData(mGalleryInfos);
                                    newBanner.setCurrentItem(1, false);
                                    newBanner.getIndicator().getIndicatorConfig().setCurrentPosition(0);
                                    newBanner.start();
                                }
                            } else {
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                                }
                            }
                        } else {
                            mEmptyLy.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                        }
                    }
                    break;
                //恢复视频播放
                case 2:
                    // Code 2 arrives 500 ms after it was posted, so it checks again that the page
                    // is still visible before resuming.
                    if (getUserVisibleHint()) {
                        mVideoLy.setVisibility(View.VISIBLE);
                        mPlayBtn.setVisibility(View.INVISIBLE);
                        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                        mVodPlayer.resume();
                    }
                    break;
                //整合数据
                case 10:
                    mRefreshLayout.finishRefresh();
                    // Data has arrived, so the pending 15 s timeout from LoadData is dropped and
                    // cannot show its toast later.
                    loadHandler.removeMessages(999);
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            FusionHandle mFusionHandle = new FusionHandle();
                            // The reply is split into one FusionResult per requested path. Each
                            // holds the path it answers, its own XML, and a state: 1 for success,
                            // -1 for failure.
                            ArrayList<FusionResult> mResults = mFusionHandle.readXML(msg.obj.toString());
                            LogUtils.e(TAG, "mResults.size()  = " + mResults.size());
                            for (FusionResult mResult : mResults) {
                                LogUtils.e(TAG, "FusionURL  = " + mResult.FusionURL);
                                LogUtils.e("WLH", "XMLContent  = " + mResult.XMLContent);
                                LogUtils.e(TAG, "state  = " + mResult.state);
                                LogUtils.e(TAG, "=======================================================");
                            }
                            // Each result is matched to a slot by whether that slot's path
                            // contains the result's FusionURL. Results are handled in reply order,
                            // so LoadNewsFromFusion sees the special news only if its result comes
                            // earlier.
                            for (FusionResult nNewsResult : mResults) {
                                if (mUrls.get(0).contains(nNewsResult.FusionURL)) {
                                    //专题新闻或子栏目导航
                                    if (nNewsResult.state == 1) {
                                        // With two or more paths, slot 0 is special news on the
                                        // recommend channel and the nav on type "1".
                                        if (mCid.equals(recommendID)) {
                                            LoadSpecialNewsFromFusion(nNewsResult.XMLContent);
                                        } else {
                                            if (mType.equals("1")) {
                                                LoadGridviewV2(nNewsResult.XMLContent);
                                            }
                                        }
                                    } else if (nNewsResult.state == -1) {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        // This break leaves the for loop, not the switch, so
                                        // results after a failed slot are not processed.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(nNewsResult.FusionURL)) {
                                    //新闻
                                    if (nNewsResult.state == 1) {
                                        // The list slot goes through LoadNewsFromFusion, which
                                        // posts code 1 with the parsed page.
                                        LoadNewsFromFusion(nNewsResult.XMLContent);
                                    } else if (nNewsResult.state == -1) {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                } else if (newBanner != null && mUrls.size() > 2 && mUrls.get(2).contains(nNewsResult.FusionURL)) {
                                    //轮播图
                                    if (nNewsResult.state == 1) {
                                        LoadBanner(nNewsResult.XMLContent);
                                    } else if (nNewsResult.state == -1) {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                }

                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "e = " + e);
                            mEmptyLy.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                        }
                    } else {
                        mEmptyLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                // Unlisted codes end here; the position of this label among the cases makes no
                // difference.
                default:
                    break;
                // Posted by workers when neither the network nor the cache gave usable text.
                case 1024:
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
                // Posted by LoadData 15 s after the combined request starts, and cancelled by case
                // 10.
                case 999:

                    LogUtils.e(TAG, "1999999999999999999999获取数据时间过长10");
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    }
                    mEmptyLy.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * "-999" means no sub-column is chosen. refreshList replaces it, and LoadData and LoadNews add
     * subid to the list URL only when it differs from that value.
     */
    public String mSubid = "-999";
    /**
     * Set by reloads so that case 1 clears mInfos before adding the first page.
     */
    private boolean isReLoad = false;

    /**
     * Reads cid and type from the arguments, defaulting to the recommend channel and type "0" when
     * there are none. mUrls starts with the list path for page 1 and is built only when empty, so
     * a repeat call keeps the paths that initView added.
     */
    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        mCid = bundle != null ? bundle.getString("cid") : recommendID;
        mType = bundle != null ? bundle.getString("type") : "0";
        LogUtils.e(TAG, "mCid = " + mCid + "     mType = " + mType);
        // A bundle without "type" gives null, and the later mType.equals calls would throw on
        // that, so it falls back to "0".
        if (mType == null) {
            mType = "0";
        }
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_News_List_V5.aspx?cid=" + mCid + "&page=" + page);
        }
    }

    /**
     * Inflates the layout and wires every reload trigger (loading image, empty view,
     * pull-to-refresh) to LoadData. It wraps NewsAdapter in LoadMoreNewsWrapper, adds the
     * channel's header, and installs the scroll listener that pages the list and drives autoplay.
     * mUrls gains its extra paths here, after initData has created the list path.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_news_list, container, false);
        //加载动画
        mLoadingLy = mView.findViewById(R.id.lay_loading);
        mLoadingImg = mView.findViewById(R.id.img_loading);
        // The loading layout is shown when offline with no cache, so tapping its image retries the
        // load.
        mLoadingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(params);

        mScreenHeight = Utils.getWindowsHeight(getActivity());
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView empty_img = mView.findViewById(R.id.img_empty);
        Utils.setSize(empty_img, 2, mScreenWidth, 144, 144);
        Utils.setMargins(empty_img, 2, mScreenWidth, 0, 169, 0, 0);
        TextView empty_txt = mView.findViewById(R.id.txt_empty);
        empty_txt.setText("暂无新闻");
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader mHeaderView = new MyRefreshHeader(mContext);
        mHeaderView.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mHeaderView);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // With a zero-height footer and a load-more callback that finishes at once, the refresh
        // layout's own load-more does nothing visible. Paging comes from the scroll listener's
        // onLoadMore.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onRefresh++++++++++++++");
                LoadData();
            }
        });
        recyclerView = mView.findViewById(R.id.rv_list);
        // The adapter receives mInfos itself, so case 1 only needs to notify the wrapper after
        // changing it.
        newsAdapter = new NewsAdapter(mInfos, (BaseActivity) mContext, this, mScreenWidth);
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
        recyclerView.setAdapter(loadMoreNewsWrapper);


        if (mCid.equals(recommendID)) {
            //头部
            View bannerView = inflater.inflate(R.layout.head_banner, null);
            newBanner = bannerView.findViewById(R.id.banner);
            Utils.setSize(newBanner, 1, mScreenWidth, 360, 134);

            // In night mode the banner is drawn at 70% opacity; the report button below follows
            // the same rule.
            if (Utils.isNightMode(currentNightMode)) {
                newBanner.setAlpha(0.7f);
            } else {
                newBanner.setAlpha(1f);
            }
            loadMoreNewsWrapper.addHeadView(bannerView);
            // Gallery goes to the end first and special news to index 0 second, giving [special,
            // list, gallery]. The random cid is 0 to 98. Added only once: initView runs again
            // when the pager recreates this page's view, while initData builds mUrls once.
            if (mUrls.size() == 1) {
                mUrls.add("Get_Gallery.aspx?cid=" + mCid);
                mUrls.add(0, "Get_Index_Special_News.aspx?cid=" + ((int) (Math.random() * 99)));
            }

        } else if (mCid.equals(revelationID)) {
            //爆料
            View revelationView = inflater.inflate(R.layout.head_revelation, null);
            ImageView btn = revelationView.findViewById(R.id.btn_revelation);
            Utils.setSize(btn, 1, mScreenWidth, 337, 35);
            Utils.setMargins(btn, 1, mScreenWidth, 12, 12, 12, 0);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(mContext, RevelationActivity.class);
                    bundle.putInt("nID", 1);
                    bundle.putString("nString", "我要爆料");
                    intent.putExtras(bundle);
                    // REORDER_TO_FRONT brings an existing RevelationActivity to the front instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if (Utils.isNightMode(currentNightMode)) {
                btn.setAlpha(0.7f);
            } else {
                btn.setAlpha(1f);
            }

            loadMoreNewsWrapper.addHeadView(revelationView);
        } else if (mType.equals(TYPE_ONE)) {
            // The nav list itself gets its adapter later, in case 5, once the nav data arrives.
            View navView = inflater.inflate(R.layout.head_nav, null);
            mNavView = navView.findViewById(R.id.nav_list);
            Utils.setMargins(mNavView, 1, mScreenWidth, 2, 0, 2, 0);

            View lineView = navView.findViewById(R.id.line);
            Utils.setMargins(lineView, 1, mScreenWidth, 12, 0, 12, 0);
            loadMoreNewsWrapper.addHeadView(navView);
            // Nav goes ahead of the list, giving [nav, list], once (see above).
            if (mUrls.size() == 1)
                mUrls.add(0, "Get_Nav_V9.aspx?cid=" + mCid);

        }
        //滑动监听
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            // Stops the player as soon as the playing row is no longer laid out. With a header,
            // wrapper positions are one ahead of mInfos indexes, so a mPlayPosition of 3 is looked
            // up at position 4.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View nVideoPlayView = null;
                //播放中的视频已滑出屏幕时停止播放
                if (loadMoreNewsWrapper.getmHeadView() != null) {
                    nVideoPlayView = layoutManager.findViewByPosition(mPlayPosition + 1);
                } else {
                    nVideoPlayView = layoutManager.findViewByPosition(mPlayPosition);
                }
                // A null view for a set position means that row has scrolled off and been
                // recycled.
                if (mPlayPosition != -1 && nVideoPlayView == null && mVodPlayer != null) {
                    mPlayPosition = -1;
                    //释放资源
                    mVodPlayer.stopPlay(false);
                    //清除布局
                    mVideoLy.removeAllViews();
                    //设置播放ui，等待播放操作
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
            }

            // Autoplay runs only on Wi-Fi and only once scrolling has stopped.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(NewsListFragment.this.recyclerView, newState);

                if (!Utils.isWifi(mContext)) {
                    return;
                } else {
                    RecyclerView.LayoutManager layoutManager = NewsListFragment.this.recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            int firstVisibleItem, lastVisibleItem;
                            //获取可视的第一个view
                            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                            //获取recyclerView的第一个view
                            View topView = NewsListFragment.this.recyclerView.getChildAt(0);
                            int location[] = new int[2];

                            // Adapter position of the top child, which may be only partly visible.
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) topView.getLayoutParams();
                            int mFirst = layoutParams.getViewAdapterPosition();
                            // Both branches make the loop run over mInfos indexes from the item
                            // after the top child to the last completely visible item. With a
                            // header, a top child at position 4 and the last complete row at 7,
                            // the loop covers indexes 4 to 6 and looks up positions 5 to 7.
                            // Without a header, the same rows give indexes 5 to 7.
                            if (loadMoreNewsWrapper.getmHeadView() == null) {
                                mFirst += 1;
                            } else
                                lastVisibleItem -= 1;
                            //循环判定可见item的view是否符合自动播放视频条件，当前播放的视频是否在可见范围内，如果不在的话自动暂停，防止循环播放
                            if (mPlayPosition != -1 && (mPlayPosition < mFirst || mPlayPosition > lastVisibleItem)) {
                                pauseVideo();
                            }
                            for (int i = mFirst; i <= lastVisibleItem; i++) {
                                View viewOn;
                                if (loadMoreNewsWrapper.getmHeadView() != null) {
                                    viewOn = linearLayoutManager.findViewByPosition(i + 1);
                                } else {
                                    viewOn = linearLayoutManager.findViewByPosition(i);
                                }
                                if (viewOn != null) {
                                    viewOn.getLocationOnScreen(location);
                                    int totalHeight = mScreenHeight; //这里是recycleView的高度为屏幕高度，所以屏幕高度作为参数进行比较
                                    //条件:可见的视频view的y轴坐标加上view本身的高度要小于屏幕高度，保证视频view底部可见
                                    if (totalHeight > (location[1] + viewOn.getHeight()) && mInfos.size() > i) {
                                        //该条新闻含有视频地址
                                        if (mInfos.get(i).VideoURL != null && !mInfos.get(i).VideoURL.trim().equals("")) {

                                            LogUtils.e(TAG, "mInfos =" + mInfos.get(i).Subject);
                                            // Only the first matching item is handled. The same
                                            // item resumes; any other item starts afresh.
                                            if ((mPlayPosition != i)) {
                                                playVideo(i);
                                            } else {
                                                resumeVideo();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            LogUtils.e(TAG, "================================");
                        }
                    }
                }
            }

            // Called by EndlessRecyclerOnScrollListener. An isPage of 1 from the latest parse
            // means another page exists; any other value puts the footer in its end state.
            @Override
            public void onLoadMore() {
                //还有更多数据时加载下一页，否则提示已到底
                if (Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1) { //还有数据
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    // Scrolling is re-enabled when case 1 handles the page, when LoadNews finds
                    // no connection, or when a later page fails to load.
                    recyclerView.setNestedScrollingEnabled(false);//加载时禁止滑动
                    // page rises before the fetch, and LoadNews lowers it again if this page
                    // fails.
                    page += 1;
                    LoadNews();
                } else { //没数据了
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                }
            }
        });
        return mView;
    }

    /**
     * Called by the pager as the page becomes visible or hidden. When it becomes visible, it posts
     * code 0 if data exists and otherwise loads, and a video that was paused by hiding resumes
     * after 500 ms. When it is hidden, it pauses a playing video and remembers that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, mCid + " setUserVisibleHint = " + isVisibleToUser);
        LogUtils.e(TAG, mCid + " mNewsHandle = " + mNewsHandle);
        LogUtils.e(TAG, mCid + " mInfos.size() = " + mInfos.size());

        if (isVisibleToUser) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                // what stays 0, so this message reaches case 0.
                Message message = loadHandler.obtainMessage();
                message.arg1 = 0;
                message.sendToTarget();
            } else {
                LoadData();
            }
        }
        if (isVisibleToUser) {
            if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                loadHandler.sendEmptyMessageDelayed(2, 500);
                isOnPause = false;
            }
        } else {
            // isOnPause is set only when something was actually playing, so a video the user
            // paused is not restarted.
            if (mVodPlayer != null && mVodPlayer.isPlaying()) {
                isOnPause = true;
                pauseVideo();
            }
        }
    }

    /**
     * Behaves like becoming visible, but only for the page the pager marks visible, so
     * neighbouring pages kept alive do not load or resume video.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, mCid + " onResume= " + getUserVisibleHint());
        LogUtils.e(TAG, mCid + " mNewsHandle = " + mNewsHandle);
        LogUtils.e(TAG, mCid + " mInfos.size() = " + mInfos.size());
        if (getUserVisibleHint()) {
            if (mNewsHandle != null && mInfos.size() > 0) {
                Message message = loadHandler.obtainMessage();
                message.arg1 = 0;
                message.sendToTarget();
                if (isOnPause && mPlayPosition != -1 && mVodPlayer != null && mVideoLy != null) {
                    isOnPause = false;
                    loadHandler.sendEmptyMessageDelayed(2, 500);
                }
            } else {
                LoadData();
            }
        }
    }

    /**
     * Pausing here sets isOnPause, which onResume uses to restart the same row after 500 ms.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, mCid + " onPause= ");
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            isOnPause = true;
            pauseVideo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(TAG, mCid + " onStart= ");

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, mCid + " onStop= ");
    }

    /**
     * The player and its view exist only after the first playVideo, and the banner only on the
     * recommend channel, hence the null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
        if (null != newBanner) {
            newBanner.destroy();
        }
    }

    //NAV切换
    public void refreshList(String subid) {
        // Called with a nav sub-column id. It stores the id, redraws the current list and reloads;
        // LoadData then puts a subid list path into slot 1. The try block covers a view or adapter
        // that is not there yet.
        mSubid = subid;
        LogUtils.e(TAG, "refreshList mSubid = " + mSubid);
        try {
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
            LogUtils.e("WLH", "e = " + ex);
        }
        LoadData();
    }


    //加载新闻和Banner
    private void LoadData() {
        // Full reload of everything the channel shows. Single-path channels go to ReLoadNews. The
        // rest stop any playing video, reset paging, renew the random special-news path or the
        // subid list path, then fetch all paths as one request with a 15 s timeout. Online
        // outcomes end as code 10 with text, or as code 1024.
        if ((BaseActivity) mContext == null) return;
        if (mUrls != null && mUrls.size() == 1) {
            ReLoadNews();
            return;
        }
        LogUtils.e(TAG, "mCid = " + mCid + "  LoadData++++++++++++++++++++");
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            //释放资源
            mVodPlayer.stopPlay(false);
            //清除布局
            mVideoLy.removeAllViews();
            //设置播放ui，等待播放操作
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        // A new NewsHandle keeps isPage from earlier pages out of the new list.
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        if (mCid.equals(recommendID)) {
            newsAdapter.setNeedReload(true);
            // Slot 0 gets a fresh random cid from 0 to 98 on every reload.
            mUrls.remove(0);
            mUrls.add(0, "Get_Index_Special_News.aspx?cid=" + ((int) (Math.random() * 99)));
        }
        // Slot 1 is removed and the new path appended, which keeps the order [nav, list]. For cid
        // 12 and subid 7 the path becomes "Get_News_List_V5.aspx?cid=12&subid=7&page=1".
        if (mType.equals(TYPE_ONE) && !mSubid.equals("-999")) {
            mUrls.remove(1);
            mUrls.add("Get_News_List_V5.aspx?cid=" + mCid + "&subid=" + mSubid + "&page=" + page);
        }

        if (Utils.isConnect(mContext)) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 999;
            // Code 999 fires after 15000 ms unless case 10 removes it first.
            loadHandler.sendMessageDelayed(msg, 15000);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(() -> {
                Message msgString = loadHandler.obtainMessage();
                String urlString = null;
                try {
                    // The whole path list goes to FusionUtil.buildURL, so one network call serves
                    // every slot.
                    String URL = FusionUtil.buildURL(mUrls);
                    String tmpURL = Utils.changeURL(URL, (BaseActivity) mContext, false);
                    urlString = loadtask.GetString(tmpURL);
                    msgString.arg2 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msgString.arg2 = -1;
                }
                // Null text or the literal "getStringError" counts as no reply and goes straight
                // to the cache.
                if (urlString != null && !urlString.equals("getStringError")) {
                    FusionHandle mFusionHandle = new FusionHandle();
                    ArrayList<FusionResult> mResults = mFusionHandle.readXML(urlString);
                    // Only replies that pass FusionUtil.checkResult are cached, under
                    // "NewsListFragment" plus cid, so a bad reply never replaces a good cached
                    // one.
                    if (FusionUtil.checkResult(mResults)) {
                        //请求数据成功，缓存数据
                        Cache.with(MyApplication.getInstance())
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .saveCache("NewsListFragment" + mCid, urlString);
                        msgString.what = 10;
                        msgString.obj = urlString;
                    } else {
                        // A reply that fails the check is replaced by the last good one for this
                        // cid; with nothing cached, the user gets code 1024.
                        String cacheString = Cache.with(MyApplication.getInstance())
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .getCache("NewsListFragment" + mCid, String.class);
                        LogUtils.e(TAG, "use cacheString ");
                        if (cacheString != null && !cacheString.equals("")) {
                            msgString.what = 10;
                            msgString.obj = cacheString;
                        } else {
                            msgString.what = 1024;
                        }
                    }
                    loadHandler.sendMessage(msgString);
                } else {
                    String cacheString = Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .getCache("NewsListFragment" + mCid, String.class);
                    LogUtils.e(TAG, "use cacheString ");
                    if (cacheString != null && !cacheString.equals("")) {
                        msgString.what = 10;
                        msgString.obj = cacheString;
                    } else {
                        msgString.what = 1024;
                    }
                    loadHandler.sendMessage(msgString);
                }
            });
        } else {
            // When offline, a cached reply is posted at once as code 10. With nothing cached, the
            // loading layout shows so that a tap on its image retries.
            String cacheString = Cache.with(MyApplication.getInstance())
                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                    .getCache("NewsListFragment" + mCid, String.class);
            LogUtils.e(TAG, "use cacheString ");
            if (cacheString != null && !cacheString.equals("")) {
                Message msg = loadHandler.obtainMessage();
                msg.what = 10;
                msg.obj = cacheString;
                loadHandler.sendMessage(msg);
            } else {
                mLoadingLy.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
            }
        }
    }


    /**
     * Runs inside case 10 on the handler's thread. It only parses and posts code 3, so the banner
     * is set up after the loop over results has finished.
     */
    private void LoadBanner(String tmpString) {
        mGalleryHandle = new GalleryHandle(mContext);
        mGalleryInfos = mGalleryHandle.readXML(tmpString);
        Message msg = loadHandler.obtainMessage();
        msg.what = 3;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Parses special news and hands it straight to the adapter, which LoadNewsFromFusion then
     * checks for.
     */
    private void LoadSpecialNewsFromFusion(String tmpString) {
        mSpecialNewsHandle = new SpecialNewsHandle((BaseActivity) mContext);
        mSpecialNewsInfo = mSpecialNewsHandle.readXML(tmpString);
        newsAdapter.setSpecialNewsInfo(mSpecialNewsInfo);
    }

    /**
     * Parses the nav data into mGridViewInfo and posts code 5, where the nav adapter is rebuilt
     * from it.
     */
    private void LoadGridviewV2(String tmpString) {
        LogUtils.e(null, "LoadGridviewV2++++++++++++++++++++");
        mGridHandle = new GridViewHandle(mContext);
        mGridViewInfo = mGridHandle.readXML(tmpString);
        Message msg = loadHandler.obtainMessage();
        msg.what = 5;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Parses the list page and, when special news is set, inserts at index 5 an item with only
     * Style set. A page of exactly 5 items gets it at the end; with fewer, add throws
     * IndexOutOfBoundsException, the catch logs it, and the page goes on without it.
     */
    private void LoadNewsFromFusion(String tmpString) {
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        tmpNewsInfo = mNewsHandle.readXML(tmpString);
        try {
            if (newsAdapter.getSpecialNewsInfo() != null) {
                NewsInfo tmpInfo = new NewsInfo();
                tmpInfo.Style = "970106";
                tmpNewsInfo.add(5, tmpInfo);
            }
        } catch (Exception e) {
            LogUtils.e("WLH", "LoadNewsFromFusion " + e.toString());
        }
        Message msg = loadHandler.obtainMessage();
        msg.what = 1;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    //重新加载新闻，分页加载
    public void ReLoadNews() {
        // Restarts at page 1 through LoadNews; LoadData uses it when the channel has only the list
        // path. Setting isReLoad makes case 1 clear the old list.
        LogUtils.e(TAG, "mCid = " + mCid + "  ReLoadNews++++++++++++++++++++");
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            //释放资源
            mVodPlayer.stopPlay(false);
            //清除布局
            mVideoLy.removeAllViews();
            //设置播放ui，等待播放操作
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        LoadNews();
    }

    //分页加载
    private void LoadNews() {
        // Fetches one page of the list on its own: page 1 on single-path channels, and every later
        // page on all channels. A playing video is stopped before each fetch.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mPlayPosition = -1;
            //释放资源
            mVodPlayer.stopPlay(false);
            //清除布局
            mVideoLy.removeAllViews();
            //设置播放ui，等待播放操作
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        // onLoadMore turned scrolling off, so this early exit turns it back on.
        if ((BaseActivity) mContext == null) {
            if (recyclerView != null) {
                recyclerView.setNestedScrollingEnabled(true);//允许滑动
            }
            return;
        }

        if (Utils.isConnect((BaseActivity) mContext)) {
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
                    String urlString = null;
                    try {
                        String tmpURL = "";
                        // The subid form is used only for type "1" with a chosen sub-column,
                        // matching the slot that LoadData builds.
                        if (mType.equals(TYPE_ONE) && !mSubid.equals("-999")) {
                            tmpURL += Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_News_List_V5.aspx?cid=" + mCid + "&subid=" + mSubid + "&page=" + page + "&iscache=1";
                            tmpURL = Utils.changeURL(tmpURL, getActivity(), false);
                        } else {
                            tmpURL += Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_News_List_V5.aspx?cid=" + mCid + "&page=" + page + "&iscache=1";
                            tmpURL = Utils.changeURL(tmpURL, getActivity(), false);
                        }
                        urlString = loadtask.GetString(tmpURL);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    LogUtils.e("WLH", "s = " + urlString);
                    if (urlString != null && !urlString.equals("getStringError")) {
                        // Only page 1 is cached, under "Get_News_List_V5.aspx" plus cid. The key
                        // holds no subid, so a filtered first page overwrites the unfiltered one.
                        if (page == 1) {
                            Cache.with(MyApplication.getInstance())
                                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                    .saveCache("Get_News_List_V5.aspx" + mCid, urlString);
                        }
                        // Parsed here on the worker; mNewsHandle keeps the page info that
                        // onLoadMore reads next.
                        tmpNewsInfo = mNewsHandle.readXML(urlString);
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    } else {
                        // A failed first page falls back to the cache. A failed later page undoes
                        // the page increment, restores scrolling and the footer on the handler's
                        // thread, and reports code 1024.
                        if (page == 1) {
                            String cacheString = Cache.with(MyApplication.getInstance())
                                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                    .getCache("Get_News_List_V5.aspx" + mCid, String.class);
                            LogUtils.e(TAG, "cacheString = " + cacheString);
                            if (cacheString != null && !cacheString.equals("")) {
                                tmpNewsInfo = mNewsHandle.readXML(cacheString);
                                msg.what = 1;
                                msg.arg2 = 1;
                                loadHandler.sendMessage(msg);
                            } else {
                                Message msgString = loadHandler.obtainMessage();
                                msgString.what = 1024;
                                loadHandler.sendMessage(msgString);
                            }
                        } else {
                            page -= 1;
                            loadHandler.post(() -> {
                                recyclerView.setNestedScrollingEnabled(true);//允许滑动
                                loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                            });
                            Message msgString = loadHandler.obtainMessage();
                            msgString.what = 1024;
                            loadHandler.sendMessage(msgString);
                        }
                    }
                }
            });
        } else {
            // When offline, page 1 may still come from the cache, while a later page just rolls
            // back its number. Either way scrolling returns, the refresh spinner stops and the
            // offline toast shows.
            if (page == 1) {
                String cacheString = Cache.with(MyApplication.getInstance())
                        .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                        .getCache("Get_News_List_V5.aspx" + mCid, String.class);
                LogUtils.e(TAG, "cacheString = " + cacheString);
                if (cacheString != null && !cacheString.equals("")) {
                    Message msg = new Message();
                    tmpNewsInfo = mNewsHandle.readXML(cacheString);
                    msg.what = 1;
                    msg.arg2 = 1;
                    loadHandler.sendMessage(msg);
                }
            } else {
                page -= 1;
            }
            if (recyclerView != null) {
                recyclerView.setNestedScrollingEnabled(true);//允许滑动
            }
            mRefreshLayout.finishRefresh();
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }

    /**
     * Leaves mPlayPosition set, so reaching the same row again resumes its video rather than
     * restarting it.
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
     * Shows the container, hides the play button and resumes playback; each member is checked
     * because it may be null before the first playVideo.
     */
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
     * mInfos index of the item holding the player, or -1 when none does. With a header, that item
     * sits at wrapper position mPlayPosition + 1.
     */
    private int mPlayPosition = -1;

    /**
     * Plays the video of mInfos item position in its own row. Calling it for the playing item
     * toggles pause; calling it for another item first stops the old video and detaches the player
     * view. The row's container, play button and spinner become the fields that the other video
     * methods use.
     */
    public void playVideo(int position) {
        LogUtils.e(TAG, "playVideo +++++++++++++++++++++ " + position);
        if (mInfos.size() == 0) return;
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
                //播放其他
                //释放资源
                mVodPlayer.stopPlay(true);
                //清除布局
                mVideoLy.removeAllViews();
                //设置播放ui，等待播放操作
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        // The position is recorded before the row is looked up, and it is not cleared if the row
        // turns out not to be laid out.
        mPlayPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View view;
        if (loadMoreNewsWrapper.getmHeadView() != null) {
            view = layoutManager.findViewByPosition(mPlayPosition + 1);
        } else {
            view = layoutManager.findViewByPosition(mPlayPosition);
        }
        if (view == null) {
            return;
        }
        mVideoLy = (RelativeLayout) view.findViewById(R.id.rl_video);
        mPlayBtn = (ImageView) view.findViewById(R.id.playBtn);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        if (mVideoLy != null && mPlayBtn != null && mProgressBar != null) {
            // The stop paths that clear mPlayPosition also call removeAllViews on the old
            // container, which detaches mTxView; a view can have only one parent.
            mVideoLy.addView(mTxView);
            // Transparent until PLAY_EVT_PLAY_BEGIN turns the background black.
            mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
            mVideoLy.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
            mPlayBtn.setVisibility(View.INVISIBLE);
            // The spinner stays visible until the player reports PLAY_EVT_PLAY_BEGIN.
            mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
        }
    }

    /**
     * Creates the shared view and player once, muted. A tap on the view toggles pause, and a
     * listener updates the current row's views as player events arrive.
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
        mTxView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mVodPlayer = new TXVodPlayer(mContext);
        //关联player对象与界面view
        mVodPlayer.setPlayerView(mTxView);
        //静音
        mVodPlayer.setMute(true);
        //画面铺满
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // Playback has started: black backdrop, no play button, no spinner.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    //开始播放
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    //播放结束
                    //释放资源
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    //清除布局
                    mVideoLy.removeAllViews();
                    //设置播放ui，等待播放操作
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                    //播放进度
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    //网络断开
                    mVodPlayer.stopPlay(false);
                    // A lost connection resets the row the same way, also hides the spinner, and
                    // shows a toast while the fragment is attached.
                    mPlayPosition = -1;
                    //清除布局
                    mVideoLy.removeAllViews();
                    //设置播放ui，等待播放操作
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        Toast.makeText(mContext.getApplicationContext(), R.string.play_err_net_disconnect, Toast.LENGTH_SHORT).show();
                    }
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                    //缓冲中
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
                    //缓冲结束
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
    }

    public interface RefreshListener {
        void sendMessage(boolean isRefresh);
    }
}
