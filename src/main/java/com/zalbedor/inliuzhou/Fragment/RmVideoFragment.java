/*
 * Hosts a Tencent X5 WebView that shows a web page with pull-to-refresh, and exposes a Java bridge
 * named "JSInterface" so page scripts can read app state and open app screens. initView reads the
 * status bar height, builds the start URL from it and the night-mode flag, sets up the refresh
 * layout, then calls initWebView, which configures settings, the bridge and the clients and loads
 * the page. Bridge calls that touch the UI post to loadHandler or messageHandler instead of acting
 * directly. isLoaded, set when loading reaches 100% or the page finishes, stops setUserVisibleHint
 * and initWebView from loading again. mBridgeHost is fed by the WebViewClient callbacks and
 * checked by some bridge methods. Several bridge methods cast mContext to NewsDetailActivity, so
 * they need that activity as host.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Fragment whose content is one X5 WebView. Page scripts drive part of its state (loading overlay,
 * picture list, share info) through the AndroidtoJs bridge.
 */
public class RmVideoFragment extends BaseFragment {
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    private int mStatusBarHeight = 0;
    public WebView tencent_webview;
    /**
     * Starts at -999, becomes 1 in initView, and takes the positive id each time the page asks for
     * a news reload.
     */
    private int nID = -999;
    /**
     * Base address for news reloads; handleMessage appends "?id=" and the id.
     */
    private String url = "https://a.newsapp.example/news/AppNews.aspx";
    /**
     * Start page; initView builds it and it is loaded at most once unless isLoaded is still false.
     */
    private String nURL = "";
    private BaseWebChromeClient mWebChromeClient;
    /**
     * Set true by onPageFinished or by progress reaching 100; read before each automatic load so a
     * loaded page is not fetched again.
     */
    private boolean isLoaded = false;

    /**
     * The activity's android.R.id.content view; a full-screen video view from the chrome client is
     * added to it and removed from it.
     */
    private FrameLayout contentParentView;
    private View myVideoView;
    private RefreshLayout mRefreshLayout;
    private LinearLayout mLoadLy;
    private RxPermissions rxPermission;
    /**
     * Receives work posted from bridge calls so view and activity updates run on the Looper this
     * Handler was created on, not on the bridge's thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the id string from reLoadNews. For "42": nID becomes 42, the
                // NewsDetailActivity reloads news 42, and the WebView loads url + "?id=42". An id
                // of 0 or less gives a toast instead, and only while the fragment is added.
                case 1:     //重新加载新闻
                    String ID = msg.obj.toString();
                    if (ID != null && Integer.valueOf(ID) > 0) {
                        nID = Integer.valueOf(ID);
                        ((NewsDetailActivity) mContext).ReLoadNews(nID);
                        tencent_webview.loadUrl(url + "?id=" +  nID);
                    } else if(isAdded()){
                        ((BaseActivity)getActivity()).showToast("获取新闻失败，请重试");
                    }
                    break;
                case 2:     //设置状态栏文字颜色
                    if (getActivity() != null) {
                        boolean ret = false;
                        // The page sends an int; any nonzero value turns the light status bar mode
                        // on and 0 turns it off.
                        if (msg.arg1 != 0) {
                            ret = true;
                        }
                        Utils.setAndroidNativeLightStatusBar(getActivity(), ret);
                    }
                    break;
            }
        }
    };
    /**
     * Origin of the pending geolocation prompt, kept so requestPermissions can answer it once the
     * user responds.
     */
    private String mOrigin;
    /**
     * Callback of the pending geolocation prompt. It is answered right away when permissions
     * already exist, otherwise later from requestPermissions.
     */
    private GeolocationPermissionsCallback mGeolocationPermissionsCallback;

    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    /**
     * Bridge object registered as "JSInterface". getUserInfo, update_app and the six-argument
     * open_app return early when mBridgeHost reports the current page as foreign. The
     * five-argument and String-id open_app overloads get that check because they delegate to the
     * six-argument one.
     */
    public class AndroidtoJs {
        @JavascriptInterface    //这样才能调js
        public void hide_wait() {
        }

        @JavascriptInterface
        public void add_up(int nID, int val) {

        }

        @JavascriptInterface
        public boolean app_darkmode() {
            // Reports the night mode derived from currentNightMode. The same value is also put
            // into nURL at startup.
            LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }


        @JavascriptInterface
        public int getStatusBarHeight() {
            LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
            // Pixel height read in initView. It stays 0 below API 23 or when the system dimen is
            // not found.
            return mStatusBarHeight;
        }

        @JavascriptInterface
        public void setStatusBarTextColor(int val) {
            LogUtils.e(null, "setStatusBarTextColor  =  " + val);
            // Sent as what=2 so the status bar change happens on loadHandler's thread.
            Message message = new Message();
            message.what = 2;
            message.arg1 = val;
            loadHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void setShowLoadLayout(boolean isShow) {
            // When the page sets this false, onProgressChanged stops showing the loading layout
            // while a page is still loading.
            isShowLoad = isShow;
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns "error" for a foreign page. The same value is returned when reading
            // preferences or encrypting throws, because data keeps its initial value in that case.
            if (mBridgeHost.isForeign()) return "error";
            String userid = "0";
            String userface = "";
            String data = "error";
            try {
                // Preferences are bound to the activity before the GetVal reads below.
                BaseTools.setSharedPreferences(getActivity());
                int nUserID = BaseTools.GetVal("userid");
                String nickname = BaseTools.GetValString("nickname");
                userface = BaseTools.GetValString("userface");

                userid = Utils.EncryptAsDoNet(Integer.toString(nUserID));
                // Builds a small XML document. Only the user id is encrypted; nickname and face
                // are inserted as stored.
                data = "<Data><userid>" + userid +
                        "</userid><nickname>" + nickname +
                        "</nickname><userface>" + userface +
                        "</userface></Data>";
            } catch (Exception e) {

            }

            LogUtils.e(null, "data = " + data);
            return data;
        }

        @JavascriptInterface
        public void reLoadNews(String ID, String openclass, String PostTime, String Description, String Source, String Review) {
            // Only ID is used. It goes to loadHandler as what=1, which parses it and reloads the
            // news.
            Message message = new Message();
            message.what = 1;
            message.obj = ID;
            loadHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void open_video(String ID) {
            // Opens PlayVideoActivity with the page's ID string as nURL and needCache set to true.
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("needCache", true);   //设置播放类型
            bundle.putString("nURL", ID);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void open_pic(String PicList, int ClipMax, String Subject, int canSave) {    //新闻页面打开图片列表
            // A null or empty list does nothing. Otherwise the whole trimmed string becomes the
            // picString of a single news_info_pic, and the viewer opens at index 0.
            if (PicList == null || PicList.equals("")) {
                return;
            }
            Intent intent = new Intent(getActivity(), ShowNetPicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("currentID", 0);
            ArrayList<news_info_pic> Pics = new ArrayList<news_info_pic>();
            news_info_pic pic = new news_info_pic();
            pic.picString = PicList.trim();
            Pics.add(pic);

            bundle.putSerializable("pics", Pics);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void res_state(int placeMax, String Source) {
            // Stores the page's values in the public fields mLiveType and mTicks.
            mLiveType = placeMax;
            mTicks = Source;
        }

        @JavascriptInterface
        public void load_pic(String picInfo) {
            // Replaces mPics with the list parsed by NewsPicHandle. The six-argument open_app
            // needs this list non-empty before it opens ShowNetPicActivity.
            NewsPicHandle handle = new NewsPicHandle();
            mPics = handle.readPicInfo(picInfo);
        }

        @JavascriptInterface
        public void init(int nID, String Description, String Subject) {    //JS传值过来
            ((NewsDetailActivity) mContext).setShareInfo(nID, Description, Subject);
        }

        @JavascriptInterface
        public void ding() {    //新闻点赞
            ((NewsDetailActivity) mContext).Control_User_Rank();
        }

        @JavascriptInterface
        public void startShare(int type) {    //新闻分享
            ((NewsDetailActivity) mContext).startShare(type - 1);
        }

        @JavascriptInterface
        public void open_app(String tagName, int nID, String nString, String nURL, String nPic) {
            open_app(tagName, nID, nString, nURL, nPic, 0);
        }

        @JavascriptInterface
        public void open_app(String tagName, int nID, String nString, String nURL, String nPic, int back) {
            if (mBridgeHost.isForeign()) return;
            LogUtils.e("WLH", "open_app+++++++++++++++++");
            LogUtils.e("WLH", "tagName = " + Utils.escapeURL(tagName));
            LogUtils.e("WLH", "nID = " + nID);
            LogUtils.e("WLH", "nString = " + Utils.escapeURL(nString));
            LogUtils.e("WLH", "nURL = " + Utils.escapeURL(nURL));
            LogUtils.e("WLH", "nPic = " + Utils.escapeURL(nPic));
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            String className = Utils.changeTagName(tagName);
            if (className == null) {
                return;
            }

            if (className.equals("com.zalbedor.WxApplet")) {
                Utils.openWxApplet(mContext, Utils.escapeURL(nURL));
            } else {
                intent.setClassName(mContext, className);
                bundle.putInt("nID", nID);
                if (nURL != null) {
                    bundle.putString("nURL", Utils.escapeURL(nURL).trim());
                }
                if (className.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                    bundle.putInt("currentID", nID);
                    if (mPics == null || mPics.size() <= 0) {
                        return;
                    }
                    bundle.putSerializable("pics", mPics);
                }
                bundle.putString("nString", nString);
                bundle.putString("nPic", Utils.escapeURL(nPic));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void open_app(String tagName, String nID, String nString, String nURL, String nPic, String ClipMax) {
            int ID = Integer.parseInt(nID);
            open_app(tagName, ID, nString, nURL, nPic);
        }

        @JavascriptInterface
        public void update_app(String nString, String nURL) {
            if (mBridgeHost.isForeign()) return;
            try {
                if (getActivity() != null) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 1;
                    if (mUpdateUtils == null) {
                        mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) getActivity().getApplication());
                    }
                    mUpdateUtils.setInfo(nString, nURL);
                    messageHandler.sendMessage(message);
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Written by res_state from page scripts.
     */
    public int mLiveType = 0;
    public String mTicks = "";
    /**
     * Starts empty and is replaced by each load_pic call.
     */
    public ArrayList<news_info_pic> mPics = new ArrayList<>();

    /**
     * Handles only what=1, which shows the update dialog. update_app always creates mUpdateUtils
     * before posting that message.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    mUpdateUtils.showUpDateDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private UpdateUtils mUpdateUtils;

    @Override
    public void initData() {
        super.initData();
    }

    private int val = 0;
    private int num = 0;
    /**
     * Defaults to true and is changed only by the page through setShowLoadLayout.
     */
    private boolean isShowLoad = true;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_rm, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取status_bar_height_resource所在资源的资源标识符
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //获取status_bar_height资源的大小
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        nID = 1;
        nURL = "https://z.newsapp.example/app/apphtml/shiting/?mStatusBarHeight=" + mStatusBarHeight + "&currentNightMode=" + Utils.isNightMode(currentNightMode);
        nURL = Utils.addLaunchType(nURL, getActivity());
        mLoadLy = mView.findViewById(R.id.ly_loading);
        Utils.setSize((ProgressBar) mView.findViewById(R.id.pb_loading), 1, mScreenWidth, 15, 15);
        // Hidden at first; onProgressChanged shows it while loading is under 100.
        mLoadLy.setVisibility(View.GONE);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer has zero height and onLoadMore ends at once, so only pull-down refresh has
        // any effect.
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
                if (tencent_webview == null) {
                    initWebView();
                } else {
                    tencent_webview.reload();
                }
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
        LogUtils.e("WLH", "setUserVisibleHint "+ isVisibleToUser);
        if(isVisibleToUser && !isLoaded && tencent_webview != null){
            tencent_webview.loadUrl(nURL);
        }
    }

    /**
     * Sets up the WebView, its bridge and clients, then loads nURL if nothing has loaded yet.
     * onRefresh can call it again when the WebView is missing.
     */
    private void initWebView() {
        // 获取到contentView，全屏播放视频时将视频添加到其中
        if (getActivity() != null) {
            contentParentView = getActivity().findViewById(android.R.id.content);
        }
        tencent_webview = (WebView) mView.findViewById(R.id.tencent_webview);

        // Transparent background with alpha 0, so the layout behind shows until the page draws.
        tencent_webview.setBackgroundColor(Color.TRANSPARENT);
        tencent_webview.getBackground().setAlpha(0);

        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);
        com.tencent.smtt.sdk.WebSettings settings = tencent_webview.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, mixed content uses compatibility mode, so an HTTPS page can still
            // load some HTTP resources.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Registered before the loadUrl at the end of this method, so JSInterface exists for the
        // first page's scripts.
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");
        settings.setGeolocationEnabled(true); // 启用定位
        // 500 * 1024 * 1024 = 524,288,000 bytes.
        settings.setAppCacheMaxSize(500 * 1024 * 1024); // 设置缓冲大小，500M
        settings.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);

        tencent_webview.setDownloadListener(
                new DownloadListener() {
                    @Override
                    public void onDownloadStart(
                            String url,
                            String userAgent,
                            String contentDisposition,
                            String mimetype,
                            long contentLength) {
                        // Downloads are handed to the system as an ACTION_VIEW intent for the URL.
                        // startActivity throws ActivityNotFoundException if no app can handle it.
                        LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        tencent_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                mBridgeHost.linked(url);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //小于8.0版本由当前WebView自行加载url
                    webView.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tells mBridgeHost which page is starting, so the bridge's foreign checks follow
                // the current page.
                mBridgeHost.started(url);
            }

            @Override
            public void onPageFinished(WebView view,String url) {
                // Same end-of-load steps as onProgressChanged at 100, so either signal hides the
                // loading layout, ends the refresh and sets isLoaded.
                mLoadLy.setVisibility(View.GONE);
                mRefreshLayout.finishRefresh();
                isLoaded = true;
            }
        });

        // Both branches override the same four callbacks with the same bodies and differ only in
        // the base client class. A change to one must be made in the other too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebChromeClient = new WebChromeClientAboveFive(getActivity()) {
                @Override
                public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + s);
                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = geolocationPermissionsCallback;
                        mOrigin = s;
                        if (!rxPermission.isGranted("android.permission.ACCESS_FINE_LOCATION") ||
                                !rxPermission.isGranted("android.permission.READ_PHONE_STATE")) {
                            requestPermissions("android.permission.ACCESS_FINE_LOCATION"
                                    , "android.permission.READ_PHONE_STATE");
                        } else {
                            geolocationPermissionsCallback.invoke(s, true, true);
                        }
                    } catch (Exception h) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + h);
                    }
                }

                @Override
                public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                    super.onProgressChanged(webView, i);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + i);
                    if(i == 100){
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if(isShowLoad)
                        mLoadLy.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                    LogUtils.e("X5", "  onShowCustomView ================================= ");
                    myVideoView = view;
                    if (contentParentView != null) {
                        contentParentView.addView(myVideoView);
                    }
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    if (contentParentView != null && myVideoView != null) {
                        contentParentView.removeView(myVideoView);
                    }
                }
            };
        } else {
            // Used below API 21 and mirrors the branch above.
            mWebChromeClient = new DefaultWebChromeClient(getActivity()) {
                @Override
                public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= i = " + s);
                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = geolocationPermissionsCallback;
                        mOrigin = s;
                        if (!rxPermission.isGranted("android.permission.ACCESS_FINE_LOCATION") ||
                                !rxPermission.isGranted("android.permission.READ_PHONE_STATE")) {
                            requestPermissions("android.permission.ACCESS_FINE_LOCATION"
                                    , "android.permission.READ_PHONE_STATE");
                        } else {
                            geolocationPermissionsCallback.invoke(s, true, true);
                        }
                    } catch (Exception h) {
                        LogUtils.e("WLH", nURL + "  onGeolocationPermissionsShowPrompt ================================= e = " + h);
                    }
                }

                @Override
                public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                    super.onProgressChanged(webView, i);
                    LogUtils.e("WLH", nURL + "onProgressChanged ================================= i = " + i);
                    if(i == 100){
                        mLoadLy.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        isLoaded = true;
                    } else {
                        if(isShowLoad)
                        mLoadLy.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                    LogUtils.e("X5", "  onShowCustomView ================================= ");
                    myVideoView = view;
                    if (contentParentView != null) {
                        contentParentView.addView(myVideoView);
                    }
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    LogUtils.e("X5", "  onHideCustomView ================================= ");
                    if (contentParentView != null && myVideoView != null) {
                        contentParentView.removeView(myVideoView);
                    }
                }
            };
        }
        // The chrome client must be set before the load so progress and geolocation callbacks
        // reach it from the start.
        tencent_webview.setWebChromeClient(mWebChromeClient);
        if (!isLoaded && tencent_webview != null) {
            tencent_webview.loadUrl(nURL);
        }
    }

    /**
     * Passes an activity result to the chrome client. It needs initWebView to have run, because
     * mWebChromeClient is null until then.
     */
    public void seActivityResult(int requestCode, Intent data) {
        mWebChromeClient.onActivityResult(requestCode, data);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (tencent_webview != null) {
            tencent_webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * requestEach emits one Permission per requested name. If both location and phone state are
     * granted, the stored callback is invoked twice with the same origin. A denial shows a toast:
     * one text when the system would still show a rationale, another when the user chose not to be
     * asked again.
     */
    private void requestPermissions(String... permission) {
        rxPermission.requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            if (permission.name.equals("android.permission.READ_PHONE_STATE") ||
                                    permission.name.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Toast.makeText(mContext, "所需权限被拒绝，且不再询问，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
