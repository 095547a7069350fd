/*
 * Supplies a chrome client for the SDK's WebView whose file-chooser hooks, including the
 * openFileChooser overloads and onActivityResult, all have empty bodies, while progress updates go
 * straight to the superclass. onShowFileChooser returns true but never invokes filePathCallback,
 * and FILECHOOSER_RESULTCODE is not referenced in this class.
 */
package com.zalbedor.inliuzhou.WebChromeClient;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BaseWebChromeClient extends WebChromeClient {
	public final static int FILECHOOSER_RESULTCODE = 10000;// 表单的结果回调

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

	}

	public void openFileChooser(ValueCallback<Uri> uploadFile) {

	}

	public void openFileChooser(ValueCallback valueCallback, String acceptType) {

	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

		return true;
	}

	public void onActivityResult(final int requestCode, final Intent intent) {

	}

}
