/*
 * Drives a home screen that fetches eight content sections in one combined request and lays them
 * out as a top banner (image or video), a row of three entry images, a horizontal goods list, a
 * scrolling danmaku strip and a set of news tabs. LoadData builds the request from mUrls on a
 * pooled thread, falls back to a cached copy of the last accepted reply, and posts the text to
 * loadHandler on the thread that created the fragment. The handler splits the reply into per-URL
 * results, and each Load method parses its slice into a field and posts a second message whose
 * case builds that part of the screen. Lifecycle and visibility callbacks start and stop the
 * banner, the video player and the danmaku timer through controlBanner and controlDanmu.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Adapter.DoubleBannerAdapter;
import com.zalbedor.inliuzhou.Adapter.DoubleBannerVideoAdapter;
import com.zalbedor.inliuzhou.Adapter.GoodsHorizontalAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewContentPagerAdapter;
import com.zalbedor.inliuzhou.Danmuku.BiliDanmukuParser;
import com.zalbedor.inliuzhou.Model.DoubleBannerInfo;
import com.zalbedor.inliuzhou.Model.DoubleChinaInfo;
import com.zalbedor.inliuzhou.Model.DoubleGoodsInfo;
import com.zalbedor.inliuzhou.Model.DoubleNewsType;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.DoubleBannerHandle;
import com.zalbedor.inliuzhou.XmlHandle.DoubleChinaHandle;
import com.zalbedor.inliuzhou.XmlHandle.DoubleGoodsHandle;
import com.zalbedor.inliuzhou.XmlHandle.DoubleNewsTypeHandle;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;

/**
 * Registered as the click listener of the video view in initVideoView; onClick reacts only to that
 * view's id and reports every click it receives to the analytics helper.
 */
public class MarketHomeFragment extends BaseFragment implements View.OnClickListener{
    private String TAG = "MarketHomeFragment";
    /**
     * Request paths in a fixed order: FusionUtil.buildURL combines them into one request, and case
     * 10 of loadHandler maps each returned result back to a section by its index in this list, so
     * reordering the entries changes which section a result feeds.
     */
    private ArrayList<String> mUrls;
    /**
     * Created on the first LoadData call and reused by every later refresh, together with the
     * cached thread pool below.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    private RefreshLayout mRefreshLayout;
    /**
     * Only one of these two is shown at a time; case 1 picks between them by the banner's
     * media_type, and controlBanner starts or stops whichever one is in use.
     */
    private Banner mBanner, mVideoBanner;
    private ArrayList<DoubleBannerInfo> mBannerInfos;
    private DoubleBannerAdapter mBannerAdapter;
    private DoubleBannerVideoAdapter mVideoBannerAdapter;
    /**
     * Kept after parsing because its media_type decides the banner mode in case 1 and in
     * controlBanner; while it is null no banner reply has been parsed and controlBanner returns at
     * once.
     */
    private DoubleBannerHandle mBannerHandle;
    private DoubleChinaHandle mChinaHandle;
    private DoubleGoodsHandle mGoodsHandle;
    private DoubleNewsTypeHandle mNewsTypeHandle;
    private NewsHandle mDanmuHandle;
    private RecyclerView mGoodsList;
    /**
     * mOffLineLy is shown on a load failure or timeout and hidden again when a section message
     * arrives with a usable result; tapping it calls LoadData. mChinaLy takes the background of
     * the current image banner page.
     */
    private RelativeLayout mOffLineLy, mChinaLy;
    private ImageView mChina1, mChina2, mChina3;
    private ArrayList<DoubleChinaInfo> mChinaInfos;
    private ArrayList<DoubleGoodsInfo> mGoodsInfos;
    private ArrayList<DoubleNewsType> mNewsTypeInfo;
    private GoodsHorizontalAdapter mGoodsAdapter;
    private TabLayout mTabLy;
    private ViewPagerSlide mContentVp;
    private NewContentPagerAdapter contentAdapter;
    /**视频播放器*/
    private TXVodPlayer mVodPlayer;
    /**视频播放显示窗口*/
    private TXCloudVideoView mTxView;
    /**
     * Index into mBannerInfos of the video page that is playing; set in onPageSelected, reset to 0
     * by LoadBanner, and read by controlBanner and onClick to pick the video and the link to open.
     */
    private int mVideoPosition = 0;
    /**
     * Position of the selected news tab, or -1 while case 5 rebuilds the tabs; LoadTab uses it to
     * refresh only the visible page.
     */
    private int currentTabId = -1;
    /**
     * Pages for mContentVp, built by case 5 in tab order; onTabUnselected indexes it by tab
     * position to send a page that is being left back to its top.
     */
    private ArrayList<Fragment> mNewsFragments = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that creates the fragment, so every case below touches
     * views on that thread. Code 10 carries a combined reply, 1 to 5 each build one section, 999
     * is the load timeout, and 1024 means neither the network nor the cache gave a reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.e(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case 10:
                    // A combined result or a 1024 result cancels the 15-second timeout posted by
                    // LoadData.
                    loadHandler.removeMessages(999);
                    mRefreshLayout.finishRefresh();
                    // A null or empty reply takes the else branch below and is treated as a
                    // failure, showing the offline layout and the failure toast.
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            FusionHandle fh = new FusionHandle();
                            // Each FusionResult names the request path it answers in FusionURL,
                            // carries that section's own XML in XMLContent, and has a state: 1
                            // leads to a Load call, -1 to the failure path.
                            ArrayList<FusionResult> list_key = fh.readXML(msg.obj.toString());
                            for (FusionResult result : list_key) {
                                LogUtils.e(TAG, "result  = " + result.toString());
                                // The else-if chain takes the first mUrls entry that contains
                                // FusionURL as a substring. For example, a FusionURL of
                                // Get_Double_Index_Banner.aspx?type=2 is not contained in entry 0,
                                // so it falls through to entry 2, while a bare
                                // Get_Double_Index_Banner.aspx is matched by entry 0 first.
                                if (mUrls.get(0).contains(result.FusionURL)) {
                                    //首页轮播图信息
                                    if (result.state == 1) {
                                        // LoadBanner runs here on the handler thread and only
                                        // posts message 1, so the banner is built when that
                                        // message is handled, after this handleMessage call
                                        // returns.
                                        LoadBanner(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        // This break leaves the for loop, not the switch, so
                                        // results after a failed one in the list are not
                                        // processed; control then reaches the break that closes
                                        // case 10.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(result.FusionURL)) {
                                    //首页四大金刚入口
                                } else if (mUrls.get(2).contains(result.FusionURL)) {
                                    //长方形新闻滚动
                                } else if (mUrls.get(3).contains(result.FusionURL)) {
                                    //全站精华
                                } else if (mUrls.get(4).contains(result.FusionURL)) {
                                    //正方形新闻滚动
                                } else if (mUrls.get(5).contains(result.FusionURL)) {
                                    //首页精品购物推荐
                                    if (result.state == 1) {
                                        // LoadGoods fills mGoodsInfos and posts message 3; a -1
                                        // state ends the loop the same way as for the banner.
                                        LoadGoods(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                } else if (mUrls.get(6).contains(result.FusionURL)) {
                                    //首页弹幕
                                    if (result.state == 1) {
                                        // LoadDanmu replaces mDanmuInfos, which the danmaku timer
                                        // task reads on its own thread, and posts message 4.
                                        LoadDanmu(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                } else if (mUrls.get(7).contains(result.FusionURL)) {
                                    //首页新闻大类目
                                    if (result.state == 1) {
                                        // LoadTab either refreshes the current page or, on the
                                        // first build, parses the tab list and posts message 5.
                                        LoadTab(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            mOffLineLy.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                            }
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                // Posted by LoadData 15 seconds ahead and removed by case 10 or 1024, so it is
                // handled only when neither kind of reply arrived within that time.
                case 999:
                    LogUtils.e(TAG, "1999999999999999999999获取数据时间过长11");
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    }
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                case 1://轮播图
                    if (msg.arg2 != -1) {
                        // Showing any section hides the offline layout left behind by an earlier
                        // failure.
                        mOffLineLy.setVisibility(View.GONE);
                        if (mBannerInfos != null && mBannerInfos.size() != 0) {
                            LogUtils.e(TAG, "media_type = " + mBannerHandle.media_type);
                            // media_type "0" selects the image banner and "1" the video banner;
                            // any other value changes neither, and controlBanner below then does
                            // nothing either.
                            if (mBannerHandle.media_type.equals("0")) {//图片轮播
                                // The video player is stopped with true, clearing its last frame,
                                // before its view is hidden, so no video keeps playing behind the
                                // image banner.
                                if (mVodPlayer != null) {
                                    mVodPlayer.stopPlay(true);
                                }
                                if (mTxView != null) {
                                    mTxView.setVisibility(View.GONE);
                                }
                                if (mVideoBanner != null) {
                                    mVideoBanner.setVisibility(View.GONE);
                                    mVideoBanner.stop();
                                }
                                mBanner.setVisibility(View.VISIBLE);
                                // The adapter and both listeners are attached only on the first
                                // image banner load; later refreshes take the else branch and swap
                                // the new list into the existing adapter.
                                if (mBannerAdapter == null) {
                                    mBannerAdapter = new DoubleBannerAdapter(mContext, mBannerInfos, mBanner.getViewPager2());
                                    mBanner.setAdapter(mBannerAdapter).setLoopTime(5000).setScrollTime(250).setIntercept(false)
                                            .setOnBannerListener((data, position) -> {
                                                // The lambda reads the mBannerInfos field at click
                                                // time, so after a refresh it indexes the newly
                                                // parsed list by the clicked position.
                                                LogUtils.e(TAG, "  Act = " + mBannerInfos.get(position).Act);
                                                LogUtils.e(TAG, "  ContentID = " + mBannerInfos.get(position).ContentID);
                                                LogUtils.e(TAG, "  nString = " + mBannerInfos.get(position).Title);
                                                LogUtils.e(TAG, "  Url = " + mBannerInfos.get(position).Url);
                                                LogUtils.e(TAG, "  SharePic = " + mBannerInfos.get(position).SharePic);
                                                // An item with a null or empty Act does nothing on
                                                // click. Otherwise Utils.changeTagName turns Act
                                                // into a class name, and a null result also ends the
                                                // click without action.
                                                if (mBannerInfos.get(position).Act != null && !mBannerInfos.get(position).Act.equals("")) {
                                                    String nURL = Utils.changeTagName(mBannerInfos.get(position).Act);
                                                    if (nURL != null) {
                                                        // "com.zalbedor.WxApplet" is a marker rather than a
                                                        // class: it opens a mini-program with Url instead of
                                                        // starting an activity.
                                                        if (nURL.equals("com.zalbedor.WxApplet")) {
                                                            Utils.openWxApplet(mContext, mBannerInfos.get(position).Url);
                                                        } else {
                                                            Intent intent = new Intent();
                                                            Bundle bundle = new Bundle();
                                                            intent.setClassName(mContext, nURL);
                                                            // ContentID becomes the int extra nID only when it
                                                            // is non-blank after trimming, and it then has to
                                                            // parse as an int.
                                                            if (mBannerInfos.get(position).ContentID != null && !mBannerInfos.get(position).ContentID.trim().equals("")) {
                                                                bundle.putInt("nID", Integer.parseInt(mBannerInfos.get(position).ContentID));
                                                            }
                                                            if (mBannerInfos.get(position).Url != null) {
                                                                bundle.putString("nURL", mBannerInfos.get(position).Url.trim());
                                                            }
                                                            // Title and SharePic are put in as nString and nPic
                                                            // whether or not they are null; nURL is added only
                                                            // for a non-null Url, trimmed.
                                                            bundle.putString("nString", mBannerInfos.get(position).Title);
                                                            bundle.putString("nPic", mBannerInfos.get(position).SharePic);
                                                            intent.putExtras(bundle);
                                                            mContext.startActivity(intent);
                                                        }
                                                    }
                                                }
                                            }).addOnPageChangeListener(new OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // The outer try catches failures from indexing
                                            // mBannerInfos by position as well as from the
                                            // background calls, logging them instead of letting
                                            // the page change fail.
                                            try {
                                                // Background choice per page: a non-empty
                                                // BackgroundImage is loaded into mChinaLy, else a
                                                // non-empty BackgroundColor is parsed, else the
                                                // layout is made transparent.
                                                if (mBannerInfos.get(position).BackgroundImage != null && !mBannerInfos.get(position).BackgroundImage.equals("")) {
                                                    try {
                                                        // GlideLoadUtils.checkGlideLoad gates each Glide
                                                        // call; when it returns false the previous
                                                        // background stays.
                                                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                                            // A CustomTarget is used because the image becomes
                                                            // the background of mChinaLy rather than the content
                                                            // of an ImageView; onLoadCleared leaves the old
                                                            // background in place.
                                                            Glide.with((BaseActivity) mContext).load(mBannerInfos.get(position).BackgroundImage).into(new CustomTarget<Drawable>() {
                                                                @Override
                                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                    mChinaLy.setBackground(resource);
                                                                }

                                                                @Override
                                                                public void onLoadCleared(Drawable placeholder) {
                                                                }
                                                            });
                                                        }
                                                    } catch (Exception e) {
                                                        LogUtils.e("WLH", "  mBannerInfos.get(position).BackgroundImage = " + mBannerInfos.get(position).BackgroundImage);
                                                        LogUtils.e(null, "e = " + e);
                                                    }
                                                } else if (mBannerInfos.get(position).BackgroundColor != null && !mBannerInfos.get(position).BackgroundColor.equals("")) {
                                                    try {
                                                        // Color.parseColor accepts forms such as #RRGGBB or
                                                        // #AARRGGBB and throws IllegalArgumentException for
                                                        // anything else, which is caught and logged, keeping
                                                        // the previous background.
                                                        mChinaLy.setBackgroundColor(Color.parseColor(mBannerInfos.get(position).BackgroundColor));
                                                    } catch (Exception e) {
                                                        LogUtils.e("WLH", " mBannerInfos.get(position).BackgroundColor = " + mBannerInfos.get(position).BackgroundColor);
                                                        LogUtils.e(null, "e = " + e);
                                                    }
                                                } else {
                                                    mChinaLy.setBackgroundColor(Color.parseColor("#00000000"));
                                                }
                                            } catch (Exception e) {
                                                LogUtils.e(TAG, "e = " + e);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                } else {
                                    // Refresh path: the loop is stopped, the adapter gets the new
                                    // list, the banner jumps to item 1 without animation, and the
                                    // loop starts again.
                                    mBanner.stop();
                                    mBannerAdapter.updateData(mBannerInfos);
                                    mBanner.setCurrentItem(1, false);
                                    mBanner.start();
                                }
                                // Applied directly for item 0 so the first page gets its
                                // background on every load, with the same image, then colour, then
                                // transparent order as onPageSelected.
                                try {
                                    if (mBannerInfos.get(0).BackgroundImage != null && !mBannerInfos.get(0).BackgroundImage.equals("")) {
                                        try {
                                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                                Glide.with((BaseActivity) mContext).load(mBannerInfos.get(0).BackgroundImage).into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                        mChinaLy.setBackground(resource);
                                                    }

                                                    @Override
                                                    public void onLoadCleared(Drawable placeholder) {
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            LogUtils.e("WLH", "  mBannerInfos.get(position).BackgroundImage = " + mBannerInfos.get(0).BackgroundImage);
                                            LogUtils.e(null, "e = " + e);
                                        }
                                    } else if (mBannerInfos.get(0).BackgroundColor != null && !mBannerInfos.get(0).BackgroundColor.equals("")) {
                                        try {
                                            mChinaLy.setBackgroundColor(Color.parseColor(mBannerInfos.get(0).BackgroundColor));
                                        } catch (Exception e) {
                                            LogUtils.e("WLH", " mBannerInfos.get(position).BackgroundColor = " + mBannerInfos.get(0).BackgroundColor);
                                            LogUtils.e(null, "e = " + e);
                                        }
                                    } else {
                                        mChinaLy.setBackgroundColor(Color.parseColor("#00000000"));
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "e = " + e);
                                }
                            } else if (mBannerHandle.media_type.equals("1")) {//视频轮播
                                if (mVodPlayer != null) {
                                    mVodPlayer.stopPlay(true);
                                }
                                if (mTxView != null) {
                                    mTxView.setVisibility(View.VISIBLE);
                                }
                                if (mBanner != null) {
                                    mBanner.setVisibility(View.GONE);
                                    mBanner.stop();
                                }
                                mVideoBanner.setVisibility(View.VISIBLE);
                                // Unlike the image path, a new adapter and new listeners are
                                // attached on every load, so each refresh rebuilds the video
                                // banner.
                                mVideoBannerAdapter = new DoubleBannerVideoAdapter(mContext, mBannerInfos, mVideoBanner.getViewPager2());
                                mVideoBanner.setBannerGalleryEffect(100, 0, 0.8f);
                                mVideoBanner.setAdapter(mVideoBannerAdapter).setLoopTime(5000).setScrollTime(250).setIntercept(false)
                                        .setOnBannerListener((data, position) -> {
                                            LogUtils.e(TAG, "  Act = " + mBannerInfos.get(position).Act);
                                            LogUtils.e(TAG, "  ContentID = " + mBannerInfos.get(position).ContentID);
                                            LogUtils.e(TAG, "  nString = " + mBannerInfos.get(position).Title);
                                            LogUtils.e(TAG, "  Url = " + mBannerInfos.get(position).Url);
                                            LogUtils.e(TAG, "  SharePic = " + mBannerInfos.get(position).SharePic);
                                            if (mBannerInfos.get(position).Act != null && !mBannerInfos.get(position).Act.equals("")) {
                                                String nURL = Utils.changeTagName(mBannerInfos.get(position).Act);
                                                if (nURL != null) {
                                                    if (nURL.equals("com.zalbedor.WxApplet")) {
                                                        Utils.openWxApplet(mContext, mBannerInfos.get(position).Url);
                                                    } else {
                                                        Intent intent = new Intent();
                                                        Bundle bundle = new Bundle();
                                                        intent.setClassName(mContext, nURL);
                                                        if (mBannerInfos.get(position).ContentID != null && !mBannerInfos.get(position).ContentID.equals("")) {
                                                            bundle.putInt("nID", Integer.parseInt(mBannerInfos.get(position).ContentID));
                                                        }
                                                        if (mBannerInfos.get(position).Url != null) {
                                                            bundle.putString("nURL", mBannerInfos.get(position).Url.trim());
                                                        }
                                                        bundle.putString("nString", mBannerInfos.get(position).Title);
                                                        bundle.putString("nPic", mBannerInfos.get(position).SharePic);
                                                        intent.putExtras(bundle);
                                                        mContext.startActivity(intent);

                                                    }
                                                }
                                            }

                                        }).addOnPageChangeListener(new OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    // Each page change stores the position for controlBanner and
                                    // onClick, stops the current video keeping its last frame, and
                                    // starts the selected item's Video URL; mVodPlayer exists
                                    // because initVideoView runs in initView before any load is
                                    // started.
                                    @Override
                                    public void onPageSelected(int position) {
                                        LogUtils.e(TAG, "onPageSelected  position= " + position);
                                        LogUtils.e(TAG, "mBannerInfos.get(position).Video " + mBannerInfos.get(position).Video);
                                        mVideoPosition = position;
                                        mVodPlayer.stopPlay(false); // true 代表清除最后一帧画面
                                        mVodPlayer.startPlay(mBannerInfos.get(position).Video);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                            //轮播图启停
                            if (MyApplication.getInstance().currentHomePage == 0) {
                                // currentHomePage is read from the application object; 0 lets the
                                // banner run and any other value keeps it stopped, so a banner
                                // loaded while that value is not 0 stays paused.
                                controlBanner(1);
                            } else {
                                controlBanner(0);
                            }
                        } else {
                            // A banner reply with no items leaves the previous banner views as
                            // they were and only shows the no_data toast.
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                            }
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                case 2://四大金刚入口
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        // mChinaInfos is filled by LoadChina; this case reads items 0 to 2, so a
                        // null or shorter list throws inside the try and shows the no_data toast,
                        // with images before the failing index already loaded.
                        try {
                            View.OnClickListener onClickListener = v -> {
                                // One shared listener serves all three images and maps the clicked
                                // view's id to item 0, 1 or 2; an unknown id falls back to item 0.
                                int position = 0;
                                if (v.getId() == R.id.img_china1) {
                                    position = 0;
                                } else if (v.getId() == R.id.img_china2) {
                                    position = 1;
                                } else if (v.getId() == R.id.img_china3) {
                                    position = 2;
                                }
                                // Routing matches the banner clicks: an empty Act or a null
                                // changeTagName result does nothing, the com.zalbedor.WxApplet
                                // name goes to Utils.openWxApplet, and any other name starts that
                                // class with nID, nURL, nString and nPic; errors are only logged.
                                try {
                                    LogUtils.e(TAG, "  position = " + position);
                                    LogUtils.e(TAG, "  Act = " + mChinaInfos.get(position).Act);
                                    LogUtils.e(TAG, "  ContentID = " + mChinaInfos.get(position).ContentID);
                                    LogUtils.e(TAG, "  nString = " + mChinaInfos.get(position).Title);
                                    LogUtils.e(TAG, "  Url = " + mChinaInfos.get(position).Url);
                                    LogUtils.e(TAG, "  SharePic = " + mChinaInfos.get(position).SharePic);
                                    if (mChinaInfos.get(position).Act != null && !mChinaInfos.get(position).Act.equals("")) {
                                        String nURL = Utils.changeTagName(mChinaInfos.get(position).Act);
                                        if (nURL != null) {
                                            if (nURL.equals("com.zalbedor.WxApplet")) {
                                                Utils.openWxApplet(mContext, mChinaInfos.get(position).Url);
                                            } else {
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                intent.setClassName(mContext, nURL);
                                                if (mChinaInfos.get(position).ContentID != null && !mChinaInfos.get(position).ContentID.equals("")) {
                                                    bundle.putInt("nID", Integer.parseInt(mChinaInfos.get(position).ContentID));
                                                }
                                                if (mChinaInfos.get(position).Url != null) {
                                                    bundle.putString("nURL", mChinaInfos.get(position).Url.trim());
                                                }
                                                bundle.putString("nString", mChinaInfos.get(position).Title);
                                                bundle.putString("nPic", mChinaInfos.get(position).SharePic);
                                                intent.putExtras(bundle);
                                                mContext.startActivity(intent);

                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "  china click error = " + e);
                                }
                            };
                            // Each image is loaded with the ico_small placeholder and a
                            // GlideRoundTransform of 10, and its click listener is set only when
                            // checkGlideLoad passes.
                            for (int i = 0; i <= 2; i++) {
                                if (i == 0) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mChina1).load(Utils.Get_ImageServer_URL(mChinaInfos.get(i).Pic, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).transform(new
                                                GlideRoundTransform(mContext, 10)).into(mChina1);
                                        mChina1.setOnClickListener(onClickListener);
                                    }
                                } else if (i == 1) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mChina2).load(Utils.Get_ImageServer_URL(mChinaInfos.get(i).Pic, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).transform(new
                                                GlideRoundTransform(mContext, 10)).into(mChina2);
                                        mChina2.setOnClickListener(onClickListener);
                                    }
                                } else if (i == 2) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mChina3).load(Utils.Get_ImageServer_URL(mChinaInfos.get(i).Pic, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).transform(new
                                                GlideRoundTransform(mContext, 10)).into(mChina3);
                                        mChina3.setOnClickListener(onClickListener);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (isAdded()) {
                                ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                            }
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                case 3://购物推荐
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        // A null or empty goods list leaves the RecyclerView as it was; otherwise
                        // each load replaces both the adapter and the horizontal
                        // LinearLayoutManagerWrapper.
                        if (mGoodsInfos != null && mGoodsInfos.size() > 0) {
                            mGoodsAdapter = new GoodsHorizontalAdapter(mGoodsInfos, getActivity(), MarketHomeFragment.this, mScreenWidth);
                            mGoodsList.setLayoutManager(new LinearLayoutManagerWrapper(mContext, RecyclerView.HORIZONTAL, false));
                            mGoodsList.setAdapter(mGoodsAdapter);
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                case 4://弹幕
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        // The danmaku strip is shown only when the list has items, and its feed
                        // timer is started only while currentHomePage is 0; with no items the
                        // strip is hidden but a running timer is left alone.
                        if (mDanmuInfos != null && mDanmuInfos.size() > 0) {
                            mDanmakuLy.setVisibility(View.VISIBLE);
                            if (MyApplication.getInstance().currentHomePage == 0) {
                                controlDanmu(1);
                            } else {
                                controlDanmu(0);
                            }
                        } else {
                            mDanmakuLy.setVisibility(View.GONE);
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                case 5://tab
                    // Needs a parsed tab list; LoadTab posts this message only after reading
                    // mNewsTypeInfo, and a null list takes the failure branch.
                    if (msg.arg2 != -1 && mNewsTypeInfo != null) {
                        mOffLineLy.setVisibility(View.GONE);
                        // Pages, tabs and old tab listeners from an earlier build are cleared
                        // first, so rebuilding does not stack listeners or keep stale pages.
                        mNewsFragments.clear();
                        mTabLy.removeAllTabs();
                        mTabLy.clearOnTabSelectedListeners();
                        currentTabId = -1;
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            LogUtils.e(TAG, "mNewsTypeInfo = " + mNewsTypeInfo.get(i).toString());
                            // Entries with a null ID get no page. ID and CID go through
                            // Integer.parseInt, so non-numeric text throws NumberFormatException
                            // out of handleMessage.
                            if (mNewsTypeInfo.get(i).ID != null) {
                                // ID 0 makes a DoubleBBSFragment and ID 1 a DoubleNewsFragment,
                                // each given CID as the int extra nID.
                                if (Integer.parseInt(mNewsTypeInfo.get(i).ID) == 0) {//论坛精彩主页
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("nID", Integer.parseInt(mNewsTypeInfo.get(i).CID));
                                    DoubleBBSFragment doubleBBSFragment = new DoubleBBSFragment();
                                    doubleBBSFragment.setArguments(bundle);
                                    mNewsFragments.add(doubleBBSFragment);
                                } else if (Integer.parseInt(mNewsTypeInfo.get(i).ID) == 1) {//双城新闻主页
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("nID", Integer.parseInt(mNewsTypeInfo.get(i).CID));
                                    DoubleNewsFragment doubleNewsFragment = new DoubleNewsFragment();
                                    doubleNewsFragment.setArguments(bundle);
                                    mNewsFragments.add(doubleNewsFragment);
                                } else if (Integer.parseInt(mNewsTypeInfo.get(i).ID) == 1 || Integer.parseInt(mNewsTypeInfo.get(i).ID) == 2) {//新闻列表
                                    // Only ID 2 reaches this branch, since ID 1 is taken above; it
                                    // makes a NewsListFragment with CID as the string extra cid
                                    // and type "0". Any other ID adds no page.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cid", mNewsTypeInfo.get(i).CID);
                                    bundle.putString("type", "0");
                                    NewsListFragment homeRecommendFragment = new NewsListFragment();
                                    homeRecommendFragment.setArguments(bundle);
                                    mNewsFragments.add(homeRecommendFragment);
                                }
                            }
                        }
                        // A new pager adapter is built over the fresh fragment list on every
                        // rebuild.
                        contentAdapter = new NewContentPagerAdapter(getChildFragmentManager(), 1, mNewsFragments);
                        mContentVp.setAdapter(contentAdapter);
                        contentAdapter.notifyDataSetChanged();
                        // setupWithViewPager creates one tab per adapter page, so the tab count
                        // follows mNewsFragments rather than mNewsTypeInfo.
                        mTabLy.setupWithViewPager(mContentVp);
                        // Tab i takes its title and images from mNewsTypeInfo entry i, so titles
                        // line up with pages only when every entry produced a page; the loop stops
                        // at the first missing tab.
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            TabLayout.Tab tab = mTabLy.getTabAt(i);
                            if (tab == null) {
                                break;
                            }
                            tab.setCustomView(R.layout.item_tab_layout_double_news_type);
                            TextView items_tv = tab.getCustomView().findViewById(R.id.item_tv);
                            Utils.setSize(items_tv, 2, mScreenWidth, -1, -1);
                            Utils.setMargins(items_tv, 2, mScreenWidth, 12
                                    , 0, 12, 0);
                            items_tv.setText(mNewsTypeInfo.get(i).Title.trim());
                            items_tv.setTag(i);
                            ImageView items_img = tab.getCustomView().findViewById(R.id.item_img);
                            Utils.setSize(items_img, 2, mScreenWidth, 37, 23);
                            Utils.setMargins(items_img, 2, mScreenWidth, 12
                                    , 0, 12, 0);
                            LogUtils.e(TAG, "UnSelectImage = " + mNewsTypeInfo.get(i).UnSelectImage);
                            LogUtils.e(TAG, "SelectImage = " + mNewsTypeInfo.get(i).SelectImage);
                            // A tab shows images only when both UnSelectImage and SelectImage are
                            // set, starting with the unselected one; with either missing it shows
                            // the text title. The text is made INVISIBLE, not GONE, so it still
                            // holds its space under the image.
                            if (!TextUtils.isEmpty(mNewsTypeInfo.get(i).UnSelectImage) && !TextUtils.isEmpty(mNewsTypeInfo.get(i).SelectImage)) {
                                items_tv.setVisibility(View.INVISIBLE);
                                items_img.setVisibility(View.VISIBLE);
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(items_img).load(Utils.Get_ImageServer_URL(mNewsTypeInfo.get(i).UnSelectImage, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).into(items_img);
                                }
                            } else {
                                items_tv.setVisibility(View.VISIBLE);
                                items_img.setVisibility(View.GONE);
                            }
                            // item_iv is the small bar of a tab; the listener below makes it
                            // visible on selection and invisible on unselection.
                            Utils.setSize(tab.getCustomView().findViewById(R.id.item_iv), 2, mScreenWidth, 17, 2);
                        }
                        // currentTabId was set to -1 above, so this block runs on every rebuild
                        // and selects the second tab, index 1.
                        if (currentTabId == -1) {
                            currentTabId = 1;
                            TabLayout.Tab currenttab = mTabLy.getTabAt(currentTabId);
                            if (currenttab == null) {
                                // With fewer than two tabs this break leaves case 5 entirely, so
                                // the tab listener below is not added.
                                break;
                            }
                            // The selected look is applied by hand because the listener is added
                            // only after this block: the SelectImage, the orange title and the
                            // visible bar, then the pager moves to that page.
                            if (!TextUtils.isEmpty(mNewsTypeInfo.get(currenttab.getPosition()).UnSelectImage) && !TextUtils.isEmpty(mNewsTypeInfo.get(currenttab.getPosition()).SelectImage)) {
                                ImageView items_img = currenttab.getCustomView().findViewById(R.id.item_img);
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(items_img).load(Utils.Get_ImageServer_URL(mNewsTypeInfo.get(currentTabId).SelectImage, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).into(items_img);
                                }
                            }
                            TextView title = currenttab.getCustomView().findViewById(R.id.item_tv);
                            // argb(255, 252, 162, 55) is the selected title colour;
                            // onTabUnselected sets argb(255, 128, 128, 128) for the rest.
                            title.setTextColor(Color.argb(255, 252, 162, 55));
                            currenttab.getCustomView().findViewById(R.id.item_iv).setVisibility(View.VISIBLE);
                            mContentVp.setCurrentItem(currentTabId);
                        }
                        mTabLy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Tabs without a custom view are ignored, since every step below
                                // looks up views inside it.
                                if (tab.getCustomView() == null) {
                                    return;
                                }
                                // currentTabId follows the selected tab here, and LoadTab later
                                // uses it to pick the page to refresh.
                                currentTabId = mTabLy.getSelectedTabPosition();
                                if (!TextUtils.isEmpty(mNewsTypeInfo.get(tab.getPosition()).UnSelectImage) && !TextUtils.isEmpty(mNewsTypeInfo.get(tab.getPosition()).SelectImage)) {
                                    ImageView items_img = tab.getCustomView().findViewById(R.id.item_img);
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(items_img).load(Utils.Get_ImageServer_URL(mNewsTypeInfo.get(currentTabId).SelectImage, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).into(items_img);
                                    }
                                }
                                TextView title = tab.getCustomView().findViewById(R.id.item_tv);
                                title.setTextColor(Color.argb(255, 252, 162, 55));
                                tab.getCustomView().findViewById(R.id.item_iv).setVisibility(View.VISIBLE);
                            }

                            // Unselecting restores the grey title and hides the bar, then asks the
                            // page being left to go back to its top through
                            // BaseFragment.backToTop; an index error there is swallowed.
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                if (tab.getCustomView() == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(mNewsTypeInfo.get(tab.getPosition()).UnSelectImage) && !TextUtils.isEmpty(mNewsTypeInfo.get(tab.getPosition()).SelectImage)) {
                                    ImageView items_img = tab.getCustomView().findViewById(R.id.item_img);
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(items_img).load(Utils.Get_ImageServer_URL(mNewsTypeInfo.get(currentTabId).UnSelectImage, (BaseActivity) mContext)).placeholder(R.drawable.ico_small).into(items_img);
                                    }
                                }
                                TextView title = tab.getCustomView().findViewById(R.id.item_tv);
                                title.setTextColor(Color.argb(255, 128, 128, 128));
                                tab.getCustomView().findViewById(R.id.item_iv).setVisibility(View.INVISIBLE);
                                try {
                                    Fragment fragment = mNewsFragments.get(tab.getPosition());
                                    if (fragment instanceof BaseFragment) {
                                        ((BaseFragment) fragment).backToTop();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                // Sent by the load task when neither the network nor the cache produced a reply;
                // like case 10 it cancels the timeout and ends the pull-to-refresh.
                case 1024://加载出错
                    loadHandler.removeMessages(999);
                    mRefreshLayout.finishRefresh();
                    mOffLineLy.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Feeds the danmaku view; controlDanmu cancels it and makes a new one to restart, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer = new Timer();
    /**
     * Passed to setCacheStuffer with BackgroundCacheStuffer; both callbacks do nothing, so the
     * look of each item comes from the stuffer alone.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        private Drawable mDrawable;
        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };
    /**
     * Starts empty so AsyncAddTask can run before the first reply and add nothing; LoadDanmu
     * replaces the whole list, and each item's index becomes the userId that the click listener
     * reads back.
     */
    private ArrayList<NewsInfo> mDanmuInfos = new ArrayList<>();

    /**
     * Set to null in onDestroy, after which addDanmaku returns early and controlDanmu skips pause
     * and resume.
     */
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    /**
     * Built once in initView and shared by addDanmaku, whose factory creates each item.
     */
    private DanmakuContext mDanmakuContext;
    private LinearLayout mDanmakuLy;

    /**
     * Fills mUrls only when it is null or empty, so calling initData again keeps the same list and
     * the indexes case 10 relies on.
     */
    @Override
    public void initData() {
        super.initData();
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_Double_Index_Banner.aspx");
            mUrls.add("Get_Double_link_board.aspx?category=3");
            mUrls.add("Get_Double_Index_Banner.aspx?type=2");
            mUrls.add("Get_News_List_V5.aspx?cid=99999&pagesize=4");
            mUrls.add("Get_Double_link_board.aspx?category=1");
            mUrls.add("Get_Double_link_board.aspx?category=2");
            mUrls.add("Get_News_List_V5.aspx?rank=10");
            mUrls.add("Get_Double_Index_News_Nav.aspx");
        }
    }

    /**
     * Before any data has loaded, controlBanner returns at once because mBannerHandle is null, and
     * controlDanmu starts a timer whose task finds mDanmuInfos empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume ");
        controlBanner(1);
        controlDanmu(1);
    }

    /**
     * Stops banner auto-play, video playback and the danmaku timer while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause ");
        controlBanner(0);
        controlDanmu(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(TAG, "onStart ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop ");
    }

    /**
     * Releases the banners, the video player and its view, the timer and the danmaku view.
     * mTxView.onDestroy is reached only when mVodPlayer exists, and initVideoView creates both
     * together.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy ");
        if (mBanner != null) {
            mBanner.destroy();
        }
        if (mVideoBanner != null) {
            mVideoBanner.destroy();
        }
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
            mTxView.onDestroy();
        }
        // Cancelling the Timer ends future AsyncAddTask runs but does not interrupt a pass already
        // running; that pass keeps calling addDanmaku, which returns early once mDanmakuView is
        // null below.
        timer.cancel();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * On each change of the visibility hint it runs the same start or stop calls as onResume and
     * onPause, so several of these calls can arrive in a row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            controlBanner(1);
            controlDanmu(1);
        } else {
            controlBanner(0);
            controlDanmu(0);
        }
    }

    /**
     * operate 0 pauses, 1 resumes and reschedules, and any other value only cancels the timer. The
     * timer is cancelled first in every case, so this method leaves at most one feed timer live.
     */
    private void controlDanmu(int operate) {
        LogUtils.e(TAG, "controlDanmu " + operate);
        timer.cancel();
        // pause and resume are sent only once the view is prepared; prepare is started in
        // initView, and the prepared callback starts the view.
        if (operate == 0) {
            //暂停弹幕
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                mDanmakuView.pause();
            }
        } else if (operate == 1) {
            //开启弹幕
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                mDanmakuView.resume();
            }
            timer = new Timer();
            AsyncAddTask task = new AsyncAddTask();
            // The task starts at once and repeats with a 1000 ms fixed delay. A Timer runs its
            // tasks one at a time on one thread, so with 5 items a pass sleeps 5 × 900 = 4500 ms
            // and the next pass begins as soon as it ends, adding the same items again.
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * operate 0 stops and 1 starts the banner that matches media_type; any other value does
     * nothing. It returns early until LoadBanner has created mBannerHandle, and in video mode
     * until the video banner and player exist.
     */
    private void controlBanner(int operate) {
        LogUtils.e(TAG, "controlBanner " + operate);
        if (mBannerHandle == null) {
            return;
        }
        if (mBannerHandle.media_type.equals("0")) {
            if (mBanner == null) {
                return;
            }
            if (operate == 0) {
                mBanner.stop();
            } else if (operate == 1) {
                mBanner.start();
            }
        } else if (mBannerHandle.media_type.equals("1")) {
            if (mVideoBanner == null || mVodPlayer == null) {
                return;
            }
            if (operate == 0) {
                mVideoBanner.stop();
                mVodPlayer.stopPlay(false); // true 代表清除最后一帧画面
            } else if (operate == 1) {
                mVideoBanner.start();
                // Restarting plays the Video URL of the page stored in mVideoPosition, which
                // LoadBanner resets to 0 and onPageSelected updates; it indexes mBannerInfos, so
                // that list must hold that position.
                mVodPlayer.startPlay(mBannerInfos.get(mVideoPosition).Video
                );
            }
        }
    }

    /**
     * Finds and sizes the views, sets up pull-to-refresh, the video player and the danmaku view,
     * then starts the first load. LoadData comes last because its offline branch and every handler
     * case write to these fields.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home_market, container, false);
        mOffLineLy = mView.findViewById(R.id.lay_offline);
        // The offline layout also works as a retry button.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        ImageView back_iv = mView.findViewById(R.id.img_offline);
        Utils.setSize(back_iv, 2, mScreenWidth, 144, 144);
        Utils.setMargins(back_iv, 2, mScreenWidth, 0
                , 176, 0, 0);
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A footer height of 0 keeps load-more out of sight; onLoadMore ends that state straight
        // away, and onRefresh reloads every section.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onLoadMore++++++++++++++");
                //加载更多
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(TAG, "new RefreshLayout  onRefresh++++++++++++++");
                // The refresh spinner is ended by case 10, case 1024 or LoadData's offline branch,
                // not here.
                LoadData();
            }
        });
        // initVideoView creates mTxView and mVodPlayer before any load can post case 1, which uses
        // both.
        initVideoView();
        mVideoBanner = mView.findViewById(R.id.banner_video);
        Utils.setSize(mVideoBanner, 1, mScreenWidth, 360, 112);
        mBanner = mView.findViewById(R.id.banner);
        Utils.setSize(mBanner, 1, mScreenWidth, 360, 135);
        mChinaLy = mView.findViewById(R.id.ly_china);
        Utils.setMargins(mChinaLy, 1, mScreenWidth, 0, 0
                , 0, 12);
        mChina1 = mView.findViewById(R.id.img_china1);
        Utils.setSize(mChina1, 2, mScreenWidth, 165, 192);
        Utils.setMargins(mChina1, 2, mScreenWidth, 12
                , 12, 6, 0);
        mChina2 = mView.findViewById(R.id.img_china2);
        Utils.setSize(mChina2, 2, mScreenWidth, 165, 93);
        Utils.setMargins(mChina2, 2, mScreenWidth, 0
                , 12, 12, 6);
        mChina3 = mView.findViewById(R.id.img_china3);
        Utils.setSize(mChina3, 2, mScreenWidth, 165, 93);
        Utils.setMargins(mChina3, 2, mScreenWidth, 0
                , 0, 12, 0);
        mGoodsList = mView.findViewById(R.id.rv_list);
        Utils.setMargins(mGoodsList, 1, mScreenWidth, 12
                , 6, 12, 23);

        mDanmakuLy = mView.findViewById(R.id.ly_danmaku);
        Utils.setSize(mDanmakuLy, 1, mScreenWidth, -1, 160);
        ImageView img_danmaku = mView.findViewById(R.id.img_danmaku);
        Utils.setSize(img_danmaku, 1, mScreenWidth, 109, 35);
        Utils.setMargins(img_danmaku, 1, mScreenWidth, 12
                , 0, 0, 1);
        //初始化弹幕
        mDanmakuView = (IDanmakuView) mView.findViewById(R.id.sv_danmaku);

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Scrolling items are limited to three lines, and overlap prevention is switched on for
        // the scrolling type and for key 5.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(5, true);


        // Shared settings for every item: duplicate merging off, scroll speed factor 3, text
        // scaled by 1.2, a margin of 40 between items, and BackgroundCacheStuffer paired with the
        // empty proxy above.
        mDanmakuContext = DanmakuContext.create();
        mDanmakuContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(3f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(mContext), mCacheStufferAdapter) // 绘制背景使用BackgroundCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(40);
        if (mDanmakuView != null) {
            // createParser(null) gives a parser with no items, so the view starts empty and every
            // item arrives later through addDanmaku.
            mParser = createParser(null);
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // The last of the items under the touch is taken; its userId is the
                    // mDanmuInfos index set by addDanmaku.
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        try {
                            // If mDanmuInfos has been replaced by a shorter list since the item
                            // was added, this get throws and the catch below logs it.
                            NewsInfo doubleBannerInfo = mDanmuInfos.get(latest.userId);
                            LogUtils.e(TAG, "  position = " + latest.userId);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // A non-empty open_class routes through Utils.changeTagName like the
                            // banner clicks; without it the item opens NewsDetailActivity with its
                            // ID, Subject, Thumbnail and nURL.
                            if (!(doubleBannerInfo.open_class == null || doubleBannerInfo.open_class.equals(""))) {
                                LogUtils.e(TAG, "  open_class = " + doubleBannerInfo.open_class);
                                LogUtils.e(TAG, "  nID = " + doubleBannerInfo.nID);
                                LogUtils.e(TAG, "  nString = " + doubleBannerInfo.nString);
                                LogUtils.e(TAG, "  nURL = " + doubleBannerInfo.nURL);
                                LogUtils.e(TAG, "  nPic = " + doubleBannerInfo.nPic);
                                String nURL = Utils.changeTagName(doubleBannerInfo.open_class);
                                if (nURL != null) {
                                    if (nURL.equals("com.zalbedor.WxApplet")) {
                                        Utils.openWxApplet(mContext, doubleBannerInfo.nURL);
                                    } else {
                                        intent.setClassName(mContext, nURL);
                                        if (doubleBannerInfo.nID != null) {
                                            bundle.putInt("nID", Integer.parseInt(doubleBannerInfo.nID));
                                        }
                                        if (doubleBannerInfo.nURL != null) {
                                            bundle.putString("nURL", doubleBannerInfo.nURL.trim());
                                        }
                                        bundle.putString("nString", doubleBannerInfo.nString);
                                        bundle.putString("nPic", doubleBannerInfo.nPic);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                    }
                                }
                            } else {
                                LogUtils.e(TAG, "  ID = " + doubleBannerInfo.ID);
                                LogUtils.e(TAG, "  Subject = " + doubleBannerInfo.Subject);
                                LogUtils.e(TAG, "  Thumbnail = " + doubleBannerInfo.Thumbnail);
                                LogUtils.e(TAG, "  nURL = " + doubleBannerInfo.nURL);
                                intent.setClass(mContext, NewsDetailActivity.class);

                                if (!TextUtils.isEmpty(doubleBannerInfo.ID)) {
                                    bundle.putInt("nID", Integer.parseInt(doubleBannerInfo.ID));
                                }
                                bundle.putString("nString", doubleBannerInfo.Subject);
                                bundle.putString("nPic", doubleBannerInfo.Thumbnail);
                                if (doubleBannerInfo.nURL != null) {
                                    bundle.putString("nURL", doubleBannerInfo.nURL.trim());
                                }
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onDanmakuClick: Exception = " + e);
                        }
                        // The click is consumed whenever an item was hit, even if opening it
                        // failed; false is returned only when no item was under the touch.
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });

            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer danmakuTimer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmakus) {
                }

                // prepare works asynchronously, and start is called only from this callback, so
                // the view starts after its parser and context are loaded.
                @Override
                public void prepared() {
                    mDanmakuView.start();
                }

            });
            mDanmakuView.prepare(mParser, mDanmakuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }

        LinearLayout mTabLayout = mView.findViewById(R.id.ly_tab);
        Utils.setSize(mTabLayout, 1, mScreenWidth, -1, 38);
        Utils.setMargins(mTabLayout, 1, mScreenWidth, 12
                , 12, 12, 0);
        ImageView img_tab = mView.findViewById(R.id.img_tab);
        Utils.setSize(img_tab, 1, mScreenWidth, 109, 35);
        Utils.setMargins(img_tab, 1, mScreenWidth, 0, 0, 6, 0);
        mTabLy = mView.findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);
        mContentVp = mView.findViewById(R.id.vp_content);
        // The first load starts as the view is created, after every field the handler writes to
        // has been found.
        LoadData();
        return mView;
    }

    /**
     * Builds one right-to-left scrolling item stamped with the view's current time so it enters
     * now; i becomes the userId that the click listener uses to find the NewsInfo. AsyncAddTask
     * calls this on the timer thread.
     */
    private void addDanmaku(int i, String text) {
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // A null mDanmakuView, as after onDestroy, turns this call into a no-op.
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.index = 1;
        danmaku.userId = i;
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.setTime(mDanmakuView.getCurrentTime());
        // Text size grows with the displayer's density: 16 × (density − 0.6), so density 3.0 gives
        // 16 × 2.4 = 38.4 and density 2.0 gives 22.4.
        danmaku.textSize = 16 * (mParser.getDisplayer().getDensity() - 0.6f);
        // Black text with a white shadow sits on the translucent white background that
        // BackgroundCacheStuffer draws.
        danmaku.textColor = Color.BLACK;
        danmaku.textShadowColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * With a null stream it returns a parser that yields an empty Danmakus. Otherwise it loads the
     * stream with the TAG_BILI loader and hands the loader's data to BiliDanmukuParser; an
     * IllegalDataException is printed and the parser still gets whatever data the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;

    }

    /**
     * Creates the single muted player that the video banner drives and binds it to mTxView, which
     * stays hidden until case 1 picks video mode and sends its clicks to onClick.
     */
    private void initVideoView() {
        mTxView = mView.findViewById(R.id.video_view);
        Utils.setSize(mTxView, 1, mScreenWidth, -1, 267);
        mTxView.setVisibility(View.GONE);
        mTxView.setOnClickListener(this);
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setMute(true);//静音
        mVodPlayer.setPlayerView(mTxView);
        /* 小视频播放的配置信息 */
        TXVodPlayConfig mTXPlayConfig = new TXVodPlayConfig();
        // Videos are cached under txinliuzhoucache in the app's external files directory, keeping
        // up to 10 items; the empty .nomedia file there tells the Android media scanner to skip
        // the folder.
        mTXPlayConfig.setCacheFolderPath(MyApplication.getInstance().getExternalFilesDir(null).getPath() + "/txinliuzhoucache");
        File cadnomedia = new File(MyApplication.getInstance().getExternalFilesDir(null).getPath() + "/txinliuzhoucache", ".nomedia");
        if (!cadnomedia.exists()) {
            try {
                cadnomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mTXPlayConfig.setMaxCacheItems(10);
        mVodPlayer.setConfig(mTXPlayConfig);
        //渲染模式 0
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        // Both player callbacks are empty, so playback events and network status are not acted on.
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int i, Bundle bundle) {

            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle bundle) {

            }
        });
    }

    /**
     * Only the video view reacts: it opens the link of the banner item at mVideoPosition, routed
     * through Act as banner page clicks are. Every click that reaches this method is then reported
     * to SensorsDataAutoTrackHelper.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_view) {
            LogUtils.e(TAG, "  Act = " + mBannerInfos.get(mVideoPosition).Act);
            LogUtils.e(TAG, "  ContentID = " + mBannerInfos.get(mVideoPosition).ContentID);
            LogUtils.e(TAG, "  nString = " + mBannerInfos.get(mVideoPosition).Title);
            LogUtils.e(TAG, "  Url = " + mBannerInfos.get(mVideoPosition).Url);
            LogUtils.e(TAG, "  SharePic = " + mBannerInfos.get(mVideoPosition).SharePic);
            if (mBannerInfos.get(mVideoPosition).Act != null && !mBannerInfos.get(mVideoPosition).Act.equals("")) {
                String nURL = Utils.changeTagName(mBannerInfos.get(mVideoPosition).Act);
                if (nURL != null) {
                    if (nURL.equals("com.zalbedor.WxApplet")) {
                        Utils.openWxApplet(mContext, mBannerInfos.get(mVideoPosition).Url);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClassName(mContext, nURL);
                        if (mBannerInfos.get(mVideoPosition).ContentID != null && !mBannerInfos.get(mVideoPosition).ContentID.trim().equals("")) {
                            bundle.putInt("nID", Integer.parseInt(mBannerInfos.get(mVideoPosition).ContentID));
                        }
                        if (mBannerInfos.get(mVideoPosition).Url != null) {
                            bundle.putString("nURL", mBannerInfos.get(mVideoPosition).Url.trim());
                        }
                        bundle.putString("nString", mBannerInfos.get(mVideoPosition).Title);
                        bundle.putString("nPic", mBannerInfos.get(mVideoPosition).SharePic);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);

                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Tabs are built once: when a tab list and pages already exist, a reload only calls Refresh on
     * the page at currentTabId and ignores the new XML, so a changed tab list in a later reply is
     * not applied. Otherwise it parses the list and posts message 5.
     */
    private void LoadTab(String xml) {
        LogUtils.e(TAG, "LoadTab++++++++++++++++++++");
        if (mNewsTypeInfo != null && mNewsTypeInfo.size() > 0 && mNewsFragments != null && mNewsFragments.size() > 0) {
            try {
                // A currentTabId of -1 or past the end of the list throws here and is swallowed,
                // so nothing is refreshed.
                Fragment fragment = mNewsFragments.get(currentTabId);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).Refresh();
                }
            } catch (Exception e) {
            }
            return;
        }
        LogUtils.e(TAG, "LoadTab++++++++++++++++++++2");
        mNewsTypeHandle = new DoubleNewsTypeHandle();
        mNewsTypeInfo = mNewsTypeHandle.readXML(xml);
        Message message = loadHandler.obtainMessage();
        message.what = 5;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Replaces the list that AsyncAddTask reads; the task re-reads the field on each step, so its
     * next step already sees the new items.
     */
    private void LoadDanmu(String xml) {
        mDanmuHandle = new NewsHandle((BaseActivity) mContext);
        mDanmuInfos = mDanmuHandle.readXML(xml);
        Message message = loadHandler.obtainMessage();
        message.what = 4;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Parses the goods slice into mGoodsInfos and posts message 3 for case 3 to show it.
     */
    private void LoadGoods(String xml) {
        mGoodsHandle = new DoubleGoodsHandle();
        mGoodsInfos = mGoodsHandle.readXML(xml);
        Message message = loadHandler.obtainMessage();
        message.what = 3;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Parses the entry items into mChinaInfos and posts message 2 for case 2 to load the three
     * images.
     */
    private void LoadChina(String xml) {
        mChinaHandle = new DoubleChinaHandle();
        mChinaInfos = mChinaHandle.readXML(xml);
        Message message = loadHandler.obtainMessage();
        message.what = 2;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Parses the banner slice, keeping the handle for its media_type, and posts message 1.
     */
    private void LoadBanner(String xml) {
        // mVideoPosition is reset before the list changes so controlBanner and onClick begin at
        // the first item of the new list.
        mVideoPosition = 0;
        mBannerHandle = new DoubleBannerHandle();
        mBannerInfos = mBannerHandle.readXML(xml);
        Message message = loadHandler.obtainMessage();
        message.what = 1;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Entry point for each load, called from initView, pull-to-refresh and the offline layout.
     * Without a connection it shows the offline layout at once; otherwise it pauses the banner and
     * danmaku, arms a 15-second timeout and fetches on a pooled thread, reporting back only
     * through loadHandler messages.
     */
    public void LoadData() {
        LogUtils.e(TAG, "LoadData++++++++++++++++++++");
        if (Utils.isConnect(mContext)) {
            // reSetView pauses playback during the load; case 1 and case 4 start it again from the
            // new data.
            reSetView();
            Message timeoutMessage = loadHandler.obtainMessage();
            timeoutMessage.what = 999;
            loadHandler.sendMessageDelayed(timeoutMessage, 15000);//设置请求接口超过15秒
            // Kept across calls; a cached pool reuses an idle thread, so a refresh after an
            // earlier fetch has ended does not need a new thread.
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(() -> {
                // The message is built on the worker thread but sent to loadHandler, so all view
                // work stays on the handler's thread.
                Message message = loadHandler.obtainMessage();
                String url;
                String aStr = null;
                // A failure while building or fetching the URL sets arg2 to -1 and leaves aStr
                // null, which leads to the cache path below.
                try {
                    url = FusionUtil.buildURL(mUrls);
                    LogUtils.e(TAG, "url = " + url);
                    url = Utils.changeURL(url, (BaseActivity) mContext, false);
                    aStr = loadtask.GetString(url);
                    message.arg2 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg2 = -1;
                }
                // A reply counts as received when it is neither null nor the getStringError
                // marker; FusionUtil.checkResult then decides whether its results may overwrite
                // the cache under the key MarketHomeFragment.
                if (!(aStr == null || aStr.equals("getStringError"))) {
                    //走网络成功
                    if (FusionUtil.checkResult(new FusionHandle().readXML(aStr))) {
                        //保存缓存
                        Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .saveCache("MarketHomeFragment", aStr);
                        message.what = 10;
                        message.obj = aStr;
                    } else {
                        // A reply that fails checkResult is not shown; the last cached reply is
                        // used instead, and with no cache the load ends as 1024.
                        String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .getCache("MarketHomeFragment", String.class);
                        LogUtils.e(TAG, "use cacheString 2");
                        if (cacheString != null && !cacheString.equals("")) {
                            message.what = 10;
                            message.obj = cacheString;
                        } else {
                            message.what = 1024;
                        }
                    }
                    loadHandler.sendMessage(message);
                    return;
                }
                // Network failure takes the same cache fallback. Cached text goes through case 10
                // just like a fresh reply.
                String cacheString = Cache.with(MyApplication.getInstance())
                        .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("MarketHomeFragment", String.class);

                LogUtils.e(TAG, "use cacheString 1");

                if (cacheString != null && !cacheString.equals("")) {
                    message.what = 10;
                    message.obj = cacheString;
                } else {
                    message.what = 1024;
                }
                loadHandler.sendMessage(message);
            });
        } else {
            // No request is made here and no timeout is armed, so the refresh spinner is ended
            // directly.
            mOffLineLy.setVisibility(View.VISIBLE);
            mRefreshLayout.finishRefresh();
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }


    /**
     * Pauses the banner and the danmaku feed before a reload.
     */
    private void reSetView() {
        controlBanner(0);
        controlDanmu(0);
    }

    /**
     * Draws every danmaku item on a translucent white rounded background with no text stroke;
     * measure pads each item so the background reaches past the text.
     */
    public static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        Paint strokePaint = new Paint();
        Paint fillPaint = new Paint();
        Context context;

        public BackgroundCacheStuffer(Context context) {
            this.context = context;
        }

        /**
         * A padding of 7 dp is set before super.measure so the measured paint size includes it; it
         * replaces the padding of 5 that addDanmaku set.
         */
        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            danmaku.padding = dp2px(7);
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas,
                               float left, float top, Paint paint) {
            // disable default
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left,
                                   float top) {
            // The first rectangle uses a transparent stroke paint, so it leaves no visible mark.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.TRANSPARENT);
            RectF rect1 = new RectF(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
            canvas.drawRect(rect1, strokePaint);

            // The fill is white at alpha 140 of 255, anti-aliased, inset 2 px left and right and 5
            // dp top and bottom inside the measured item.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            fillPaint.setAlpha(140);
            fillPaint.setAntiAlias(true);
            RectF rect2 = new RectF(left + 2, top + dp2px(5), left + danmaku.paintWidth - 2, top + danmaku.paintHeight - dp2px(5));
            // When the corner radius exceeds half the rectangle's height, as 100 dp does for items
            // of ordinary text size, the ends draw as semicircles and the background becomes a
            // pill.
            int r = dp2px(100);
            canvas.drawRoundRect(rect2, r, r, fillPaint);

            canvas.save();
        }

        /**
         * Converts dp to whole pixels with the context's display density, rounding to the nearest
         * value: 7 dp at density 2.5 gives 17.5 + 0.5 = 18.
         */
        public int dp2px(float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

    }

    /**
     * One pass adds every current item in order, one each 900 ms, on the Timer's thread.
     */
    private class AsyncAddTask extends TimerTask {
        @Override
        public void run() {
            // mDanmuInfos and its size are re-read at each step, so a list replaced by LoadDanmu
            // mid-pass is picked up at the next index.
            for (int i = 0; i < mDanmuInfos.size(); i++) {
                NewsInfo nInfo = mDanmuInfos.get(i);
                addDanmaku(i, nInfo.Subject);
                // This SystemClock is the danmaku library's class imported above, not
                // android.os.SystemClock.
                SystemClock.sleep(900);
            }
        }
    }
}
