/*
 * Runs the launch screen. It reads version XML from a cache and from the server, shows the splash
 * entries parsed from it in order, then opens MainActivity. Images load through Glide and stay up
 * for a set time, and videos play in the VOD player until they end. Background tasks fetch
 * version, bottom-tab and home-page data, save them to the file cache and to MyApplication fields,
 * and report back through loadHandler message codes. A delayed message 2 is kept queued as a
 * fallback that leads to MainActivity. When the server version is newer, an update dialog can
 * download the APK with a progress bar and install it.
 */
package com.zalbedor.inliuzhou.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalbedor.inliuzhou.Model.BottomTabInfo;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.PicInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.cacheimage;
import com.zalbedor.inliuzhou.View.UpDateDialog;
import com.zalbedor.inliuzhou.XmlHandle.BottomTabHandle;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.VersionHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IndexActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mImgLy;
	private ImageView mImgView;
	private TXCloudVideoView mTxView;
	private TextView mSkipBtn;
	private LinearLayout mLogoLy;
	private ImageView mLogoImgView;
	private ImageView mLogoTxtView;

	/**
	 * Created in initVideoView and bound to mTxView; onPause pauses it and onResume resumes it
	 * when isPause is set.
	 */
	private TXVodPlayer mVodPlayer;
	/**
	 * Parses the version XML; its mApp.version fields (version, must, apk) drive the update check,
	 * the dialog and the download URL.
	 */
	private VersionHandle mVersionHandle;
	/**
	 * Shared by all background requests; a failed request gives null or the string
	 * "getStringError", which every caller checks for.
	 */
	private GetURLString loadtask = null;
	/**
	 * Created lazily by whichever of getVersion, getBottomTab or LoadHomePage runs first, then
	 * reused by the others.
	 */
	private ExecutorService executorService = null;
	/**
	 * Built once in onResume on the main thread; background threads post all UI work here, and
	 * onPause clears its whole queue.
	 */
	private Handler loadHandler = null;
	/**
	 * Splash entries parsed by readVersionString; nextPic walks them using picCount.
	 */
	private ArrayList<PicInfo> mPicInfos;
	/**
	 * URL of the image now loading; the Glide callback reads it to check for a gif extension.
	 */
	private String mPic;
	/**
	 * Set only when onPause paused a playing video, so the next onResume resumes playback instead
	 * of advancing the sequence.
	 */
	private boolean isPause = false;
	/**
	 * Makes readVersionString act once, so whichever copy of the version XML arrives first (cached
	 * or network) starts the splash.
	 */
	private boolean isReaded = false;
	/**
	 * Index of the next entry to show; once an entry has started, picCount - 1 is the entry on
	 * screen, which onClick uses.
	 */
	private int picCount = 0;
	private cacheimage cacheimage;
	/**
	 * While this dialog is showing, onResume and message 2 do nothing, so the user must answer it.
	 */
	private UpDateDialog mUpDateDialog;
	ProgressDialog prDialog;
	/**
	 * True from the start of the APK download until it finishes or fails; it blocks navigation to
	 * MainActivity and a second dialog.
	 */
	boolean isDownLoading = false;

	@Override
	protected void init() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar only on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_index);
		initView();
		BaseTools.setSharedPreferences(this);
		// Stores the current version name under "isFirst2" whenever the stored value is missing or
		// different.
		String isFirstStr = BaseTools.GetValString("isFirst2");
		if (isFirstStr == null || !isFirstStr.equals(Utils.getAppVersionName(mContext))) {
			BaseTools.SetValString("isFirst2", Utils.getAppVersionName(mContext));
		}
		MyApplication.getInstance().uploadShareLog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is created only once, so later onResume calls reuse it and its queue.
		if (loadHandler == null) {
			loadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					LogUtils.e("WLH", "  msg.what = " + msg.what);
					switch (msg.what) {
						// Posted by readVersionString after parsing. If the server version is
						// newer, the queue, including the 10 s fallback, is cleared and the dialog
						// shown. Otherwise the splash starts. With no version at all, it goes
						// straight to message 2.
						case 0:
							String versionName = Utils.getAppVersionName(mContext);
							if (mVersionHandle.mApp.version.version != null) {
								if (Utils.checkVersion(versionName, mVersionHandle.mApp.version.version)) {
									// 版本升级
									if (loadHandler != null) {
										loadHandler.removeCallbacksAndMessages(null);
									}
									showUpDateDialog();
								} else {
									nextPic();
								}
							} else {
								Message msg2 = loadHandler.obtainMessage();
								msg2.what = 2;
								loadHandler.sendMessageDelayed(msg2, 0);
							}
							break;
						case 1:
							nextPic();
							break;
						case 2:
							// Leaves for MainActivity unless the activity is closing, the update
							// dialog is up or a download is running. REORDER_TO_FRONT brings an
							// existing MainActivity instance forward, and disabling skip stops a
							// second launch.
							if (!isFinishing() && !isDestroyed()){
								if(mUpDateDialog != null && mUpDateDialog.isShowing()){
									return;
								}
								if (isDownLoading){
									return;
								}
								mSkipBtn.setClickable(false);
								Intent intent = new Intent();
								intent.setClass(IndexActivity.this, MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								IndexActivity.this.finish();
							}
							break;
						// Sent 500 ms after a video starts, so the previous image hides only once
						// the video is already visible.
						case 666:
							mImgView.setVisibility(View.INVISIBLE);
							break;
						case 999: // 重复 显示升级
							showUpDateDialog();
							break;
						// Saturation 0 turns the whole window gray through a hardware layer paint;
						// saturation 1 is the identity matrix, so colours stay normal.
						case 1000: // 根据 silence 设置灰色显示
							LogUtils.e("WLH", "silence = " + MyApplication.getInstance().silence);
							try {
								Paint paint = new Paint();
								ColorMatrix cm = new ColorMatrix();
								if (MyApplication.getInstance().silence == 1) { // 灰色
									cm.setSaturation(0);
								} else { // 正常
									cm.setSaturation(1);
								}
								paint.setColorFilter(new ColorMatrixColorFilter(cm));
								getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
							} catch (Exception ex) {
								LogUtils.e("WLH", "silence Exception= " + ex);
							}
							break;
						case 1024:
							showToast(getString(R.string.getString_error));
							break;
						// Percent done from arg1 (bytes so far) over arg2 (total bytes); for
						// example 512000 of 2048000 gives round(0.25 * 100) = 25, which fits the
						// dialog's max of 100.
						case 4:
							int progress = (int) Math.round((msg.arg1 / (msg.arg2 * 1.0)) * 100);
							prDialog.setProgress(progress);
							break;
					}
					super.handleMessage(msg);
				}
			};
		}
		// Returning here also skips the network requests below, so nothing reloads while the
		// dialog or a download is active.
		if (mUpDateDialog != null && mUpDateDialog.isShowing()) {
			return;
		}
		if (isDownLoading){
			return;
		}
		if (isPause) {
			if (mVodPlayer != null){
				mVodPlayer.resume();
			}
		} else {
			// When entries are already parsed (returning to the screen), the sequence continues
			// from picCount.
			if (mPicInfos != null && mPicInfos.size() > 0) {
				nextPic();
			} else {
				// On a cold start the cached version XML lets the splash begin before the network
				// replies; readVersionString then sets isReaded, so the later network copy only
				// updates the upgrade check.
				String cacheString1Data = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("Get_Version_V3.aspx",String.class);
				LogUtils.e("WLH", "cacheString111 = " + cacheString1Data);
				if (cacheString1Data != null && !cacheString1Data.equals("")) {
					readVersionString(cacheString1Data);
				}
			}
		}
		// Runs whichever branch was taken above. Offline, only the cached home-page XML is parsed
		// and published, if it passes FusionUtil.checkResult.
		if (Utils.isConnect(this)) {
			getVersion();
			// 底部Tab
			getBottomTab();
			// 首页内容
			LoadHomePage();
		} else {
			showToast(getString(R.string.un_connect_tip));
			String my_HomeFragmentV3String = Cache.with(MyApplication.getInstance())
					.path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
					.getCache("HomeFragmentV3", String.class);
			ArrayList<FusionResult> homePageFusionResult = new FusionHandle().readXML(my_HomeFragmentV3String);
			if (FusionUtil.checkResult(homePageFusionResult)) {
				MyApplication.getInstance().preHomePageResultsV3 = homePageFusionResult;
				MyApplication.getInstance().lastGetWeatherTime =  System.currentTimeMillis();
			}
		}
	}

	@Override
	protected void onPause() {
		// isPause is set only when a video was actually playing, so a paused image sequence
		// restarts through nextPic on resume.
		if (mVodPlayer != null) {
			if (mVodPlayer.isPlaying()) {
				mVodPlayer.pause();
				isPause = true;
			}
		}
		if (loadHandler != null) {
			// Drops the pending advance and the 10 s fallback, so nothing navigates while the
			// activity is in the background.
			loadHandler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	private void initView() {

		mImgLy = findViewById(R.id.ly_img);
		mImgView = findViewById(R.id.img);
		mImgView.setOnClickListener(this);
		mSkipBtn = findViewById(R.id.btn_skip);
		mSkipBtn.setVisibility(View.INVISIBLE);
		mSkipBtn.setOnClickListener(this);
		Utils.setSize(mSkipBtn, 2, mScreenWidth, 58, 35);
		Utils.setMargins(mSkipBtn, 2, mScreenWidth, 0, 25, 23, 0);

		mLogoLy = findViewById(R.id.ly_logo);
		Utils.setSize(mLogoLy, 2, mScreenWidth, -1, 48);
		mLogoImgView = findViewById(R.id.img_logo);
		Utils.setSize(mLogoImgView, 1, mScreenWidth, 96, 35);
		Utils.setMargins(mLogoImgView, 1, mScreenWidth, 25, 0, 0, 0);
		mLogoTxtView = findViewById(R.id.txt_logo);
		Utils.setSize(mLogoTxtView, 1, mScreenWidth, 135, 12);
		Utils.setMargins(mLogoTxtView, 1, mScreenWidth, 0, 0, 25, 0);

		// One GetURLString is reused by every request, and LoadHomePage recreates it if missing.
		if (loadtask == null) {
			loadtask = new GetURLString();
		}

		// Must exist before any version string is parsed, since readVersionString and
		// checkIsNeedUpdate use it directly.
		mVersionHandle = new VersionHandle(getApplication());

		initVideoView();
	}

	private void initVideoView() {
		mTxView = findViewById(R.id.video_view);
		mTxView.setOnClickListener(this);

		// 使用自定义布局
		mVodPlayer = new TXVodPlayer(mContext);
		mVodPlayer.setPlayerView(mTxView);
		//设置缓存路径，请确保该目录可写，否则将不启动缓存功能
		// 创建config对象
		TXVodPlayConfig config = new TXVodPlayConfig();
		// 设置cache目录
		config.setCacheFolderPath(MyApplication.getInstance().getExternalFilesDir(null).getPath()+ "/txinliuzhoucache");
		// 创建 .nomedia 文件，避免缓存被媒体库扫描
		File file = new File(MyApplication.getInstance().getExternalFilesDir(null).getPath()+ "/txinliuzhoucache", ".nomedia");
		if (!file.exists()) {
			try {
				boolean newFile = file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 设置缓存文件数量
		config.setMaxCacheItems(10);
		mVodPlayer.setConfig(config);
		mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
		mVodPlayer.setVodListener(new ITXVodPlayListener() {
			@Override
			public void onPlayEvent(TXVodPlayer txVodPlayer, int id, Bundle bundle) {
				// When playback begins, the video is shown and the pending fallback 2 is removed,
				// so a long video is not cut off. Message 666 hides the image 500 ms later.
				if (id ==TXLiveConstants.PLAY_EVT_PLAY_BEGIN){
					mTxView.setVisibility(View.VISIBLE);
					if (loadHandler != null){
						loadHandler.removeMessages(2);
						Message msg1 = loadHandler.obtainMessage();
						msg1.what = 666;
						loadHandler.sendMessageDelayed(msg1,500);
					}
				}else if (id == TXLiveConstants.PLAY_EVT_PLAY_END) {// 视频播放结束
					mVodPlayer.stopPlay(false);
					nextPic();
				}else if (id == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {// 播放进度
				}else if (id == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {// 播放错误
					mVodPlayer.stopPlay(false);
					nextPic();
				}
			}

			@Override
			public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

			}
		});
		// Hidden until PLAY_EVT_PLAY_BEGIN, so a loading player never covers the current image.
		mTxView.setVisibility(View.INVISIBLE);
		mTxView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		if (mVodPlayer != null) {
			// Stops playback and clears the last frame, then releases the video view.
			mVodPlayer.stopPlay(true);
			mTxView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			// Clears every pending message first, so a scheduled advance cannot run after the
			// skip; showBeiZi then posts message 2 at once.
			if (loadHandler != null) {
				loadHandler.removeCallbacksAndMessages(null);
			}
			showBeiZi();
			break;
		case R.id.img:
		case R.id.video_view:
			// picCount counts entries already started, so picCount - 1 is the one on screen;
			// clicks before anything is shown are ignored.
			if (picCount > 0) {
				LogUtils.e("WLH", "  act = " + mPicInfos.get(picCount - 1).open_Class);
				LogUtils.e("WLH", "  nID = " + mPicInfos.get(picCount - 1).nID);
				LogUtils.e("WLH", "  nString = " + mPicInfos.get(picCount - 1).nString);
				LogUtils.e("WLH", "  nURL = " + mPicInfos.get(picCount - 1).nURL);
				LogUtils.e("WLH", "  nPic = " + mPicInfos.get(picCount - 1).nPic);
				if (mPicInfos.get(picCount - 1).open_Class != null
						&& !mPicInfos.get(picCount - 1).open_Class.equals("")) {
					// A null from Utils.changeTagName means there is no target, and the click does
					// nothing.
					String tagName = Utils.changeTagName(mPicInfos.get(picCount - 1).open_Class);
					if (tagName != null) {
						// MainActivity is started first so it sits beneath the target screen once
						// this activity finishes.
						mImgView.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						// This tag opens a mini program through Utils.openWxApplet with the
						// entry's nURL and starts no activity.
						if (tagName.equals("com.zalbedor.WxApplet")){
							Utils.openWxApplet(mContext,mPicInfos.get(picCount - 1).nURL);
						}else {
							Intent intent1 = new Intent();
							Bundle bundle = new Bundle();
							intent1.setClassName(this, tagName);
							if (mPicInfos.get(picCount - 1).nID != null) {
								// nID must be a decimal integer string, because Integer.valueOf
								// parses it here.
								bundle.putInt("nID", Integer.valueOf(mPicInfos.get(picCount - 1).nID));
							}
							if (mPicInfos.get(picCount - 1).nURL != null) {
								bundle.putString("nURL", mPicInfos.get(picCount - 1).nURL.trim());
							}
							bundle.putString("nString", mPicInfos.get(picCount - 1).nString);
							bundle.putString("nPic", mPicInfos.get(picCount - 1).nPic);
							intent1.putExtras(bundle);
							intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent1);
						}
						finish();
					}
				}
			}
			break;
		}
		// Reports the click to the analytics helper for every view, whichever branch ran.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void getVersion() {
		LogUtils.e("WLH", "getVersion ================= ");
		// The cached pool creates threads as needed, so the three fetches can run at once.
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		executorService.submit(new Runnable() {
			public void run() {
				// 10秒后仍未处理完则进入主页
				if (loadHandler != null) {
					Message msg1 = loadHandler.obtainMessage();
					msg1.what = 2;
					loadHandler.sendMessageDelayed(msg1, 10000);
				}
				String urlString = null;
				try {
					// 加载版本信息
					String url = Utils.changeURL(Utils.Get_httpServer_URL(IndexActivity.this) + "Get_Version_V3.aspx", IndexActivity.this, false);
					urlString = loadtask.GetString(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
				LogUtils.e("WLH", "s = " + urlString);
				// On success the XML is cached first, then checked for an upgrade, then parsed,
				// which does nothing if the cached copy was already read.
				if (urlString != null && !urlString.equals("getStringError")) {
					Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("Get_Version_V3.aspx",urlString);
					checkIsNeedUpdate(urlString);
					readVersionString(urlString);
				} else {
					String cacheString2Data = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("Get_Version_V3.aspx",String.class);
					LogUtils.e("WLH", "cacheString222 = " + cacheString2Data);
					if (cacheString2Data != null && !cacheString2Data.equals("")){
						readVersionString(cacheString2Data);
					}else {
						// No network result and no cache: the handler shows an error toast, and
						// the 10 s fallback still leads on to MainActivity.
						Message msg1 = loadHandler.obtainMessage();
						msg1.what = 1024;
						loadHandler.sendMessage(msg1);
					}
				}
			}
		});
	}

	private void getBottomTab() {
		LogUtils.e(null, "getBottomTab1111++++++++++++++++++++" + isDestroyed());
		// Skips the request once the activity is destroyed.
		if(isDestroyed()){
			return;
		}
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		executorService.submit(new Runnable() {
			public void run() {
				String urlString = null;
				try {
					// 加载底部标签
					String url = Utils.changeURL(Utils.Get_httpServer_URL(IndexActivity.this)+ "Get_Bottom_V11.aspx", IndexActivity.this, false);
					urlString = loadtask.GetString(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (urlString != null && !urlString.equals("getStringError")) {
					BottomTabHandle mBottomTabHandle = new BottomTabHandle(mContext);
					BottomTabInfo tabInfo = mBottomTabHandle.readXML(urlString);
					// Only a parsed result is cached and published, so a bad response keeps the
					// previous cache.
					if (tabInfo != null){
						Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("Get_Bottom_V11.aspx",urlString);
						MyApplication.getInstance().preBottomTabInfo = tabInfo;
					}
				}
			}
		});
	}

	private void LoadHomePage() {
		LogUtils.e(null, "LoadHomePage++++++++++++++++++++");
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		if (loadtask == null) {
			loadtask = new GetURLString();
		}
		// The three endpoints are joined into one request by FusionUtil.buildURL and returned as
		// one XML document, parsed into FusionResult items.
		executorService.submit(new Runnable() {
			public void run() {
				final ArrayList<String> loadUrlList = new ArrayList<>();
				loadUrlList.add("Get_Double_Index_Tap.aspx");
				loadUrlList.add("Get_Index_News_Category_V3.aspx");
				loadUrlList.add("https://a.newsportal.example/ajax/tq.aspx");
				String urlResultString = null;
				try {
					String hostURL = FusionUtil.buildURL(loadUrlList);
					String url = Utils.changeURL(hostURL,(BaseActivity) mContext,false);
					urlResultString = loadtask.GetString(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (urlResultString != null && !urlResultString.equals("getStringError")) {
					FusionHandle mFusionHandle = new FusionHandle();
					ArrayList<FusionResult> homePageFusionResult = mFusionHandle.readXML(urlResultString);
					// The cache and MyApplication.preHomePageResultsV3 are updated only when
					// checkResult accepts the list; lastGetWeatherTime records when the data was
					// published.
					if (FusionUtil.checkResult(homePageFusionResult)){
						Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("HomeFragmentV3",urlResultString);
						MyApplication.getInstance().preHomePageResultsV3 = homePageFusionResult;
						MyApplication.getInstance().lastGetWeatherTime =  System.currentTimeMillis();
					}
				} else {
					// On a failed request the last cached home page is used if it still passes
					// checkResult.
					String my_HomeFragmentV3String = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("HomeFragmentV3", String.class);
					FusionHandle mFusionHandle = new FusionHandle();
					ArrayList<FusionResult> homePageFusionResult = mFusionHandle.readXML(my_HomeFragmentV3String);
					if (FusionUtil.checkResult(homePageFusionResult)) {
						MyApplication.getInstance().preHomePageResultsV3 = homePageFusionResult;
						MyApplication.getInstance().lastGetWeatherTime =  System.currentTimeMillis();
					}
				}
			}
		});
	}

	/**
	 * 判断是否需要更新
	 */
	private void checkIsNeedUpdate(String value) {
		// Runs on the getVersion worker thread. It parses the version info, posts message 1000 to
		// apply the gray setting, and posts 999 when the server version is newer.
		// showUpDateDialog's own guard stops this and message 0 from opening two dialogs.
		LogUtils.e("WLH", "checkIsNeedUpdate = ");
		mVersionHandle.readVersionInfo(value);
		Message msg2 = loadHandler.obtainMessage();
		msg2.what = 1000;
		loadHandler.sendMessage(msg2);
		if (mVersionHandle.mApp.version.version != null) {
			String versionName = Utils.getAppVersionName(mContext);
			if (Utils.checkVersion(versionName, mVersionHandle.mApp.version.version)) {
				Message msg3 = loadHandler.obtainMessage();
				msg3.what = 999;
				loadHandler.sendMessage(msg3);
			}
		}
	}

	private void readVersionString(String value) {
		// Only the first non-empty string is used. isReaded is set only when loadHandler exists,
		// so a call before onResume leaves it false.
		LogUtils.e("WLH", "readVersionString = " + isReaded);
		if (isReaded) {
			return;
		}
		if (value != null && !value.equals("")) {
			if (loadHandler != null) {
				isReaded = true;
				// Clears all queued messages, including the 10 s fallback, before posting message
				// 0 to start the splash or the upgrade path.
				loadHandler.removeCallbacksAndMessages(null);
				mVersionHandle.readVersionInfo(value);
				mPicInfos = mVersionHandle.readPicInfo(value);
				Message msg = loadHandler.obtainMessage();
				msg.what = 0;
				loadHandler.sendMessage(msg);
			}
		}
	}

	public void nextPic() {
		LogUtils.e("WLH", "nextPic =================================");
		// startCount lets the catch block tell whether picCount had already moved before an
		// exception.
		int startCount = picCount;
		// The skip button appears only once at least one entry has started.
		if (picCount > 0) {
			mSkipBtn.setVisibility(View.VISIBLE);
		}
		try {
			if (mPicInfos != null && picCount < mPicInfos.size()) {
				if (isDestroyed()){
					return;
				}
				// 10秒后仍未切换则进入主页
				if (loadHandler != null) {
					// Each step replaces the fallback with a fresh 10-second one, so an entry that
					// never finishes loading still leads on to MainActivity.
					loadHandler.removeMessages(2);
					Message msg1 = loadHandler.obtainMessage();
					msg1.what = 2;
					loadHandler.sendMessageDelayed(msg1, 10000);
				}
				// 开始
				if (mPicInfos.get(picCount).mediaType.equals("1")) {
					mPic = Utils.Get_ImageServer_URL(mPicInfos.get(picCount).pic, this);
					if (loadHandler != null) {
						loadHandler.removeMessages(666);
					}
					mImgView.setVisibility(View.VISIBLE);
					if (GlideLoadUtils.checkGlideLoad(mContext)){
						// Loads at the view's current size. If checkGlideLoad refuses, nothing is
						// shown and only the fallback moves on.
						Glide.with(mContext).load(mPic).override(mImgView.getWidth(),mImgView.getHeight()).into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								// The image arrived, so the fallback is cancelled and the timed
								// advance below takes over.
								if (loadHandler != null){
									loadHandler.removeMessages(2);
								}
								// Gif URLs are loaded again straight into the view so they
								// animate; the listener limits them to one loop.
								if (mPic.toLowerCase().endsWith("gif")) {
									if (GlideLoadUtils.checkGlideLoad(mContext)){
										Glide.with(mContext).load(mPic).override(mImgView.getWidth(),mImgView.getHeight()).listener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												if (resource instanceof GifDrawable) {
													GifDrawable gifDrawable = (GifDrawable) resource;
													gifDrawable.setLoopCount(1);//设置播放一次
												}
												return false;
											}
										}).into(mImgView);
									}
								} else {
									mImgView.setImageDrawable(resource);
								}
								if (mTxView.getVisibility() == View.VISIBLE){
									mTxView.setVisibility(View.INVISIBLE);
								}
								Message msg1 = loadHandler.obtainMessage();
								msg1.what = 1;
								long time = 3000;
								try {
									// pic_time is in milliseconds; empty or non-numeric values
									// keep the 3000 ms default. For example, "5000" holds the
									// image for five seconds before message 1 calls nextPic.
									if (mPicInfos.get(picCount).pic_time != null && !mPicInfos.get(picCount).pic_time.equals("")){
										time = Integer.parseInt(mPicInfos.get(picCount).pic_time);
									}
								}catch (Exception e){

								}
								loadHandler.sendMessageDelayed(msg1, time);
								// picCount advances only after the image is ready, so onClick
								// never sees an entry that has not been displayed.
								picCount++;
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {
								
							}
						});
					}

				} else if (mPicInfos.get(picCount).mediaType.equals("2")) {
					// Video entries advance picCount before playing; an empty videoUrl skips
					// straight to the next entry by recursion.
					picCount++;
					if(mPicInfos.get(picCount - 1).videoUrl != null && !mPicInfos.get(picCount - 1).videoUrl.equals("")){
						mVodPlayer.startPlay(mPicInfos.get(picCount - 1).videoUrl);
					}else {
						nextPic();
					}
				}
			} else {
				// Past the last entry the sequence ends and showBeiZi leads to MainActivity.
				showBeiZi();
			}
		} catch (Exception e) {
			LogUtils.e("WLH","s = " + e);
			// If the exception came before picCount moved, the same entry is skipped to avoid a
			// retry loop. Example: with 3 entries and a failure at index 2, picCount becomes 3,
			// and the recursive call takes the else branch to showBeiZi.
			if (picCount == startCount) {
				picCount++;
			}
			if (mPicInfos != null && picCount <= mPicInfos.size()) {
				nextPic();
			}
		}
	}

	/**
	 * 进入主页
	 */
	private void showBeiZi() {
		LogUtils.e("BeiZisDemo", "showBeiZi == " + MyApplication.getInstance().showBeiZi);
		// Posts message 2 with no delay; case 2 still checks the dialog and download flags.
		Message msg1 = loadHandler.obtainMessage();
		msg1.what = 2;
		loadHandler.sendMessageDelayed(msg1, 0);
	}

	/**
	 * 版本更新
	 */
	private void showUpDateDialog() {
		// Both guards stop message 0 and message 999 from stacking dialogs or interrupting a
		// download.
		if (isDownLoading){
			return;
		}
		if(mUpDateDialog != null && mUpDateDialog.isShowing()){
			return;
		}
		mUpDateDialog = new UpDateDialog(mContext, mScreenWidth, mVersionHandle.mApp);
		mUpDateDialog.setOnPosNegClickListener(new UpDateDialog.OnPosNegClickListener() {
			@Override
			public void posClickListener(String text) {
				// On API 26 and above a failure to start the download triggers a check of the
				// install-unknown-apps permission, and the settings screen opens if it is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					try {
						initLoadDownapk();
					} catch (Exception e) {
						boolean b = mContext.getPackageManager().canRequestPackageInstalls();
						if (!b) {
							showToast("没有安装应用的权限！"); //返回结果true:允许安装/false:不允许安装
							//打开允许安装应用程序的权限界面
							startInstallPermissionSettingActivity();
						}
					}
				} else {
					initLoadDownapk();
				}
			}

			@Override
			public void negCliclListener(String text) {
				// must == 1 marks a forced update; declining it closes this activity instead of
				// continuing.
				if (mVersionHandle.mApp.version.must == 1) {
					showToast("此次更新为强制更新，如不更新则无法正常使用！");
					finish();
				} else {
					Message msg1 = loadHandler.obtainMessage();
					msg1.what = 2;
					loadHandler.sendMessageDelayed(msg1, 0);
				}
			}
		});
		mUpDateDialog.show();
		// Not cancelable, so only the two buttons dismiss it.
		mUpDateDialog.setCancelable(false);
	}
	//    8.0以上 安装应用权限适配
	private   void  startInstallPermissionSettingActivity() {
		// Opens this app's own page of the unknown-sources setting; NEW_TASK lets it start as a
		// separate task.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void initLoadDownapk() {
		prDialog = new ProgressDialog(this);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setMessage("正在下载中，请勿退出...");
		prDialog.setIcon(R.drawable.ico);
		// A max of 100 matches the percent that handler case 4 computes.
		prDialog.setMax(100);
		prDialog.setIndeterminate(false);
		prDialog.setCancelable(false);
		prDialog.setCanceledOnTouchOutside(false);
		prDialog.show();
		// Set before the task starts, so onResume and message 2 stay blocked during the download.
		isDownLoading = true;
		new FileLoadTaskApk(mVersionHandle.mApp.version.apk,prDialog).execute();
	}

	/**
	 * 异步下载安装包
	 */
	public class FileLoadTaskApk extends AsyncTask<Void, Void, Void> {
		/**
		 * Download URL from mVersionHandle.mApp.version.apk.
		 */
		private String url;
		private ProgressDialog dialog;
		public FileLoadTaskApk(String url, ProgressDialog dialog) {
			this.url = url;
			this.dialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String file_path = BaseTools.Get_Cache_FilePath(IndexActivity.this);
			File folder = new File(file_path + "/update/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String path = file_path + "/update/update.apk";
			try {
				// Without mounted external storage nothing is downloaded and only the download
				// flag is cleared.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					//创建URL
					URL downUrl = new URL(url);
					//打开连接
					URLConnection conn = downUrl.openConnection();
					HttpURLConnection mHttpConn = (HttpURLConnection) conn;
					mHttpConn.setConnectTimeout(5000);
					// getContentLength returns -1 when the server sends no length header.
					int fileSize = mHttpConn.getContentLength();
					//得到输入流
					InputStream is = mHttpConn.getInputStream();
					File file1 = new File(path);
					if (file1.exists()) {
						file1.delete();
					}
					FileOutputStream fos = new FileOutputStream(file1);
					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						Message msg1 = loadHandler.obtainMessage();
						msg1.what = 4;
						msg1.arg2 = fileSize;
						msg1.arg1 = total;
						msg1.sendToTarget();
					}
					fos.close();
					bis.close();
					is.close();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// From API 24 a content URI from FileProvider with a read grant is needed to
					// share the file; the authority must match the provider declared in the
					// manifest.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						//参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//Granting Temporary Permissions to a URI
						Uri apkUri = FileProvider.getUriForFile(mContext, "com.zalbedor.inliuzhou.fileprovider",file1);
						intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
						IndexActivity.this.startActivity(intent);
					} else {
						intent.setDataAndType(Uri.fromFile(file1), "application/vnd.android.package-archive");
						IndexActivity.this.startActivity(intent);

					}
					dialog.dismiss();
					isDownLoading = false;
					finish();
				} else {
					Log.v("error", "noSD");
					isDownLoading = false;
				}
				publishProgress();
			} catch (IOException e1) {
				// An I/O failure clears the flag, closes the progress dialog and posts 999 so the
				// update dialog offers the download again.
				isDownLoading = false;
				dialog.dismiss();
				if (loadHandler != null) {
					loadHandler.sendEmptyMessage(999);
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always shows
	 * it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// A second back press within 5 seconds exits through MyApplication.appExit. For
			// example, presses at t and t + 3000 exit, while a press at t + 6000 shows the toast
			// again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 5000) {

				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.appExit();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
