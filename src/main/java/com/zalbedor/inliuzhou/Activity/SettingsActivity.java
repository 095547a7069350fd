/*
 * Shows the account settings screen: it lays out the rows, fetches the signed-in user's profile
 * through WebService, and sends taps to the editing, general, about and account-cancellation
 * screens. Profile data flows from getUserInfo through WebService into loadHandler. The handler
 * parses it with mUserInfoHandler, fills the header views and copies the nickname and avatar into
 * BaseTools preferences. init creates the handler and service that onResume and getUserInfo later
 * use, so it has to run before the activity resumes. Signing out clears stored credentials and SDK
 * sessions and returns to MainActivity; it runs from the exit button or when the cancellation
 * screen returns result 1.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.XmlHandle.user_info_Handler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.youzan.androidsdk.YouzanSDK;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private ImageView mMoreBtn;
    private ImageView mUserImg;
    private TextView mNickNameTxt;
    private TextView mUserNameTxt;
    private TextView mPhoneTxt;
    private TextView mVersionTxt;
    private Button mExitBtn;
    /**
     * Stays null until init builds it; the null check there means the handler, mUserInfoHandler
     * and mWebService are each created at most once per instance.
     */
    private Handler loadHandler = null;
    /**
     * Parser that ADD_Object fills from a successful reply; its _user_info_Config fields are read
     * right after parsing.
     */
    private user_info_Handler mUserInfoHandler;
    private WebService mWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a translucent status bar the layout draws under it, which is why the spacer below
        // is sized to the bar height on the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_settings);

        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            // If the system dimen is not found, getIdentifier returns 0 and the spacer keeps
            // height 0, collapsing to nothing.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);//获取状态栏高度
            }
            //透明状态栏下，避免内容与状态栏重叠
            LinearLayout toptop = findViewById(R.id.toptop);
            // Width is the full display width and height is the status bar height, so a 72 px bar
            // gives a spacer 72 px tall.
            RelativeLayout.LayoutParams toptopViewGroupLayoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            toptop.setLayoutParams(toptopViewGroupLayoutParams);
        }

        // Passes false in night mode and true otherwise, so the status bar style follows the
        // current theme.
        if (Utils.isNightMode(currentNightMode)) {
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            Utils.setAndroidNativeLightStatusBar(this, true);
        }

        // Views are bound only after setContentView, since initView looks every one of them up by
        // id.
        initView();
        SensorsDataAPIHelper.menuClickCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWebService is only created in init, so init must have run by now; when no user is
        // logged in the header keeps whatever initView set.
        if(mWebService.isLoggedIn())
            getUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 1 expects a boolean "result" extra: true reloads the profile and
        // false closes this screen; a null data intent does nothing.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                Bundle b = data.getExtras();
                boolean result = b.getBoolean("result");
                if (result) {
                    getUserInfo();
                } else {
                    finish();
                }
            }
        } else if (requestCode == 2 && resultCode == 1) {
            exitAccount();
        }
    }

    @Override
    protected void init() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (loadHandler == null) {
            loadHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // 2000 is the code passed to Get_User in getUserInfo, so only profile replies
                    // are handled here; other messages go straight to the base handler.
                    if (msg.what == 2000) {
                        int result = msg.arg1;
                        // Replies can arrive after the user has left; returning here keeps the
                        // handler from touching views or finishing an activity that is already
                        // going away.
                        if (SettingsActivity.this.isDestroyed() || SettingsActivity.this.isFinishing()) {
                            return;
                        }
                        if (msg.obj != null) {
                            WebServiceInfo i = (WebServiceInfo) msg.obj;
                            // A non-zero state means the request failed: the reply object, if
                            // present, is shown as a toast and the screen closes.
                            if (i.state != 0) {
                                if (i.obj != null) {
                                    Toast toast = Toast
                                            .makeText(SettingsActivity.this, i.obj.toString(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                finish();
                            } else {
                                // Parsing must happen first, because every value read below comes
                                // from _user_info_Config.
                                mUserInfoHandler.ADD_Object(i.obj);
                                String username = mUserInfoHandler._user_info_Config.username;
                                String nickname = mUserInfoHandler._user_info_Config.nickname;
                                String userTel = mUserInfoHandler._user_info_Config.usertel;
                                // Stays empty unless picstring is set. A value starting with
                                // "http" is used as is, and anything else is appended to the fixed
                                // upload path, so "x.jpg" becomes that path followed by "x.jpg".
                                String avatar = "";
                                if (mUserInfoHandler._user_info_Config.picstring != null) {
                                    if (mUserInfoHandler._user_info_Config.picstring.startsWith("http")) {
                                        avatar = mUserInfoHandler._user_info_Config.picstring;
                                    } else {
                                        avatar = "https://i.appsite.example/app_pic/Upload/File/app/face"+mUserInfoHandler._user_info_Config.picstring;
                                    }
                                }
                                // Called before every group of BaseTools writes in this class.
                                BaseTools.setSharedPreferences(SettingsActivity.this);
                                if (nickname != null) {
                                    mNickNameTxt.setText(nickname);
                                } else {
                                    mNickNameTxt.setText(getString(R.string.set_nickname));
                                }
                                // Stored even when null, so a missing nickname clears any earlier
                                // saved value while the view shows the placeholder text.
                                BaseTools.SetValString("nickname", nickname);
                                if (username != null) {
                                    // The username is appended to the localized label; when it is
                                    // null only the label is shown.
                                    mUserNameTxt.setText(
                                            getString(R.string.username) + 
                                            		username);
                                } else {
                                    mUserNameTxt.setText(getString(R.string.username));
                                }
                                if (userTel != null) {
                                    // The number is masked by Utils.hidePhoneNum and followed by
                                    // "已绑定"; when it is null the row keeps its previous text.
                                    mPhoneTxt.setText(Utils.hidePhoneNum(userTel) + "已绑定");
                                }
                               
                                if (mUserInfoHandler._user_info_Config.picstring != null) {
                                    // Glide is asked to load only when checkGlideLoad passes, but
                                    // the "userface" preference is updated either way.
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext)
                                                .load(avatar)
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                .into(mUserImg);
                                    }
                                    // Stores the resolved URL built above, not the raw picstring.
                                    BaseTools.SetValString("userface", avatar);
                                } else {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext)
                                                .load(R.drawable.setting_me_avatar)
                                                .into(mUserImg);
                                    }
                                    // With no picture, the bundled default avatar is shown and the
                                    // saved face is cleared.
                                    BaseTools.SetValString("userface", null);
                                }
                            }
                        }
                    }
                    // Reached for every message except those stopped by the destroyed or finishing
                    // check.
                    super.handleMessage(msg);
                }
            };
            mUserInfoHandler = new user_info_Handler();
            // The handler passed here is the one that later receives the reply to Get_User.
            mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        // Sizes and margins for this and every row below go through Utils.setSize and
        // Utils.setMargins, each given mScreenWidth together with the layout values.
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText(getString(R.string.settings));
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        mRightBtn.setOnClickListener(this);
        mMoreBtn = (ImageView) findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);
        // The title bar's right and more buttons get listeners but stay hidden on this screen, and
        // onClick has no case for either of them.
        mRightBtn.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.GONE);

        LinearLayout mLayoutUser = (LinearLayout) findViewById(R.id.lay_user);
        Utils.setSize(mLayoutUser, 1, mScreenWidth, 360, 92);
        mLayoutUser.setOnClickListener(this);
        mUserImg = (ImageView) findViewById(R.id.img_user);
        Utils.setSize(mUserImg, 1, mScreenWidth, 46, 46);
        Utils.setMargins(mUserImg, 1, mScreenWidth, 12, 0, 12, 0);
        mNickNameTxt = (TextView) findViewById(R.id.txt_nickname);

        mUserNameTxt = (TextView) findViewById(R.id.txt_username);

        ImageView mRights = (ImageView) findViewById(R.id.img_right);
        Utils.setSize(mRights, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRights, 1, mScreenWidth, 12, 0, 12, 0);

        View mUserLine = findViewById(R.id.line_user);
        Utils.setMargins(mUserLine, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mLayoutPhone = (LinearLayout) findViewById(R.id.lay_phone);
        Utils.setSize(mLayoutPhone, 1, mScreenWidth, 360, 61);
        mLayoutPhone.setOnClickListener(this);
        TextView mPhoneTitle = (TextView) findViewById(R.id.txt_title_phone);
        Utils.setMargins(mPhoneTitle, 1, mScreenWidth, 12, 0, 0, 0);
        mPhoneTxt = (TextView) findViewById(R.id.txt_tips_phone);

        ImageView mRightsPhone = (ImageView) findViewById(R.id.img_right_phone);
        Utils.setSize(mRightsPhone, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightsPhone, 1, mScreenWidth, 12, 0, 12, 0);

        View mLinePhone = findViewById(R.id.line_phone);
        Utils.setMargins(mLinePhone, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mLayoutPassword = (LinearLayout) findViewById(R.id.lay_password);
        Utils.setSize(mLayoutPassword, 1, mScreenWidth, 360, 61);
        mLayoutPassword.setOnClickListener(this);
        TextView mPasswordTitle = (TextView) findViewById(R.id.txt_title_password);
        Utils.setMargins(mPasswordTitle, 1, mScreenWidth, 12, 0, 0, 0);

        ImageView mRightsPassword = (ImageView) findViewById(R.id.img_right_password);
        Utils.setSize(mRightsPassword, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightsPassword, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mLayoutGeneral = (LinearLayout) findViewById(R.id.lay_general);
        Utils.setSize(mLayoutGeneral, 1, mScreenWidth, 360, 61);
        mLayoutGeneral.setOnClickListener(this);
        TextView mGeneralTitle = (TextView) findViewById(R.id.txt_title_general);
        Utils.setMargins(mGeneralTitle, 1, mScreenWidth, 12, 0, 0, 0);

        ImageView mRightsGeneral = (ImageView) findViewById(R.id.img_right_general);
        Utils.setSize(mRightsGeneral, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightsGeneral, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mLayoutAbout = (LinearLayout) findViewById(R.id.lay_about);
        Utils.setSize(mLayoutAbout, 1, mScreenWidth, 360, 61);
        mLayoutAbout.setOnClickListener(this);
        TextView mViewTitle = (TextView) findViewById(R.id.txt_title_about);
        Utils.setMargins(mViewTitle, 1, mScreenWidth, 12, 0, 0, 0);
        mVersionTxt = (TextView) findViewById(R.id.txt_tips_update);
        // The version label is built once here from the app's version name and is not refreshed on
        // resume.
        mVersionTxt.setText(getString(R.string.current_version) + Utils
                .getAppVersionName(SettingsActivity.this));

        ImageView mRightsAbout = (ImageView) findViewById(R.id.img_right_about);
        Utils.setSize(mRightsAbout, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightsAbout, 1, mScreenWidth, 12, 0, 12, 0);

        mExitBtn = (Button) findViewById(R.id.btn_exit);
        Utils.setSize(mExitBtn, 1, mScreenWidth, 291, 48);
        mExitBtn.setOnClickListener(this);
        // Drawable alpha runs from 0 to 255: 179 makes the exit button background about 70% opaque
        // in night mode, and 255 makes it fully opaque otherwise.
        if (Utils.isNightMode(currentNightMode)) {
            mExitBtn.getBackground().setAlpha(179);
        } else {
            mExitBtn.getBackground().setAlpha(255);
        }
        TextView txtLogout = findViewById(R.id.txt_logout);
        Utils.setSize(txtLogout, 1, mScreenWidth, 100, -1);
        Utils.setMargins(txtLogout, 1, mScreenWidth, 0, 16, 0, 16);
        txtLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a second copy on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.lay_user:
                intent.setClass(SettingsActivity.this, EditUserDataActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_phone:
                intent.setClass(SettingsActivity.this, ModTelephoneActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_password:
                intent.setClass(SettingsActivity.this, ModPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_general:
                intent.setClass(SettingsActivity.this, GeneralActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_about:
                intent.setClass(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            // Signs out at once, with no confirmation step in between.
            case R.id.btn_exit:
                exitAccount();
                break;
            case R.id.btn_left:
                finish();
                break;
            // Opened for a result with request code 2 so that onActivityResult can sign out once
            // the cancellation page reports result 1; the bundle passes it the page URL and title
            // text and hides its right button.
            case R.id.txt_logout:{
                intent.setClass(this, LogoutActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nURL", "https://z.appsite.example/ceshi/me/cancellation.html");
                bundle.putString("nString", mContext.getString(R.string.logout_agreement));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
            default:
                break;
        }
        // Runs after the switch so every click is reported to analytics, including those that
        // finish this activity.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void getUserInfo() {
        // The refresh is issued before Get_User, whose reply reaches loadHandler as message 2000
        // and is parsed there with mUserInfoHandler.
        mWebService.RefreshUserInfo();
        mWebService.Get_User(2000, mUserInfoHandler);
    }

    private void exitAccount() {
        // Every stored login value is reset, numeric ones to 0 and strings to null, before the web
        // view cache is cleared and the SDK sessions end.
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
        //当用户退出登录时清除X5SDK缓存数据
        QbSdk.clearAllWebViewCache(mContext, true);

        //当用户退出登录时同步有赞
        YouzanSDK.userLogout(this);

        // All local and SDK cleanup is finished before MainActivity is started below.
        SensorsDataAPIHelper.Logout();

        Intent intent = new Intent();
        // MainActivity is started and this screen is finished, so pressing back does not return to
        // the settings of the signed-out account.
        intent.setClass(SettingsActivity.this, MainActivity.class);
        startActivity(intent);
        SettingsActivity.this.finish();
    }
}
