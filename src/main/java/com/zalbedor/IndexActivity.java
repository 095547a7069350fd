/*
 * Runs the splash screen: it compares the server's version record with the installed versionName,
 * then either offers an update or shows a logo for a set time before opening MainActivity. The
 * work is driven by loadHandler. main_run posts code 500, which picks between the update dialog
 * (code 0) and the logo path (code 200), and code 4 carries download progress. An accepted update
 * runs FileLoadTask, which downloads an APK, checks that its package and signatures match this
 * app, and only then hands it to the system installer. The last logo URL is kept under the
 * LogoString key so the next launch can show it at once.
 */
package com.zalbedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalbedor.XmlHandler.user_post_board_Handler;
import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.XmlHandler.webapp_Handler;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.android_WebService;
import com.zalbedor.tools.inLiuzhou_global;
import com.umeng.message.PushAgent;

import io.vov.vitamio.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class IndexActivity extends Activity implements inLiuzhou_interface {
	//Webservice handler
	version_xmlHandle handler;
	webapp_Handler webapphandler;
	user_post_board_Handler postBoardhandler;
	
	//Image handler
	ImageView logoview;
	/**
	 * Holds the bitmap set by LoadBG for the first logo; onDestroy recycles it.
	 */
	Bitmap bitmap;
	/**
	 * Loads bitmaps by URL or by resource id. It is created in onCreate with the "/cacheImage/"
	 * directory, before LoadBG uses it.
	 */
	CacheImage cacheImage;
	
	//download handler
	ProgressDialog prDialog;

	/**
	 * Runs on the thread that created the activity, so the progress messages FileLoadTask posts
	 * from its background thread update prDialog here.
	 */
	Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 is the update prompt. Confirm downloads inside the app through initLoadDown,
			// the neutral button opens the version URL in a viewer and closes this activity, and
			// the negative button just closes it.
			case 0:
				Dialog dialog = new AlertDialog.Builder(IndexActivity.this).setTitle(
				// 设置标题。
								getTitle()).setMessage(
				// 设置提示消息。
								version_xmlHandle._version_main.version.describe)
				// 设置确定按钮和事件监听器。
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.v("appdev", "update");
										initLoadDown();
									}
								}).setNeutralButton("官网下载", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
								Log.v("handler.version.url", version_xmlHandle._version_main.version.url);
								Uri uri = Uri.parse(version_xmlHandle._version_main.version.url);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
								startActivity(intent);
								IndexActivity.this.finish();
				            }
				        })
						.setNegativeButton("退出",
				        		new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                    	IndexActivity.this.finish();                                  
				                }
				        })
				        .create();
					// Touches outside the dialog do not dismiss it; one of the three buttons is
					// expected to end it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				// Code 200 shows the logo and starts the splash timer. msg.obj is a cache_main or
				// null. The code 200 messages posted in this class carry no obj, so they go
				// straight to the timer with the logo LoadBG already set.
				case 200:
					cache_main _cache = (cache_main) msg.obj;
					if(_cache == null){
						Log.v("111111111111111", "start");
					}else{
						
						// A failed fetch puts the launcher icon on the target view; logoview
						// itself is replaced only when a bitmap arrived.
						if (_cache.bitmap == null) {
		                    _cache.imageview.setImageDrawable(getResources().getDrawable(
		                            R.drawable.ic_launcher));
		                } else {
		                	_cache.imageview.setImageBitmap(_cache.bitmap);
		                }							
						Bitmap bitmap = _cache.bitmap;
						if(bitmap != null){
							logoview.setImageBitmap(bitmap);
						}
					}
					// Alpha stays at 1 from start to end, so the animation changes nothing on
					// screen and acts only as a timer of pic_time milliseconds.
					AlphaAnimation start_anima = new AlphaAnimation(1f, 1f); 
					// When the server names an activity in open_Class, tapping the logo opens it
					// on top of MainActivity through open_Intent(1). Otherwise the logo has no
					// click action.
					if(handler._version_main.open_Class!=null){
						logoview.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									open_Intent(1);
								}
							});						
					}
					start_anima.setDuration(handler._version_main.pic_time);
					logoview.startAnimation(start_anima);
					start_anima.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// When the timer ends, MainActivity opens and the splash finishes.
							open_Intent(0);
						}

					});
					break;
                // Code 4: arg1 holds the bytes read so far and arg2 the content length the server
                // reported.
                case 4:
                	int curpos = msg.arg1;
                	int total = msg.arg2;
                	// Percent for the 0..100 bar: 512 of 2048 bytes gives 25.0, which rounds to
                	// 25.
                	double d = (double) curpos / (double) total * 100;                
                    int i = (int) Math.round(d);
                    prDialog.setProgress(i);
					break;
				// Code 500 decides the startup path once the version record is loaded.
				case 500:
					// With no version entry there is no update check, so it goes straight to the
					// splash timer.
					if(handler._version_main.version==null)
					{
						Message __msg = loadHandler.obtainMessage();
						__msg.what = 200;
						__msg.sendToTarget();
						break;
					}
					String version = handler._version_main.version.version;
					if(version != null){
						// Any difference from the installed versionName opens the update dialog.
						// This includes a null from getVersionName, since equals(null) is false.
						if(!(version.equals(getVersionName()))){
							
							Message msg_ = loadHandler.obtainMessage();
							msg_.what = 0;
							msg_.sendToTarget();									
						}else{
							// Same version, so choose the logo source. The branches below either
							// fetch an image through cacheImage, passing loadHandler so the result
							// can come back here, or post code 200 directly to run the timer on
							// the current logo.
							String Org_LogString = BaseTools.GetValString("LogoString");
							if(handler._version_main.version.picURL != null)
							{
								if(Org_LogString == null){
									BaseTools.SetValString("LogoString",handler._version_main.version.picURL);
									cacheImage.Get_PicString(handler._version_main.version.picURL, logoview, loadHandler);
								}
								else if(Org_LogString != handler._version_main.version.picURL){
									BaseTools.SetValString("LogoString",handler._version_main.version.picURL);
									cacheImage.Get_PicString(handler._version_main.version.picURL, logoview, loadHandler);
								}
							}else{
								if(Org_LogString == null){
									Message __msg = loadHandler.obtainMessage();
									__msg.what = 200;
									__msg.sendToTarget();
								}
								else{
									cacheImage.Get_PicString(Org_LogString, logoview, loadHandler);
								}
							}								
						}
					}else{
						// With no version string, the update check is skipped and the splash timer
						// starts.
						Message __msg = loadHandler.obtainMessage();
						__msg.what = 200;
						__msg.sendToTarget();
					}
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Reads the versionName of this installed package. Any lookup failure yields null, which code
	 * 500 treats as a version mismatch.
	 */
	private String getVersionName()
	{
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String curVersionName;
		try
		{
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			curVersionName = packInfo.versionName;
			return curVersionName;
		} catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * Accepts the APK only if it parses, carries signatures and declares this app's package name,
	 * and its signature array equals the installed app's element by element in the same order. Any
	 * missing piece or lookup failure returns false.
	 */
	private boolean isSignedLikeThisApp(File apk)
	{
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo ownInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	/**
	 * Always starts MainActivity. With val 1 it also starts the server-named open_Class activity
	 * on top, with the nID, nURL, nString and nPic extras. The splash then finishes, so Back does
	 * not return to it.
	 */
	private void open_Intent(int val){
		Intent it = new Intent();
		it.setClass(IndexActivity.this, MainActivity.class);
		startActivity(it);
		
		if(val ==1)
		{
			Intent it_1 = new Intent();
			Bundle bundle_1 = new Bundle();
			it_1.setClassName(IndexActivity.this, handler._version_main.open_Class);
			bundle_1.putInt("nID",handler._version_main.nID);
			bundle_1.putString("nURL",handler._version_main.nURL);
			bundle_1.putString("nString",handler._version_main.nString);
			bundle_1.putString("nPic",handler._version_main.nPic);
			it_1.putExtras(bundle_1);
			startActivity(it_1);
			
		}
		finish();
	}
	/**
	 * Sets the layout, locks portrait and goes full screen first. BaseTools.init runs before the
	 * BaseTools reads below. When autoLogin is 0, clearUser runs on each launch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalbedor.inLiuzhou.R.layout.index_main);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(); 
		cacheImage = new CacheImage("/cacheImage/", IndexActivity.this);
		logoview = (ImageView) findViewById(com.zalbedor.inLiuzhou.R.id.logoview);
		
		BaseTools.init(this);
		if(BaseTools.GetVal("autoLogin") == 0){
        	android_WebService android_web =
                    new android_WebService("http://tempuri.org/",null);
        	android_web.clearUser();
		}
		
		// Shows the last saved logo, or the bundled one, at once, before any network result
		// arrives.
		LoadBG(BaseTools.GetValString("LogoString"));
		
		// Passes this activity as the inLiuzhou_interface callback; main_run below posts code 500.
		inLiuzhou_global _global = new inLiuzhou_global();
		_global.init(this,this);

	}
	@Override
	protected void onDestroy() {
		// Recycles the LoadBG bitmap unless it is already recycled, before super.onDestroy.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
	private void init(){

	}
	/**
	 * Builds a 0..100 horizontal progress dialog that matches the percentages from code 4, then
	 * starts FileLoadTask on the version's apk URL. Back can cancel the dialog, but a touch
	 * outside cannot.
	 */
	private void initLoadDown(){
		prDialog = new ProgressDialog(this);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setMessage(this.getTitle()+handler._version_main.version.version+"正在下载中..");
		prDialog.setIcon(R.drawable.ic_launcher);
		prDialog.setMax(100);
		prDialog.setIndeterminate(false);
		prDialog.setCancelable(true);
		prDialog.setCanceledOnTouchOutside(false);
		prDialog.show();
		FileLoadTask fileload = new FileLoadTask(handler._version_main.version.apk,prDialog);
		fileload.execute();
	}
	/**
	 * Posts the message rather than acting directly, so the version decision runs on loadHandler's
	 * thread whatever thread main_run is called from.
	 */
	private void LoadMain(){
		Message msg = loadHandler.obtainMessage();
		msg.what = 500;
		msg.sendToTarget();					
	}
	      
	/**
	 * Downloads the APK at s to updata.apk in this app's private files directory. It posts a code 4 message
	 * for each chunk read, of up to 1024 bytes. Install starts only after the signature check.
	 */
	public class FileLoadTask extends AsyncTask<Void, Void, Void>
	{
		private String s;
		/**
		 * The task dismisses this dialog on success, on signature failure and on an I/O error.
		 */
		private ProgressDialog p;
		public FileLoadTask(String _s,ProgressDialog _p){
			s = _s;
			p = _p;
		}
		@Override
		protected Void doInBackground(Void... Params)
		{
			try
			{
				// Goes on only when external storage is mounted, although the file is written to
				// internal storage. Otherwise only noSD is logged.
				String state = Environment.getExternalStorageState();  
		        if (state.equals(Environment.MEDIA_MOUNTED)) {
					URL url = new URL(s);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Sets a connect timeout of 5000 ms. The content length is read before the
					// stream and sent as the total with each progress message.
					conn.setConnectTimeout(5 * 1000);
					int max = conn.getContentLength();
					
					InputStream is = conn.getInputStream();
					File file = new File(getFilesDir(), "updata.apk");
					// Removes an updata.apk left by an earlier attempt before the new download is
					// written.
					if(file.exists())
					{
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while((len = bis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
						total += len;
						// Sends one code 4 message per chunk. After three 1024-byte reads of a
						// 3072-byte file, arg1 and arg2 are both 3072, so the bar reaches 100.
						Message msg = loadHandler.obtainMessage();
						msg.what = 4;
						msg.arg2 = max;
						msg.arg1 = total;
						msg.sendToTarget();
					}
					fos.close();
					bis.close();
					is.close();
					// The signature check runs after the streams are closed, so the whole file is
					// on disk. A mismatch deletes the file, and it never reaches the installer.
					if(!isSignedLikeThisApp(file))
					{
						Log.v("error", "apk");
						file.delete();
						p.dismiss();
						return null;
					}
					// Makes the file world-readable so the package installer, which runs in
					// another process, can open a file in this app's private directory.
					file.setReadable(true, false);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);  
			        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			        startActivity(intent);
			        p.dismiss();
			        IndexActivity.this.finish();
					
				}
				else
				{
					Log.v("error", "noSD");
				}
		        publishProgress();
				
			} catch(IOException e)
			{
				// A network or file error dismisses the progress dialog and posts code 0 again, so
				// the update dialog comes back for another try.
				Log.v("error", "download");
				p.dismiss();
				Message msg = loadHandler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}
			return null;
		}
		@Override
		public void onProgressUpdate(Void... Params){         

		}
	}
	/**
	 * Sets logoview from the cached image named by picString. A null name or a failed load falls
	 * back to the bundled logo resource, and logoview is set on every path.
	 */
	private void LoadBG(String picString)
	{
		bitmap = null;
		if(picString != null){
			bitmap = cacheImage.LoadBitmap(picString);
			if(bitmap!=null){
			    logoview.setImageBitmap(bitmap);
			}else{
				bitmap = cacheImage.LoadBitmap(com.zalbedor.inLiuzhou.R.drawable.logo);
				logoview.setImageBitmap(bitmap);
			}
		}else{
			bitmap = cacheImage.LoadBitmap(com.zalbedor.inLiuzhou.R.drawable.logo);
		    logoview.setImageBitmap(bitmap);
		}
	}
	/**
	 * Callback from inLiuzhou_global that starts the version decision through code 500.
	 */
	@Override
	public void main_run() {
		LoadMain();
	}

	@Override
	public void reload(int val) {
		
	}

	@Override
	public void show_tips(String _s, bundle_main openURL) {
		
	}

	@Override
	public void hide_waiting() {
		
	}
	
}
