/*
 * Wraps one ImageView in a FrameLayout inside a LinearLayout and loads its picture from a URL or a
 * drawable resource. It uses the same cache, download and Handler path as CustomImageView, but
 * with its own cache folder. InitCustomImageView must run before ADD_View or Get_LinearLayout,
 * since it creates the layouts they use, and each call replaces the previous image and layouts.
 * Further views can then be stacked over the image inside the frame.
 */
package com.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomImageViewInLinearLayout {
	Handler loadHandler = null;
	Bitmap bitmap;
	String cacheFileName;
	private final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/lzwoo/Cache/";
	ExecutorService executorService = null;
	LinearLayout _linearLayout;
	ImageView _customImageView = null;
	FrameLayout.LayoutParams _frameLayoutParams;
	FrameLayout _frameLayout;
	TextView _textview;

	public CustomImageViewInLinearLayout(FrameLayout.LayoutParams _FrameLayoutParams) {
		// A null argument gives centered MATCH_PARENT params, used by ADD_View when it gets no
		// params of its own.
		if (_FrameLayoutParams == null) {
			_frameLayoutParams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			_frameLayoutParams.gravity=Gravity.CENTER;
		} else {
			_frameLayoutParams = _FrameLayoutParams;
		}
		if (loadHandler == null) {
			// Bound to the constructing thread's looper. The worker's arg1 1 message sets the
			// downloaded bitmap on the current _customImageView unless the download returned null.
			loadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.arg1) {

					case 1:

						if (bitmap != null) {
							_customImageView.setImageBitmap(bitmap);
						}
						break;
					}
					super.handleMessage(msg);
				}

			};
		}
	}
	/**
	 * Adds a view over the image in the frame. Null params share the default params object, which
	 * InitCustomImageView has resized to the image size.
	 */
	public void ADD_View(View _v,FrameLayout.LayoutParams _params ){
		if(_params==null){
			_frameLayout.addView(_v,_frameLayoutParams);
		}else{
			_frameLayout.addView(_v,_params);
		}
	}

	/**
	 * Null until InitCustomImageView has run.
	 */
	public LinearLayout Get_LinearLayout() {
		return _linearLayout;
	}

	/**
	 * Same quality-100 JPEG write as CustomImageView.saveFile, into this class's folder.
	 */
	public void saveFile(Bitmap _bitmap, String fileName) {
		if (_bitmap == null) {
			return;
		}
		File destDir = new File(ALBUM_PATH);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File f = new File(ALBUM_PATH + fileName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void LoadPic(final String _s) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Sets the shared bitmap field before posting, and posts arg1 1 even after a
					// failure.
					bitmap = GetPic(_s);
					saveFile(bitmap, cacheFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = loadHandler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			}
		});

	}

	public Bitmap GetPic(String _url) throws IOException {
		URL picUrl = null;
		Bitmap pngBM = null;
		try {
			picUrl = new URL(_url);
			if (!picUrl.equals(null)) {
				pngBM = BitmapFactory.decodeStream(picUrl.openStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return pngBM;
	}

	/**
	 * "a\\b/c.png" becomes "c.png"; a name without slashes is kept whole.
	 */
	private String Get_Cache_FileName(String _s) {
		String s = _s.replace("\\", "/");
		String _ns = s.substring(s.lastIndexOf("/") + 1);
		return _ns;
	}

	public ImageView InitCustomImageView(Context _content,
			String _resources, int _w, int _h,
			final boolean returnFlag) {
		_customImageView = new ImageView(_content);
		_customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		cacheFileName = Get_Cache_FileName(_resources);
		File file = new File(ALBUM_PATH + cacheFileName);
		// With no cache file, the placeholder shows now and the download runs in the background;
		// otherwise the cached file is decoded on this thread.
		if (!file.exists()) {
			_customImageView.setImageDrawable(_content.getResources()
					.getDrawable(R.drawable.search_ico));
			LoadPic(_resources);
		} else {
			Bitmap bm = BitmapFactory.decodeFile(ALBUM_PATH
					+ cacheFileName);
			_customImageView.setImageBitmap(bm);
		}

		_frameLayoutParams.width = _w;
		_frameLayoutParams.height = _h;
		View.OnTouchListener listen = new View.OnTouchListener() {
			ImageView _v;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_v = (ImageView) v;
				// Pressing drops alpha to 200, and only ACTION_UP sets it back to 255.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_v.setAlpha(200);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					_v.setAlpha(255);
				}
				return returnFlag;
			}
		};
		
		_customImageView.setOnTouchListener(listen);
		// Must come after the image setup, because the image is added to the new frame here.
		initLinearLayout(_content, _w, _h);
		return _customImageView;
	}

	/**
	 * Builds a new LinearLayout holding a FrameLayout that fills it, centred vertically, and puts
	 * the current image in the frame with default params.
	 */
	private void initLinearLayout(Context _content, int _w, int _h) {
		LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		_layoutParams.gravity = Gravity.CENTER_VERTICAL;
		_linearLayout = new LinearLayout(_content);
		_frameLayout=new FrameLayout(_content);
		_linearLayout.addView(_frameLayout, _layoutParams);
		_frameLayout.addView(_customImageView);
	}

	/**
	 * Resource version: no cache or download, but the same frame setup and press feedback.
	 */
	public ImageView InitCustomImageView(Context _content, int _resourcesID, int _w,
			int _h, final boolean returnFlag) {
		_customImageView = new ImageView(_content);
		_customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_customImageView.setImageDrawable(_content.getResources()
				.getDrawable(_resourcesID));
		_frameLayoutParams.width = _w;
		_frameLayoutParams.height = _h;
		View.OnTouchListener listen = new View.OnTouchListener() {
			ImageView _v;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_v = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_v.setAlpha(200);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					_v.setAlpha(255);
				}
				return returnFlag;
			}
		};
		
		_customImageView.setOnTouchListener(listen);
		initLinearLayout(_content, _w, _h);
		return _customImageView;
	}
}
