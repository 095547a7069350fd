/*
 * Shows one web page in an X5 WebView, with a native title bar, a loading overlay and a JavaScript
 * bridge named JSInterface. init reads the launching Intent into mBundleMain, adds a time
 * parameter and launch type to the URL, and records whether the right-hand buttons show. initView
 * runs at the end of onCreate and needs those values; it lays out the title bar and then calls
 * initWebView to configure and load the page. Navigation callbacks feed mBridgeHost, which
 * update_app checks before acting. Bridge calls that change the UI go through a Handler to the
 * main thread, and Back leaves fullscreen video before going back or closing.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class WebDisplayActivity extends BaseActivity implements View.OnClickListener {
    private WebView tencent_webview;
    private TextView mCenterTxt;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private ImageView mMoreBtn;
    private RelativeLayout mTopLy;
    private LinearLayout mLoadLy;
    private bundle_main mBundleMain;
    private String shareURL = "";
    private String shareSubject = "";
    /**
     * Any value other than "hide" leaves both the right button and the more button visible.
     */
    private String rightbtn = "hide";

    /**
     * Stays 0 below API 23 or when the system dimension is missing. The same value sizes the
     * spacer and is returned to pages through getStatusBarHeight.
     */
    private int mStatusBarHeight = 0;
    /**
     * Created on the main thread when the activity is built, so messages sent from bridge threads
     * run here on the UI thread.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Any nonzero arg1 selects a light status bar and 0 selects a dark one. For
                    // example, setStatusBarTextColor(0) gives isLight false, and
                    // setStatusBarTextColor(5) gives true.
                    Boolean isLight = (msg.arg1 == 0) ? false : true;
                    Utils.setAndroidNativeLightStatusBar(WebDisplayActivity.this, isLight);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag lets content draw under the status bar, so the toptop spacer
        // below is sized to fill that strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_web_display);

        SoftHideKeyBoardUtil.assistActivity(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout top1Ly = findViewById(R.id.toptop);
            // The spacer takes the full display width and the status bar height in pixels. If no
            // height was found, the spacer collapses to 0.
            RelativeLayout.LayoutParams statusLy = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), mStatusBarHeight);
            top1Ly.setLayoutParams(statusLy);
        }

        // The status bar style follows the app's night mode here, and a page can change it later
        // through setStatusBarTextColor.
        if (Utils.isNightMode(currentNightMode)) {
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            Utils.setAndroidNativeLightStatusBar(this, true);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * initView reads mBundleMain and rightbtn, so this method must have filled them in first.
     */
    @Override
    protected void init() {
        BaseTools.setSharedPreferences(this);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mBundleMain = Utils.initBundleMain(mBundle);
            // When extras exist but lack right_btn, the default is "show". With no extras at all,
            // the branch below uses "hide".
            rightbtn = mBundle.getString("right_btn", "show");
        } else {
            // Defaults used when the activity starts with no extras, so nURL is never null before
            // the time parameter is appended.
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
            rightbtn = "hide";
        }

        long time = System.currentTimeMillis();
        // The join character depends on whether a query already exists. For example, "page"
        // becomes "page?time=1700000000000", and "page?x=1" becomes "page?x=1&time=1700000000000".
        mBundleMain.nURL += (mBundleMain.nURL.contains("?") ? "&" : "?") + "time=" + time;
        mBundleMain.nURL = Utils.addLaunchType(mBundleMain.nURL, this);

    }


    private void initView() {
        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 10, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        // Both the right button and the more button are made INVISIBLE rather than GONE, so they
        // still take up space and keep the title centred.
        if (rightbtn.equals("hide")) {
            mRightBtn.setVisibility(View.INVISIBLE);
        }
        mMoreBtn = findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mMoreBtn, 2, mScreenWidth, 10, 0, 12, 0);
        mMoreBtn.setOnClickListener(this);
        if (rightbtn.equals("hide")) {
            mMoreBtn.setVisibility(View.INVISIBLE);
        }

        // This is a plain substring test on the final URL. Any URL containing notitle=1 removes
        // the whole title bar from the layout.
        if (mBundleMain.nURL.contains("notitle=1")) {
            mTopLy.setVisibility(View.GONE);
        }

        mLoadLy = findViewById(R.id.ly_loading);
        ProgressBar mLoadPgB = findViewById(R.id.pb_loading);
        Utils.setSize(mLoadPgB, 1, mScreenWidth, 15, 15);
        // The overlay starts hidden. onProgressChanged shows it while loading.
        mLoadLy.setVisibility(View.GONE);
        initWebView();
    }

    private FrameLayout contentParentView;// 全屏播放时的父布局

    private void initWebView() {
        contentParentView = findViewById(android.R.id.content);
        tencent_webview = findViewById(R.id.tencent_webview);
        tencent_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        tencent_webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);


        WebSettings tencent_webSettings = tencent_webview.getSettings();
        String ua = tencent_webSettings.getUserAgentString();
        // Appends "/inLiuzhou" to the engine's default user agent, so page scripts and servers can
        // see that the page is running inside this app.
        tencent_webSettings.setUserAgent(ua + "/inLiuzhou");
        LogUtils.e("getUserAgentString", "after----------------   " + tencent_webSettings.getUserAgentString());
        tencent_webSettings.setAllowFileAccess(true);

        tencent_webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        tencent_webSettings.setSupportZoom(true);
        tencent_webSettings.setBuiltInZoomControls(true);
        tencent_webSettings.setUseWideViewPort(true);
        tencent_webSettings.setSupportMultipleWindows(false);
        tencent_webSettings.setLoadWithOverviewMode(true);
        tencent_webSettings.setAppCacheEnabled(true);
        // Pages are always fetched from the network. The app cache, database and DOM storage stay
        // enabled for the page's own storage APIs.
        tencent_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        tencent_webSettings.setDatabaseEnabled(true);
        tencent_webSettings.setDomStorageEnabled(true);
        tencent_webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking them all.
            tencent_webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        tencent_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes the AndroidtoJs methods to page scripts as window.JSInterface.
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");

        tencent_webSettings.setGeolocationEnabled(true);
        // 524288000 bytes is 500 MiB.
        tencent_webSettings.setAppCacheMaxSize(524288000L);
        tencent_webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        tencent_webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        tencent_webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        tencent_webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        tencent_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
                // Downloads are not handled in-app. The URL is handed to whatever activity answers
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        tencent_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView localWebView, String localString) {
                // Every navigation is reported to mBridgeHost before loading, so its isForeign
                // state tracks the latest link.
                mBridgeHost.linked(localString);
                // Below API 26 the WebView loads the URL itself and returns true. From API 26 it
                // returns false, which lets the engine load the URL. In both cases the page stays
                // in this WebView.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    localWebView.loadUrl(localString);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mBridgeHost.started(url);
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView arg0, String arg1) {
                mLoadLy.setVisibility(View.GONE);
            }
        });

        tencent_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int i) {

                super.onProgressChanged(view, i);
                LogUtils.e("WLH", mBundleMain.nURL + "onProgressChanged ================================= i = " + i);
                // The overlay is visible for any progress below 100 and hidden at 100.
                // onPageFinished also hides it in case 100 is never reported.
                if (i == 100) {
                    mLoadLy.setVisibility(View.GONE);
                } else {
                    mLoadLy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                LogUtils.e("X5", "  onShowCustomView ================================= ");
                // The fullscreen video view and its callback are kept so that onKeyDown can end
                // fullscreen on Back.
                myVideoView = view;
                mCustomViewCallback = customViewCallback;
                if (contentParentView != null) {
                    // Adds the video view on top of the activity's content root, which covers the
                    // page while isFullScreen is true.
                    contentParentView.addView(myVideoView);
                }
                isFullScreen = true;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                LogUtils.e("X5", "  onHideCustomView ================================= ");
                if (contentParentView != null && myVideoView != null) {
                    contentParentView.removeView(myVideoView);
                }
                isFullScreen = false;
            }
        });


        // Passes the WebView and URL to the analytics SDK's JS hook, then performs the real load
        // with the same URL.
        JSHookAop.loadUrl(tencent_webview, mBundleMain.nURL);
        tencent_webview.loadUrl(mBundleMain.nURL);
    }


    private View myVideoView;

    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    private boolean isFullScreen = false;

    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    public class AndroidtoJs {
        @android.webkit.JavascriptInterface
        public int getStatusBarHeight() {
            LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
            return mStatusBarHeight;
        }

        @android.webkit.JavascriptInterface
        public boolean app_darkmode() {
            LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }

        @android.webkit.JavascriptInterface
        public void setStatusBarTextColor(int color) {
            LogUtils.e(null, "setStatusBarTextColor  =  " + color);
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = color;
            // The colour is not applied here. loadHandler applies it on the main thread using the
            // 0 or nonzero rule above.
            loadHandler.sendMessage(msg);
        }

        @android.webkit.JavascriptInterface
        public void update_app(String url, String jsonmsg) {
            // Returns without doing anything when mBridgeHost reports the current page as foreign,
            // so no dialog is prepared.
            if (mBridgeHost.isForeign()) return;
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            // UpdateUtils is created on first use and reused, and each call overwrites its info
            // with the latest url and jsonmsg.
            if (mUpdateUtils == null) {
                mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) (getApplication()));
            }
            mUpdateUtils.setInfo(url, jsonmsg);
            // The dialog is shown from messageHandler on the main thread, after setInfo has stored
            // the data it displays.
            messageHandler.sendMessage(msg);

        }
    }

    private UpdateUtils mUpdateUtils;

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The what value 1 here belongs to messageHandler only. It cannot collide with
            // loadHandler's 1 because each Handler receives only its own messages.
            if (msg.what == 1) {
                mUpdateUtils.showUpDateDialog();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // The title bar's back button follows web history first and closes the activity
                // only when there is nothing to go back to.
                if (tencent_webview.canGoBack()) {
                    tencent_webview.goBack();
                } else {
                    finish();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // All views are removed from the decor view so the WebView is detached before destroy() is
        // called. The reference is then nulled so a second pass does nothing.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        vg.removeAllViews();
        if (tencent_webview != null) {
            tencent_webview.destroy();
            tencent_webview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // In fullscreen, Back triggers the custom-view callback instead of navigating. If that
            // callback is null, the key falls through to the default handling.
            if (isFullScreen) {
                if (mCustomViewCallback != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    return true;
                }
            } else if (tencent_webview.canGoBack()) {
                tencent_webview.goBack();
                return true;

            }

        }
        // With no history and no fullscreen, the default Back handling runs and closes the
        // activity.
        return super.onKeyDown(keyCode, event);
    }

}
