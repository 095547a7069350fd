/*
 * Loads and shows the home screen: a header with background, weather and buttons, above a pager of
 * news-list tabs. initView sizes the header views and then either replays results the application
 * already holds (message 11) or calls LoadHomePage. LoadHomePage fetches one fused request for the
 * three URLs in mUrls on an executor thread, caches it, falls back to that cache, and posts
 * message 10. loadHandler then sends each result, by matching its FusionURL against mUrls
 * positions 0, 1 and 2, to the grid parser (message 2, header background), the tab parser (message
 * 3, fragments and tabs) or the weather parser (message 5, updateWeather). Weather is also fetched
 * alone by getWeather, at most once per 10 minutes through the application-wide
 * lastGetWeatherTime. mUrls, filled by initData, must be in place before any response is
 * dispatched.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.BrowserActivity;
import com.zalbedor.inliuzhou.Activity.ListenFreelyActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Adapter.NewContentPagerAdapter;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.Model.WeatherInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsTypeHandle;
import com.zalbedor.inliuzhou.XmlHandle.WeatherHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeFragmentV2 extends BaseFragment implements View.OnClickListener {

    //栏目列表
    private TabLayout mTabLy;
    /**
     * Pager holding one child fragment per tab; its pages are rebuilt in message 3.
     */
    private ViewPagerSlide mContentVp;
    private NewContentPagerAdapter contentAdapter;
    /**
     * Child fragments in tab order; cleared and refilled each time message 3 runs, so tab
     * positions and list indexes line up.
     */
    private ArrayList<Fragment> mNewsFragments = new ArrayList<>();
    /**
     * Parsed tab entries; entries with a null ID produce neither a fragment nor a tab.
     */
    private ArrayList<NewsType> mNewsTypeInfo;
    /**
     * Fixed order: position 0 is the nav/grid request, 1 the tab list, 2 the weather URL; the
     * handler depends on these positions.
     */
    private ArrayList<String> mUrls;
    /**
     * Parsers are recreated per call, so these fields only hold the last parser and its result.
     */
    private GridViewHandle mGridHandle;
    private GridViewInfo mGridViewInfo;
    private WeatherHandle mWeatherHandle;
    private NewsTypeHandle mNewsTypeHandle;
    //顶部
    private AppBarLayout mAppBarLayout;
    /**
     * Title background that is hidden once the app bar is fully collapsed.
     */
    private RelativeLayout mTopBackground;
    private LinearLayout mTopLy;
    private RelativeLayout mSearchLay;
    private ImageView mSearchBtn;
    private TextView mSearchTxt;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Each header button is sized through Utils.setSize and Utils.setMargins in initView and
     * handled by onClick.
     */
    private ImageView mMoreBtn;
    //天气
    private WeatherInfo mWeatherInfo;
    /**
     * Weather widgets filled by updateWeather.
     */
    private LinearLayout mWeatherLy;
    private ImageView mWeatherImg;
    private TextView mTemperatureTxt;
    private TextView mTemperatureLimitsTxt;
    //错误提示
    private RelativeLayout mOffLineLy;
    //监测
    private String oldWidURL = "";
    //请求
    private GetURLString loadtask = null;
    /**
     * Created lazily by getWeather or LoadHomePage and shared by both; a cached pool, so each
     * submitted request can get its own thread.
     */
    private ExecutorService executorService = null;
    /**
     * Index of the selected tab and of its child fragment; -1 until message 3 picks a tab.
     */
    private int currentTabId = -1;
    /**
     * Set in onDestroy; makes handleMessage drop anything posted later by still-running executor
     * tasks.
     */
    private boolean mDestroyed = false;

    /**
     * Builds the request list once; later calls keep the existing list because of the
     * null-or-empty check.
     */
    public void initData() {
        super.initData();
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            // The cid comes from the hosting BaseActivity, so mContext must be a BaseActivity.
            mUrls.add("Get_Nav_V9.aspx?cid=" + ((BaseActivity) mContext).cid);// 广场
            mUrls.add("Get_Index_News_Category_V3.aspx");// 右边页签
            mUrls.add("https://a.newsapp.example/ajax/tq.aspx"); // 天气
        }
    }

    /**
     * Inflates the layout, sizes every header part relative to mScreenWidth, wires the click
     * handlers and then starts loading data.
     */
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home_v2, container, false);

        mTopLy = mView.findViewById(R.id.lay_top);
        // All sizes here go through Utils.setSize/Utils.setMargins with the screen width, so the
        // layout scales with the device rather than using fixed pixels.
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        int statusBarHeight = 0;
        //沉浸式 增加状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The height is read from the platform's "status_bar_height" dimen; if it is absent
            // statusBarHeight stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout statusBarSpacer = mView.findViewById(R.id.toptop);
            // The spacer view gets the full display width and the status bar height, so the header
            // content starts below the status bar.
            statusBarSpacer.setLayoutParams(new RelativeLayout.LayoutParams(((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight));
        }

        mTopBackground = mView.findViewById(R.id.lay_title);
        mAppBarLayout = mView.findViewById(R.id.abl_head);
        //高度加上状态栏高度
        int deltHeight = statusBarHeight * 360;
        LogUtils.e("WXY", "mAppBarLayout height = " + (deltHeight / mScreenWidth + 86));
        Utils.setSize(mAppBarLayout, 5, mScreenWidth, 360, deltHeight / mScreenWidth + 86);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Fully collapsed means the offset's size has reached the total scroll range;
                    // only then is the title background hidden.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mTopBackground.setVisibility(View.INVISIBLE);
                    } else {
                        mTopBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //天气
        mWeatherImg = mView.findViewById(R.id.img_weather);
        Utils.setSize(mWeatherImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mWeatherImg, 1, mScreenWidth, 12, 0, 2, 0);
        // Night mode dims the weather icon to 70% opacity.
        if (Utils.isNightMode(currentNightMode))
            mWeatherImg.setAlpha(0.7f);
        else
            mWeatherImg.setAlpha(1.0f);

        mWeatherLy = mView.findViewById(R.id.ly_weather);
        Utils.setSize(mWeatherLy, 1, mScreenWidth, 35, 35);
        Utils.setMargins(mWeatherLy, 1, mScreenWidth, 0, 0, 0, 0);
        mTemperatureTxt = mView.findViewById(R.id.txt_temperature);
        mTemperatureLimitsTxt = mView.findViewById(R.id.temperature_limits);
        //搜索
        mSearchLay = mView.findViewById(R.id.ly_search);
        Utils.setSize(mSearchLay, 1, mScreenWidth, -1, 29);
        Utils.setMargins(mSearchLay, 1, mScreenWidth, 14, 0, 14, 0);
        mSearchLay.setOnClickListener(this);
        mSearchBtn = mView.findViewById(R.id.search_txt_imageView);
        Utils.setSize(mSearchBtn, 2, mScreenWidth, 19, 19);
        Utils.setMargins(mSearchBtn, 2, mScreenWidth, 0, 0, 7, 0);
        mSearchTxt = mView.findViewById(R.id.txt_search);
        mSearchTxt.setText("搜搜柳州事");
        //夜间模式
        if (Utils.isNightMode(currentNightMode)) {
            mSearchTxt.setAlpha(0.6f);
            mSearchBtn.setAlpha(0.6f);
        } else {
            mSearchLay.getBackground().setAlpha(39);
            mSearchTxt.setAlpha(0.6f);
            mSearchBtn.setAlpha(0.6f);
        }
        //右边按钮
        mRightBtn = mView.findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 1, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        //右边最右按钮
        mMoreBtn = (ImageView) mView.findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMoreBtn, 1, mScreenWidth, 0, 0, 12, 0);
        mMoreBtn.setOnClickListener(this);
        //检查是否出错 图

        mOffLineLy = mView.findViewById(R.id.lay_offline);

        // Tapping the offline layout retries everything: the weather timestamp is reset to 0 so
        // the next getWeather is not throttled, and LoadHomePage re-sends the fused request.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().lastGetWeatherTime = 0;
                LoadHomePage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView Img_offline = mView.findViewById(R.id.img_offline);
        Utils.setSize(Img_offline, 2, mScreenWidth, 144, 144);
        Utils.setMargins(Img_offline, 2, mScreenWidth, 0, 176, 0, 0);

        mTabLy = mView.findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);
        //tab内容
        mContentVp = mView.findViewById(R.id.vp_content);
        // When the application already holds fused results, message 11 replays them. Posting it
        // lets processing run after initView has returned the view, not during inflation.
        if (MyApplication.getInstance().preHomePageResultsV2 != null && MyApplication.getInstance().preHomePageResultsV2.size() > 0) {
            LogUtils.e(null, "use preHomePageResultsV2++++++++++++++++++++");
            Message message = loadHandler.obtainMessage();
            message.what = 11;
            loadHandler.sendMessage(message);
        } else {
            //开始加载
            LoadHomePage();
        }

        return mView;
    }

    /**
     * 天气
     */
    private void getWeather() {
        LogUtils.e(null, "getWeaher++++++++++++++++++++");
        LogUtils.e(null, "System.currentTimeMillis() = " + System.currentTimeMillis());
        LogUtils.e(null, "MyApplication.getInstance().lastGetWeatherTime = " + MyApplication.getInstance().lastGetWeatherTime);
        LogUtils.e(null, "(System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) = " + (System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime));
        //如果是10分钟内
        if (System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime < 10 * 60 * 1000) {
            LogUtils.e(null, "不足10分钟！");
            return;
        }

        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }

        if (loadtask == null)
            loadtask = new GetURLString();

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message startmessage = loadHandler.obtainMessage();

                String s = null;

                try {
                    String wholestring = Utils.changeURL("https://a.newsapp.example/ajax/tq.aspx", (BaseActivity) mContext, false);
                    s = loadtask.GetString(wholestring);
                } catch (IOException e) {
                    e.printStackTrace();

                }
                LogUtils.e("WLH", "s = " + s);
                // GetString's "getStringError" result counts as a failure, just like a null from
                // an IOException.
                if (s == null || s.equals("getStringError")) {
                    //从缓存中读数据
                    String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("https://a.newsapp.example/ajax/tq.aspx", String.class);
                    LogUtils.e("WLH", "cacheString = " + cacheString);
                    // With no cached copy either, the timestamp is reset so the next getWeather
                    // tries the network again.
                    if (cacheString == null || cacheString.equals("")) {
                        MyApplication.getInstance().lastGetWeatherTime = 0;
                    } else {
                        readWeatherString(cacheString);
                    }
                } else {
                    // The fresh response is saved before parsing so a later network failure can
                    // fall back to it.
                    Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("https://a.newsapp.example/ajax/tq.aspx", s);
                    readWeatherString(s);

                }
            }
        });

    }

    /**
     * Parses weather text into mWeatherInfo and posts message 5. It is called from the executor
     * thread (getWeather) and from the handler (messages 10 and 11), so the UI is only touched
     * later in updateWeather on the handler's thread.
     */
    private void readWeatherString(String str) {
        LogUtils.e(null, "readWeatherString++++++++++++++++++++");

        mWeatherHandle = new WeatherHandle();
        mWeatherInfo = mWeatherHandle.readXML(str);

        if (loadHandler != null) {
            Message updatemsg = loadHandler.obtainMessage();
            updatemsg.what = 5;
            loadHandler.sendMessage(updatemsg);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(null, "setUserVisibleHint++++++++++++++++++++111 " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        //通知子Fragment，主Fragment是否可见
        if (mNewsFragments != null && mNewsFragments.size() > 0) {
            mNewsFragments.get(currentTabId).setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            getWeather();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume tries a weather refresh; getWeather's throttle decides whether a request is
        // actually sent.
        getWeather();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //实例化Handler的类必须要将Handler清除，避免内存泄露
        mDestroyed = true;
        if (loadHandler != null) {
            // A null token removes every pending message, including a scheduled 999 timeout.
            loadHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Shows mWeatherInfo. A non-null result sets lastGetWeatherTime to now, which starts the
     * 10-minute throttle. A null result, or any exception while showing it, resets the timestamp
     * to 0 so the next getWeather fetches again.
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
                    if (GlideLoadUtils.checkGlideLoad(mContext))
                        Glide.with((BaseActivity) mContext).load(mWeatherInfo.widURL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mWeatherImg);
                // oldWidURL only records the last icon URL shown; it is read nowhere but the log
                // above.
                oldWidURL = mWeatherInfo.widURL;
                mTemperatureTxt.setText(mWeatherInfo.temperature);
                mTemperatureLimitsTxt.setText(mWeatherInfo.temperature_limits);
                //变更获取天气的时间
                MyApplication.getInstance().lastGetWeatherTime = System.currentTimeMillis();
                LogUtils.e(null, "change!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + MyApplication.getInstance().lastGetWeatherTime);
            } else
                MyApplication.getInstance().lastGetWeatherTime = 0;

        } catch (Exception e) {
            LogUtils.e("WLH", "e = " + e);
            MyApplication.getInstance().lastGetWeatherTime = 0;
        }
    }

    /**
     * Created without a Looper argument, so messages run on the thread that constructs the
     * fragment. Codes used here: 5 weather ready, 1024 no response and no cache, 2 grid parsed, 3
     * tabs parsed, 999 load timeout, 10 fused response text, 11 preloaded results.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LogUtils.e("WLH", "msg.what = " + msg.what);
            // Tasks still running on the executor may post after onDestroy.
            if (mDestroyed) {
                return;
            }
            switch (msg.what) {
                case 5:
                    updateWeather();
                    break;
                // Posted by LoadHomePage when neither the network nor the cache gave any text.
                case 1024:

                    mOffLineLy.setVisibility(View.VISIBLE);
                    if (isAdded())
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    break;
                // Header styling from the grid info: a background image URL is tried first, then a
                // color string, then the default drawable.
                case 2:

                    // An arg2 of -1 marks a failed load and shows the offline layout;
                    // LoadGridviewV2 posts 1.
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mGridViewInfo != null) {
                            LogUtils.e("WLH", "  mGridViewInfo.index_top_Background = " + mGridViewInfo.index_top_Background);
                            LogUtils.e("WLH", "  mGridViewInfo.index_top_Background_Color = " + mGridViewInfo.index_top_Background_Color);
                            //前景背景
                            if (mGridViewInfo.index_top_Background != null && !mGridViewInfo.index_top_Background.equals("")) {
                                try {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        // Glide delivers the image later, so the background and
                                        // its night or day alpha are set again inside
                                        // onResourceReady.
                                        Glide.with((BaseActivity) mContext).load(mGridViewInfo.index_top_Background).into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                mAppBarLayout.setBackground(resource);
                                                if (Utils.isNightMode(currentNightMode)) {
                                                    mAppBarLayout.getBackground().setAlpha(179);
                                                } else {
                                                    mAppBarLayout.getBackground().setAlpha(255);
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {

                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("WLH", "  mGridViewInfo.index_top_Background = " + mGridViewInfo.index_top_Background);
                                    LogUtils.e(null, "e = " + e);
                                }
                            }
                            else {
                                if (mGridViewInfo.index_top_Background_Color != null && !mGridViewInfo.index_top_Background_Color.equals("")) {
                                    try {
                                        // Color.parseColor throws on a malformed string; the catch
                                        // only logs, so the app bar keeps its previous background.
                                        mAppBarLayout.setBackgroundColor(Color.parseColor(mGridViewInfo.index_top_Background_Color));
                                    } catch (Exception e) {
                                        LogUtils.e("WLH", "  mGridViewInfo.index_top_Background_Color = " + mGridViewInfo.index_top_Background_Color);
                                        LogUtils.e(null, "e = " + e);
                                    }
                                } else
                                    mAppBarLayout.setBackgroundResource(R.drawable.bg_head_home);
                            }
                            // Applies night (179 of 255, about 70%) or full opacity to whatever
                            // background is set at this moment; an image arriving later gets the
                            // same treatment in its callback.
                            if (Utils.isNightMode(currentNightMode)) {
                                mAppBarLayout.getBackground().setAlpha(179);
                            } else {
                                mAppBarLayout.getBackground().setAlpha(255);
                            }
                            mAppBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (isAdded())
                                ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                        }

                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));

                    }

                    break;
                case 3:

                    // Rebuilds the tab strip and pager from mNewsTypeInfo. The old fragments, tabs
                    // and listeners are cleared first, so running this again does not stack
                    // duplicates.
                    if (msg.arg2 != -1 && (mNewsTypeInfo != null)) {
                        mOffLineLy.setVisibility(View.GONE);
                        mNewsFragments.clear();
                        //tab内容
                        mTabLy.removeAllTabs();
                        mTabLy.clearOnTabSelectedListeners();
                        currentTabId = -1;
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            LogUtils.e("WLH", "mNewsTypeInfo = " + mNewsTypeInfo.get(i).toString());
                            if (mNewsTypeInfo.get(i).ID == null)
                                continue;
                            // IDs are parsed as integers: -1 and -2 get a plain empty Fragment, -3
                            // a LiveListFragment, and any other value a NewsListFragment that
                            // receives the entry's ID as "cid" and its Type as "type".
                            if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -1) {
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -2) {
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -3) {
                                LiveListFragment newsListFragment = new LiveListFragment();
                                mNewsFragments.add(newsListFragment);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("cid", mNewsTypeInfo.get(i).ID);
                                bundle.putString("type", mNewsTypeInfo.get(i).Type);
                                NewsListFragment newsListFragment = new NewsListFragment();
                                newsListFragment.setArguments(bundle);
                                mNewsFragments.add(newsListFragment);
                            }
                        }

                        // A new adapter is created each time over the refreshed list, using the
                        // child fragment manager so the pages are owned by this fragment.
                        contentAdapter = new NewContentPagerAdapter(getChildFragmentManager(), 1, mNewsFragments);
                        mContentVp.setAdapter(contentAdapter);

                        contentAdapter.notifyDataSetChanged();

                        // Tabs are generated from the pager's adapter, so they follow
                        // mNewsFragments' order, not mNewsTypeInfo's.
                        mTabLy.setupWithViewPager(mContentVp);
                        // tabIndex counts only entries with an ID, keeping tab positions aligned
                        // with fragments. Example: entries [ID 5, ID null, ID 99999] yield two
                        // fragments; the 99999 entry maps to tab 1, which becomes currentTabId.
                        int tabIndex = 0;
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            // Entries with a null ID got no fragment, so they have no tab either.
                            if (mNewsTypeInfo.get(i).ID == null)
                                continue;
                            TabLayout.Tab tab = mTabLy.getTabAt(tabIndex);
                            if (tab == null) {
                                break;
                            }
                            // Each tab gets the custom layout; its label is the trimmed CIDString
                            // and its tag is the tab position. All tabs start dimmed to 60%.
                            tab.setCustomView(R.layout.item_tab_layout_home_news_type);
                            TextView item_tv = tab.getCustomView().findViewById(R.id.item_tv);
                            Utils.setSize(item_tv, 2, mScreenWidth, -1, -1);
                            Utils.setMargins(item_tv, 2, mScreenWidth, 12, 0, 12, 0);
                            item_tv.setText(mNewsTypeInfo.get(i).CIDString.trim());
                            item_tv.setTag(tabIndex);
                            View img_view = tab.getCustomView().findViewById(R.id.item_iv);
                            Utils.setSize(img_view, 2, mScreenWidth, 17, 2);
                            item_tv.setAlpha(0.6f);
                            img_view.setAlpha(0.6f);
                            // The entry with ID "99999" becomes the starting tab; if several have
                            // it, the last one wins.
                            if (mNewsTypeInfo.get(i).ID.equals("99999")) {
                                img_view.setVisibility(View.VISIBLE);
                                item_tv.setAlpha(1.0f);
                                img_view.setAlpha(1.0f);
                                currentTabId = tabIndex;
                                mContentVp.setCurrentItem(currentTabId);
                            }
                            tabIndex++;
                        }

                        // With no "99999" entry, the first tab is highlighted and selected
                        // instead.
                        if (currentTabId == -1) {
                            currentTabId = 0;
                            TabLayout.Tab tab = mTabLy.getTabAt(currentTabId);
                            if (tab == null) {
                                // With no tab at all, handling ends here and no selection listener
                                // is added.
                                super.handleMessage(msg);
                                return;
                            }
                            TextView item_tv = tab.getCustomView().findViewById(R.id.item_tv);

                            View img_view = tab.getCustomView().findViewById(R.id.item_iv);
                            img_view.setVisibility(View.VISIBLE);
                            item_tv.setAlpha(1.0f);
                            img_view.setAlpha(1.0f);
                            mContentVp.setCurrentItem(currentTabId);
                        }

                        // Selection styling: the selected tab shows its indicator at full opacity
                        // and updates currentTabId, and the tab being left is dimmed to 60% with
                        // its indicator hidden. Tabs without a custom view are only tracked.
                        mTabLy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                if (tab.getCustomView() == null) {
                                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                } else {
                                    TextView item_tv = tab.getCustomView().findViewById(R.id.item_tv);

                                    View img_view = tab.getCustomView().findViewById(R.id.item_iv);
                                    img_view.setVisibility(View.VISIBLE);
                                    item_tv.setAlpha(1.0f);
                                    img_view.setAlpha(1.0f);
                                    currentTabId = mTabLy.getSelectedTabPosition();
                                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                if (tab.getCustomView() == null) {

                                } else {
                                    TextView item_tv = tab.getCustomView().findViewById(R.id.item_tv);

                                    View img_view = tab.getCustomView().findViewById(R.id.item_iv);
                                    img_view.setVisibility(View.INVISIBLE);
                                    item_tv.setAlpha(0.6f);
                                    img_view.setAlpha(0.6f);
                                }
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Fires 15 seconds after LoadHomePage starts a network load, unless message 10 or
                // 11 removed it first.
                case 999:
                    LogUtils.e(null, "3999999999999999999999获取数据时间过长8");
                    if (isAdded())
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                // Splits the fused response into per-URL results and sends each to its parser.
                case 10:
                    //获取一个总的栏目+名头+首页Tab列表
                    loadHandler.removeMessages(999);
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            FusionHandle fusionHandle = new FusionHandle();
                            ArrayList<FusionResult> mResults;
                            mResults = fusionHandle.readXML(msg.obj.toString());
                            LogUtils.e("WLH", "mResults.size()  = " + mResults.size());

                            for (FusionResult result : mResults) {
                                LogUtils.e("WLH", "result  = " + result.toString());
                                // A result belongs to a request when its FusionURL is a substring
                                // of that mUrls entry, checked in the order 0, 1, 2.
                                if (mUrls.get(0).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        LoadGridviewV2(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded())
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        // This break leaves the for loop, so results after a
                                        // failed grid or tab result are not processed.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        LoadTabV2(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded())
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                } else if (mUrls.get(2).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        // Weather results are only used when state is 1; any other
                                        // state is ignored without showing an error.
                                        readWeatherString(result.XMLContent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            mOffLineLy.setVisibility(View.VISIBLE);
                            if (isAdded())
                                ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }

                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Same dispatch as message 10, but over the results the application already holds.
                case 11:
                    loadHandler.removeMessages(999);
                    ArrayList<FusionResult> arrayResult = new ArrayList<>();
                    // The shared list is copied first, so the loop works on a snapshot.
                    arrayResult.addAll(MyApplication.getInstance().preHomePageResultsV2);
                    for (FusionResult result : arrayResult) {
                        LogUtils.e("WLH", "result  = " + result.toString());
                        if (mUrls.get(0).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                LoadGridviewV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded())
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                break;
                            }
                        } else if (mUrls.get(1).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                LoadTabV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded())
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                break;
                            }
                        } else if (mUrls.get(2).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                readWeatherString(result.XMLContent);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent = new Intent();
        bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_right:
                //看电视
                intent.setClass(mContext, BrowserActivity.class);
                // BrowserActivity reads the page ID, title and URL from these extras.
                bundle.putInt("nID", 0);
                bundle.putString("nString", "看电视");
                bundle.putString("nURL", "https://a.newsapp.example/tv/watchtv/Default.aspx?title=kandianshi&top_images=https://a.newsapp.example/tv/watchtv/images/kandianshi.png");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.btn_more:
                //自由收听
                intent.setClass(mContext, ListenFreelyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.ly_search:
                intent.setClass(mContext, SearchActivity.class);
                // The search box's current text is passed on as "keyword", and the activity is
                // started with request code 500.
                bundle.putString("keyword", mSearchTxt.getText().toString());
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 500);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Loads the fused home data. When connected, the request runs on the executor and a 15-second
     * timeout (999) is armed. When offline, the cached copy is read at once on the calling thread.
     * Either way, text reaches the handler as message 10.
     */
    private void LoadHomePage() {
        LogUtils.e(null, "LoadHomePage++++++++++++++++++++");
        if (Utils.isConnect(mContext)) {
            Message dataOvertime = loadHandler.obtainMessage();
            dataOvertime.what = 999;
            // The timeout is armed before submitting, so even a request that never returns ends in
            // the offline layout.
            loadHandler.sendMessageDelayed(dataOvertime, 15000L);

            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }

            if (loadtask == null)
                loadtask = new GetURLString();

            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message startmessage = loadHandler.obtainMessage();
                    String s = null;

                    try {
                        // One request covers all mUrls entries: FusionUtil.buildURL combines them,
                        // and Utils.changeURL gives the final URL.
                        String wholestring = Utils.changeURL(FusionUtil.buildURL(mUrls), (BaseActivity) mContext, false);
                        s = loadtask.GetString(wholestring);
                        startmessage.arg2 = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        startmessage.arg2 = -1;
                    }

                    // A null or "getStringError" result falls back to the cache stored under the
                    // key "HomeFragmentV2"; if that is empty too, message 1024 is posted.
                    if (s == null || s.equals("getStringError")) {
                        //从缓存中读数据
                        String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("HomeFragmentV2", String.class);
                        LogUtils.e("WLH", "use cacheString ");
                        if (cacheString == null || cacheString.equals("")) {
                            startmessage.what = 1024;
                            loadHandler.sendMessage(startmessage);
                        } else {
                            startmessage.what = 10;
                            startmessage.obj = cacheString;
                            loadHandler.sendMessage(startmessage);
                        }
                    } else {
                        // A good response replaces the cached copy before it is dispatched.
                        Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("HomeFragmentV2", s);
                        startmessage.what = 10;
                        startmessage.obj = s;
                        loadHandler.sendMessage(startmessage);
                    }
                }
            });
        } else {
            //从缓存中读数据
            String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("HomeFragmentV2", String.class);
            LogUtils.e("WLH", "use cacheString ");
            if (cacheString == null || cacheString.equals("")) {
                mOffLineLy.setVisibility(View.VISIBLE);
                if (isAdded())
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            } else {
                Message startmessage = loadHandler.obtainMessage();
                startmessage.what = 10;
                startmessage.obj = cacheString;
                loadHandler.sendMessage(startmessage);
            }
        }
    }

    /**
     * Parses the grid XML on the calling thread (the handler, in every shown caller), then posts
     * message 2 with arg2 1 so the header styling runs as a separate queued step.
     */
    private void LoadGridviewV2(String s) {
        LogUtils.e(null, "LoadGridviewV2++++++++++++++++++++");

        mGridHandle = new GridViewHandle(mContext);
        mGridViewInfo = mGridHandle.readXML(s);

        Message msg = loadHandler.obtainMessage();
        msg.what = 2;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Parses the tab list and posts message 3, but only when no tabs exist yet, meaning
     * mNewsTypeInfo is null or empty or mNewsFragments is null or empty. Once tabs are built,
     * later responses leave them unchanged.
     */
    private void LoadTabV2(String s) {
        LogUtils.e(null, "LoadTabV2++++++++++++++++++++");
        //防止重复生成多个tabLayout
        if (!(mNewsTypeInfo != null && mNewsTypeInfo.size() > 0 && mNewsFragments != null) || (mNewsFragments.size() <= 0)) {
            LogUtils.e(null, "LoadTabV2++++++++++++++++++++2");
            mNewsTypeHandle = new NewsTypeHandle(mContext);
            mNewsTypeInfo = mNewsTypeHandle.readXML(s);

            Message msg = loadHandler.obtainMessage();
            msg.what = 3;
            msg.arg2 = 1;
            loadHandler.sendMessage(msg);
        }


    }


}
