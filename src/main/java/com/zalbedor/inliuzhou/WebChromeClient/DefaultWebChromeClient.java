/*
 * At most one file request is pending: opening a new one first answers the old callback with null.
 * Every path ends with the callback either stored in mUploadMessage for onActivityResult or
 * answered with null. All three openFileChooser overloads funnel into the three-argument one.
 */
package com.zalbedor.inliuzhou.WebChromeClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.zalbedor.inliuzhou.Utils.LogUtils;

/**
 * Android 5.0 以下使用的 WebChromeClient：网页选择文件（openFileChooser，单个文件）、全屏播放视频。
 * 选择文件的界面以请求码 FILECHOOSER_RESULTCODE 打开，结果由宿主的 onActivityResult 交回 onActivityResult(resultCode, intent)。
 * 全屏视频的 View 由调用者加入 android.R.id.content，这里只负责窗口的全屏状态。
 */
public class DefaultWebChromeClient extends BaseWebChromeClient {
	private static final String TAG = "DefaultWebChromeClient";

	/**
	 * Host activity for the chooser and the window flags. It is protected so
	 * WebChromeClientAboveFive uses the same one; when it is null, each request is answered with
	 * null at once.
	 */
	protected Activity mActivity;
	private ValueCallback<Uri> mUploadMessage;

	public DefaultWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		}
		mUploadMessage = uploadFile;
		if (mActivity == null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			return;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType != null && acceptType.contains("/") ? acceptType.trim() : "*/*");
		try {
			mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
		} catch (Exception e) {
			LogUtils.e(TAG, "openFileChooser e = " + e);
			// If the chooser cannot be started, the page is answered at once so it is not left
			// waiting.
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		openFileChooser(uploadFile, "*/*", null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void openFileChooser(ValueCallback valueCallback, String acceptType) {
		openFileChooser((ValueCallback<Uri>) valueCallback, acceptType, null);
	}

	/**
	 * 宿主在 onActivityResult 收到请求码 FILECHOOSER_RESULTCODE 时调用，把选中的文件交给网页
	 */
	@Override
	public void onActivityResult(final int resultCode, final Intent intent) {
		if (mUploadMessage == null) {
			return;
		}
		// A cancelled result or a missing intent sends null. Only the single getData URI is
		// passed, never a ClipData list.
		Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
	}

	@Override
	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
		// The full-screen flag is added after the base class has handled the view, and cleared
		// after it has hidden it.
		super.onShowCustomView(view, customViewCallback);
		if (mActivity != null) {
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		if (mActivity != null) {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
