/*
 * Shows a web page in a Tencent X5 WebView, under a title bar and above an exit button, and runs
 * the account logout flow from that button. Pressing exit opens a LogoutDialog. Confirming it
 * calls WebService.UserLogout, and the reply comes back to loadHandler as message 2, where state 0
 * returns result code 1 to the caller and closes the screen. init() fills mBundleMain and
 * rightbtn, which initView() then reads, so init() must run before initView(). Page scripts call
 * the AndroidtoJs methods off the main thread, so those methods post any UI work to the two
 * handlers.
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
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.BridgePageHost;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.UpdateUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.LogoutDialog;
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

public class LogoutActivity extends BaseActivity implements
        View.OnClickListener {
	private RelativeLayout mTopLy;
	private ImageView mLeftBtn;
	private TextView mCenterTxt;
	private ImageView mRightBtn;
	// 更多按钮
	private ImageView mMoreBtn;
	private String shareURL = "";
	private String shareSubject = "";


	/**
	 * Only the exact value "hide" hides the right and more buttons. Extras that lack the
	 * "right_btn" key give "show".
	 */
	private String rightbtn = "hide";
	private LinearLayout mLoadLy;

	// bundle
	private bundle_main mBundleMain;
	// 退出登录对话框
	private LogoutDialog mLogoutDialog;

	// webview
	private WebView tencent_webview;

	private WebService mWebService;


	private UpdateUtils mUpdateUtils;

	/**
	 * Pixel height of the system status bar. It stays 0 below API 23 or when the system dimension
	 * is missing, and page scripts read it through getStatusBarHeight.
	 */
	private int mStatusBarHeight = 0;


	/**
	 * Runs on the main thread. Message 1 comes from setStatusBarTextColor. Message 2 is the reply
	 * to the logout call, because this handler is handed to WebService in init().
	 */
	private Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					boolean textBlack = false;
					// Any nonzero value from the page asks for dark status bar text. For example,
					// 1 gives textBlack true and 0 gives light text.
					if(msg.arg1 != 0){
						textBlack = true;
					}
					Utils.setAndroidNativeLightStatusBar(LogoutActivity.this, textBlack);
					break;

				case 2:
					if (msg.obj != null) {
						WebServiceInfo info = (WebServiceInfo) msg.obj;
						// The server's message is shown whether or not the logout succeeded.
						if (info.obj != null) {
							showToast(info.obj.toString());
						}

						// Any state other than 0 leaves the screen open, so the user can try
						// again.
						if (info.state == 0) {
							// 注销成功
							Intent intent = new Intent();
							LogoutActivity.this.setResult(1, intent);
							LogoutActivity.this.finish();
						}
					} else {
						// A reply without a WebServiceInfo is treated as a failed call.
						showToast("注销异常，请重试");
					}
					break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar becomes translucent, so the layout draws beneath it. The toptop spacer
		// sized below keeps the title bar clear of it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_logout);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth(),
					mStatusBarHeight);//H  为需要的高度
			// The spacer gets the full display width and the status bar height, or height 0 if
			// that height was not found.
			toptop.setLayoutParams(params);
		}

		// Night mode uses light status bar text and day mode uses dark text. A page can change
		// this later through setStatusBarTextColor.
		if(Utils.isNightMode(currentNightMode)){
			Utils.setAndroidNativeLightStatusBar(LogoutActivity.this, false);
		}else{
			Utils.setAndroidNativeLightStatusBar(LogoutActivity.this, true);
		}



		// Needs mBundleMain, which init() set, or the title text and URL checks fail.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void init() {
		//  初始化SharedPreferences
		BaseTools.setSharedPreferences(LogoutActivity.this);

		// 获得启动该activity的Intent
		Bundle bundle = getIntent().getExtras();// 获取Intent传递的数据包
		// With no extras, nURL is the literal "none", and the page load below still uses it.
		if (bundle != null) {
			// 解析uri
			mBundleMain = Utils.initBundleMain(bundle);
			rightbtn = bundle.getString("right_btn", "show");
		} else {
			mBundleMain = new bundle_main();
			mBundleMain.nURL = "none";
			mBundleMain.nPic = "none";
			mBundleMain.subject = "在柳州";
			mBundleMain.nString = null;
			mBundleMain.nID = 0;
			rightbtn = "hide";
		}

		// A timestamp is appended so each load asks for a fresh page. For example, "…/page"
		// becomes "…/page?time=<millis>" and "…/page?a=1" becomes "…/page?a=1&time=<millis>". nURL
		// must not be null here.
		mBundleMain.nURL = mBundleMain.nURL + (mBundleMain.nURL.contains("?") ? "&time=" : "?time=")
				+ System.currentTimeMillis();
		mBundleMain.nURL = Utils.addLaunchType(mBundleMain.nURL, this);
		mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
		// The dialog is built once and reused on every exit click.
		mLogoutDialog = new LogoutDialog(this,mScreenWidth);


		mLogoutDialog.setOnPosNegClickListener(new LogoutDialog.OnPosNegClickListener() {

			//确定
			@Override
			public void posClickListener(String desString) {
				// Returns without waiting. The outcome arrives later on loadHandler as message 2.
				mWebService.UserLogout(2, null);

			}


			//取消
			@Override
			public void negCliclListener(String desString) {

			}

		});


	}

	/**
	 * initialize the view
	 */
	private void initView() {
		// 头部布局
		mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
		// 头部布局尺寸
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

		// 左侧按钮（返回按钮）
		mLeftBtn = (ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);
		// 中心文本
		mCenterTxt = (TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText(mBundleMain.subject);

		//右侧按钮
		mRightBtn = (ImageView) findViewById(R.id.btn_right);
		Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mRightBtn, 2, mScreenWidth, 10, 0, 12, 0);
		mRightBtn.setOnClickListener(this);
		// INVISIBLE keeps the button's layout space, so the centred title does not shift.
		if (rightbtn.equals("hide")) {
			mRightBtn.setVisibility(View.INVISIBLE);
		}

		//更多按钮
		mMoreBtn = (ImageView) findViewById(R.id.btn_more);
		Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mMoreBtn, 2, mScreenWidth, 10, 0, 12, 0);
		mMoreBtn.setOnClickListener(this);
		if (rightbtn.equals("hide")) {
			mMoreBtn.setVisibility(View.INVISIBLE);
		}
		// Substring match anywhere in the URL. When it matches, the title bar is removed from the
		// layout entirely.
		if (mBundleMain.nURL.contains("notitle=1")) {
			mTopLy.setVisibility(View.GONE);
		}

		// loading控件
		mLoadLy = (LinearLayout) findViewById(R.id.ly_loading);
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb_loading);
		Utils.setSize(pb, 1, mScreenWidth, 15, 15);
		// Starts hidden. The WebChromeClient progress callback shows it while a page loads.
		mLoadLy.setVisibility(View.GONE);

		initWebView();

		// 退出按钮
		Button exitBtn = (Button) findViewById(R.id.btn_exit);
		Utils.setSize(exitBtn, 1, mScreenWidth, -1, 48);
		exitBtn.setOnClickListener(this);
	}

	private FrameLayout contentParentView;
	private View myVideoView;

	private void initWebView() {
		contentParentView = (FrameLayout)findViewById(android.R.id.content);
		tencent_webview = (WebView) findViewById(R.id.tencent_webview);


		tencent_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// Alpha 0 makes the background fully transparent, so the activity layout shows through.
		tencent_webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

		WebSettings settings = tencent_webview.getSettings();
		settings.setDomStorageEnabled(true);

		tencent_webview.getSettings().setBlockNetworkImage(false);
		String userAgent = tencent_webview.getSettings().getUserAgentString();
		// Appends "/inLiuzhou" to the default user agent, so the site receives that suffix with
		// each request.
		tencent_webview.getSettings().setUserAgent(userAgent+"/inLiuzhou");
		LogUtils.e("getUserAgentString", "after----------------   " + tencent_webview.getSettings().getUserAgentString());

		tencent_webview.getSettings().setAllowFileAccess(true);
		tencent_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		tencent_webview.getSettings().setSupportZoom(true);
		tencent_webview.getSettings().setBuiltInZoomControls(true);
		tencent_webview.getSettings().setUseWideViewPort(true);
		tencent_webview.getSettings().setSupportMultipleWindows(false);
		// 是个和setUseWideViewPort(true)一同使用，让webview读取网页设置的viewport
		tencent_webview.getSettings().setLoadWithOverviewMode(true);
		tencent_webview.getSettings().setAppCacheEnabled(true);

		// 有网络时默认加载，无网络时优先使用缓存
		tencent_webview.getSettings().setCacheMode(
				Utils.isConnect(LogoutActivity.this) ? WebSettings.LOAD_DEFAULT
						: WebSettings.LOAD_CACHE_ELSE_NETWORK);

		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach the AndroidtoJs methods under the name JSInterface. Of those methods,
		// only update_app checks mBridgeHost.
		tencent_webview.addJavascriptInterface(new AndroidtoJs(), "JSInterface");

		settings.setGeolocationEnabled(true);
		// 500 × 1024 × 1024 = 524,288,000 bytes.
		settings.setAppCacheMaxSize(500 * 1024 * 1024);


		settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
				.getPath());

		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);


		// Downloads are not handled in the WebView. The URL goes to whatever app handles
		// ACTION_VIEW, and startActivity throws if no app can.
		tencent_webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				LogUtils.e("WLH", "onDownloadStart+++++++++++++++++ " + url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		tencent_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is reported to mBridgeHost before it loads, so isForeign()
				// reflects the latest link.
				mBridgeHost.linked(url);
				// On API 26 and up, returning false lets the WebView load the URL itself. Below
				// that, the URL is loaded here and true is returned.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					return false;
				} else {
					view.loadUrl(url);
					return true;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The start of each page load is also reported, including loads that were not
				// passed through shouldOverrideUrlLoading.
				mBridgeHost.started(url);
			}

			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				mLoadLy.setVisibility(View.GONE);
			}
		});

		tencent_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int i) {
				super.onProgressChanged(view, i);
				LogUtils.e("WLH", mBundleMain.nURL +  "onProgressChanged ================================= i = " + i);
				// Progress runs from 0 to 100, and the loading overlay stays visible until it
				// reaches 100.
				if(i == 100){
					mLoadLy.setVisibility(View.GONE);
				}else{
					mLoadLy.setVisibility(View.VISIBLE);
				}

			}
			/* Plug-in === Video Play === */
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

				super.onShowCustomView(view, customViewCallback);
				LogUtils.e("X5", "  onShowCustomView ================================= ");
				// The full-screen video view is kept so onHideCustomView can remove it. The
				// callback is kept so the back key can end full screen.
				myVideoView = view;
				mCustomViewCallback = customViewCallback;
				if (contentParentView != null) {
					contentParentView.addView(myVideoView);
				}
				// Read by onKeyDown, so back leaves full screen before anything else.
				isFullScreen = true;
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				LogUtils.e("X5", "  onHideCustomView ================================= ");
				// Removes only the view added in onShowCustomView, and only if one was added.
				if (contentParentView != null && null != myVideoView) {
					contentParentView.removeView(myVideoView);
				}
				isFullScreen = false;

			}
		});



		// The analytics hook is given the URL first, then the WebView actually loads it.
		JSHookAop.loadUrl(tencent_webview, mBundleMain.nURL);
		tencent_webview.loadUrl(mBundleMain.nURL);

	}

	private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
	private boolean isFullScreen = false;

	/**
	 * The back arrow steps back through the page history or closes the screen, and exit opens the
	 * logout dialog. The right and more buttons also use this listener but reach the default
	 * branch, so they do nothing. Every click is tracked afterwards.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				if (tencent_webview.canGoBack()){
					tencent_webview.goBack();
				} else {
					this.finish();
				}
				break;
			// 退出登录按钮
			case R.id.btn_exit:
				showLogoutDialog();
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void showLogoutDialog() {
		mLogoutDialog.show();
	}

	/**
	 * All views are removed from the window first, so the WebView is detached before destroy().
	 * The field is then set to null.
	 */
	@Override
	protected void onDestroy() {
		ViewGroup localViewGroup = (ViewGroup) getWindow().getDecorView();
		localViewGroup.removeAllViews();
		if (tencent_webview != null) {
			tencent_webview.destroy();
			tencent_webview = null;
		}
		super.onDestroy();
	}


	/**
	 * Back first ends full-screen video, then steps back through the page history, and otherwise
	 * falls through to the default handling. In full screen with no saved callback, it also falls
	 * through to the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (isFullScreen) {
					if (mCustomViewCallback != null) {
						mCustomViewCallback.onCustomViewHidden();
						return true;
					}
				} else if (tencent_webview.canGoBack()) {
					tencent_webview.goBack();
					return true;
				}

				return  super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	// 只有本页面自己载入的站点的网页可调用客户端
	private final BridgePageHost mBridgeHost = new BridgePageHost();

	/**
	 * The WebView calls these methods on its own background thread, not the main thread. Methods
	 * that touch views therefore post a message instead.
	 */
	public class AndroidtoJs {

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

		@JavascriptInterface
		public void setStatusBarTextColor(int c){
			LogUtils.e(null, "setStatusBarTextColor  =  " + c);
			Message message = new Message();
			message.what = 1;
			message.arg1 = c;
			loadHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void update_app(String s, String toString) {
			// Returns without doing anything when mBridgeHost reports the page as foreign.
			if (mBridgeHost.isForeign()) return;
			Message message = messageHandler.obtainMessage();
			message.what = 1;
			// Created on the first call and reused afterwards. setInfo runs on this script thread,
			// and the dialog is shown later on the main thread.
			if(mUpdateUtils == null){
				mUpdateUtils = new UpdateUtils(mContext, mScreenWidth, (MyApplication)getApplication());
			}
			mUpdateUtils.setInfo(s,toString);
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Only message 1 is handled, and only update_app sends it, after it has created mUpdateUtils,
	 * so mUpdateUtils is set here.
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
}
