/*
 * Lets the user replace the account phone number, using a verification code sent to the new
 * number. Tapping the get-code text runs getVerificationCode, which sends ADD_Change_ValidTel with
 * message code 1. The Handler built in init restores the label and, on state 0, starts the
 * per-second countdown in runnable. The get-code view's tag, "0" or "1", is the shared flag that
 * lets a new code request through. Submit runs modTel, which sends User_Change_Tel with code 2000;
 * a state 0 reply saves the trimmed number under "phone" and closes the screen.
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
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号修改界面
 */
public class ModTelephoneActivity extends BaseActivity implements View.OnClickListener{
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
	/** 手机号 */
	private EditText mPhoneEdt;
	/** 验证码 */
	private EditText mCodeEdt;
	/** 加载WebService的对象 */
	private WebService mWebService;
	/** 加载数据的句柄 */
	private Handler loadHandler = null;
	/** 输入法管理器 */
	private InputMethodManager mInputMethodManager;
	/** 获取验证码按钮 */
	private TextView mGetCodeTxt;
	/** 提交按钮 */
	private Button mSubmitBtn;
	/** 按钮计时的时间 */
	private int post_time = 60;
	/** 运行的时间 */
	private int run_time = 0;
	/** 定时器 */
	private Handler timer_handler = new Handler();
	/** 定时器运行的内容 */
	private Runnable runnable  = new Runnable() {
		@Override
		public void run() {
			// libei is the number of seconds left, and each run reposts itself after 1000 ms. With
			// post_time 60, runs 1 to 60 show 60 down to 1 and raise run_time to 60. Run 61 finds
			// libei 0, restores the label, its colour and tag "0" so another code can be
			// requested, and posts no more.
			int libei = post_time - run_time;
			if (libei == 0) {
				mGetCodeTxt.setTag("0");
				mGetCodeTxt.setText(getString(R.string.get_verification_code));
				mGetCodeTxt.setTextColor(Color.argb(255,229, 0, 18));
			} else {
				try {
					// run_time is raised before the repost so that the next run shows one second
					// less.
					run_time ++;
					timer_handler.postDelayed(this, 1000);
					mGetCodeTxt.setText(String.format("%d秒后重新发送",libei));
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_mod_telephone);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The translucent flag lets content start under the status bar, so the toptop spacer takes
		// the system status_bar_height, or 0 if that resource is missing.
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
			Utils.setAndroidNativeLightStatusBar(ModTelephoneActivity.this,false);
		} else {
			Utils.setAndroidNativeLightStatusBar(ModTelephoneActivity.this,true);
		}
		initView();
	}

	@Override
	protected void init() {
		// Supplies mInputMethodManager and mWebService for the keyboard task and the click
		// handlers. The null check keeps one Handler and one WebService across repeated calls.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (loadHandler == null) {
			loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// Handles the reply to the code request. Label and tag are reset first, so
						// a failed reply or a null msg.obj leaves a new request possible. Only
						// state 0 sets tag "1" again, greys the label and restarts the countdown
						// with post_time 60 and run_time 0.
						case 1:
							mGetCodeTxt.setTag("0");
							mGetCodeTxt.setText(getString(R.string.get_verification_code));
							mGetCodeTxt.setTextColor(Color.argb(255,229, 0, 18));
							if (msg.obj != null) {
								WebServiceInfo mWebServiceInfo = (WebServiceInfo)msg.obj;
								if (mWebServiceInfo.state != 0){
									if (mWebServiceInfo.obj != null){
										showToast(mWebServiceInfo.obj.toString());
									}
								} else {
									mGetCodeTxt.setTextColor(Color.argb(255,179, 179, 179));
									mGetCodeTxt.setTag("1");
									post_time = 60;
									run_time = 0;
									timer_handler.post(runnable);
								}
							}
							break;
						// Handles the reply to User_Change_Tel, and the server text is shown in
						// either case. State 0 stores the phone field's trimmed text as it reads
						// when the reply arrives, not when submit was tapped, then finishes.
						case 2000:
							if (msg.obj != null) {
								WebServiceInfo mWebServiceInfo = (WebServiceInfo)msg.obj;
								if (mWebServiceInfo.obj != null){
									showToast(mWebServiceInfo.obj.toString());
								}
								if (mWebServiceInfo.state == 0) {
									BaseTools.SetValString("phone",mPhoneEdt.getText().toString().trim());
									finish();
								}
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
			mWebService = new WebService(ModTelephoneActivity.this,"http://tempuri.org/",loadHandler);
		}
	}

	private void initView() {
		mTopLy = (RelativeLayout)findViewById(R.id.lay_top);
		Utils.setSize(mTopLy,2,mScreenWidth,360,48);
		mLeftBtn = (ImageView)findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);
		mCenterTxt = (TextView)findViewById(R.id.txt_center);
		mCenterTxt.setText("更换手机号");
		mRightBtn = (ImageView)findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mMoreBtn = (ImageView)findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);
		mMoreBtn.setVisibility(View.GONE);

		LinearLayout mLayPhone = (LinearLayout)findViewById(R.id.lay_phone);
		Utils.setSize(mLayPhone,1,mScreenWidth,360,61);
		TextView mTxtTitlePhone = (TextView)findViewById(R.id.txt_title);
		Utils.setSize(mTxtTitlePhone,1,mScreenWidth,83,-1);
		Utils.setMargins(mTxtTitlePhone, 1,mScreenWidth,12,0,0,0);
		mPhoneEdt = (EditText)findViewById(R.id.edt_phone);
		Utils.setMargins(mPhoneEdt,1,mScreenWidth,12,0,12,0);
		// The keyboard request runs on the Timer's own thread, 500 ms after focus moves to the
		// phone field.
		mPhoneEdt.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mPhoneEdt, 0);
			}
		}, 500);
		mPhoneEdt.addTextChangedListener(mTextWatcher);
		View mLinePhone = findViewById(R.id.line_phone);
		Utils.setMargins(mLinePhone,1,mScreenWidth,12,0,12,0);

		LinearLayout mLayCode = (LinearLayout)findViewById(R.id.lay_code);
		Utils.setSize(mLayCode,1,mScreenWidth,360,61);
		TextView mTxtCode = (TextView)findViewById(R.id.txt_code);
		Utils.setSize(mTxtCode,1,mScreenWidth,83,-1);
		Utils.setMargins(mTxtCode, 1,mScreenWidth,12,0,0,0);
		mCodeEdt = (EditText)findViewById(R.id.edt_code);
		Utils.setMargins(mCodeEdt,1,mScreenWidth,12,0,0,0);
		mCodeEdt.addTextChangedListener(mTextWatcher);
		mGetCodeTxt = (TextView)findViewById(R.id.btn_get_code);
		Utils.setMargins(mGetCodeTxt,1,mScreenWidth,12,0,12,0);
		// Tag "0" marks the label as ready for a code request; getVerificationCode and the reply
		// Handler switch it.
		mGetCodeTxt.setTag("0");
		mGetCodeTxt.setOnClickListener(this);
		if (Utils.isNightMode(currentNightMode)){
			mGetCodeTxt.setAlpha(0.7f);
		} else {
			mGetCodeTxt.setAlpha(1.0f);
		}
		mSubmitBtn = (Button)findViewById(R.id.btn_submit);
		// Submit starts in the look that checkEditView uses for an empty field. setOnClickListener
		// below still leaves it clickable, so modTel keeps its own checks.
		if (Utils.isNightMode(currentNightMode)){
			mSubmitBtn.setTextColor(Color.argb(255,179,179,179));
			mSubmitBtn.setBackgroundColor(Color.argb(255,38,38,38));
		} else {
			mSubmitBtn.setTextColor(Color.argb(255,128,128,128));
			mSubmitBtn.setBackgroundColor(Color.argb(255,231,231,231));
		}
		mSubmitBtn.setOnClickListener(this);
	}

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
	 * Enables submit once both fields are non-empty, without trimming. A code of one space enables
	 * the button, and modTel then rejects it with code_error after trimming.
	 */
	private void checkEditView() {
		if (!mPhoneEdt.getText().toString().equals("") &&
			!mCodeEdt.getText().toString().equals("")) {
			mSubmitBtn.setClickable(true);
			mSubmitBtn.setBackgroundResource(R.drawable.bg_btn_exit);
			if (Utils.isNightMode(currentNightMode)){
				mSubmitBtn.setTextColor(Color.argb(255,231,231,231));
				mSubmitBtn.getBackground().setAlpha(179);
			} else {
				mSubmitBtn.setTextColor(Color.argb(255,255,255,255));
				mSubmitBtn.getBackground().setAlpha(255);
			}
		}else{
			mSubmitBtn.setClickable(false);
			if (Utils.isNightMode(currentNightMode)){
				mSubmitBtn.setTextColor(Color.argb(255,179,179,179));
				mSubmitBtn.setBackgroundColor(Color.argb(255,38,38,38));
			} else {
				mSubmitBtn.setTextColor(Color.argb(255,128,128,128));
				mSubmitBtn.setBackgroundColor(Color.argb(255,231,231,231));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_get_code:
				getVerificationCode();
				break;
			case R.id.btn_left:
				// The code field shares the window with the phone field, so its token closes the
				// keyboard whichever field has focus.
				mInputMethodManager.hideSoftInputFromWindow(mCodeEdt.getWindowToken(), 0);
				finish();
				break;
			case R.id.btn_submit:
				modTel();
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * 获取手机号码的验证码
	 */
	private void getVerificationCode() {
		String phone = mPhoneEdt.getText().toString().trim();
		// Only the length is checked: any trimmed 11-character string passes, and a shorter or
		// longer one gets phone_error.
		if (phone.length() != 11) {
			showToast(getString(R.string.phone_error));
		} else {
			// Setting tag "1" before the call blocks repeat taps until case 1 in the reply Handler
			// resets it.
			if (mGetCodeTxt.getTag().toString() == "0") {
				mGetCodeTxt.setTag("1");
				MyApplication mApplication = (MyApplication) getApplication();
				// The 1 passed here is the message code that case 1 in init's Handler receives.
				mWebService.ADD_Change_ValidTel(phone, mApplication.hash, 1, null);
			}
		}
	}

	/**
	 * 更改手机号
 	 */
	private void modTel() {
		String phone = mPhoneEdt.getText().toString().trim();
		String code = mCodeEdt.getText().toString().trim();
		// Checks that the phone has 11 characters, then that the trimmed code is non-empty, and
		// toasts on the first failure. Only after both pass does it hide the keyboard and send
		// User_Change_Tel with message code 2000.
		if (phone.length() != 11) {
			showToast(getString(R.string.phone_error));
		} else {
			if (code.equals("")) {
				showToast(getString(R.string.code_error));
			} else {
				mInputMethodManager.hideSoftInputFromWindow(mCodeEdt.getWindowToken(), 0);
				mWebService.User_Change_Tel(phone, code, 2000, null);
			}
		}
	}
}
