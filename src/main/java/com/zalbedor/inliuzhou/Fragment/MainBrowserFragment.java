/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, and lets that page call into the
 * app through a JavaScript bridge. initView reads the page address and an id from the fragment
 * arguments, sets up the refresh layout and calls initWebView. initWebView applies the settings, a
 * page client and a chrome client chosen by SDK level, then starts the first load unless isLoaded
 * is already set. The page-finish, progress-100 and refresh callbacks share mLoadLy,
 * mRefreshLayout and isLoaded, so a finished load hides the spinner and ends the refresh. Bridge
 * calls that change the UI post Messages to loadHandler or messageHandler, and a geolocation
 * prompt keeps its origin and callback in fields that requestPermissions answers later.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.Manifest;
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
 * Relies on mView, mContext, mScreenWidth and currentNightMode, which it inherits rather than
 * declares, so BaseFragment has to set them before initView runs.
 */
public class MainBrowserFragment extends BaseFragment {
    private FrameLayout contentParentView;
    public WebView tencent_webview;
    private RefreshLayout mRefreshLayout;
    private LinearLayout mLoadLy;
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    private int mStatusBarHeight = 0;
    /**
     * Starts at -999. initView replaces it with the "nID" argument, which is -1 when the key is
     * absent. loadHandler case 1 replaces it only with an id that parses to a positive number.
     */
    private int nID = -999;
    /**
     * url is the base for reloads requested by the page: an id of 42 loads url + "?id=42". nURL is
     * the address loaded on first show; it comes from the arguments and passes through
     * Utils.addLaunchType.
     */
    private String url = "https://a.newsportal.example/news/AppNews.aspx", nURL = "";
    /**
     * Set true once a page finishes or progress reaches 100. setUserVisibleHint and initWebView
     * load nURL only while this is false, so the first show does not start a second load.
     */
    private boolean isLoaded = false;
    /**
     * Runs bridge requests on the thread this Handler was built on. what 1 reloads an article by
     * id, and what 2 sets the status bar text mode.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Turns a null obj into "" so trim cannot fail. Text that is not a number
                    // leaves parsedId at 0, so "abc" and "0" both end in the failure toast.
                    String ID = msg.obj == null ? "" : msg.obj.toString();
                    int parsedId = 0;
                    try {
                        parsedId = Integer.valueOf(ID.trim());
                    } catch (NumberFormatException e) {
                    }
                    // Only positive ids load. " 42 " trims to 42 and loads url?id=42, while "-5"
                    // falls through to the toast.
                    if (parsedId > 0) {
                        nID = parsedId;
                        String url1 = url + "?id=" + nID;
                        JSHookAop.loadUrl(tencent_webview, url1);
                        tencent_webview.loadUrl(url1);
                    } else {
                        // The toast only appears while the fragment is attached, because
                        // getActivity is cast to BaseActivity here.
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).showToast("获取新闻失败，请重试");
                        }
                    }
                    break;
                case 2: {
                    // Any non-zero arg1 counts as night. The page's value 0 gives false; 1 or
                    // 0xFFFFFF gives true.
                    boolean isNight = msg.arg1 == 0 ? false : true;
                    if (getActivity() != null) {
                        Utils.setAndroidNativeLightStatusBar(getActivity(), isNight);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * These two fields hold only the latest geolocation prompt, and a newer prompt overwrites
     * them. The requestPermissions subscriber answers them once the system permission dialog
     * returns.
     */
    private String mOrigin;
    private GeolocationPermissionsCallback mGeolocationPermissionsCallback;
    private RxPermissions rxPermission;
    private UpdateUtils mUpdateUtils;
    /**
     * The full-screen view that the chrome client added to contentParentView, kept so
     * onHideCustomView can remove that same view.
     */
    private View myVideoView;
    /**
     * Public so that the hosting activity can read the full-screen state and call the callback to
     * leave full screen.
     */
    public IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    public boolean isFullScreen = false;
    private int val = 0, num = 0;
    /**
     * Set by the page through setShowLoadLayout. It only stops the spinner from being shown;
     * hiding at progress 100 happens either way.
     */
    private boolean isShowLoad = true;
    private BaseWebChromeClient mWebChromeClient;
    /**
     * mLiveType and mTicks are written by res_state. mPics is replaced by load_pic and read by
     * open_app when it opens ShowNetPicActivity.
     */
    public int mLiveType = 0;
    public String mTicks = "";
    public ArrayList<news_info_pic> mPics = new ArrayList();
    /**
     * what 1 shows the update dialog. update_app creates mUpdateUtils and calls setInfo before it
     * posts, so the dialog has the page's url and force values.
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

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public View initView(LayoutInflater mInflater, ViewGroup mContainer) {
        // Inflated with attachToRoot false, because the caller attaches the returned view.
        mView = mInflater.inflate(R.layout.fragment_main_bro, mContainer, false);
        // The system status_bar_height dimension is read only on API 23 and above. Below that, and
        // when the resource is missing, mStatusBarHeight stays 0, and getStatusBarHeight returns 0
        // to the page.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        Bundle b = getArguments();
        if (null != b) {
            // With no arguments Bundle, nID stays -999 and nURL stays "". addLaunchType below
            // still runs on the empty string.
            nID = b.getInt("nID", -1);
            nURL = b.getString("nURL", "");
        }
        nURL = Utils.addLaunchType(nURL, getActivity());
        mLoadLy = (LinearLayout) mView.findViewById(R.id.ly_loading);
        ProgressBar loadPb = (ProgressBar) mView.findViewById(R.id.pb_loading);
        Utils.setSize(loadPb, 1, mScreenWidth, 15, 15);
        // Hidden until the chrome client reports progress below 100 while isShowLoad is true.
        mLoadLy.setVisibility(View.GONE);
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader mHeader = new MyRefreshHeader(mContext);
        mHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer height is 0 and onLoadMore finishes at once, so the load-more gesture does
        // nothing. Only pull-down refresh does work.
        mRefreshLayout.setFooterHeight(0f);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                // A refresh before the WebView exists builds it through initWebView, which loads
                // nURL while isLoaded is false. Otherwise the page reloads, and the spinner stops
                // when onPageFinished or progress 100 calls finishRefresh.
                if (tencent_webview == null) {
                    initWebView();
                    return;
                }
                tencent_webview.reload();
            }
        });
        initWebView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e("WLH", "setUserVisibleHint " + isVisibleToUser);
        // This hint can arrive before initView, while tencent_webview is still null; initWebView
        // then does the first load. After any finished load, becoming visible again does not
        // reload.
        if (isVisibleToUser && !isLoaded && tencent_webview != null) {
            JSHookAop.loadUrl(tencent_webview, nURL);
            tencent_webview.loadUrl(nURL);
        }
    }

    private void initWebView() {
        if (getActivity() != null) {
            // The activity's content root is where full-screen video is laid over everything. If
            // the fragment is not attached it stays null, and full-screen views are not added.
            contentParentView = (FrameLayout) getActivity().findViewById(android.R.id.content);
        }
        tencent_webview = (WebView) mView.findViewById(R.id.tencent_webview);
        tencent_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        tencent_webview.getBackground().setAlpha(0);
        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);
        WebSettings webSettings = tencent_webview.getSettings();
        // Appends "/inLiuzhou" to the default user agent, so every request from this WebView
        // carries that suffix.
        webSettings.setUserAgent(webSettings.getUserAgentString() + "/inLiuzhou");//设置User-Agent
        LogUtils.e("getUserAgentString", "after----------------   " + webSettings.getUserAgentString());
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The cache mode is chosen once, at setup. Online uses LOAD_DEFAULT. Offline uses
        // LOAD_CACHE_ELSE_NETWORK, so cached copies are shown. A later refresh does not check the
        // connection again.
        if (Utils.isConnect(getActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容使用兼容模式
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许js调用Android代码
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");
        // 支持定位
        webSettings.setGeolocationEnabled(true);
        // 1024 * 1024 * 500 = 524,288,000 bytes, that is 500 MiB of app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 500);
        // getDir returns a private app directory, creating it if needed. App cache, databases and
        // geolocation data each get their own directory.
        webSettings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        tencent_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        tencent_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is reported to mBridgeHost before it goes ahead. Below Android
                // O the view loads the URL itself and returns true; from O on it returns false so
                // the WebView loads it. Either way the page stays in this WebView.
                mBridgeHost.linked(url);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start is recorded with mBridgeHost. The isForeign checks in the bridge
                // methods are based on the URLs passed to linked and started.
                mBridgeHost.started(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Does the same as progress 100 in the chrome client. Whichever runs first ends
                // the loading state, and the second call repeats it harmlessly.
                mLoadLy.setVisibility(View.GONE);
                mRefreshLayout.finishRefresh();
                isLoaded = true;
            }
        });
        // The chrome client base class depends on SDK level, Lollipop or later versus older. Both
        // anonymous subclasses override the same callbacks with the same bodies, so a change to
        // one normally belongs in the other too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebChromeClient = new WebChromeClientAboveFive(getActivity()) {

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + origin);
                    try {
                        // RxPermissions is created once, with mContext cast to BaseActivity. Any
                        // exception in this block is only logged, and the page's prompt then gets
                        // no answer.
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;
                        // Without fine location, a dialog explains the request. Its positive
                        // button runs requestPermissions, which answers the stored callback; the
                        // negative button does nothing, so the page gets no answer. With the
                        // permission, the origin is granted at once and the grant is kept.
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            MessageDialog messageDialog = new MessageDialog(mContext, mScreenWidth, getResources().getString(R.string.permission_title), getResources().getString(R.string.permission_message_location), getResources().getString(R.string.permission_posbtn), getResources().getString(R.string.permission_negbtn));
                            messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String str) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String str) {
                                }
                            });
                            messageDialog.show();
                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }
                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                // Progress 100 ends loading the same way onPageFinished does. Any lower value, for
                // example 30, shows the spinner if isShowLoad is true.
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + newProgress);
                    if (newProgress == 100) {
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if (isShowLoad) {
                            mLoadLy.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The page's full-screen view goes on top of the activity content. The callback is
                // stored so the host can leave full screen, and isFullScreen becomes true.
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

                // Removes the view added in onShowCustomView. mCustomViewCallback keeps its last
                // value.
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    if (contentParentView != null && myVideoView != null) {
                        contentParentView.removeView(myVideoView);
                    }
                    isFullScreen = false;
                }
            };
        } else {
            // Before Lollipop, the same overrides are applied on top of DefaultWebChromeClient.
            mWebChromeClient = new DefaultWebChromeClient(getActivity()) {

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + origin);
                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            MessageDialog messageDialog = new MessageDialog(mContext, mScreenWidth, getResources().getString(R.string.permission_title), getResources().getString(R.string.permission_message_location), getResources().getString(R.string.permission_posbtn), getResources().getString(R.string.permission_negbtn));
                            messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String str) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String str) {
                                }
                            });
                            messageDialog.show();
                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }
                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + newProgress);
                    if (newProgress == 100) {
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if (isShowLoad) {
                            mLoadLy.setVisibility(View.VISIBLE);
                        }
                    }
                }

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
        // The same instance is kept in mWebChromeClient, so seActivityResult can pass activity
        // results to it.
        tencent_webview.setWebChromeClient(mWebChromeClient);

        // The first load of nURL happens here. This covers both setUserVisibleHint arriving too
        // early and a refresh that had to build the WebView.
        if (!isLoaded && tencent_webview != null) {
            JSHookAop.loadUrl(tencent_webview, nURL);
            tencent_webview.loadUrl(nURL);
        }
    }

    /**
     * 获取onActivityResult方法的结果，进行处理
     */
    public void seActivityResult(int requestCode, Intent data) {
        // Must be called after initWebView has set mWebChromeClient. The request code and data are
        // passed on unchanged.
        mWebChromeClient.onActivityResult(requestCode, data);
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the base class tears the fragment down.
        if (tencent_webview != null) {
            tencent_webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * requestEach emits one Permission for each requested name. A granted location answers the
     * stored prompt through mOrigin. A denial that still allows a rationale shows a plain denied
     * toast. Any other denial shows a toast pointing to system settings.
     */
    private void requestPermissions(final String... permissions) {
        rxPermission
                .requestEach(permissions)
                .subscribe(new Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                    @Override
                    public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                        if (permission.granted) {
                            if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Uses the origin and callback stored by the most recent
                                // onGeolocationPermissionsShowPrompt, with allow and retain both
                                // true.
                                mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            if (isAdded()) {
                                Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (isAdded()) {
                                Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
        ;
    }

    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    /**
     * A non-static inner class, so page script can read and write this fragment's fields. Its
     * annotated methods run when page script calls JSInterface.
     */
    public class AndroidtoJs {
        // 定义JS需要调用的方法
        // 被JS调用的方法必须加入@JavascriptInterface注解

        @JavascriptInterface
        public boolean app_darkmode() {
            // Reports night mode as Utils.isNightMode(currentNightMode) when the page asks, so
            // page and app can stay in the same theme.
            LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
            return mStatusBarHeight;
        }

        @JavascriptInterface
        public void setStatusBarTextColor(int color) {
            LogUtils.e(null, "setStatusBarTextColor  =  " + color);
            // Status bar changes go through loadHandler case 2, which treats 0 as false and any
            // other value as true.
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = color;
            loadHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setShowLoadLayout(boolean showLoad) {
            // Affects only later progress callbacks. A spinner that is already showing stays until
            // progress reaches 100.
            isShowLoad = showLoad;
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns "error" when mBridgeHost reports a foreign page, and also when reading
            // preferences throws.
            if (mBridgeHost.isForeign()) return "error";
            String data = "error";
            try {
                // Has to run before the GetVal and GetValString reads below.
                BaseTools.setSharedPreferences(getActivity());
                int userId = BaseTools.GetVal("userid");
                String nickName = BaseTools.GetValString("nickname");
                String userface = BaseTools.GetValString("userface");
                // Builds
                // <Data><userid>…</userid><nickname>…</nickname><userface>…</userface></Data>.
                // Only the user id goes through Utils.EncryptAsDoNet; nickname and face are
                // inserted as stored.
                data = "<Data><userid>" + Utils.EncryptAsDoNet(Integer.toString(userId)) + "</userid><nickname>" + nickName + "</nickname><userface>" + userface + "</userface></Data>";
            } catch (Exception e) {
            }
            LogUtils.e(null, "data = " + data);
            return data;
        }

        @JavascriptInterface
        public void open_video(String url) {
            // Opens PlayVideoActivity with needCache true and the page's URL as nURL. Uses
            // getActivity directly, so the fragment has to be attached.
            Intent toNewsDetail = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle mbundle = new Bundle();
            mbundle.putBoolean("needCache", true);
            mbundle.putString("nURL", url);
            toNewsDetail.putExtras(mbundle);
            getActivity().startActivity(toNewsDetail);
        }

        @JavascriptInterface
        public void open_pic(String url, int index, String desc, int isArticle) {
            // Only url is used. index, desc and isArticle are ignored, and the viewer gets a
            // one-picture list starting at position 0. A null or empty url does nothing.
            if (url != null && !url.equals("")) {
                Intent toShowNetPic = new Intent(getActivity(), ShowNetPicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("currentID", 0);
                ArrayList<news_info_pic> picarray = new ArrayList<>();
                news_info_pic pic = new news_info_pic();
                pic.picString = url.trim();
                picarray.add(pic);
                bundle.putSerializable("pics", picarray);
                toShowNetPic.putExtras(bundle);
                getActivity().startActivity(toShowNetPic);
            }
        }

        @JavascriptInterface
        public void res_state(int liveType, String ticks) {
            // Only stores the values in the public fields mLiveType and mTicks.
            mLiveType = liveType;
            mTicks = ticks;
        }

        // js传给安卓
        @JavascriptInterface
        public void init(int i_id, String s_tag, String s_url) {
            // Forwards the share data only when the host context is a NewsDetailActivity; in any
            // other host the call is ignored.
            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).setShareInfo(i_id, s_tag, s_url);
            }
        }

        // js传给安卓
        @JavascriptInterface
        public void ding() {
            // Like init, this acts only inside NewsDetailActivity and otherwise does nothing.
            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).Control_User_Rank();
            }
        }

        // js传给安卓
        @JavascriptInterface
        public void startShare(int i) {
            // Turns the page's 1-based share index into a 0-based one: 1 becomes 0 and 3 becomes
            // 2.
            if (mContext instanceof NewsDetailActivity) {
                ((NewsDetailActivity) mContext).startShare(i - 1);
            }
        }

        @JavascriptInterface
        public void reLoadNews(String ID, String openClass, String nURL, String nString, String nId, String nPic) {
            LogUtils.e(null, "reLoadNews     ID = " + ID);
            LogUtils.e(null, "reLoadNews     OpenClass = " + openClass);
            LogUtils.e(null, "reLoadNews     nURL = " + nURL);
            LogUtils.e(null, "reLoadNews     nString = " + nString);
            LogUtils.e(null, "reLoadNews     nId = " + nId);
            LogUtils.e(null, "reLoadNews     nPic = " + nPic);
            // A non-empty openClass goes to open_app with nId parsed as an int, so a non-numeric
            // nId throws. An empty openClass posts ID to loadHandler case 1, which reloads url
            // with that id.
            if (openClass != null && !openClass.equals("")) {
                open_app(openClass, Integer.parseInt(nId), nString, nURL, nPic, 0);
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = ID;
                loadHandler.sendMessage(msg);
            }
        }

        // js传给安卓
        @JavascriptInterface
        public void add_up(int ID, int flag) {

        }

        // js传给安卓
        @JavascriptInterface
        public void load_pic(String xml) {
            // Replaces mPics with the pictures parsed from the page's XML. open_app needs this
            // list to be non-empty before it opens ShowNetPicActivity.
            NewsPicHandle pnHandle = new NewsPicHandle();
            mPics = pnHandle.readPicInfo(xml);
        }

        @JavascriptInterface
        public void open_app(String opentag, int ID, String nString, String nURL, String nPID) {
            // The five-argument form passes isBanner 0 to the full overload.
            open_app(opentag, ID, nString, nURL, nPID, 0);
        }

        @JavascriptInterface
        public void open_app(String opentag, int ID, String nString, String nURL, String nPID, int isBanner) {
            // Does nothing for a page that mBridgeHost reports as foreign.
            if (mBridgeHost.isForeign()) return;
            LogUtils.e("WLH", "open_app+++++++++++++++++MainBrowserFragment");
            LogUtils.e("WLH", "tagName = " + Utils.escapeURL(opentag));
            LogUtils.e("WLH", "nID = " + ID);
            LogUtils.e("WLH", "nString = " + Utils.escapeURL(nString));
            LogUtils.e("WLH", "nURL = " + Utils.escapeURL(nURL));
            LogUtils.e("WLH", "nPic = " + Utils.escapeURL(nPID));
            Intent nIntent = new Intent();
            Bundle nBundle = new Bundle();
            // Utils.changeTagName turns the page's tag into a class name, and a null result means
            // nothing is opened. The WxApplet value is handed to Utils.openWxApplet instead of
            // starting an activity.
            String className = Utils.changeTagName(opentag);
            if (className != null) {
                if (className.equals("com.zalbedor.WxApplet")) {
                    Utils.openWxApplet(mContext, Utils.escapeURL(nURL));
                } else {
                    String track_url = "", track_id = "", track_type = "";
                    // Chooses tracking values by target class. BrowserActivity uses the URL, with
                    // type "2" when nString is "新播报". The two list activities use ID for type and
                    // id.
                    if (className.equals("com.zalbedor.inliuzhou.Activity.BrowserActivity")) {
                        if (nString.equals("新播报")) {
                            track_type = "2";
                        }
                        track_url = nURL;
                        track_id = nURL;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsHotListActivity")) {
                        track_type = String.valueOf(ID);
                        track_id = String.valueOf(ID);
                        track_url = nURL;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsSingleListActivity")) {
                        track_type = String.valueOf(ID);
                        track_id = String.valueOf(ID);
                        track_url = nURL;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.NewsDetailActivity")) {
                        track_url = "https://a.newsportal.example/news/share_news.aspx?id=" + ID;
                        track_id = "sync-inLiuzhou-" + ID;
                    } else if (className.equals("com.zalbedor.inliuzhou.Activity.PlayVideoActivity")) {
                        track_url = "https://a.newsportal.example/video/video.aspx?id=" + ID;
                        track_id = "sync-inLiuzhou-video-" + ID;
                    } else {
                        // In the default case the URL is the track id when present, and the
                        // numeric ID otherwise.
                        track_type = String.valueOf(ID);
                        if (!TextUtils.isEmpty(nURL)) {
                            track_url = nURL;
                            track_id = nURL;
                        } else {
                            track_id = String.valueOf(ID);
                            track_url = nURL;
                        }
                    }
                    // Tracking is sent only when nString is non-empty. The intent below is started
                    // either way.
                    if (!TextUtils.isEmpty(nString)) {
                        SensorsDataAPIHelper.thirdService(nString, nString, track_url, track_type, track_id);
                    }
                    nIntent.setClassName(mContext, className);
                    nBundle.putInt("nID", ID);
                    // nURL is escaped and trimmed. A null nURL leaves the key out of the Bundle.
                    if (nURL != null) {
                        nBundle.putString("nURL", Utils.escapeURL(nURL).trim());
                    }
                    // The picture viewer opens at position ID, but only when load_pic has filled
                    // mPics. With no pictures, open_app returns and starts nothing.
                    if (className.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                        nBundle.putInt("currentID", ID);
                        if (null != mPics && mPics.size() > 0) {
                            nBundle.putSerializable("pics", mPics);
                        } else {
                            return;
                        }
                    }
                    nBundle.putString("nString", nString);
                    nBundle.putString("nPic", Utils.escapeURL(nPID));
                    nIntent.putExtras(nBundle);
                    startActivity(nIntent);
                }
            }
        }

        @JavascriptInterface
        public void open_app(String opentag, String ID, String nString, String nURL, String nPID, String isBanner) {
            // ID must parse as an int or this throws. The string isBanner is ignored, and 0 is
            // passed.
            open_app(opentag, Integer.parseInt(ID), nString, nURL, nPID, 0);
        }

        @JavascriptInterface
        public void update_app(String url, String force) {
            // Ignored for foreign pages, and when no activity is attached. Any exception while
            // preparing the update is swallowed.
            if (mBridgeHost.isForeign()) return;
            try {
                if (getActivity() != null) {
                    Message msg;
                    // obtainMessage takes a pooled Message that already targets messageHandler, so
                    // the dialog opens on that handler's thread.
                    msg = messageHandler.obtainMessage();
                    msg.what = 1;
                    if (null == mUpdateUtils) {
                        mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) getActivity().getApplication());
                    }
                    mUpdateUtils.setInfo(url, force);
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }

        // js传给安卓
        @JavascriptInterface
        public void hide_wait() {
        }

    }
}
