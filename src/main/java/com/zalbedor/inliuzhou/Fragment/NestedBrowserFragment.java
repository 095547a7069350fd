/*
 * Shows a news article or any given URL in a nested-scrolling WebView and loads it once, the first
 * time the fragment is visible with its WebView built. initData reads the arguments. initView
 * inflates the layout and calls initWebView, which sets up the settings, the navigation and chrome
 * clients and the JSInterface bridge. Page-finished and progress callbacks post to loadHandler,
 * which hides the loading layout and sets isLoaded so the page is not loaded again. The page calls
 * back through AndroidtoJs, and the host pushes data in through setDing and setWebInfo, which call
 * page JavaScript functions.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.PlayVideoActivity;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Model.LiveTalkTableInfo;
import com.zalbedor.inliuzhou.Model.LiveTvTableInfo;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.SlidingConflictWebView;
import com.zalbedor.inliuzhou.XmlHandle.GetLiveTalkHandle;
import com.zalbedor.inliuzhou.XmlHandle.GetLiveTvHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsPicHandle;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import android.graphics.Color;

public class NestedBrowserFragment extends BaseFragment {

    private String TAG = "BrowserFragment";

    /**
     * Null until initWebView runs, which is why setDing checks it. setWebInfo and the
     * page-finished callback use it with no check, so they need initView to have run.
     */
    public SlidingConflictWebView tencent_webview;
    /**
     * Base of the news URL. MakeNewsURL replaces it with nURL when nURL is non-empty, then adds a
     * query separator to this field before appending the id and font size.
     */
    private String url = "https://app.example/news/AppNews.aspx";



    /**
     * Status bar height in pixels. It stays 0 below Android M or when the system dimen is missing,
     * and the page reads it through getStatusBarHeight.
     */
    private int mStatusBarHeight = 0;


    /**
     * Chooses what the first load opens: true builds a news URL from nID and mFontsize, false
     * loads nURL as given.
     */
    private boolean isNews = false;//是否新闻
    /**
     * -999 marks that no id argument was passed. Only a positive id from the page's reLoadNews
     * replaces it.
     */
    private int nID = -999;

    /**
     * initData can leave this at 0 when the key is absent, so MakeNewsURL maps 0 back to 20.
     */
    private int mFontsize = 20;

    /**
     * Target URL for non-news pages. When non-empty it also replaces the base url in MakeNewsURL.
     */
    private String nURL = "";


    /**
     * Set only by loadHandler message 2. While it is false, both setUserVisibleHint and the end of
     * initWebView may start the first load.
     */
    private boolean isLoaded = false;

    private LinearLayout mLoadLy;

    /**
     * Content root of the activity. Full-screen custom views from the chrome client are added to
     * it and removed from it.
     */
    private FrameLayout contentParentView;

    private View myVideoView;

    private WebChromeClient mWebChromeClient;


    /**
     * Created on the first geolocation prompt, because it needs the host activity.
     */
    private RxPermissions rxPermission;

    /**
     * mOrigin and mGeolocationPermissionsCallback keep the pending geolocation request, so the
     * asynchronous permission result in requestPermissions can answer it later.
     */
    private String mOrigin;

    private GeolocationPermissions.Callback mGeolocationPermissionsCallback;


    /**
     * Uses the looper of the thread that creates the fragment. Bridge methods run on the WebView's
     * background thread and post here instead of touching views directly. what 1 reloads news by
     * id, 2 hides the loading layout, 3 sets the status bar text colour.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Integer.valueOf throws NumberFormatException for both a null string and a
                    // non-numeric one, so either case becomes 0 and is rejected below.
                    String nNewID = msg.obj == null ? null : msg.obj.toString();
                    int newID;
                    try {
                        newID = Integer.valueOf(nNewID);
                    } catch (NumberFormatException e) {
                        newID = 0;
                    }
                    // For example "123" gives 123: the activity reloads its data and the WebView
                    // opens the new article. "0", "-5" or "abc" give the toast instead.
                    if (newID > 0) {
                        nID = newID;
                        ((NewsDetailActivity) mContext).ReLoadNews(nID);
                        tencent_webview.loadUrl(MakeNewsURL(nID));
                    } else {
                        // getActivity can be null once the fragment is detached, so the toast is
                        // shown only while it is added.
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).showToast("获取新闻失败，请重试");
                        }
                    }
                    break;
                case 2:
                    // Hiding the layout and setting isLoaded together ends the lazy-load window.
                    mLoadLy.setVisibility(View.GONE);
                    isLoaded = true;
                    break;
                case 3:
                    // Any non-zero arg1 counts as dark. For example setStatusBarTextColor(1)
                    // passes true and 0 passes false.
                    boolean isDark = false;
                    if (msg.arg1 != 0) {
                        isDark = true;
                    }
                    if (getActivity() != null) {
                        Utils.setAndroidNativeLightStatusBar(getActivity(), isDark);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * val and num hold the last values from setDing. They are replayed into change_ding after
     * every news page finishes, so a reloaded page shows them again.
     */
    private int val = 0;
    private int num = 0;

    /**
     * The page can turn this off through setShowLoadLayout. Then progress updates stop showing the
     * overlay, but reaching 100 still hides it.
     */
    private boolean isShowLoad = true;


    /**
     * mLiveType and mTicks are public for the host to read. res_state sets both, and setWebInfo
     * also sets mTicks to the ticks of the last parsed record.
     */
    public int mLiveType = 0;
    public String mTicks = "";

    /**
     * Replaced as a whole by load_pic. open_app uses it when opening the picture viewer with an
     * index other than -1.
     */
    public ArrayList<news_info_pic> mPics = new ArrayList<>();


    /**
     * Created once, in the first update_app call that runs while an activity is attached.
     */
    private UpdateUtils mUpdateUtils;

    /**
     * update_app runs on the bridge thread, so it posts what 1 here to show the update dialog on
     * this handler's looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mUpdateUtils.showUpDateDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Example with no nURL and the default base: the base has no '?', so "?" is added and the
     * result is ".../AppNews.aspx?id=5&fontsize=20". The final string then passes through
     * Utils.changeURL with the activity and true.
     */
    private String MakeNewsURL(int news_id) {
        String nNewsURL = "";
        // A font size of 0 means none was supplied, so 20 is used.
        if (mFontsize == 0)
            mFontsize = 20;
        if (nURL != null && !nURL.equals(""))
            url = nURL;
        // Picks '?' or '&' so the id and fontsize parameters join any query already present in the
        // base URL.
        if (url.indexOf("?") == -1) {
            url += "?";
        } else {
            url += "&";
        }
        nNewsURL = url + "id=" + String.format("%d", news_id) + "&fontsize=" + String.format("%d", mFontsize);
        nNewsURL = Utils.changeURL(nNewsURL, getActivity(), true);
        LogUtils.e(null, "MakeNewsURL = " + nNewsURL);
        return nNewsURL;
    }


    @Override
    public void initData() {
        super.initData();
        // Arguments are optional. Without them the -999 id, empty nURL and false isNews defaults
        // stay in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nID = bundle.getInt("nID", -999);
            nURL = bundle.getString("nURL", "");
            isNews = bundle.getBoolean("isNews", false);
        }

        // getInt with no default returns 0 when the key is missing, and MakeNewsURL turns that 0
        // into 20. With no bundle at all, 20 is used.
        mFontsize = bundle != null ? bundle.getInt("mFontsize") : 20;

        LogUtils.e(TAG, "initData isNews = " + isNews);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        LogUtils.e(TAG, "initView ");
        mView = inflater.inflate(R.layout.fragment_nested_browser, container, false);

        // getIdentifier returns 0 when the dimen is not found, so the height stays 0 in that case
        // and on versions below M.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }
        mLoadLy = mView.findViewById(R.id.ly_loading);

        ProgressBar pb_loading = mView.findViewById(R.id.pb_loading);
        Utils.setSize(pb_loading, 1, mScreenWidth, 15, 15);
        // The overlay starts hidden. onProgressChanged shows it once a page begins loading.
        mLoadLy.setVisibility(View.GONE);

        // initWebView reads mView, so it must run after the layout is inflated.
        initWebView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, " onResume= ");
    }

    //Fragment与activity产生关联时回调这个方法
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LogUtils.e(TAG, " onAttach= ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, " onDestroyView= ");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtils.e(TAG, " onDetach= ");
    }



    //Fragment的懒加载
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy loading starts here when the fragment becomes visible before load completes. If the
        // WebView does not exist yet, the load is left to the same check at the end of
        // initWebView.
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser && !isLoaded && tencent_webview != null) {
            if (isNews) {
                tencent_webview.loadUrl(MakeNewsURL(nID));
            } else {
                // Utils.addLaunchType is applied and its result is stored back into nURL before
                // loading.
                nURL = Utils.addLaunchType(nURL, getActivity());
                tencent_webview.loadUrl(nURL);
            }
        }
    }


    public void seActivityResult(int resultCode, Intent data) {

    }



    /**
     * Must run after mView is inflated. It configures settings, then the download listener, the
     * navigation client and the chrome client, and finally starts the first load if the fragment
     * is already visible.
     */
    private void initWebView() {
        LogUtils.e(TAG, "initWebView ");

        if (getActivity() != null) {
            contentParentView = getActivity().findViewById(android.R.id.content);
        }

        tencent_webview = (SlidingConflictWebView) mView.findViewById(R.id.tencent_webview);

        //开启嵌套滚动
        tencent_webview.setNestedScrollingEnabled(true);
        //透明背景
        tencent_webview.setBackgroundColor(Color.TRANSPARENT);
        // With the transparent colour set, the background drawable is also made fully transparent,
        // so the container shows through the page.
        tencent_webview.getBackground().setAlpha(0);
        //启用DOM存储
        tencent_webview.getSettings().setDomStorageEnabled(true);
        //允许加载网络图片
        tencent_webview.getSettings().setBlockNetworkImage(false);

        WebSettings settings = tencent_webview.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);


        // 524288000 bytes is 500 × 1024 × 1024, a 500 MiB cap for the application cache.
        settings.setAppCacheMaxSize(524288000L);
        // The cache, database and geolocation stores all live in app-private directories from
        // getDir.
        settings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());

        //判断是否联网
        if (Utils.isConnect(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }



        settings.setDomStorageEnabled(true);

        // JavaScript is needed for the JSInterface bridge and for the change_ding, test_add and
        // div_create_* calls made from Java.
        settings.setJavaScriptEnabled(true);
        //设置混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // on Lollipop and later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //增加js自动打开窗口 功能
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //JSInterface 表示一个 js脚本 调用的访问接口别名
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //地理位置数据库路径
        settings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        //开启插件支持
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Downloads are not handled in the WebView. The URL is handed to an ACTION_VIEW intent so
        // another app can fetch it.
        tencent_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                //交给系统浏览器下载
                LogUtils.e(TAG, "onDownloadStart+++++++++++++++++ " + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //WebViewClient表体
        tencent_webview.setWebViewClient(new WebViewClient() {

            // This request overload exists only from API 24. Each navigation is first reported to
            // mBridgeHost.linked, then routed: share links open NewsDetailActivity, non-http
            // schemes go to other apps, and http(s) loads in place below O or is left to the
            // WebView on O and later.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                mBridgeHost.linked(url);
                LogUtils.e(TAG, "shouldOverrideUrlLoading +++++++++++++++++" + url);
                String strURL = Utils.convertString(url);
                // For example ".../share_news.aspx?id=42" opens NewsDetailActivity with nID 42.
                // getQueryParameter throws UnsupportedOperationException on opaque URIs, and a
                // missing or non-numeric id throws NumberFormatException. Either one loads the URL
                // in place below O and falls through to the checks below on O and later.
                if (strURL.contains("share_news.aspx")) {
                    Uri uri = Uri.parse(strURL);
                    if (uri != null) {
                        try {
                            String id = uri.getQueryParameter("id");
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            intent.setClass(mContext, NewsDetailActivity.class);
                            mBundle.putInt("nID", Integer.valueOf(id));
                            intent.putExtras(mBundle);
                            startActivity(intent);
                            return true;
                        } catch (UnsupportedOperationException | NumberFormatException e) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try { // 非http链接交给系统处理
                        final Uri uri = Uri.parse(url);
                        final String scheme = uri.getScheme();
                        final Intent intent;
                        final String host = uri.getHost();
                        if (scheme != null && host != null) {
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, " e= " + e);
                    }
                    return true;
                }
                // Below O the view loads the URL itself and returns true. From O on, the default
                // client returns false, which lets the WebView load it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tells mBridgeHost which page started loading; it pairs with the linked call in
                // shouldOverrideUrlLoading.
                mBridgeHost.started(url);
            }

            // onProgressChanged at 100 may also post message 2. Hiding the layout and setting
            // isLoaded twice leaves the same state.
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.e(TAG, "onPageFinished+++++++++++++++++");
                Message message = new Message();
                message.what = 2;
                loadHandler.sendMessageDelayed(message, 300);
                if (isNews) {
                    // Below JELLY_BEAN_MR2 the script runs as a javascript: URL. Otherwise it goes
                    // through evaluateJavascript with a callback that ignores the result.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        tencent_webview.loadUrl("javascript:change_ding(" + val + "," + num + ")");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:change_ding(" + val + "," + num + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            }
        });
        //WebChromeClient表体，辅助 WebView 处理JavaScript 的对话框，网站图标，标题获取等
        mWebChromeClient = new WebChromeClient() {
            //获取地理位置信息
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // When both location and phone-state permissions are already granted, the origin
                // is allowed at once with retain true, so the WebView remembers the answer.
                // Otherwise the saved callback is answered later from requestPermissions.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                try {
                    if (rxPermission == null) {
                        // The cast requires the host context to be a BaseActivity. Any exception
                        // in this block is logged and the prompt is left unanswered.
                        rxPermission = new RxPermissions((BaseActivity) mContext);
                    }

                    mGeolocationPermissionsCallback = callback;
                    mOrigin = origin;
                    if (!(rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                            && rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE))) {
                        requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
                    } else {
                        callback.invoke(origin, true, true);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, nURL + "  onGeolocationPermissionsShowPrompt =================================" + " e = " + e);
                }

            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the hide is delayed by 300 ms. Any lower value shows the overlay only
                // while isShowLoad is true, including on later navigations after isLoaded is set.
                if (newProgress == 100) {
                    Message message = new Message();
                    message.what = 2;
                    loadHandler.sendMessageDelayed(message, 300);
                } else {
                    if (isShowLoad)
                        mLoadLy.setVisibility(View.VISIBLE);
                }

            }


            // The full-screen view, such as a video, is added on top of the activity's content
            // root. onHideCustomView removes the same reference.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                myVideoView = view;
                if (contentParentView != null) {
                     contentParentView.addView(myVideoView);
                }

            }


            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (contentParentView != null && myVideoView != null)
                    contentParentView.removeView(myVideoView);
            }
        };
        tencent_webview.setWebChromeClient(mWebChromeClient);

        // Covers the case where setUserVisibleHint(true) ran before the WebView existed and so
        // could not load.
        if (getUserVisibleHint() && !isLoaded && tencent_webview != null) {
            if (isNews) {
                tencent_webview.loadUrl(MakeNewsURL(nID));
            } else {
                nURL = Utils.addLaunchType(nURL, getActivity());
                tencent_webview.loadUrl(nURL);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the WebView when the fragment is destroyed. Later calls on it are no longer
        // possible.
        if (tencent_webview != null) {
            tencent_webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * The values are stored first so onPageFinished can replay them after a reload. For example
     * setDing(1, 37) runs "change_ding(1,37)". Both are ints, so no escaping is needed.
     */
    public void setDing(int val, int num) {
        if (tencent_webview == null) return;
        this.val = val;
        this.num = num;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            tencent_webview.loadUrl("javascript:change_ding(" + val + "," + num + ")");
        } else {
            tencent_webview.evaluateJavascript("javascript:change_ding(" + val + "," + num + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    //转义为JS字符串字面量内容，防止脚本注入
    static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '%') {
                sb.append("\\x25");
            } else if (c == (char) 0x2028) {
                sb.append("\\x20\\x28".length() > 0 ? "\\" + "u2028" : "");
            } else if (c == (char) 0x2029) {
                sb.append("\\" + "u2029");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * currentTabId 0 parses live TV records and 1 parses live chat records; any other value does
     * nothing. In both cases mTicks takes the last record's ticks, and each record is sent to the
     * page in list order.
     */
    public void setWebInfo(String info, int currentTabId) {
        LogUtils.e(TAG, "setWebInfo info = " + info);
        LogUtils.e(TAG, "setWebInfo currentTabId = " + currentTabId);
        if (currentTabId == 0) {//直播电视
            GetLiveTvHandle getLiveTvHandle = new GetLiveTvHandle();
            ArrayList<LiveTvTableInfo> mLiveTvTableInfos = getLiveTvHandle.readTableXML(info);

            LogUtils.e(TAG, "setWebInfo mLiveTvTableInfos = " + mLiveTvTableInfos.size());

            if (mLiveTvTableInfos.size() > 0) {
                mTicks = mLiveTvTableInfos.get(mLiveTvTableInfos.size() - 1).ticks;
                LogUtils.e(TAG, "setWebInfo mTicks = " + mTicks);

                // For each TV record, test_add runs with nickname, alias, face, time and a
                // trailing 1, followed by one call per content item.
                for (int j = 0; j < mLiveTvTableInfos.size(); j++) {

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        tencent_webview.loadUrl("javascript:test_add(" + "\"" + escapeJs(mLiveTvTableInfos.get(j).NickName) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).another_Name) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).UserFace) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).add_time) + "\"" + "," + "1)");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:test_add(" + "\"" + escapeJs(mLiveTvTableInfos.get(j).NickName) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).another_Name) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).UserFace) + "\"" + "," + "\"" + escapeJs(mLiveTvTableInfos.get(j).add_time) + "\"" + "," + "1)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtils.e(TAG, "setWebInfo test_add = " + s);
                            }
                        });

                    }
                    // Each content item produces at most one call, with text taking priority over
                    // video and video over pic. An item with text and pic only calls
                    // div_create_font, and an item with video passes pic along with it.
                    for (int z = 0; z < mLiveTvTableInfos.get(j).LiveContent.size(); z++) {
                        String text = mLiveTvTableInfos.get(j).LiveContent.get(z).text;
                        String pic = mLiveTvTableInfos.get(j).LiveContent.get(z).pic;
                        String video = mLiveTvTableInfos.get(j).LiveContent.get(z).video;
                        if (text != null) {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                tencent_webview.loadUrl("javascript:div_create_font(" + "\"" + escapeJs(text) + "\"" + ")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_font(" + "\"" + escapeJs(text) + "\"" + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        LogUtils.e(TAG, "setWebInfo div_create_font = " + s);
                                    }
                                });
                            }
                        } else if (video != null) {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                tencent_webview.loadUrl("javascript:div_create_video(" + "\"" + escapeJs(pic) + "\"" + "," + "\"" + escapeJs(video) + "\"" + ")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_video(" + "\"" + escapeJs(pic) + "\"" + "," + "\"" + escapeJs(video) + "\"" + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        LogUtils.e(TAG, "setWebInfo div_create_video = " + s);
                                    }
                                });
                            }
                        } else if (pic != null) {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                tencent_webview.loadUrl("javascript:div_create_img(" + "\"" + escapeJs(pic) + "\"" + ")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_img(" + "\"" + escapeJs(pic) + "\"" + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        LogUtils.e(TAG, "setWebInfo div_create_img = " + s);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } else if (currentTabId == 1) {//直播聊天
            GetLiveTalkHandle getLiveTalkHandle = new GetLiveTalkHandle();
            ArrayList<LiveTalkTableInfo> mLiveTalkTableInfos = getLiveTalkHandle.readTableXML(info);

            LogUtils.e(TAG, "setWebInfo mLiveTalkTableInfos = " + mLiveTalkTableInfos.size());

            // For each chat record, test runs with nickname, face, time, comment and a trailing 1.
            if (mLiveTalkTableInfos.size() > 0) {
                mTicks = mLiveTalkTableInfos.get(mLiveTalkTableInfos.size() - 1).ticks;
                LogUtils.e(TAG, "setWebInfo mTicks = " + mTicks);
                for (int j = 0; j < mLiveTalkTableInfos.size(); j++) {

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        tencent_webview.loadUrl("javascript:test(" + "\"" + escapeJs(mLiveTalkTableInfos.get(j).NickName) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).UserFace) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).add_time) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).CommentContent) + "\"" + "," + "1)");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:test(" + "\"" + escapeJs(mLiveTalkTableInfos.get(j).NickName) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).UserFace) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).add_time) + "\"" + "," + "\"" + escapeJs(mLiveTalkTableInfos.get(j).CommentContent) + "\"" + "," + "1)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtils.e(TAG, "setWebInfo test = " + s);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * requestEach emits one Permission per name. Each granted location or phone-state permission
     * invokes the saved geolocation callback, so granting both invokes it twice. Each denied one
     * shows a toast that depends on whether the system will ask again.
     */
    private void requestPermissions(String... permissions) {
        rxPermission.requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)
                            || permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //拒绝但未勾选不再询问
                    Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                } else {
                    //拒绝且不再询问
                    Toast.makeText(mContext, "所需权限被拒绝，且不再询问，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    public class AndroidtoJs {
        /**
         * Returns Utils.isNightMode for the fragment's currentNightMode, letting the page pick its
         * theme.
         */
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


        /**
         * Posted as message 3 because the status bar can only be changed from the handler's
         * thread. Any non-zero action means dark text.
         */
        @JavascriptInterface
        public void setStatusBarTextColor(int action) {
            LogUtils.e(null, "setStatusBarTextColor  =  " + action);
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = action;
            loadHandler.sendMessage(msg);
        }


        /**
         * Only changes whether later progress updates show the loading layout.
         */
        @JavascriptInterface
        public void setShowLoadLayout(boolean action) {
            isShowLoad = action;
        }

        /**
         * Returns "error" when mBridgeHost.isForeign() is true or when reading preferences throws.
         * Otherwise it returns XML with the user id passed through Utils.EncryptAsDoNet and the
         * nickname and face inserted as stored, for example
         * <Data><userid>…</userid><nickname>Ann</nickname><userface>…</userface></Data>.
         */
        @JavascriptInterface
        public String getUserInfo() {
            if (mBridgeHost.isForeign()) return "error";
            String mInfo = "error";
            try {
                BaseTools.setSharedPreferences(getActivity());
                int UserID = BaseTools.GetVal("userid");
                String nickname = BaseTools.GetValString("nickname");
                String userface = BaseTools.GetValString("userface");
                mInfo = "<Data><userid>" + Utils.EncryptAsDoNet(Integer.toString(UserID)) + "</userid><nickname>" + nickname + "</nickname><userface>" + userface + "</userface></Data>";
            } catch (Exception e) {

            }
            LogUtils.e(null, "data = " + mInfo);
            return mInfo;
        }

        /**
         * Opens PlayVideoActivity with the page's video URL as nURL and needCache set to true.
         */
        @JavascriptInterface
        public void open_video(String video_url) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle mBundle = new Bundle();

            mBundle.putBoolean("needCache", true);
            mBundle.putString("nURL", video_url);


            intent.putExtras(mBundle);

            getActivity().startActivity(intent);
        }


        /**
         * Only picString is used; the other three parameters are ignored. A null or empty string
         * returns at once, otherwise a one-item list is opened at index 0 with the string trimmed.
         */
        @JavascriptInterface
        public void open_pic(String picString, int infoPos, String cloud_server_id, int is_animation) {
            LogUtils.e(TAG, "open_pic+++++++++++++++++");
            LogUtils.e(TAG, "picString = " + picString);
            if (picString == null || picString.equals("")) return;
            news_info_pic infoPic = new news_info_pic();
            Intent intent = new Intent(getActivity(), ShowNetPicActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("currentID", 0);
            ArrayList<news_info_pic> new_picsInfo = new ArrayList<>();
            infoPic.picString = picString.trim();
            new_picsInfo.add(infoPic);
            mBundle.putSerializable("pics", new_picsInfo);
            intent.putExtras(mBundle);
            getActivity().startActivity(intent);
        }

        /**
         * Stores the live type and ticks reported by the page for the host to read.
         */
        @JavascriptInterface
        public void res_state(int live_type, String ticks) {
            mLiveType = live_type;
            mTicks = ticks;
            LogUtils.e(TAG, "res_state+++++++++++++++++");
            LogUtils.e(TAG, "res_state live_type = " + live_type);
            LogUtils.e(TAG, "res_state ticks = " + ticks);
        }


        /**
         * Forwards the page's id, title and abstract to the host as share info.
         */
        @JavascriptInterface
        public void init(int news_id, String news_title, String news_abstract) {
            LogUtils.e(TAG, "init+++++++++++++++++");
            LogUtils.e(TAG, "nID = " + news_id);
            LogUtils.e(TAG, "picString = " + news_title);
            LogUtils.e(TAG, "Subject = " + news_abstract);

            ((NewsDetailActivity) mContext).setShareInfo(news_id, news_title, news_abstract);
        }


        /**
         * Forwards a ding action from the page to the host's Control_User_Rank.
         */
        @JavascriptInterface
        public void ding() {
            ((NewsDetailActivity) mContext).Control_User_Rank();
        }


        /**
         * app开启分享
         *
         * @param flag_id 选了哪一项
         */
        @JavascriptInterface
        public void startShare(final int flag_id) {
            ((NewsDetailActivity) mContext).startShare(flag_id - 1);
        }


        @JavascriptInterface
        public void add_up(int live_id, int up_id) {
        }


        @JavascriptInterface
        public void hide_wait() {
        }

        /**
         * Only ID is used; the other parameters are logged or ignored. It is posted as message 1
         * so the activity reload and the new URL load run on the handler's thread.
         */
        @JavascriptInterface
        public void reLoadNews(String ID, String OpenClass, String nURL, String nString, String nId, String nPic) {
            LogUtils.e(TAG, "reLoadNews     ID " +  ID);
            LogUtils.e(TAG, "reLoadNews     nURL " +  nURL);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = ID;
            loadHandler.sendMessage(msg);
        }


        /**
         * Replaces mPics with the pictures parsed from s. A later open_app for ShowNetPicActivity
         * with an index other than -1 reads this list.
         */
        @JavascriptInterface
        public void load_pic(String s) {
            LogUtils.e(TAG, "load_pic  s =" + s);
            NewsPicHandle newsPicHandle = new NewsPicHandle();
            mPics = newsPicHandle.readPicInfo(s);
            LogUtils.e(TAG, "mPics+++++++++++++++++" + mPics.size());
        }


        /**
         * Same as the six-argument form with is_animation 0.
         */
        @JavascriptInterface
        public void open_app(String tagName, int nID, String nString, String nURL, String nPic) {
            open_app(tagName, nID, nString, nURL, nPic, 0);
        }


        /**
         * Returns early when mBridgeHost.isForeign() is true, and is_animation is ignored. tagName
         * is mapped by Utils.changeTagName to a class name, and a null result opens nothing.
         */
        @JavascriptInterface
        public void open_app(String tagName, int nID, String nString, String nURL, String nPic, int is_animation) {
            if (mBridgeHost.isForeign()) return;
            LogUtils.e(TAG, "open_app+++++++++++++++++");
            LogUtils.e(TAG, "tagName = " + Utils.escapeURL(tagName));
            LogUtils.e(TAG, "nID = " + nID);
            LogUtils.e(TAG, "nString = " + Utils.escapeURL(nString));
            LogUtils.e(TAG, "nURL = " + Utils.escapeURL(nURL));
            LogUtils.e(TAG, "nPic = " + Utils.escapeURL(nPic));

            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            //对应的调整
            String mClassName = Utils.changeTagName(tagName);

            if (mClassName != null) {
                // This mapped name is not an activity. It goes to Utils.openWxApplet with the
                // escaped URL instead of an intent.
                if (mClassName.equals("com.zalbedor.WxApplet")) {
                    Utils.openWxApplet(mContext, Utils.escapeURL(nURL));
                } else {
                    intent.setClassName(mContext, mClassName);
                    mBundle.putInt("nID", nID);
                    if (nURL != null)
                        mBundle.putString("nURL", Utils.escapeURL(nURL).trim());

                    // An nID of -1 opens the single picture nPic at index 0. Any other nID is the
                    // start index into mPics, and with no pictures loaded the call returns without
                    // opening anything.
                    if (mClassName.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                        if (nID == -1) {
                            mBundle.putInt("currentID", 0);
                            ArrayList<news_info_pic> new_picsInfo = new ArrayList<>();
                            news_info_pic infoPic = new news_info_pic();
                            infoPic.picString = nPic;
                            new_picsInfo.add(infoPic);
                            mBundle.putSerializable("pics", new_picsInfo);
                        } else {
                            mBundle.putInt("currentID", nID);
                            if (mPics != null && mPics.size() > 0)
                                mBundle.putSerializable("pics", mPics);
                            else return;
                        }
                    }
                    mBundle.putString("nString", nString);
                    mBundle.putString("nPic", Utils.escapeURL(nPic));
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        }

        /**
         * String form for pages that pass text. nID must parse as a decimal int ("12" gives 12),
         * otherwise parseInt throws. is_animation is ignored.
         */
        @JavascriptInterface

        public void open_app(String tagName, String nID, String nString, String nURL, String nPic, String is_animation) {
            open_app(tagName, Integer.parseInt(nID), nString, nURL, nPic, 0);
        }


        /**
         * Returns early when mBridgeHost.isForeign() is true. UpdateUtils is built once and given
         * the app name and version before message 1 asks messageHandler to show its dialog. Any
         * exception is dropped.
         */
        @JavascriptInterface
        public void update_app(String AppName, String CVS) {
            if (mBridgeHost.isForeign()) return;
            try {
                if (getActivity() != null) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 1;
                    if (mUpdateUtils == null) {
                        mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) getActivity().getApplication());
                    }
                    mUpdateUtils.setInfo(AppName, CVS);
                    messageHandler.sendMessage(message);
                }
            } catch (Exception e) {

            }
        }

        /**
         * Forwarded only when the host is a NewsDetailActivity; any other host, or an exception,
         * does nothing.
         */
        @JavascriptInterface
        public void showSpeechBtn(int isShow) {
            LogUtils.e(null, "showSpeechBtn = " + isShow);
            try {
                if (getActivity() instanceof NewsDetailActivity) {
                    ((NewsDetailActivity) getActivity()).showSpeechBtn(isShow);
                }
            } catch (Exception e) {

            }
        }
    }

}
