/*
 * Shows the signed-in user's avatar, nickname and username and lets the user replace the avatar or
 * open nickname editing. init() creates loadHandler, mUserInfoHandler and mWebService, which
 * onResume and getUserInfo then use. Each resume asks the web service for the user record under
 * code 2000; the reply reaches loadHandler, which parses it into mUserInfoHandler, fills the views
 * and caches nickname and avatar address through BaseTools. Changing the avatar chains the storage
 * permission check, a Matisse picker (request 233) and a UCrop square crop. The cropped file is
 * then shown at once and uploaded from a background thread.
 */
package com.zalbedor.inliuzhou.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GifSizeFilter;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.MyGlideEngine;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebFile;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.XmlHandle.user_info_Handler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Random;

public class EditUserDataActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTopLy;
	private ImageView mLeftBtn;
	private TextView mCenterTxt;
	private ImageView mRightBtn;
	private ImageView mMoreBtn;
	
	private ImageView mAvatarsImg;

	private TextView mNickNameTxt;
	private TextView mNickNameHintTxt;
	private ImageView mNickNameHintImg;
	
	private TextView mUserNameTxt;
	
	private WebService mWebService;
	private RxPermissions rxPermission;
	private Handler loadHandler=null;	
	private user_info_Handler mUserInfoHandler;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 the status bar is made translucent, so the layout draws under it and the
		// spacer sized below must make room.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.activity_user_data);
		
		SoftHideKeyBoardUtil.assistActivity(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// The toptop spacer takes the system status_bar_height dimension as its height; if that
		// resource is not found the height stays 0 and the spacer collapses.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			//获取status_bar_height资源的ID
			int statusHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			//根据资源ID获取响应的尺寸值
			if (resourceId > 0) {
				statusHeight = getResources().getDimensionPixelSize(resourceId);
			}
			RelativeLayout.LayoutParams toptop_params=new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusHeight);
			LinearLayout mTopTopLL=(LinearLayout) this.findViewById(R.id.toptop);
			mTopTopLL.setLayoutParams(toptop_params);				
		}
		
		// Night mode passes false to the light status bar helper and day mode passes true, so
		// status bar icons stay readable against either theme.
		if(Utils.isNightMode(currentNightMode)){
			// 夜间模式
			Utils.setAndroidNativeLightStatusBar(this, false);
		}else{
			// 日间模式
			Utils.setAndroidNativeLightStatusBar(this, true);
		}
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//检查登录
    	mWebService.isLoggedIn();
		// After a crop, onActivityResult sets this flag to false before this resume runs, so
		// exactly one fetch is skipped and the new local avatar is not replaced by server data.
		// The flag is then reset, so later resumes fetch again.
		if(this.needGetUserInfo){
			this.getUserInfo();
		}else{
			this.needGetUserInfo = true;
		}
	}
	
	@Override
	protected void init() {
		getIntent().getExtras();
		// The guard builds the handler, parser, web service and permission helper only once, even
		// if init runs again.
		if(loadHandler==null){
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					// 2000 is the code getUserInfo passes to Get_User, so this case receives the
					// user record reply.
					case 2000:
						int resultcode = msg.arg1;
						if(msg.obj!=null){
							WebServiceInfo info=(WebServiceInfo)msg.obj;
							// State 0 is treated as success; any other state shows the returned
							// text, if any, and closes the screen.
							if(info.state==0){
								mUserInfoHandler.ADD_Object(info.obj);
								String username=mUserInfoHandler._user_info_Config.username;
								String nickname=mUserInfoHandler._user_info_Config.nickname;
								String usertel=mUserInfoHandler._user_info_Config.usertel;
								String userface="";
								if(mUserInfoHandler._user_info_Config.picstring!=null){
									// An avatar value starting with http is used as is; otherwise
									// it is appended to a fixed image base path, e.g. "/a.jpg"
									// becomes that base followed by "/a.jpg".
									if(mUserInfoHandler._user_info_Config.picstring.startsWith("http")){
										userface=mUserInfoHandler._user_info_Config.picstring; 
									}else{
										userface="https://images.example/app_pic/Upload/File/app/face"+mUserInfoHandler._user_info_Config.picstring;
									}
								}
								
								// Runs before the SetValString calls below that cache nickname and
								// userface.
								BaseTools.setSharedPreferences(EditUserDataActivity.this);								
								// 显示昵称
								if(nickname!=null){
									mNickNameTxt.setText(nickname);
									mNickNameHintTxt.setVisibility(View.GONE);
									mNickNameHintImg.setVisibility(View.GONE);
								}else{
									mNickNameTxt.setText("");
									mNickNameHintTxt.setVisibility(View.VISIBLE);
									mNickNameHintImg.setVisibility(View.VISIBLE);
								}
								BaseTools.SetValString("nickname",nickname);
								// 显示用户名
								if(username!=null){
									mUserNameTxt.setText(username);
								}else{
									mUserNameTxt.setText("");
								}
								// 显示头像	
								if(mUserInfoHandler._user_info_Config.picstring!=null){
									// Glide loads only when checkGlideLoad allows it for mContext,
									// but the avatar address is cached either way.
									if(GlideLoadUtils.checkGlideLoad(mContext)){
										Glide.with(mContext).load(userface).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarsImg);
									}									
									BaseTools.SetValString("userface", userface);
								}else{
									if(GlideLoadUtils.checkGlideLoad(mContext)){
										Glide.with(mContext).load(R.drawable.setting_me_avatar).into(mAvatarsImg);
									}
									// Without an avatar the default drawable is shown and the
									// cached userface is set to null.
									BaseTools.SetValString("userface",null);
								}
							}else{
								if(info.obj!=null){
									Toast.makeText(EditUserDataActivity.this, info.obj.toString(), Toast.LENGTH_SHORT).show();
								}
								finish();
							}
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			mUserInfoHandler=new user_info_Handler();
			
			// The web service is bound to loadHandler, so replies to its requests come back to
			// handleMessage above.
			mWebService = new WebService(this,"http://tempuri.org/",loadHandler);
			rxPermission = new RxPermissions(this);
		}
	}
	
	private void initView(){	
		// 顶栏
		mTopLy=(RelativeLayout)this.findViewById(R.id.lay_top);
		// Sizes and margins are fixed design numbers passed to Utils together with mScreenWidth;
		// the top bar uses mode 2, the rows below mode 1.
		Utils.setSize(mTopLy, 2,this.mScreenWidth,360,48);
		
		// 返回按钮       
		mLeftBtn=(ImageView)this.findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2,this.mScreenWidth,29,29);   
		Utils.setMargins(mLeftBtn, 2,this.mScreenWidth,12,0, 10,0);
		mLeftBtn.setOnClickListener(this);
		
		// 中间文本
		mCenterTxt=(TextView)this.findViewById(R.id.txt_center);
		mCenterTxt.setText(getString(R.string.edit_data));
		
		// 右侧按钮
		mRightBtn=(ImageView)this.findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		// The right and more buttons get the click listener but stay hidden, and onClick has no
		// case for them.
		mRightBtn.setVisibility(View.GONE);
		// 右侧按钮（更多）
		mMoreBtn=(ImageView)this.findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);		
		mMoreBtn.setVisibility(View.GONE);
		
		// 头像
		LinearLayout mAvatarsLayout=(LinearLayout) this.findViewById(R.id.lay_avatars);
		Utils.setSize(mAvatarsLayout, 1,this.mScreenWidth,360,92);
		// Tapping the avatar row starts the permission check and picker flow in onClick.
		mAvatarsLayout.setOnClickListener(this);
		TextView mCenterTextView=(TextView)this.findViewById(R.id.txt_avatars);
		Utils.setMargins(mCenterTextView, 1,this.mScreenWidth, 12, 0, 0,0);
		mAvatarsImg =(ImageView)this.findViewById(R.id.img_avatars);
		Utils.setSize(mAvatarsImg, 1,this.mScreenWidth,46,46);
		ImageView mRightImageView=(ImageView)this.findViewById(R.id.img_right);
		Utils.setSize(mRightImageView, 1,this.mScreenWidth,29,29);
		Utils.setMargins(mRightImageView, 1,this.mScreenWidth,12, 0, 12,0);
		
		View avatarsSpaceView=this.findViewById(R.id.line_avatars);
		Utils.setMargins(avatarsSpaceView, 1,this.mScreenWidth,12, 0, 12,0);
		
		// 昵称
		LinearLayout mNickNameLayout=(LinearLayout) this.findViewById(R.id.lay_nickname);
		Utils.setSize(mNickNameLayout, 1,this.mScreenWidth,360,61);
		mNickNameLayout.setOnClickListener(this);
		TextView mNickNameTitle=(TextView)this.findViewById(R.id.txt_title_nickname);
		// A height of -1 is passed for the title labels, unlike the fixed heights elsewhere.
		Utils.setSize(mNickNameTitle, 1,this.mScreenWidth,83,-1);
		Utils.setMargins(mNickNameTitle, 1,this.mScreenWidth, 12, 0, 0,0);
		mNickNameTxt=(TextView)this.findViewById(R.id.edt_nickname);
		Utils.setMargins(mNickNameTxt, 1,this.mScreenWidth,12, 0, 12,0);
		mNickNameHintImg=(ImageView)this.findViewById(R.id.img_dot_nickname);
		Utils.setSize(mNickNameHintImg, 1,this.mScreenWidth,19,19);
		mNickNameHintTxt=(TextView)this.findViewById(R.id.txt_tips_nickname);
		
		ImageView mNickNameRightImageView=(ImageView)this.findViewById(R.id.img_right_nickname);
		Utils.setSize(mNickNameRightImageView, 1,this.mScreenWidth,29,29);
		Utils.setMargins(mNickNameRightImageView, 1,this.mScreenWidth,12, 0, 12,0);
		
		View nickNameSpaceView=this.findViewById(R.id.line_nickname);
		Utils.setMargins(nickNameSpaceView, 1,this.mScreenWidth,12, 0, 12,0);
		
		// 用户名
		LinearLayout mUserNameLayout=(LinearLayout) this.findViewById(R.id.lay_username);
		Utils.setSize(mUserNameLayout, 1,this.mScreenWidth,360,61);
		// onClick has no case for this row, so a tap only reaches the tracking call.
		mUserNameLayout.setOnClickListener(this);
		TextView mUserNameTitle=(TextView)this.findViewById(R.id.txt_title_username);
		Utils.setSize(mUserNameTitle, 1,this.mScreenWidth,83,-1);
		Utils.setMargins(mUserNameTitle, 1,this.mScreenWidth, 12, 0, 0,0);
		mUserNameTxt=(TextView)this.findViewById(R.id.edt_username);
		Utils.setMargins(mUserNameTxt,1,this.mScreenWidth,12, 0, 12,0);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 1 with result code 1 carries a boolean "result" extra: true refetches the user,
		// false closes this screen.
		if(requestCode==1 && resultCode==1 && intent!=null){
			Bundle extras=intent.getExtras();
			if(extras.getBoolean("result")){
				getUserInfo();
			}else{
				finish();
			}
		}else if(requestCode==233 && resultCode==RESULT_OK){
			mSelected = Matisse.obtainResult(intent);
			// Only the first picked image is used; the picker allows one.
			if(mSelected!=null && mSelected.size()>0 && mSelected.get(0)!=null){				
				destination = null;
				Uri sourceUri=mSelected.get(0);
				if(sourceUri!=null){
					// The crop output goes to a file named by BaseTools in the app cache; the crop
					// is forced square and at most 320 by 320 pixels.
					String cacheFile=BaseTools.getFileName(BaseTools.Get_Cache(mContext));
					destination = Uri.fromFile(new File(cacheFile));
					 UCrop.of(sourceUri, destination)
			            .withAspectRatio(1, 1)
			            .withMaxResultSize(320,320)
			            .start(this);			
				}				
			}
		}else if(requestCode==UCrop.REQUEST_CROP && resultCode==RESULT_OK){
			if(this.destination!=null){								
				this.needGetUserInfo=false;
				if(GlideLoadUtils.checkGlideLoad(mContext)){
					Glide.with(mContext).load(this.destination)             
			        .placeholder(R.drawable.avatar)
			        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
			        .into(mAvatarsImg);
				}		        
				// A worker thread is used because Glide's blocking get() must not run on the main
				// thread.
				new Thread(new Runnable() {
			        @Override
			        public void run() {
			        	try{
			        		if(GlideLoadUtils.checkGlideLoad(mContext)){
					        	Bitmap mThumbBitmap = Glide.with(mContext)
					                    .asBitmap()
					                    .load(destination)
			                            .centerCrop()
					                    .into(320, 320)
					                    .get();
					        	WebFile mHttpZxWebFile = new WebFile(EditUserDataActivity.this);
					        	// The hash input joins the time in milliseconds, the user ID and a
					        	// random number from 0 to 9999 as decimal text; time 123456, ID 42
					        	// and random 7 give "123456427".
					        	long mTime=System.currentTimeMillis();
								Random mRandom=new Random();
								String paramString=String.format("%d", mTime)+String.format("%d", mWebService.userID)+String.valueOf(mRandom.nextInt(10000)); 	
								mHttpZxWebFile.CreateHash(paramString,0);
								// The 320 by 320 center-cropped bitmap is posted with 3000 and
								// loadHandler.
								mHttpZxWebFile.PostFile(mThumbBitmap,3000,loadHandler);
			        		}									        	
			        	}catch(Exception expt){}
			        }
				}).start();		
			}	
		}  
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.lay_nickname:
			Intent intent=new Intent();
	        intent.setClass(this,ModNickNameActivity.class);
	        // REORDER_TO_FRONT brings an existing nickname screen forward instead of stacking a
	        // new one; when the user returns here, onResume refetches the nickname.
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intent);
			break;
		case R.id.lay_avatars:	
			// With storage permission already granted the picker opens at once; otherwise a dialog
			// explains the need first, and only its positive button triggers the system request.
			if(rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				choosePics();
			}else{
				MessageDialog msgDlg=new MessageDialog( 
			    		mContext,mScreenWidth,
			        	this.getResources().getString(R.string.permission_title),
			        	this.getResources().getString(R.string.permission_message_storage), 
			        	this.getResources().getString(R.string.permission_posbtn),this.getResources().getString(R.string.permission_negbtn)); 
			    msgDlg.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener(){
			    	@Override
			    	public void posClickListener(String result) {
			    		requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			    	}
			    	
			    	@Override
			    	public void negCliclListener(String result) {}			    	
			    });
			    msgDlg.show();
			}
			break;
		}
		// Tracking runs for every click, including views with no case above.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
	private void choosePics() {
		// Checked again because the permission callback also calls this method.
		if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Matisse.from(EditUserDataActivity.this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true,"com.zalbedor.inliuzhou.fileprovider"))
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)  
                .imageEngine(new MyGlideEngine())
                .forResult(233);
        }
	}

	@SuppressLint("CheckResult")
    private void requestPermissions(String... permissions) {
		// requestEach emits one Permission per requested name. A grant of storage opens the
		// picker. A denial that may still be asked again shows one toast, and a denial with never
		// ask again shows another toast pointing to settings.
		rxPermission
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            	choosePics();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                        	Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                        	
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                        	Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
	
	/**
	 * Crop output URI: written in the 233 branch, then read by the crop branch and its upload
	 * thread.
	 */
	Uri destination;
	/**
	 * Picker result list; only its first entry is used.
	 */
	List<Uri> mSelected;
	/**
	 * False only between a finished crop and the next onResume.
	 */
	private boolean needGetUserInfo=true;
	/**
	 * Asks the service to refresh user info and then requests the user record with code 2000,
	 * whose reply loadHandler parses into mUserInfoHandler.
	 */
	private void getUserInfo(){
 		mWebService.RefreshUserInfo();
		mWebService.Get_User(2000,mUserInfoHandler);
	}
}
