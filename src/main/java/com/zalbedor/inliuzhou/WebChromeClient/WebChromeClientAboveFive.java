/*
 * Keeps its own pending Uri[] callback next to the base class's single-Uri one. onActivityResult
 * lets the base class answer its callback first and then answers this one, so whichever kind of
 * request is pending gets the result.
 */
package com.zalbedor.inliuzhou.WebChromeClient;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.zalbedor.inliuzhou.Utils.LogUtils;

/**
 * Android 5.0 及以上使用的 WebChromeClient：网页选择文件（onShowFileChooser，可多选）；全屏播放视频同
 * DefaultWebChromeClient。选择文件的界面以请求码 FILECHOOSER_RESULTCODE 打开，结果由宿主的 onActivityResult
 * 交回 onActivityResult(resultCode, intent)。
 */
public class WebChromeClientAboveFive extends DefaultWebChromeClient {
	private static final String TAG = "WebChromeClientAboveFive";

	private ValueCallback<Uri[]> mFilePathCallback;

	public WebChromeClientAboveFive(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// 上一次的选择还没有返回，先结束它，否则网页不会再次弹出选择
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		// Every path below either keeps the callback for onActivityResult or answers it with null,
		// which is why each path returns true.
		mFilePathCallback = filePathCallback;
		if (mActivity == null) {
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(getAcceptType(fileChooserParams));
		// Multiple selection is asked for only in MODE_OPEN_MULTIPLE; in every other mode, and
		// when the params are null, the picker offers one file.
		if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		try {
			mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
		} catch (Exception e) {
			LogUtils.e(TAG, "onShowFileChooser e = " + e);
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
		}
		return true;
	}

	private static String getAcceptType(FileChooserParams fileChooserParams) {
		if (fileChooserParams != null) {
			String[] types = fileChooserParams.getAcceptTypes();
			if (types != null) {
				for (String type : types) {
					if (type != null && type.trim().length() > 0) {
						String t = type.trim();
						// accept 也可能是扩展名（.jpg），这种情况交给系统选择所有文件
						return t.contains("/") ? t : "*/*";
					}
				}
			}
		}
		return "*/*";
	}

	/**
	 * 宿主在 onActivityResult 收到请求码 FILECHOOSER_RESULTCODE 时调用，把选中的文件交给网页
	 */
	@Override
	public void onActivityResult(final int resultCode, final Intent intent) {
		// The base call answers only its own pending single-file callback and leaves
		// mFilePathCallback alone.
		super.onActivityResult(resultCode, intent);
		if (mFilePathCallback == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			ClipData clipData = intent.getClipData();
			// ClipData is preferred when present: three picked files become a three-element array.
			// Otherwise getData gives a one-element array, and a cancel or empty result sends
			// null.
			if (clipData != null && clipData.getItemCount() > 0) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					results[i] = clipData.getItemAt(i).getUri();
				}
			} else if (intent.getData() != null) {
				results = new Uri[]{intent.getData()};
			}
		}
		mFilePathCallback.onReceiveValue(results);
		mFilePathCallback = null;
	}
}
