/*
 * Builds the home screen: a header with weather, search and shortcut buttons over a two-page
 * pager, whose first page is an in-app web page and whose second is the news list. On creation it
 * uses results the application already holds, or calls LoadHomePage, which fetches the three
 * endpoints in mUrls as one combined request on a worker thread and falls back to a disk cache.
 * Every worker result is posted to loadHandler, which updates the views. Case 10 or 11 sends each
 * combined result to LoadTap (header styling and tab titles) or readWeatherString (weather).
 * getWeather refreshes the weather alone and is throttled by a timestamp stored on the application
 * object.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.BrowserActivity;
import com.zalbedor.inliuzhou.Activity.ListenFreelyActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Adapter.NewContentPagerAdapter;
import com.zalbedor.inliuzhou.Model.DoubleIndexTapInfo;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.WeatherInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.DoubleIndexTapHandle;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.WeatherHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The screen fragment that also handles clicks for the header views, tab labels and search bar
 * registered in initView.
 */
public class HomeFragmentV3 extends BaseFragment implements View.OnClickListener {
    /**
     * Endpoint list whose order is relied on: index 0 is the tab/header config, 1 the news
     * category and 2 the weather. loadHandler matches each combined result to one of these by
     * index.
     */
    private ArrayList<String> mUrls;

    private RelativeLayout mTopLy;
    private LinearLayout mWeatherLy;
    private RelativeLayout mTopBackground;

    private LinearLayout mSearchLay;
    private TextView mSearchTxt;

    private ViewPagerSlide mContentVp;
    private NewContentPagerAdapter contentAdapter;

    private TextView mTxt0, mTxt1;

    private RelativeLayout mOffLineLy;
    private ImageView mRightBtn, mMoreBtn;
    private ImageView mWeatherImg;
    private TextView mTemperatureTxt;

    /**
     * Fetcher and thread pool are created the first time getWeather or LoadHomePage needs them,
     * and are reused for later requests.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    /**
     * Index of the shown pager page, 0 for the web page and 1 for the news list. It starts at 1,
     * so the news page opens first unless the tab config's current_tab is "0".
     */
    private int currentTabId = 1;
    /**
     * Holds exactly the two pages added in initView. The positions must match currentTabId,
     * because setUserVisibleHint indexes this list with it.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    public void initData() {
        // Fills the endpoint list only when it is null or empty, so a second call keeps the
        // existing order.
        super.initData();
        //基础链接
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_Double_Index_Tap.aspx");
            mUrls.add("Get_Index_News_Category_V3.aspx");
            mUrls.add("https://a.newsapp.example/ajax/tq.aspx");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home_v3, container, false);

        mTopLy = mView.findViewById(R.id.lay_top);
        // Sizes the top bar relative to the screen width. Utils.setSize and setMargins take the
        // same numeric pattern throughout this method.
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        // From API level M on, the toptop spacer is sized to the system status bar height so the
        // header is drawn below it. If the system dimen is not found, the height stays 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight1 = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout tempTop = mView.findViewById(R.id.toptop);
            tempTop.setLayoutParams(new RelativeLayout.LayoutParams(((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight1));
        }
        mTopBackground = mView.findViewById(R.id.lay_title);

        mWeatherImg = mView.findViewById(R.id.img_weather);
        Utils.setSize(mWeatherImg, 1, mScreenWidth, 17, 17);
        // In night mode the weather icon is drawn at 70% opacity. Otherwise it is fully opaque.
        if (Utils.isNightMode(currentNightMode)) {
            mWeatherImg.setAlpha((float) 0.7);
        } else {
            mWeatherImg.setAlpha(1f);
        }

        mWeatherLy = mView.findViewById(R.id.ly_weather);
        mTemperatureTxt = mView.findViewById(R.id.txt_temperature);

        mSearchLay = mView.findViewById(R.id.ly_search);
        Utils.setSize(mSearchLay, 2, mScreenWidth, -1, 29);
        Utils.setMargins(mSearchLay, 2, mScreenWidth, 12, 0, 0, 0);
        mSearchLay.setOnClickListener(this);
        View view = mView.findViewById(R.id.search_line);
        Utils.setSize(view, 1, mScreenWidth, -1, 15);
        Utils.setMargins(view, 1, mScreenWidth, 6, 0, 6, 0);
        mSearchTxt = mView.findViewById(R.id.txt_search);
        mSearchTxt.setText("搜一搜");
        // The search text is at 60% opacity in both modes. Only day mode also dims the search bar
        // background, to 39 of 255.
        if (Utils.isNightMode(currentNightMode)) {
            mSearchTxt.setAlpha((float) 0.6);
        } else {
            mSearchLay.getBackground().setAlpha(39);
            mSearchTxt.setAlpha((float) 0.6);
        }

        mRightBtn = mView.findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);

        mMoreBtn = mView.findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mMoreBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mMoreBtn.setOnClickListener(this);

        mOffLineLy = mView.findViewById(R.id.lay_offline);
        // Retry from the offline panel. Clearing lastGetWeatherTime stops the 10-minute throttle
        // in getWeather(true) from skipping the next weather fetch.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().lastGetWeatherTime = 0;
                LoadHomePage();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ImageView tempImg = mView.findViewById(R.id.img_offline);
        Utils.setSize(tempImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(tempImg, 2, mScreenWidth, 0, 176, 0, 0);

        mContentVp = mView.findViewById(R.id.vp_content);
        mContentVp.setNoScroll(true);
        mTxt0 = mView.findViewById(R.id.txt_0);
        mTxt0.setOnClickListener(this);
        mTxt1 = mView.findViewById(R.id.txt_1);
        mTxt1.setOnClickListener(this);

        // The first page loads an in-app HTML home page. The query passes the night-mode flag as
        // true or false so the page can match the theme.
        HomeBrowserFragment pageFragment0 = new HomeBrowserFragment();
        Bundle tempBundle = new Bundle();
        String tempUrl = "https://z.newsapp.example/inliuzhou/apphtml/appHome/index.html?"
                + "currentNightMode=" + Utils.isNightMode(currentNightMode);
        tempBundle.putString("nURL", tempUrl);
        pageFragment0.setArguments(tempBundle);
        mFragments.add(pageFragment0);

        NewsHomeFragment pageFragment2 = new NewsHomeFragment();
        mFragments.add(pageFragment2);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed. The other
        // page is held at a lower lifecycle state.
        contentAdapter = new NewContentPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mFragments);
        mContentVp.setAdapter(contentAdapter);
        contentAdapter.notifyDataSetChanged();

        // Applies the default or retained tab. This must run after the adapter is set, because
        // selectPage moves the pager to that item.
        selectPage(currentTabId);

        // If the application already holds combined home results, message 11 handles them on the
        // handler with no network request. Otherwise a full load starts.
        if (MyApplication.getInstance().preHomePageResultsV3 != null && MyApplication.getInstance().preHomePageResultsV3.size() > 0) {
            LogUtils.e(null, "use preHomePageResultsV3++++++++++++++++++++");
            Message message = loadHandler.obtainMessage();
            message.what = 11;
            loadHandler.sendMessage(message);
        } else {
            LoadHomePage();
        }
        return mView;
    }

    /**
     * Refreshes the weather on a worker thread. With cache true it returns early when the last
     * successful update is under 600000 ms old (10 min). For example, a call 5 minutes after an
     * update finds 300000 < 600000 and returns. With cache false it always fetches.
     */
    private void getWeather(boolean cache) {
        /**
         * cache true 如果缓存没过期可以不获取数据
         * cache false 强制获取数据
         * */
        LogUtils.e(null, "getWeather++++++++++++++++++++" + cache);
        LogUtils.e(null, "System.currentTimeMillis() = " + System.currentTimeMillis());
        LogUtils.e(null, "MyApplication.getInstance().lastGetWeatherTime = " + MyApplication.getInstance().lastGetWeatherTime);
        LogUtils.e(null, "(System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) = " + (System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime));
        // The timestamp is set only by updateWeather on success and reset to 0 on failure. A
        // failed update therefore never throttles the next attempt.
        if ((System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime < 10 * 60 * 1000) && cache) {
            LogUtils.e(null, "getWeather不足10分钟！");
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
                String keyString = null;
                Message message = loadHandler.obtainMessage();
                try {
                    String url = "https://a.newsapp.example/ajax/tq.aspx";
                    String tempString = Utils.changeURL(url, (BaseActivity) mContext, false);
                    keyString = loadtask.GetString(tempString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result or the "getStringError" marker counts as a failed fetch. The last
                // saved weather response, keyed by the weather URL, is used instead.
                if (keyString == null || keyString.equals("getStringError")) {
                    String cacheString = Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .getCache("https://a.newsapp.example/ajax/tq.aspx", String.class);
                    LogUtils.e("WLH", "cacheString = " + cacheString);
                    if (cacheString != null && !cacheString.equals("")) {
                        readWeatherString(cacheString);
                    } else {
                        // No network data and no cache, so the throttle is cleared to let the next
                        // getWeather(true) try again.
                        MyApplication.getInstance().lastGetWeatherTime = 0;
                    }
                } else {
                    // A good response is saved to the disk cache before it is parsed, so later
                    // offline calls can reuse it.
                    Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .saveCache("https://a.newsapp.example/ajax/tq.aspx", keyString);
                    readWeatherString(keyString);
                }
            }
        });
    }

    private WeatherHandle mWeatherHandle;
    private WeatherInfo mWeatherInfo;

    /**
     * Parses a weather response into mWeatherInfo and posts message 5, so updateWeather runs on
     * the handler's thread. It is called from a worker thread in getWeather and from the handler
     * in cases 10 and 11.
     */
    private void readWeatherString(String keyString) {
        LogUtils.e(null, "readWeatherString++++++++++++++++++++");
        mWeatherHandle = new WeatherHandle();
        mWeatherInfo = mWeatherHandle.readXML(keyString);
        LogUtils.e(null, "mWeatherInfo  = " + mWeatherInfo);
        if (null != loadHandler) {
            Message message = loadHandler.obtainMessage();
            message.what = 5;
            loadHandler.sendMessage(message);
        }
    }

    /**
     * Passes visibility on to the currently selected child page. When the fragment becomes visible
     * it also runs a throttled weather refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(null, "setUserVisibleHint++++++++++++++++++++111 " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (mFragments != null && mFragments.size() > 0) {
            mFragments.get(currentTabId).setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            getWeather(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume triggers a weather refresh, which the 10-minute throttle usually skips.
        getWeather(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops all pending handler messages, including the 15-second timeout (999), so no toast
        // or view change runs after the fragment is destroyed.
        if (null != loadHandler) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Holds the icon URL from the last successful weather update. It is written only in
     * updateWeather.
     */
    private String oldWidURL = "";

    /**
     * Runs on the handler's thread after message 5. It shows the weather icon and temperature only
     * when the parsed info has both an icon URL and a temperature. Otherwise, or on any exception,
     * it clears the timestamp so the next getWeather(true) fetches again.
     */
    private void updateWeather() {
        if (mWeatherInfo != null) {
            LogUtils.e(null, "oldWidURL = " + oldWidURL);
            LogUtils.e(null, "mTemperatureTxt.getText().toString() = " + mTemperatureTxt.getText().toString());
            LogUtils.e(null, "==================================================");
            LogUtils.e(null, "temperature = " + mWeatherInfo.temperature);
            LogUtils.e(null, "widURL = " + mWeatherInfo.widURL);
            LogUtils.e(null, "temperature_limits = " + mWeatherInfo.temperature_limits);
        }
        try {
            if (mWeatherInfo != null
                    && mWeatherInfo.widURL != null
                    && mWeatherInfo.temperature != null) {

                // The icon is loaded only when GlideLoadUtils.checkGlideLoad allows it for this
                // context. The temperature text and timestamp are still updated either way.
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with((BaseActivity) mContext)
                            .load(mWeatherInfo.widURL)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(mWeatherImg);
                }
                oldWidURL = mWeatherInfo.widURL;

                mTemperatureTxt.setText(mWeatherInfo.temperature);
                // Records the time of this successful update. getWeather compares against it for
                // its 10-minute throttle.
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

    @Override
    public void onClick(View v) {
        // A single Intent and Bundle are prepared up front and filled per branch. The tab labels
        // use neither.
        Intent intent = new Intent();
        Bundle tempBundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_more:
                intent.setClass(mContext, ListenFreelyActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.btn_right:
                // Opens the TV page in the in-app browser. The id, title and URL are passed as
                // nID, nString and nURL.
                intent.setClass(mContext, BrowserActivity.class);
                tempBundle.putInt("nID", 0);
                tempBundle.putString("nString", "看电视");
                String kandianshi = "https://a.newsapp.example/tv/watchtv/Default.aspx?title=kandianshi&top_images=https://a.newsapp.example/tv/watchtv/images/kandianshi.png";
                tempBundle.putString("nURL", kandianshi);
                intent.putExtras(tempBundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.txt_0:
                selectPage(0);
                break;
            case R.id.txt_1:
                selectPage(1);
                break;
            case R.id.ly_search:
                intent.setClass(mContext, SearchActivity.class);
                // The search screen receives the current search text as its keyword and is started
                // for a result with request code 500.
                tempBundle.putString("keyword", mSearchTxt.getText().toString());
                intent.putExtras(tempBundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 500);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Marks the chosen tab label as 20sp, bold and opaque, and the other as 18sp, normal and 60%
     * opaque. Only 0 and 1 are styled. The index is stored in the field and on the application
     * object, then the pager moves to that page.
     */
    private void selectPage(int position) {
        currentTabId = position;
        if (position == 0) {
            mTxt0.setTextSize(20);
            mTxt0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTxt0.setAlpha((float) 1.0);
            mTxt1.setTextSize(18);
            mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTxt1.setAlpha((float) 0.6);
        } else if (position == 1) {
            mTxt0.setTextSize(18);
            mTxt0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTxt0.setAlpha((float) 0.6);
            mTxt1.setTextSize(20);
            mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTxt1.setAlpha((float) 1.0);
        }
        MyApplication.getInstance().currentHomePage = currentTabId;
        mContentVp.setCurrentItem(currentTabId);
    }

    /**
     * Loads the combined home data. When online it arms a 15-second timeout (message 999) and
     * fetches on a worker thread, falling back to the "HomeFragmentV3" disk cache. When offline it
     * reads that cache straight away on the calling thread. Results reach the handler as message
     * 10 (data), or 1024 (fetch failed with no cache).
     */
    private void LoadHomePage() {
        LogUtils.e(null, "LoadHomePage++++++++++++++++++++");
        if (Utils.isConnect(mContext)) {
            Message message = loadHandler.obtainMessage();
            message.what = 999;
            // The timeout is cancelled only by messages 10 and 11. If the worker never posts
            // either, the offline panel appears after 15 s.
            loadHandler.sendMessageDelayed(message, 15000);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String keyString = null;
                    Message message = loadHandler.obtainMessage();
                    try {
                        // All three endpoints are sent as one request built by FusionUtil. The
                        // response carries one result per endpoint, which case 10 splits apart.
                        String url = FusionUtil.buildURL(mUrls);
                        String tempString = Utils.changeURL(url, (BaseActivity) mContext, false);
                        keyString = loadtask.GetString(tempString);
                        message.arg2 = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    if (keyString == null || keyString.equals("getStringError")) {
                        String cacheString = Cache.with(MyApplication.getInstance())
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .getCache("HomeFragmentV3", String.class);
                        LogUtils.e("WLH", "use cacheString ");
                        if (cacheString != null && !cacheString.equals("")) {
                            message.what = 10;
                            message.obj = cacheString;
                            loadHandler.sendMessage(message);
                        } else {
                            message.what = 1024;
                            loadHandler.sendMessage(message);
                        }
                    } else {
                        // Only a good network response overwrites the cache, so a failed request
                        // never erases the last good copy.
                        Cache.with(MyApplication.getInstance())
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .saveCache("HomeFragmentV3", keyString);
                        message.what = 10;
                        message.obj = keyString;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            String cacheString = Cache.with(MyApplication.getInstance())
                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                    .getCache("HomeFragmentV3", String.class);
            LogUtils.e("WLH", "use cacheString ");
            if (cacheString != null && !cacheString.equals("")) {
                Message message = loadHandler.obtainMessage();
                message.what = 10;
                message.obj = cacheString;
                loadHandler.sendMessage(message);
            } else {
                // Offline with no cached copy: show the retry panel. The toast is shown only while
                // the fragment is attached, because getString needs a context.
                mOffLineLy.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
            }
        }
    }

    private DoubleIndexTapHandle mTapHandle;
    private DoubleIndexTapInfo mTapInfo;

    /**
     * Parses the header/tab config XML into mTapInfo and posts message 2 with arg2 = 1, so case 2
     * takes its success branch. It is called from inside the handler for a config result with
     * state 1.
     */
    private void LoadTap(String tdata) {
        LogUtils.e(null, "LoadTap++++++++++++++++++++");
        mTapHandle = new DoubleIndexTapHandle(mContext);
        mTapInfo = mTapHandle.readXML(tdata);

        Message message = loadHandler.obtainMessage();
        message.what = 2;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. Worker threads post here so that every view change happens on that thread.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LogUtils.e("WLH", "msg.what = " + msg.what);
            ArrayList<FusionResult> mResults = null;
            switch (msg.what) {
                // Applies the header config. A background image wins over a background colour,
                // which wins over the default drawable. The two tab titles are then set, and the
                // web tab is chosen if current_tab is "0".
                case 2:
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mTapInfo != null) {
                            LogUtils.e("WLH", "  mTapInfo.background_image = " + mTapInfo.background_image);
                            LogUtils.e("WLH", "  mTapInfo.background_color = " + mTapInfo.background_color);
                            if (mTapInfo.background_image != null && !mTapInfo.background_image.equals("")) {
                                try {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        // The image arrives asynchronously, so onResourceReady
                                        // sets it as the background and applies the night or day
                                        // opacity again itself.
                                        Glide.with(((BaseActivity) mContext))
                                                .load(mTapInfo.background_image)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        mTopBackground.setBackground(resource);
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
                                    LogUtils.e("WLH", "  mTapInfo.background_image = " + mTapInfo.background_image);
                                    LogUtils.e(null, "e = " + e);
                                }
                            } else if (mTapInfo.background_color != null && !mTapInfo.background_color.equals("")) {
                                try {
                                    // An invalid colour string makes parseColor throw. The error
                                    // is logged and the previous background is kept.
                                    mTopBackground.setBackgroundColor(Color.parseColor(mTapInfo.background_color));
                                } catch (Exception e) {
                                    LogUtils.e("WLH", " mTapInfo.background_color = " + mTapInfo.background_color);
                                    LogUtils.e(null, "e = " + e);
                                }
                            } else {
                                mTopBackground.setBackgroundResource(R.drawable.bg_head_home);
                            }
                            // Night mode draws the header background at 179 of 255 (about 70%).
                            // This applies straight away to whatever background is current, before
                            // any Glide image has arrived.
                            if (Utils.isNightMode(currentNightMode)) {
                                mTopBackground.getBackground().setAlpha(179);
                            } else {
                                mTopBackground.getBackground().setAlpha(255);
                            }
                            mTopBackground.setVisibility(View.VISIBLE);
                            try {
                                // Tab titles come from the first two config items. With fewer than
                                // two items, the exception is caught and the missing labels keep
                                // their old text.
                                mTxt0.setText(mTapInfo.mItems.get(0).Title.trim());
                                mTxt1.setText(mTapInfo.mItems.get(1).Title.trim());
                            } catch (Exception e) {
                                LogUtils.e("WLH", " mTapInfo.background_color = " + mTapInfo.background_color);
                                LogUtils.e(null, "e = " + e);
                            }
                            // Only "0" switches the tab. Any other value leaves the current
                            // selection as it is.
                            if (mTapInfo.current_tab.equals("0")) {
                                currentTabId = 0;
                                selectPage(currentTabId);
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
                case 999:
                    // The 15-second load timeout fired before any result arrived. The user is told
                    // to retry and the offline panel is shown.
                    LogUtils.e(null, "3999999999999999999999获取数据时间过长9");
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    }
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    // Data arrived, so the pending timeout is cancelled first.
                    loadHandler.removeMessages(999);
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            mResults = new FusionHandle().readXML(msg.obj.toString());
                            LogUtils.e("WLH", "mResults.size()  = " + mResults.size());
                            for (FusionResult result : mResults) {
                                LogUtils.e("WLH", "result  = " + result.toString());
                                // Each result is routed by whether the base endpoint string
                                // contains the result's FusionURL.
                                if (mUrls.get(0).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        LoadTap(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        if (isAdded()) {
                                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        }
                                        // This break sits inside the for loop, so it stops the
                                        // loop and skips any later results. A weather result after
                                        // a failed config result is then never handled.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(result.FusionURL)) {
                                    // nothing to do for the news category result here
                                } else if (mUrls.get(2).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        readWeatherString(result.XMLContent);
                                    } else {
                                        // A weather result with any state other than 1 leads to a
                                        // forced fetch of the weather alone, past the throttle.
                                        getWeather(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure of the combined response is treated like a failed
                            // load: offline panel plus an update-failed toast.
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
                case 1024:
                    // Network fetch failed and no cache exists.
                    mOffLineLy.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
                case 5:
                    updateWeather();
                    break;
                case 11:
                    // Handles results preloaded on the application object, posted from initView.
                    // The list is copied before the loop, and the caller has already checked that
                    // it is non-empty. Routing and the loop-ending break work as in case 10.
                    loadHandler.removeMessages(999);
                    mResults = new ArrayList<>();
                    mResults.addAll(MyApplication.getInstance().preHomePageResultsV3);
                    for (FusionResult result : mResults) {
                        LogUtils.e("LoadHomePage", "result  = " + result.toString());
                        if (mUrls.get(0).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                LoadTap(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                                // As in case 10, this break leaves only the for loop, so later
                                // preloaded results are skipped.
                                break;
                            }
                        } else if (mUrls.get(1).contains(result.FusionURL)) {
                            // nothing to do for the news category result here
                        } else if (mUrls.get(2).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                readWeatherString(result.XMLContent);
                            } else {
                                getWeather(false);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
