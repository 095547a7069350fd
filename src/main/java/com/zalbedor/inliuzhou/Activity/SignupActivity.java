/*
 * Runs the phone-number sign-up screen: the user enters a nickname, password, phone number and SMS
 * code, ticks the agreement box, requests a code and submits. After registering, the screen logs
 * in with the new account and returns a result. Every text edit and checkbox toggle runs
 * checkSignup, which stores "1" or "0" in the sign-up button's tag, and signup only proceeds when
 * that tag is "1". Replies from WebService arrive on loadHandler as messages 1, 2 and 3, the same
 * numbers passed to ADD_ValidTel, Reg_User_ByTel and Get_UserID_ByLogin. A code reply starts a
 * 60-second countdown through timer_handler, a registration reply starts a login, and a login
 * reply stores the user and finishes. The code text's tag likewise blocks repeated code requests
 * while one is pending or counting down.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.zalbedor.inliuzhou.Utils.md5;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * The activity is its own click listener; onClick dispatches on view id for the back button, the
 * checkbox and its row, the sign-up button and the code text.
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener {
    private WebService mWebService;
    private InputMethodManager mInputMethodManager;
    /**
     * Built once in init and handed to the WebService, so the replies to all three web calls are
     * dispatched through its handleMessage switch.
     */
    private Handler loadHandler = null;
    // view
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn, mRightBtn, mMoreBtn, mCheckBtn;
    private TextView mCenterTxt, mHintTxt;
    private ScrollView mContentLy;
    private TextView mCodeTxt;
    private EditText mNickNameEdt, mPwdEdt, mPhoneEdt, mCodeEdt;
    private RelativeLayout mCodeLy;
    private ProgressDialog mProgressDialog;
    private Button mSignupBtn;

    // data
    private Boolean isCheck = false;
    /**
     * Created only when registration succeeds (message 2) and read again when the login reply
     * arrives, so message 3 relies on message 2 having run first.
     */
    private LoginHandler mLoginHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the content draw under the status bar; the spacer sized below then keeps the top
        // bar clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_signup);

        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the platform's status_bar_height dimension; if it isn't found the id is 0
            // and the spacer keeps a height of 0.
            int statusHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int mStatusHeight = 0;
            if (statusHeightId > 0) {
                mStatusHeight = getResources().getDimensionPixelSize(statusHeightId);
            }
            // The spacer is set to the full display width and the status bar height, so the layout
            // beneath it starts just below the status bar.
            LinearLayout toptop = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams toptop_p = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), mStatusHeight);
            toptop.setLayoutParams(toptop_p);
        }
        // Passes true in day mode and false in night mode, so the status-bar styling follows the
        // current theme.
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
        // The null check keeps a single handler even if init runs more than once.
        if (loadHandler == null) {
            loadHandler = new Handler() {
                public void handleMessage(Message msg) {
                    WebServiceInfo mWebServiceInfo;
                    switch (msg.what) {
                        // Reply to ADD_ValidTel. The tag is reset to "0" and the text to red
                        // first, so any failed or empty reply leaves the code link usable again.
                        // Only state 0 greys it out, sets the tag to "1" and starts the countdown.
                        case 1:
                            mCodeTxt.setTag("0");
                            mCodeTxt.setText(getString(R.string.get_verification_code));
                            mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));
                            if (msg.obj != null) {
                                mWebServiceInfo = (WebServiceInfo) msg.obj;
                                if (mWebServiceInfo.state == 0) {
                                    mCodeTxt.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
                                    mCodeTxt.setTag("1");
                                    // Resetting both counters makes the first tick show 60 - 0 =
                                    // 60 seconds.
                                    post_time = 60;
                                    run_time = 0;
                                    timer_handler.post(runnable);

                                } else {
                                    if (mWebServiceInfo.obj != null) {
                                        showToast(mWebServiceInfo.obj.toString());
                                    }
                                }
                            }
                            break;
                        // Reply to Reg_User_ByTel. The loading dialog opened by signup is closed.
                        // On success the dialog is shown again while an automatic login runs; on
                        // failure the server's message, if any, is toasted.
                        case 2:
                            if (mProgressDialog != null) {
                                mProgressDialog.cancel();
                            }
                            if (msg.obj != null) {
                                mWebServiceInfo = (WebServiceInfo) msg.obj;
                                if (mWebServiceInfo.state == 0) {
                                    showToast(getString(R.string.register_success));
                                    if (mProgressDialog == null) {
                                        mProgressDialog = ProgressDialog.show(SignupActivity.this, "", "正在登录，请稍候...", true);
                                    } else {
                                        mProgressDialog.show();
                                    }

                                    mLoginHandler = new LoginHandler();

                                    // Login uses the phone field as the username and md5.UserMd5
                                    // of the password field, both read from the fields again at
                                    // this moment rather than from the values sent at
                                    // registration.
                                    String pwd = md5.UserMd5(mPwdEdt.getText().toString());
                                    String username = mPhoneEdt.getText().toString();
                                    mWebService.Get_UserID_ByLogin(username, pwd, 3, mLoginHandler);
                                } else {
                                    if (mWebServiceInfo.obj != null) {
                                        showToast(mWebServiceInfo.obj.toString());
                                    }
                                }
                            }
                            break;
                        // Reply to the login. ADD_Object fills mLoginHandler._UserInfo from the
                        // reply, and those fields go to Write_User together with the phone number
                        // carried back in param1.
                        case 3:
                            if (mProgressDialog != null) {
                                mProgressDialog.cancel();
                            }
                            if (msg.obj != null) {
                                mWebServiceInfo = (WebServiceInfo) msg.obj;
                                if (mWebServiceInfo.state == 0) {
                                    mLoginHandler.ADD_Object(mWebServiceInfo.obj);
                                    int userID = mLoginHandler._UserInfo.userID;
                                    String tel = mWebServiceInfo.param1.toString();
                                    int isValidTel = mLoginHandler._UserInfo.isValidTel;
                                    int isValidEmail = mLoginHandler._UserInfo.isValidEmail;
                                    int smk_ID = mLoginHandler._UserInfo.smk_ID;
                                    int pay = mLoginHandler._UserInfo.pay;
                                    int wx = mLoginHandler._UserInfo.wx;
                                    String password = mLoginHandler._UserInfo.password;
                                    String login_hash = mLoginHandler._UserInfo.login_hash;
                                    String nickname = mLoginHandler._UserInfo.nickname;
                                    String picstring = mLoginHandler._UserInfo.picstring;
                                    String otherName = mLoginHandler._UserInfo.another_name;
                                    String email = mLoginHandler._UserInfo.phone;

                                    mWebService.Write_User(userID, tel, isValidTel, isValidEmail, smk_ID, pay, password, login_hash, nickname, picstring, otherName, wx, email);

                                    // Result code 1 with "result" set to true tells the caller
                                    // that the account was registered and logged in.
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("result", true);
                                    SignupActivity.this.setResult(1, mIntent);
                                    SignupActivity.this.finish();
                                } else {
                                    if (mWebServiceInfo.obj != null) {
                                        showToast(mWebServiceInfo.obj.toString());
                                    }
                                }
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // Created after loadHandler exists, so the WebService always has a handler to deliver its
        // replies to.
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
        mCenterTxt.setText(getString(R.string.signup));
        mRightBtn = findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.GONE);
        mMoreBtn = findViewById(R.id.btn_more);
        mMoreBtn.setVisibility(View.GONE);

        mContentLy = findViewById(R.id.lay_content);
        Utils.setMargins(mContentLy, 1, mScreenWidth, 35, 0, 35, 0);

        mNickNameEdt = findViewById(R.id.nickname_txt);
        Utils.setMargins(mNickNameEdt, 1, mScreenWidth, 0, 45, 0, 12);
        // All four input fields share mTextWatcher, so any edit re-evaluates whether sign-up is
        // allowed.
        mNickNameEdt.addTextChangedListener(mTextWatcher);

        mPwdEdt = findViewById(R.id.password_txt);
        Utils.setMargins(mPwdEdt, 1, mScreenWidth, 0, 45, 0, 12);
        mPwdEdt.addTextChangedListener(mTextWatcher);

        TextView ruleTxt = findViewById(R.id.password_rules_txt);
        Utils.setMargins(ruleTxt, 1, mScreenWidth, 0, 12, 0, 12);

        mPhoneEdt = findViewById(R.id.username_txt);
        Utils.setMargins(mPhoneEdt, 1, mScreenWidth, 0, 45, 0, 12);
        mPhoneEdt.addTextChangedListener(mTextWatcher);

        mCodeLy = findViewById(R.id.lay_code);
        Utils.setMargins(mCodeLy, 1, mScreenWidth, 0, 45, 0, 12);

        mCodeEdt = findViewById(R.id.code_edt);
        mCodeEdt.addTextChangedListener(mTextWatcher);
        mCodeTxt = findViewById(R.id.code_txt);
        // Tag "0" means a code may be requested; "1" means a request is pending or the countdown
        // is running.
        mCodeTxt.setTag("0");
        mCodeTxt.setOnClickListener(this);
        if (Utils.isNightMode(currentNightMode)) {
            mCodeTxt.setAlpha(0.7f);
        } else {
            mCodeTxt.setAlpha(1f);
        }

        mSignupBtn = findViewById(R.id.signup_btn);
        Utils.setSize(mSignupBtn, 1, mScreenWidth, 291, 35);
        Utils.setMargins(mSignupBtn, 1, mScreenWidth, 0, 35, 0, 35);
        mSignupBtn.setOnClickListener(this);
        // Starts disabled; only checkSignup switches the tag to "1".
        mSignupBtn.setTag("0");

        mCheckBtn = findViewById(R.id.img_check);
        Utils.setSize(mCheckBtn, 1, mScreenWidth, 13, 13);
        mCheckBtn.setOnClickListener(this);
        LinearLayout ly_check = findViewById(R.id.ly_check);
        // Both the checkbox image and its surrounding row toggle the agreement state.
        ly_check.setOnClickListener(this);

        mHintTxt = findViewById(R.id.txt_signup_hint);
        Utils.setMargins(mHintTxt, 1, mScreenWidth, 6, 0, 0, 0);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.signup_hint));
        // Tapping the first link opens the user agreement in WebDisplayActivity with its right
        // button hidden; REORDER_TO_FRONT brings an existing instance forward instead of stacking
        // a new one.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mIntent.setClass(SignupActivity.this, WebDisplayActivity.class);
                mBundle.putString("nURL", "https://portal.example/ceshi/me/agreement.html");
                mBundle.putString("nString", getString(R.string.user_agreement));
                mBundle.putString("right_btn", "hide");
                mIntent.putExtras(mBundle);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SignupActivity.this.startActivity(mIntent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Same as the first link, but opens the privacy policy page with its own title string.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mIntent.setClass(SignupActivity.this, WebDisplayActivity.class);
                mBundle.putString("nURL", "https://portal.example/ceshi/me/privacy.html");
                mBundle.putString("nString", getString(R.string.privacy_policy));
                mBundle.putString("right_btn", "hide");
                mIntent.putExtras(mBundle);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SignupActivity.this.startActivity(mIntent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Offsets 6–12 and 13–19 are fixed character ranges in the signup_hint string. If that
        // text changes, they must move with it, and an end beyond the string's length makes
        // setSpan throw.
        builder.setSpan(clickableSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the ClickableSpans would never receive taps.
        mHintTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mHintTxt.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.img_check:
            case R.id.ly_check:
                if (isCheck) {
                    isCheck = false;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_default);
                } else {
                    isCheck = true;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_selected);
                }
                // The checkbox is part of the enable condition, so each toggle re-runs
                // checkSignup.
                checkSignup();
                break;
            case R.id.signup_btn:
                signup();
                break;
            case R.id.code_txt:
                getVerificationCode();
                break;

        }
        // Reports every handled click to the analytics helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void signup() {
        // The tag is "1" only after checkSignup saw all four fields filled and the box ticked;
        // otherwise a tap does nothing.
        if (mSignupBtn.getTag().toString().equals("1")) {
            String nickname = mNickNameEdt.getText().toString();
            String password = mPwdEdt.getText().toString();
            String phone = mPhoneEdt.getText().toString();
            String code = mCodeEdt.getText().toString();

            // Checks run in order and the first failure toasts and stops. The phone is checked by
            // length only, so a 10-character entry is rejected before the nickname is looked at.
            if (phone.length() != 11) {
                showToast(getString(R.string.phone_error));
                return;
            }
            if (!Utils.isUserName(nickname)) {
                showToast(getString(R.string.nickname_error));
                return;
            }
            if (!Utils.isPassword(password)) {
                showToast(getString(R.string.pwd_error));
                return;
            }
            if (code.equals("")) {
                showToast(getString(R.string.code_error));
                return;
            }
            // This dialog stays up until the message 2 handler cancels it.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(SignupActivity.this, "", "正在加载，请稍后...", true);
            } else {
                mProgressDialog.show();
            }
            // The reply comes back through loadHandler as message 2.
            mWebService.Reg_User_ByTel(phone, code, nickname, password, 2, null);
        }
    }

    private void checkSignup() {
        String nickname = mNickNameEdt.getText().toString();
        String password = mPwdEdt.getText().toString();
        String phone = mPhoneEdt.getText().toString();
        String code = mCodeEdt.getText().toString();

        // Any empty field or an unticked box disables the button; for example, all four fields
        // filled but the box unticked still leaves the tag at "0".
        if (nickname.equals("") || password.equals("") || phone.equals("") || code.equals("") || !isCheck) {
            mSignupBtn.setBackgroundResource(R.drawable.login_btn_login_default);
            mSignupBtn.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
            mSignupBtn.setTag("0");
        } else {
            mSignupBtn.setBackgroundResource(R.drawable.login_btn_login_active);
            mSignupBtn.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            mSignupBtn.setTag("1");
        }
    }

    private void getVerificationCode() {
        // The trimmed phone number must be exactly 11 characters before a code is requested.
        String phone = mPhoneEdt.getText().toString().trim();
        if (phone.length() != 11) {
            showToast(getString(R.string.phone_error));
            return;
        }
        // The tag is set to "1" before the call, so further taps while waiting for the reply send
        // nothing; the message 1 handler sets it back.
        if (mCodeTxt.getTag().toString() == "0") {
            mCodeTxt.setTag("1");
            MyApplication app = (MyApplication) getApplication();
            // Sends the phone number with the application's hash; the reply arrives as message 1.
            mWebService.ADD_ValidTel(phone, app.hash, 1, null);
        }
    }

    /**
     * Only onTextChanged acts, re-running checkSignup on every keystroke in the four fields.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkSignup();
        }
    };

    /**
     * Countdown length in seconds and the number of ticks so far; message 1 resets both before
     * each countdown starts.
     */
    private int post_time = 60;
    private int run_time = 0;
    private Handler timer_handler = new Handler();
    /**
     * Each run shows the remaining seconds and re-posts itself 1000 ms later. With post_time 60 it
     * shows 60 down to 1 over 60 runs. On the 61st run, about 60 seconds after the start, s is 0:
     * the text, red colour and tag "0" are restored, and nothing is re-posted, so the chain ends.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int s = post_time - run_time;
            if (s == 0) {
                mCodeTxt.setTag("0");
                mCodeTxt.setText(getString(R.string.get_verification_code));
                mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));
            } else {
                try {
                    // run_time goes up before the next post, so each following tick shows one
                    // second less than this one.
                    run_time++;
                    timer_handler.postDelayed(this, 1000);
                    mCodeTxt.setText(String.format("%d秒后重新发送", s));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("exception...");
                }
            }
        }
    };
}
