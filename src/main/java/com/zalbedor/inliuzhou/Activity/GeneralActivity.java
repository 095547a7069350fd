/*
 * Settings screen for font size, cache clearing and the push switch. init reads "fontnum" and
 * "ispushon" through BaseTools, calling setSharedPreferences before each read, and initView fills
 * the font label, cache size and switch from the fields those reads set. Changes are written back
 * immediately: the switch listener stores "ispushon", and the font dialog's callback stores
 * "fontnum" and relabels the row through Constant.FontSize. Clearing the cache recomputes and
 * shows the new size.
 */
package com.zalbedor.inliuzhou.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.Constant;
import com.zalbedor.inliuzhou.Utils.DataCleanManager;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.FontDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class GeneralActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTopLy;
	private ImageView mLeftBtn;
	private TextView mCenterTxt;
	private ImageView mRightBtn;
	private ImageView mMoreBtn;
	private TextView mFontTxt;
	private FontDialog mFontDialog;
	private TextView mCacheTxt;
	/**
	 * Index into Constant.FontSize; 1 is used when nothing valid is stored.
	 */
	private int mFontNum = 1;
	/**
	 * Holds whatever the field has when initView runs: true by default, or the stored value once
	 * init has read it.
	 */
	private boolean isPushOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_general);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//获取status_bar_height资源的ID
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int height = 0;
			if (resourceId > 0) {
				//根据资源ID获取响应的尺寸值
				height = getResources().getDimensionPixelSize(resourceId);
			}
			LinearLayout top_top_ly = findViewById(R.id.toptop);
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth(),
					height);
			top_top_ly.setLayoutParams(topParams);
		}

		if (Utils.isNightMode(currentNightMode)) {
			Utils.setAndroidNativeLightStatusBar(this, false);
		} else {
			Utils.setAndroidNativeLightStatusBar(this, true);
		}

		initView();
	}

	@Override
	protected void init() {
		BaseTools.setSharedPreferences(this);
		mFontNum = BaseTools.GetVal("fontnum");
		// GetVal returning -1 is replaced by index 1, so Constant.FontSize is never read at -1.
		if (mFontNum == -1) {
			mFontNum = 1;
		}

		BaseTools.setSharedPreferences(this);
		isPushOn = BaseTools.GetBoolean("ispushon");
		LogUtils.e(null, "isPushOn = " + isPushOn);
	}

	private void initView() {
		mTopLy = findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

		mLeftBtn = findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);

		mCenterTxt = findViewById(R.id.txt_center);
		mCenterTxt.setText("通用");

		mRightBtn = findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);

		mMoreBtn = findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);
		mMoreBtn.setVisibility(View.GONE);

		LinearLayout mFontLy = findViewById(R.id.lay_font);
		Utils.setSize(mFontLy, 1, mScreenWidth, 360, 61);
		mFontLy.setOnClickListener(this);

		TextView mFontTitleTxt = findViewById(R.id.txt_font_title);
		Utils.setMargins(mFontTitleTxt, 1, mScreenWidth, 12, 0, 12, 0);

		mFontTxt = findViewById(R.id.txt_font);
		// The label shows the name at the current index, e.g. FontSize[1] by default.
		mFontTxt.setText(Constant.FontSize[mFontNum]);

		ImageView mFontRightImg = findViewById(R.id.img_right_font);
		Utils.setSize(mFontRightImg, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mFontRightImg, 1, mScreenWidth, 12, 0, 12, 0);

		View mFontLineLy = findViewById(R.id.line_font);
		Utils.setMargins(mFontLineLy, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mCacheLy = findViewById(R.id.lay_cache);
		Utils.setSize(mCacheLy, 1, mScreenWidth, 360, 61);
		mCacheLy.setOnClickListener(this);

		TextView mCacheTitleTxt = findViewById(R.id.txt_cache_title);
		Utils.setMargins(mCacheTitleTxt, 1, mScreenWidth, 12, 0, 12, 0);

		mCacheTxt = findViewById(R.id.txt_cache);

		// If computing the size throws, the label keeps its layout text.
		try {
			mCacheTxt.setText(DataCleanManager.getTotalCacheSize(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView mCacheRightImg = findViewById(R.id.img_right_cache);
		Utils.setSize(mCacheRightImg, 1, mScreenWidth, 29, 29);
		Utils.setMargins(mCacheRightImg, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mPushLy = findViewById(R.id.lay_push);
		Utils.setSize(mPushLy, 1, mScreenWidth, 360, 61);

		TextView mPushTitleTxt = findViewById(R.id.txt_push_title);
		Utils.setMargins(mPushTitleTxt, 1, mScreenWidth, 12, 0, 12, 0);

		Switch mPushSwitch = findViewById(R.id.switch_button);
		// Set before the listener is attached, so loading the stored state does not write it back.
		mPushSwitch.setChecked(isPushOn);
		Utils.setSize(mPushSwitch, 1, mScreenWidth, 40, 20);
		Utils.setMargins(mPushSwitch, 1, mScreenWidth, 12, 0, 22, 0);
		if (Utils.isNightMode(currentNightMode)){
			mPushSwitch.setAlpha(0.7f);
		} else {
			mPushSwitch.setAlpha(1.0f);
		}
		// Every toggle updates the field and stores "ispushon" at once, with no confirm step.
		mPushSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtils.e(null, "isChecked = " + isChecked);
				BaseTools.setSharedPreferences(GeneralActivity.this);
				isPushOn = isChecked;
				BaseTools.SetBoolean("ispushon", isPushOn);
				SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
			}
		});


		TextView mPushHitTxt = findViewById(R.id.txt_push_hit);
		Utils.setMargins(mPushHitTxt, 1, mScreenWidth, 12, 0, 12, 23);

		View mPushLineLy = findViewById(R.id.line_push);
		Utils.setMargins(mPushLineLy, 1, mScreenWidth, 12, 0, 12, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the back button, the cache row and the font row have cases; the push row has no
		// click listener registered.
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.lay_cache:
				clearCache();
				break;
			case R.id.lay_font:
				showFontDialog();
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Clears first, then recomputes the size for the label. The toast is shown even if recomputing
	 * throws.
	 */
	private void clearCache() {
		DataCleanManager.clearAllCache(mContext);

		try {
			mCacheTxt.setText(DataCleanManager.getTotalCacheSize(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		showToast("清理完毕！");
	}

	private void showFontDialog() {
		// A new dialog is built on each tap and seeded with the current index; its callback stores
		// the chosen index and relabels the row.
		mFontDialog = new FontDialog(mContext, mScreenWidth, mFontNum);
		mFontDialog.setOnFontClickListener(new FontDialog.OnFontClickListener() {
			@Override
			public void click(int num) {
				mFontNum = num;
				BaseTools.SetVal("fontnum", mFontNum);
				mFontTxt.setText(Constant.FontSize[mFontNum]);
			}
		});
		mFontDialog.show();
	}
}
