/*
 * Hosts a scrollable web page inside a WebView and connects it to the app. initView builds the
 * page address from the status-bar height and night mode, sets up pull-to-refresh, and calls
 * initWebView, which configures the view, its clients and the JSInterface bridge before the first
 * load. The page calls AndroidtoJs methods, and these post work to loadHandler or messageHandler,
 * or start activities through the hosting NewsDetailActivity. isLoaded, isShowLoad and mLoadLy are
 * shared between the bridge, the chrome client and the refresh layout. Geolocation prompts store
 * their callback and origin so that requestPermissions can answer them after RxPermissions reports
 * back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.DefaultWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.WebChromeClientAboveFive;
import com.zalbedor.inliuzhou.XmlHandle.NewsPicHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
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

@SuppressLint({"NewApi", "JavascriptInterface"})
public class LifeFragmentV2 extends BaseFragment {

    // Created in initWebView from the inflated layout, so mView must already be set when
    // initWebView runs.
    public WebView tencent_webview;
    private LinearLayout mLoadLy;
    private RefreshLayout mRefreshLayout;
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    // Pixel height of the system status bar. It stays 0 below API 23 or when the platform dimen
    // resource is missing. It reaches the page both as a query parameter and through
    // getStatusBarHeight.
    private int mStatusBarHeight = 0;
    // Set to 1 in initView and replaced by a positive id that reLoadNews delivers through
    // loadHandler.
    private int nID = -999;
    /**
     * 文章地址
     */
    private String url = "https://news.portal.example/news/AppNews.aspx";
    private String nURL = "";
    private UpdateUtils mUpdateUtils;
    /**
     * rxpermission 权限申请
     */
    private RxPermissions rxPermission;
    /**
     * 地理位置权限申请callback
     */
    private GeolocationPermissionsCallback mGeolocationPermissionsCallback;
    // Origin from the last geolocation prompt, kept with mGeolocationPermissionsCallback so that
    // requestPermissions can answer the prompt later.
    private String mOrigin;

    // The activity's content root, to which fullscreen custom views (video) are added and from
    // which they are removed.
    private FrameLayout contentParentView;
    private BaseWebChromeClient mWebChromeClient;
    private View myVideoView;
    // Becomes true when a load finishes or progress reaches 100, and no code sets it back to
    // false. After that, neither setUserVisibleHint nor initWebView loads nURL again; only
    // pull-to-refresh reloads the page.
    private boolean isLoaded = false;
    // Uses the no-argument constructor, so messages run on the Looper of the thread that
    // constructs the fragment. Bridge calls post here instead of touching the activity or views
    // from the thread that invoked them.
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String nid = msg.obj.toString();
                    // Stays -1 if parsing fails, so a non-numeric id such as "abc" falls into the
                    // failure branch.
                    int parsedId = -1;
                    try {
                        parsedId = Integer.parseInt(nid);
                    } catch (NumberFormatException e) {
                        // non-numeric id is treated as a failed load
                    }
                    // Example: "42" sets nID to 42, asks the activity to reload news 42, and loads
                    // url + "?id=42". Both "0" and "abc" show the failure toast instead.
                    if (nid != null && parsedId > 0) {
                        nID = parsedId;
                        ((NewsDetailActivity) mContext).ReLoadNews(nID);
                        tencent_webview.loadUrl(url + "?id=" + nID);
                    } else {
                        // The toast is shown only while the fragment is attached, because
                        // getActivity() can be null after detach.
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).showToast("获取新闻失败，请重试");
                        }
                    }
                    break;
                case 2:
                    // Any non-zero arg1 from setStatusBarTextColor counts as true. For example, 0
                    // becomes false and both 1 and 2 become true.
                    boolean flag = msg.arg1 == 0 ? false : true;
                    if (getActivity() != null) {
                        Utils.setAndroidNativeLightStatusBar(getActivity(), flag);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private int val = 0;
    private int num = 0;
    // Written by the page through setShowLoadLayout. When false, onProgressChanged no longer shows
    // the loading overlay, but still hides it at 100.
    private boolean isShowLoad = true;
    // Stored by res_state from the page for other code to read.
    public int mLiveType = 0;
    public String mTicks = "";
    // Replaced as a whole by load_pic. open_app passes it to the picture viewer and refuses to
    // open the viewer when it is empty.
    public ArrayList<news_info_pic> mPics = new ArrayList<news_info_pic>();

    @Override
    public void initData() {
        super.initData();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_life_v2, container, false);
        // The system status_bar_height dimen is read only on API 23 and above; older devices keep
        // the height at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resId);
            }
        }
        nID = 1;
        // Example: a 63-pixel bar in day mode gives "?mStatusBarHeight=63&currentNightMode=false"
        // appended to the static page address. Utils.addLaunchType then adjusts the result.
        nURL = "https://static.portal.example/apphtml/life_2022/index.html" + "?mStatusBarHeight=" + mStatusBarHeight
                + "&currentNightMode=" + Utils.isNightMode(currentNightMode);
        nURL = Utils.addLaunchType(nURL, getActivity());
        LogUtils.e("WLH", "nURL+++++++++++++++++" + nURL);
        mLoadLy = (LinearLayout) mView.findViewById(R.id.ly_loading);
        ProgressBar mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_loading);
        Utils.setSize(mProgressBar, 1, mScreenWidth, 15, 15);
        // Hidden at start; onProgressChanged shows it while a load is in progress.
        mLoadLy.setVisibility(View.GONE);

        // 下拉刷新
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(footer);
        // A zero footer height hides load-more, and onLoadMore closes itself at once because the
        // page has no paging.
        mRefreshLayout.setFooterHeight(0f);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 下拉刷新监听
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                // Rebuilds the view if it was never created; otherwise reloads the current page.
                // In both cases the spinner is closed by onPageFinished or by progress reaching
                // 100.
                if (tencent_webview == null) {
                    initWebView();
                } else {
                    tencent_webview.reload();
                }
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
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
        if (isVisibleToUser) {
            // Retries the first load when the fragment becomes visible before any load has
            // completed.
            if (!isLoaded && tencent_webview != null) {
                tencent_webview.loadUrl(nURL);
            }
        }
    }

    private void initWebView() {

        // Without an attached activity this stays null, and custom (fullscreen) views are then
        // simply not shown.
        if (getActivity() != null)
            contentParentView = (FrameLayout) getActivity().findViewById(Window.ID_ANDROID_CONTENT);
        tencent_webview = (WebView) mView.findViewById(R.id.tencent_webview);
        tencent_webview.setBackgroundColor(Color.TRANSPARENT);
        tencent_webview.getBackground().setAlpha(0);
        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);
        WebSettings webSettings = tencent_webview.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network, even though the app cache and database
        // are enabled below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources. The constant
            // exists only from API 21.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 与JS交互
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes AndroidtoJs to page scripts as window.JSInterface. Only methods marked
        // @JavascriptInterface can be called.
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");

        webSettings.setGeolocationEnabled(true);
        // 524288000 bytes, which is 500 × 1024 × 1024.
        webSettings.setAppCacheMaxSize(524288000L);
        webSettings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        tencent_webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
                // Any download URL is handed to the system as an ACTION_VIEW intent, and the
                // matching app handles it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        tencent_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is reported to mBridgeHost before it happens, together with
                // started() below. getUserInfo, open_app and update_app check the resulting
                // isForeign state.
                mBridgeHost.linked(url);
                // 使用WebView内核打开
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    // Below API 26 the URL is loaded into the same view and the callback returns
                    // true. From API 26, returning false lets the view load it itself, so
                    // navigation stays in this view either way.
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mBridgeHost.started(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the overlay and the refresh spinner here as well as at progress 100,
                // whichever comes first.
                mLoadLy.setVisibility(View.GONE);
                mRefreshLayout.finishRefresh();
                isLoaded = true;
            }
        });

        // The two chrome client branches have identical overrides; only the base class differs,
        // with one used from API 21 and the other below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebChromeClient = new WebChromeClientAboveFive(getActivity()) {

                @Override
                public void onGeolocationPermissionsShowPrompt(String i,
                                                               GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + i);
                    try {
                        // Created lazily on the first prompt with the hosting activity, which
                        // mContext must be.
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity)mContext);
                        }
                        // Stored before any request, because requestPermissions answers through
                        // these fields once RxPermissions reports back.
                        mGeolocationPermissionsCallback = geolocationPermissionsCallback;
                        mOrigin = i;
                        // The page gets location, and the choice is retained, only when both fine
                        // location and phone state are already granted. Otherwise both are
                        // requested.
                        if (rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                                && rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                            geolocationPermissionsCallback.invoke(i, true, true);
                        } else {
                            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
                        }
                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + i);
                    // 100 marks a complete load: the overlay is hidden, the spinner closes and
                    // isLoaded is set, mirroring onPageFinished.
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
                    // Kept so that onHideCustomView can remove the same view from
                    // contentParentView.
                    myVideoView = view;
                    if (contentParentView != null)
                        contentParentView.addView(myVideoView);

                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    if (contentParentView != null && myVideoView != null)
                        contentParentView.removeView(myVideoView);
                }
            };
        } else {
            // Used below API 21, with the same behaviour as the branch above.
            mWebChromeClient = new DefaultWebChromeClient(getActivity()) {

                @Override
                public void onGeolocationPermissionsShowPrompt(String i,
                                                               GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + i);
                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity)mContext);
                        }
                        mGeolocationPermissionsCallback = geolocationPermissionsCallback;
                        mOrigin = i;
                        if (rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                                && rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                            geolocationPermissionsCallback.invoke(i, true, true);
                        } else {
                            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
                        }
                    } catch (Exception e) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);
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
                    if (contentParentView != null)
                        contentParentView.addView(myVideoView);

                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    if (contentParentView != null && myVideoView != null)
                        contentParentView.removeView(myVideoView);
                }
            };
        }

        tencent_webview.setWebChromeClient(mWebChromeClient);

        // Only the first initWebView loads the page. A rebuild from onRefresh after a completed
        // load does not load it again, because isLoaded stays true.
        if (!isLoaded && tencent_webview != null) {
            tencent_webview.loadUrl(nURL);
        }
    }

    @SuppressLint("JavascriptInterface")
    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    // Called by page scripts. Methods that touch the status bar or the update dialog go through a
    // Handler, while several others start activities directly or call NewsDetailActivity through
    // mContext.
    public class AndroidtoJs {
        @JavascriptInterface
        public boolean app_darkmode() {
            LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
            return mStatusBarHeight;
        }

        @JavascriptInterface
        public void setStatusBarTextColor(int light) {
            LogUtils.e(null, "setStatusBarTextColor  =  " + light);
            // Posted as what 2 so that loadHandler changes the status bar on its own thread.
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = light;
            loadHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setShowLoadLayout(boolean showLoad) {
            // Read by both chrome clients on every progress change.
            isShowLoad = showLoad;
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Pages that mBridgeHost reports as foreign get "error" instead of user data.
            if (mBridgeHost.isForeign()) return "error";
            String data = "error";
            try {
                BaseTools.setSharedPreferences(getActivity());
                int userid = BaseTools.GetVal("userid");
                String nickname = BaseTools.GetValString("nickname");
                String userface = BaseTools.GetValString("userface");
                // Example: userid 7, nickname "Ann" and userface "f.png" give
                // <Data><userid>E</userid><nickname>Ann</nickname><userface>f.png</userface></Data>,
                // where E is Utils.EncryptAsDoNet("7"). Nickname and userface are concatenated as
                // stored. Any exception leaves "error".
                data = "<Data><userid>" + Utils.EncryptAsDoNet(Integer.toString(userid)) + "</userid>" + "<nickname>"
                        + nickname + "</nickname><userface>" + userface + "</userface></Data>";
            } catch (Exception e) {
            }
            LogUtils.e(null, "data = " + data);
            return data;
        }

        @JavascriptInterface
        public void open_video(String nURL) {
            // Opens the video player with caching requested and the page-supplied address, which
            // shadows the nURL field.
            Intent watchVedioIntent = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("needCache", true);
            b.putString("nURL", nURL);
            watchVedioIntent.putExtras(b);
            getActivity().startActivity(watchVedioIntent);
        }

        @JavascriptInterface
        public void open_pic(String nPic, int nCurrentID, String msg, int buffer_none) {
            // Null or empty input opens nothing. Otherwise the trimmed address becomes a
            // one-element list, shown from index 0.
            if (nPic != null && !nPic.equals("")) {
                Intent intent = new Intent(getActivity(), ShowNetPicActivity.class);
                Bundle b = new Bundle();
                b.putInt("currentID", 0);
                ArrayList<news_info_pic> pics = new ArrayList<news_info_pic>();
                news_info_pic pic = new news_info_pic();
                pic.picString = nPic.trim();
                pics.add(pic);
                b.putSerializable("pics", pics);
                intent.putExtras(b);
                getActivity().startActivity(intent);
            }
        }

        @JavascriptInterface
        public void add_up(int nID, int myid) {
        }

        @JavascriptInterface
        public void res_state(int state, String liuId) {
            // Keeps the page's live state and id in the public fields mLiveType and mTicks.
            mLiveType = state;
            mTicks = liuId;
        }

        @JavascriptInterface
        public void hide_wait() {
        }

        @JavascriptInterface
        public void init(int call, String name, String reason) {
            ((NewsDetailActivity) mContext).setShareInfo(call, name, reason);
        }

        @JavascriptInterface
        public void ding() {
            ((NewsDetailActivity) mContext).Control_User_Rank();
        }

        /**
         * The page numbers share targets from 1, while the activity receives them from 0. For
         * example, 1 becomes 0.
         */
        @JavascriptInterface
        public void startShare(int id) {
            ((NewsDetailActivity) mContext).startShare(id - 1);
        }

        @JavascriptInterface
        public void reLoadNews(String nID, String nFId, String nCate, String nCategory, String nTitle, String nPic) {
            // Only the id is forwarded. loadHandler parses it and either reloads the news or shows
            // the failure toast.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = nID;
            loadHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void load_pic(String picInfo) {
            // Replaces mPics with whatever readPicInfo parses from the page's picture description.
            NewsPicHandle localXmlHandler = new NewsPicHandle();
            mPics = localXmlHandler.readPicInfo(picInfo);

        }

        @JavascriptInterface
        public void open_app(String nType, int nID, String nTitle, String nURL, String nPic) {
            // Delegates to the int overload with buffer 0.
            open_app(nType, nID, nTitle, nURL, nPic, 0);
        }

        @JavascriptInterface
        public void open_app(String nType, int nID, String nTitle, String nURL, String nPic, int buffer_none) {
            // Does nothing for pages that mBridgeHost reports as foreign.
            if (mBridgeHost.isForeign()) return;
            LogUtils.e("WLH", "open_app+++++++++++++++++");
            LogUtils.e("WLH", "tagName = " + Utils.escapeURL(nType));
            LogUtils.e("WLH", "nID = " + nID);
            LogUtils.e("WLH", "nString = " + Utils.escapeURL(nTitle));
            LogUtils.e("WLH", "nURL = " + Utils.escapeURL(nURL));
            LogUtils.e("WLH", "nPic = " + Utils.escapeURL(nPic));
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // Maps the page's type tag to a class name. A null result means an unknown tag and
            // opens nothing.
            String class_name = Utils.changeTagName(nType);
            if (class_name != null) {
                // This special name opens a mini program through Utils.openWxApplet instead of
                // starting an activity.
                if (class_name.equals("com.zalbedor.WxApplet")) {
                    Utils.openWxApplet(mContext, Utils.escapeURL(nURL));
                } else {
                    // An explicit intent by class name, so the class must exist in this package.
                    intent.setClassName(mContext, class_name);
                    b.putInt("nID", nID);
                    // The address is escaped and trimmed only when present; a null address adds no
                    // nURL extra.
                    if (nURL != null) {
                        nURL = Utils.escapeURL(nURL).trim();
                        b.putString("nURL", nURL);
                    }
                    // The picture viewer starts at index nID of mPics. With no pictures loaded by
                    // load_pic, the method returns without starting anything.
                    if (class_name.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                        b.putInt("currentID", nID);
                        if (mPics != null && mPics.size() > 0) {
                            b.putSerializable("pics", mPics);
                        } else {
                            return;
                        }
                    }
                    b.putString("nString", nTitle);
                    b.putString("nPic", Utils.escapeURL(nPic));
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void open_app(String nType, String nID, String nTitle, String nURL, String nPic, String buffer_none) {
            // A non-numeric nID makes Integer.parseInt throw NumberFormatException before any
            // activity starts.
            open_app(nType, Integer.parseInt(nID), nTitle, nURL, nPic, 0);
        }

        @JavascriptInterface
        public void update_app(String version, String url) {
            if (mBridgeHost.isForeign()) return;
            try {
                if (getActivity() != null) {
                    // The dialog is shown through messageHandler rather than from the bridge call.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 1;
                    // Created once and reused; setInfo then stores the new version and address
                    // before the message is sent.
                    if (mUpdateUtils == null) {
                        mUpdateUtils =
                                new UpdateUtils(mContext, mScreenWidth, (MyApplication) getActivity().getApplication());
                    }
                    mUpdateUtils.setInfo(version, url);
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception ex) {

            }
        }
    }

    // Only update_app sends what 1, and it creates mUpdateUtils before sending, so the dialog
    // object exists when the message runs.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mUpdateUtils.showUpDateDialog();
            }
            super.handleMessage(msg);
        }
    };

    // Passes an activity result to the current chrome client, so it works only after initWebView
    // has set mWebChromeClient.
    public void seActivityResult(int requestCode, Intent data) {
        mWebChromeClient.onActivityResult(requestCode, data);
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before the fragment's own teardown; later calls into
        // tencent_webview would reach a destroyed view.
        if (tencent_webview != null)
            tencent_webview.destroy();
        super.onDestroy();
    }


    /**
     * 申请权限（多个权限）
     *
     * @param permissions 需申请的权限
     */
    private void requestPermissions(String... permissions) {
        // requestEach emits one Permission for each requested name, so accept runs once per
        // permission.
        rxPermission.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Each granted permission of the pair calls invoke with allow and retain
                        // both true; granting both calls it twice. A denial never calls invoke; it
                        // only shows one of two toasts, depending on whether the system may still
                        // ask again.
                        if (permission.granted) {
                            if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)
                                    || permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "所需权限被拒绝，且不再询问，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
