/*
 * Runs the app's main screen: a bottom tab bar whose items come from a parsed bottom-tab config, a
 * pager of one fragment per item, a header with weather, search and shortcut buttons, and a
 * full-screen offline layer for failures. Network work runs as Runnables on a lazily created
 * thread pool and posts numbered messages to loadHandler, which parses results and changes views
 * on the thread that built the activity. The home-page data (header background and weather) and
 * the bottom-tab config each come from an application-level preload, a fresh request, or a disk
 * cache, in that order of preference. Delayed messages act as 15-second timeouts and are removed
 * once the real result arrives. Weather is refreshed on resume at most once per 10 minutes and
 * re-polled 15 minutes after each fetch while the screen is in front. A GPS fix is requested when
 * the stored one is 72 hours old or more.
 */
package com.zalbedor.inliuzhou.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.HomeBrowserFragment;
import com.zalbedor.inliuzhou.Fragment.MainBrowserFragment;
import com.zalbedor.inliuzhou.Fragment.NewsHomeFragment;
import com.zalbedor.inliuzhou.Fragment.UserFragment;
import com.zalbedor.inliuzhou.Model.BottomTabInfo;
import com.zalbedor.inliuzhou.Model.DoubleIndexTapInfo;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.WeatherInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.NetworkUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.BottomTabHandle;
import com.zalbedor.inliuzhou.XmlHandle.DoubleIndexTapHandle;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.WeatherHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;

/**
 * Implements View.OnClickListener so that one onClick serves the search bar and the three header
 * buttons, which are all registered in initContent.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use by getWeather, LoadHomePage or getBottomTab and then shared by all
     * three, so their requests may run at the same time.
     */
    private ExecutorService executorService = null;    //线程池：轻量级的，任务式的
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * activity, so worker Runnables post here instead of touching views. Codes: 1 bottom config
     * parsed, 2 header config parsed, 4 weather poll, 5 weather parsed, 10 home response string in
     * obj, 11 use preloaded home results, 998 home timeout, 999 bottom-tab timeout with cache
     * fallback, 1024 request failed with no cache.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            LogUtils.e(null, "msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    // The bottom config has arrived, so the pending 15-second fallback posted by
                    // getBottomTab must not also fire and rebuild the tabs from cache.
                    loadHandler.removeMessages(999);
                    if (mBottomTabInfo != null) {
                        mOffLineLy.setVisibility(View.GONE);
                        reOrderBottomTab();

                        // Builds one page per item in item order, chosen by its orders code. Pages
                        // line up with tab indexes only while every item has an orders value from
                        // 1 to 6, because any other value adds no fragment but still gets a tab in
                        // initTab.
                        tabFragments = new ArrayList<Fragment>();
                        for (int i = 0; i < mBottomTabInfo.mItems.size(); i++) {
                            LogUtils.e(null, "title = " + mBottomTabInfo.mItems.get(i).title);
                            LogUtils.e(null, "orders = " + mBottomTabInfo.mItems.get(i).orders);
                            if (mBottomTabInfo.mItems.get(i).orders == 1) {
                                MainBrowserFragment fragment = new MainBrowserFragment();
                                Bundle bundle = new Bundle();
                                // Adds the status-bar height in pixels and the night-mode flag to
                                // the page URL as query parameters; the same pattern is used for
                                // orders 2.
                                bundle.putString("nURL", "https://www.newsportal.example/zt/life_2022/index.html?" +
                                        "mStatusBarHeight=" + mStatusBarHeight + "&currentNightMode=" + Utils.isNightMode(currentNightMode));
                                fragment.setArguments(bundle);
                                tabFragments.add(fragment);
                            } else if (mBottomTabInfo.mItems.get(i).orders == 2) {
                                MainBrowserFragment fragment = new MainBrowserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("nURL", "https://www.newsportal.example/zt/shiting/index.aspx?" +
                                        "mStatusBarHeight=" + mStatusBarHeight + "&currentNightMode=" + Utils.isNightMode(currentNightMode));
                                fragment.setArguments(bundle);
                                tabFragments.add(fragment);
                            } else if (mBottomTabInfo.mItems.get(i).orders == 3) {
                                // Orders 3 gets a HomeBrowserFragment. The tab listener also
                                // treats this code specially: it shows the header background and
                                // sets currentHomePage to 0.
                                HomeBrowserFragment fragment = new HomeBrowserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("nURL", "https://z.newsportal.example/portal/apphtml/appHome/index.html" +
                                        "?currentNightMode=" + Utils.isNightMode(currentNightMode));
                                fragment.setArguments(bundle);
                                tabFragments.add(fragment);
                            } else if (mBottomTabInfo.mItems.get(i).orders == 4) {
                                //摄影
                                tabFragments.add(new Fragment());
                            } else if (mBottomTabInfo.mItems.get(i).orders == 5) {
                                tabFragments.add(new UserFragment());
                            } else if (mBottomTabInfo.mItems.get(i).orders == 6) {
                                tabFragments.add(new NewsHomeFragment());
                            }
                        }
                        // The adapter must be set before initTab, because initTab calls
                        // setCurrentItem on the pager for the starting tab.
                        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), tabFragments);
                        mContentVp.setAdapter(contentAdapter);
                        initTab();

                    } else {
                        // A null config leaves the offline layer showing; tapping it calls
                        // getBottomTab again when a connection exists.
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // arg2 of -1 marks a failed header load. LoadTap, the only sender of code 2
                    // here, always sets 1.
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mTapInfo != null) {
                            LogUtils.e("WLH", "  mTapInfo.background_image = " + mTapInfo.background_image);
                            LogUtils.e("WLH", "  mTapInfo.background_color = " + mTapInfo.background_color);
                            // Picks the header background in order of preference: the image URL,
                            // then the color string, then the bundled bg_head_home drawable. Empty
                            // strings count as absent.
                            if (mTapInfo.background_image != null && !(mTapInfo.background_image.equals(""))) {
                                try {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        // Glide delivers asynchronously and replaces the drawable
                                        // in onResourceReady, so the alpha is applied again there.
                                        // The alpha set after this if-chain reaches only the
                                        // drawable that is showing at that moment.
                                        Glide.with((BaseActivity) mContext)
                                                .load(mTapInfo.background_image)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        mTopBackground.setBackground(resource);
                                                        if (Utils.isNightMode(currentNightMode)) {
                                                            // 179 of 255 is about 70% opacity in night mode; 255
                                                            // is fully opaque.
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
                            } else if (mTapInfo.background_color != null && !(mTapInfo.background_color.equals(""))) {
                                try {
                                    // Color.parseColor throws IllegalArgumentException for strings
                                    // it cannot parse; the catch logs the value and keeps the
                                    // previous background.
                                    mTopBackground.setBackgroundColor(Color.parseColor(mTapInfo.background_color));
                                } catch (Exception e) {
                                    LogUtils.e("WLH", " mTapInfo.background_color = " + mTapInfo.background_color);
                                    LogUtils.e(null, "e = " + e);
                                }
                            } else {
                                mTopBackground.setBackgroundResource(R.drawable.bg_head_home);
                            }
                            if (Utils.isNightMode(currentNightMode)) {
                                mTopBackground.getBackground().setAlpha(179);
                            } else {
                                mTopBackground.getBackground().setAlpha(255);
                            }
                            mTopBackground.setVisibility(View.VISIBLE);

                        } else {
                            // Parsing produced no header info, so the user gets a no-data toast
                            // and the header keeps its current look.
                            showToast(getString(R.string.no_data));
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                case 4://获取天气
                    // Periodic refresh scheduled by readWeatherString. It passes true, so the
                    // 10-minute throttle in getWeather still applies.
                    getWeather(true);
                    break;
                case 5:
                    updateWeather();
                    break;
                case 10:
                    // A response (fresh or cached) has arrived, so the 15-second home timeout
                    // posted by LoadHomePage is cancelled before parsing.
                    loadHandler.removeMessages(998);
                    if (msg.obj != null && !(msg.obj.toString().equals(""))) {
                        try {
                            // FusionHandle splits the combined response into per-request results.
                            // Each result is routed by checking whether an mUrls entry contains
                            // its FusionURL, so mUrls must already be filled by init().
                            ArrayList<FusionResult> mResults = new FusionHandle().readXML(msg.obj.toString());
                            LogUtils.e("WLH", "mResults.size()  = " + mResults.size());
                            for (FusionResult result : mResults) {
                                LogUtils.e("WLH", "result  = " + result.toString());
                                if (mUrls.get(0).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        // State 1 means the header config content is present, and
                                        // LoadTap parses it and posts code 2.
                                        LoadTap(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        showToast(getString(R.string.up_data_fail));
                                        // This break leaves the for loop, not the switch, so
                                        // results after the failed header entry (for example
                                        // weather) are not processed.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(result.FusionURL)) {

                                } else if (mUrls.get(2).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        // Weather that comes with the combined response is parsed
                                        // directly. Otherwise a separate weather request is made
                                        // with the throttle bypassed.
                                        readWeatherString(result.XMLContent);
                                    } else {
                                        getWeather(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing or routing shows the offline
                            // layer and a failure toast.
                            mOffLineLy.setVisibility(View.VISIBLE);
                            showToast(getString(R.string.up_data_fail));
                        }

                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                case 11:
                    //首页数据：直接使用预请求的结果
                    loadHandler.removeMessages(998);
                    ArrayList<FusionResult> mResultsPre = new ArrayList<FusionResult>();
                    // Copies the preloaded results into a local list and loops over that copy
                    // instead of the application's list.
                    mResultsPre.addAll(MyApplication.getInstance().preHomePageResultsV3);
                    for (FusionResult result : mResultsPre) {
                        LogUtils.e("LoadHomePage", "result  = " + result.toString());
                        if (mUrls.get(0).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                LoadTap(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                showToast(getString(R.string.up_data_fail));
                                // As in code 10, this break stops processing the remaining
                                // preloaded results.
                                break;
                            }
                        } else if (mUrls.get(1).contains(result.FusionURL)) {

                        } else if (mUrls.get(2).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                readWeatherString(result.XMLContent);
                            } else {
                                getWeather(false);
                            }
                        }
                    }
                    break;
                case 998:
                    // Fires 15 seconds after LoadHomePage started a request, unless code 10
                    // removed it first.
                    LogUtils.e(null, "3999999999999999999999获取数据时间过长3");
                    showToast("获取数据时间过长，请重试");
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                case 999:
                    LogUtils.e(null, "2999999999999999999999");
                    // Fires 15 seconds after getBottomTab started unless code 1 removed it, and
                    // falls back to the bottom config cached under the same key the network path
                    // saves. If the request finishes later, readBottomString runs again and code 1
                    // rebuilds the pages and tabs.
                    String cacheString = Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .getCache("Get_Bottom_V11.aspx", String.class);
                    LogUtils.e("WLH", "获取数据时间过长4 cacheString = " + cacheString);
                    if (cacheString != null && !cacheString.equals("")) {
                        readBottomString(cacheString);
                    } else {
                        showToast("获取数据时间过长，请重试");
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    // Sent when a request failed and its cache was empty too.
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private GetURLString loadtask = null;
    /**
     * Entry order matters: index 0 is the header config, 1 the news categories, 2 the weather URL.
     * The handler routes results by index.
     */
    private ArrayList<String> mUrls;                     //操作请求的链接

    private ArrayList<Fragment> tabFragments;
    private RelativeLayout mTopBackground;
    private ViewPagerSlide mContentVp;

    private LinearLayout mSearchLay;
    private TextView mSearchTxt;
    private ImageView mRightBtn;

    private ContentPagerAdapter contentAdapter;

    private TabLayout mTabTl;
    private ImageView mMoreBtn;
    private ImageView mMore2Btn;

    private RelativeLayout mOffLineLy;
    /**
     * Stays 0 below API 23 or when the system dimension is not found.
     */
    private int mStatusBarHeight = 0;

    private boolean isLoadFinish = false;
    /**
     * Index of the tab that starts selected and the one the listener returns to when a tab only
     * launches another screen or requires login. Starting at 2 needs at least three items, or
     * getTabAt returns null.
     */
    private int currentSelect = 2;
    /**
     * Index of a tab whose selection was refused for lack of login; 0 means none pending.
     * onActivityResult acts on it only when it equals 4.
     */
    private int needSelect = 0;

    private WeatherInfo mWeatherInfo;
    private WeatherHandle mWeatherHandle;
    private BottomTabInfo mBottomTabInfo;
    private BottomTabHandle mBottomTabHandle;
    private DoubleIndexTapInfo mTapInfo;
    private DoubleIndexTapHandle mTapHandle;
    private RelativeLayout mTopLy;
    private LinearLayout mWeatherLy;
    private ImageView mWeatherImg;
    private TextView mTemperatureTxt;

    private LocationManager locationManager;
    private String provider;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the support library's saved-fragments key stops the fragment manager from
            // restoring old pages when the activity is recreated, so the pages are built fresh
            // from the bottom config.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        LogUtils.e("WLH", "silence = " + MyApplication.getInstance().silence);
        try {
            // Applies a color matrix to the whole window through a hardware layer paint.
            // Saturation 0, used when silence is 2, renders everything in grayscale, and
            // saturation 1 leaves colors as they are.
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            if (MyApplication.getInstance().silence == 2) {
                colorMatrix.setSaturation(0);
            } else {
                colorMatrix.setSaturation(1);
            }
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(filter);
            this.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Exception e) {
            LogUtils.e("WLH", "silence Exception= " + e);
        }
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the platform's status_bar_height dimension. The translucent status bar is
            // enabled only on API 23 and up, and elsewhere mStatusBarHeight stays 0 and the top
            // spacer has no height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0)
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        }

        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.activity_main);

        // Whole hours since the last stored GPS fix, using integer division. For example,
        // 260,000,000 ms divides to 72 hours and triggers a new fix, while 259,000,000 ms gives
        // 71. A last_gps_time of 0 makes the difference the full epoch time, so a fix is
        // requested.
        long diff = Math.abs(System.currentTimeMillis() - MyApplication.getInstance().last_gps_time);
        long mins = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        LogUtils.e("SensorsDataAPIHelper", "diff = " + diff);
        LogUtils.e("SensorsDataAPIHelper", "mins = " + mins);
        LogUtils.e("SensorsDataAPIHelper", "hours = " + hours);
        if (hours >= 72) {
            rxPermission = new RxPermissions(this);
            // Without the location permission, a dialog is shown before the system prompt. The
            // positive button requests the permission, and the negative button only calls saveGPS
            // and starts no location updates.
            if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                final MessageDialog dialog = new MessageDialog(mContext, mScreenWidth,
                        getResources().getString(R.string.permission_title),
                        getResources().getString(R.string.permission_message_location),
                        getResources().getString(R.string.permission_posbtn),
                        getResources().getString(R.string.permission_negbtn));
                dialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                    @Override
                    public void posClickListener(String message) {
                        requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    @Override
                    public void negCliclListener(String message) {
                        SensorsDataAPIHelper.saveGPS();
                    }
                });
                dialog.show();
            } else {
                // The permission is already granted, so location updates start right away.
                location();
            }
        } else {
            LogUtils.e("SensorsDataAPIHelper", "未到更新定位时间！！！ ");
        }
        initView();

        BaseTools.setSharedPreferences(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but passes true, so a resume within 10 minutes of the last
        // successful weather update fetches nothing.
        getWeather(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending 15-minute weather poll while the screen is not in front; the next
        // onResume starts weather loading again.
        if (loadHandler != null) {
            loadHandler.removeMessages(4);
        }
    }

    /**
     * Writes nothing to outState and skips the superclass call, so no fragment or view state is
     * saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a result with request code 1 and result code 1 that carries a boolean "result"
        // extra. data.getExtras() must not be null here.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            if (data.getExtras().getBoolean("result")) {
                if (needSelect == 4) {
                    // Moves to the tab refused earlier, but only when that index is 4. select()
                    // runs onTabSelected, which updates currentSelect before the forward below.
                    mContentVp.setCurrentItem(needSelect, false);
                    mTabTl.getTabAt(needSelect).select();
                }
                if (tabFragments != null && tabFragments.size() > 0) {
                    // Passes the result on to the page at currentSelect, the index that is current
                    // after any switch just above.
                    tabFragments.get(currentSelect).onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // On a false result, a user left on index 4 is sent back to index 2.
                if (currentSelect == 4) {
                    currentSelect = 2;
                    mContentVp.setCurrentItem(currentSelect, false);
                    mTabTl.getTabAt(currentSelect).select();
                }
            }
            // Clears the pending request so a later result does not switch tabs again.
            needSelect = 0;
        }
        if (requestCode == BaseWebChromeClient.FILECHOOSER_RESULTCODE) {
            // File-chooser results go to the browser fragments in page order. Every
            // MainBrowserFragment met before the first HomeBrowserFragment gets the result, and
            // the loop stops at that HomeBrowserFragment.
            for (int i = 0; i < tabFragments.size(); i++) {
                if (tabFragments.get(i) instanceof HomeBrowserFragment) {
                    ((HomeBrowserFragment) tabFragments.get(i)).seActivityResult(resultCode, data);
                    return;
                } else if (tabFragments.get(i) instanceof MainBrowserFragment) {
                    ((MainBrowserFragment) tabFragments.get(i)).seActivityResult(resultCode, data);
                }
            }
        }
    }

    @Override
    protected void init() {
        // Fills the request list only once, so calling init again keeps the same three entries.
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_Double_Index_Tap.aspx");
            mUrls.add("Get_Index_News_Category_V3.aspx");
            mUrls.add("https://a.newsportal.example/ajax/tq.aspx");
        }
    }

    private void initView() {
        initContent();
    }

    /**
     * Tab
     */
    private void initTab() {

        // logo_bg must not be null, since equals is called on it. An empty string skips the
        // background image.
        if (!(mBottomTabInfo.logo_bg.equals("")) && GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with(mContext)
                    .load(mBottomTabInfo.logo_bg)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mTabTl.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        //去掉tab选中时下划线
        mTabTl.setSelectedTabIndicator(null);
        // Clears any tabs from an earlier build, so a second code-1 message or the 999 fallback
        // does not leave duplicate tabs.
        mTabTl.removeAllTabs();

        for (int i = 0; i < mBottomTabInfo.mItems.size(); i++) {
            TabLayout.Tab tab = mTabTl.newTab();
            tab.setCustomView(R.layout.item_tab_layout_custom);
            // The custom layout must provide item_tv and item_iv, which both listeners look up
            // again.
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);

            // Every tab first takes the unselected color, and the starting tab overrides it below.
            // An empty or null color leaves the layout's default.
            if (mBottomTabInfo.font_unselected_color == null || mBottomTabInfo.font_unselected_color.equals("")) {

            } else {
                try {
                    textView.setTextColor(Color.parseColor(mBottomTabInfo.font_unselected_color));
                } catch (Exception e) {
                    LogUtils.e(null, "mBottomTabInfo.font_unselected_color = " + mBottomTabInfo.font_unselected_color);
                    LogUtils.e(null, "mBottomTabInfo.font_selected_color = " + mBottomTabInfo.font_selected_color);
                    LogUtils.e(null, "e = " + e);
                }

            }

            textView.setText(mBottomTabInfo.mItems.get(i).title);
            // The index stored as a tag lets the listeners find the item's icon URLs from the
            // tab's own view.
            textView.setTag(i);
            ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.item_iv);
            // Icon sizes are given as 31 by 31 and scaled with the screen width passed in.
            Utils.setSize(imageView, 2, mScreenWidth, 31, 31);
            if (currentSelect == i) {
                // If the starting tab is the home item (orders 3), its label is hidden and its
                // icon is drawn larger (35 by 35) with a top margin of 6.
                if (mBottomTabInfo.mItems.get(i).orders == 3) {
                    textView.setVisibility(View.GONE);
                    Utils.setSize(imageView, 2, mScreenWidth, 35, 35);
                    Utils.setMargins(imageView, 2, mScreenWidth, 0, 6, 0, 0);
                }

                if (mBottomTabInfo.font_selected_color == null || mBottomTabInfo.font_selected_color.equals("")) {
                    // Default selected text color: opaque red (229, 0, 18).
                    textView.setTextColor(Color.argb(255, 229, 0, 18));
                } else {
                    try {
                        textView.setTextColor(Color.parseColor(mBottomTabInfo.font_selected_color));
                    } catch (Exception e) {
                        LogUtils.e(null, "mBottomTabInfo.font_unselected_color = " + mBottomTabInfo.font_unselected_color);
                        LogUtils.e(null, "mBottomTabInfo.font_selected_color = " + mBottomTabInfo.font_selected_color);
                        LogUtils.e(null, "e = " + e);
                    }
                }
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with(mContext)
                            .load(mBottomTabInfo.mItems.get(i).Select_picString)
                            .into(imageView);
                }

                // The pager already has its adapter, so the start page can be shown without
                // animation.
                mContentVp.setCurrentItem(currentSelect, false);
            } else {
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with(mContext)
                            .load(mBottomTabInfo.mItems.get(i).picString)
                            .into(imageView);
                }
            }
            mTabTl.addTab(tab);
        }

        // Removes listeners from earlier builds so that one selection does not run several copies.
        mTabTl.clearOnTabSelectedListeners();
        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.e("WLH", "onTabSelected " + mTabTl.getSelectedTabPosition());
                // An item with a non-empty act opens another screen instead of a page. After the
                // launch, the selection goes back to currentSelect.
                if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).act != null && !(mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).act.equals(""))) {
                    LogUtils.e("WLH", "tagName = " + mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).act);
                    // changeTagName turns act into a target. Null launches nothing, but the
                    // selection is still restored.
                    String tagName = Utils.changeTagName(mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).act);
                    LogUtils.e("WLH", "nURL = " + mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nURL);
                    if (tagName != null) {
                        if (tagName.equals("com.zalbedor.WxApplet")) {
                            // The special target "com.zalbedor.WxApplet" goes to
                            // Utils.openWxApplet with the item's nURL instead of starting an
                            // activity.
                            Utils.openWxApplet(mContext, mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nURL);
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Starts the activity named by the mapped class name and passes the
                            // item's nID, nString, and trimmed nURL and nPic when present.
                            intent.setClassName(MainActivity.this, tagName);
                            bundle.putInt("nID", mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nID);
                            if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nURL != null) {
                                bundle.putString("nURL", mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nURL.trim());
                            }
                            bundle.putString("nString", mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nString);
                            if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nPic != null) {
                                bundle.putString("nPic", mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).nPic.trim());
                            }
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                    mContentVp.setCurrentItem(currentSelect, false);
                    // select() runs this listener again for the previous tab, so when control
                    // returns to the update below, currentSelect reads that restored position.
                    mTabTl.getTabAt(currentSelect).select();
                } else {

                    // The user tab (orders 5) needs a login. When WebService reports none, the
                    // index is kept in needSelect and the previous tab is selected again. The
                    // early return skips the currentSelect, status-bar and header updates, which
                    // the nested select already did for the restored tab.
                    if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 5) {
                        WebService mservice = new WebService(MainActivity.this,
                                "http://tempuri.org/", loadHandler);
                        if (!mservice.isLoggedIn()) {
                            needSelect = mTabTl.getSelectedTabPosition();
                            mContentVp.setCurrentItem(currentSelect, false);
                            mTabTl.getTabAt(currentSelect).select();
                            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                            return;
                        }
                    }


                    // A page switch: the label gets the selected color and the icon gets the
                    // item's selected image.
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                    if (mBottomTabInfo.font_selected_color == null || mBottomTabInfo.font_selected_color.equals("")) {
                        textView.setTextColor(Color.argb(255, 229, 0, 18));
                    } else {
                        try {
                            textView.setTextColor(Color.parseColor(mBottomTabInfo.font_selected_color));
                        } catch (Exception e) {
                            LogUtils.e(null, "mBottomTabInfo.font_unselected_color = " + mBottomTabInfo.font_unselected_color);
                            LogUtils.e(null, "mBottomTabInfo.font_selected_color = " + mBottomTabInfo.font_selected_color);
                            LogUtils.e(null, "e = " + e);
                        }

                    }
                    ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.item_iv);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext)
                                .load(mBottomTabInfo.mItems.get(Integer.parseInt(textView.getTag().toString())).Select_picString)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(imageView);
                    }
                    mContentVp.setCurrentItem(mTabTl.getSelectedTabPosition(), false);
                }
                // Saved only after any revert above, so it names the tab that really stays
                // selected.
                currentSelect = mTabTl.getSelectedTabPosition();
                // Orders 3 to 6 pass false to setAndroidNativeLightStatusBar. Orders 1 and 2 pass
                // true, but only in day mode, and in night mode the previous setting stays.
                if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 3 ||
                        mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 4 ||
                        mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 5 ||
                        mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 6) {
                    Utils.setAndroidNativeLightStatusBar(MainActivity.this, false);
                } else {
                    if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 1 ||
                            mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 2) {
                        if (!Utils.isNightMode(currentNightMode))
                            Utils.setAndroidNativeLightStatusBar(MainActivity.this, true);
                    }

                }

                // The header background shows only for orders 3 and 6, the items whose pages are
                // placed under the header.
                if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 3
                        || mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 6) {
                    mTopBackground.setVisibility(View.VISIBLE);
                } else {
                    mTopBackground.setVisibility(View.GONE);
                }
                if (mBottomTabInfo.mItems.get(mTabTl.getSelectedTabPosition()).orders == 3) {
                    // Stores on the application whether the home item (0) or another item (1) is
                    // showing.
                    MyApplication.getInstance().currentHomePage = 0;
                } else {
                    MyApplication.getInstance().currentHomePage = 1;
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.e("WLH", "onTabUnselected " + tab.getPosition());
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                if (mBottomTabInfo.font_unselected_color == null || mBottomTabInfo.font_unselected_color.equals("")) {
                    // Default unselected text color: opaque mid gray (128, 128, 128). The icon
                    // also goes back to the item's normal image.
                    textView.setTextColor(Color.argb(255, 128, 128, 128));
                } else {
                    try {
                        textView.setTextColor(Color.parseColor(mBottomTabInfo.font_unselected_color));
                    } catch (Exception e) {
                        LogUtils.e(null, "mBottomTabInfo.font_unselected_color = " + mBottomTabInfo.font_unselected_color);
                        LogUtils.e(null, "mBottomTabInfo.font_selected_color = " + mBottomTabInfo.font_selected_color);
                        LogUtils.e(null, "e = " + e);
                    }

                }
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.item_iv);
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with(mContext)
                            .load(mBottomTabInfo.mItems.get(Integer.valueOf(textView.getTag().toString())).picString)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(imageView);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.e("WLH", "onTabReselected " + mTabTl.getSelectedTabPosition());
            }
        });
        // Tabs were added before the listener was registered, and TabLayout selects the first tab
        // added, so this call runs onTabSelected for the start tab. If the start tab is already
        // selected, only onTabReselected fires, and the styling done in the loop above stays.
        mTabTl.getTabAt(currentSelect).select();
        isLoadFinish = true;
    }

    private void initContent() {
        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the offline layer reloads only the bottom config, not the home
                // request.
                if (Utils.isConnect(MainActivity.this)) {
                    getBottomTab();
                } else
                    showToast(getString(R.string.un_connect_tip));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView offImg = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(offImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(offImg, 2, mScreenWidth, 0, 251, 0, 0);

        LinearLayout toptopLay = (LinearLayout) findViewById(R.id.toptop);
        // A spacer as wide as the display and as tall as the status bar, which fills the area
        // behind the translucent status bar.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), mStatusBarHeight);
        toptopLay.setLayoutParams(param);

        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mTopBackground = (RelativeLayout) findViewById(R.id.lay_title);
        // Same day and night alpha rule as the code-2 handler (179 or 255).
        if (Utils.isNightMode(currentNightMode)) {
            mTopBackground.getBackground().setAlpha(179);
        } else {
            mTopBackground.getBackground().setAlpha(255);
        }
        mWeatherImg = (ImageView) findViewById(R.id.img_weather);
        Utils.setSize(mWeatherImg, 1, mScreenWidth, 17, 17);
        if (Utils.isNightMode(currentNightMode)) {
            mWeatherImg.setAlpha((float) 0.7);
        } else {
            mWeatherImg.setAlpha((float) 1);
        }
        mWeatherLy = (LinearLayout) findViewById(R.id.ly_weather);
        mTemperatureTxt = (TextView) findViewById(R.id.txt_temperature);

        mSearchLay = (LinearLayout) findViewById(R.id.ly_search);
        Utils.setSize(mSearchLay, 2, mScreenWidth, 195, 29);
        Utils.setMargins(mSearchLay, 2, mScreenWidth, 12, 0, 0, 0);
        mSearchLay.setOnClickListener(this);
        View line = findViewById(R.id.search_line);
        Utils.setSize(line, 1, mScreenWidth, -1, 15);
        Utils.setMargins(line, 1, mScreenWidth, 6, 0, 6, 0);

        mSearchTxt = (TextView) findViewById(R.id.txt_search);
        mSearchTxt.setText("搜一搜");
        if (Utils.isNightMode(currentNightMode)) {
            // The hint text is at 60% opacity in both modes. Only day mode lowers the search
            // background to 39 of 255.
            mSearchTxt.setAlpha((float) 0.6);
        } else {
            mSearchLay.getBackground().setAlpha(39);
            mSearchTxt.setAlpha((float) 0.6);
        }

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);

        mMoreBtn = (ImageView) findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mMoreBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mMoreBtn.setOnClickListener(this);
        mMore2Btn = (ImageView) findViewById(R.id.btn_more_2);
        Utils.setSize(mMore2Btn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mMore2Btn, 2, mScreenWidth, 0, 0, 12, 0);
        mMore2Btn.setOnClickListener(this);

        //判断是否进行首页数据预请求
        if (MyApplication.getInstance().preHomePageResultsV3 != null && MyApplication.getInstance().preHomePageResultsV3.size() > 0) {
            LogUtils.e(null, "use preHomePageResultsV3++++++++++++++++++++");
            Message message = loadHandler.obtainMessage();
            message.what = 11;
            loadHandler.sendMessage(message);
        } else {
            // LoadHomePage builds its URL from mUrls on a worker thread, so init() must have
            // filled the list.
            LoadHomePage();
        }

        mTabTl = (TabLayout) findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 360, 48);
        if (Utils.isNightMode(currentNightMode)) {
            mTabTl.setAlpha((float) 0.7);
        } else {
            mTabTl.setAlpha((float) 1);
        }

        // 初始化ViewPager
        mContentVp = (ViewPagerSlide) findViewById(R.id.vp_content);
        mContentVp.setNoScroll(true);
        // Keeps up to four pages on each side of the current one alive; with five tabs, moving
        // from index 0 to index 4 recreates no page.
        mContentVp.setOffscreenPageLimit(4);
        String cacheString;

        // The bottom config comes from the application preload if present, else from the network
        // when connected, else from the disk cache, else the offline layer shows.
        if (MyApplication.getInstance().preBottomTabInfo != null) {
            // Runs inline, after mTabTl and mContentVp have been looked up just above.
            getBottomTabByPre();
        } else {
            if (Utils.isConnect(this)) {
                mOffLineLy.setVisibility(View.GONE);
                getBottomTab();
            } else {
                cacheString = Cache.with(MyApplication.getInstance())
                        .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                        .getCache("Get_Bottom_V11.aspx", String.class);
                LogUtils.e("WLH", "cacheString = " + cacheString);
                if (cacheString != null && !cacheString.equals("")) {
                    readBottomString(cacheString);
                } else {
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.un_connect_tip));
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Fresh intent and bundle for each click. An id not matched below starts nothing, but the
        // click is still tracked.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_right://看电视
                intent.setClass(mContext, BrowserActivity.class);
                bundle.putInt("nID", 0);
                bundle.putString("nString", "看电视");
                bundle.putString("nURL", "https://a.newsportal.example/tv/watchtv/Default.aspx?title=kandianshi&top_images=https://a.newsportal.example/tv/watchtv/images/kandianshi.png");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_more://自由聆听
                intent.setClass(mContext, ListenFreelyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_more_2://我要爆料
                intent.setClass(mContext, RevelationActivity.class);
                bundle.putInt("nID", 1);
                bundle.putString("nString", "我要爆料");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ly_search:
                //搜索
                intent.setClass(mContext, SearchActivity.class);
                // Sends the hint text set in initContent as the starting keyword, and the search
                // screen is started with request code 500.
                bundle.putString("keyword", mSearchTxt.getText().toString());
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 500);
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void LoadTap(String S) {
        LogUtils.e(null, "LoadTap++++++++++++++++++++");
        // Parses the header config on the calling thread. Message 2 with arg2 1 then applies it,
        // or shows no-data when parsing yields null.
        mTapHandle = new DoubleIndexTapHandle(mContext);
        mTapInfo = mTapHandle.readXML(S);
        Message message = loadHandler.obtainMessage();
        message.what = 2;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    private void getWeather(boolean check) {
        LogUtils.e(null, "getWeather++++++++++++++++++++" + check);
        LogUtils.e(null, "System.currentTimeMillis() = " + System.currentTimeMillis());
        LogUtils.e(null, "MyApplication.getInstance().lastGetWeatherTime = " + MyApplication.getInstance().lastGetWeatherTime);
        LogUtils.e(null, "(System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) = " + (System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime));
        // With check true, a fetch less than 10 minutes (600,000 ms) after the last success is
        // skipped: 599,999 ms returns early and 600,000 ms proceeds. updateWeather resets
        // lastGetWeatherTime to 0 on failure, so the next call goes through.
        if ((System.currentTimeMillis() - MyApplication.getInstance().lastGetWeatherTime) < (10 * 60 * 1000) && check) {
            LogUtils.e(null, "getWeather不足10分钟！");
            return;
        }
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();//缓存线程池
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }

        // Fetches the weather URL on a pool thread. On IOException the string stays null, but
        // readWeatherString is still called so the next 15-minute poll is scheduled.
        Runnable LoadFusionUtilHomePage = new Runnable() {
            @Override
            public void run() {
                String string = null;
                try {
                    String mURL = Utils.changeURL("https://a.newsportal.example/ajax/tq.aspx", (BaseActivity) mContext, false);
                    string = loadtask.GetString(mURL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                readWeatherString(string);
            }
        };
        executorService.submit(LoadFusionUtilHomePage);

    }

    private void readWeatherString(String string) {
        LogUtils.e(null, "readWeatherString++++++++++++++++++++");
        // Skips parsing for a null response and for "getStringError", the failure marker
        // GetURLString returns.
        if (string != null && !string.equals("getStringError")) {
            mWeatherHandle = new WeatherHandle();
            mWeatherInfo = mWeatherHandle.readXML(string);
            LogUtils.e(null, "mWeatherInfo  = " + mWeatherInfo);
            if (loadHandler != null) {
                Message message = loadHandler.obtainMessage();
                message.what = 5;
                loadHandler.sendMessage(message);
            }
        }

        if (loadHandler != null) {
            // Removes any earlier poll first, so only one 15-minute poll (code 4) is pending at a
            // time.
            loadHandler.removeMessages(4);
            Message message = loadHandler.obtainMessage();
            message.what = 4;
            loadHandler.sendMessageDelayed(message, (15 * 60 * 1000));
        }
    }

    private String oldWidURL = "";

    /**
     * Runs on the handler thread for code 5. Any missing field, or an exception thrown while
     * loading the icon or setting the text, resets the throttle time to 0. A full update stamps
     * the current time so that calls in the next 10 minutes are skipped.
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
            if (mWeatherInfo == null || mWeatherInfo.widURL == null || mWeatherInfo.temperature == null) {
                MyApplication.getInstance().lastGetWeatherTime = 0;
            } else {
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with((BaseActivity) mContext)
                            .load(mWeatherInfo.widURL)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(mWeatherImg);
                }

                oldWidURL = mWeatherInfo.widURL;
                mTemperatureTxt.setText(mWeatherInfo.temperature);
                MyApplication.getInstance().lastGetWeatherTime = System.currentTimeMillis();
                LogUtils.e(null, "change!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + MyApplication.getInstance().lastGetWeatherTime);

            }
        } catch (Exception e) {
            LogUtils.e("WLH", "e = " + e);
            MyApplication.getInstance().lastGetWeatherTime = 0;
        }
    }

    private void LoadHomePage() {
        LogUtils.e(null, "LoadHomePage++++++++++++++++++++");
        // When connected, posts the 15-second home timeout (998) before the request starts, so a
        // slow response still gets a notice while the worker keeps waiting.
        if (Utils.isConnect(mContext)) {
            //请求超过15s未返回，提示获取数据时间过长
            Message message1 = loadHandler.obtainMessage();
            message1.what = 998;
            loadHandler.sendMessageDelayed(message1, 15000);

            if (executorService == null) {
                //缓存线程池
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            Runnable LoadFusionUtilHomePage = new Runnable() {
                @Override
                public void run() {
                    Message message = loadHandler.obtainMessage();
                    String string = null;
                    try {
                        // FusionUtil.buildURL combines the mUrls entries into one request, and
                        // code 10 later splits the response by FusionURL.
                        String mURL = Utils.changeURL(FusionUtil.buildURL(mUrls), (BaseActivity) mContext, false);
                        string = loadtask.GetString(mURL);
                        message.arg2 = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    // A good response is cached under "HomeFragmentV3" before it is posted. A
                    // failed one falls back to that same cache key, and posts 1024 if the cache is
                    // empty.
                    if (string != null && !string.equals("getStringError")) {
                        Cache.with(MyApplication.getInstance())
                                .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                .saveCache("HomeFragmentV3", string);
                        message.what = 10;
                        message.obj = string;
                        loadHandler.sendMessage(message);
                    } else {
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
                    }
                }
            };
            executorService.submit(LoadFusionUtilHomePage); //提交任务到线程池
        } else {
            // When offline, the cached home response is posted straight away as code 10, without
            // the 15-second timeout.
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
                mOffLineLy.setVisibility(View.VISIBLE);
                showToast(getString(R.string.un_connect_tip));
            }
        }
    }

    /**
     * May run on a pool thread. Only the parse happens here, and the views are built when code 1
     * reaches the handler.
     */
    private void readBottomString(String string) {
        LogUtils.e(null, "readBottomString++++++++++++++++++++ S = " + string);
        mBottomTabHandle = new BottomTabHandle(this);
        mBottomTabInfo = mBottomTabHandle.readXML(string);
        if (loadHandler != null) {
            Message message = loadHandler.obtainMessage();
            message.what = 1;
            loadHandler.sendMessage(message);
        }
    }

    private void getBottomTab() {
        LogUtils.e(null, "getBottomTab++++++++++++++++++++" + this.isDestroyed());
        // Returns if the activity is already destroyed, so no timeout is posted and no request
        // starts.
        if (this.isDestroyed()) {
            return;
        }

        if (executorService == null) {
            //缓存线程池
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        //请求超过15s未返回，改用缓存
        Message message1 = loadHandler.obtainMessage();
        message1.what = 999;
        // If no config arrives within 15 seconds, code 999 loads the cached config. Code 1 removes
        // this message once a config has been read.
        loadHandler.sendMessageDelayed(message1, 15000);

        Runnable LoadTab = new Runnable() {
            @Override
            public void run() {
                Message message = loadHandler.obtainMessage();
                String string = null;
                try {
                    // The server base comes from Utils.Get_httpServer_URL. The file name
                    // "Get_Bottom_V11.aspx" is also the cache key used by this method, by message
                    // 999 and by the offline path in initContent.
                    String mURL = Utils.changeURL(Utils.Get_httpServer_URL(MainActivity.this) + "Get_Bottom_V11.aspx", MainActivity.this, false);
                    string = loadtask.GetString(mURL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A good response is cached and parsed. A failed one is replaced by the cached
                // copy, or leads to code 1024 when the cache is empty.
                if (string != null && !string.equals("getStringError")) {
                    Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .saveCache("Get_Bottom_V11.aspx", string);
                    readBottomString(string);
                } else {
                    String cacheString = Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .getCache("Get_Bottom_V11.aspx", String.class);
                    LogUtils.e("WLH", "cacheString = " + cacheString);
                    if (cacheString != null && !cacheString.equals("")) {
                        readBottomString(cacheString);
                    } else {
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            }
        };
        executorService.submit(LoadTab);
    }

    /**
     * Uses the application's preloaded config and builds the same pages as message 1, so changes
     * to the orders mapping must be made in both places.
     */
    private void getBottomTabByPre() {
        LogUtils.e(null, "use preBottomTabInfo++++++++++++++++++++");
        mBottomTabInfo = MyApplication.getInstance().preBottomTabInfo;
        // Removes any pending bottom-tab timeout; this path itself posts none.
        loadHandler.removeMessages(999);
        if (mBottomTabInfo != null) {
            mOffLineLy.setVisibility(View.GONE);
            reOrderBottomTab();

            tabFragments = new ArrayList<Fragment>();
            for (int i = 0; i < mBottomTabInfo.mItems.size(); i++) {
                LogUtils.e(null, "title = " + mBottomTabInfo.mItems.get(i).title);
                LogUtils.e(null, "orders = " + mBottomTabInfo.mItems.get(i).orders);
                if (mBottomTabInfo.mItems.get(i).orders == 1) {
                    MainBrowserFragment fragment = new MainBrowserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("nURL", "https://www.newsportal.example/zt/life_2022/index.html?" +
                            "mStatusBarHeight=" + mStatusBarHeight + "&currentNightMode=" + Utils.isNightMode(currentNightMode));
                    fragment.setArguments(bundle);
                    tabFragments.add(fragment);
                } else if (mBottomTabInfo.mItems.get(i).orders == 2) {
                    MainBrowserFragment fragment = new MainBrowserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("nURL", "https://www.newsportal.example/zt/shiting/index.aspx?" +
                            "mStatusBarHeight=" + mStatusBarHeight + "&currentNightMode=" + Utils.isNightMode(currentNightMode));
                    fragment.setArguments(bundle);
                    tabFragments.add(fragment);
                } else if (mBottomTabInfo.mItems.get(i).orders == 3) {
                    HomeBrowserFragment fragment = new HomeBrowserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("nURL", "https://z.newsportal.example/portal/apphtml/appHome/index.html" +
                            "?currentNightMode=" + Utils.isNightMode(currentNightMode));
                    fragment.setArguments(bundle);
                    tabFragments.add(fragment);
                } else if (mBottomTabInfo.mItems.get(i).orders == 4) {
                    //摄影
                    tabFragments.add(new Fragment());
                } else if (mBottomTabInfo.mItems.get(i).orders == 5) {
                    tabFragments.add(new UserFragment());
                } else if (mBottomTabInfo.mItems.get(i).orders == 6) {
                    tabFragments.add(new NewsHomeFragment());
                }
            }
            contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), tabFragments);
            mContentVp.setAdapter(contentAdapter);
            initTab();

        } else {
            mOffLineLy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first one.
     */
    private long exitTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first leaves full-screen video in a browser page. The first page in list
        // order that is full screen with a callback set handles it, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tabFragments != null) {
                for (Fragment fragment : tabFragments) {
                    if (fragment instanceof MainBrowserFragment) {
                        if ((((MainBrowserFragment) fragment).isFullScreen) && (((MainBrowserFragment) fragment).mCustomViewCallback != null)) {
                            ((MainBrowserFragment) fragment).mCustomViewCallback.onCustomViewHidden();
                            return true;
                        }
                    } else if (fragment instanceof HomeBrowserFragment) {
                        if ((((HomeBrowserFragment) fragment).isFullScreen) && (((HomeBrowserFragment) fragment).mCustomViewCallback != null)) {
                            ((HomeBrowserFragment) fragment).mCustomViewCallback.onCustomViewHidden();
                            return true;
                        }
                    }

                }
            }
        }
        // Two presses within 5000 ms exit the app. For example, a second press 3000 ms after the
        // toast calls appExit, while one 6000 ms later only shows the toast again and resets the
        // time.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 5000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.appExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetChange(boolean isNet) {
        super.onNetChange(isNet);
        // Calls the base class handler, then NetworkUtil.getNetworkType; its return value is not
        // used.
        NetworkUtil.getNetworkType(this);
    }

    /**
     * Both callers check the location permission first (isGranted in onCreate, granted in the
     * permission callback), and the lint warning is suppressed on that basis.
     */
    @SuppressLint("MissingPermission")
    private void location() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS定位
        provider = LocationManager.GPS_PROVIDER;

        // A minimum time and distance of 0 ask for updates as often as the GPS provider gives
        // them. The listener removes itself after the first fix, so one fix is taken.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
    }

    // 位置监听器
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location l) {
            MyApplication.getInstance().gps_lat = l.getLatitude();
            MyApplication.getInstance().gps_lng = l.getLongitude();
            // Storing the fix time restarts the 72-hour window checked in onCreate. The fix is
            // then saved, Login is called, and updates stop.
            MyApplication.getInstance().last_gps_time = System.currentTimeMillis();
            SensorsDataAPIHelper.saveGPS();
            SensorsDataAPIHelper.Login("", 0, 0);
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    };

    private RxPermissions rxPermission;

    /**
     * requestEach emits one Permission per requested name. Only the fine-location name triggers
     * location() on grant, and both denial branches show the toast and call saveGPS.
     */
    private void requestPermissions(String... permissions) {
        // 需要请求多个权限
        rxPermission.requestEach(permissions)
                // 订阅回应
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {

                        if (permission.granted) {
                            // `permission.name` 权限被授予
                            LogUtils.e("SensorsDataAPIHelper", permission.name + " is granted.");
                            if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                location();
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 权限被拒绝了，但是允许再次请求
                            // 这里可以提示用户跳转到设置手动开启权限
                            if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showToast("所需权限被拒绝，请前往设置手动开启！");
                                SensorsDataAPIHelper.saveGPS();
                            }

                        } else {
                            // 权限被拒绝了，不再允许请求，
                            // 同样提示用户手动开启权限
                            if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showToast("所需权限被拒绝，请前往设置手动开启！");
                                SensorsDataAPIHelper.saveGPS();
                            }
                        }
                    }
                });
    }

    private void reOrderBottomTab() {
    }

}
