/*
 * Resets a password by phone verification code. Tapping the code label asks WebService for an SMS
 * code with request id 1, and the submit button sends phone, code and new password with id 2;
 * WebService was built with loadHandler, whose message `what` selects the reply branch. String
 * tags "0"/"1" on mCodeTxt and mSubmitBtn hold state: the label's tag blocks repeated code
 * requests, and checkSubmit sets the button's tag once all three fields are non-empty. A
 * successful code request starts a countdown Runnable on timer_handler, and a successful reset
 * sends message 4, which closes the screen a second later.
 */
package com.zalbedor.inliuzhou.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{
	private WebService mWebService;
	private Handler loadHandler = null;
	private ProgressDialog mProgressDialog;
	private LoginHandler mLoginHandler = null;

	private RelativeLayout mTopLy;
	private ImageView mLeftBtn;
	private TextView mCenterTxt;
	private ImageView mRightBtn;
	private ImageView mMoreBtn;
	private ScrollView mContentLy;
	private EditText mPwdEdt;
	private EditText mPhoneEdt;
	private TextView mCodeTxt;
	private Button mSubmitBtn;
	private RelativeLayout mCodeLy;
	private EditText mCodeEdt;
	private InputMethodManager mInputMethodManager;

	//重发定时器
	private int post_time = 60;
	/**
	 * Ticks already counted; the seconds shown are post_time - run_time, and both are reset to 60
	 * and 0 when a new code is sent.
	 */
	private int run_time = 0;
	private Handler timer_handler = new Handler();
	/**
	 * Each run shows the remaining seconds and reposts itself after 1000 ms. With post_time 60 the
	 * first run shows 60 and raises run_time to 1; after 60 runs the difference is 0, so the label
	 * turns red again with tag "0" and the chain stops because nothing is reposted.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int timespage = post_time - run_time;
			if (timespage == 0) {
				mCodeTxt.setTag("0");
				mCodeTxt.setText(getString(R.string.get_verification_code));
				mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));
			} else {
				try {
					// Incremented before reposting, so the next run shows one second less.
					run_time++;
					timer_handler.postDelayed(this, 1000);
					mCodeTxt.setText(String.format("%d秒后重新发送", new Object[] { timespage }));

				} catch (Exception e) {
					e.printStackTrace();
					System.out
							.println("exception...");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 23+ content is drawn under a translucent status bar, so the toptop spacer below
		// is sized to the status bar height to keep the header clear of it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_forgot_pwd);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//获取status_bar_height资源的ID
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// Stays 0 if the system dimension is not found, which collapses the spacer.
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

		// Dark status-bar icons in day mode, light ones in night mode.
		if (Utils.isNightMode(currentNightMode)) {
			Utils.setAndroidNativeLightStatusBar(this, false);
		} else {
			Utils.setAndroidNativeLightStatusBar(this, true);
		}

		initView();
	}

	@Override
	protected void init() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The handler is created only once, so a repeat call to init keeps the same instance that
		// WebService reports to.
		if (loadHandler == null) {
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The ids 1 and 2 passed as the fourth argument to the WebService calls in
					// getVerificationCode and submit select these cases; info.state != 0 is a
					// failure whose message, if any, is shown as a toast.
					switch (msg.what) {
						case 1: //获取验证码
							// The label is reset before checking the result, so a failed request
							// leaves it tappable again.
							mCodeTxt.setTag("0");
							mCodeTxt.setText(getString(R.string.get_verification_code));
							mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));

							if (msg.obj != null) {
								WebServiceInfo info = (WebServiceInfo) msg.obj;
								if (info.state != 0) {
									if (info.obj != null) {
										showToast(info.obj.toString());
									}
									break;
								}

								// On success the label turns gray, its tag "1" blocks further
								// requests, and the countdown restarts from 60.
								mCodeTxt.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
								mCodeTxt.setTag("1");
								post_time = 60;
								run_time = 0;
								timer_handler.post(runnable);
							}
							break;
						case 2: //修改密码
							// Dismisses the dialog that submit showed, whether the reset succeeded
							// or not.
							if (mProgressDialog != null) {
								mProgressDialog.cancel();
							}

							if (msg.obj != null) {
								WebServiceInfo info = (WebServiceInfo) msg.obj;
								if (info.state != 0) {
									if (info.obj != null) {
										showToast(info.obj.toString());
									}
									break;
								}
								showToast(getString(R.string.mod_pwd_success));
								// Case 4 finishes the activity one second after the success toast.
								loadHandler.sendEmptyMessageDelayed(4, 1000);
							}
							break;

						case 3: //登录
							if (mProgressDialog != null) {
								mProgressDialog.cancel();
							}

							if (msg.obj != null) {
								WebServiceInfo info = (WebServiceInfo) msg.obj;
								if (info.state != 0) {
									if (info.obj != null) {
										showToast(info.obj.toString());
									}
									break;
								}
								// Parses the login reply into mLoginHandler._UserInfo, then stores
								// those fields, plus the username taken from info.param1, through
								// Write_User.
								mLoginHandler.ADD_Object(info.obj);
								int uid = mLoginHandler._UserInfo.userID;
								String username = info.param1.toString();
								int validtel = mLoginHandler._UserInfo.isValidTel;
								int validemail = mLoginHandler._UserInfo.isValidEmail;
								int smk = mLoginHandler._UserInfo.smk_ID;
								int pay = mLoginHandler._UserInfo.pay;
								int wx = mLoginHandler._UserInfo.wx;
								String pwd = mLoginHandler._UserInfo.password;
								String hash = mLoginHandler._UserInfo.login_hash;
								String nickname = mLoginHandler._UserInfo.nickname;
								String photo = mLoginHandler._UserInfo.picstring;
								String chinese = mLoginHandler._UserInfo.another_name;
								String tel = mLoginHandler._UserInfo.phone;

								mWebService.Write_User(uid, username, validtel, validemail, smk, pay, pwd, hash, nickname, photo, chinese, wx, tel);

								// Returns result code 1 with extra "result" = true to the caller.
								Intent mIntent = new Intent();
								mIntent.putExtra("result", true);
								setResult(1, mIntent);
								finish();
							}
							break;
						case 4:
							finish();
							break;
						default:
							break;
					}
					super.handleMessage(msg);
				}
			};
		}

		// Ties WebService to loadHandler, so loadHandler has to exist before this line.
		mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
	}

	private void initView() {
		mTopLy = findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

		mLeftBtn = findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);

		mCenterTxt = findViewById(R.id.txt_center);
		mCenterTxt.setText(getString(R.string.forget));

		mRightBtn = findViewById(R.id.btn_right);
		mRightBtn.setVisibility(View.GONE);

		mMoreBtn = findViewById(R.id.btn_more);
		mMoreBtn.setVisibility(View.GONE);

		mContentLy = findViewById(R.id.lay_content);
		Utils.setMargins(mContentLy, 1, mScreenWidth, 35, 0, 35, 0);

		mPwdEdt = findViewById(R.id.password_txt);
		Utils.setMargins(mPwdEdt, 1, mScreenWidth, 0, 45, 0, 12);
		// The same watcher is on all three fields, so every edit re-runs checkSubmit and keeps the
		// button's look and tag in step with the input.
		mPwdEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				checkSubmit();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		TextView pwd_rule_txt = findViewById(R.id.password_rules_txt);
		Utils.setMargins(pwd_rule_txt, 1, mScreenWidth, 0, 12, 0, 12);

		mPhoneEdt = findViewById(R.id.username_txt);
		Utils.setMargins(mPhoneEdt, 1, mScreenWidth, 0, 45, 0, 12);
		mPhoneEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				checkSubmit();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mCodeLy = findViewById(R.id.lay_code);
		Utils.setMargins(mCodeLy, 1, mScreenWidth, 0, 45, 0, 12);

		mCodeEdt = findViewById(R.id.code_edt);
		mCodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				checkSubmit();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mCodeTxt = findViewById(R.id.code_txt);
		// "0" means a code may be requested; it becomes "1" while a request or countdown is
		// running.
		mCodeTxt.setTag("0");
		mCodeTxt.setOnClickListener(this);
		if (Utils.isNightMode(currentNightMode)){
			mCodeTxt.setAlpha(0.7f);
		} else {
			mCodeTxt.setAlpha(1.0f);
		}

		mSubmitBtn = findViewById(R.id.submit_btn);
		Utils.setSize(mSubmitBtn, 1, mScreenWidth, 291, 35);
		Utils.setMargins(mSubmitBtn, 1, mScreenWidth, 0, 35, 0, 35);
		mSubmitBtn.setOnClickListener(this);
		// Starts disabled; only checkSubmit sets it to "1".
		mSubmitBtn.setTag("0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.code_txt:
				getVerificationCode();
				break;
			case R.id.submit_btn:
				submit();
				break;
			default:
				break;
		}
		// Every click is reported to analytics after it is handled, including ids with no case.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void submit() {
		// Checks run in order and stop at the first failure: the phone must be exactly 11
		// characters (a 10-character entry is rejected), the password must pass Utils.isPassword,
		// and the code must be non-empty. Unlike getVerificationCode, the phone is not trimmed
		// here.
		if (mSubmitBtn.getTag().toString().equals("1")) {
			String pwd = mPwdEdt.getText().toString();
			String username = mPhoneEdt.getText().toString();
			String code = mCodeEdt.getText().toString();

			if (username.length() != 11) {
				showToast(getString(R.string.phone_error));
				return;
			}

			Boolean isPwd = Utils.isPassword(pwd);

			if (!isPwd) {
				showToast(getString(R.string.pwd_error));
				return;
			}

			if (code.equals("")) {
				showToast(getString(R.string.code_error));
				return;
			}

			// The dialog is created on first submit and reused afterwards.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(ForgotPwdActivity.this, "", "正在加载，请稍后...", true);
			} else {
				mProgressDialog.show();
			}

			// Request id 2 routes the reply to case 2 of loadHandler.
			mWebService.Mod_User_Password_ByTelCode(username,
					code, pwd, 2, null);
		}
	}

	private void checkSubmit() {
		// Only checks that each field is non-empty; length and format checks wait until submit.
		if (!mPwdEdt.getText().toString().equals("") && !mPhoneEdt.getText().toString().equals("")
				&& !mCodeEdt.getText().toString().equals("")) {
			mSubmitBtn.setBackgroundResource(R.drawable.login_btn_login_active);
			mSubmitBtn.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
			mSubmitBtn.setTag("1");
		} else {
			mSubmitBtn.setBackgroundResource(R.drawable.login_btn_login_default);
			mSubmitBtn.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
			mSubmitBtn.setTag("0");
		}
	}

	private void getVerificationCode() {
		// Length 11 after trimming is the only phone check before requesting a code.
		String username = mPhoneEdt.getText().toString().trim();
		Boolean isMobile = username.length() == 11;
		if (!isMobile) {
			showToast(getString(R.string.phone_error));
			return;
		}

		// setTag always stores the literal "0", so the identity check holds. The tag is flipped to
		// "1" before the request so repeat taps send nothing until case 1 resets it.
		if (mCodeTxt.getTag().toString() == "0") {
			mCodeTxt.setTag("1");
			// The application-wide hash held by MyApplication goes with the request.
			MyApplication mApp = ((MyApplication) getApplication());
			mWebService.ADD_ValidTel_ForgetPassword(username,
					mApp.hash, 1, null);
		}
	}
}
