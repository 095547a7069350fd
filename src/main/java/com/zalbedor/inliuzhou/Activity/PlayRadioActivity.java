/*
 * Plays an audio stream whose address comes from the launching intent, using a TXVodPlayer, and
 * shows the cover image both as a rounded icon and as a blurred, dimmed background. init copies
 * nURL and the icon name from the extras, or finishes the activity when nURL is missing. onCreate
 * then lays out the window, and initView loads the images and builds the player through
 * initVideoView before the first playRadio call. The centre button switches between pause and
 * resume. The player listener resets isFistLoad when playback ends or the network drops, so the
 * next tap loads the stream from nURL again.
 */
package com.zalbedor.inliuzhou.Activity;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.MyBlurTransformation;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class PlayRadioActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIconImg,mBtn;
	private ImageView mLeftBtn,mRightBtn,mBackGround;
	private RelativeLayout mTopLy;
	private TextView mCenterTxt;
	private int nID=-999;
	private String nString,nURL;
	/**
	 * A message with what 1 starts playback through playRadio on the main thread; other codes are
	 * ignored.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1){
				playRadio();
			}
			super.handleMessage(msg);
		}
	};
	private TXCloudVideoView mTxView;
	private TXVodPlayer mVodPlayer;
	private String mIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 the status bar is translucent, so the layout would draw under it unless the
		// spacer below is sized to match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Keeps the display awake while this activity is shown, since the screen has nothing to
		// interact with during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play_radio);
		// The toptop spacer takes the system status bar height, falling back to 0 when the
		// platform dimen cannot be found.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int height;
			if (resourceId > 0) {
				height = getResources().getDimensionPixelSize(resourceId);
			}else{
				height=0;
			}
			LinearLayout vg = (LinearLayout) findViewById(R.id.toptop);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),height);
			vg.setLayoutParams(params);
		}
		if (Utils.isNightMode(currentNightMode)) {
			Utils.setAndroidNativeLightStatusBar(this,false);
		}else{
			Utils.setAndroidNativeLightStatusBar(this,true);
		}
		initView();
		// init may already have called finish() for a missing nURL; this check keeps playRadio
		// from calling startPlay with a null address.
		if (!isFinishing()) {
			playRadio();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player and its view are released together here; stopPlay(true) runs before the
		// view's own onDestroy.
		if (mVodPlayer != null) {
			mVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
			mTxView.onDestroy();
		}
	}
	@Override
	protected void init(){
		Bundle bundle=getIntent().getExtras();
		// Only nURL decides success, so nString and mIcon can still be null afterwards. An empty
		// or missing mIcon falls back to the nPic extra.
		if (bundle!=null && bundle.getString("nURL")!=null){
			nString=bundle.getString("nString");
			mIcon=bundle.getString("mIcon");
			if(mIcon==null||mIcon.equals("")){
				mIcon=bundle.getString("nPic");
			}
			nURL=bundle.getString("nURL");
		}else{
			showToast("获取播放地址失败，请重试");
			finish();
		}
	}

	private void initView() {
		mTopLy=(RelativeLayout) findViewById(R.id.lay_top);
		Utils.setSize(mTopLy,2,mScreenWidth,360,48);
		mLeftBtn=(ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
		Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,0,0);
		mLeftBtn.setOnClickListener(this);
		mCenterTxt=(TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText("电台直播");
		mRightBtn=(ImageView) findViewById(R.id.btn_right);
		Utils.setSize(mRightBtn,2,mScreenWidth,58,30);
		Utils.setMargins(mRightBtn,2,mScreenWidth,0,0,12,0);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.INVISIBLE);

		mIconImg=(ImageView)findViewById(R.id.img);
		Utils.setSize(mIconImg,1,mScreenWidth,288,288);
		Utils.setMargins(mIconImg,1,mScreenWidth,0,0,0,65);
		// The icon is loaded with corner radius 15 and no disk cache, and only when an icon name
		// exists and GlideLoadUtils allows a load for this context.
		if(mIcon!=null &&GlideLoadUtils.checkGlideLoad(mContext)){
			Glide.with(mContext)
					.load(Utils.Get_ImageServer_URL(mIcon,(BaseActivity) mContext))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.placeholder(R.drawable.ico_small)
					.transform(new GlideRoundTransform(mContext, 15))
					.into(mIconImg);
		}

		mBackGround=(ImageView) findViewById(R.id.background);
		// The same image is blurred and then applied by hand in the custom target, so the colour
		// filter can be set before it is shown.
		if(mIcon!=null &&GlideLoadUtils.checkGlideLoad(mContext)){
			Glide.with(mContext)
					.load(Utils.Get_ImageServer_URL(mIcon,(BaseActivity) mContext))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.transform(new MyBlurTransformation(mContext,10, 10))
					.into(new CustomTarget<Drawable>() {

						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							Drawable current = resource.getCurrent();
							// The old filter is replaced, and then each channel is multiplied by
							// 211/255, about 0.83, which darkens the blurred picture so the
							// controls stand out.
							current.setColorFilter(new ColorFilter());
							current.setColorFilter(Color.argb(255, 211,211,211),PorterDuff.Mode.MULTIPLY);
							mBackGround.setImageDrawable(current);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		}

		mBtn=(ImageView) findViewById(R.id.btn);
		Utils.setSize(mBtn,1,mScreenWidth,61,61);
		mBtn.setOnClickListener(this);
		// In night mode the icon and button are drawn at 70% opacity.
		if (Utils.isNightMode(currentNightMode)){
			mIconImg.setAlpha(0.7f);
			mBtn.setAlpha(0.7f);
		}else{
			mIconImg.setAlpha(1f);
			mBtn.setAlpha(1f);
		}
		initVideoView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn:
				// The player's own isPlaying state picks the action. A tap while playing pauses;
				// otherwise it either starts the stream or resumes it, depending on isFistLoad.
				if (mVodPlayer.isPlaying()){
					stopRadio();
				}else{
					playRadio();
				}
				break;
			case R.id.btn_right:
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	/**
	 * The first call starts the stream from nURL; later calls resume the paused player. The
	 * listener sets the flag again after a stopPlay, so the next call starts the stream anew.
	 */
	private boolean isFistLoad=true;
	private void playRadio() {
		if (isFistLoad){
			isFistLoad=false;
			mVodPlayer.startPlay(nURL.trim());
			Toast.makeText(mContext.getApplicationContext(), "正在载入", Toast.LENGTH_SHORT).show();
		}else{
			mVodPlayer.resume();
		}
		// The pause icon is shown as soon as play is requested, before the player reports
		// PLAY_EVT_PLAY_BEGIN.
		mBtn.setBackgroundResource(R.drawable.btn_fm_pause);
	}
	private void stopRadio() {
		// pause() keeps the loaded stream and leaves isFistLoad false, so the next playRadio
		// resumes instead of restarting.
		mVodPlayer.pause();
		mBtn.setBackgroundResource(R.drawable.btn_fm_play);
	}

	private void initVideoView() {
		mTxView=(TXCloudVideoView) findViewById(R.id.video_view);
		mVodPlayer = new TXVodPlayer(mContext);
		mVodPlayer.setPlayerView(mTxView);
		mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
		mVodPlayer.setVodListener(new ITXVodPlayListener(){
			@Override
			public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
				if(event==TXLiveConstants.PLAY_EVT_PLAY_BEGIN){//开始播放
					// The stream is audio only, so the video surface is hidden once playback
					// begins and the cover art shows through.
					mTxView.setVisibility(View.GONE);
					mBtn.setBackgroundResource(R.drawable.btn_fm_pause);
				}else if(event==TXLiveConstants.PLAY_EVT_PLAY_END){//播放结束
					// After a stopPlay the player can no longer resume, so isFistLoad is set again
					// to make the next tap call startPlay with nURL.
					mVodPlayer.stopPlay(false); // 停止直播
					isFistLoad=true;
					mBtn.setBackgroundResource(R.drawable.btn_fm_play);
				}else if(event==TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
				}else if(event==TXLiveConstants.PLAY_ERR_NET_DISCONNECT){//网络断开
					mVodPlayer.stopPlay(false); // 停止直播
					isFistLoad=true;
					mBtn.setBackgroundResource(R.drawable.btn_fm_play);
					Toast.makeText(mContext.getApplicationContext(), "网络断开，播放失败！", Toast.LENGTH_SHORT).show();
				}else if(event==TXLiveConstants.PLAY_EVT_PLAY_LOADING){//视频播放loading
					Toast.makeText(mContext.getApplicationContext(), "正在缓冲", Toast.LENGTH_SHORT).show();
				}else if(event==TXLiveConstants.PLAY_EVT_VOD_LOADING_END){//loading结束
					Toast.makeText(mContext.getApplicationContext(), "缓冲完毕", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onNetStatus(TXVodPlayer player, Bundle status) {
			}
		});
	}
}
