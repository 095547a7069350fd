/*
 * Static helpers used across the app: typed access to one preferences file, builders for views and
 * layout params, string formatting, storage and network checks, and bitmap drawing. The static sp
 * and editor fields are shared by every preference getter and setter, and sp must first be set by
 * setSharedPreferences or an Activity overload of GetVal or GetValString. Several other helpers
 * also go through those preferences, including Get_Web_UserCheck, Create_Typeface and the bank id
 * methods, so they carry the same precondition. The static typeface field holds the font most
 * recently loaded by Create_Typeface.
 */
package com.zalbedor.inliuzhou.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.XmlHandle.version_xmlHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTools {

	/**
	 * Builds an explicit intent for the named class in this context's package and reports whether
	 * the package manager can resolve it to an activity.
	 */
	public static boolean isExsitMianActivity(Context context, String className) {
		Intent intent = new Intent();
		intent.setClassName(context, className);
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveActivity(intent, 0);
		if (resolveInfo == null) {
			return false;
		}
		return true;
	}

	public static boolean selfPermissionGranted(Context context,
			String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Checks the permission against the app's own package name, so the result reflects
			// what was granted to this app.
			result = context.getPackageManager().checkPermission(permission,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}

		return result;
	}

	/**
	 * Builds a check string from a 4-character random prefix, the stored user id zero-padded to 10
	 * digits, the stored "password" string and the suffix "AN". For example, random 123456.789 and
	 * userid 42 give "1234" + "0000000042" + password + "AN".
	 */
	public static String Get_Web_UserCheck() {
		int userID = -1;
		Double numTime = Math.random() * 1000000;
		// "%f" always prints six decimals, so the text is longer than 4 characters and the else
		// branch is not reached. A value below 1000 keeps its decimal point in the prefix, for
		// example 12.5 gives "12.5".
		String ranString = String.format("%f", numTime);
		if (ranString.length() > 4) {
			ranString = ranString.substring(0, 4);
		} else {
			ranString = "1111";
		}
		userID = GetVal("userid");
		// A missing id comes back as -1 from GetVal and is sent as 0.
		if (userID == -1) {
			userID = 0;
		}
		String uidString = String.format("%d", userID);
		int lenth = 10 - uidString.length();
		for (int i = 0; i < lenth; i++) {
			uidString = "0" + uidString;
		}
		uidString = ranString + uidString;
		String md5String = GetValString("password");
		// If no password is stored, the null is appended as the text "null".
		uidString = uidString + md5String + "AN";
		return uidString;
	}

	/**
	 * Holo light theme on API 11 and above; older versions get the default builder.
	 */
	public static AlertDialog.Builder Create_AlertDialog(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			return new AlertDialog.Builder(context);
		}
	}

	/**
	 * Loads a font file into the shared typeface field. If loading fails, it deletes the file,
	 * resets the "fontStyle" preference to 0 and clears typeface, so sp must already be set.
	 */
	public static void Create_Typeface(String string) {
		try {
			typeface = Typeface.createFromFile(string);
		} catch (Exception e) {
			File file = new File(string);
			if (file.exists()) {
				file.delete();
			}
			SetVal("fontStyle", 0);
			typeface = null;
		}
	}

	/**
	 * Walks the view tree depth-first and styles every TextView. A null typeFace keeps the current
	 * font, and color -1 keeps the current color. Because -1 is also opaque white, white cannot be
	 * applied through this method. Subpixel rendering is always switched on.
	 */
	public static void setTypeFace(Typeface typeFace, int color,
			ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				setTypeFace(typeFace, color, (ViewGroup) view);
			} else if (view instanceof TextView) {
				TextView textView = (TextView) view;
				if (typeFace != null) {
					textView.setTypeface(typeFace);
				}
				if (color != -1) {
					textView.setTextColor(color);
				}
				// 亚像素文字渲染
				textView.setPaintFlags(textView.getPaintFlags()
						| Paint.SUBPIXEL_TEXT_FLAG);
			}
		}

	}

	/**
	 * Replaces the placeholder text from R.string.imageServer with the param of one configured
	 * image server, picked at random when there is more than one. With no servers, the URL is
	 * returned unchanged.
	 */
	public static String Get_ImageServer_URL(String string, Activity activity) {
		if (version_xmlHandle._version_main.imageServer == null) {
			// Creates the list lazily so the size checks below never see null.
			version_xmlHandle._version_main.imageServer = new ArrayList<>();
		}
		if (version_xmlHandle._version_main.imageServer.size() != 0) {
			if (version_xmlHandle._version_main.imageServer.size() == 1) {
				// replaceAll treats the placeholder as a regex and the param as a replacement
				// pattern, so '.' matches any character and '$' in a param refers to a group.
				string = string.replaceAll(
						activity.getString(R.string.imageServer),
						version_xmlHandle._version_main.imageServer.get(0)
								.param);
			} else {
				Random random = new Random();
				int num = random
						.nextInt(version_xmlHandle._version_main.imageServer
								.size());
				string = string.replaceAll(
						activity.getString(R.string.imageServer),
						version_xmlHandle._version_main.imageServer.get(num)
								.param);
			}

		}
		Log.v("picString", string);
		return string;
	}

	/**
	 * Splits a code into space-separated groups of four: "ABCDEFGHIJ" becomes "ABCD EFGH IJ".
	 * Shorter than four characters, it is returned unchanged, for example "AB". An empty string
	 * gives null, and a null code gives "none".
	 */
	public static String Get_FormatMA(String MA) {
		if (MA == null) {
			return "none";
		}
		int num = MA.length() % 4;
		int m = MA.length() / 4;
		String valString = null;
		for (int i = 0; i < m; i++) {
			if (valString == null) {
				valString = MA.substring(i * 4, (i + 1) * 4);
			} else {
				valString = valString + " " + MA.substring(i * 4, (i + 1) * 4);
			}
		}
		if (num != 0) {
			if (valString != null) {
				MA = valString + " "
						+ MA.substring(m * 4, MA.length());
			}
		} else {
			MA = valString;
		}
		return MA;
	}

	/**
	 * Formats with two decimals and drops a ".00" suffix: 12.5 gives "12.50", 12.0 gives "12", and
	 * exactly 0 gives "0".
	 */
	public static String Get_Price(float price) {
		if (price == 0) {
			return "0";
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String priceString = decimalFormat.format(price);
		priceString = priceString.replace(".00", "");
		return priceString;
	}

	/**
	 * Stores 0 or 2 as given and maps every other id to 3, so the stored value is always 0, 2 or
	 * 3.
	 */
	public static void Set_BankID(int bankID, Activity activity) {
		int val;
		if (bankID == 0) {
			val = 0;
		} else if (bankID == 2) {
			val = 2;
		} else {
			val = 3;
		}
		SetVal("bank_id", val);
	}

	/**
	 * Any stored value outside 0, 2 and 3, including the -1 returned for a missing key, is reset
	 * to 0 and written back before being returned.
	 */
	public static int Get_BankID(Activity activity) {
		int bankID = GetVal("bank_id");
		if (bankID != 0 && bankID != 2 && bankID != 3) {
			bankID = 0;
			SetVal("bank_id", 0);
		}
		return bankID;
	}

	/**
	 * Applies the same normalisation as Get_BankID to the same "bank_id" key.
	 */
	public static int Get_Pay_BankID(Activity activity) {
		int bankID = GetVal("bank_id");
		if (bankID != 0 && bankID != 2 && bankID != 3) {
			bankID = 0;
			SetVal("bank_id", 0);
		}
		return bankID;
	}

	/**
	 * Copies the list by serializing it to memory and reading it back, so the list and all its
	 * elements must be Serializable. On any failure, the stack trace is printed and null is
	 * returned.
	 */
	public static List deepCopy(List src) {
		List dest = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(src);
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			dest = (List) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * Handles two cases. If the text contains a double space, it is trimmed and only the first
	 * remaining double space becomes a newline, so "a  b\tc" gives "a\nb\tc". Otherwise every tab,
	 * CR and LF is removed, so "a\tb\n" gives "ab". Null gives "".
	 */
	public static String replaceBlank(String str) {
		if (str != null) {
			if (str.indexOf("  ") != -1) {
				str = str.trim();
				str = str.replaceFirst("  ", "\n");

			} else {
				Pattern p = Pattern.compile("\t|\r|\n");
				Matcher m = p.matcher(str);
				String dest = m.replaceAll("");
				return dest;
			}
		} else {
			str = "";
		}

		return str;
	}

	/**
	 *
	 * 功 能: 检查当前网络是否可用
	 *
	 * 参 数: context Context
	 * 返回值：isCONNECT
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			// Any exception, such as a missing network-state permission, is logged and treated as
			// not connected.
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/**
	 * Shared by all preference accessors and set once. Later setSharedPreferences calls keep the
	 * first instance.
	 */
	static SharedPreferences sp;
	/**
	 * Replaced on every write. Each setter commits synchronously before returning.
	 */
	static SharedPreferences.Editor editor;

	/**
	 * Deletes everything under root depth-first, children before their directory, but never root
	 * itself. For a plain file, listFiles returns null, so the recursive call on it returns at
	 * once. Delete failures are ignored.
	 */
	private static void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	public final static void setSharedPreferences(Activity activity) {
		if (sp == null) {
			sp = activity.getSharedPreferences("inLiuzhou",
					activity.MODE_PRIVATE);
		}
	}

	/**
	 * Returns -1 for a missing key. Throws NullPointerException if sp was never set.
	 */
	public final static int GetVal(String key) {
		return sp.getInt(key, -1);
	}

	public final static boolean GetBoolean(String key) {
		// A missing boolean key reads as true.
		return sp.getBoolean(key, true);
	}

	public final static void SetBoolean(String key, boolean val) {
		editor = sp.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Same as GetVal(key), but first opens the "inLiuzhou" preferences from the activity when sp
	 * is still unset.
	 */
	public final static int GetVal(String key, Activity activity) {
		if (sp == null) {
			sp = activity.getSharedPreferences("inLiuzhou",
					activity.MODE_PRIVATE);
		}
		return sp.getInt(key, -1);
	}

	public final static void SetVal(String key, int val) {
		editor = sp.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public final static String GetValString(String key) {
		// A missing string key reads as null.
		return sp.getString(key, null);
	}

	public final static String GetValString(String key, Activity activity) {
		if (sp == null) {
			sp = activity.getSharedPreferences("inLiuzhou",
					activity.MODE_PRIVATE);
		}
		return sp.getString(key, null);
	}

	public final static void SetValString(String key, String val) {
		editor = sp.edit();
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * -1 for gravity or any margin leaves the LinearLayout default. Width and height are passed
	 * through unchanged.
	 */
	public static void SetLayoutParams(View view, int width, int height,
			int Gravity, int topMargin, int bottomMargin, int leftMargin,
			int rightMargin) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		if (Gravity != -1) {
			layoutParams.gravity = Gravity;
		}
		if (topMargin != -1) {
			layoutParams.topMargin = topMargin;
		}
		if (bottomMargin != -1) {
			layoutParams.bottomMargin = bottomMargin;
		}
		if (leftMargin != -1) {
			layoutParams.leftMargin = leftMargin;
		}
		if (rightMargin != -1) {
			layoutParams.rightMargin = rightMargin;
		}
		view.setLayoutParams(layoutParams);
	}

	public final static int getWindowsWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		return width;
	}

	public final static int getWindowsHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}

	public static LinearLayout CreateLinearLayout(Context context,
			int Orientation) {
		LinearLayout linearLayout = new LinearLayout(context);
		if (Orientation == 0) {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		return linearLayout;
	}

	/**
	 * -1 for width or height means FILL_PARENT. A 0 paired with a -1 on the other side means
	 * WRAP_CONTENT. For example, (-1, 0) gives FILL_PARENT by WRAP_CONTENT, while (0, 50) gives 0
	 * by 50 because both values are set. Gravity is always CENTER, and weight -1 keeps the
	 * default.
	 */
	public static LayoutParams CreateLayoutParams(int weight, int width,
			int height, int left, int top, int right, int bottom) {
		LayoutParams layoutParams;
		if (width == -1 && height == -1) {
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		} else {
			if (width == -1 && height != -1) {
				if (height == 0) {
					layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
							height);
				}
			} else {
				if (width != -1 && height == -1) {
					if (width == 0) {
						layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.FILL_PARENT);
					} else {
						layoutParams = new LayoutParams(width,
								LayoutParams.FILL_PARENT);
					}
				} else {
					layoutParams = new LayoutParams(width, height);
				}
			}
		}
		layoutParams.setMargins(left, top, right, bottom);
		layoutParams.gravity = Gravity.CENTER;
		if (weight != -1) {
			layoutParams.weight = weight;
		}
		return layoutParams;
	}

	
	/**
	 * layoutType 0 builds LinearLayout params, 1 builds FrameLayout params, 2 builds
	 * RelativeLayout params, and any other value gives null, so callers cast the result. In all
	 * three branches, -1 means FILL_PARENT, but only the Relative branch maps 0 to WRAP_CONTENT.
	 */
	public static Object CreateLayoutParams(int layoutType,int weight, int width,
			int height, int left, int top, int right, int bottom) {
		if( layoutType == 0 ){
			LinearLayout.LayoutParams layoutParams;
			if( width == -1 && height == -1 ){
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			}else if( width == -1 && height != -1 ){
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
			}else if( width != -1 && height == -1 ){
				layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
			}else{
				layoutParams = new LinearLayout.LayoutParams(width, height);
			}
			layoutParams.setMargins(left, top, right, bottom);
			layoutParams.gravity = Gravity.CENTER;
			if( weight != -1 ){
				layoutParams.weight = weight;
			}
			return layoutParams;
		}else if(layoutType == 1){
			FrameLayout.LayoutParams frameParams;
			if( width == -1 && height == -1 ){
				frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			}else if( width == -1 && height != -1 ){
				frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
			}else if( width != -1 && height == -1 ){
				frameParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.FILL_PARENT);
			}else{
				frameParams = new FrameLayout.LayoutParams(width, height);
			}
			// Frame params take margins and CENTER gravity, but the weight argument is ignored.
			frameParams.setMargins(left, top, right, bottom);
			frameParams.gravity = Gravity.CENTER;
			return frameParams;
		}else if( layoutType == 2 ){
			RelativeLayout.LayoutParams relativeParam;
			if( width == -1 && height == -1 ){
				relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			}else if( width == -1 && height != -1 ){
				if( height == 0 ){
					relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}else{
					relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
				}
			}else if( width != -1 && height == -1 ){
				if( width == 0 ){
					relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
				}else{
					relativeParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.FILL_PARENT);
				}
			}else{
				relativeParam = new RelativeLayout.LayoutParams(width, height);
			}
			// Relative params get margins only. Gravity and weight are not applied.
			relativeParam.setMargins(left, top, right, bottom);
			return relativeParam;
		}else{
			return null;
		}
	}

	
	/**
	 * Picks the external cache directory when storage is mounted, otherwise the internal cache
	 * directory. Returns null if that directory is null or has less than 5 MiB (5,242,880 bytes)
	 * available.
	 */
	public static String Get_Cache(Context context) {
		File filesDir;
		if (existSDcard()) {
			filesDir = context.getExternalCacheDir();
		} else {
			filesDir = context.getCacheDir();
		}
		if (filesDir == null) {
			return null;
		}
		LogUtils.e(null, "filesDir.getPath() = " + filesDir.getPath());
		StatFs statFs = new StatFs(filesDir.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		long availableSpare = (blocks * blockSize);
		if (availableSpare < 5 * 1024 * 1024) {
			return null;
		}
		return filesDir.getPath();
	}

	/**
	 * Picks a random number in 1..HHmmss as the name, retrying until path + number + ".res" does
	 * not exist. At 09:30:15 the bound is 93015. path is joined directly, so it must end with a
	 * separator.
	 */
	public static String getFileName(String path) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmmss",
				Locale.getDefault());
		String date = sDateFormat.format(Calendar.getInstance().getTime());
		// Math.max keeps the bound at least 1, because nextInt needs a positive argument. At
		// 00:00:00 the only candidate is "1".
		Integer maxId = Math.max(1, new Integer(date));
		String ran = null;
		Random random = new Random();
		ran = String.format("%d", random.nextInt(maxId) + 1);
		while (true) {
			File file = new File(path + ran + ".res");
			if (file.exists()) {
				ran = String.format("%d", random.nextInt(maxId) + 1);
			} else {
				break;
			}
		}
		return path + ran + ".res";
	}

	/**
	 * Like Get_Cache, but uses the files directory, returns null for a null context, and requires
	 * 10 MiB (10,485,760 bytes) free.
	 */
	public static String Get_Cache_FilePath(Context context) {
		if (context == null) {
			return null;
		}
		File filesDir;
		if (existSDcard()) {
			filesDir = context.getExternalFilesDir(null);
		} else {
			filesDir = context.getFilesDir();
		}
		if (filesDir == null) {
			return null;
		}
		StatFs statFs = new StatFs(filesDir.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		long availableSpare = (blocks * blockSize);
		if (availableSpare < 10 * 1024 * 1024) {
			return null;
		}
		return filesDir.getPath();
	}

	/**
	 * A read-only mount reports a different state, so it counts as absent here.
	 */
	public static boolean existSDcard() {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pressed image is drawn 100 alpha units lighter until release or cancel, for example 255
	 * drops to 155. When returnFlag is true, the touch is consumed, so the view's own touch
	 * handling and click listeners do not receive it.
	 */
	public static ImageView CreateCustomImageView(Context context,int alpha,boolean returnFlag){
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAlpha(alpha);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			ImageView view;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setAlpha(alpha-100);
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setAlpha(alpha);
				}
				return returnFlag;
			}
		});
		return imageView;
	}
	
	/**
	 * Cuts a circle out of the bitmap. A black disc of radius width/2 is centred at (radius,
	 * radius), and SRC_IN then keeps only the bitmap pixels inside it. A 100x100 bitmap gives a
	 * radius-50 disc at (50, 50), and the corners stay transparent.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int width,
			int height) {
		Paint paint = new Paint();

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		float radius = bitmap.getWidth() / 2;
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, src, paint);
		return output;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, which is 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to
		// 10.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Logs the URL and returns it as given.
	 */
	public static String PicStringHelper(String url, int picWidth) {
		LogUtils.e("PicStringHelper", "22222 = " + url);
		return url;
	}

	public static void create_Nofification(Context context, String jsonString,bundle_main _bundle_main){
	}
	
	public static void open_Intent(Context context,Class className,Bundle bundle) {
	}
	
	
	/**
	 * Set by Create_Typeface and null after a failed load, so callers must handle null.
	 */
	public static Typeface typeface;
}
