/*
 * Builds ImageViews that show a cached copy of a remote picture from a folder on external storage,
 * or a placeholder while a pooled worker downloads the picture, saves it as JPEG and hands it back
 * through a Handler. InitCustomImageView sets the _customImageView and cacheFileName fields, which
 * the worker and the handler read later, so each instance serves one load at a time. Touch
 * listeners dim the view while it is pressed and restore it on release. CreateLinearLayout and
 * CreateLayoutParams are separate helpers for building the surrounding layout.
 */
package com.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbedor.inLiuzhou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomImageView {
	Handler loadHandler = null;
	Bitmap bitmap;
	String cacheFileName;
	/**
	 * Cache files are named by the last path segment of the image URL, so two URLs ending in the
	 * same name share one file.
	 */
	private final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/lztv/Cache/";
	/**
	 * Resting alpha on the 0–255 scale of setAlpha(int), used by the overloads that take no alpha
	 * argument.
	 */
	int _alpha = 240;
	ExecutorService executorService = null;
	ImageView _customImageView = null;
	ViewGroup.LayoutParams _layoutParams;

	public CustomImageView(ViewGroup.LayoutParams _LayoutParams) {
		// A null argument falls back to MATCH_PARENT both ways; InitCustomImageView later resizes
		// this same object in place.
		if (_LayoutParams == null) {
			_layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			_layoutParams = _LayoutParams;
		}
		if (loadHandler == null) {
			// The no-argument Handler binds to the looper of the thread running this constructor,
			// so build this object on the UI thread for the bitmap to be set there.
			loadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// The LoadPic worker sends arg1 1 when its download attempt ends; a null
					// bitmap means it failed, so the placeholder stays.
					switch (msg.arg1) {

					case 1:

						if (bitmap != null) {
							// The field is read when the message arrives, so the bitmap goes to
							// whichever view the latest InitCustomImageView call stored.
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
	 * Writes a quality-100 JPEG into the cache folder, creating the folder first and replacing any
	 * file of that name; a null bitmap writes nothing, and I/O errors are only printed.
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
					bitmap = GetPic(_s);
					// cacheFileName is read when the worker runs, not when the load was requested.
					saveFile(bitmap, cacheFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// This is sent whether or not the download worked, so the handler runs once per
				// load.
				Message msg = loadHandler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			}
		});

	}

	/**
	 * Returns null for a malformed URL or for data that does not decode; errors while opening or
	 * reading the stream go to the caller.
	 */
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

	private String Get_Cache_FileName(String _s) {
		String s = _s.replace("\\", "/");
		String _ns = s.substring(s.lastIndexOf("/") + 1);
		return _ns;
	}

	public LinearLayout CreateLinearLayout(Context _content, int _style) {
		LinearLayout _LinearLayout = new LinearLayout(_content);
		// Style 0 gives horizontal; every other value gives vertical.
		if (_style == 0) {
			_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		return _LinearLayout;
	}

	public LinearLayout.LayoutParams CreateLayoutParams(int _weight, int _w,
			int _h, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams _layoutParams;
		// -1 for a width or height means MATCH_PARENT. For example, (1, -1, 80, 0, 0, 0, 0) yields
		// MATCH_PARENT × 80 with weight 1 and no margins.
		if (_w == -1 && _h == -1) {
			_layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else if (_w == -1 && _h != -1) {
			_layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, _h);
		} else if (_w != -1 && _h == -1) {
			_layoutParams = new LinearLayout.LayoutParams(_w,
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			_layoutParams = new LinearLayout.LayoutParams(_w, _h);
		}
		_layoutParams.setMargins(left, top, right, bottom);
		if (_weight != -1) {
			_layoutParams.weight = _weight;
		}
		return _layoutParams;
	}

	/**
	 * The press lowers the given alpha by 40, so 240 shows 200 while held.
	 */
	public ImageView InitCustomImageView(Context _content, String _resources,
			int _w, int _h, final int alpha, final boolean returnFlag) {
		_customImageView = new ImageView(_content);
		_customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		cacheFileName = Get_Cache_FileName(_resources);
		File file = new File(ALBUM_PATH + cacheFileName);
		// With no cache file, the placeholder shows and a background download replaces it.
		// Otherwise the cached file is decoded at once, on this thread.
		if (!file.exists()) {
			_customImageView
					.setImageDrawable(_content
							.getResources()
							.getDrawable(
									R.drawable.abs__activated_background_holo_light));
			LoadPic(_resources);
		} else {
			Bitmap bm = BitmapFactory.decodeFile(ALBUM_PATH + cacheFileName);
			_customImageView.setImageBitmap(bm);
		}

		_layoutParams.width = _w;
		_layoutParams.height = _h;
		_customImageView.setAlpha(alpha);
		View.OnTouchListener listen = new View.OnTouchListener() {
			ImageView _v;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_v = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_v.setAlpha(alpha - 40);
				}
				// Returning true consumes the gesture, so the release also reaches this listener.
				// With false, later events arrive only if the view itself takes the touch.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					_v.setAlpha(alpha);
				}
				return returnFlag;
			}
		};
		_customImageView.setOnTouchListener(listen);
		return _customImageView;
	}

	/**
	 * Same flow, but with the fixed _alpha of 240, dimmed to 220 while pressed.
	 */
	public ImageView InitCustomImageView(Context _content, String _resources,
			int _w, int _h, final boolean returnFlag) {
		_customImageView = new ImageView(_content);
		_customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		cacheFileName = Get_Cache_FileName(_resources);
		File file = new File(ALBUM_PATH + cacheFileName);
		if (!file.exists()) {
			_customImageView
					.setImageDrawable(_content
							.getResources()
							.getDrawable(
									R.drawable.abs__activated_background_holo_light));
			LoadPic(_resources);
		} else {
			Bitmap bm = BitmapFactory.decodeFile(ALBUM_PATH + cacheFileName);
			_customImageView.setImageBitmap(bm);
		}

		_layoutParams.width = _w;
		_layoutParams.height = _h;
		_customImageView.setAlpha(_alpha);
		View.OnTouchListener listen = new View.OnTouchListener() {
			ImageView _v;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_v = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_v.setAlpha(_alpha - 20);
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					_v.setAlpha(_alpha);
				}
				return returnFlag;
			}
		};
		_customImageView.setOnTouchListener(listen);
		return _customImageView;
	}

	/**
	 * Shows a bundled drawable with no cache or download. The view is held in a local variable,
	 * leaving the field and any pending handler delivery as they were.
	 */
	public ImageView InitCustomImageView(Context _content, int _resourcesID,
			int _w, int _h, final boolean returnFlag) {
		ImageView _customImageView = new ImageView(_content);
		_customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_customImageView
				.setImageDrawable(_content.getResources().getDrawable(
						_resourcesID));
		_customImageView.setAlpha(_alpha);
		_layoutParams.width = _w;
		_layoutParams.height = _h;
		View.OnTouchListener listen = new View.OnTouchListener() {
			ImageView _v;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_v = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_v.setAlpha(_alpha - 20);
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					_v.setAlpha(_alpha);
				}
				return returnFlag;
			}
		};
		_customImageView.setOnTouchListener(listen);
		return _customImageView;
	}
}
