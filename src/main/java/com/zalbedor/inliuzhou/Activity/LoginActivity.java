/*
 * Runs the sign-in screen, with either a username and password or a WX authorisation code, and
 * hands back a boolean "result" extra under result code 1. A password login goes Login, then
 * captcha(0); a WX login comes back through onReceiveMsg or request 3, then LoginByWx and
 * captcha(1). When CaptchaActivity returns success, onActivityResult picks the login call by the
 * type field. The WebService reply arrives on loadHandler as LOGIN_STATUS. There the user is
 * stored and the screen finishes, or it opens the WX binding sign-up. init must run before use,
 * because it creates the handler, the LoginHandler and the WebService and registers with EventBus;
 * onDestroy unregisters.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.EventMessage;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.md5;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youzan.androidsdk.YouzanSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every exit path calls setResult with code 1 and puts the outcome in the "result" extra: true
 * after a login or sign-up succeeds, false when the user closes the screen or presses back.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout mLogoLy;
    private ImageView mLogoImg;
    private ImageView mCloseBtn;
    private LinearLayout mEditLy;
    private EditText mUserNameEdt;
    private EditText mPasswordEdt;
    private TextView mHintTxt;
    private View mNameLine;
    private View mPasswordLine;
    private Button mLoginBtn;
    private TextView mRegisterTxt;
    private TextView mForgetTxt;
    private LinearLayout mOtherLy;
    private LinearLayout mOtherImgLy;
    private ImageView mWxImg;
    private ImageView mWbImg;
    private ImageView mQQImg;
    private ImageView mCheckBtn;

    /**
     * Created on the first login attempt and then reused. It is shown again on later attempts and
     * cancelled when the server replies or when the captcha is cancelled or fails.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Message codes that loadHandler switches on; LOGIN_STATUS carries the WebServiceInfo from the
     * login call in msg.obj.
     */
    private final int LOGIN_STATUS = 1;
    private final int SHOW_LOGIN_STATUS = 2;
    private Handler loadHandler = null;
    /**
     * Parses the server payload. ADD_Object must be called before reading _UserInfo, as the
     * LOGIN_STATUS branch does.
     */
    private LoginHandler mLoginHandler = null;
    private WebService mWebService;
    private InputMethodManager mInputMethodManager;

    /**
     * userName and passWord are captured in Login and reused after the captcha returns. From then
     * on passWord holds the md5.UserMd5 hash, not the typed text.
     */
    private String userName = "";
    private String passWord = "";
    /**
     * Set by LoginByWx. It is sent as the login credential after the captcha and passed to
     * SignupByWXActivity when the server asks for binding.
     */
    private String wxCode = "";
    /**
     * Whether the user has agreed to the user agreement and privacy policy. Both the login button
     * state and the WX login are gated on it.
     */
    private Boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets the content draw under it; the toptop view below then
        // fills that strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏,这样才能让 ContentView 向上
        }

        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Stays 0 when the platform dimension is not found, so the spacer view collapses to
            // zero height.
            int H = 0;
            if (resourceId > 0)
            {
                //根据资源ID获取响应的尺寸值
                H = getResources().getDimensionPixelSize(resourceId);
            }

            LinearLayout llStatusBar = findViewById(R.id.toptop);
            // The spacer spans the full display width and takes the status bar height, so the rest
            // of the layout starts below the bar.
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), H);
            llStatusBar.setLayoutParams(lp);
        }
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in init; without it EventBus would keep a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("WLH","onActivityResult");
        LogUtils.e("WLH","requestCode = " + requestCode);
        LogUtils.e("WLH","resultCode = " + resultCode);
        // Request 1 is SignupActivity. A successful sign-up counts as a login, so the same true
        // result is passed on and this screen closes.
        if (requestCode == 1 && resultCode == 1 && null!=data  && data.getExtras().getBoolean("result"))
        {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            setResult(1, intent);
            finish();
        }
        else if (requestCode == 2 && resultCode == 1 && null!=data  && data.getExtras().getBoolean("result"))
        {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            setResult(1, intent);
            finish();
        }
        else if (requestCode == 3)
        {
            if(resultCode == 1)
            {
                String code = "";
                if(null!=data)
                {
                    // code keeps its "" default when data is null, so the equals check below
                    // treats a missing intent as a failure.
                    code = data.getExtras().getString("code");

                }
                LogUtils.e("WLH"," code received");
                if(!code.equals(""))
                {
                    LoginByWx(code);
                }
                else
                {
                    mUserNameEdt.clearFocus();
                    showToast(getString(R.string.error_try_again));
                }
            }
            else
            {
                mUserNameEdt.clearFocus();
                showToast(getString(R.string.error_try_again));
            }
        }
        else if (requestCode == 4 && null!=data  && resultCode == 1 && data.getExtras().getBoolean("result"))
        {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            setResult(1, intent);
            finish();
        }
        else if(requestCode == 5)
        {
            if (resultCode == 1)
            {

                // type is set by captcha: 0 sends username and hashed password; 1 sends the WX
                // code with "wx" as the second argument. With type still at -1, nothing is sent.
                if(type == 0)
                {
                    mWebService.Get_UserID_ByLogin(userName,passWord,1,mLoginHandler);
                }
                else if(type == 1)
                {
                    mWebService.Get_UserID_ByLogin(wxCode, "wx",1,mLoginHandler);

                }
            }
            else if(resultCode == 0 || resultCode == 2)
            {
                if (null != mProgressDialog)
                {
                    mProgressDialog.cancel();
                }
                showToast("用户取消验证");
            }
            else  // 进入失败分支
            {
                if (null != mProgressDialog)
                {
                    mProgressDialog.cancel();
                }
                showToast("验证出错，请重试");
            }
        }
    }

    @Override
    protected void init()
    {
        // Wipes every stored session field (user id, password, hash, profile, phone and so on) and
        // logs out of the Youzan and Sensors Data helpers, so opening this screen always starts
        // from a logged-out state.
        BaseTools.setSharedPreferences(this);
        BaseTools.SetVal("userid", 0);
        BaseTools.SetValString("password", null);
        BaseTools.SetVal("isWX", 0);
        BaseTools.SetValString("userface", null);
        BaseTools.SetValString("nickname", null);
        BaseTools.SetVal("smkID", 0);
        BaseTools.SetVal("pay", 0);
        BaseTools.SetValString("login_hash", null);
        BaseTools.SetValString("phone", null);

        YouzanSDK.userLogout(this);
        SensorsDataAPIHelper.Logout();

        // Kept for hiding the keyboard when the login button is pressed.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (loadHandler == null)
        {
            // Built only once; it is passed to WebService below, which posts the login reply back
            // to it.
            loadHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case LOGIN_STATUS:
                        {
                            // The dialog is cancelled before the reply is inspected, so it closes
                            // on success, on a server error and on a null payload alike.
                            if (null != mProgressDialog)
                            {
                                mProgressDialog.cancel();
                            }

                            if (null != msg.obj)
                            {
                                final WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                                // State 0 is success: the payload is parsed into _UserInfo and
                                // every field is handed to Write_User before the screen finishes
                                // with a true result.
                                if(webServiceInfo.state==0)
                                {
                                    mLoginHandler.ADD_Object(webServiceInfo.obj);
                                    int nUserID = mLoginHandler._UserInfo.userID;
                                    // The stored user name comes from the server's param1, not
                                    // from the text field, so a WX login also stores a name.
                                    String sUserName = webServiceInfo.param1.toString();
                                    int nTelBound = mLoginHandler._UserInfo.isValidTel;
                                    int nEmailBound = mLoginHandler._UserInfo.isValidEmail;
                                    int nSMK_ID = mLoginHandler._UserInfo.smk_ID;
                                    int nPayID = mLoginHandler._UserInfo.pay;
                                    int nType = mLoginHandler._UserInfo.wx;
                                    String sPWD = mLoginHandler._UserInfo.password;
                                    String sHash = mLoginHandler._UserInfo.login_hash;
                                    String sNickname = mLoginHandler._UserInfo.nickname;
                                    String sHead = mLoginHandler._UserInfo.picstring;
                                    String alias = mLoginHandler._UserInfo.another_name;
                                    String sTel =mLoginHandler._UserInfo.phone;

                                    mWebService.Write_User(nUserID, sUserName, nTelBound, nEmailBound, nSMK_ID, nPayID, sPWD, sHash, sNickname, sHead, alias, nType,sTel);
                                    Intent intent = new Intent();
                                    intent.putExtra("result", true);
                                    setResult(1, intent);
                                    finish();
                                }
                                else
                                {
                                    // State 1 with this exact message means the WX code has no
                                    // account yet. The code saved by LoginByWx goes to
                                    // SignupByWXActivity, whose result comes back as request 4.
                                    // Any other failure with a message only shows that message.
                                    if(webServiceInfo.state==1 && null!=webServiceInfo.obj && webServiceInfo.obj.toString().equals("用户code需要绑定"))
                                    {
                                        Intent intent=new Intent();
                                        intent.setClass(LoginActivity.this, SignupByWXActivity.class);
                                        Bundle mbundle=new Bundle();
                                        mbundle.putString("wxCode",wxCode);
                                        intent.putExtras(mbundle);
                                        LoginActivity.this.startActivityForResult(intent,4);
                                    }
                                    else if(null!=webServiceInfo.obj)
                                    {
                                        showToast(webServiceInfo.obj.toString());
                                    }
                                }
                            }
                            break;
                        }

                        case SHOW_LOGIN_STATUS:
                        {
                            // Recomputes the login button state from the fields and the consent
                            // flag.
                            checkLogin();
                            break;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
        mLoginHandler = new LoginHandler();
        // The namespace string and loadHandler are handed to WebService; replies to
        // Get_UserID_ByLogin come back to loadHandler.
        mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
        EventBus.getDefault().register(this);
    }

    /**
     * Receives the WX authorisation code when it is delivered by EventBus instead of as an
     * activity result. Only type 1 with a non-empty message starts LoginByWx; anything else shows
     * the try-again toast.
     */
    @Subscribe
    public void onReceiveMsg(EventMessage msg)
    {
        LogUtils.e("WLH","onReceiveMsg: message = " + msg);
        String code = msg.getMessage();
        LogUtils.e("WLH","code received");
        if(msg.getType()==1 && !code.equals(""))
        {
            LoginByWx(code);
        }
        else
        {
            mUserNameEdt.clearFocus();
            showToast(getString(R.string.error_try_again));
        }
    }

    /**
     * Finds, sizes and wires the views against mScreenWidth, attaches the shared text watcher to
     * both fields and builds the clickable agreement hint.
     */
    private void initView()
    {
        RelativeLayout mTitleLy = findViewById(R.id.lay_title);

        mLogoLy = findViewById(R.id.lay_logo);
        Utils.setSize(mLogoLy, 2, mScreenWidth, 360, 158);
        Utils.setSize(mLogoImg = findViewById(R.id.img_logo), 2, mScreenWidth, 61, 61);

        Utils.setSize(mCloseBtn = findViewById(R.id.img_close), 2, mScreenWidth, 29, 29);
        Utils.setMargins(mCloseBtn, 2, mScreenWidth, 0, 12, 12, 0);
        mCloseBtn.setOnClickListener(this);

        mEditLy = findViewById(R.id.lay_edit);
        Utils.setMargins(mEditLy, 1, mScreenWidth, 35, 46, 35, 24);
        mUserNameEdt = findViewById(R.id.login_username_txt);
        mUserNameEdt.addTextChangedListener(mTextWatcher);
        // Focus starts in the username field. Failure paths clear it again after a WX attempt.
        mUserNameEdt.requestFocus();
        mNameLine = findViewById(R.id.line_username);
        Utils.setMargins(mNameLine, 1, mScreenWidth, 0, 12, 0, 0);
        mPasswordEdt = findViewById(R.id.login_userpassword_txt);
        Utils.setMargins(mPasswordEdt, 1, mScreenWidth, 0, 45, 0, 0);
        mPasswordEdt.addTextChangedListener(mTextWatcher);
        mPasswordLine = findViewById(R.id.line_userpassword);
        Utils.setMargins(mPasswordLine, 1, mScreenWidth, 0, 12, 0, 0);

        mLoginBtn = findViewById(R.id.login_btn);
        Utils.setSize(mLoginBtn, 1, mScreenWidth, 291, 35);
        Utils.setMargins(mLoginBtn, 1, mScreenWidth, 35, 0, 35, 35);
        mLoginBtn.setOnClickListener(this);
        // The tag records whether the button is active: "1" enabled, "0" not. It starts disabled
        // because the fields are empty and consent is off.
        mLoginBtn.setTag("0");

        mRegisterTxt = findViewById(R.id.txt_register);
        Utils.setSize(mRegisterTxt, 2, mScreenWidth, 60, 35);
        Utils.setMargins(mRegisterTxt, 2, mScreenWidth, 69, 0, 0, 0);
        mRegisterTxt.setOnClickListener(this);

        mForgetTxt = findViewById(R.id.txt_forget);
        Utils.setSize(mForgetTxt, 2, mScreenWidth, 60, 35);
        Utils.setMargins(mForgetTxt, 2, mScreenWidth, 0, 0, 69, 0);
        mForgetTxt.setOnClickListener(this);

        // 夜间
        if (Utils.isNightMode(currentNightMode))
        {
            // In night mode the two text links are dimmed to 70% opacity; otherwise they are fully
            // opaque.
            mRegisterTxt.setAlpha(0.7f);
            mForgetTxt.setAlpha(0.7f);
        }
        else
        {
            mRegisterTxt.setAlpha(1);
            mForgetTxt.setAlpha(1);
        }

        mOtherLy = findViewById(R.id.ly_other_login);
        Utils.setMargins(mOtherLy, 1, mScreenWidth, 0, 50, 0, 0);
        mOtherImgLy = findViewById(R.id.ly_other_img);
        Utils.setMargins(mOtherImgLy, 1, mScreenWidth, 35, 23, 35, 0);
        Utils.setSize(mWxImg = findViewById(R.id.img_wx), 2, mScreenWidth, 46, 46);
        mWxImg.setOnClickListener(this);
        Utils.setSize(mWbImg = findViewById(R.id.img_wb), 2, mScreenWidth, 46, 46);
        Utils.setSize(mQQImg = findViewById(R.id.img_qq), 2, mScreenWidth, 46, 46);

        Utils.setSize(mCheckBtn = findViewById(R.id.img_check), 1, mScreenWidth, 13, 13);
        // The checkbox is only 13 units square, so its touch area is widened to make it easier to
        // tap.
        Utils.expandTouchArea(mCheckBtn, 100);
        mCheckBtn.setOnClickListener(this);
        LinearLayout mCheckLy = (LinearLayout) findViewById(R.id.ly_check);
        Utils.setPadding(mCheckLy, 1, mScreenWidth, 0, 35, 0, 12);
        mCheckLy.setOnClickListener(this);
        mHintTxt = findViewById(R.id.txt_login_hint);
        Utils.setMargins(mHintTxt, 1, mScreenWidth, 6, 0, 0, 0);
        mHintTxt.setOnClickListener(this);

        // Spans are placed by fixed character offsets in the login_hint string: 6 to 12 opens the
        // user agreement and 13 to 19 opens the privacy policy. Changing the string's wording
        // means changing these offsets.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String strHint = getString(R.string.login_hint);
        builder.append(strHint);
        // 6-12 user agreement
        ClickableSpan span = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(LoginActivity.this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://portal.example/ceshi/me/agreement.html");
                bundle.putString("nString", LoginActivity.this.getString(R.string.user_agreement));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                // REORDER_TO_FRONT brings an existing WebDisplayActivity forward instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Uses the paint's link colour with no underline; the ForegroundColorSpan set
                // later on the same ranges supplies the final colour.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(span, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 13-19 privacy policy
        span = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(LoginActivity.this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://portal.example/ceshi/me/privacy.html");
                bundle.putString("nString", LoginActivity.this.getString(R.string.privacy_policy));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(span, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mHintTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mHintTxt.setText(builder);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        // One Intent is shared by all branches; each case fills it in only as it needs.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.img_close:
            {
                intent.putExtra("result", false);
                setResult(1, intent);
                finish();
                break;
            }

            case R.id.txt_register:
            {
                intent.setClass(this, SignupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.login_btn:
            {
                // The keyboard is hidden before Login, so the progress dialog or the captcha
                // screen is not partly covered.
                mInputMethodManager.hideSoftInputFromWindow(mPasswordEdt.getWindowToken(), 0); //强制隐藏键盘
                Login();
                break;
            }

            case R.id.txt_forget:
            {
                intent.setClass(this, ForgotPwdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.img_wx:
            {
                // WX login is refused until consent is given. The authorisation reply does not
                // come back here directly; it comes through onReceiveMsg or request 3.
                if(isCheck)
                {
                    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
                    api.registerApp("YOUR_WX_APP_ID");
                    final SendAuth.Req req = new SendAuth.Req();
                    // Asks for user-info scope and sends a fixed state string with the request.
                    req.scope = "snsapi_userinfo";
                    req.state = "inliuzhou_wx_login";
                    api.sendReq(req);
                }
                else
                {
                    showToast("您还没有同意用户协议及隐私政策");
                }

                break;
            }

            case R.id.img_check:
            case R.id.txt_login_hint:
            {
                // Tapping either the checkbox or the hint text flips consent and swaps the icon.
                // checkLogin then re-enables or disables the login button at once.
                if (isCheck)
                {
                    isCheck = false;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_default);
                }
                else
                {
                    isCheck = true;
                    mCheckBtn.setImageResource(R.drawable.fontssize_checkbox_selected);
                }
                checkLogin();
                break;
            }
        }
        // Every click is reported to the Sensors Data tracker, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reads the button tag instead of re-checking the fields, so it relies on checkLogin having
     * run after each edit and after each consent change.
     */
    private void Login()
    {
        // 检测登录按钮是否已经具备登录状态
        if (mLoginBtn.getTag().toString().equals("1"))
        {
            if (null == mProgressDialog)
            {
                mProgressDialog = ProgressDialog.show(this, "", "正在登录，请稍候...", true);
            }
            else
            {
                mProgressDialog.show();
            }

            userName = mUserNameEdt.getText().toString();
            passWord = mPasswordEdt.getText().toString();
            // Only the hash is kept and later sent. The hash is computed before the captcha, so
            // the captcha result does not need the plain password.
            passWord = md5.UserMd5(passWord);
            // The actual login request is sent only once CaptchaActivity returns result 1 for
            // request 5.
            captcha(0);
        }
        else
        {
            // An inactive button has two causes. Missing consent is reported first; otherwise one
            // of the fields must be empty.
            if(!isCheck)
            {
                showToast("您还没有同意用户协议及隐私政策");
            }
            else
            {
                showToast("信息未完成");
            }

        }
    }

    /**
     * Same flow as Login for a WX code. The dialog is shown, the code is saved for the login call
     * and a possible binding step, and the captcha runs with type 1.
     */
    private void LoginByWx(String code)
    {
        if (null == mProgressDialog)
        {
            mProgressDialog = ProgressDialog.show(this, "", "正在登录，请稍候...", true);
        }
        else
        {
            mProgressDialog.show();
        }

        wxCode = code;
        captcha(1);
    }

    /**
     * The button becomes active only when both fields are non-empty and consent is given. Example:
     * after typing a name and password with the box unticked, the tag stays "0" until the box is
     * ticked.
     */
    private void checkLogin()
    {
        // 开启登录按钮
        if (!mPasswordEdt.getText().toString().equals("") && !mUserNameEdt.getText().toString().equals("") && isCheck)
        {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_login_active);
            mLoginBtn.setTextColor(Color.argb(0xff, 255, 255, 255));
            mLoginBtn.setTag("1");
        }
        else
        {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_login_default);
            mLoginBtn.setTextColor(Color.argb(0xff, 179, 179, 179));
            mLoginBtn.setTag("0");
        }
    }

    /**
     * Shared by both edit fields; any change in either one re-runs checkLogin so the button tracks
     * the input as it is typed.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // 检测密码和用户名
            checkLogin();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here so the caller always gets result code 1 with a false result, the
        // same as the close button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            Intent intent = new Intent();
            intent.putExtra("result", false);
            setResult(1, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Login mode for the captcha round trip: 0 is password and 1 is WX. It stays -1 until captcha
     * is first called.
     */
    private int type = -1;
    /**
     * Records the mode before launching, because onActivityResult for request 5 reads it to choose
     * which credentials to send.
     */
    private void captcha(int tp)
    {
        this.type = tp;
        Intent intent = new Intent();
        intent.setClass(this, CaptchaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 5);
    }
}
