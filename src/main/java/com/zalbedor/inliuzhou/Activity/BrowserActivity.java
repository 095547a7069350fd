/*
 * Hosts one web page in a Tencent X5 WebView inside a title bar, and bridges that page to native
 * features: login data, opening app screens, the status bar, update prompts, geolocation and
 * sharing to WeChat or Weibo. init() builds mBundleMain from the launch Intent. onCreate then lays
 * out the views through initView(), which configures the WebView and loads the URL. Page scripts
 * call the AndroidtoJs methods on a non-UI thread. Those methods change shared fields (shareURL,
 * shareSubject, mPics, isShowLoad, hasOpenApp) and post codes to loadHandler or messageHandler so
 * that UI work runs on the main thread. The share panel is a transparent overlay plus a TabLayout,
 * and each tab ends in share2weixin or share2weibo.
 */
package com.zalbedor.inliuzhou.Activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.DefaultWebChromeClient;
import com.zalbedor.inliuzhou.WebChromeClient.WebChromeClientAboveFive;
import com.zalbedor.inliuzhou.XmlHandle.NewsPicHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import android.content.Context;

/**
 * 内嵌网页类
 */

public class BrowserActivity extends BaseActivity implements View.OnClickListener , WbShareCallback{
	/**
	 * Root content view of the window; the full-screen video view from onShowCustomView is added
	 * here and removed in onHideCustomView.
	 */
	private FrameLayout contentParentView = null;
	private WebView tencent_webview;//网页浏览视图
	private RelativeLayout mTopLy;
	private bundle_main mBundleMain;
	private ImageView mLeftBtn,mRightBtn;//标题栏左侧和右侧按钮
	private ImageView mAdImg;//广告轮播
	private RelativeLayout mTransparentLay;//透明背景块
	private TabLayout mShareTab, mSetTab;//分享部分布局
	private View mSetLine;
	private TextView mCancelBtn;//取消按钮
	private TextView mCenterTxt;//标题栏中间文字
	private ImageView mCenterImg;//标题栏中间图片
	/**
	 * Link used by both share targets. It starts as the trimmed launch URL and is replaced
	 * whenever the page calls set_share_url or share_url.
	 */
	private String shareURL = "";//分享页面的链接
	private String shareSubject = "";//分享界面的消息行
	private IWXAPI api;
	private RxPermissions rxPermission;
	/**
	 * The page's pending geolocation callback and origin are kept here so requestPermissions can
	 * answer the page after the runtime permission result arrives.
	 */
	private GeolocationPermissionsCallback mGeolocationPermissionsCallback;
	private String mOrigin;

	/**
	 * Full-screen video view handed over by onShowCustomView; removed from contentParentView when
	 * the custom view is hidden.
	 */
	private View myVideoView;
	private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Controls whether the right title button is visible. After initView it holds the URL's
	 * "rightbtn" query value, which may be null.
	 */
	private String rightbtn = "hide";
	/**
	 * Status bar height in pixels, read only on API 23+ and otherwise left at 0; pages read it
	 * through getStatusBarHeight().
	 */
	private int mStatusBarHeight = 0;

	private LinearLayout mLoadLy, mShareAndSetLy;
	/**
	 * Share labels in tab order; startShare compares the label at a tab position, so this list and
	 * mShareImgIds must keep the same order and length.
	 */
	private ArrayList<String> mShareTxt = new ArrayList<>();
	/**
	 * Icons for the three share tabs, indexed in step with mShareTxt.
	 */
	public int[] mShareImgIds = {
			R.drawable.panel_sns_wechat,
			R.drawable.panel_sns_moments,
			R.drawable.panel_sns_weibo
	};

	private IWBAPI mWBAPI;
	private UpdateUtils mUpdateUtils;
	/**
	 * Thumbnail for shares, filled in the background by loadHandler code 6. While it is null, both
	 * share methods fall back to R.drawable.share.
	 */
	private Bitmap mShareBitmap = null;
	/**
	 * Set when the URL's title query is "kandianshi"; the right button then opens
	 * SearchVideoActivity instead of the share panel.
	 */
	private boolean isKandianshi = false;
	private BaseWebChromeClient mWebChromeClient;
	/**
	 * True while a custom (full-screen) view is shown; onKeyDown uses it to route Back to the
	 * custom view callback rather than WebView history.
	 */
	private boolean isFullScreen = false;

	/**
	 * Created lazily on the first code-6 message and reused for every later thumbnail fetch.
	 */
	private ExecutorService executorService = null;
	/**
	 * Main-thread dispatcher for work requested by page scripts and WebView callbacks; each
	 * msg.what selects one action below.
	 */
	private Handler loadHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				// Status bar text color: arg1 of 0 passes false, and any other value, such as 1 or
				// 2, passes true.
				case 1 :
					boolean isLight = true;
					if (msg.arg1 == 0){
						isLight = false;
					}
					Utils.setAndroidNativeLightStatusBar(BrowserActivity.this,isLight);
					break;
				// Hides the loading layout; posted with a 300 ms delay by onPageFinished and when
				// progress reaches 100.
				case 2 :
					mLoadLy.setVisibility(View.GONE);
					break;
				// Pushes the stored user id into the page by calling its set_userID function, e.g.
				// userid 42 runs set_userID(42).
				case 1001:
					BaseTools.setSharedPreferences(BrowserActivity.this);
			        int userid=BaseTools.GetVal("userid");
					// Below API 18 the script runs as a javascript: URL, preceded by the JSHookAop
					// call; from API 18 on it goes through evaluateJavascript, whose result is
					// ignored.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						JSHookAop.loadUrl(tencent_webview,"javascript:set_userID(" + userid + ")");
						tencent_webview.loadUrl("javascript:set_userID(" + userid + ")");
					} else {
						String jsUrl = "javascript:set_userID(" + userid + ")";
						tencent_webview.evaluateJavascript(jsUrl, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
							}
						});
					}
					break;
				// Opens the share panel for share_url: showTransparent(true) only shows the
				// overlay, so showShare(true) must follow.
				case 1002:
					showTransparent(true);
					showShare(true);
					break;
				// Calls the page's set_url(0) after set_share_url has stored the new share data.
				case 1003:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						JSHookAop.loadUrl(tencent_webview,"javascript:set_url(0)");
						tencent_webview.loadUrl("javascript:set_url(0)");
					} else {
						String jsUrl = "javascript:set_url(0)";
						tencent_webview.evaluateJavascript(jsUrl, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
							}
						});
					}
					break;
				// Refreshes the share thumbnail from mBundleMain.nPic unless it is "none". The
				// fetch runs on the executor because Glide's get() blocks until the image is
				// ready.
				case 6:
					LogUtils.e(null, "mBundleMain.nPic2 = " + mBundleMain.nPic);
					if (!mBundleMain.nPic.equals("none")) {
						if (executorService == null) {
							executorService = Executors.newCachedThreadPool();
						}
						executorService.submit(new Runnable() {
							@Override
							public void run() {
								try {
									// Loads a 100x100 center-cropped bitmap; if checkGlideLoad
									// returns false, the previous mShareBitmap stays in place.
									if (GlideLoadUtils.checkGlideLoad(mContext)) {
										mShareBitmap = Glide.with(mContext)
												.asBitmap()
												.load(mBundleMain.nPic.trim())
												.centerCrop()
												.into(100, 100)
												.get();
									}
								} catch (Exception e) {
									// On any load failure, the thumbnail is reset so shares use
									// the built-in image instead of a stale one.
									LogUtils.e("WLH", "e = " + e);
									mShareBitmap = null;
								}
							}
						});
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Guards open_app against launching more than one screen per visit; set after a launch and
	 * cleared in onResume.
	 */
	private boolean hasOpenApp = false;
	/**
	 * Lets the page turn off the loading overlay through setShowLoadLayout; while false, progress
	 * below 100 no longer shows mLoadLy.
	 */
	private boolean isShowLoad = true;
	/**
	 * Picture list parsed by load_pic and passed to ShowNetPicActivity when open_app targets it
	 * with an nID other than -1.
	 */
	public ArrayList<news_info_pic> mPics = new ArrayList<>();
	/**
	 * Makes the status bar translucent on API 23+ and sizes the top spacer to the status bar
	 * height so content starts below it. initView reads mBundleMain and rightbtn, so init() must
	 * already have set them.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_browser);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The height comes from the platform dimen resource; if the lookup returns 0,
		// mStatusBarHeight stays 0 and the spacer collapses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			//获取status_bar_height资源的ID
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				//根据资源ID获取响应的尺寸值
				mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			// The spacer spans the full display width and exactly the status bar height.
			LinearLayout mRelyTop = findViewById(R.id.toptop);
			mRelyTop.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), mStatusBarHeight));
		}
		regToWb();
		initView();
	}

	/**
	 * Re-enables open_app when the user returns to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hasOpenApp = false;
	}

	/**
	 * Builds mBundleMain from the launch extras. For home-host URLs it appends a cache-busting rn
	 * value and the encrypted yhdl login token, then starts the thumbnail fetch.
	 */
	@Override
	protected void init() {
		BaseTools.setSharedPreferences(BrowserActivity.this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			mBundleMain = Utils.initBundleMain(bundle);
			// With extras present, the right button defaults to "show" unless the caller passed
			// "right_btn".
			rightbtn = bundle.getString("right_btn","show");
		}else{
			mBundleMain = new bundle_main();
			mBundleMain.nURL = "none";
			mBundleMain.nPic = "none";
			mBundleMain.subject = "在柳州";
			mBundleMain.nString = null;
			mBundleMain.nID = 0;
			rightbtn = "hide";
		}
		LogUtils.e(null, "mBundleMain.nPic = " + mBundleMain.nPic);
		
		// A missing subject falls back to the app name, so the title bar and share text are never
		// null.
		if(mBundleMain.subject ==null){
			mBundleMain.subject = "在柳州";
		}
		shareSubject = mBundleMain.subject;
		shareURL = mBundleMain.nURL.trim();
		// Only hosts accepted by isHomeHost receive the login token; other URLs are loaded as
		// given apart from addLaunchType.
		if(isHomeHost(mBundleMain.nURL)){
			String yhdl = BaseTools.Get_Web_UserCheck();
			try {
				yhdl = Utils.EncryptAsDoNet(yhdl);
			} catch (Exception e1) {
				yhdl = "";
			}
			// An nID of -1 still appends yhdl, but with an empty value.
			if(mBundleMain.nID ==-1){
				yhdl = "";
			}
			// Picks the separator by whether a query exists, e.g. "page.aspx" becomes
			// "page.aspx?rn=0.37&yhdl=T" and "page.aspx?id=5" becomes
			// "page.aspx?id=5&rn=0.37&yhdl=T".
			if(!mBundleMain.nURL.contains("?")){
				mBundleMain.nURL = mBundleMain.nURL + "?rn="+Math.random() + "&yhdl=" + yhdl;
			}else{
				mBundleMain.nURL = mBundleMain.nURL + "&rn="+Math.random() + "&yhdl=" + yhdl;
			}			
		}
		// Runs after the token step, so the launch type is added to the final URL for every host.
		mBundleMain.nURL = Utils.addLaunchType(mBundleMain.nURL, BrowserActivity.this);
		// Queues the first thumbnail fetch (code 6) for the picture given at launch.
		if(loadHandler !=null){
			Message msgMessage = loadHandler.obtainMessage();
			msgMessage.what = 6;
			loadHandler.sendMessage(msgMessage);
		}
	}

	/**
	 * 初始化线布局
	 */
	private void initView(){
		// Lays out the title bar from URL query options, builds the hidden share panel and then
		// calls initWebView, which loads the page.
		RelativeLayout mTitleLy = findViewById(R.id.lay_title);
		mTopLy = findViewById(R.id.lay_top);
		Utils.setSize(mTopLy,2,mScreenWidth,360,48);
		mLeftBtn = findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
		Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
		mLeftBtn.setOnClickListener(this);
		mCenterTxt = findViewById(R.id.txt_center);
		mCenterTxt.setText(mBundleMain.subject);
		mCenterImg = findViewById(R.id.img_center);
		mRightBtn = findViewById(R.id.btn_right);
		Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
		Utils.setMargins(mRightBtn,2,mScreenWidth,10,0,12,0);
		mRightBtn.setOnClickListener(this);
		// The Intent's setting is applied first; a "rightbtn" query value read below can override
		// it.
		if(rightbtn.equals("hide")){
			mRightBtn.setVisibility(View.INVISIBLE);
		}
		// Query parameters of the page URL style the title bar. getQueryParameter throws
		// UnsupportedOperationException for non-hierarchical URIs, which the catch below absorbs.
		Uri uri = Uri.parse(mBundleMain.nURL);
		if (uri != null) {
			try {
				// A non-empty top_images value replaces the title text with an image loaded from
				// that value.
				String top_images = uri.getQueryParameter("top_images");
				if (top_images != null && !top_images.equals("")) {
					mCenterTxt.setVisibility(View.INVISIBLE);
					mCenterImg.setVisibility(View.VISIBLE);
					if (GlideLoadUtils.checkGlideLoad(mContext)) {
						Glide.with(mContext).load(top_images).into(mCenterImg);
					}
				}
				// Three title values change the bar: "shishiping" picks colors by night mode,
				// "kandianshi" switches to a logo and a search button, and "videolist" uses a
				// black bar; other values change nothing.
				String title = uri.getQueryParameter("title");
				if (title != null) {
					if (title.equals("shishiping")) {
						if (Utils.isNightMode(currentNightMode)){
							mTitleLy.setBackgroundColor(Color.parseColor("#0D0D0D"));
							mCenterTxt.setTextColor(Color.parseColor("#B3B3B3"));
							Utils.setAndroidNativeLightStatusBar(this, false);
						}else {
							Utils.setAndroidNativeLightStatusBar(this, true);
							mTitleLy.setBackgroundColor(Color.parseColor("#FFFFFF"));
							mCenterTxt.setTextColor(Color.parseColor("#262626"));
						}
						if (GlideLoadUtils.checkGlideLoad(mContext)) {
							Glide.with(mContext).load(R.drawable.nav_icon_back_gray).diskCacheStrategy(DiskCacheStrategy.NONE).into(mLeftBtn);
							Glide.with(mContext).load(R.drawable.tabmenu_icon_share_default).diskCacheStrategy(DiskCacheStrategy.NONE).into(mRightBtn);
						}
					} else if (title.equals("kandianshi")) {
						// In night mode the blue header is skipped and the layout's default
						// background stays.
						isKandianshi = true;
						if (!Utils.isNightMode(currentNightMode)){
							mTitleLy.setBackgroundResource(R.drawable.bg_head_blue);
						}
						mRightBtn.setVisibility(View.VISIBLE);
						mRightBtn.setImageResource(R.drawable.nav_icon_search_white);
						mCenterTxt.setVisibility(View.INVISIBLE);
						mCenterImg.setVisibility(View.VISIBLE);
						if (GlideLoadUtils.checkGlideLoad(mContext)) {
							Glide.with(mContext).load(R.drawable.logo_tv).into(mCenterImg);
						}
					} else if (title.equals("videolist")) {
						mTitleLy.setBackgroundColor(Color.parseColor("#000000"));
						mCenterTxt.setTextColor(Color.parseColor("#FFFFFF"));
					}
				}
				// The query value replaces the field; "hide" and "show" act, and anything else,
				// including null, leaves visibility as it was.
				rightbtn = uri.getQueryParameter("rightbtn");
				if (rightbtn != null) {
					if (rightbtn.equals("hide")) {
						mRightBtn.setVisibility(View.INVISIBLE);
					} else if (rightbtn.equals("show")) {
						mRightBtn.setVisibility(View.VISIBLE);
					}
				}
			} catch (UnsupportedOperationException e) {
			}
		}

		mLoadLy = findViewById(R.id.ly_loading);
		Utils.setSize((ProgressBar) findViewById(R.id.pb_loading),1,mScreenWidth,15,15);
		// The loading layout starts hidden; onProgressChanged shows it while the page loads.
		mLoadLy.setVisibility(View.GONE);
		initWebView();

		mTransparentLay = findViewById(R.id.transparentOverlay);
		mTransparentLay.setOnClickListener(this);
		// Labels are added in the same order as mShareImgIds: WeChat chat, WeChat moments, Weibo.
		mShareTxt.add(getString(R.string.weixin));
		mShareTxt.add(getString(R.string.wxtimeline));
		mShareTxt.add(getString(R.string.weibo));
		
		//分享部分布局
		mShareAndSetLy = findViewById(R.id.ll_share_set);
		mAdImg = findViewById(R.id.img_advertising);
		Utils.setSize(mAdImg,1,mScreenWidth,360,67);
		mShareTab = findViewById(R.id.tab_share);
		Utils.setSize(mShareTab,1,mScreenWidth,360,111);
		mShareTab.setTabGravity(TabLayout.GRAVITY_FILL);
		mShareTab.setTabMode(TabLayout.MODE_SCROLLABLE);
		mShareTab.setSelectedTabIndicator(null);//不显示 选中样式
		// Each tab gets a custom view whose text carries its index as a tag, paired with the icon
		// at the same index.
		for(int i=0;i<mShareTxt.size();i++){
			TabLayout.Tab mTab = mShareTab.newTab();
			mTab.setCustomView(R.layout.item_tab_layout_share_set);
			TextView mTxtTv = mTab.getCustomView().findViewById(R.id.item_tv);
			Utils.setSize(mTxtTv,2,mScreenWidth,90,-1);
			mTxtTv.setText(mShareTxt.get(i));
			mTxtTv.setTag(i);
			ImageView mTxtImg = mTab.getCustomView().findViewById(R.id.item_iv);
			Utils.setSize(mTxtImg,2,mScreenWidth,46,46);
			Utils.setMargins(mTxtImg,2,mScreenWidth,0,0,0,9);
			mTxtImg.setImageResource(mShareImgIds[i]);
			mShareTab.addTab(mTab);
		}
		// Selecting a tab starts sharing to that target at once; the panel has no separate confirm
		// step.
		mShareTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				startShare(mShareTab.getSelectedTabPosition());
				SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			// Tapping the already selected tab fires reselection rather than selection, so it also
			// has to start the share or a second share to the same target would do nothing.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				startShare(mShareTab.getSelectedTabPosition());
			}
		});
		// The settings row and its divider stay in the layout but are always hidden.
		mSetTab = findViewById(R.id.tab_set);
		mSetLine = findViewById(R.id.line_set);//不显示
		mSetTab.setVisibility(View.GONE);//不显示
		mSetLine.setVisibility(View.GONE);//不显示
		mCancelBtn = findViewById(R.id.btn_cancel);
		Utils.setSize(mCancelBtn,1,mScreenWidth,360,48);
		mCancelBtn.setOnClickListener(this);

	}

	/**
	 *
	 初始化WebView
	 */
	private void initWebView(){
		// Configures the X5 WebView, installs the download handler, the URL router and a chrome
		// client chosen by API level, then loads mBundleMain.nURL.
		contentParentView = findViewById(android.R.id.content);
		tencent_webview = findViewById(R.id.tencent_webview);
		tencent_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		tencent_webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		WebSettings localWebSettings = tencent_webview.getSettings();
		tencent_webview.getSettings().setDomStorageEnabled(true);
		tencent_webview.getSettings().setBlockNetworkImage(false);

        // 添加客户端支持
        localWebSettings = tencent_webview.getSettings();
        // Appends "/inLiuzhou" to the user agent so pages can tell they run inside this app.
        localWebSettings.setUserAgent(localWebSettings.getUserAgentString() + "/inLiuzhou");
		LogUtils.e("getUserAgentString", "after----------------   " + localWebSettings.getUserAgentString());
     // 设置是否允许webview使用File协议
		localWebSettings.setAllowFileAccess(true);
        // 设置只显示一列内容
		localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 支持缩放(适配到当前屏幕)
		localWebSettings.setSupportZoom(true);
		// 将图片调整到合适的大小 设置支持缩放
		localWebSettings.setBuiltInZoomControls(true);
        // 设置自适应屏幕，两者合用
		localWebSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		// 不支持多窗口
		localWebSettings.setSupportMultipleWindows(false);       
		localWebSettings.setLoadWithOverviewMode(true);
		// 设置页面加载开启缓存加速 
		localWebSettings.setAppCacheEnabled(true);
		// Online, pages load normally; offline, the cache is preferred and the network is used
		// only on a miss.
		if (Utils.isConnect(BrowserActivity.this)) {
			localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			localWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		//开启数据库
		localWebSettings.setDatabaseEnabled(true);
		// 开启DomStorage缓存
		localWebSettings.setDomStorageEnabled(true);
		// 开启JavaScript支持
		localWebSettings.setJavaScriptEnabled(true);
         
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			localWebSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 添加js监听 这样html就能调用客户端
		tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");//AndroidtoJs类对象映射到js的JSInterface对象
     // 启用地理定位
		localWebSettings.setGeolocationEnabled(true);

		// App cache cap: 1024*1024*500 = 524,288,000 bytes. Cache, database and geolocation stores
		// live in private app directories.
		localWebSettings.setAppCacheMaxSize(1024*1024*500);
		localWebSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
		localWebSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
		localWebSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
		localWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Downloads are not handled in the WebView; the URL goes to any app that handles
		// ACTION_VIEW for it.
		tencent_webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Routes navigations. Every URL is first reported to mBridgeHost, which the bridge methods
		// later query through isForeign().
		tencent_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mBridgeHost.linked(url);
				LogUtils.e("WLH", "shouldOverrideUrlLoading+++++++++++++++++ " + url);
				// The share_news.aspx check uses the converted string, while the scheme check
				// further down uses the raw url.
				String mUrlString =  Utils.convertString(url);
				// News share links open the native news screen with their id instead of the web
				// page.
				if(mUrlString.contains("share_news.aspx")){
					Uri uri = Uri.parse(mUrlString);
					if(uri !=null){
						try{
							String id = uri.getQueryParameter("id");
							Intent mIntent = new Intent();
							Bundle mBundle = new Bundle();
							mIntent.setClass(mContext,NewsDetailActivity.class);
							// A missing id makes Integer.valueOf throw NumberFormatException,
							// which sends the link into the fallback below.
							mBundle.putInt("nID",Integer.valueOf(id));
							mIntent.putExtras(mBundle);
							BrowserActivity.this.startActivity(mIntent);
							return true;
						}catch (UnsupportedOperationException | NumberFormatException e){
							// Below API 26 the fallback loads the link in this WebView; on 26 and
							// later it falls through to the scheme checks and the default
							// handling.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
								view.loadUrl(url);
								return true;
							}
						}								 
					}else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							view.loadUrl(url);
							return true;
						}
					}
				}

				// Non-http(s) schemes are handed to the system. If no app takes them, the
				// exception is logged and loading continues below.
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						BrowserActivity.this.startActivity(intent);
						return true;
					} catch (Exception e2) {
						LogUtils.e("WXY", " e= "+e2);
					}
				}

				// Below API 26 the WebView loads the URL itself and reports it handled; on 26+ the
				// superclass decides.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					view.loadUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mBridgeHost.started(url);
			}

			// Page finish also hides the loading layout after 300 ms, the same as progress
			// reaching 100.
			@Override
			public void onPageFinished(WebView view, String url) {
				Message msgMessage = new Message();
				msgMessage.what = 2;
				loadHandler.sendMessageDelayed(msgMessage,300);
			}
		});

		// Both branches override the same five callbacks in the same way; only the base class
		// differs by API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebChromeClient = new WebChromeClientAboveFive(this) {
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
					LogUtils.e("WLH", mBundleMain.nURL + "  onGeolocationPermissionsShowPrompt ================================= " + "i = " + origin);
					// If location is already granted, the page is allowed at once with
					// retain=true. Otherwise a dialog asks first, and the callback and origin are
					// stored for requestPermissions to answer later.
					try {
						if (rxPermission == null) {
							rxPermission = new RxPermissions(BrowserActivity.this);
						}
						// These fields are overwritten by each prompt, so only the latest origin
						// gets an answer.
						mGeolocationPermissionsCallback = callback;
						mOrigin = origin;

						if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
							MessageDialog messageDialog = new MessageDialog(BrowserActivity.this.mContext, BrowserActivity.this.mScreenWidth, BrowserActivity.this.getResources().getString(R.string.permission_title),
									BrowserActivity.this.getResources().getString(R.string.permission_message_location),
									BrowserActivity.this.getResources().getString(R.string.permission_posbtn),
									BrowserActivity.this.getResources().getString(R.string.permission_negbtn));
							// Only the positive button starts the runtime request; the negative
							// button leaves the page's callback unanswered.
							messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
								@Override
								public void posClickListener(String str) {
									BrowserActivity.this.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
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
						LogUtils.e("WLH", mBundleMain.nURL + "  onGeolocationPermissionsShowPrompt ================================= " + "e = " + e);

					}
				}

				@Override
				public void onProgressChanged(WebView view, int i) {
					super.onProgressChanged(view, i);
					LogUtils.e("WLH", mBundleMain.nURL + "onProgressChanged ================================= " + "i = " + i);

					// At 100 the hide is delayed by 300 ms; any lower value shows the loading
					// layout unless the page turned it off.
					if (i == 100) {
						Message msgMessage = new Message();
						msgMessage.what = 2;
						loadHandler.sendMessageDelayed(msgMessage,300);
					} else if (isShowLoad){
						mLoadLy.setVisibility(View.VISIBLE);
					}
				}

				// Full-screen video is shown by adding the page's view over the content root; the
				// stored callback lets Back leave full screen.
				@Override
				public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
					LogUtils.e("X5", "  onShowCustomView ================================= ");
					super.onShowCustomView(view, customViewCallback);
					myVideoView = view;
					mCustomViewCallback = customViewCallback;
					if (contentParentView != null)
						contentParentView.addView(myVideoView);
					isFullScreen = true;
				}

				// Removes the video view if one was added and returns Back handling to page
				// history.
				@Override
				public void onHideCustomView() {
					super.onHideCustomView();
					LogUtils.e("X5", "  onHideCustomView ================================= ");
					if (contentParentView != null && myVideoView != null)
						contentParentView.removeView(myVideoView);
					isFullScreen = false;
				}

			};
		} else {
			// Same behaviour as the Lollipop client above, on the default base class.
			mWebChromeClient = new DefaultWebChromeClient(this) {
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
					LogUtils.e("WLH", mBundleMain.nURL + "  onGeolocationPermissionsShowPrompt ================================= " + "i = " + origin);
					try {
						if (rxPermission == null) {
							rxPermission = new RxPermissions(BrowserActivity.this);
						}
						mGeolocationPermissionsCallback = callback;
						mOrigin = origin;

						if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
							MessageDialog messageDialog = new MessageDialog(BrowserActivity.this.mContext, BrowserActivity.this.mScreenWidth, BrowserActivity.this.getResources().getString(R.string.permission_title),
									BrowserActivity.this.getResources().getString(R.string.permission_message_location),
									BrowserActivity.this.getResources().getString(R.string.permission_posbtn),
									BrowserActivity.this.getResources().getString(R.string.permission_negbtn));
							messageDialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
								@Override
								public void posClickListener(String str) {
									BrowserActivity.this.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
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
						LogUtils.e("WLH", mBundleMain.nURL + "  onGeolocationPermissionsShowPrompt ================================= " + "e = " + e);

					}
				}

				@Override
				public void onProgressChanged(WebView view, int i) {
					super.onProgressChanged(view, i);
					LogUtils.e("WLH", mBundleMain.nURL + "onProgressChanged ================================= " + "i = " + i);

					if (i == 100) {
						Message msgMessage = new Message();
						msgMessage.what = 2;
						loadHandler.sendMessageDelayed(msgMessage,300);
					} else if (isShowLoad){
						mLoadLy.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
					super.onShowCustomView(view, customViewCallback);
					LogUtils.e("X5", "  onShowCustomView ================================= ");
					myVideoView = view;
					mCustomViewCallback = customViewCallback;
					if (contentParentView != null)
						contentParentView.addView(myVideoView);
					isFullScreen = true;
				}

				@Override
				public void onHideCustomView() {
					super.onHideCustomView();
					LogUtils.e("X5", "  onHideCustomView ================================= ");
					if (contentParentView != null && myVideoView != null)
						contentParentView.removeView(myVideoView);
					isFullScreen = false;
				}

			};
		}
		// The chosen client is kept in mWebChromeClient because onActivityResult forwards file
		// chooser results to it.
		tencent_webview.setWebChromeClient(mWebChromeClient);
		LogUtils.e(null, "nURL = " + mBundleMain.nURL);
		// The JSHookAop call comes before the real loadUrl with the same final URL.
		JSHookAop.loadUrl(tencent_webview,mBundleMain.nURL);//加载页面
		tencent_webview.loadUrl(mBundleMain.nURL);
	}

	/**
	 * 标题栏左侧和右侧按钮的点击监听
	 */
	@Override
	public void onClick(View v) {
		// Back closes an open share overlay first, then steps back in WebView history, and
		// finishes only when there is no history.
		switch (v.getId()) {//标题栏左侧和右侧按钮
			case R.id.btn_left:
				if (mTransparentLay.getVisibility() == View.VISIBLE) {
					showTransparent(false);
					break;
				}
				if(tencent_webview.canGoBack())
					tencent_webview.goBack();//返回上一页面
				else
					finish();
				break;
			case R.id.btn_right:
				// For kandianshi pages the right button opens video search with request code 500;
				// other pages open the share overlay.
				if (isKandianshi){
					Intent intent = new Intent();
					intent.setClass(mContext, SearchVideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isKandianshi", isKandianshi);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, 500);
				} else {
					showTransparent(true);
					showShare(true);
				}
				break;
			// Tapping the dimmed overlay or Cancel closes the overlay, which also hides the share
			// panel.
			case R.id.transparentOverlay:
			case R.id.btn_cancel:
				showTransparent(false);
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1 && data != null) {
			data.getExtras().getBoolean("result");
		}
		// Any returned Intent is offered to the Weibo API so share results reach onComplete,
		// onError or onCancel.
		if (data != null) {
			if (mWBAPI != null) {
				mWBAPI.doResultIntent(data, this);
			}
		}
		// File chooser results go back to the chrome client, which owns the page's pending file
		// callback.
		if (requestCode == BaseWebChromeClient.FILECHOOSER_RESULTCODE) {
			mWebChromeClient.onActivityResult(resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in priority order: open overlay, full-screen video, WebView history.
		// Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTransparentLay.getVisibility() == View.VISIBLE) {
				showTransparent(false);
				return true;
			}
			// In full screen with no stored callback, Back falls through to the default handling.
			if (isFullScreen){
				if (mCustomViewCallback != null){
					mCustomViewCallback.onCustomViewHidden();
					return true;
				}
			} else {
				if (tencent_webview.canGoBack()) {
					tencent_webview.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes all decor views before destroying the WebView, then clears the reference so later
	 * calls see null.
	 */
	@Override
	protected void onDestroy() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		if (tencent_webview != null) {
			tencent_webview.destroy();
			tencent_webview = null;
		}
		super.onDestroy();
	}

	/**
	 * Shares to the target whose label is at the given tab position and logs the target with
	 * shareURL. A label that matches none of the three logs an empty target.
	 */
	@JavascriptInterface
	public void startShare(int position){
		String share = "";
		if (mShareTxt.get(position).equals(getString(R.string.weixin))){
			share2weixin(0);
			share = "weixin";
		} else if (mShareTxt.get(position).equals(getString(R.string.wxtimeline))){
			share2weixin(1);
			share = "wxtimeline";
		} else if (mShareTxt.get(position).equals(getString(R.string.weibo))){
			share2weibo();
			share = "weibo";
		}
		// The log uses the shareURL held when the share was started.
		MyApplication.getInstance().saveShareLog(share, shareURL);
	}
	/**
	 * JS反向调用Java
	 */
	// 只有本页面自己载入的站点的网页可调用客户端
	private final BridgePageHost mBridgeHost = new BridgePageHost();

	/**
	 * Registered as "JSInterface"; its methods run on a non-UI thread, which is why UI work goes
	 * through handlers or runOnUiThread. isLogin, getUserInfo, open_app and update_app return
	 * early when mBridgeHost.isForeign() is true.
	 */
	public class AndroidtoJs {
		/**
		 * Has the page's set_userID called with the stored user id on the main thread (code 1001).
		 */
		@JavascriptInterface
		public void isLogin(){
			if (mBridgeHost.isForeign()) return;
			loadHandler.sendEmptyMessage(1001);
		}
		/**
		 * Page switch for the loading overlay, read by both onProgressChanged implementations.
		 */
		@JavascriptInterface
		public void setShowLoadLayout(boolean showLoad){
			LogUtils.e(null, "setShowLoadLayout  =  " + showLoad);
			isShowLoad = showLoad;
		}
		/**
		 * Returns the user as a small XML string, e.g. id 42 with nickname "Li" and no face gives
		 * <Data><userid>42</userid><nickname>Li</nickname><userface></userface></Data>. Missing
		 * strings become empty, and any exception leaves "error".
		 */
		@JavascriptInterface
		public String getUserInfo(){
			if (mBridgeHost.isForeign()) return "error";
			String result = "error";
			try {
				BaseTools.setSharedPreferences(BrowserActivity.this);
		        int iUserId=BaseTools.GetVal("userid");
		        String nickname=BaseTools.GetValString("nickname");
				if(nickname==null){
					nickname="";
				}
		        String userface = BaseTools.GetValString("userface");
				if(userface==null){
					userface="";
				}
				result = "<Data>"
						+"<userid>"+iUserId+"</userid>"
						+"<nickname>"+nickname+"</nickname>"
						+"<userface>"+userface+"</userface>"
						+"</Data>";
			} catch (Exception e) {}
			LogUtils.e(null, "data = " + result);
			return result;
		}
		@JavascriptInterface
		public boolean app_darkmode(){
			LogUtils.e(null, "app_darkmode  =  " + Utils.isNightMode(currentNightMode));
			return Utils.isNightMode(currentNightMode);
		}

		@JavascriptInterface
		public int getStatusBarHeight(){
			LogUtils.e(null, "mStatusBarHeight  =  " + mStatusBarHeight);
			return mStatusBarHeight;
		}
		/**
		 * Passes the type through loadHandler code 1 because status bar changes must run on the
		 * main thread.
		 */
		@JavascriptInterface
		public void setStatusBarTextColor(int type){
			LogUtils.e(null, "setStatusBarTextColor  =  " + type);
			Message msgMessage = new Message();
			msgMessage.what = 1;
			msgMessage.arg1 = type;
			loadHandler.sendMessage(msgMessage);
		}

		/**
		 * Replaces the picture list used when open_app later opens ShowNetPicActivity.
		 */
		@JavascriptInterface
		public void load_pic(String xml){
			NewsPicHandle NewsPicHandle = new NewsPicHandle();
			mPics = NewsPicHandle.readPicInfo(xml);
		}

		@JavascriptInterface
		public void open_pic(String tagName,int nID, String nString, int currentID){

		}

		/**
		 * Overload without currentId; forwards with currentId 0.
		 */
		@JavascriptInterface
		public void open_app(String tagName,int nID,String nString,String nURL,String nPic){
			open_app(tagName, nID, nString, nURL, nPic, 0);
		}

		/**
		 * String-id overload: nID is parsed with Integer.parseInt, so a non-numeric id throws, and
		 * currentId is not forwarded (0 is passed).
		 */
		@JavascriptInterface
		public void open_app(String tagName,String nID,String nString,String nURL,String nPic, String currentId){
			open_app(tagName, Integer.parseInt(nID), nString, nURL, nPic, 0);
		}

		/**
		 * Opens the native screen named by changeTagName(tagName), reports it to analytics and
		 * passes the ids, URL and picture as extras. currentId is not used.
		 */
		@JavascriptInterface
		public void open_app(String tagName,int nID,String nString,String nURL,String nPic, int currentId){
			if (mBridgeHost.isForeign()) return;
			// Ignores repeat calls after a launch until onResume clears hasOpenApp.
			if (hasOpenApp) return;
			LogUtils.e("WLH", "open_app+++++++++++++++++");
			LogUtils.e("WLH", "tagName = " + Utils.escapeURL(tagName));
			LogUtils.e("WLH", "nID = " + nID);
			LogUtils.e("WLH", "nString = " + Utils.escapeURL(nString));
			LogUtils.e("WLH", "nURL = " + Utils.escapeURL(nURL));
			LogUtils.e("WLH", "nPic = " + Utils.escapeURL(nPic));
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			// A tag that maps to null launches nothing and leaves hasOpenApp false.
			String mymsgname=Utils.changeTagName(tagName);
			if(mymsgname !=null){
				// The WxApplet tag opens a WeChat mini program with the unescaped URL instead of
				// an activity.
				if (mymsgname.equals("com.zalbedor.WxApplet")){
					Utils.openWxApplet(mContext, Utils.escapeURL(nURL));
				} else {
					// Builds the analytics id, string and link for each target type. For example,
					// a news detail with nID 7 has an empty id, the string "sync-inLiuzhou-7" and
					// a share_news link ending in id=7.
					String schemeId = "", schemeString = "", schemeLink = "";
                    if (mymsgname.equals("com.zalbedor.inliuzhou.Activity.BrowserActivity")){
                        if (nString.equals("新播报")){
							schemeId = String.valueOf(2);
						}
						schemeLink = nURL;
						schemeString = schemeLink;
                    } else if (mymsgname.equals("com.zalbedor.inliuzhou.Activity.NewsHotListActivity")){//新闻列表
						schemeId = String.valueOf(nID);
						schemeLink = nURL;
						schemeString = String.valueOf(nID);
                    } else if(mymsgname.equals("com.zalbedor.inliuzhou.Activity.NewsSingleListActivity")){
						schemeId = String.valueOf(nID);
						schemeLink = nURL;
						schemeString = String.valueOf(nID);
					} else if(mymsgname.equals("com.zalbedor.inliuzhou.Activity.NewsDetailActivity")){
						schemeLink = "https://a.lzgd.com.cn/news/share_news.aspx?id=" + nID;
						schemeString = "sync-inLiuzhou-" + nID;
					} else if(mymsgname.equals("com.zalbedor.inliuzhou.Activity.PlayVideoActivity")){
						schemeLink = "https://a.lzgd.com.cn/video/video.aspx?id=" + nID;
						schemeString = "sync-inLiuzhou-video-" + nID;
					}else {
						schemeId = String.valueOf(nID);
						if (!TextUtils.isEmpty(nURL)) {
							schemeLink = nURL;
							schemeString = nURL;
						}else {
							schemeLink = nURL;
							schemeString = String.valueOf(nID);
						}
					}
                    // Analytics are sent only when the page gave a non-empty nString.
                    if (!TextUtils.isEmpty(nString)) {
						SensorsDataAPIHelper.thirdService(nString, nString, schemeLink, schemeId, schemeString);
					}
					// The activity is started by class name, so the mapped name must be a class
					// inside this app.
					mIntent.setClassName(BrowserActivity.this, mymsgname);
					mBundle.putInt("nID",nID);
					if(nURL!=null)
						mBundle.putString("nURL", Utils.escapeURL(nURL).trim());
					// For the picture viewer, nID -1 means one picture taken from nPic and shown
					// at index 0. Any other nID is the start index into mPics from load_pic.
					if(mymsgname.equals("com.zalbedor.inliuzhou.Activity.ShowNetPicActivity")){
						if(nID == -1){
							mBundle.putInt("currentID",0);
							ArrayList<news_info_pic> mPics = new ArrayList<>();
							news_info_pic mPic=new news_info_pic();
							mPic.picString =nPic;
							mPics.add(mPic);
							mBundle.putSerializable("pics", mPics);
						}else{
							mBundle.putInt("currentID", nID);
							// Without a parsed list nothing is launched, and hasOpenApp stays
							// false so the page can retry.
							if(mPics!=null && mPics.size()>0){
								mBundle.putSerializable("pics", mPics);
							}else{
								return;
							}
						}
					}
					mBundle.putString("nString",nString);
					mBundle.putString("nPic", Utils.escapeURL(nPic));
					mIntent.putExtras(mBundle);
					BrowserActivity.this.startActivity(mIntent);
				}
				// Set for both the mini-program and the activity branches.
				hasOpenApp = true;
			}
		}

		/**
		 * Updates share data silently: new URL, a thumbnail refetch when nPic is non-empty, and
		 * the subject or the launch subject. It then calls the page's set_url(0) through code
		 * 1003.
		 */
		@JavascriptInterface
		public void set_share_url(String subject,String url,String nPic){
			LogUtils.e("WLH", "set_share_url+++++++++++++++++");
			LogUtils.e("WLH", "_shareSubject = " + subject);
			LogUtils.e("WLH", "_shareURL = " + url);
			LogUtils.e("WLH", "_nPic = " + nPic);
	        shareURL = url;
			if(!nPic.equals("")){
				mBundleMain.nPic = nPic;
				if(loadHandler !=null){
					Message msgMessage = loadHandler.obtainMessage();
					msgMessage.what = 6;
					loadHandler.sendMessage(msgMessage);
				}
			}
			if(!subject.equals("")){
				shareSubject = subject;
			}else{
				shareSubject = mBundleMain.subject;
			}
			if(loadHandler !=null){
				loadHandler.sendEmptyMessage(1003);
			}
		}

		/**
		 * Replaces the title text on the UI thread; null or empty titles are ignored.
		 */
		@JavascriptInterface
		public void set_title(final String title){
			LogUtils.e("WLH", "set_title+++++++++++++++++");
			LogUtils.e("WLH", "mTitleString = " + title);
			if(title != null && !title.equals("")){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCenterTxt.setText(title);
					}
				});
			}
		}

		/**
		 * 分享
		 */
		@JavascriptInterface
		public void share_url(String subject,String url,String nPic){
	        // Stores share data like set_share_url but then opens the share panel (code 1002)
	        // instead of calling set_url.
	        shareURL = url;
			if(!nPic.equals("")){
				mBundleMain.nPic = nPic;
				if(loadHandler !=null){
					Message msgMessage = loadHandler.obtainMessage();
					msgMessage.what = 6;
					loadHandler.sendMessage(msgMessage);
				}
			}
			if(!subject.equals("")){
				shareSubject = subject;
			}else{
				shareSubject = mBundleMain.subject;
			}
			if(loadHandler !=null){
				loadHandler.sendEmptyMessage(1002);
			}
		}

		/**
		 * Prepares the update dialog with the page's title and URL, then shows it on the main
		 * thread through messageHandler. UpdateUtils is created once and reused.
		 */
		@JavascriptInterface
		public void update_app(String title,String url) {
			if (mBridgeHost.isForeign()) return;
			Message messageMsg = messageHandler.obtainMessage();
			messageMsg.what = 1;
			if(mUpdateUtils==null){
				mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication) BrowserActivity.this.getApplication());
			}
			mUpdateUtils.setInfo(title, url);
			messageHandler.sendMessage(messageMsg);
		}

	}
	/**
	 * Main-thread handler for update_app; code 1 shows the dialog that mUpdateUtils was given.
	 */
	private Handler messageHandler = new Handler() {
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
	 * Case-insensitive host check: the host must equal the domain in the pattern or be a subdomain
	 * of it. A host that only ends with the same letters without a dot boundary fails, and null
	 * URLs or hosts return false.
	 */
	private boolean isHomeHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && Pattern.compile("(?i)(^|\\.)lzgd\\.com\\.cn$").matcher(host).find();
	}

	/**
	 * Creates a fresh Weibo API instance and registers it; this runs in onCreate and again before
	 * every Weibo share.
	 */
	private void regToWb(){
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// 通过WBAPIFactory创建微博实例
		mWBAPI = WBAPIFactory.createWBAPI(this);
		mWBAPI.registerApp(this, authInfo);
	}

	/**
	 * Sends a Weibo message with text, an image and a web card. The thumbnail falls back to the
	 * built-in image, and the overlay is closed only in onComplete.
	 */
	private void share2weibo(){
		regToWb();

		if (!mWBAPI.isWBAppInstalled()){
			showToast("您还未安装微博客户端");
			return;
		}

		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		// An empty subject is replaced by the page title, and the replacement stays in
		// shareSubject for later shares.
		if (shareSubject == null || shareSubject.equals("")){
			shareSubject = tencent_webview.getTitle();
		}
		textObject.text = "【“在柳州”客户端：" + shareSubject + "】";
		weiboMultiMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		Bitmap mBitmap;
		// The same bitmap supplies the image object and, compressed below, the card thumbnail.
		if (mShareBitmap == null){
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
		}else {
			mBitmap = mShareBitmap;
		}
		imageObject.setImageData(mBitmap);
		weiboMultiMessage.imageObject = imageObject;

		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = UUID.randomUUID().toString();
		webpageObject.title = "详情点击";
		webpageObject.description = "详情点击";
		// The card thumbnail is the bitmap as JPEG at quality 85; if compression fails the card is
		// sent without thumbData.
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			webpageObject.thumbData = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The link passes through Utils.addFxdb before sharing; the WeChat path does the same.
		String actionUrl = Utils.addFxdb(shareURL);
		LogUtils.e(null, "actionUrl = " + actionUrl);
		webpageObject.actionUrl = actionUrl;
		webpageObject.defaultText = "详情点击";
		weiboMultiMessage.mediaObject = webpageObject;

		mWBAPI.shareMessage(weiboMultiMessage, false);
	}

	/**
	 * Creates and registers the WeChat API object; it is rebuilt before every WeChat share.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 向微信发起分享
	 */
	private void share2weixin(int type) {
		// type is used as the WeChat scene: 0 sends to a chat, 1 to moments. Moments needs
		// getWXAppSupportAPI() to reach the constant below; otherwise a toast explains.
		regToWx();

		if (api.isWXAppInstalled()) {
			if (type == 1 && api.getWXAppSupportAPI() < 553779201) {
				showToast("您的微信版本过低，不支持分享到朋友圈");
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				String actionUrl = Utils.addFxdb(shareURL);
				webpage.webpageUrl = actionUrl;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				if (shareSubject == null || shareSubject.equals("")){
					shareSubject = tencent_webview.getTitle();
				}
				msg.title = shareSubject;
				msg.description = "来自“在柳州”客户端";

				Bitmap mBitmap;
				if (mShareBitmap == null){
					mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
				}else{
					mBitmap = mShareBitmap;
				}
				msg.setThumbImage(mBitmap);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds gives each request a distinct transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = type;

				api.sendReq(req);

				// The overlay closes as soon as the request is sent, without waiting for a WeChat
				// result.
				showTransparent(false);
			}
		} else {
			showToast("您还未安装微信客户端");
		}
	}

	/**
	 * 显示分享部分布局
	 */
	private void showShare(boolean showshare){
		if(showshare){
			mShareAndSetLy.setVisibility(View.VISIBLE);
		}else{
			mShareAndSetLy.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示透明背景块
	 */
	private void showTransparent(boolean show){
		// Hiding the overlay also hides the share panel, but showing it does not show the panel;
		// callers pair it with showShare(true).
		if(show){
			mTransparentLay.setVisibility(View.VISIBLE);
		}else{
			mTransparentLay.setVisibility(View.GONE);
			//隐藏部分布局
			showShare(false);
		}
	}

    //================微博分享结果回调===============
    @Override
    public void onComplete() {
		// Only a completed Weibo share closes the overlay; errors and cancels just show a toast
		// and leave the panel open.
		showToast(getString(R.string.share_success));
		showTransparent(false);
    }

    @Override
    public void onError(UiError uiError) {
		showToast(getString(R.string.share_fail));
    }

    @Override
    public void onCancel() {
		showToast(getString(R.string.share_cancel));
    }
    //================微博分享结果回调===============

	/**
	 * 通过rxPermission.requestEach申请权限
	 */
	private void requestPermissions(String... permissions) {
		// Precondition: rxPermission and the stored geolocation callback must already be set,
		// which onGeolocationPermissionsShowPrompt does before its dialog can call this.
		rxPermission
				.requestEach(permissions)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						// requestEach emits one result per permission. A granted location
						// permission answers the stored page origin with allow and retain; a
						// denial shows one of two toasts depending on whether the system would
						// still ask again.
						if (permission.granted) {
							if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
								mGeolocationPermissionsCallback.invoke(mOrigin, true, true);
							}

						} else if (permission.shouldShowRequestPermissionRationale) {
							// 权限被拒绝，但未勾选不再提示
							Toast.makeText(BrowserActivity.this, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
						} else {
							// 用户勾选了不再提示，提示用户跳转设置页去开启
							Toast.makeText(BrowserActivity.this, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
