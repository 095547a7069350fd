/*
 * Registers a new account for a user arriving from a WeChat sign-in, using the wxCode handed over
 * by the previous screen. The user enters a phone number, requests an SMS code, ticks the
 * agreement box and submits. Every web-service reply comes back through loadHandler on the main
 * thread. A successful registration triggers a login with the same wxCode. The login reply is
 * stored through WebService.Write_User, and the activity then finishes with a result. Two string
 * tags act as flags: the code link's tag blocks repeat requests, and the submit button's tag says
 * whether submission is allowed.
 */
package com.zalbedor.inliuzhou.Activity;

import android.app.ProgressDialog;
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
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 微信登录注册
 */
public class SignupByWXActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager mInputMethodManager;  //系统的输入法管理器
    private ScrollView mContentLy; //主内容容器

    private RelativeLayout mTopLy;//top容器
    private ImageView mLeftBtn;// top左侧按钮
    private TextView mCenterTxt;//top中部文字
    private ImageView mRightBtn;// top右侧按钮
    private ImageView mMoreBtn;// top右侧更多按钮

    private EditText mPhoneEdt;//手机号编辑框
    private RelativeLayout mCodeLy;//验证码容器
    private EditText mCodeEdt;//验证码编辑框
    private TextView mCodeTxt;//验证码文本
    private Button mSignupBtn;//注册按钮
    private ImageView mCheckBtn;//勾选框
    private TextView mHintTxt;//注册提示文本

    private WebService mWebService;//WebService实例化
    private ProgressDialog mProgressDialog;//加载圆圈实例化
    private Handler loadHandler = null;//加载等待事件
    private Boolean isCheck = false;//同意用户须知和隐私条款

    /**
     * Filled from the "wxCode" extra in onCreate and sent twice: with the registration request and
     * with the login request that follows it.
     */
    private String wxCode = "";//上一页面带过来的参数
    /**
     * Created in case 2 just before the login request and read in case 3, so a case 3 message can
     * only be handled after a successful case 2.
     */
    private LoginHandler mLoginHandler = null;//微信登录xml解析

    /**
     * post_time is the countdown length in seconds and run_time counts the ticks already shown;
     * case 1 resets both before starting the countdown.
     */
    private int post_time = 60, run_time = 0;//计时器参数
    private Handler timer_handler = new Handler();//计时器
    /**
     * Each tick shows the seconds left and reposts itself one second later. Example: post_time 60,
     * run_time 0 shows "60秒后重新发送", then 59, and so on. When run_time reaches 60, rest_time is 0,
     * so it stops reposting and sets the tag back to "0" to allow a new request.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int rest_time = post_time - run_time;
            if (rest_time == 0) {
                mCodeTxt.setTag("0");
                mCodeTxt.setText(getString(R.string.get_verification_code));
                mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));
            } else {
                try {
                    run_time++;
                    timer_handler.postDelayed(this, 1000);
                    mCodeTxt.setText(String.format("%d秒后重新发送", rest_time));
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
        Bundle bundle = this.getIntent().getExtras();//接受上一页面传过来的参数
        if (bundle != null) {
            wxCode = bundle.getString("wxCode", "");
            if (wxCode == null || wxCode.equals("")) {
                showToast(getString(R.string.error_try_again));
                this.finish();
            }
        }

        // A translucent status bar lets the layout draw under the status bar; the toptop spacer
        // below is then sized to push the top bar clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_wx_signup);

        SoftHideKeyBoardUtil.assistActivity(SignupByWXActivity.this); //自适应软键盘高度
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        //修改顶部状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the platform's status bar height by resource name; if it is not found,
            // resourceId is 0 and the spacer gets height 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            LinearLayout ll = findViewById(R.id.toptop);
            ll.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight));
        }

        // Passes false in night mode and true otherwise, so the status bar style follows the
        // current theme.
        if (Utils.isNightMode(currentNightMode))
            Utils.setAndroidNativeLightStatusBar(this, false);
        else
            Utils.setAndroidNativeLightStatusBar(this, true);

        initView();//初始化控件
    }

    @Override
    protected void init() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Created only once, so a repeated call to init keeps the same handler, while mWebService
        // is rebuilt around it.
        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each case matches the number sent with the request it answers: 1 with the
                    // SMS code request, 2 with registration, 3 with the login that follows
                    // registration. A null msg.obj only resets the UI and shows no message.
                    switch (msg.what) {
                        case 1://获取验证码后
                            // The link is reset to "0" before checking the result, so a failed
                            // request leaves it clickable again for a retry.
                            mCodeTxt.setTag("0");
                            mCodeTxt.setText(getString(R.string.get_verification_code));
                            mCodeTxt.setTextColor(Color.argb(0xFF, 0xE5, 0x00, 0x12));

                            if (msg.obj != null) {
                                WebServiceInfo result_info = (WebServiceInfo) msg.obj;
                                if (result_info.state == 0) {
                                    // On success it turns grey and stays tagged "1", so
                                    // getVerificationCode ignores taps until the countdown ends.
                                    mCodeTxt.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3)); //将发送验证码按钮的的灰色字体调出来
                                    mCodeTxt.setTag("1");
                                    post_time = 60;
                                    run_time = 0;
                                    timer_handler.post(runnable);
                                } else {
                                    if (result_info.obj != null)
                                        showToast(result_info.obj.toString());
                                }
                            }
                            break;
                        case 2://微信登录注册
                            // Closes the "loading" dialog opened by signup before acting on the
                            // reply.
                            if (mProgressDialog != null) {
                                mProgressDialog.cancel();
                            }

                            if (msg.obj != null) {
                                WebServiceInfo result_info = (WebServiceInfo) msg.obj;
                                if (result_info.state == 0) {
                                    showToast(getString(R.string.register_success));

                                    // The same dialog object is reused with a new login message
                                    // while the follow-up login request runs.
                                    if (mProgressDialog == null) {
                                        mProgressDialog = ProgressDialog.show(SignupByWXActivity.this, "", "正在登录，请稍候...", true);
                                    } else {
                                        mProgressDialog.show();
                                    }

                                    mLoginHandler = new LoginHandler();
                                    // Logs in with the same WeChat code, using the type "wx", so
                                    // that registration leads straight into a signed-in session.
                                    mWebService.Get_UserID_ByLogin(wxCode, "wx", 3, mLoginHandler);
                                } else {
                                    if (result_info.obj != null)
                                        showToast(result_info.obj.toString());
                                }
                            }
                            break;
                        case 3://微信注册后登录
                            if (mProgressDialog != null) {
                                mProgressDialog.cancel();
                            }

                            if (msg.obj != null) {
                                WebServiceInfo result_info = (WebServiceInfo) msg.obj;
                                if (result_info.state == 0) {
                                    // Feeds the reply into the handler created in case 2 and then
                                    // reads the parsed fields from it, while the hash comes from
                                    // result_info.param1.
                                    mLoginHandler.ADD_Object(result_info.obj);
                                    int user_id = mLoginHandler._UserInfo.userID;
                                    String hash = result_info.param1.toString();
                                    int valid_tel = mLoginHandler._UserInfo.isValidTel;
                                    int valid_email = mLoginHandler._UserInfo.isValidEmail;
                                    int smk_id = mLoginHandler._UserInfo.smk_ID;
                                    int pay = mLoginHandler._UserInfo.pay;
                                    int wx = mLoginHandler._UserInfo.wx;
                                    String password = mLoginHandler._UserInfo.password;
                                    String login_hash = mLoginHandler._UserInfo.login_hash;
                                    String nickname = mLoginHandler._UserInfo.nickname;
                                    String pic = mLoginHandler._UserInfo.picstring;
                                    String another_name = mLoginHandler._UserInfo.another_name;
                                    String lzgdTel = mLoginHandler._UserInfo.phone;
                                    mWebService.Write_User(user_id, hash, valid_tel, valid_email, smk_id, pay, password, login_hash, nickname, pic, another_name, wx, lzgdTel);

                                    // Returns result code 1 with "result"=true to the caller
                                    // before closing.
                                    Intent intent = new Intent();
                                    intent.putExtra("result", true);
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    if(result_info.obj!=null)
                                    showToast(result_info.obj.toString());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }

        // The handler given here receives the replies to every request this screen sends.
        mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
    }

    /**
     * 初始化控件.
     */
    private void initView() {
        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText(getString(R.string.wx_signup));

        mRightBtn = findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.GONE);

        mMoreBtn = findViewById(R.id.btn_more);
        mMoreBtn.setVisibility(View.GONE);

        mContentLy = findViewById(R.id.lay_content);
        // mScreenWidth and currentNightMode are used here but not set in this class.
        Utils.setMargins(mContentLy, 1, mScreenWidth, 35, 0, 35, 0);

        mPhoneEdt = findViewById(R.id.username_txt);
        Utils.setMargins(mPhoneEdt, 1, mScreenWidth, 0, 45, 0, 12);
        // Both text fields share mTextWatcher; it is a field initialised at construction, so it
        // already exists when initView runs.
        mPhoneEdt.addTextChangedListener(mTextWatcher);

        mCodeLy = findViewById(R.id.lay_code);
        Utils.setMargins(mCodeLy, 1, mScreenWidth, 0, 45, 0, 12);

        mCodeEdt = findViewById(R.id.code_edt);
        mCodeEdt.addTextChangedListener(mTextWatcher);

        mCodeTxt = findViewById(R.id.code_txt);
        // "0" means a code may be requested; "1" means a request is in flight or a countdown is
        // running.
        mCodeTxt.setTag("0");
        mCodeTxt.setOnClickListener(this);
        if (Utils.isNightMode(currentNightMode))
            mCodeTxt.setAlpha(0.7f);
        else
            mCodeTxt.setAlpha(1.0f);

        mSignupBtn = findViewById(R.id.signup_btn);
        Utils.setSize(mSignupBtn, 1, mScreenWidth, 291, 35);
        Utils.setMargins(mSignupBtn, 1, mScreenWidth, 0, 35, 0, 35);
        mSignupBtn.setOnClickListener(this);
        // Only checkSignup sets this tag to "1": when both fields are non-empty and the box is
        // ticked.
        mSignupBtn.setTag("0");//填完手机号、验证码并勾选后，才可以点击该按钮

        mCheckBtn = findViewById(R.id.img_check);
        Utils.setSize(mCheckBtn, 1, mScreenWidth, 13, 13);
        mCheckBtn.setOnClickListener(this);

        LinearLayout checkly = findViewById(R.id.ly_check);
        checkly.setOnClickListener(this);

        mHintTxt = findViewById(R.id.txt_signup_hint);
        Utils.setMargins(mHintTxt, 1, mScreenWidth, 6, 0, 0, 0);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(getString(R.string.signup_hint));
        //设置部分文本可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(SignupByWXActivity.this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://z.portal.example/ceshi/me/agreement.html");
                bundle.putString("nString", getString(R.string.user_agreement));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                // Brings an existing WebDisplayActivity to the front instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Uses the paint's link color and drops the underline that ClickableSpan draws by
                // default.
                ds.setColor(ds.linkColor); // 使用链接颜色
                ds.setUnderlineText(false);    // 去处下划线

            }

        }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置部分文本可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(SignupByWXActivity.this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://z.portal.example/ceshi/me/privacy.html");
                bundle.putString("nString", getString(R.string.privacy_policy));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor); // 使用链接颜色
                ds.setUnderlineText(false);    // 去处下划线
            }

        }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same ranges as the two clickable spans also get an explicit foreground color.
        style.setSpan(
                new ForegroundColorSpan(Color.parseColor("#406599")),
                6,
                12,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        style.setSpan(
                new ForegroundColorSpan(Color.parseColor("#406599")),
                13,
                19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // 配置给TextView
        mHintTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mHintTxt.setText(style);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.code_txt://获取验证码
                getVerificationCode();
                break;
            // Tapping the whole row or the box itself toggles the same flag. The button state is
            // then re-evaluated, because agreement is one of its conditions.
            case R.id.ly_check:
            case R.id.img_check://勾选或取消勾选《用户须知和隐私条款》
                if (isCheck) {
                    isCheck = false;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_default);
                } else {
                    isCheck = true;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_selected);
                }
                checkSignup();
                break;
            case R.id.signup_btn://确定注册
                signup();
                break;
        }

        // Runs for every click, whichever branch above handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 微信注册点击确定
     */
    private void signup() {
        // A tag other than "1" means a field is empty or the box is unticked, and the tap is
        // ignored silently.
        if (mSignupBtn.getTag().toString().equals("1")) {
            String phone = mPhoneEdt.getText().toString();
            String code =  mCodeEdt.getText().toString();

            // The length check sees the text untrimmed, and the code only has to be non-empty; the
            // server decides whether it is valid.
            if(phone.length()!=11){
                showToast(getString(R.string.phone_error));
                return;
            }
            if(code.equals("")){
                showToast(getString(R.string.code_error));
                return;
            }

            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(this, "", "正在加载，请稍后...", true);
            } else {
                mProgressDialog.show();
            }

            // The reply arrives as case 2 in loadHandler, which closes this dialog.
            mWebService.Reg_User_ByWX(phone, code,wxCode,2,null);
        }
    }

    //检查输入框是否都填完
    private void checkSignup() {
        // Called on every text change and every toggle of the box, so the button's look and tag
        // always reflect the current inputs.
        if (mPhoneEdt.getText().toString().equals("")
                || mCodeEdt.getText().toString().equals("")
                || !isCheck) {
            mSignupBtn.setBackgroundResource(R.drawable.login_btn_login_default);
            mSignupBtn.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
            mSignupBtn.setTag("0");
        } else {
            mSignupBtn.setBackgroundResource(R.drawable.login_btn_login_active);
            mSignupBtn.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            mSignupBtn.setTag("1");
        }
    }

    //获取短信验证码
    private void getVerificationCode() {
        // The phone number is trimmed here and must be exactly 11 characters before any request is
        // sent.
        String phone = mPhoneEdt.getText().toString().trim();
        if (phone.length() != 11) {
            showToast(getString(R.string.phone_error));
            return;
        }

        if (mCodeTxt.getTag().toString() == "0") {
            // Setting the tag before the request marks it as in flight; case 1 clears it when the
            // reply arrives.
            mCodeTxt.setTag("1");
            MyApplication app = (MyApplication)getApplication();
            // Sends the application's stored hash along with the phone number.
            mWebService.ADD_WXValidTel(phone, app.hash, 1, null);
        }
    }

    //控件输入时事件
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-checks on each keystroke, so clearing either field disables the signup button at
            // once.
            checkSignup();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
