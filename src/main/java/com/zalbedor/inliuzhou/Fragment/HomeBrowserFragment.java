/*
 * Hosts an X5 WebView inside a pull-to-refresh layout, loads the page URL passed in the arguments,
 * and lets that page drive native screens through a JavaScript bridge registered as JSInterface.
 * Bridge calls do not arrive on the main thread, so the ones that touch the UI post to loadHandler
 * or messageHandler, and others store values in fields that later code reads, such as mPics for
 * the picture viewer. Geolocation prompts from the page are answered either at once or after a
 * runtime permission request, with the callback and origin kept in fields between the two steps.
 * Page visibility is pushed into the page by calling its showTalkBullet function on visibility
 * changes, resume, pause and load completion.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.PlayVideoActivity;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.DefaultWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.WebChromeClientAboveFive;
import com.zalbedor.inliuzhou.XmlHandle.NewsPicHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Fields used here but not declared here (mView, mContext, mScreenWidth, currentNightMode) come
 * from BaseFragment. nURL must already be set by initData when initWebView issues the first load,
 * or that load uses the empty default.
 */
public class HomeBrowserFragment extends BaseFragment {

    private String TAG = "HomeBrowserFragment";

    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    private int mStatusBarHeight = 0;

    public WebView tencent_webview;
    private LinearLayout mLoadLy;
    private RefreshLayout mRefreshLayout;

    /**
     * Starts at -999 as the no-id value. initData overwrites it from the arguments, initView then
     * sets it to 1, and loadHandler replaces it with each id a page asks to reload.
     */
    private int nID = -999;
    /**
     * The page URL from the arguments. It is loaded when the WebView is built and again from
     * setUserVisibleHint until isLoaded turns true.
     */
    private String nURL = "";

    /**
     * Becomes true when a page finishes or progress reaches 100, and nothing here resets it. Later
     * refreshes therefore go through reload() rather than loading nURL again.
     */
    private boolean isLoaded = false;

    /**
     * Kept so seActivityResult can forward results to the same chrome client that initWebView
     * created.
     */
    private BaseWebChromeClient mWebChromeClient;

    /**
     * The activity's content frame, where full-screen video views are attached above everything
     * else.
     */
    private FrameLayout contentParentView;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Bridge methods post here to move their work onto that thread.
     */
    private Handler loadHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // what 1 carries a news id as text from reLoadNews. A parse failure and a
                    // non-positive id both map to -1 and end in the failure toast.
                    String data = msg.obj == null ? null : msg.obj.toString();
                    int newsId;
                    try {
                        newsId = data == null ? -1 : Integer.parseInt(data);
                    } catch (NumberFormatException e) {
                        newsId = -1;
                    }
                    // isAdded keeps the toast from being shown after the fragment has left its
                    // activity.
                    if (newsId <= 0) {
                        if (isAdded()) {
                            ((BaseActivity)getActivity()).showToast("获取新闻失败，请重试");
                        }
                    } else {
                        nID = newsId;
                        // url is declared further down but is only read here when a message is
                        // handled, after all field initializers have run. For example, id "123"
                        // gives AppNews.aspx?id=123.
                        String open_url = url + "?id=" + nID;
                        // The same URL is handed to the analytics SDK's JS hook before the actual
                        // load.
                        JSHookAop.loadUrl(tencent_webview, open_url);
                        tencent_webview.loadUrl(open_url);
                    }
                    break;
                case 2:

                    // what 2 carries the page's status-bar flag in arg1: zero means false, and any
                    // other value, for example 1, means true.
                    boolean isSet = msg.arg1 == 0 ? false : true;

                    if (getActivity() != null) {
                        Utils.setAndroidNativeLightStatusBar(getActivity(), isSet);
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void initData() {
        super.initData();
        Bundle data = getArguments();
        if (data != null) {
            nID = data.getInt("nID",-999);
            nURL = data.getString("nURL", "");
        }
    }

    @Override
    public View initView(LayoutInflater inflater,ViewGroup container) {

        mView = inflater.inflate(R.layout.fragment_home_browser,container,false);

        // The system status_bar_height dimension is only looked up on Android 6.0 and later. Below
        // that, mStatusBarHeight stays 0, which is what getStatusBarHeight then reports to the
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // 根据资源ID获取响应的尺寸值
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        // Sets nID to 1 here regardless of the argument value that initData read.
        nID = 1;

        mLoadLy = mView.findViewById(R.id.ly_loading);
        ProgressBar progressBar = mView.findViewById(R.id.pb_loading);
        Utils.setSize(progressBar,1,mScreenWidth,15,15);
        mLoadLy.setVisibility(View.GONE);

        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);

        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);

        ClassicsFooter refreshFooter = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(refreshFooter);

        // With a zero footer height the footer takes no space, and onLoadMore below finishes at
        // once, so pulling up only logs.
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

                // A refresh before the WebView exists builds it, which also issues the first load.
                // Otherwise the current page is reloaded, and onPageFinished or progress 100 ends
                // the refresh spinner.
                if(tencent_webview == null){
                    initWebView();
                }else{
                    tencent_webview.reload();
                }
            }
        });

        initWebView();

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(TAG, " HOMEB setUserVisibleHint " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before initView, while tencent_webview is still null. In that case
        // initWebView performs the load later under the same isLoaded guard.
        if (isVisibleToUser) {
            if (!isLoaded && tencent_webview != null) {
                JSHookAop.loadUrl(tencent_webview, nURL);
                tencent_webview.loadUrl(nURL);
            }
        }

        // Passes 1 to the page's showTalkBullet function when visible and 0 when hidden.
        // showTalkBullet does nothing while there is no WebView.
        if (isVisibleToUser) {
            showTalkBullet(1);
        }else{
            showTalkBullet(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume ");

        // Re-enables the page only once something has loaded, so a resume before the first load
        // does not call into an empty page.
        if (getUserVisibleHint() && isLoaded) {
            showTalkBullet(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause ");
        // Sends 0 on every pause, whatever the visibility hint.
        showTalkBullet(0);
    }

    /**
     * Runs the page's showTalkBullet with the given value; for example, 1 becomes the script
     * showTalkBullet(1). Any result value is ignored.
     */
    public void showTalkBullet(int show) {

        if (tencent_webview == null) {
            return;
        }

        LogUtils.e(TAG, "showTalkBullet " + show);

        // Below API 18 the call goes through a javascript: URL load. From API 18 up it uses
        // evaluateJavascript with an empty callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            JSHookAop.loadUrl(tencent_webview, "javascript:showTalkBullet(" + show + ")");
            tencent_webview.loadUrl("javascript:showTalkBullet(" + show + ")");
        } else {
            tencent_webview.evaluateJavascript("javascript:showTalkBullet(" + show + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }

    }

    /**
     * Configures settings, clients and the bridge on the layout's WebView, then loads nURL if
     * nothing has loaded yet. It is also called from onRefresh when tencent_webview is still null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // getActivity is null when the fragment is not attached. contentParentView then stays
        // null, and the full-screen handlers skip adding or removing the video view.
        if (getActivity() != null) {
            contentParentView = ((FrameLayout) getActivity().findViewById(android.R.id.content));
        }

        tencent_webview = (WebView) mView.findViewById(R.id.tencent_webview);

        tencent_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        tencent_webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);
        //设置UserAgent
        WebSettings settings = tencent_webview.getSettings();
        // Appends "/inLiuzhou" to the default user agent, so pages can tell requests from this app
        // apart from those of a plain browser.
        String userAgent = settings.getUserAgentString();
        settings.setUserAgent(userAgent + "/inLiuzhou");
        LogUtils.e("getUserAgentString", "after----------------   " + settings.getUserAgentString());

        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        //根据是否有网络判断缓存模式
        if (Utils.isConnect(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.LOLLIPOP) {
            // compatibility mode: no mixed-content scripts
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge is registered under the name JSInterface, so page scripts call these methods
        // on window.JSInterface.
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");
        settings.setGeolocationEnabled(true);
        // 1024 * 1024 * 500 is 524,288,000 bytes, a 500 MiB app cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 500);
        // The cache, database and geolocation stores go in private directories from getDir, which
        // creates them if they are absent.
        settings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Any download the page starts is handed to an ACTION_VIEW intent for its URL, so another
        // app handles it instead of the WebView.
        tencent_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
                // 启用系统的浏览器打开本app中嵌套的网页
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        tencent_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                // Each navigation URL is passed to mBridgeHost.linked before any loading decision.
                mBridgeHost.linked(webUrl);
                // Below Android 8.0 the URL is loaded in this view and true is returned. From 8.0
                // on, returning false lets the WebView load it itself, so links stay inside this
                // view either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(webUrl);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every started URL is also passed to mBridgeHost.started, including loads that
                // did not go through shouldOverrideUrlLoading.
                mBridgeHost.started(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadLy.setVisibility(View.GONE);
                mRefreshLayout.finishRefresh();
                isLoaded = true;
                LogUtils.e("WLH", nURL + "  onPageFinished =================================");

                if (getUserVisibleHint())
                    showTalkBullet(1);
                else
                    showTalkBullet(0);
            }
        });

        // Android 5.0 and later get WebChromeClientAboveFive and older releases get
        // DefaultWebChromeClient. The overrides in the two branches have the same bodies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebChromeClient = new WebChromeClientAboveFive(getActivity()){

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + origin);

                    try {

                        // Created on the first prompt. The cast needs mContext to be a
                        // BaseActivity; a failed cast lands in the catch below and is only logged.
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity)mContext);
                        }

                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;

                        // Without fine location permission, a dialog explains the need first. Only
                        // the positive button starts the system request; the negative button does
                        // nothing, so the web callback gets no answer.
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {

                            MessageDialog dialog = new MessageDialog(mContext, mScreenWidth, getResources().getString(R.string.permission_title),
                                    getResources().getString(R.string.permission_message_location)
                                    , getResources().getString(R.string.permission_posbtn), getResources().getString(R.string.permission_negbtn));

                            dialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String editText) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String editText) {

                                }
                            });

                            dialog.show();

                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }

                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView view,
                                              int i) {

                    super.onProgressChanged(view, i);
                    LogUtils.e(TAG, nURL + "onProgressChanged ================================= i = " + i);

                    // Progress 100 does the same finish work as onPageFinished, so whichever
                    // callback comes first ends the spinner. Below 100, the overlay shows only
                    // while the page has not turned it off with setShowLoadLayout(false).
                    if (i == 100) {
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if (isShowLoad) {
                            mLoadLy.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                    LogUtils.e("X5", "  onShowCustomView ================================= ");
                    // The full-screen view and its callback are stored so onHideCustomView can
                    // remove the view; mCustomViewCallback and isFullScreen are public for code
                    // outside this class.
                    myVideoView = view;
                    mCustomViewCallback = customViewCallback;

                    if (contentParentView != null) {
                        contentParentView.addView(myVideoView);
                    }
                    isFullScreen = true;
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    // Removal needs both the frame and a stored view, and isFullScreen is cleared
                    // either way.
                    if (contentParentView != null && myVideoView != null) {

                        contentParentView.removeView(myVideoView);
                    }

                    isFullScreen = false;
                }

            };
        }else{
            // Same handling as the branch above, used for releases before 5.0.
            mWebChromeClient = new DefaultWebChromeClient(getActivity()){

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + origin);

                    try {

                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity)mContext);
                        }

                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;

                        // As above: a missing fine location permission goes through the
                        // explanation dialog, and a granted one answers the page at once.
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {

                            MessageDialog dialog = new MessageDialog(mContext, mScreenWidth, getResources().getString(R.string.permission_title),
                                    getResources().getString(R.string.permission_message_location)
                                    , getResources().getString(R.string.permission_posbtn), getResources().getString(R.string.permission_negbtn));

                            dialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String editText) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String editText) {

                                }
                            });

                            dialog.show();

                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }

                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView view,
                                              int i) {

                    super.onProgressChanged(view, i);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + i);

                    if (i == 100) {
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if (isShowLoad) {
                            mLoadLy.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                    LogUtils.e("X5", "  onShowCustomView ================================= ");
                    myVideoView = view;
                    mCustomViewCallback = customViewCallback;

                    if (contentParentView != null) {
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

            };
        }

        tencent_webview.setWebChromeClient(mWebChromeClient);

        // Skips the load when a page has already loaded, so building the view again does not
        // restart it.
        if (!isLoaded && tencent_webview != null) {
            JSHookAop.loadUrl(tencent_webview, nURL);
            tencent_webview.loadUrl(nURL);
        }
    }

    /**
     * Forwards an activity result to the chrome client. initWebView must have run first, or
     * mWebChromeClient is null.
     */
    public void seActivityResult(int i, Intent iIntent) {
        mWebChromeClient.onActivityResult(i, iIntent);
    }

    @Override
    public void onDestroy() {

        // Destroys the WebView before the base class teardown; the null check covers a fragment
        // whose view was never built.
        if (tencent_webview != null) {
            tencent_webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * requestEach emits one Permission per requested name, and only a granted fine-location result
     * answers the stored geolocation callback, using mOrigin from the latest prompt. rxPermission
     * is only created in onGeolocationPermissionsShowPrompt, which is the path that leads here.
     */
    private void requestPermissions(String... permissions) {
        rxPermission.requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // 用户已经同意该权限
                        mGeolocationPermissionsCallback.invoke(mOrigin, true, true);

                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框

                    if (isAdded()) {
                        // Denied, but the system will ask again: a short toast says the feature
                        // cannot be used.
                        Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    if (isAdded()) {
                        // Permanently denied: the toast points the user to the system settings
                        // instead.
                        Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Base page for reloads requested through reLoadNews; loadHandler appends "?id=" and the news
     * id.
     */
    private String url = "https://app.example/news/AppNews.aspx";

    private View myVideoView;

    public IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    public boolean isFullScreen = false;

    private int val = 0;
    private int num = 0;

    /**
     * Set by the page through setShowLoadLayout; by default the overlay shows while a page loads.
     */
    private boolean isShowLoad = true;

    /**
     * Last live type and ticks that the page reported through res_state, kept in public fields for
     * other code.
     */
    public int mLiveType = 0;
    public String mTicks = "";

    /**
     * Picture list from load_pic. open_app requires it to be non-empty before opening
     * ShowNetPicActivity.
     */
    public ArrayList<news_info_pic> mPics = new ArrayList<news_info_pic>();

    /**
     * Shows the update dialog on this handler's thread. update_app sets mUpdateUtils before
     * sending the message, so it is non-null when what is 1.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    mUpdateUtils.showUpDateDialog();

                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * Created on the first update_app call with the activity's application object, then reused.
     */
    private UpdateUtils mUpdateUtils;

    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    /**
     * Every method here can be called from page script, and like Android JavascriptInterface
     * methods they run on a thread other than the main thread. That is why status bar and reload
     * work is posted to loadHandler.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public boolean app_darkmode() {

            // Returns Utils.isNightMode for the fragment's currentNightMode, so the page can match
            // the app's theme.
            LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }

        @JavascriptInterface
        public int getStatusBarHeight() {

            LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
            return mStatusBarHeight;
        }

        /**
         * color acts as a flag rather than a colour value: in loadHandler case 2, 0 leads to false
         * and any other number to true for the light status bar setting.
         */
        @JavascriptInterface
        public void setStatusBarTextColor(int color){

            LogUtils.e(null, "setStatusBarTextColor  =  " + color);

            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = color;
            loadHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setShowLoadLayout(boolean isShow){

            isShowLoad = isShow;
        }

       @JavascriptInterface
       public String getUserInfo(){
           // Returns "error" when mBridgeHost.isForeign() is true, before reading any stored user
           // data.
           if (mBridgeHost.isForeign()) return "error";

           String d = "error";

           try {
                // Loads the shared preferences first so the reads below see the stored user. Any
                // exception leaves d as "error".
                BaseTools.setSharedPreferences(getActivity());

                int userid = BaseTools.GetVal("userid");
                String nickname = BaseTools.GetValString("nickname");
                String userface = BaseTools.GetValString("userface");

                // The result has the shape
                // <Data><userid>E</userid><nickname>N</nickname><userface>F</userface></Data>.
                // Only the user id goes through Utils.EncryptAsDoNet; nickname and face are
                // inserted as stored.
                d = "<Data>" +
                        "<userid>" + Utils.EncryptAsDoNet(Integer.toString(userid)) + "</userid>" +
                        "<nickname>" + nickname + "</nickname>" +
                        "<userface>" + userface + "</userface>" +
                        "</Data>";

           } catch (Exception e) {
           }

           LogUtils.e(null, "data = " + d);
           return d;
       }

        @JavascriptInterface
        public void open_video(final String path) {

            // Opens the player with needCache set and the page-supplied path as nURL. getActivity
            // must be non-null, so the fragment must be attached.
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("needCache", true);

            bundle.putString("nURL", path);

            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void open_pic(final String path, final int nID, final String nTitle, final int nType) {

            // Null or empty paths are ignored. Otherwise the viewer gets a one-item list holding
            // the trimmed path and starts at index 0.
            if (path == null || path.equals("")) {
                return;
            }

            Intent intent = new Intent(getActivity(), ShowNetPicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("currentID", 0);

            ArrayList<news_info_pic> pics = new ArrayList<>();
            news_info_pic pics1 = new news_info_pic();
            pics1.picString = path.trim();
            pics.add(pics1);

            bundle.putSerializable("pics", pics);

            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void res_state(int liveType, String ticks) {

            // Only stores the values in the public fields.
            mLiveType = liveType;
            mTicks = ticks;
        }

        @JavascriptInterface
        public void init(int id, String title, String pic) {

            // init, ding and startShare act only when the hosting context is a NewsDetailActivity;
            // anywhere else they return without effect.
            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).setShareInfo(id, title, pic);
            }
        }

        @JavascriptInterface
        public void ding() {

            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).Control_User_Rank();
            }
        }

        @JavascriptInterface
        public void startShare(int type) {

            // The page's share type is 1-based and the activity's is 0-based, so type 1 becomes 0.
            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).startShare(type - 1);
            }
        }

        @JavascriptInterface
        public void reLoadNews(String NID, String st_nType, String st_nURL, String st_nString, String st_nID, String st_nPic) {

            LogUtils.e(null, "reLoadNews     ID = " + NID);
            LogUtils.e(null, "reLoadNews     OpenClass = " + st_nType);
            LogUtils.e(null, "reLoadNews     nURL = " + st_nURL);
            LogUtils.e(null, "reLoadNews     nString = " + st_nString);
            LogUtils.e(null, "reLoadNews     nId = " + st_nID);
            LogUtils.e(null, "reLoadNews     nPic = " + st_nPic);
            // A non-empty type goes through open_app with st_nID parsed as an int. Otherwise NID
            // is posted to loadHandler, which reloads this view with AppNews.aspx?id=NID on its
            // own thread.
            if (st_nType != null && !st_nType.equals("")) {
                open_app(st_nType, Integer.parseInt(st_nID), st_nString, st_nURL, st_nPic);
            } else {
                Message message = new Message();
                message.what = 1;
                message.obj = NID;

                loadHandler.sendMessage(message);
            }

        }

        @JavascriptInterface
        public void hide_wait() {

        }

        @JavascriptInterface
        public void add_up(int st_id, int st_nType) {

        }

        @JavascriptInterface
        public void load_pic(String ArrayString) {

            // Replaces mPics entirely with whatever readPicInfo returns for the string.
            NewsPicHandle picHandle = new NewsPicHandle();
            mPics = picHandle.readPicInfo(ArrayString);
        }


        @JavascriptInterface
        public void open_app(String st_nType, int st_nID, String st_nString, String st_nURL, String st_nPic) {
            // Delegates to the six-argument version with isRefresh set to 0.
            open_app(st_nType, st_nID, st_nString, st_nURL, st_nPic, 0);
        }

        @JavascriptInterface
        public void open_app(String st_nType, int st_nID, String st_nString, String st_nURL, String st_nPic, int isRefresh) {
            // Returns without opening anything when mBridgeHost.isForeign() is true.
            if (mBridgeHost.isForeign()) return;
            LogUtils.e("WLH", "open_app+++++++++++++++++HomeBrowserFragment");

            LogUtils.e("WLH", "tagName = " + Utils.escapeURL(st_nType));

            LogUtils.e("WLH", "nID = " + st_nID);

            LogUtils.e("WLH", "nString = " + Utils.escapeURL(st_nString));

            LogUtils.e("WLH", "nURL = " + Utils.escapeURL(st_nURL));

            LogUtils.e("WLH", "nPic = " + Utils.escapeURL(st_nPic));

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Utils.changeTagName turns the page's type name into a class name; a null result
            // means nothing is opened.
            String className = Utils.changeTagName(st_nType);
            if (className != null) {

                // The WxApplet name is not launched as an activity: it goes to Utils.openWxApplet
                // with the escaped URL, and no intent is started.
                if (className.equals("com.zalbedor.WxApplet")) {

                    Utils.openWxApplet(mContext, Utils.escapeURL(st_nURL));
                } else {

                    // These three values feed only the analytics call below and are chosen per
                    // target class: a type, an id and a share URL.
                    String nType = "";
                    String nShareId = "";
                    String nShareUrl = "";

                    if (className.equals("com.zalbedor.inliuzhou.Activity.BrowserActivity")) {

                        // For BrowserActivity, only the literal title "新播报" sets the type to "2";
                        // the URL serves as both the id and the share URL.
                        if ("新播报".equals(st_nString)) {
                            nType = "2";
                        }
                        nShareUrl = st_nURL;
                        nShareId = st_nURL;

                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsHotListActivity")) {
                        nType = String.valueOf(st_nID);
                        nShareId = String.valueOf(st_nID);
                        nShareUrl = st_nURL;

                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsSingleListActivity")) {
                        nType = String.valueOf(st_nID);
                        nShareId = String.valueOf(st_nID);
                        nShareUrl = st_nURL;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsDetailActivity")) {

                        // For example, st_nID 42 gives share_news.aspx?id=42 and the share id
                        // "sync-inLiuzhou-42"; the video branch builds its values the same way
                        // with "-video" added.
                        nShareUrl = "https://app.example/news/share_news.aspx?id=" + st_nID;
                        nShareId = "sync-inLiuzhou-" + st_nID;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.PlayVideoActivity")) {

                        nShareUrl = "https://app.example/video/video.aspx?id=" + st_nID;
                        nShareId = "sync-inLiuzhou-video-" + st_nID;
                    } else {

                        // Fallback for other classes: the id becomes the type, and the share id is
                        // the URL when one is present, otherwise the id as text.
                        nType = String.valueOf(st_nID);

                        if (!TextUtils.isEmpty(st_nURL)) {

                            nShareId = st_nURL;
                            nShareUrl = st_nURL;
                        } else {

                            nShareId = String.valueOf(st_nID);
                            nShareUrl = st_nURL;
                        }
                    }

                    // Analytics are sent only when the page supplied a title string.
                    if (!TextUtils.isEmpty(st_nString)) {

                        SensorsDataAPIHelper.thirdService(st_nString, st_nString, nShareUrl, nType, nShareId);
                    }

                    intent.setClassName(mContext, className);


                    bundle.putInt("nID", st_nID);

                    // nURL is escaped and trimmed only when present; a null URL leaves the key
                    // unset.
                    if (st_nURL != null) {
                        bundle.putString("nURL", Utils.escapeURL(st_nURL).trim());
                    }

                    // The picture viewer starts at index st_nID and needs mPics from an earlier
                    // load_pic call. With no pictures the method returns without launching
                    // anything.
                    if (className.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                        bundle.putInt("currentID", st_nID);
                        if (mPics != null && mPics.size() > 0) {
                            bundle.putSerializable("pics", mPics);
                        } else {
                            return;
                        }
                    }

                    bundle.putString("nString", st_nString);

                    bundle.putString("nPic", Utils.escapeURL(st_nPic));

                    intent.putExtras(bundle);

                    startActivity(intent);
                }

            }

        }

        /**
         * String-typed overload: st_nID must be numeric, and 0 is passed in place of isRefresh.
         */
        @JavascriptInterface
        public void open_app(String st_nType, String st_nID, String st_nString, String st_nURL, String st_nPic, String isRefresh) {

            open_app(st_nType, Integer.parseInt(st_nID), st_nString, st_nURL, st_nPic, 0);

        }

        @JavascriptInterface
        public void update_app(String version, String url) {
            // Returns early when mBridgeHost.isForeign() is true.
            if (mBridgeHost.isForeign()) return;

            try {
                if (getActivity() != null) {

                    Message message = messageHandler.obtainMessage();
                    message.what = 1;

                    // One UpdateUtils is reused across calls. setInfo replaces its version and URL
                    // before the message is sent, so the dialog shows the latest pair.
                    if (mUpdateUtils == null) {

                        mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) getActivity().getApplication());
                    }

                    mUpdateUtils.setInfo(version, url);

                    // The dialog is shown from messageHandler rather than here because this method
                    // runs on a bridge thread.
                    messageHandler.sendMessage(message);
                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * Set by the geolocation prompt and answered later in requestPermissions. It holds only the
     * latest prompt, so a newer prompt replaces one that has no answer yet.
     */
    private GeolocationPermissionsCallback mGeolocationPermissionsCallback;

    /**
     * Created in the geolocation prompt; requestPermissions depends on it being set.
     */
    private RxPermissions rxPermission;

    /**
     * Origin paired with mGeolocationPermissionsCallback and passed back with it when the grant
     * comes through.
     */
    private String mOrigin;
}
