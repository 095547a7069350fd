/*
 * Lets the user change the account password through a three-field form and a web-service call.
 * onCreate reads the isWX flag, fits the status-bar spacer and builds the views, and init creates
 * the reply Handler and the WebService bound to it. Each edit reruns checkEditView, which styles
 * the submit button. A tap runs modPassWord, which validates the input, keeps the UserMd5 form of
 * the new password in mNewPwd and sends the request with message code 2000. The Handler shows the
 * reply text and, on state 0, saves mNewPwd under "password" and closes the screen.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.md5;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码界面
 */

public class ModPassWordActivity extends BaseActivity implements View.OnClickListener{

	/** 顶部区域 */
	private RelativeLayout mTopLy;

	/** 左边的按钮 */
	private ImageView mLeftBtn;

	/** 中间的文字 */
	private TextView mCenterTxt;

	/** 右边的按钮 */
	private ImageView mRightBtn;

	/** 更多的按钮 */
	private ImageView mMoreBtn;

	private EditText mOldPwdEdt;

	private EditText mNewPwdEdt;

	private EditText mCheckPwdEdt;

	/** 提交按钮 */
	private Button mSubmitBtn;

	/** 加载WebService的对象 */
	private WebService mWebService;

	/** 加载数据的句柄 */
	private Handler loadHandler = null;

	/** 输入法管理器 */
	private InputMethodManager mInputMethodManager;

	/**
	 * Holds the UserMd5 form of the new password between modPassWord and the reply Handler. A
	 * non-zero reply state resets it to null, so a failed attempt is not written to preferences.
	 */
	private String mNewPwd;

	/**
	 * Holds 1 or 0 once onCreate has run. 1 hides the old-password row, and modPassWord then uses
	 * the saved password in place of a typed one.
	 */
	public int isWX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Preferences must be bound before GetVal reads the flag. Any stored value other than 1 is
		// folded to 0, so 2 or -1 both become 0 and later code only tests isWX == 1.
		BaseTools.setSharedPreferences(ModPassWordActivity.this);
		isWX = BaseTools.GetVal("isWX");
		if(isWX!=1){
			isWX = 0;
		}
		LogUtils.e(null,"isWX = "+isWX);
		setContentView(R.layout.activity_mod_password);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The translucent flag above lets content start under the status bar, so the toptop spacer
		// is given the system status_bar_height. If that resource is not found, resourceId stays 0
		// and the spacer gets height 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.toptop);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), result);
			linearLayout.setLayoutParams(linearParams);
		}
		if (Utils.isNightMode(currentNightMode)){
			Utils.setAndroidNativeLightStatusBar(ModPassWordActivity.this,false);
		} else {
			Utils.setAndroidNativeLightStatusBar(ModPassWordActivity.this,true);
		}
		initView();
	}

	@Override
	protected void init() {
		// mInputMethodManager and mWebService are created here. initView's delayed keyboard task
		// and onClick both dereference them, so init must have run before those. The null check
		// keeps one Handler and one WebService across repeated calls.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (loadHandler == null) {
			loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// 2000 is the message code that modPassWord passes to Mod_User_Password,
						// so the reply arrives here with a WebServiceInfo in msg.obj. A null
						// msg.obj is ignored.
						case 2000:
							if (msg.obj != null) {
								WebServiceInfo mWebServiceInfo = (WebServiceInfo) msg.obj;
								if (mWebServiceInfo.obj != null) {
									showToast(mWebServiceInfo.obj.toString());
								}
								// A non-zero state is a failure: the server text has already been
								// shown, mNewPwd is dropped and the screen stays open for another
								// try. State 0 writes mNewPwd over "password" before finishing, so
								// the isWX branch of modPassWord later sends that value as the old
								// password.
								if (mWebServiceInfo.state != 0) {
									if (mNewPwd != null) {
										mNewPwd = null;
									}
								} else {
									if (mNewPwd != null) {
										BaseTools.setSharedPreferences(ModPassWordActivity.this);
										BaseTools.SetValString("password", mNewPwd);
									}
									finish();
								}
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
			mWebService = new WebService(ModPassWordActivity.this, "http://tempuri.org/", loadHandler);
		}
	}

	private void initView() {
		mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
		mLeftBtn = (ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);
		mCenterTxt = (TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText("修改密码");
		mRightBtn = (ImageView) findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mMoreBtn = (ImageView) findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);
		mMoreBtn.setVisibility(View.GONE);

		LinearLayout mLayOldPwd = (LinearLayout) findViewById(R.id.lay_old_pwd);
		Utils.setSize(mLayOldPwd, 1, mScreenWidth, 360, 61);
		if(isWX == 1) {
			mLayOldPwd.setVisibility(View.GONE);
		}
		TextView mTxtTitleOldPwd = (TextView) findViewById(R.id.txt_title_old_pwd);
		Utils.setSize(mTxtTitleOldPwd, 1, mScreenWidth, 83, -1);
		Utils.setMargins(mTxtTitleOldPwd, 1, mScreenWidth, 12, 0 ,0, 0);
		mOldPwdEdt = (EditText) findViewById(R.id.edt_old_pwd);
		Utils.setMargins(mOldPwdEdt, 1, mScreenWidth, 12, 0, 12, 0);
		// The keyboard request waits 500 ms and runs on the Timer's own thread, not on the UI
		// thread.
		mOldPwdEdt.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mOldPwdEdt, 0);
			}
		}, 500);
		mOldPwdEdt.addTextChangedListener(mTextWatcher);
		View mLineOldPwd = findViewById(R.id.line_old_pwd);
		Utils.setMargins(mLineOldPwd, 1, mScreenWidth, 12, 0, 12, 0);

		LinearLayout mLayNewPwd = (LinearLayout) findViewById(R.id.lay_new_pwd);
		Utils.setSize(mLayNewPwd, 1, mScreenWidth, 360, 61);
		TextView mTxtTitleNewPwd = (TextView) findViewById(R.id.txt_title_new_pwd);
		Utils.setSize(mTxtTitleNewPwd, 1, mScreenWidth, 83, -1);
		Utils.setMargins(mTxtTitleNewPwd, 1, mScreenWidth, 12, 0, 0, 0);
		mNewPwdEdt = (EditText) findViewById(R.id.edt_new_pwd);
		Utils.setMargins(mNewPwdEdt, 1, mScreenWidth, 12, 0, 12, 0);
		mNewPwdEdt.addTextChangedListener(mTextWatcher);
		View mLineNewPwd = findViewById(R.id.line_new_pwd);
		Utils.setMargins(mLineNewPwd, 1, mScreenWidth, 12, 0, 12, 0);

		TextView mPasswordRulesTxt = (TextView) findViewById(R.id.password_rules_txt);
		Utils.setMargins(mPasswordRulesTxt, 1, mScreenWidth, 12, 12, 12, 12);

		LinearLayout mLayCheckPwd = (LinearLayout) findViewById(R.id.lay_check_pwd);
		Utils.setSize(mLayCheckPwd, 1, mScreenWidth, 360, 61);
		TextView mTxtTitleCheckPwd = (TextView) findViewById(R.id.txt_title_check_pwd);
		Utils.setSize(mTxtTitleCheckPwd, 1, mScreenWidth, 83, -1);
		Utils.setMargins(mTxtTitleCheckPwd, 1, mScreenWidth, 12, 0, 0, 0);
		mCheckPwdEdt = (EditText) findViewById(R.id.edt_check_pwd);
		Utils.setMargins(mCheckPwdEdt, 1, mScreenWidth, 12, 0, 12, 0);
		mCheckPwdEdt.addTextChangedListener(mTextWatcher);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		// The button starts in the same look that checkEditView uses for incomplete input.
		// setOnClickListener below still makes it clickable, so until the first text change a tap
		// reaches modPassWord, which repeats the checks itself.
		if (Utils.isNightMode(currentNightMode)){
			mSubmitBtn.setTextColor(Color.argb(255,179,179,179));
			mSubmitBtn.setBackgroundColor(Color.argb(255,38,38,38));
		} else {
			mSubmitBtn.setTextColor(Color.argb(255,128,128,128));
			mSubmitBtn.setBackgroundColor(Color.argb(255,231,231,231));
		}
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * All three fields share this watcher, so a change in any of them re-evaluates the whole form.
	 * Only onTextChanged does anything.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkEditView();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Enables submit only when every required field is non-empty: new and confirm when isWX is 1,
	 * and old, new and confirm otherwise. Text is not trimmed here, so a field holding only spaces
	 * counts as filled; modPassWord's trimmed checks catch it later. Night mode uses dimmer text
	 * and a background alpha of 179 out of 255.
	 */
	private void checkEditView() {
		if(isWX == 1) {
			if (!mNewPwdEdt.getText().toString().equals("") &&
					!mCheckPwdEdt.getText().toString().equals("")) {
				mSubmitBtn.setClickable(true);
				mSubmitBtn.setBackgroundResource(R.drawable.bg_btn_exit);
				if (Utils.isNightMode(currentNightMode)) {
					mSubmitBtn.setTextColor(Color.argb(255, 231, 231, 231));
					mSubmitBtn.getBackground().setAlpha(179);
				} else {
					mSubmitBtn.setTextColor(Color.argb(255, 255, 255, 255));
					mSubmitBtn.getBackground().setAlpha(255);
				}
			} else {
				mSubmitBtn.setClickable(false);
				if (Utils.isNightMode(currentNightMode)) {
					mSubmitBtn.setTextColor(Color.argb(255, 179, 179, 179));
					mSubmitBtn.setBackgroundColor(Color.argb(255, 38, 38, 38));
				} else {
					mSubmitBtn.setTextColor(Color.argb(255, 128, 128, 128));
					mSubmitBtn.setBackgroundColor(Color.argb(255, 231, 231, 231));
				}
			}
		}else{
			if (!mOldPwdEdt.getText().toString().equals("") &&
					!mNewPwdEdt.getText().toString().equals("") &&
					!mCheckPwdEdt.getText().toString().equals("")) {
				mSubmitBtn.setClickable(true);
				mSubmitBtn.setBackgroundResource(R.drawable.bg_btn_exit);
				if (Utils.isNightMode(currentNightMode)) {
					mSubmitBtn.setTextColor(Color.argb(255, 231, 231, 231));
					mSubmitBtn.getBackground().setAlpha(179);
				} else {
					mSubmitBtn.setTextColor(Color.argb(255, 255, 255, 255));
					mSubmitBtn.getBackground().setAlpha(255);
				}
			} else {
				mSubmitBtn.setClickable(false);
				if (Utils.isNightMode(currentNightMode)) {
					mSubmitBtn.setTextColor(Color.argb(255, 179, 179, 179));
					mSubmitBtn.setBackgroundColor(Color.argb(255, 38, 38, 38));
				} else {
					mSubmitBtn.setTextColor(Color.argb(255, 128, 128, 128));
					mSubmitBtn.setBackgroundColor(Color.argb(255, 231, 231, 231));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				// Every field shares this window, so the confirm field's token closes the keyboard
				// whichever field has focus.
				mInputMethodManager.hideSoftInputFromWindow(mCheckPwdEdt.getWindowToken(), 0);
				finish();
				break;
			case R.id.btn_submit:
				modPassWord();
				break;
			default:
				break;
		}
		// The click is reported to the analytics helper after every branch, unmatched ids
		// included.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Stops at the first failed check and shows one toast for it. The checks run in order: old
	 * password present (skipped when isWX is 1), Utils.isPassword on the new one, then
	 * confirmation equal to it. Inputs are trimmed first, so "  abc12345 " becomes "abc12345", and
	 * an old password of only spaces becomes empty and gets hint_old_pwd.
	 */
	private void modPassWord() {
		String oldPwd = mOldPwdEdt.getText().toString().trim();
		String newPwd = mNewPwdEdt.getText().toString().trim();
		String checkPwd = mCheckPwdEdt.getText().toString().trim();
		if(isWX == 1 || !oldPwd.equals("")) {
			if (Utils.isPassword(newPwd)) {
				if (checkPwd.equals(newPwd)) {
					// mNewPwd is set before the request so the reply Handler can store it. The new
					// password is sent as typed and trimmed, and only the old one goes through
					// md5.UserMd5. With isWX at 1 the stored "password" value stands in for the
					// old one; the reply Handler writes that value in UserMd5 form.
					mNewPwd = md5.UserMd5(newPwd);
					mInputMethodManager.hideSoftInputFromWindow(mCheckPwdEdt.getWindowToken(), 0);
					if(isWX == 1) {
						mWebService.Mod_User_Password(BaseTools.GetValString("password"), newPwd, 2000, null);
					} else {
						mWebService.Mod_User_Password(md5.UserMd5(oldPwd), newPwd, 2000, null);
					}
				} else {
					showToast(getString(R.string.check_pwd_error));
				}
			} else {
				showToast(getString(R.string.pwd_error));
			}
		} else {
			showToast(getString(R.string.hint_old_pwd));
		}
	}
}
