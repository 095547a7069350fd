/*
 * The home screen: it fetches one combined request for four feeds (slideshow, navigation grid,
 * news categories and weather), keeps the raw reply in a disk cache, and rebuilds its header
 * widgets and tabbed news pages from the result. Network work runs on a lazily created thread
 * pool, and results come back as numbered messages to loadHandler, which does all view updates.
 * Parsed data moves between the two sides through shared fields such as mGalleryInfos,
 * mGridViewInfo, mHeadlineInfo, mNewsTypeInfo and mWeatherInfo. initData must fill mUrls before
 * any reply is handled, because messages 10 and 11 match each result to a feed by its index in
 * that list. Weather also has its own fetch, limited through a timestamp stored in MyApplication.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.ListenFreelyActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Adapter.HorizontalGridAdapter;
import com.zalbedor.inliuzhou.Adapter.MyBannerAdapter;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.HeadlineInfo;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.Model.WeatherInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FileUtils;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.HorizontalGridView;
import com.zalbedor.inliuzhou.View.MyHorizontalScrollView;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.View.UpView;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.GalleryHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
import com.zalbedor.inliuzhou.XmlHandle.HeadlineHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsTypeHandle;
import com.zalbedor.inliuzhou.XmlHandle.WeatherHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementing NewsPageFragment.RefreshListener lets child pages end the pull-to-refresh spinner
 * through sendMessage. View.OnClickListener covers the search box, the right button and the more
 * button that initView registers with this.
 */
public class HomeFragment extends BaseFragment implements NewsPageFragment.RefreshListener,View.OnClickListener {

    /**
     * Created on first use by LoadHomePage or getWeather, then shared by every task submitted to
     * executorService.
     */
    private GetURLString loadtask = null;

    /**
     * Cached thread pool, created on first use by whichever loader runs first; both the combined
     * home request and the weather request are submitted to it.
     */
    private ExecutorService executorService = null;

    private RelativeLayout mTopBackground;
    private LinearLayout mWeatherLy;
    private TextView mTemperatureTxt;
    private TextView mTemperatureLimitsTxt;
    private WeatherHandle mWeatherHandle;
    private WeatherInfo mWeatherInfo;
    private ImageView mWeatherImg;
    private RelativeLayout mOffLineLy;
    private RefreshLayout mRefreshLayout;
    private ImageView mMoreBtn;
    private ImageView mRightBtn;
    private RelativeLayout mSearchLay;
    private ImageView mSearchBtn;
    private TextView mSearchTxt;
    private Banner newBanner;
    private MyBannerAdapter newBannerAdapter;
    private GalleryHandle mGalleryHandle;
    /**
     * Replaced as a whole by LoadGalleryV2 on each load. The banner click listener reads this
     * field when the click happens, so after a refresh it indexes the newest list.
     */
    private ArrayList<GalleryInfo> mGalleryInfos;

    private MyHorizontalScrollView mHorScrollView;
    private LinearLayout mNavBackgroundLy;
    private HorizontalGridView mGridView;
    private HorizontalGridAdapter mGridAdapter;
    private LinearLayout mGridLay;
    /**
     * Set by LoadGridviewV2 and reordered in place by message 2. The grid item click listener
     * indexes the same reordered mItems, so a clicked position always matches the item drawn
     * there.
     */
    private GridViewInfo mGridViewInfo;
    private ImageView mNavTopImageView;
    private ImageView mNavBottomImageView;
    private SeekBar mHorSeekBar;
    private GridViewHandle mGridHandle;

    private UpView mUpview;
    private ImageView mUpImg;
    private RelativeLayout mUpLay;
    private HeadlineHandle mHeadlineHandle;
    /**
     * Headline items parsed from the slideshow reply. Row tags in mTextViews are indexes into this
     * list.
     */
    private ArrayList<HeadlineInfo> mHeadlineInfo;

    private LinearLayout mTopLy;

    private TabLayout mTabLy;
    /**
     * Category list behind the tabs. LoadTabV2 only fills it while it or mNewsFragments is empty,
     * so later refreshes do not rebuild the tabs.
     */
    private ArrayList<NewsType> mNewsTypeInfo;
    private NewsTypeHandle mNewsTypeHandle;
    private ContentPagerAdapter contentAdapter;
    private ViewPagerSlide mContentVp;
    /**
     * Child pages in tab order, built in message 3. Categories with a null ID get no page, so an
     * index here is a tab position, not an index into mNewsTypeInfo.
     */
    private ArrayList<Fragment> mNewsFragments;


    /**
     * Feed order is fixed: 0 slideshow (also the headline source), 1 navigation grid, 2 news
     * categories, 3 weather. FusionUtil.buildURL joins them into one request, and messages 10 and
     * 11 route each result back by this index.
     */
    private ArrayList<String> mUrls;

    /**
     * Created on the thread that builds the fragment, so handleMessage runs there; worker threads
     * only post to it. Codes: 1 banner, 2 navigation grid, 3 tabs, 4 headline ticker, 5 weather,
     * 10 raw combined reply, 11 preloaded results, 999 timeout, 1024 no data and no cache.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("WLH", "msg.what = " + msg.what);
            // onDestroy clears the queue, but a worker thread can still post after that; this flag
            // drops those late messages before they touch released views.
            if (mDestroyed) {
                return;
            }
            switch (msg.what) {
                case 1://加载幻灯片
                    // An arg2 of -1 marks a failed load and shows the offline layer;
                    // LoadGalleryV2, the only sender of code 1 here, posts arg2 = 1.
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mGalleryInfos != null && mGalleryInfos.size() != 0) {
                            LogUtils.e("WLH", "mGalleryInfos.size() = " + mGalleryInfos.size());
                            // The first load creates and configures the banner once; later loads
                            // take the else branch and only swap the data.
                            if (newBannerAdapter == null) {
                                newBannerAdapter = new MyBannerAdapter(mContext, mGalleryInfos, newBanner.getViewPager2());
                                // Slides turn every 5000 ms. The indicator dots are
                                // mScreenWidth/55 pixels wide, for example 1080/55 = 19 px on a
                                // 1080 px screen. The lifecycle observer ties auto-play to the
                                // host activity.
                                newBanner.setAdapter(newBannerAdapter)
                                        .setLoopTime(5000)
                                        .addBannerLifecycleObserver(getActivity())//添加生命周期观察者
                                        .setIntercept(false)
                                        .setIndicator(new CircleIndicator(mContext))
                                        .setIndicatorSelectedColor(Color.argb(128,255,1,0))
                                        .setIndicatorNormalColor(Color.argb(128,241,238,238))
                                        .setIndicatorWidth(mScreenWidth/55,mScreenWidth/55)
                                        .setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(Object data, int position) {

                                                // position is the slide index that the banner
                                                // reports. The logged fields are the same ones that
                                                // are forwarded as extras below.
                                                LogUtils.e("WLH", "  act = " + mGalleryInfos.get(position).act);
                                                LogUtils.e("WLH", "  nID = " + mGalleryInfos.get(position).nID);
                                                LogUtils.e("WLH", "  nString = " + mGalleryInfos.get(position).nString);
                                                LogUtils.e("WLH", "  nURL = " + mGalleryInfos.get(position).nURL);
                                                LogUtils.e("WLH", "  nPic = " + mGalleryInfos.get(position).nPic);
                                                // Only slides with a non-empty act navigate.
                                                // Utils.changeTagName turns act into a class name; a
                                                // null result means no mapping, and the click does
                                                // nothing.
                                                if (mGalleryInfos.get(position).act != null && !mGalleryInfos.get(position).act.equals("")) {
                                                    String mTagName = Utils.changeTagName(mGalleryInfos.get(position).act);
                                                    if (mTagName != null) {

                                                        // This tag is not an activity. The slide's nURL goes
                                                        // to Utils.openWxApplet and no intent is started.
                                                        if (mTagName.equals("com.zalbedor.WxApplet")) {
                                                            Utils.openWxApplet(mContext, mGalleryInfos.get(position).nURL);
                                                        } else {
                                                            Intent intent1 = new Intent();
                                                            Bundle bundle = new Bundle();
                                                            // The target activity is chosen by class name at
                                                            // runtime. Extras are nID parsed as an int (a
                                                            // non-numeric nID throws NumberFormatException),
                                                            // nURL trimmed, nString and nPic.
                                                            intent1.setClassName(mContext, mTagName);

                                                            if (mGalleryInfos.get(position).nID != null) {
                                                                bundle.putInt("nID", Integer.valueOf(mGalleryInfos.get(position).nID));
                                                            }
                                                            if (mGalleryInfos.get(position).nURL != null) {
                                                                bundle.putString("nURL", mGalleryInfos.get(position).nURL.trim());
                                                            }
                                                            bundle.putString("nString", mGalleryInfos.get(position).nString);
                                                            bundle.putString("nPic", mGalleryInfos.get(position).nPic);
                                                            intent1.putExtras(bundle);
                                                            mContext.startActivity(intent1);
                                                        }

                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // Auto-play is stopped while the data is swapped. Item 1 is then
                                // shown without animation and the indicator is reset to 0, so it
                                // stays in step with the first slide before play restarts.
                                newBanner.stop();
                                newBannerAdapter.updateData(mGalleryInfos);
                                newBanner.setCurrentItem(1,false);
                                newBanner.getIndicator().getIndicatorConfig().setCurrentPosition(0);
                                newBanner.start();

                            }
                        } else {
                            // getString needs the fragment to be attached to its activity, so
                            // every toast in this handler is guarded by isAdded.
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
                case 2://加载导航栏
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mGridViewInfo != null) {
                            LogUtils.e("WLH", "  mGridViewInfo.index_top_Background = " + mGridViewInfo.index_top_Background);
                            LogUtils.e("WLH", "  mGridViewInfo.index_top_Background_Color = " + mGridViewInfo.index_top_Background_Color);
                            // The title background is chosen in this order: image URL, then color
                            // string, then the default bg_head drawable. Color.parseColor throws
                            // IllegalArgumentException on a bad value; that is caught and logged,
                            // and the previous background is kept.
                            if (mGridViewInfo.index_top_Background == null || mGridViewInfo.index_top_Background.equals("")) {
                                if (mGridViewInfo.index_top_Background_Color == null || mGridViewInfo.index_top_Background_Color.equals("")) {

                                    mTopBackground.setBackgroundResource(R.drawable.bg_head);
                                } else {
                                    try {
                                        mTopBackground.setBackgroundColor(Color.parseColor(mGridViewInfo.index_top_Background_Color));
                                    } catch (Exception e) {
                                        LogUtils.e("WLH", "  mGridViewInfo.index_top_Background_Color = " + mGridViewInfo.index_top_Background_Color);
                                        LogUtils.e(null, "e = " + e);
                                    }

                                }
                            } else {
                                try {
                                    // Glide is only started when GlideLoadUtils.checkGlideLoad
                                    // accepts the context. The image arrives later through the
                                    // CustomTarget callback.
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with((BaseActivity) mContext)
                                                .load(mGridViewInfo.index_top_Background)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        mTopBackground.setBackground(resource);
                                                        // 179 of 255 is about 70% opacity, the same as the
                                                        // 0.7f alpha used for views in night mode.
                                                        if (Utils.isNightMode(currentNightMode)) {
                                                            mTopBackground.getBackground().setAlpha(179);
                                                        } else {
                                                            mTopBackground.getBackground().setAlpha(255);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("WLH", "  mGridViewInfo.index_top_Background = " + mGridViewInfo.index_top_Background);
                                    LogUtils.e(null, "e = " + e);
                                }
                            }

                            mTopBackground.setVisibility(View.VISIBLE);

                            // The grid has two rows and fills row by row, and each screen shows
                            // five columns. The reorder makes each screen show the server's items
                            // ten at a time, first five on top and next five below. With 20 items:
                            // after i=0 the list is 0-4,10-14,5-9,15-19; i=5 is skipped because
                            // size is not above 20. With 10 columns the top row is 0-4,10-14 and
                            // the bottom row 5-9,15-19.
                            if(  mGridViewInfo.mItems.size() % 10 == 0 )
                            {
                                if( mGridViewInfo.mItems.size() > 10 )
                                {
                                    // Each pass moves the five items at 10+2i .. 14+2i forward to
                                    // i+5 .. i+9. With 30 items the passes at i=0 and i=5 give a
                                    // top row of 0-4,10-14,20-24 and a bottom row of
                                    // 5-9,15-19,25-29; passes at i=10 and above fail the size
                                    // check.
                                    for (int i = 0; i < (mGridViewInfo.mItems.size() - 10); i = i + 5) {
                                        if (mGridViewInfo.mItems.size() > (10 + 2 * i)) {
                                            mGridViewInfo.mItems.add(i + 5, mGridViewInfo.mItems.remove(10 + 2 * i));
                                            mGridViewInfo.mItems.add(i + 6, mGridViewInfo.mItems.remove(11 + 2 * i));
                                            mGridViewInfo.mItems.add(i + 7, mGridViewInfo.mItems.remove(12 + 2 * i));
                                            mGridViewInfo.mItems.add(i + 8, mGridViewInfo.mItems.remove(13 + 2 * i));
                                            mGridViewInfo.mItems.add(i + 9, mGridViewInfo.mItems.remove(14 + 2 * i));
                                        }
                                    }
                                }
                            }else {
                                // When the count is not a multiple of ten, the items after the
                                // first ten alternate top and bottom, one column at a time. With
                                // 14 items, i=0 moves 10 to index 5 and i=1 moves 12 to index 6,
                                // giving 0-4,10,12,5-9,11,13. With 7 columns the top row is
                                // 0-4,10,12 and the bottom row 5-9,11,13.
                                if( mGridViewInfo.mItems.size() > 10 )
                                {
                                    for (int i = 0; i < (mGridViewInfo.mItems.size() - 10); i++) {
                                        if (mGridViewInfo.mItems.size() > (10 + 2 * i)) {
                                            mGridViewInfo.mItems.add(i + 5, mGridViewInfo.mItems.remove(10 + 2 * i));
                                        }
                                    }
                                }

                            }

                            // cols is half the item count rounded up, the column count for two
                            // rows. With five or fewer items a single row of col columns is used.
                            // On a 1080 px screen with 14 items, cols = 7, so the grid is 7*1080/5
                            // = 1512 px wide and each column 216 px. Multiplying before dividing
                            // keeps the integer result exact.
                            if (mGridAdapter == null) {
                                mGridAdapter = new HorizontalGridAdapter((BaseActivity) mContext, mGridViewInfo, ((BaseActivity) mContext).mScreenWidth);
                                int col = mGridAdapter.getCount();
                                int cols;
                                if (col % 2 == 0) {
                                    cols = col / 2;
                                } else {
                                    cols = col / 2 + 1;
                                }
                                mGridView.setAdapter(mGridAdapter);
                                //每个item固定宽度
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((col <= 5 ? col : cols) * ((BaseActivity) mContext).mScreenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mGridView.setLayoutParams(params);
                                mGridView.setColumnWidth(((BaseActivity) mContext).mScreenWidth/ 5);
                                //设置拉伸模式
                                mGridView.setStretchMode(GridView.NO_STRETCH);
                                //根据列数自适应宽度
                                if (col <= 5) {
                                    mGridView.setNumColumns(col);
                                } else {
                                    mGridView.setNumColumns(cols);
                                }
                            } else {
                                // On a refresh the scroll goes back to the left edge. The existing
                                // adapter's mInfo is pointed at the new data before its count is
                                // read, so the width and column count are computed for the new
                                // list.
                                mHorScrollView.scrollTo(0, 0);
                                mGridView.setAdapter(mGridAdapter);
                                mGridAdapter.mInfo = mGridViewInfo;

                                int col = mGridAdapter.getCount();
                                int cols;
                                if (col % 2 == 0) {
                                    cols = col / 2;
                                } else {
                                    cols = col / 2 + 1;
                                }

                                mGridView.setAdapter(mGridAdapter);
                                //每个item固定宽度
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((col <= 5 ? col : cols) *
                                        ((BaseActivity) mContext).mScreenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mGridView.setLayoutParams(params);
                                mGridView.setColumnWidth(((BaseActivity) mContext).mScreenWidth/ 5);
                                //设置拉伸模式
                                mGridView.setStretchMode(GridView.NO_STRETCH);
                                //根据列数自适应宽度
                                if (col <= 5) {
                                    mGridView.setNumColumns(col);
                                } else {
                                    mGridView.setNumColumns(cols);
                                }

                                // Tells the grid that the adapter's data changed after the new
                                // layout parameters and column count have been applied.
                                mGridAdapter.notifyDataSetChanged();
                            }

                            // An optional background image for the whole navigation area, loaded
                            // through a CustomTarget so its alpha can follow night mode like the
                            // title background.
                            if (!mGridViewInfo.index_Background.equals("")) {
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with((BaseActivity) mContext).load(mGridViewInfo.index_Background).into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            mNavBackgroundLy.setBackground(resource);
                                            if (Utils.isNightMode(currentNightMode)) {
                                                mNavBackgroundLy.getBackground().setAlpha(179);
                                            } else {
                                                mNavBackgroundLy.getBackground().setAlpha(255);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                                }
                            }

                            // The optional images above and below the grid are shown only when a
                            // URL is configured and hidden otherwise. A click handler is attached
                            // only when a matching act is present.
                            if (!mGridViewInfo.nav_Background_top.equals("")) {
                                mNavTopImageView.setVisibility(View.VISIBLE);
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with((BaseActivity) mContext).load(mGridViewInfo.nav_Background_top).into(mNavTopImageView);
                                }
                                if (Utils.isNightMode(currentNightMode)) {
                                    mNavTopImageView.setAlpha(0.7f);
                                } else {
                                    mNavTopImageView.setAlpha(1.0f);
                                }
                                if (!mGridViewInfo.nav_act_top.equals("")) {
                                    mNavTopImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Same routing as a banner slide: a mapped class name
                                            // starts that activity with nID, nURL, nString and
                                            // nPic; the applet tag goes to Utils.openWxApplet; an
                                            // unmapped act does nothing.
                                            String mTagName = Utils.changeTagName(mGridViewInfo.nav_act_top);
                                            if (mTagName != null) {
                                                if (mTagName.equals("com.zalbedor.WxApplet")) {
                                                    Utils.openWxApplet(mContext, mGridViewInfo.nav_nURL_top);
                                                } else {
                                                    Intent intent1 = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    intent1.setClassName(getActivity(), mTagName);

                                                    if (mGridViewInfo.nav_nID_top != null) {
                                                        bundle.putInt("nID", Integer.valueOf(mGridViewInfo.nav_nID_top));
                                                    }
                                                    if (mGridViewInfo.nav_nURL_top != null) {
                                                        bundle.putString("nURL", mGridViewInfo.nav_nURL_top);
                                                    }
                                                    bundle.putString("nString", mGridViewInfo.nav_nString_top);
                                                    bundle.putString("nPic", mGridViewInfo.nav_nPic_top);

                                                    intent1.putExtras(bundle);
                                                    getActivity().startActivity(intent1);

                                                }
                                            }
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    });
                                }
                            } else {
                                mNavTopImageView.setVisibility(View.GONE);
                            }
                            // Mirrors the top image, using the bottom set of fields.
                            if (!mGridViewInfo.nav_Background_bottom.equals("")) {
                                mNavBottomImageView.setVisibility(View.VISIBLE);
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with((BaseActivity) mContext).load(mGridViewInfo.nav_Background_bottom).into(mNavBottomImageView);
                                }
                                if (Utils.isNightMode(currentNightMode)) {
                                    mNavBottomImageView.setAlpha(0.7f);
                                } else {
                                    mNavBottomImageView.setAlpha(1.0f);
                                }

                                if (!mGridViewInfo.nav_act_bottom.equals("")) {
                                    mNavBottomImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String mTagName = Utils.changeTagName(mGridViewInfo.nav_act_bottom);
                                            if (mTagName != null) {
                                                if (mTagName.equals("com.zalbedor.WxApplet")) {
                                                    Utils.openWxApplet(mContext, mGridViewInfo.nav_nURL_bottom);
                                                } else {
                                                    Intent intent1 = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    intent1.setClassName(getActivity(), mTagName);

                                                    if (mGridViewInfo.nav_nID_bottom != null) {
                                                        bundle.putInt("nID", Integer.valueOf(mGridViewInfo.nav_nID_bottom));
                                                    }
                                                    if (mGridViewInfo.nav_nURL_bottom != null) {
                                                        bundle.putString("nURL", mGridViewInfo.nav_nURL_bottom);
                                                    }
                                                    bundle.putString("nString", mGridViewInfo.nav_nString_bottom);
                                                    bundle.putString("nPic", mGridViewInfo.nav_nPic_bottom);

                                                    intent1.putExtras(bundle);
                                                    getActivity().startActivity(intent1);

                                                }
                                            }
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    });
                                }
                            } else {
                                mNavBottomImageView.setVisibility(View.GONE);
                            }
                        } else {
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

                case 3://加载 tab  标签
                    // Builds the tabs and their pages. It needs both a success flag and a parsed
                    // category list; otherwise the offline layer is shown.
                    if (msg.arg2 != -1 && mNewsTypeInfo != null) {
                        mOffLineLy.setVisibility(View.GONE);

                        // A fresh page list and cleared tabs and listeners, so running this again
                        // does not add a second set of tabs or selection callbacks.
                        mNewsFragments = new ArrayList<>();
                        mTabLy.removeAllTabs();
                        mTabLy.clearOnTabSelectedListeners();

                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {

                            // Pages come from the category ID. -1 and -2 get an empty placeholder
                            // Fragment, -3 a LiveFragment, and any other number a NewsPageFragment
                            // with the ID as its "cid" argument. A null ID gets no page; a
                            // non-numeric ID throws NumberFormatException.
                            if (mNewsTypeInfo.get(i).ID != null) {

                                if (Integer.valueOf(mNewsTypeInfo.get(i).ID).intValue() == -1) {

                                    Fragment page = new Fragment();
                                    mNewsFragments.add(page);

                                } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID).intValue() == -2) {
                                    Fragment page = new Fragment();
                                    mNewsFragments.add(page);
                                } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID).intValue() == -3) {

                                    Fragment page = new LiveFragment();
                                    mNewsFragments.add(page);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cid", mNewsTypeInfo.get(i).ID);
                                    Fragment page = new NewsPageFragment();
                                    page.setArguments(bundle);
                                    mNewsFragments.add(page);
                                }
                            }

                        }

                        // The child fragment manager ties the pages' lifecycle to this fragment
                        // rather than to the activity.
                        contentAdapter = new ContentPagerAdapter(getChildFragmentManager(), mNewsFragments);

                        mContentVp.setAdapter(contentAdapter);
                        // setupWithViewPager creates one tab per adapter page, so the tab count
                        // equals mNewsFragments.size().
                        mTabLy.setupWithViewPager(mContentVp);
                        // tabPos counts only categories with an ID, matching the pages built
                        // above. For IDs null, "5", "99999": i=1 styles tab 0, and i=2 styles tab
                        // 1 and selects it.
                        int tabPos = -1;
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            if (mNewsTypeInfo.get(i).ID == null) {
                                continue;
                            }
                            tabPos++;
                            TabLayout.Tab tab = mTabLy.getTabAt(tabPos);
                            if (tab == null) {
                                break;
                            }
                            tab.setCustomView(R.layout.item_tab_layout_news_type);
                            TextView item_tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                            item_tv.setText(mNewsTypeInfo.get(i).CIDString.trim());
                            item_tv.setTag(i);
                            View item_iv = tab.getCustomView().findViewById(R.id.item_iv);
                            Utils.setSize(item_iv, 2, mScreenWidth, 31, 2);
                            // The category with ID "99999" starts selected: its label turns red,
                            // its underline is shown and it becomes the current page.
                            if(mNewsTypeInfo.get(i).ID.equals("99999")){
                                item_tv.setTextColor(Color.argb(255, 229, 0, 18));
                                item_iv.setVisibility(View.VISIBLE);
                                if (Utils.isNightMode(currentNightMode)) {
                                    item_tv.setAlpha(0.7f);
                                    item_iv.setAlpha(0.7f);
                                }else {
                                    item_tv.setAlpha(1.0f);
                                    item_iv.setAlpha(1.0f);
                                }  currentTabId = tabPos;
                                mContentVp.setCurrentItem(currentTabId);

                            }
                        }

                        // currentTabId keeps its value across rebuilds, so this fallback to tab 0
                        // only runs while no tab has been chosen yet.
                        if (currentTabId == -1) {
                            currentTabId = 0;
                            TabLayout.Tab tab = mTabLy.getTabAt(currentTabId);
                            if (tab == null) {
                                // Exits the whole switch case when no tab exists, so no selection
                                // listener is added.
                                break;
                            }
                            TextView item_tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                            View item_iv = tab.getCustomView().findViewById(R.id.item_iv);

                            item_tv.setTextColor(Color.argb(255, 229, 0, 18));
                            item_iv.setVisibility(View.VISIBLE);
                            if (Utils.isNightMode(currentNightMode)) {
                                item_tv.setAlpha(0.7f);
                                item_iv.setAlpha(0.7f);
                            }else {
                                item_tv.setAlpha(1.0f);
                                item_iv.setAlpha(1.0f);
                            }
                            mContentVp.setCurrentItem(currentTabId);
                        }

                        //切换

                        mTabLy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(final TabLayout.Tab tab) {
                                // Tabs without a custom view are not styled but are still reported
                                // to click tracking.
                                if (tab.getCustomView() == null) {
                                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                    return;
                                }
                                TextView item_tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                                item_tv.setTextColor(Color.argb(255, 229, 0, 18));
                                View item_iv = tab.getCustomView().findViewById(R.id.item_iv);
                                item_iv.setVisibility(View.VISIBLE);
                                if (Utils.isNightMode(currentNightMode)) {
                                    item_tv.setAlpha(0.7f);
                                    item_iv.setAlpha(0.7f);
                                }else {
                                    item_tv.setAlpha(1.0f);
                                    item_iv.setAlpha(1.0f);
                                }
                                // The selected index is read back from the TabLayout. The new page
                                // is then told whether the header is collapsed, because it may
                                // have missed offset changes while hidden.
                                currentTabId = mTabLy.getSelectedTabPosition();
                                if (mNewsFragments != null && mNewsFragments.get(currentTabId) instanceof NewsPageFragment)
                                    ((NewsPageFragment) mNewsFragments.get(currentTabId)).setListPosition(isNewsTypLayOnTop);
                                else if (mNewsFragments != null && mNewsFragments.get(currentTabId) instanceof LiveFragment)
                                    ((LiveFragment) mNewsFragments.get(currentTabId)).setListPosition(isNewsTypLayOnTop);


                                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                            }

                            @Override
                            public void onTabUnselected(final TabLayout.Tab tab) {
                                if (tab.getCustomView() == null) {
                                    return;
                                }
                                TextView item_tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                                // Unselected tabs go grey with a hidden underline. Alpha goes back
                                // to 1.0 whatever the night mode.
                                item_tv.setTextColor(Color.argb(255, 128, 128, 128));
                                View item_iv = tab.getCustomView().findViewById(R.id.item_iv);
                                item_iv.setVisibility(View.INVISIBLE);
                                item_tv.setAlpha(1.0f);
                                item_iv.setAlpha(1.0f);
                            }

                            @Override
                            public void onTabReselected(final TabLayout.Tab tab) {

                            }
                        });

                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }

                    break;

                case 4://加载滚动新闻
                    // Builds one row view per headline and hands them to UpView. Clearing
                    // mTextViews first keeps a reload from adding a second copy of every row.
                    if (mHeadlineInfo != null && mHeadlineInfo.size() > 0) {

                        mTextViews.clear();
                        for (int i = 0; i < mHeadlineInfo.size(); i++) {
                            //将布局解析成一个View对象
                            final LinearLayout view = (LinearLayout) LayoutInflater.from((BaseActivity) mContext).inflate(R.layout.item_text_view, null);
                            // The row's tag is its index in mHeadlineInfo. The mUpImg handler
                            // below reads it back to find the headline on screen.
                            view.setTag(i);
                            TextView tv = (TextView) view.findViewById(R.id.tv1);
                            tv.setText(mHeadlineInfo.get(i).nString);
                            final int position = i;
                            View rew = view.findViewById(R.id.rl);
                            rew.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent1 = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Headlines are routed by type through Utils.getTagNameByType,
                                    // not by act. nID is parsed without a null check, so it must
                                    // be numeric whenever the type maps to an activity.
                                    if (mHeadlineInfo.get(position).type != null && !mHeadlineInfo.get(position).type.equals("")) {

                                        String mTagName = Utils.getTagNameByType(mHeadlineInfo.get(position).type);
                                        if (mTagName != null) {
                                            if (mTagName.equals("com.zalbedor.WxApplet")) {
                                                Utils.openWxApplet(mContext, mHeadlineInfo.get(position).nURL);
                                            } else {
                                                intent1.setClassName(getActivity(), mTagName);
                                                LogUtils.e("WLH", "mUpImg nID = " + mHeadlineInfo.get(position).nID);
                                                LogUtils.e("WLH", "mUpImg nURL = " + mHeadlineInfo.get(position).nURL);
                                                LogUtils.e("WLH", "mUpImg nString = " + mHeadlineInfo.get(position).nString);
                                                LogUtils.e("WLH", "mUpImg nPic = " + mHeadlineInfo.get(position).nPic);

                                                bundle.putInt("nID", Integer.valueOf(mHeadlineInfo.get(position).nID));
                                                if (mHeadlineInfo.get(position).nURL != null) {
                                                    bundle.putString("nURL", mHeadlineInfo.get(position).nURL.trim());
                                                }
                                                bundle.putString("nString", mHeadlineInfo.get(position).nString);
                                                bundle.putString("nPic", mHeadlineInfo.get(position).nPic);
                                                intent1.putExtras(bundle);
                                                startActivity(intent1);
                                            }
                                        }
                                    }
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                            mTextViews.add(view);
                        }
                        // Tapping the title image opens whichever headline UpView shows at that
                        // moment. Its index is parsed from the current row's tag, so it follows
                        // the ticker rather than a fixed item.
                        mUpImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int position = Integer.valueOf(mUpview.getCurrentView().getTag().toString());
                                Intent intent1 = new Intent();
                                Bundle bundle = new Bundle();
                                if (mHeadlineInfo.get(position).type != null && !mHeadlineInfo.get(position).type.equals("")) {
                                    String mTagName = Utils.getTagNameByType(mHeadlineInfo.get(position).type);
                                    if (mTagName != null) {
                                        if (mTagName.equals("com.zalbedor.WxApplet")) {
                                            Utils.openWxApplet(mContext, mHeadlineInfo.get(position).nURL);
                                        } else {
                                            intent1.setClassName(getActivity(), mTagName);

                                            LogUtils.e("WLH", "mUpImg nID = " + mHeadlineInfo.get(position).nID);
                                            LogUtils.e("WLH", "mUpImg nURL = " + mHeadlineInfo.get(position).nURL);
                                            LogUtils.e("WLH", "mUpImg nString = " + mHeadlineInfo.get(position).nString);
                                            LogUtils.e("WLH", "mUpImg nPic = " + mHeadlineInfo.get(position).nPic);

                                            bundle.putInt("nID", Integer.valueOf(mHeadlineInfo.get(position).nID));
                                            if (mHeadlineInfo.get(position).nURL != null) {
                                                bundle.putString("nURL", mHeadlineInfo.get(position).nURL.trim());
                                            }
                                            bundle.putString("nString", mHeadlineInfo.get(position).nString);
                                            bundle.putString("nPic", mHeadlineInfo.get(position).nPic);
                                            intent1.putExtras(bundle);
                                            startActivity(intent1);

                                        }
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }

                        });
                        // Passes the rows to the ticker; flipping is started from onResume and
                        // setUserVisibleHint once mHeadlineInfo is non-empty.
                        mUpview.setViews(mTextViews);
                    }
                    break;
                case 5:

                    // mWeatherInfo has already been set by readWeatherString, so only the views
                    // are updated here.
                    updateWeather();


                    break;
                case 10:
                    // A reply arrived, so the pending 15 s timeout from LoadHomePage is cancelled
                    // before anything else.
                    loadHandler.removeMessages(999);
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            FusionHandle fusionHandle = new FusionHandle();
                            // FusionHandle splits the combined XML into one FusionResult per feed,
                            // each with its URL, a state (1 ok, -1 failed) and its XML content.
                            ArrayList<FusionResult> mResults = fusionHandle.readXML(msg.obj.toString());
                            LogUtils.e("WLH", "mResults.size()  = " + mResults.size());
                            for (FusionResult result : mResults) {
                                LogUtils.e("WLH", "result  = " + result.FusionURL);
                                LogUtils.e("WLH", "result  = " + result.state);
                                // A result belongs to the mUrls entry that contains its FusionURL.
                                // Entries are tried in order 0 to 3, so the first entry that
                                // contains it wins. The slideshow content feeds both the banner
                                // and the headline ticker.
                                if (mUrls.get(0).contains(result.FusionURL)) {

                                    if (result.state == 1) {
                                        LoadGalleryV2(result.XMLContent);
                                        LoadUpViewV2(result.XMLContent);
                                    } else if (result.state == -1) {

                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        // This break leaves the for loop, not the switch, so
                                        // results after a failed one are not processed. States
                                        // other than 1 and -1 are skipped.
                                        break;
                                    }

                                } else if (mUrls.get(1).contains(result.FusionURL)) {

                                    if (result.state == 1) {
                                        LoadGridviewV2(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                } else if (mUrls.get(2).contains(result.FusionURL)) {

                                    if (result.state == 1) {
                                        LoadTabV2(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        break;
                                    }
                                } else if (mUrls.get(3).contains(result.FusionURL)) {

                                    // A failed weather result is ignored without the offline
                                    // layer; getWeather has its own fallback.
                                    if (result.state == 1) {
                                        readWeatherString(result.XMLContent);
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

                // Uses results that MyApplication already holds, so the first screen can appear
                // without a network round trip. They are copied into a local list, so changes to
                // preHomePageResults during the loop do not affect it.
                case 11:
                    loadHandler.removeMessages(999);
                    ArrayList<FusionResult> mResults1=new ArrayList<FusionResult>();
                    mResults1.addAll(MyApplication.getInstance().preHomePageResults);

                    for (FusionResult result : mResults1) {

                        if (mUrls.get(0).contains(result.FusionURL)) {

                            if (result.state == 1) {
                                LoadGalleryV2(result.XMLContent);
                                LoadUpViewV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                                // Same rule as message 10: a failed feed stops the loop, and
                                // earlier feeds stay applied.
                                break;
                            }

                        } else if (mUrls.get(1).contains(result.FusionURL)) {

                            if (result.state == 1) {
                                LoadGridviewV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                                break;
                            }
                        } else if (mUrls.get(2).contains(result.FusionURL)) {

                            if (result.state == 1) {
                                LoadTabV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                                break;
                            }
                        } else if (mUrls.get(3).contains(result.FusionURL)) {

                            if (result.state == 1) {
                                readWeatherString(result.XMLContent);
                            }
                        }
                    }
                    break;

                // Posted 15 s after LoadHomePage starts and removed when message 10 or 11 arrives,
                // so it only fires when neither has arrived in time.
                case 999:
                    LogUtils.e(null, "999999999999999999999获取数据时间过长6");
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    }
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                // Sent when both the network fetch and the cache gave nothing usable.
                case 1024:
                    mOffLineLy.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }};

    /**
     * Row views for the headline ticker, rebuilt by message 4.
     */
    private List<View> mTextViews = new ArrayList<>();

    /**
     * Weather icon URL from the last weather update; it is only written and logged.
     */
    private String oldWidURL = "";

    /**
     * True while the AppBarLayout is fully collapsed, so the tabs sit at the top. It is pushed to
     * the current child page on every offset change and on tab switches.
     */
    private boolean isNewsTypLayOnTop = false;

    /**
     * Index into mNewsFragments of the visible page. It stays -1 until the tabs are first built;
     * the tab, refresh and visibility code read it.
     */
    private int currentTabId = -1;
    /**
     * Set in onDestroy and checked first in handleMessage.
     */
    private boolean mDestroyed = false;

    /**
     * Builds the feed list only once: later refreshes reuse it because it is non-empty. The
     * slideshow and navigation paths carry the host BaseActivity's cid.
     */
    @Override
    public void initData() {
        super.initData();
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_Gallery.aspx?cid=" + ((BaseActivity) mContext).cid);
            mUrls.add("Get_Nav_V9.aspx?cid=" + ((BaseActivity) mContext).cid);
            mUrls.add("Get_Index_News_Category_V3.aspx");
            mUrls.add("https://a.newsportal.example/ajax/tq.aspx");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home,
                container, false);


        mTopLy = (LinearLayout) mView.findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mTopBackground = (RelativeLayout) mView.findViewById(R.id.lay_title);

        mWeatherImg = (ImageView) mView.findViewById(R.id.img_weather);
        Utils.setSize(mWeatherImg, 1, mScreenWidth, 35, 35);
        Utils.setMargins(mWeatherImg, 1, mScreenWidth, 12, 0, 2, 0);
        if (Utils.isNightMode(currentNightMode)) {
            mWeatherImg.setAlpha(0.7f);
        } else {
            mWeatherImg.setAlpha(1.0f);
        }

        mWeatherLy = (LinearLayout) mView.findViewById(R.id.ly_weather);
        Utils.setSize(mWeatherLy, 1, mScreenWidth, 35, 35);
        Utils.setMargins(mWeatherLy, 1, mScreenWidth, 0, 0, 0, 0);
        mTemperatureTxt = (TextView) mView.findViewById(R.id.txt_temperature);
        mTemperatureLimitsTxt = (TextView) mView.findViewById(R.id.temperature_limits);

        mSearchLay = (RelativeLayout) mView.findViewById(R.id.ly_search);
        Utils.setSize(mSearchLay, 1, mScreenWidth, -1, 35);
        Utils.setMargins(mSearchLay, 1, mScreenWidth, 12, 0, 12, 0);
        mSearchLay.setOnClickListener(this);

        mSearchBtn = (ImageView) mView.findViewById(R.id.search_txt_imageView);
        Utils.setSize(mSearchBtn, 2, mScreenWidth, 19, 19);
        Utils.setMargins(mSearchBtn, 2, mScreenWidth, 0, 0, 7, 0);

        mRightBtn = (ImageView) mView.findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 1, mScreenWidth, 0, 0, 3, 0);
        mRightBtn.setOnClickListener(this);

        mMoreBtn = (ImageView) mView.findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 1, mScreenWidth, 35, 35);
        Utils.setMargins(mMoreBtn, 1, mScreenWidth, 0, 0, 12, 0);
        mMoreBtn.setOnClickListener(this);

        mSearchTxt = (TextView) mView.findViewById(R.id.txt_search);

        mSearchTxt.setText("搜搜柳州事");


        // On API 23 and above the height is read from the system dimension "status_bar_height" and
        // the toptop spacer is given that height. Below that it stays 0 and the spacer is left
        // alone.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            LinearLayout rel = (LinearLayout) mView.findViewById( R.id.toptop );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight );
            rel.setLayoutParams( params );
        }
        // Converts the status bar height into the same 360-wide units as the width: a 72 px status
        // bar on a 1080 px screen gives 72*360/1080 = 24, so the title bar gets 24 + 48 = 72.
        Utils.setSize(mTopBackground, 1, mScreenWidth, 360, statusBarHeight * 360 / mScreenWidth + 48);

        mOffLineLy = (RelativeLayout) mView.findViewById(R.id.lay_offline);
        // Retries from the offline layer. Zeroing lastGetWeatherTime makes the next getWeather
        // call fetch again instead of waiting out its ten-minute limit.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().lastGetWeatherTime = 0;
                LoadHomePage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView offImg = (ImageView) mView.findViewById(R.id.img_offline);
        Utils.setSize(offImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(offImg, 2, mScreenWidth, 0, 176, 0, 0);

        //刷新
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        // The footer has zero height and load-more ends at once, so in practice only
        // pull-to-refresh is used.
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        final MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        ClassicsFooter classicsFooter = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null, "OnRefreshLoadMoreListener  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                MyApplication.getInstance().lastGetWeatherTime = 0;
                LoadHomePage();
                if (mNewsFragments != null && mNewsFragments.size() > 0) {
                    if (mNewsFragments.get(currentTabId) instanceof NewsPageFragment) {
                        ((NewsPageFragment) mNewsFragments.get(currentTabId)).ReLoadNews();
                    } else if (mNewsFragments.get(currentTabId) instanceof LiveFragment) {
                        ((LiveFragment) mNewsFragments.get(currentTabId)).ReLoadLives();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
            }

        });

        final AppBarLayout appBarLayout = (AppBarLayout) mView.findViewById(R.id.abl_head);
        // Collapsed means the offset has reached the full scroll range: with a range of 400 px, an
        // offset of -400 sets the flag, and -399 clears it. Only the current NewsPageFragment or
        // LiveFragment is told.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    isNewsTypLayOnTop = true;
                    if (mNewsFragments != null && mNewsFragments.size() > 0 && mNewsFragments.get(currentTabId) instanceof NewsPageFragment)
                        ((NewsPageFragment) mNewsFragments.get(currentTabId)).setNewsTypLayFlag(isNewsTypLayOnTop);
                    else if (mNewsFragments != null && mNewsFragments.size() > 0 && mNewsFragments.get(currentTabId) instanceof LiveFragment)
                        ((LiveFragment) mNewsFragments.get(currentTabId)).setNewsTypLayFlag(isNewsTypLayOnTop);
                } else {
                    isNewsTypLayOnTop = false;
                    if (mNewsFragments != null && mNewsFragments.size() > 0 && mNewsFragments.get(currentTabId) instanceof NewsPageFragment)
                        ((NewsPageFragment) mNewsFragments.get(currentTabId)).setNewsTypLayFlag(isNewsTypLayOnTop);
                    else if (mNewsFragments != null && mNewsFragments.size() > 0 && mNewsFragments.get(currentTabId) instanceof LiveFragment)
                        ((LiveFragment) mNewsFragments.get(currentTabId)).setNewsTypLayFlag(isNewsTypLayOnTop);
                }
            }
        });

        // Starts empty so the banner code and the click listener never see a null list before the
        // first load.
        mGalleryInfos = new ArrayList<>();
        newBanner = (Banner) mView.findViewById(R.id.banner);
        Utils.setSize(newBanner, 1, mScreenWidth, 360, 134);
        if (Utils.isNightMode(currentNightMode)) {
            newBanner.setAlpha(0.7f);
        }else {
            newBanner.setAlpha(1.0f);
        }


        mHorScrollView = (MyHorizontalScrollView) mView.findViewById(R.id.scrollView);
        mNavBackgroundLy = (LinearLayout) mView.findViewById(R.id.NavLinearLayout);
        mHorScrollView.setNestedpParent((ViewGroup) mHorScrollView.getParent());
        mHorScrollView.setRefreshLayout(null);
        Utils.setSize(mHorScrollView, 1, mScreenWidth, 360, 157);
        mGridView = (HorizontalGridView) mView.findViewById(R.id.gridView);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setRefreshLayout(null);
        // position indexes mGridViewInfo.mItems after the reorder in message 2, so it matches the
        // cell that was tapped. Unlike banner clicks, an empty nID is skipped instead of parsed.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                LogUtils.e("WLH", "  act = " + mGridViewInfo.mItems.get(position).act);
                LogUtils.e("WLH", "  nID = " + mGridViewInfo.mItems.get(position).nID);
                LogUtils.e("WLH", "  nString = " + mGridViewInfo.mItems.get(position).nString);
                LogUtils.e("WLH", "  nURL = " + mGridViewInfo.mItems.get(position).nURL);
                LogUtils.e("WLH", "  nPic = " + mGridViewInfo.mItems.get(position).nPic);
                if (mGridViewInfo.mItems.get(position).act != null && !mGridViewInfo.mItems.get(position).act.equals("")) {
                    String mTagName = Utils.changeTagName(mGridViewInfo.mItems.get(position).act);
                    if (mTagName != null) {

                        if (mTagName.equals("com.zalbedor.WxApplet")) {
                            Utils.openWxApplet(mContext, mGridViewInfo.mItems.get(position).nURL);
                        } else {
                            Intent intent1 = new Intent();
                            Bundle bundle = new Bundle();
                            intent1.setClassName(getActivity(), mTagName);


                            if (mGridViewInfo.mItems.get(position).nID != null && !mGridViewInfo.mItems.get(position).nID.equals("")) {
                                bundle.putInt("nID", Integer.valueOf(mGridViewInfo.mItems.get(position).nID));
                            }

                            if (mGridViewInfo.mItems.get(position).nURL != null) {
                                bundle.putString("nURL", mGridViewInfo.mItems.get(position).nURL.trim());
                            }
                            bundle.putString("nString", mGridViewInfo.mItems.get(position).nString);
                            bundle.putString("nPic", mGridViewInfo.mItems.get(position).nPic);
                            intent1.putExtras(bundle);

                            startActivity(intent1);
                        }

                    }
                }
                SensorsDataAutoTrackHelper.trackListView(av, v, position);
            }
        });

        mHorSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
        Utils.setMargins(mHorSeekBar, 1, mScreenWidth, 0, 0, 0, 12);
        // The seek bar only shows scroll progress, so touch input is turned off.
        mHorSeekBar.setEnabled(false);
        if (Utils.isNightMode(currentNightMode)) {
            mHorSeekBar.setAlpha(0.7f);
        } else {
            mHorSeekBar.setAlpha(1.0f);
        }

        mHorScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                // Progress is the scroll offset as a share of the scrollable distance, scaled by
                // 1000. With 1512 px of content in a 1080 px view the distance is 432, so l = 216
                // gives 1000*216/432 = 500.
                mHorSeekBar.setProgress(1000 * l / (mHorScrollView.getChildAt(0).getMeasuredWidth() - mHorScrollView.getWidth()));

            }
        });

        mNavTopImageView = (ImageView) mView.findViewById(R.id.NavImageView_Top);
        mNavBottomImageView = (ImageView) mView.findViewById(R.id.NavImageView_Bottom);

        mUpImg = (ImageView) mView.findViewById(R.id.img_up);
        Utils.setSize(mUpImg, 2, mScreenWidth, 86, 38);
        if (Utils.isNightMode(currentNightMode)) {
            mUpImg.setAlpha(0.7f);
        } else {
            mUpImg.setAlpha(1.0f);
        }
        mUpview = (UpView) mView.findViewById(R.id.view_up);

        mTabLy = (TabLayout) mView.findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);
        Utils.setMargins(mTabLy, 1, mScreenWidth, 10, 0, 10, 0);
        mTabLy.setTabMode(TabLayout.MODE_FIXED);
        mTabLy.setTabGravity(TabLayout.GRAVITY_FILL);
        mContentVp = (ViewPagerSlide) mView.findViewById(R.id.vp_content);

        // Preloaded results are handled through message 11 instead of a direct call, so they are
        // applied after initView has returned the finished view. Without them a network or cache
        // load starts.
        if (MyApplication.getInstance().preHomePageResults != null && MyApplication.getInstance().preHomePageResults.size() > 0) {
            LogUtils.e(null, "use preHomePageResults++++++++++++++++++++");
            Message msg = loadHandler.obtainMessage();
            msg.what = 11;
            loadHandler.sendMessage(msg);
        } else {
            LoadHomePage();
        }

        return mView;
    }

    /**
     * Fetches the weather on its own, at most once per ten minutes across the app, using
     * MyApplication.lastGetWeatherTime. updateWeather sets that time on success and resets it to 0
     * on failure, so failures can retry at once.
     */
    private void getWeather() {
        LogUtils.e(null, "getWeaher++++++++++++++++++++");
        LogUtils.e(null, "System.currentTimeMillis() = " + System.currentTimeMillis());
        LogUtils.e(null, "MyApplication.getInstance().lastGetWeatherTime = " + MyApplication.getInstance().lastGetWeatherTime);
        LogUtils.e(null, "(System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) = " + (System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime));

        // For example, if the last update was 300000 ms (five minutes) ago, 300000 < 600000 and
        // nothing is fetched.
        if ((System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) < 600000) {
            LogUtils.e(null, "不到10分钟！");
            return;
        }


        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }

        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Message msg = loadHandler.obtainMessage();
                String s = null;
                try {
                    // Runs on a pool thread. A failed fetch comes back as null after an
                    // IOException, or as the text "getStringError", and both lead to the cache.
                    String url = Utils.changeURL("https://a.newsportal.example/ajax/tq.aspx", (BaseActivity) mContext, false);
                    s = loadtask.GetString(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.e("WLH", "s = " + s);
                if (s == null || s.equals("getStringError")) {

                    // The weather cache is keyed by the weather URL and is separate from the
                    // "HomeFragment" key used by the combined request.
                    String cacheString = Cache.with(MyApplication.getInstance())//参数Context.
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))     //自定义路径保存缓存(可选)
                            .getCache("https://a.newsportal.example/ajax/tq.aspx", String.class);            //通过key拿value.

                    LogUtils.e("WLH", "cacheString = " + cacheString);
                    if (cacheString != null && !cacheString.equals("")) {
                        readWeatherString(cacheString);
                    } else {
                        // Without a reply or a cache entry the time is reset, so the next resume
                        // or visibility change tries again.
                        MyApplication.getInstance().lastGetWeatherTime = 0;
                    }
                } else {
                    Cache.with(MyApplication.getInstance())//参数Context.
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))       //自定义路径保存缓存(可选)
                            .saveCache("https://a.newsportal.example/ajax/tq.aspx", s);       //保存string缓存.

                    readWeatherString(s);
                }
            }
        });
    }

    /**
     * Parses on the caller's thread (a pool thread from getWeather, the main thread from messages
     * 10 and 11) and stores mWeatherInfo. Message 5 then updates the views on the handler's
     * thread.
     */
    private void readWeatherString(String resultString) {
        LogUtils.e(null, "readWeatherString++++++++++++++++++++");
        mWeatherHandle = new WeatherHandle();
        mWeatherInfo = mWeatherHandle.readXML(resultString);
        if (loadHandler != null) {
            Message message = loadHandler.obtainMessage();
            message.what = 5;
            loadHandler.sendMessage(message);
        }
    }

    /**
     * Forwards visibility to the current child page, because pages in a pager do not get it
     * themselves. On becoming visible it restarts the ticker, checks the weather and snaps the
     * banner back to a proper page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(null, "setUserVisibleHint++++++++++++++++++++111 " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (mNewsFragments != null && mNewsFragments.size() > 0) {
            mNewsFragments.get(currentTabId).setUserVisibleHint(isVisibleToUser);
        }

        if (isVisibleToUser) {
            if (mHeadlineInfo != null && mHeadlineInfo.size() > 0 && mUpview != null) {
                if (!mUpview.isFlipping()) {
                    mUpview.startFlipping();
                }
            }
            getWeather();
            if (newBannerAdapter != null)
                newBannerAdapter.snapToCorrectPage();
        }
    }

    /**
     * Repeats the visible-state work of setUserVisibleHint for the resume case. getWeather's
     * ten-minute limit keeps this from adding requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mHeadlineInfo != null && mHeadlineInfo.size() > 0 && mUpview != null) {
            if (!mUpview.isFlipping()) {
                mUpview.startFlipping();
            }
        }
        getWeather();
        if (newBannerAdapter != null)
            newBannerAdapter.snapToCorrectPage();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The flag is set before the queue is cleared, so any message a worker thread posts afterwards
     * is dropped in handleMessage.
     */
    @Override
    public void onDestroy() {
        mDestroyed = true;
        if (loadHandler != null)
            loadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for message 5. Success loads the icon (Glide caches the decoded
     * resource on disk), sets both temperature texts and records the time. A null mWeatherInfo or
     * any exception resets the time to 0, so the ten-minute limit does not block a retry.
     */
    private void updateWeather() {

        if (mWeatherInfo != null) {

            LogUtils.e(null, "oldWidURL = " + oldWidURL);
            LogUtils.e(null, "mTemperatureTxt.getText().toString() = " + mTemperatureTxt.getText().toString());
            LogUtils.e(null, "mTemperatureLimitsTxt.getText().toString() = " + mTemperatureLimitsTxt.getText().toString());
            LogUtils.e(null, "==================================================");
            LogUtils.e(null, "temperature = " + mWeatherInfo.temperature);
            LogUtils.e(null, "widURL = " + mWeatherInfo.widURL);
            LogUtils.e(null, "temperature_limits = " + mWeatherInfo.temperature_limits);

        }

        try {
            if (mWeatherInfo != null) {
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with((BaseActivity) mContext).load(mWeatherInfo.widURL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mWeatherImg);
                }
                oldWidURL = mWeatherInfo.widURL;
                mTemperatureTxt.setText(mWeatherInfo.temperature);
                mTemperatureLimitsTxt.setText(mWeatherInfo.temperature_limits);
                MyApplication.getInstance().lastGetWeatherTime = System.currentTimeMillis();
                LogUtils.e(null, "change!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + MyApplication.getInstance().lastGetWeatherTime);
            } else {
                MyApplication.getInstance().lastGetWeatherTime = 0;
            }
        } catch (Exception e) {
            LogUtils.e("WLH", "e = " + e);
            MyApplication.getInstance().lastGetWeatherTime = 0;
        }

    }


    /**
     * RefreshListener callback from child pages. It ends the pull-to-refresh spinner whatever the
     * state is.
     */
    @Override
    public void sendMessage(boolean state) {
        mRefreshLayout.finishRefresh();
    }

    /**
     * The right button and the search box both open SearchActivity with the hint text as "keyword"
     * and request code 500. The more button opens ListenFreelyActivity.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
     * one.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.btn_right:
            case R.id.ly_search:

                intent.setClass(mContext, SearchActivity.class);
                bundle.putString("keyword", mSearchTxt.getText().toString());
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 500);
                break;
            case R.id.btn_more:
                intent.setClass(mContext, ListenFreelyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Turns the intent's data URI into a file path with FileUtils.getRealPath and only logs it.
     */
    private void handleSingleDocument(Intent data) {

        Uri uri = data.getData();

        String filePath = FileUtils.getRealPath(mContext, uri);
        LogUtils.e(null, "filePath = " + filePath);

    }

    /**
     * With a connection, a 15 s timeout message is queued and one combined request built from
     * mUrls runs on the pool. A good reply is cached under "HomeFragment" and posted as message
     * 10. Without a reply it falls back to that cache, and with no cache either it posts 1024.
     * Offline, the cache is read right here on the calling thread.
     */
    private void LoadHomePage() {
        LogUtils.e(null, "LoadHomePage++++++++++++++++++++");
        String cacheString;
        if (Utils.isConnect(mContext)) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 999;
            loadHandler.sendMessageDelayed(msg, 15000);

            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }

            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    // The message is taken from the pool before the fetch so that its code and
                    // payload can be filled in on every branch below.
                    Message msg = loadHandler.obtainMessage();
                    String resultString = null;
                    try {
                        String url = FusionUtil.buildURL(mUrls);
                        String urlString = Utils.changeURL(url, (BaseActivity) mContext, false);
                        resultString = loadtask.GetString(urlString);
                        msg.arg2 = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    // GetURLString reports a failed fetch as the text "getStringError", so both
                    // that and null lead to the cached copy.
                    if (resultString == null || resultString.equals("getStringError")) {

                        String cacheString = Cache.with(MyApplication.getInstance())//参数Context.
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))     //自定义路径保存缓存(可选)
                                .getCache("HomeFragment", String.class);            //通过key拿value.

                        LogUtils.e("WLH", "use cacheString ");
                        if (cacheString != null && !cacheString.equals("")) {
                            msg.what = 10;
                            msg.obj = cacheString;
                            loadHandler.sendMessage(msg);
                        } else {
                            msg.what = 1024;
                            loadHandler.sendMessage(msg);
                        }
                    } else {
                        // Only a real reply replaces the cache, so a failed refresh keeps the last
                        // good copy.
                        Cache.with(MyApplication.getInstance())//参数Context.
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))       //自定义路径保存缓存(可选)
                                .saveCache("HomeFragment", resultString);      //保存string缓存.

                        msg.what = 10;
                        msg.obj = resultString;
                        loadHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            cacheString = Cache.with(MyApplication.getInstance())//参数Context.
                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))     //自定义路径保存缓存(可选)
                    .getCache("HomeFragment", String.class);            //通过key拿value.

            LogUtils.e("WLH", "use cacheString ");
            if (cacheString != null && !cacheString.equals("")) {
                Message msg = loadHandler.obtainMessage();
                msg.what = 10;
                msg.obj = cacheString;
                loadHandler.sendMessage(msg);
            } else {
                // Offline with nothing cached: only the offline layer and a no-connection toast,
                // and no timeout is queued.
                mOffLineLy.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
            }
        }
    }

    /**
     * Parses on the handler thread, then posts message 1 instead of updating the banner directly,
     * so the banner is built after the current loop over results has finished.
     */
    private void LoadGalleryV2(String resultString) {
        LogUtils.e(null, "LoadGalleryV2++++++++++++++++++++");
        mGalleryHandle = new GalleryHandle(mContext);
        mGalleryInfos = mGalleryHandle.readXML(resultString);
        Message msg = loadHandler.obtainMessage();
        msg.what = 1;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Same pattern for the grid: parse now, lay out in message 2.
     */
    private void LoadGridviewV2(String resultString) {
        LogUtils.e(null, "LoadGridviewV2++++++++++++++++++++");
        mGridHandle = new GridViewHandle(mContext);
        mGridViewInfo = mGridHandle.readXML(resultString);
        Message msg = loadHandler.obtainMessage();
        msg.what = 2;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Reads the headline list from the slideshow reply and sets the ticker's title image before
     * message 4 builds the rows.
     */
    private void LoadUpViewV2(String resultString) {
        LogUtils.e(null, "LoadUpViewV2++++++++++++++++++++");
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with((BaseActivity) mContext).load(R.drawable.highlight_pic_title).into(mUpImg);
        }
        mHeadlineHandle = new HeadlineHandle(mContext);
        mHeadlineInfo = mHeadlineHandle.readPicInfo(resultString);
        Message msg = loadHandler.obtainMessage();
        msg.what = 4;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);

    }

    /**
     * Builds the tabs only once: after the first success mNewsTypeInfo and mNewsFragments are
     * non-empty, so later replies are not parsed and the current tabs and pages are kept.
     */
    private void LoadTabV2(String resultString) {
        LogUtils.e(null, "LoadTabV2++++++++++++++++++++");
        if (mNewsTypeInfo == null || mNewsTypeInfo.size() <= 0 || mNewsFragments == null || mNewsFragments.size() <= 0) {
            LogUtils.e(null, "LoadTabV2++++++++++++++++++++2");
            mNewsTypeHandle = new NewsTypeHandle(mContext);
            mNewsTypeInfo = mNewsTypeHandle.readXML(resultString);
            Message msg = loadHandler.obtainMessage();
            msg.what = 3;
            msg.arg2 = 1;
            loadHandler.sendMessage(msg);
        }
    }

}
