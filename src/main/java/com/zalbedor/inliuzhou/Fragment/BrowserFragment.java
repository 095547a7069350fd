/*
 * Shows a web page inside a fragment using the smtt WebView. The page is either a news article URL
 * built from an id and a font size, or a URL passed in the arguments. The page reaches the app
 * through the AndroidtoJs bridge to read app state and to ask for screens, sharing, reloads or an
 * update. Arguments are read in initData, and the view and WebView are set up in initView and
 * initWebView. The first load happens at the end of initWebView or in setUserVisibleHint,
 * whichever sees the fragment visible with a WebView present and isLoaded false. Bridge calls and
 * page callbacks pass UI work to loadHandler by message code (1 reload by id, 2 hide loading and
 * mark loaded, 3 status-bar text colour) and to messageHandler for the update dialog, while
 * setDing and setWebInfo push state back into the page by running JavaScript.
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
import com.zalbedor.inliuzhou.Model.LiveTalkTableInfo;
import com.zalbedor.inliuzhou.Model.LiveTvTableInfo;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.DefaultWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.WebChromeClientAboveFive;
import com.zalbedor.inliuzhou.XmlHandle.GetLiveTalkHandle;
import com.zalbedor.inliuzhou.XmlHandle.GetLiveTvHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsPicHandle;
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
import android.graphics.Color;

public class BrowserFragment extends BaseFragment {
    private String TAG = "BrowserFragment";
    /**
     * Stays null until initWebView runs, which is why setUserVisibleHint and setDing check it
     * before use. It is public, so the host activity can reach it directly, and onDestroy destroys
     * it.
     */
    public WebView tencent_webview;
    /**
     * 获取状态栏高度
     */
    private int mStatusBarHeight = 0;
    /**
     * Decides whether the first load uses MakeNewsURL(nID) or the passed nURL. When true, it also
     * makes onPageFinished replay change_ding with the stored val and num after every page load.
     */
    private boolean isNews = false;
    /**
     * -999 matches the getInt default in initData, so it also marks a missing argument.
     * loadHandler overwrites it when the page asks to reload a valid id.
     */
    private int nID = -999;
    /**
     * Sent as the fontsize query value. initData may leave 0 here when the argument key is absent,
     * and MakeNewsURL then turns 0 back into 20.
     */
    private int mFontsize = 20;
    /**
     * Base address for article URLs. MakeNewsURL replaces it with nURL when nURL is non-empty, and
     * appends a query separator to this field in place.
     */
    private String url = "https://news.example/news/AppNews.aspx";
    /**
     * Passed-in page address. For non-news pages it is replaced by its launch-typed form on the
     * first load, and it is prefixed to the progress and geolocation log lines.
     */
    private String nURL = "";

    /**
     * The activity's android.R.id.content container, where full-screen video views from
     * onShowCustomView are added and removed. It stays null if no activity was attached when
     * initWebView ran.
     */
    private FrameLayout contentParentView;
    /**
     * 加单更新类
     */
    private UpdateUtils mUpdateUtils;

    /**
     * Asks for each named permission through rxPermission, which must already exist; it is created
     * in onGeolocationPermissionsShowPrompt before the dialog that leads here. The subscriber gets
     * one result per permission. A granted fine-location result completes the geolocation prompt
     * saved in mGeolocationPermissionsCallback for mOrigin. Denials only show a toast, and only
     * while the fragment is added.
     */
    private void requestPermissions(String... permission) {
        rxPermission
                .requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限

                            if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // The two true values grant location to the saved origin and ask
                                // the engine to keep the grant.
                                mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框

                            if (isAdded()) {
                                Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            if (isAdded()) {
                                Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Created on the first geolocation prompt from the host activity cast to BaseActivity, then
     * reused; requestPermissions depends on it having been set.
     */
    private RxPermissions rxPermission;

    /**
     * Saved together with mOrigin by the geolocation prompt, so requestPermissions can answer it
     * later once the user accepts. Each new prompt overwrites the pair.
     */
    private GeolocationPermissionsCallback mGeolocationPermissionsCallback;

    private String mOrigin;
    /**
     * Chosen by API level in initWebView. seActivityResult forwards results to it, so that call
     * needs initWebView to have run first.
     */
    private BaseWebChromeClient mWebChromeClient;


    // 只有本页面自己载入的站点的网页可调用客户端
    private final BridgePageHost mBridgeHost = new BridgePageHost();

    public class AndroidtoJs {
        @JavascriptInterface
        public boolean app_darkmode(){
            LogUtils.e(null,"app_darkmode  =  "+ Utils.isNightMode(currentNightMode));
            return Utils.isNightMode(currentNightMode);
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            LogUtils.e(null,"mStatusBarHeight  =  "+mStatusBarHeight);
            return mStatusBarHeight;
        }

        @JavascriptInterface
        public void setStatusBarTextColor(int i) {
            LogUtils.e(null,"setStatusBarTextColor  =  "+i);
            Message message = new Message();
            message.what = 3;
            message.arg1 = i;
            loadHandler.sendMessage(message);
        }

        /**
         * 页面加载完成后，是否显示加载界面
         */
        @JavascriptInterface
        public void setShowLoadLayout(boolean i) {
            // Read by onProgressChanged. Setting false stops the loading layer from being shown on
            // later progress below 100, but does not hide a layer that is already visible.
            isShowLoad = i;
        }

        /***
         * 获取用户的基本信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Any exception while reading or encrypting leaves the result as the literal "error".
            // On success the XML carries the id encrypted by Utils.EncryptAsDoNet, with nickname
            // and face URL as stored.
            if (mBridgeHost.isForeign()) return "error";
            String data="error";
            try {
                // Called before the three reads below, which take their values through BaseTools.
                BaseTools.setSharedPreferences(getActivity());
                int userid = BaseTools.GetVal("userid");
                String nickname = BaseTools.GetValString("nickname");
                String userface = BaseTools.GetValString("userface");

                data = "<Data><userid>"+Utils.EncryptAsDoNet(Integer.toString(userid))+"</userid>"+
                                "<nickname>"+nickname+"</nickname>"+
                                "<userface>"+userface+"</userface>"+
                        "</Data>";
            } catch (Exception ex) {}
            LogUtils.e(null,"data = "+data);
            return data;
        }

        @JavascriptInterface
        public void add_up(int nid, int ctype) {

        }


        @JavascriptInterface
        public void hide_wait() {

        }

        @JavascriptInterface
        public void open_video(String vurl) {
            Intent it = new Intent(getActivity(), PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("needCache", true);
            bundle.putString("nURL", vurl);

            // 将Bundle添加到intent中
            it.putExtras(bundle);
            getActivity().startActivity(it);
        }

        @JavascriptInterface
        public void open_pic(String pic_url, int count, String text, int video) {

            LogUtils.e(TAG, "open_pic+++++++++++++++++");

            LogUtils.e(TAG, "picString = " + pic_url);
            if (pic_url != null && !pic_url.equals("")) {
                //查看网络大图
                Intent it = new Intent(getActivity(), ShowNetPicActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("currentID", 0);

                ArrayList<news_info_pic> pics = new ArrayList<news_info_pic>();
                news_info_pic pic = new news_info_pic();
                pic.picString = pic_url.trim();
                pics.add(pic);

                bundle.putSerializable("pics", pics);
                // 将Bundle添加到intent中
                it.putExtras(bundle);
                getActivity().startActivity(it);
            }
        }

        @JavascriptInterface
        public void res_state(int live_type, String ticks) {
            mLiveType = live_type;
            mTicks = ticks;

            LogUtils.e(TAG, "res_state+++++++++++++++++");

            LogUtils.e(TAG, "res_state live_type = " + live_type);
            LogUtils.e(TAG, "res_state ticks = " + ticks);
        }

        @JavascriptInterface
        public void init(int nID, String nPic, String nShare_Subject) {
            LogUtils.e(TAG, "init+++++++++++++++++");
            LogUtils.e(TAG, "nID = " + nID);
            LogUtils.e(TAG, "picString = " + nPic);
            LogUtils.e(TAG, "Subject = " + nShare_Subject);

            ((NewsDetailActivity) mContext).setShareInfo(nID, nPic, nShare_Subject);
        }

        @JavascriptInterface
        public void initToKeywords(int nID, String nPic, String nShare_Subject, String sort_name,
                                   String is_original, String keyword, String content_type, int publish_date){
            LogUtils.e(TAG, "initToKeywords+++++++++++++++++");
            LogUtils.e(TAG, "nID = " + nID);
            LogUtils.e(TAG, "picString = " + nPic);
            LogUtils.e(TAG, "Subject = " + nShare_Subject);
            LogUtils.e(TAG, "sort_name = " + sort_name);
            LogUtils.e(TAG, "is_original = " + is_original);
            LogUtils.e(TAG, "keyword = " + keyword);
            LogUtils.e(TAG, "content_type = " + content_type);
            LogUtils.e(TAG, "publish_date = " + publish_date);

            ((NewsDetailActivity) mContext).setShareInfo(nID, nPic, nShare_Subject);
            ((NewsDetailActivity) mContext).setMoreInfo(sort_name, is_original, keyword,
                    content_type, publish_date);
        }

        @JavascriptInterface
        public void ding() {
            ((NewsDetailActivity) mContext).Control_User_Rank();
        }

        @JavascriptInterface
        public void startShare(int type) {
            ((NewsDetailActivity) mContext).startShare(type - 1);
        }

        @JavascriptInterface
        public void showSpeechBtn(int i) {
            LogUtils.e(null,"showSpeechBtn = "+i);
            try {
                if(getActivity() instanceof NewsDetailActivity){
                    ((NewsDetailActivity) getActivity()).showSpeechBtn(i);
                }
            } catch (Exception ex) {}
        }

        @JavascriptInterface
        public void reLoadNews(String id,String nOpenClass,String nURL,String nString,String nId,String nPic) {
            LogUtils.e(TAG,"reLoadNews     ID = "+id);
            LogUtils.e(TAG,"reLoadNews     OpenClass = "+nOpenClass);
            LogUtils.e(TAG,"reLoadNews     nURL = "+nURL);
            LogUtils.e(TAG,"reLoadNews     nString = "+nString);
            LogUtils.e(TAG,"reLoadNews     nId = "+nId);
            LogUtils.e(TAG,"reLoadNews     nPic = "+nPic);

            if(nOpenClass!=null&&!nOpenClass.equals("")){
                open_app(nOpenClass, Integer.parseInt(nId), nString, nURL, nPic, 0);
            }else{
                Message message = new Message();
                message.what = 1;
                message.obj = id;
                loadHandler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void load_pic(String picString) {
            LogUtils.e(TAG,"load_pic  s =" + picString);

            NewsPicHandle handle = new NewsPicHandle();
            mPics = handle.readPicInfo(picString);

            LogUtils.e(TAG, "mPics+++++++++++++++++"+mPics.size());

        }

        @JavascriptInterface
        public void open_app(String tagName, int nTabID, String nString, String nURL, String nPic) {
            open_app(tagName,nTabID,nString,nURL,nPic,0);
        }

        @JavascriptInterface
        public void open_app(String tagName, int nID, String nString, String nURL, String nPic,int nTagType) {
            if (mBridgeHost.isForeign()) return;
            LogUtils.e(TAG, "open_app+++++++++++++++++");
            LogUtils.e(TAG, "tagName = " + Utils.escapeURL(tagName));
            LogUtils.e(TAG, "nID = " + nID);
            LogUtils.e(TAG, "nString = " + Utils.escapeURL(nString));
            LogUtils.e(TAG, "nURL = " + Utils.escapeURL(nURL));
            LogUtils.e(TAG, "nPic = " + Utils.escapeURL(nPic));

            Intent it = new Intent();
            Bundle bundle = new Bundle();

            String className = Utils.changeTagName(tagName);
            String sa_from = "";
            String sa_content_id = "";
            String sa_href = "";
            if (className != null) {

                if (className.equals("com.zalbedor.WxApplet")) {
                    Utils.openWxApplet(mContext,Utils.escapeURL(nURL));
                } else {

                    // For BrowserActivity, both content id and href are the URL. sa_from is "2"
                    // only when the title is "新播报", and empty otherwise.
                    if (className.equals("com.zalbedor.inliuzhou.Activity.BrowserActivity")) {
                        if(nString.equals("新播报")){
                            sa_from = "2";
                        }
                        sa_href = nURL;
                        sa_content_id = nURL;
                    }
                    else if(className.equals("com.zalbedor.inliuzhou.Activity.NewsHotListActivity")){
                        // List screens use the numeric id both as source and as content id, with
                        // the URL as href.
                        sa_from = String.valueOf(nID);
                        sa_content_id = String.valueOf(nID);
                        sa_href = nURL;

                    }else if(className.equals("com.zalbedor.inliuzhou.Activity.NewsSingleListActivity")){
                        sa_from = String.valueOf(nID);
                        sa_content_id = String.valueOf(nID);
                        sa_href = nURL;
                    }else if(className.equals("com.zalbedor.inliuzhou.Activity.NewsDetailActivity")){
                        // Example: with nID 42, href becomes the share_news.aspx page with id=42,
                        // content id becomes "sync-inLiuzhou-42", and sa_from stays empty.
                        sa_href = "https://news.example/news/share_news.aspx?id="+nID;
                        sa_content_id = "sync-inLiuzhou-" + nID;
                    }else if(className.equals("com.zalbedor.inliuzhou.Activity.PlayVideoActivity")){
                        // Same pattern as articles, using the video page and the
                        // "sync-inLiuzhou-video-" prefix.
                        sa_href = "https://news.example/video/video.aspx?id="+nID;
                        sa_content_id = "sync-inLiuzhou-video-" + nID;
                    } else {
                        // Any other class uses the id as source. Content id is the URL when one is
                        // given, otherwise the id, and href is nURL in both cases.
                        sa_from = String.valueOf(nID);
                        if (!TextUtils.isEmpty(nURL)) {
                            sa_content_id = nURL;
                            sa_href = nURL;
                        } else {
                            sa_content_id = String.valueOf(nID);
                            sa_href = nURL;
                        }
                    }
                    if (!TextUtils.isEmpty(nString)) {
                        // nString is passed as both of the first two analytics arguments. An empty
                        // title skips the report but still opens the screen.
                        SensorsDataAPIHelper.thirdService(nString, nString, sa_href, sa_from, sa_content_id);
                    }
                    // setClassName with mContext resolves the class inside this app's package.
                    it.setClassName(mContext, className);
                    bundle.putInt("nID", nID);
                    // With a null nURL the "nURL" extra is left out entirely rather than stored
                    // empty.
                    if (nURL != null) {
                        bundle.putString("nURL", Utils.escapeURL(nURL).trim());
                    }

                    // Case -1 shows nPic alone at index 0. Any other nID is the starting index
                    // into mPics, and an empty mPics returns before anything is started.
                    if (className.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")) {
                        //查看网络大图
                        if (nID == -1) {
                            bundle.putInt("currentID", 0);
                            ArrayList<news_info_pic> pics = new ArrayList<news_info_pic>();
                            news_info_pic pic = new news_info_pic();
                            pic.picString = nPic;
                            pics.add(pic);
                            bundle.putSerializable("pics",pics);
                        } else {

                            // 利用Bundle携带数据
                            bundle.putInt("currentID", nID);
                            if (mPics != null && mPics.size() > 0) {

                                bundle.putSerializable("pics", mPics);
                            } else {
                                return;
                            }
                        }
                    }
                    bundle.putString("nString", nString);
                    bundle.putString("nPic", Utils.escapeURL(nPic));
                    // 将Bundle添加到intent中
                    it.putExtras(bundle);
                    // Qualified with the outer class because this runs inside the inner bridge
                    // class, so the fragment's startActivity is used.
                    BrowserFragment.this.startActivity(it);
                }
            }
        }

        @JavascriptInterface
        public void open_app(String tagName, String nID, String nString, String nURL, String nPic,String nTagType) {
            open_app(tagName,Integer.parseInt(nID),nString,nURL,nPic,0);
        }


        @JavascriptInterface
        public void update_app(String version,String filename) {
            if (mBridgeHost.isForeign()) return;
            try {
                if(getActivity()!=null){
                    // 创建一个Message
                    Message message = messageHandler.obtainMessage();
                    // 给message设置属性
                    message.what = 1;

                    if(mUpdateUtils==null){
                        mUpdateUtils = new UpdateUtils(mContext, mScreenWidth,
                                ((MyApplication) getActivity().getApplication()));
                    }
                    mUpdateUtils.setInfo(version,filename);

                    // 然后使用sendMessage方法将要发送信息放入消息列表中，这样handler就能接收到该消息
                    messageHandler.sendMessage(message);
                }

            } catch (Exception ex) {

            }
        }

    }

    /**
     * Handles code 1 by showing the update dialog; update_app sets mUpdateUtils before sending it.
     * Other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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
     * Builds the article address. A font size of 0 becomes 20, and a non-empty nURL replaces the
     * base. Then "?" or "&" is appended to the url field itself, followed by id, fontsize and
     * keywords=2, and the whole string goes through Utils.changeURL. Example: the default base has
     * no "?", so nID 5 gives base + "?id=5&fontsize=20&keywords=2". Because the field now holds
     * the "?", a later call appends "&" instead.
     */
    private String MakeNewsURL(int nID) {
        if (mFontsize == 0) {
            mFontsize = 20;
        }

        if (nURL != null && !nURL.equals("")) {
            url = nURL;
        }
        if (url.indexOf("?") == -1) {
            url += "?";
        } else {
            url += "&";
        }
        String newsUrl = Utils.changeURL(
                url + "id=" + String.format("%d", nID) +
                        "&fontsize=" + String.format("%d", mFontsize) + "&keywords=2", getActivity(), true);

        LogUtils.e(null, "MakeNewsURL = " + newsUrl);
        return newsUrl;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            nID = bundle.getInt("nID", -999);
            nURL = bundle.getString("nURL", "");
            isNews = bundle.getBoolean("isNews", false);
        }
        // With a bundle but no "mFontsize" key, getInt returns 0, which MakeNewsURL later maps to
        // 20. With no bundle at all the value is 20 directly.
        mFontsize = bundle != null ? bundle.getInt("mFontsize") : 20;

        LogUtils.e(TAG, "initData isNews = " + isNews);
    }


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        LogUtils.e(TAG, "initView ");
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        mView = view;
        /**
         * 获取状态栏高度
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // getIdentifier returns 0 when the resource is not found, hence the check for a value
            // above zero.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        mLoadLy = view.findViewById(R.id.ly_loading);
        Utils.setSize((ProgressBar) view.findViewById(R.id.pb_loading), 1, mScreenWidth, 15, 15);

        // The loading layer starts hidden. onProgressChanged shows it for progress below 100 when
        // isShowLoad is true, and message 2 hides it again.
        mLoadLy.setVisibility(View.GONE);

        initWebView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, " onResume= ");
    }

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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser && !isLoaded) {
            if (tencent_webview != null) {
                if (isNews) {
                    String baseurl = MakeNewsURL(nID);
                    JSHookAop.loadUrl(tencent_webview,baseurl);
                    tencent_webview.loadUrl(baseurl);
                } else {
                    // The launch-typed address is written back to nURL so later logging and
                    // reloads use it.
                    String baseurl = Utils.addLaunchType(nURL, getActivity());
                    nURL = baseurl;
                    JSHookAop.loadUrl(tencent_webview,baseurl);
                    tencent_webview.loadUrl(baseurl);
                }
            }
        }
    }

    /**
     * 是否已经加载网页
     */
    private boolean isLoaded = false;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment. Bridge methods post here instead of touching views themselves.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    // Code 1 reloads the article. Example: "123" sets nID to 123, tells the
                    // activity ReLoadNews(123), and loads MakeNewsURL(123). Inputs such as "abc",
                    // "0" or "-4" become 0 or less and only show a toast while the fragment is
                    // added. A null obj is ignored.
                    String news = msg.obj == null ? null : msg.obj.toString();
                    if (news != null) {
                        int nID;
                        try {
                            nID = Integer.valueOf(news);
                        } catch (NumberFormatException e) {
                            nID = 0;
                        }
                        if (nID > 0) {
                            BrowserFragment.this.nID = Integer.valueOf(news);
                            ((NewsDetailActivity) mContext).ReLoadNews(BrowserFragment.this.nID);
                            String newsUrl = MakeNewsURL(BrowserFragment.this.nID);
                            JSHookAop.loadUrl(tencent_webview,newsUrl);
                            tencent_webview.loadUrl(newsUrl);
                        } else {
                            if (isAdded()) {
                                ((BaseActivity) getActivity()).showToast("获取新闻失败，请重试");
                            }
                        }
                    }
                    break;
                // Code 2 arrives 300 ms after onPageFinished and after progress reaches 100, so it
                // often comes twice. Hiding and setting the flag again has no further effect.
                case 2:
                    mLoadLy.setVisibility(View.GONE);
                    isLoaded = true;
                    break;
                case 3:
                    // Code 3 treats 0 as false and any other arg1 as true before changing the
                    // status bar text colour.
                    boolean isBlack = msg.arg1 == 0 ? false : true;
                    if (getActivity() != null) {
                        Utils.setAndroidNativeLightStatusBar(getActivity(), isBlack);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Needs mView and mContext to be set. It configures the settings, registers the bridge,
     * download handling and both clients, and then does the first load if the fragment is already
     * visible.
     */
    private void initWebView() {
        LogUtils.e(TAG, "initWebView ");

        if (getActivity() != null) {
            contentParentView = getActivity().findViewById(android.R.id.content);
        }
        tencent_webview = mView.findViewById(R.id.tencent_webview);
        // The transparent colour and zero alpha leave the WebView with no background of its own.
        tencent_webview.setBackgroundColor(Color.TRANSPARENT);
        tencent_webview.getBackground().setAlpha(0);
        tencent_webview.getSettings().setDomStorageEnabled(true);
        tencent_webview.getSettings().setBlockNetworkImage(false);

        WebSettings mWebSetting = tencent_webview.getSettings();
        String UA= mWebSetting.getUserAgentString();
        // Appends "/inLiuzhou" to the engine's default user agent, so every request from this view
        // carries the suffix.
        mWebSetting.setUserAgent(UA+"/inLiuzhou");
        LogUtils.e("getUserAgentString","after----------------   "+mWebSetting.getUserAgentString());

        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 是支持缩放
        mWebSetting.setSupportZoom(true);
        // 是支持内置缩放控件
        mWebSetting.setBuiltInZoomControls(true);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setSupportMultipleWindows(false);
        mWebSetting.setLoadWithOverviewMode(true);

        mWebSetting.setAppCacheEnabled(true);
        mWebSetting.setDatabaseEnabled(true);
        // Caps the app cache at 524288000 bytes, which is 500 × 1024 × 1024, kept in the
        // app-private "appcache" directory.
        mWebSetting.setAppCacheMaxSize(524288000L);
        mWebSetting.setAppCachePath(mContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        mWebSetting.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());

        // The cache mode is chosen once, at setup, from connectivity. Offline it prefers cached
        // copies and falls back to the network.
        if (Utils.isConnect(getActivity())) {
            mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebSetting.setDomStorageEnabled(true);

        mWebSetting.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed HTTP content on HTTPS pages follows the compatibility mode.
            mWebSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        tencent_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Page script reaches the bridge methods as window.JSInterface.
        tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");
        //地理定位
        mWebSetting.setGeolocationEnabled(true);
        mWebSetting.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        mWebSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);


        // Downloads never run inside the app. Every download URL is handed to the system as an
        // ACTION_VIEW intent.
        tencent_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentlength) {
                LogUtils.e(TAG, "onDownloadStart+++++++++++++++++ " + url);
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            }
        });

        tencent_webview.setWebViewClient(new WebViewClient() {
            // Records the target in mBridgeHost before anything else, including for links that
            // leave for other screens.
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                mBridgeHost.linked(url);
                LogUtils.e(TAG, "shouldOverrideUrlLoading +++++++++++++++++" + url);
                String urlString = Utils.convertString(url);

                // Share links open NewsDetailActivity with the id query value. A missing or
                // non-numeric id throws NumberFormatException, which is caught. Below API 26 the
                // link then loads in this view; on 26 and above it falls through to the scheme
                // checks below.
                if (urlString.contains("share_news.aspx")) {
                    Uri uri = Uri.parse(urlString);
                    if(uri !=null){
                        try {
                            String sss = uri.getQueryParameter("id");

                            Intent it = new Intent();
                            Bundle bundle = new Bundle();
                            it.setClass(mContext, NewsDetailActivity.class);
                            bundle.putInt("nID", Integer.valueOf(sss));
                            it.putExtras(bundle);
                            startActivity(it);
                            return true;
                        } catch (java.lang.UnsupportedOperationException | NumberFormatException ex) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    }else{
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            view.loadUrl(url);
                            return true;
                        }
                    }

                }
                // http and https fall through to the final branch. Any other scheme is offered to
                // the system as ACTION_VIEW, and if parsing or starting fails, the error is logged
                // and the final branch runs.
                if (url.startsWith("http://") || url.startsWith("https://")) {

                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        // 可以跳浏览器
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        LogUtils.e(TAG, " e= " + e);
                    }
                }
                // Below API 26 the view loads the URL itself and claims it. From 26 on, the
                // decision is left to the base client.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                mBridgeHost.started(s);
                LogUtils.e(TAG, "onPageStarted+++++++++++++++++");

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                LogUtils.e(TAG, "onPageFinished+++++++++++++++++");

                Message message = new Message();
                message.what = 2;
                loadHandler.sendMessageDelayed(message, 300);

                if (isNews) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        tencent_webview.loadUrl("javascript:change_ding(" + val + "," + num + ")");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:change_ding(" + val + "," + num + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                }
            }
        });



        // API 21 and above use WebChromeClientAboveFive and older devices use
        // DefaultWebChromeClient. Both override the same four callbacks with identical bodies, so
        // a change to one must be copied to the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebChromeClient = new WebChromeClientAboveFive(getActivity()){
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    //1.判断权限等
                    //2.接管后，必须由我们来进行调用

                    LogUtils.e(TAG, nURL+"  onGeolocationPermissionsShowPrompt ================================= i = " + origin);

                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            MessageDialog messageDialog = new MessageDialog(mContext, mScreenWidth,
                                    getResources().getString(R.string.permission_title),
                                    getResources().getString(R.string.permission_message_location),
                                    getResources().getString(R.string.permission_posbtn),
                                    getResources().getString(R.string.permission_negbtn));

                            messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String value) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String value) {

                                }
                            });

                            messageDialog.show();
                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }

                    } catch (Exception e) {
                        LogUtils.e(TAG, nURL+"  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);

                    LogUtils.e(TAG,nURL+ "  onProgressChanged ================================= i = " + i);
                    if (i == 100) {
                        Message message = new Message();
                        message.what = 2;
                        loadHandler.sendMessageDelayed(message, 300);
                    } else if (isShowLoad) {
                        mLoadLy.setVisibility(View.VISIBLE);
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

        } else {
            // Same four overrides as the branch above, for devices below API 21.
            mWebChromeClient = new DefaultWebChromeClient(getActivity()){
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    //1.判断权限等
                    //2.接管后，必须由我们来进行调用

                    LogUtils.e(TAG, nURL+"  onGeolocationPermissionsShowPrompt ================================= i = " + origin);

                    try {
                        if (rxPermission == null) {
                            rxPermission = new RxPermissions((BaseActivity) mContext);
                        }
                        mGeolocationPermissionsCallback = callback;
                        mOrigin = origin;
                        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            MessageDialog messageDialog = new MessageDialog(mContext, mScreenWidth,
                                    getResources().getString(R.string.permission_title),
                                    getResources().getString(R.string.permission_message_location),
                                    getResources().getString(R.string.permission_posbtn),
                                    getResources().getString(R.string.permission_negbtn));

                            messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String value) {
                                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                                }

                                @Override
                                public void negCliclListener(String value) {

                                }
                            });

                            messageDialog.show();
                        } else {
                            // 已有定位权限，直接授权网页定位
                            callback.invoke(origin, true, true);
                        }

                    } catch (Exception e) {
                        LogUtils.e(TAG, nURL+"  onGeolocationPermissionsShowPrompt ================================= e = " + e);
                    }
                }

                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);

                    LogUtils.e(TAG, nURL+"  onProgressChanged ================================= i = " + i);
                    if (i == 100) {
                        Message message = new Message();
                        message.what = 2;
                        loadHandler.sendMessageDelayed(message, 300);
                    } else if (isShowLoad) {
                        mLoadLy.setVisibility(View.VISIBLE);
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

        // Covers the case where the visible hint arrived before the WebView existed, when
        // setUserVisibleHint could not load.
        if (getUserVisibleHint() && !isLoaded) {
            if (tencent_webview != null) {

                if (isNews) {
                    String baseurl = MakeNewsURL(nID);
                    JSHookAop.loadUrl(tencent_webview,baseurl);
                    tencent_webview.loadUrl(baseurl);
                } else {
                    String baseurl = Utils.addLaunchType(nURL, getActivity());
                    nURL = baseurl;
                    JSHookAop.loadUrl(tencent_webview,baseurl);
                    tencent_webview.loadUrl(baseurl);
                }
            }
        }
    }

    /**
     * Hands an activity result to the chrome client chosen in initWebView, so initWebView must
     * have run first.
     */
    public void seActivityResult(int i, Intent intent) {
        mWebChromeClient.onActivityResult(i,intent);
    }

    /**
     * Loading layer from initView, shown by onProgressChanged and hidden by message 2.
     */
    private LinearLayout mLoadLy;

    /**
     * Public so the host activity can tell whether a video is full screen.
     */
    public boolean isFullScreen = false;
    private View myVideoView;
    public IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    @Override
    public void onDestroy() {
        if (tencent_webview != null) {
            tencent_webview.destroy();
        }
        super.onDestroy();
    }


    /**
     * Last ding state passed to setDing. onPageFinished replays val and num into news pages after
     * each load.
     */
    private int val = 0;
    private int num = 0;

    /**
     * Returns without storing anything when the WebView does not exist yet. Otherwise it keeps the
     * values for later page loads and calls change_ding in the current page, using a javascript:
     * URL below API 18 and evaluateJavascript from 18 on.
     */
    public void setDing(int val, int num) {
        if (tencent_webview == null) {
            return;
        }
        this.val = val;
        this.num = num;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            JSHookAop.loadUrl(tencent_webview,"javascript:change_ding(" + val + "," + num + ")");
            tencent_webview.loadUrl("javascript:change_ding(" + val + "," + num + ")");
        } else {
            tencent_webview.evaluateJavascript("javascript:change_ding(" + val + "," + num + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Defaults to true; the page changes it through setShowLoadLayout.
     */
    private boolean isShowLoad = true;
    public int mLiveType = 0;
    public String mTicks = "";
    /**
     * Starts empty. load_pic replaces it, and open_app's picture viewer uses it when nID is not
     * -1.
     */
    public ArrayList<news_info_pic> mPics = new ArrayList<news_info_pic>();

    /**
     * Renders live data into the page by calling its script functions. Tab 0 parses live TV
     * records and tab 1 parses live chat records; any other id does nothing. mTicks takes the
     * ticks of the last record. Every value is passed through NestedBrowserFragment.escapeJs
     * because it is placed inside a double-quoted JavaScript string.
     */
    public void setWebInfo(String xml, int currentTabId) {
        LogUtils.e(TAG, "setWebInfo info = " + xml);
        LogUtils.e(TAG, "setWebInfo currentTabId = " + currentTabId);
        if (currentTabId == 0) {
            GetLiveTvHandle handle = new GetLiveTvHandle();
            ArrayList<LiveTvTableInfo> mLiveTvTableInfos = handle.readTableXML(xml);

            LogUtils.e(TAG, "setWebInfo mLiveTvTableInfos = " + mLiveTvTableInfos.size());
            if (mLiveTvTableInfos.size() > 0) {
                // Only the last record's ticks are kept, for example the third when three records
                // are parsed.
                mTicks = mLiveTvTableInfos.get(mLiveTvTableInfos.size() - 1).ticks;
                LogUtils.e(TAG, "setWebInfo mTicks = " + mTicks);
                // Each record first adds its header through test_add, with nickname, other name,
                // face and time, and then its content items in order.
                for (int i = 0; i < mLiveTvTableInfos.size(); i++) {
                    //JavaScriptMethod
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        JSHookAop.loadUrl(tencent_webview,"javascript:test_add(\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).another_Name) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).UserFace) + "\",\""
                                + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).add_time) + "\",1)");
                        tencent_webview.loadUrl("javascript:test_add(\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).another_Name) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).UserFace) + "\",\""
                                + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).add_time) + "\",1)");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:test_add(\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).another_Name) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).UserFace) + "\",\""
                                + NestedBrowserFragment.escapeJs(mLiveTvTableInfos.get(i).add_time) + "\",1)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogUtils.e(TAG, "setWebInfo test_add = " + value);

                            }
                        });
                    }


                    // In each content item, text wins over video, and video over picture. A video
                    // call also passes the item's pic. An item with all three null adds nothing.
                    for (int j = 0; j < mLiveTvTableInfos.get(i).LiveContent.size(); j++) {
                        //如果是单纯的文字，包括标签跟普通的文字
                        String text = mLiveTvTableInfos.get(i).LiveContent.get(j).text;
                        String pic = mLiveTvTableInfos.get(i).LiveContent.get(j).pic;
                        String video = mLiveTvTableInfos.get(i).LiveContent.get(j).video;

                        if (text != null) {
                            //显示文字
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                JSHookAop.loadUrl(tencent_webview,"javascript:div_create_font(\"" + NestedBrowserFragment.escapeJs(text) + "\")");
                                tencent_webview.loadUrl("javascript:div_create_font(\"" + NestedBrowserFragment.escapeJs(text) + "\")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_font(\"" + NestedBrowserFragment.escapeJs(text) + "\")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                        LogUtils.e(TAG, "setWebInfo div_create_font = " + value);

                                    }
                                });
                            }

                        } else if (video != null) {
                            //显示视频
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                JSHookAop.loadUrl(tencent_webview,"javascript:div_create_video(\"" + NestedBrowserFragment.escapeJs(pic) + "\",\"" + NestedBrowserFragment.escapeJs(video) + "\")");
                                tencent_webview.loadUrl("javascript:div_create_video(\"" + NestedBrowserFragment.escapeJs(pic) + "\",\"" + NestedBrowserFragment.escapeJs(video) + "\")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_video(\"" + NestedBrowserFragment.escapeJs(pic) + "\",\"" + NestedBrowserFragment.escapeJs(video) + "\")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                        LogUtils.e(TAG, "setWebInfo div_create_video = " + value);

                                    }
                                });
                            }
                        } else if (pic != null) {
                            //显示图片
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                JSHookAop.loadUrl(tencent_webview,"javascript:div_create_img(\"" + NestedBrowserFragment.escapeJs(pic) + "\")");
                                tencent_webview.loadUrl("javascript:div_create_img(\"" + NestedBrowserFragment.escapeJs(pic) + "\")");
                            } else {
                                tencent_webview.evaluateJavascript("javascript:div_create_img(\"" + NestedBrowserFragment.escapeJs(pic) + "\")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                        LogUtils.e(TAG, "setWebInfo div_create_img = " + value);

                                    }
                                });
                            }
                        }
                    }
                }
            }
        } else if (currentTabId == 1) {
            GetLiveTalkHandle handle = new GetLiveTalkHandle();
            ArrayList<LiveTalkTableInfo> mLiveTalkTableInfos = handle.readTableXML(xml);

            // A null parse result for the chat tab logs and returns before mTicks is touched.
            if(mLiveTalkTableInfos==null){
                LogUtils.e(TAG, "setWebInfo mLiveTalkTableInfos = " + mLiveTalkTableInfos);
                return;
            }

            LogUtils.e(TAG, "setWebInfo mLiveTalkTableInfos = " + mLiveTalkTableInfos.size());
            if (mLiveTalkTableInfos.size() > 0) {
                mTicks = mLiveTalkTableInfos.get(mLiveTalkTableInfos.size() - 1).ticks;

                LogUtils.e(TAG, "setWebInfo mTicks = " + mTicks);

                // Each chat record becomes one test(...) call carrying nickname, face, time and
                // comment. The version split matches the one used for tab 0.
                for (int i = 0; i < mLiveTalkTableInfos.size(); i++) {
                    //JavaScriptMethod
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        JSHookAop.loadUrl(tencent_webview,"javascript:test(\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).UserFace) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).add_time) + "\",\""
                            + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).CommentContent) + "\",1)");
                        tencent_webview.loadUrl("javascript:test(\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).UserFace) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).add_time) + "\",\""
                          + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).CommentContent) + "\",1)");
                    } else {
                        tencent_webview.evaluateJavascript("javascript:test(\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).NickName) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).UserFace) + "\",\"" + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).add_time) + "\",\""
                            + NestedBrowserFragment.escapeJs(mLiveTalkTableInfos.get(i).CommentContent) + "\",1)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            LogUtils.e(TAG, "setWebInfo test = " + value);

                            }
                        });
                    }
                }
            }
        }
    }
}
