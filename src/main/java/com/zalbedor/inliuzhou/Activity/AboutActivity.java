/*
 * Shows the app's About screen with the current version, links to the agreement and policy pages,
 * and an in-app update check. getVersion fetches version XML on a pool thread and posts a message
 * to loadHandler, which compares versions on the thread that built it. When the user has asked for
 * an update and a newer version exists, initLoadDownapk shows a progress dialog and starts
 * FileLoadTaskApk. That task streams the APK into the cache, reports progress through the same
 * handler, then launches the system installer and finishes the activity. needUpDate decides
 * whether a newer version only shows a badge or starts the download.
 */
package com.zalbedor.inliuzhou.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.VersionHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Message codes shared by getVersion, FileLoadTaskApk and loadHandler are 0 for version data
 * parsed, 4 for download progress and 1024 for a failed request or download.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTopLy;
	private ImageView mLeftBtn;
	private TextView mCenterTxt;
	private ImageView mRightBtn;
	private ImageView mMoreBtn;

	private VersionHandle mVersionHandle;
	/**
	 * Built only in init(); getVersion and the download task post to it, so it must exist before
	 * either runs.
	 */
	private Handler loadHandler = null;
	/**
	 * Created once in getVersion and reused for every later check.
	 */
	private GetURLString loadtask = null;
	/**
	 * Cached pool created lazily on the first getVersion call, so repeated taps reuse idle
	 * threads.
	 */
	private ExecutorService executorService = null;

	private MyApplication app;
	/**
	 * Assigned by initLoadDownapk and updated by message 4, so progress messages assume the dialog
	 * has already been built.
	 */
	ProgressDialog prDialog;

	/**
	 * Badge made visible when a newer version is found during the silent check that runs on open.
	 */
	private TextView mHasNewVersion;

	/**
	 * Sets up the window and status bar, then builds the views; initView ends by starting the
	 * first version check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 on, the status bar is translucent, so content would draw under it unless the
		// spacer below reserves its height.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_about);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Reads the platform's status_bar_height dimension; if it is missing, the id is 0 and
			// the spacer keeps a height of 0.
			int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = 0;
			if (resourceId > 0) {
				statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
			}
			LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
			// Gives the toptop spacer the full display width and the status-bar height, pushing
			// the title bar down.
			RelativeLayout.LayoutParams toptoptop = new RelativeLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
			toptop.setLayoutParams(toptoptop);
		}
		// Dark status-bar icons are used in day mode and light ones in night mode, so the icons
		// stay readable.
		boolean nightMode = Utils.isNightMode(currentNightMode);
		if (nightMode) {
			Utils.setAndroidNativeLightStatusBar(this, false);
		} else {
			Utils.setAndroidNativeLightStatusBar(this, true);
		}
		initView();
	}

	/**
	 * Builds loadHandler once; the null check keeps a repeat call from replacing the handler that
	 * running tasks already post to.
	 */
	@Override
	protected void init() {
		if (null == loadHandler) {
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						String AppVersion = Utils.getAppVersionName(mContext);
						// With no version string the message is dropped silently, and neither the
						// badge nor a toast appears.
						if (app.version.version != null) {
							boolean update = Utils.checkVersion(AppVersion, app.version.version);
							if (update) {
								// needUpDate is false for the check that runs on open, so only the
								// badge shows; after a tap on the update row it is true, so the
								// download starts.
								if (needUpDate) {
									// From API 26, if starting the download throws, the code
									// checks whether this app may install packages and, when it
									// may not, shows a toast and opens the settings page.
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
										try {
											initLoadDownapk();
										} catch (Exception e) {
											boolean b = mContext.getPackageManager().canRequestPackageInstalls();
											if (!b) { // 没有权限
												showToast("没有安装应用的权限！");
												// 引导用户开启
												startInstallPermissionSettingActivity();
											}
										}
									} else {
										initLoadDownapk();
									}
								} else {
									mHasNewVersion.setVisibility(View.VISIBLE);
								}
							} else {
								if (needUpDate) {
									showToast("已经是最新版本!");
								}
							}
						}
						break;
					case 4:
						long done = (long) msg.arg1;
						long total = (long) msg.arg2;
						// Converts bytes into the dialog's 0–100 scale; for example, 512 of 2048
						// bytes gives 0.25, which rounds to 25.
						double fraction = (double) done / total;
						int percent = (int) Math.round(fraction * 100);
						prDialog.setProgress(percent);
						break;
					// Sent both when the version request fails and when the APK download throws an
					// IOException.
					case 1024:
						showToast(getString(R.string.getString_error));
						break;
					default:
					}
					super.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * Binds and sizes the title bar, the logo and each settings row, and registers this activity
	 * as the click listener for the rows; Utils.setSize and Utils.setMargins take mScreenWidth
	 * with each value.
	 */
	private void initView() {
		app = (MyApplication) getApplication();

		// Parses the version XML in getVersion; it is built before getVersion is first called at
		// the end of this method.
		mVersionHandle = new VersionHandle(getApplication());

		mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

		mLeftBtn = (ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);

		mCenterTxt = (TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText(getString(R.string.about_inliuzhou));

		mRightBtn = (ImageView) findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);

		mMoreBtn = (ImageView) findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);
		mMoreBtn.setVisibility(View.GONE);

		RelativeLayout mLay_logo = (RelativeLayout) findViewById(R.id.lay_logo);
		Utils.setSize(mLay_logo, 1, mScreenWidth, 360, 158);

		ImageView mImg_logo = (ImageView) findViewById(R.id.img_logo);
		Utils.setSize(mImg_logo, 1, mScreenWidth, 72, 72);
		Utils.setMargins(mImg_logo, 1, mScreenWidth, 0, 0, 0, 12);

		TextView mText_version = (TextView) findViewById(R.id.txt_version);
		// Shows the installed version name, which is the same value message 0 compares against the
		// server version.
		mText_version.setText(getString(R.string.current_version) + Utils.getAppVersionName(this));

		LinearLayout mLay_update = (LinearLayout) findViewById(R.id.lay_update);
		Utils.setSize(mLay_update, 1, mScreenWidth, 360, 61);
		mLay_update.setOnClickListener(this);

		TextView mText_title_update = (TextView) findViewById(R.id.txt_title_update);
		Utils.setMargins(mText_title_update, 1, mScreenWidth, 12, 0, 0, 0);

		mHasNewVersion = (TextView) findViewById(R.id.txt_tips_update);

		ImageView mImg_right_update = (ImageView) findViewById(R.id.img_right_update);
		Utils.setSize(mImg_right_update, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_update, 1, mScreenWidth, 12, 0, 12, 0);

		View mLine_update = findViewById(R.id.line_update);
		Utils.setMargins(mLine_update, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLay_agreement = (LinearLayout) findViewById(R.id.lay_agreement);
		Utils.setSize(mLay_agreement, 1, mScreenWidth, 360, 61);
		mLay_agreement.setOnClickListener(this);

		TextView mText_title_agreement = (TextView) findViewById(R.id.txt_title_agreement);
		Utils.setMargins(mText_title_agreement, 1, mScreenWidth, 12, 0, 0, 0);

		ImageView mImg_right_agreement = (ImageView) findViewById(R.id.img_right_agreement);
		Utils.setSize(mImg_right_agreement, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_agreement, 1, mScreenWidth, 12, 0, 12, 0);

		View mLine_agreement = findViewById(R.id.line_agreement);
		Utils.setMargins(mLine_agreement, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLay_policy = (LinearLayout) findViewById(R.id.lay_policy);
		Utils.setSize(mLay_policy, 1, mScreenWidth, 360, 61);
		mLay_policy.setOnClickListener(this);

		TextView mText_title_policy = (TextView) findViewById(R.id.txt_title_policy);
		Utils.setMargins(mText_title_policy, 1, mScreenWidth, 12, 0, 0, 0);

		ImageView mImg_right_policy = (ImageView) findViewById(R.id.img_right_policy);
		Utils.setSize(mImg_right_policy, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_policy, 1, mScreenWidth, 12, 0, 12, 0);

		View mLine_policy = findViewById(R.id.line_policy);
		Utils.setMargins(mLine_policy, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLay_personal_info_list = (LinearLayout) findViewById(R.id.lay_personal_info_list);
		Utils.setSize(mLay_personal_info_list, 1, mScreenWidth, 360, 61);
		mLay_personal_info_list.setOnClickListener(this);

		TextView mText_title_personal_info_list = (TextView) findViewById(R.id.txt_title_personal_info_list);
		Utils.setMargins(mText_title_personal_info_list, 1, mScreenWidth, 12, 0, 0, 0);

		ImageView mImg_right_personal_info_list = (ImageView) findViewById(R.id.img_right_personal_info_list);
		Utils.setSize(mImg_right_personal_info_list, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_personal_info_list, 1, mScreenWidth, 12, 0, 12, 0);

		View mLine_personal_info_list = findViewById(R.id.line_personal_info_list);
		Utils.setMargins(mLine_personal_info_list, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLay_sdk_list = (LinearLayout) findViewById(R.id.lay_sdk_list);
		Utils.setSize(mLay_sdk_list, 1, mScreenWidth, 360, 61);
		mLay_sdk_list.setOnClickListener(this);

		TextView mText_title_sdk_list = (TextView) findViewById(R.id.txt_title_sdk_list);
		Utils.setMargins(mText_title_sdk_list, 1, mScreenWidth, 12, 0, 0, 0);

		ImageView mImg_right_sdk_list = (ImageView) findViewById(R.id.img_right_sdk_list);
		Utils.setSize(mImg_right_sdk_list, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_sdk_list, 1, mScreenWidth, 12, 0, 12, 0);

		View mLine_sdk_list = findViewById(R.id.line_sdk_list);
		Utils.setMargins(mLine_sdk_list, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLay_mall_agreement = (LinearLayout) findViewById(R.id.lay_mall_agreement);
		Utils.setSize(mLay_mall_agreement, 1, mScreenWidth, 360, 61);
		mLay_mall_agreement.setOnClickListener(this);

		TextView mText_title_mall_agreement = (TextView) findViewById(R.id.txt_title_mall_agreement);
		Utils.setMargins(mText_title_mall_agreement, 1, mScreenWidth, 12, 0, 0, 0);

		ImageView mImg_right_mall_agreement = (ImageView) findViewById(R.id.img_right_mall_agreement);
		Utils.setSize(mImg_right_mall_agreement, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mImg_right_mall_agreement, 1, mScreenWidth, 12, 0, 12, 0);

		ImageView mImg_hint_on = (ImageView) findViewById(R.id.img_hint);
		Utils.setSize(mImg_hint_on, 1, mScreenWidth, 276, 12);
		Utils.setMargins(mImg_hint_on, 1, mScreenWidth, 12, 12, 12, 9);

		// Silent check with needUpDate still false, so a newer version only reveals
		// mHasNewVersion.
		getVersion();
	}

	/**
	 * Every branch ends with the Sensors Data click report, including the back button after
	 * finish().
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		// Switches the next result from badge-only to toast-or-download before running the same
		// check again.
		case R.id.lay_update:
			needUpDate = true;
			getVersion();
			break;
		// Each document row opens WebDisplayActivity with nURL as the page, nString as the title
		// and right_btn set to hide.
		case R.id.lay_agreement:
			intent.setClass(this, WebDisplayActivity.class);
			bundle.putString("nURL", "https://z.host.example/ceshi/me/agreement.html");
			bundle.putString("nString", getString(R.string.user_agreement));
			bundle.putString("right_btn", "hide");
			intent.putExtras(bundle);
			// Brings an existing WebDisplayActivity forward instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.lay_policy:
			intent.setClass(this, WebDisplayActivity.class);
			bundle.putString("nURL", "https://z.host.example/ceshi/me/privacy.html");
			bundle.putString("nString", getString(R.string.privacy_policy));
			bundle.putString("right_btn", "hide");
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.lay_sdk_list:
			intent.setClass(this, WebDisplayActivity.class);
			bundle.putString("nURL", "https://z.host.example/ceshi/me/thirdSDK.html");
			bundle.putString("nString", getString(R.string.sdk_list));
			bundle.putString("right_btn", "hide");
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.lay_personal_info_list:
			intent.setClass(this, WebDisplayActivity.class);
			bundle.putString("nURL", "http://z.host.example/ceshi/me/personal.html");
			bundle.putString("nString", getString(R.string.personal_info_list));
			bundle.putString("right_btn", "hide");
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.lay_mall_agreement:
			intent.setClass(this, WebDisplayActivity.class);
			bundle.putString("nURL", "https://z.host.example/ceshi/me/mall.html");
			bundle.putString("nString", mContext.getString(R.string.mall_agreement));
			bundle.putString("right_btn", "hide");
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Starts false, so the automatic check on open never downloads; only the update row sets it,
	 * and nothing in this class resets it.
	 */
	public boolean needUpDate = false;

	/**
	 * Runs the request on a pool thread and reports back only through loadHandler, so all UI work
	 * stays in handleMessage.
	 */
	private void getVersion() {
		String getversion = "Get_Version_V3.aspx";

		if (this.executorService == null) {
			this.executorService = Executors.newCachedThreadPool();
		}

		if (this.loadtask == null) {
			this.loadtask = new GetURLString();
		}

		this.executorService.submit(new Runnable() {
			@Override
			public void run() {
				String xmlTxt = null;
				try {
					// Builds the address from the server base plus the endpoint name, then passes
					// it through Utils.changeURL.
					String URL = Utils.Get_httpServer_URL(AboutActivity.this) + getversion;
					URL = Utils.changeURL(URL, AboutActivity.this, false);

					// An IOException leaves xmlTxt null, and that goes to the failure branch
					// below.
					xmlTxt = AboutActivity.this.loadtask.GetString(URL);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// GetString's "getStringError" string is treated the same as a null result.
				if (xmlTxt != null && (!xmlTxt.equals("getStringError"))) {
					mVersionHandle.readVersionInfo(xmlTxt);
					if (AboutActivity.this.loadHandler != null) {
						Message msg = AboutActivity.this.loadHandler.obtainMessage();
						msg.what = 0;
						AboutActivity.this.loadHandler.sendMessage(msg);
					}
				} else {
					// Failure is reported as 1024, which shows the getString_error toast.
					Message msg = AboutActivity.this.loadHandler.obtainMessage();
					msg.what = 1024;
					AboutActivity.this.loadHandler.sendMessage(msg);
				}
			}

		});
	}

	/**
	 * Must run on the UI thread, because it creates and shows the dialog before the task starts
	 * posting progress to it.
	 */
	private void initLoadDownapk() {
		prDialog = new ProgressDialog(this);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setMessage("正在下载中，请勿退出...");
		prDialog.setIcon(R.drawable.ico);
		// A maximum of 100 matches the percentage that message 4 computes.
		prDialog.setMax(100);
		prDialog.setIndeterminate(false);
		// The back key can close the dialog, but a touch outside it cannot.
		prDialog.setCancelable(true);
		prDialog.setCanceledOnTouchOutside(false);
		prDialog.show();
		// Downloads from the app.version.apk address, which is assumed to be filled in by the
		// version check that led here.
		FileLoadTaskApk task = new FileLoadTaskApk(app.version.apk, prDialog);
		task.execute();

	}

	/**
	 * 下载更新安装包到缓存目录，完成后启动安装
	 */
	public class FileLoadTaskApk extends AsyncTask<Void, Void, Void> {

		/**
		 * s is the APK download address and p the dialog that the task dismisses when it succeeds
		 * or fails.
		 */
		private String s;
		private ProgressDialog p;

		public FileLoadTaskApk(String s, ProgressDialog p) {
			this.s = s;
			this.p = p;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The APK always overwrites update/update.apk under the cache path, so only one
			// downloaded package is kept.
			String filePath = BaseTools.Get_Cache_FilePath(AboutActivity.this);

			File file = new File(filePath + "/update/");
			if (!file.exists()) {// 如果文件夹不存在
				file.mkdirs();// 创建文件夹
			}
			String storePath = filePath + "/update/update.apk";
			try {
				// 判断SDCard是否存在
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				// Downloads only when external storage is mounted; otherwise it logs noSD and
				// leaves the dialog as it is.
				if (sdCardExist) {
					URL url = new URL(s);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					// The Content-Length header becomes the progress total, which is -1 when the
					// server does not send it.
					int fileSize = conn.getContentLength();
					InputStream inStream = conn.getInputStream();
					File aFile = new File(storePath);
					// Deletes any APK left from an earlier run before writing the new one.
					if (aFile.exists()) {
						aFile.delete();
					}

					FileOutputStream outStream = new FileOutputStream(aFile);

					BufferedInputStream in = new BufferedInputStream(inStream);
					byte[] buffer = new byte[1024];
					int pos = 0;
					// Reads 1 KB at a time until read returns -1 and posts a progress message
					// after each chunk, carrying the running byte count in arg1 and the size in
					// arg2.
					do {
						int len = in.read(buffer);
						if (len == -1) {
							break;
						}

						outStream.write(buffer, 0, len);

						pos += len;
						Message msg = loadHandler.obtainMessage();
						msg.what = 4;
						msg.arg2 = fileSize;
						msg.arg1 = pos;
						msg.sendToTarget();
					} while (true);

					outStream.close();
					in.close();
					inStream.close();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// 给目标应用一个临时授权
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Uri apkUri = null;

						apkUri = FileProvider.getUriForFile(mContext,
								"com.zalbedor.inliuzhou.fileprovider", aFile);

						intent.setDataAndType(apkUri,
								"application/vnd.android.package-archive");

						startActivity(intent);
					} else {
						intent.setDataAndType(Uri.fromFile(aFile),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
					// After the installer starts, the dialog is dismissed and the About screen
					// closes.
					p.dismiss();
					finish();
				} else {
					Log.v("error", "noSD");
				}
				// Triggers onProgressUpdate, which is empty; real progress goes through
				// loadHandler.
				publishProgress();

			} catch (IOException ioe) {
				// On an IOException the dialog is dismissed and message 1024 shows the error
				// toast.
				ioe.printStackTrace();
				p.dismiss();
				loadHandler.sendEmptyMessage(1024);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * 开启可以安装APP的设置界面
	 */
	private void startInstallPermissionSettingActivity() {
		// Opens this package's page for installing from unknown sources, where the user can grant
		// install permission; NEW_TASK is added before startActivity.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
