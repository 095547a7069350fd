/*
 * Shows the signed-in user's profile screen: nickname, username, IP source, avatar, a
 * reply-reminder dot and rows that open other screens. On each resume it asks WebService for user
 * info, and the reply is handled by loadHandler under what code 2000; a reply with arg1 of -1
 * schedules message 2999, which repeats the request. Tapping the avatar checks storage permission,
 * picks one image with Matisse (request 233), crops it square with UCrop, then uploads a 320 by
 * 320 bitmap on a background thread whose completion arrives as message 3000. The hasGetUserInfo
 * flag gates every row: until info has loaded, any tap except back only retries the request.
 */
package com.zalbedor.inliuzhou.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GifSizeFilter;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.MyGlideEngine;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebFile;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.zalbedor.inliuzhou.XmlHandle.user_info_Handler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for the back button, the user header, the avatar and each row,
 * and sizes every view against mScreenWidth through Utils.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mTitleLy;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;

    private LinearLayout mMyReplyLy;
    private ImageView mMyReplyImg;
    private ImageView mMyReplyRightImg;
    private View mMyReplyLine;
    /**
     * Reply-reminder dot, shown only when loaded info has comment_remind above zero and hidden
     * again when the reply row is tapped.
     */
    private ImageView mMyRepluDot;

    private LinearLayout mMyRevelationLy;
    private ImageView mMyRevelationImg;
    private ImageView mMyRevelationRightImg;
    private View mMyRevelationLine;

    private LinearLayout mMyFavoritesLy;
    private ImageView mMyFavoritesImg;
    private ImageView mMyFavoritesRightImg;
    private View mMyFavoritesLine;

    private LinearLayout mHelpFeedbackLy;
    private ImageView mHelpFeedbackImg;
    private ImageView mHelpFeedbackRightImg;

    private LinearLayout mSettingsLy;
    private ImageView mSettingsImg;
    private ImageView mSettingsRightImg;
    private RxPermissions rxPermission;
    private MyApplication mApp;

    private ImageView mUserImg;
    private TextView mNickNameTxt, mUserNameTxt, mIpTxt;
    private user_info_Handler mUserInfoHandler;
    private WebService mWebService;
    /**
     * Last picstring loaded into mUserImg. It starts empty, so the first non-null picstring
     * triggers a load, and later refreshes with the same picstring skip reloading the image and
     * rewriting the stored userface.
     */
    private String oldUserFace = "";
    /**
     * Set once a reply with state 0 arrives and never cleared here. It stops further retries and
     * unlocks row navigation in onClick.
     */
    private boolean hasGetUserInfo = false;
    /**
     * Timed retries scheduled since the screen started, or since the last tap that found info
     * missing. It is capped at five.
     */
    private int reloadCount = 0;
    /**
     * Created on the thread that builds the activity, so the view updates in handleMessage run
     * there, including the 3000 message sent from the upload thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    // A reply with arg1 of -1 while info is still missing schedules a retry 15
                    // seconds later. reloadCount goes 0 through 4, so a sixth such reply schedules
                    // nothing. Removing any pending 2999 first keeps at most one retry queued.
                    if (msg.arg1 == -1 && !hasGetUserInfo && reloadCount < 5) {
                        LogUtils.e(null, "reloadCount = " + reloadCount);
                        reloadCount++;
                        loadHandler.removeMessages(2999);
                        Message message = loadHandler.obtainMessage();
                        message.what = 2999;
                        loadHandler.sendMessageDelayed(message, 15000);
                    }
                    // The retry branch above does not break, so obj is still examined here, and a
                    // reply with state 0 counts as success.
                    if (msg.obj != null) {
                        WebServiceInfo info = (WebServiceInfo) msg.obj;
                        if (info.state == 0) {
                            // Drop any queued retry now that data has arrived.
                            loadHandler.removeMessages(2999);
                            hasGetUserInfo = true;
                            // Hands the raw reply to mUserInfoHandler, whose _user_info_Config
                            // fields are read below.
                            mUserInfoHandler.ADD_Object(info.obj);
                            String username = mUserInfoHandler._user_info_Config.username;
                            String nickname = mUserInfoHandler._user_info_Config.nickname;
                            String ipSource = mUserInfoHandler._user_info_Config.ipSource;
                            String userHead = "";
                            // A picstring starting with http is used as it is; any other value is
                            // appended to the fixed face upload base. A null picstring leaves
                            // userHead empty.
                            if (mUserInfoHandler._user_info_Config.picstring != null) {
                                if (mUserInfoHandler._user_info_Config.picstring.startsWith("http")) {
                                    userHead = mUserInfoHandler._user_info_Config.picstring;
                                } else {
                                    userHead = "https://i.app.example/app_pic/Upload/File/app/face" + mUserInfoHandler._user_info_Config.picstring;
                                }
                            }
                            // Runs before the SetValString writes below, the same order the 3000
                            // branch uses.
                            BaseTools.setSharedPreferences(UserActivity.this);
                            if (nickname != null)
                                mNickNameTxt.setText(nickname);
                            else
                                mNickNameTxt.setText(getString(R.string.set_nickname));
                            // The nickname is passed to storage whether or not it is null.
                            BaseTools.SetValString("nickname", nickname);
                            if (username != null)
                                mUserNameTxt.setText(getString(R.string.username) + username);
                            else
                                mUserNameTxt.setText(getString(R.string.username));
                            if (mUserInfoHandler._user_info_Config.picstring != null) {
                                // Only a changed picstring reloads the avatar, and the current
                                // drawable is the placeholder so the old face stays visible while
                                // loading. checkGlideLoad guards only the Glide call: oldUserFace
                                // and the stored userface are updated either way.
                                if (!oldUserFace.equals(mUserInfoHandler._user_info_Config.picstring)) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(userHead).placeholder(mUserImg.getDrawable()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserImg);
                                    }
                                    oldUserFace = mUserInfoHandler._user_info_Config.picstring;
                                    BaseTools.SetValString("userface", userHead);
                                }
                            } else {
                                // No picstring: show the bundled default avatar and store null as
                                // userface.
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(mContext).load(R.drawable.avatar).placeholder(mUserImg.getDrawable()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserImg);
                                }
                                BaseTools.SetValString("userface", null);
                            }
                            LogUtils.e("WLH", " mUserInfoHandler._user_info_Config.comment_remind = " + mUserInfoHandler._user_info_Config.comment_remind);
                            if (mUserInfoHandler._user_info_Config.comment_remind > 0) {
                                mMyRepluDot.setVisibility(View.VISIBLE);
                            } else {
                                mMyRepluDot.setVisibility(View.INVISIBLE);
                            }
                            // An empty or null ipSource clears the label, so text from an earlier
                            // load is not left behind.
                            if (!TextUtils.isEmpty(ipSource)) {
                                mIpTxt.setText("IP属地：" + ipSource);
                            } else {
                                mIpTxt.setText("");
                            }
                        } else {
                            // Non-zero state: show obj as a toast if there is one.
                            if (info.obj != null) {
                                showToast(info.obj.toString());
                            }
                        }
                    }
                    break;
                case 2999:
                    // The retry runs only if no success arrived during the 15-second wait.
                    if (!hasGetUserInfo) {
                        getUserInfo();
                    }
                    break;
                case 3000:
                    LogUtils.e("WLH", "头像完成上传+++++++++++ ");
                    // Upload finished. The stored userface is built from the local time at
                    // handling, formatted as yyyy/MM/dd/HH/, followed by msg.obj and .jpg. For
                    // example, for hour folder Y/M/D/H/ and obj k9, the stored value ends in
                    // Y/M/D/H/k9.jpg. The avatar on screen is not touched here, since it was
                    // already shown after the crop.
                    String userFaceImgPath = "";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/");
                    Date date = new Date(System.currentTimeMillis());
                    String userFaceImg = dateFormat.format(date) + msg.obj.toString();
                    if (userFaceImg.startsWith("http")) {
                        userFaceImgPath = dateFormat.format(date) + msg.obj.toString() + ".jpg";
                    } else {
                        userFaceImgPath = "https://i.app.example/app_pic/Upload/File/app/face" + dateFormat.format(date) + msg.obj.toString() + ".jpg";
                    }
                    BaseTools.setSharedPreferences(UserActivity.this);
                    BaseTools.SetValString("userface", userFaceImgPath);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android 6.0 the status bar is made translucent. The toptop strip is then sized to
        // the full display width and the status bar height, so content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_user);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the platform dimen status_bar_height; if it is not found the height stays 0
            // and the strip collapses.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
            LinearLayout.LayoutParams topparams = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            toptop.setLayoutParams(topparams);
        }
        initView();
    }

    @Override
    protected void init() {
        // Creates the permission helper, the info parser and the WebService bound to loadHandler.
        // onResume and onClick use all three, so they must exist before the first resume.
        rxPermission = new RxPermissions(this);
        mUserInfoHandler = new user_info_Handler();
        // loadHandler is passed in here, and the what code 2000 given to Get_User selects the
        // handler branch that parses the reply.
        mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
        mApp = (MyApplication) getApplication();
    }

    /**
     * Looks up every view and scales size and margins against mScreenWidth. All five rows share a
     * 360 by 61 size with 29 by 29 icons, so keeping them consistent means changing all five
     * together.
     */
    private void initView() {
        mTitleLy = (LinearLayout) findViewById(R.id.lay_title);
        Utils.setSize(mTitleLy, 1, mScreenWidth, -1, 182);

        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 1, mScreenWidth, 12, 8, 0, 0);
        mLeftBtn.setOnClickListener(this);

        LinearLayout logoLayout = (LinearLayout) findViewById(R.id.lay_logo);

        LinearLayout user_Layout = (LinearLayout) findViewById(R.id.lay_user);
        user_Layout.setOnClickListener(this);
        mUserImg = (ImageView) findViewById(R.id.img_user);
        Utils.setSize(mUserImg, 1, mScreenWidth, 61, 61);
        Utils.setMargins(mUserImg, 1, mScreenWidth, 14, 0, 14, 0);
        mUserImg.setOnClickListener(this);
        mNickNameTxt = (TextView) findViewById(R.id.txt_nickname);
        mUserNameTxt = (TextView) findViewById(R.id.txt_username);
        mIpTxt = (TextView) findViewById(R.id.txt_ip);
        mRightBtn = (ImageView) findViewById(R.id.img_right);
        Utils.setSize(mRightBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 1, mScreenWidth, 12, 0, 12, 0);

        mMyReplyLy = (LinearLayout) findViewById(R.id.lay_my_reply);
        Utils.setSize(mMyReplyLy, 1, mScreenWidth, 360, 61);
        mMyReplyLy.setOnClickListener(this);
        mMyReplyImg = (ImageView) findViewById(R.id.img_my_reply);
        Utils.setSize(mMyReplyImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyReplyImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyRepluDot = (ImageView) findViewById(R.id.dot_my_reply);
        Utils.setSize(mMyRepluDot, 1, mScreenWidth, 12, 12);
        // Hidden until loaded info reports a reminder.
        mMyRepluDot.setVisibility(View.INVISIBLE);
        mMyReplyRightImg = (ImageView) findViewById(R.id.img_right_my_reply);
        Utils.setSize(mMyReplyRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyReplyRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyReplyLine = findViewById(R.id.line_my_reply);
        Utils.setMargins(mMyReplyLine, 1, mScreenWidth, 12, 0, 12, 0);

        mMyRevelationLy = (LinearLayout) findViewById(R.id.lay_my_revelation);
        Utils.setSize(mMyRevelationLy, 1, mScreenWidth, 360, 61);
        mMyRevelationLy.setOnClickListener(this);
        mMyRevelationImg = (ImageView) findViewById(R.id.img_my_revelation);
        Utils.setSize(mMyRevelationImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyRevelationImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyRevelationRightImg = (ImageView) findViewById(R.id.img_right_my_revelation);
        Utils.setSize(mMyRevelationRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyRevelationRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyRevelationLine = findViewById(R.id.line_my_revelation);
        Utils.setMargins(mMyRevelationLine, 1, mScreenWidth, 12, 0, 12, 0);

        mMyFavoritesLy = (LinearLayout) findViewById(R.id.lay_my_favorites);
        Utils.setSize(mMyFavoritesLy, 1, mScreenWidth, 360, 61);
        mMyFavoritesLy.setOnClickListener(this);
        mMyFavoritesImg = (ImageView) findViewById(R.id.img_my_favorites);
        Utils.setSize(mMyFavoritesImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyFavoritesImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyFavoritesRightImg = (ImageView) findViewById(R.id.img_right_my_favorites);
        Utils.setSize(mMyFavoritesRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyFavoritesRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyFavoritesLine = findViewById(R.id.line_my_favorites);
        Utils.setMargins(mMyFavoritesLine, 1, mScreenWidth, 12, 0, 12, 0);

        mHelpFeedbackLy = (LinearLayout) findViewById(R.id.lay_help_feedback);
        Utils.setSize(mHelpFeedbackLy, 1, mScreenWidth, 360, 61);
        mHelpFeedbackLy.setOnClickListener(this);
        mHelpFeedbackImg = (ImageView) findViewById(R.id.img_help_feedback);
        Utils.setSize(mHelpFeedbackImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mHelpFeedbackImg, 1, mScreenWidth, 12, 0, 12, 0);
        mHelpFeedbackRightImg = (ImageView) findViewById(R.id.img_right_help_feedback);
        Utils.setSize(mHelpFeedbackRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mHelpFeedbackRightImg, 1, mScreenWidth, 12, 0, 12, 0);

        mSettingsLy = (LinearLayout) findViewById(R.id.lay_settings);
        Utils.setSize(mSettingsLy, 1, mScreenWidth, 360, 61);
        mSettingsLy.setOnClickListener(this);
        mSettingsImg = (ImageView) findViewById(R.id.img_settings);
        Utils.setSize(mSettingsImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mSettingsImg, 1, mScreenWidth, 12, 0, 12, 0);
        mSettingsRightImg = (ImageView) findViewById(R.id.img_right_settings);
        Utils.setSize(mSettingsRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mSettingsRightImg, 1, mScreenWidth, 12, 0, 12, 0);

        // In night mode the five row icons are dimmed to 70% opacity; otherwise they are fully
        // opaque.
        if (Utils.isNightMode(currentNightMode)) {
            mMyReplyImg.setAlpha(0.7f);
            mMyRevelationImg.setAlpha(0.7f);
            mMyFavoritesImg.setAlpha(0.7f);
            mHelpFeedbackImg.setAlpha(0.7f);
            mSettingsImg.setAlpha(0.7f);
        } else {
            mMyReplyImg.setAlpha(1.0f);
            mMyRevelationImg.setAlpha(1.0f);
            mMyFavoritesImg.setAlpha(1.0f);
            mHelpFeedbackImg.setAlpha(1.0f);
            mSettingsImg.setAlpha(1.0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes info on every resume while logged in, except once after a crop.
        // onActivityResult sets needGetUserInfo to false, that resume skips the request, and the
        // flag resets to true.
        if (needGetUserInfo && mWebService.isLoggedInWithOutJump()) {
            getUserInfo();
        } else {
            needGetUserInfo = true;
        }
    }

    /**
     * Cleared only after a crop, so the resume that follows does not overwrite the freshly chosen
     * avatar with server data.
     */
    private boolean needGetUserInfo = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1 with result 1, a true result extra reloads info and anything else closes
        // the screen. A result with no intent falls through to the other branches.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            if (data.getExtras() != null && data.getExtras().getBoolean("result")) {
                getUserInfo();
            } else {
                finish();
            }
        } else if (requestCode == 233 && resultCode == RESULT_OK) {
            // Request 233 is the Matisse picker started in choosePics. Only the first selected
            // image is used, and it is cropped to a 1:1 square of at most 320 by 320 into a new
            // cache file.
            mSelected = Matisse.obtainResult(data);
            LogUtils.e("WLH", "mSelected: " + mSelected);
            if (mSelected != null && mSelected.size() > 0) {
                if (mSelected.get(0) != null) {
                    // Reset so an earlier crop target is not reused if this path stops early.
                    destination = null;
                    Uri sourceUri = mSelected.get(0);
                    if (sourceUri != null) {
                        LogUtils.e("WLH", "1111111111111111111111");
                        destination = Uri.fromFile(new File(BaseTools.getFileName(BaseTools.Get_Cache(mContext))));
                        LogUtils.e("WLH", "destination = " + destination);
                        LogUtils.e("WLH", "222222222222222222");
                        UCrop.of(sourceUri, destination)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(320, 320)
                                .start(this);
                        LogUtils.e("WLH", "33333333333333333");
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            LogUtils.e("WLH", "REQUEST_CROP+++++++++++ ");
            // destination is the file UCrop wrote to. It is shown at once, then uploaded in the
            // background.
            if (destination != null) {
                needGetUserInfo = false;
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with(mContext).load(destination).placeholder(mUserImg.getDrawable()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserImg);
                }
                // Glide's get() blocks, so the bitmap load and the upload run off the main thread.
                // PostFile reports back to loadHandler with what code 3000.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Bitmap bitmap = Glide.with(mContext).asBitmap().load(destination).centerCrop().into(320, 320).get();
                                WebFile mWebFile = new WebFile(UserActivity.this);
                                Random random = new Random();
                                // The hash seed joins the current millis, userID and a random
                                // number below 10000. For millis T, userID 42 and random 731, the
                                // seed is T followed by 42731.
                                mWebFile.CreateHash(System.currentTimeMillis() + String.format("%d", mWebService.userID) + random.nextInt(10000), 0);
                                LogUtils.e("WLH", "头像开始上传+++++++++++ ");
                                mWebFile.PostFile(bitmap, 3000, loadHandler);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Crop output file. The 233 branch sets it, the REQUEST_CROP branch reads it, and so does the
     * upload thread.
     */
    Uri destination;
    List<Uri> mSelected;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        } else {
            LogUtils.e(null, "hasGetUserInfo = " + hasGetUserInfo);
            // Until info loads, every tap other than back only repeats the request, with a fresh
            // budget of five timed retries.
            if (!hasGetUserInfo) {
                reloadCount = 0;
                getUserInfo();
            } else {
                Intent intent = new Intent();
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                switch (view.getId()) {
                    case R.id.lay_settings:
                    // The user header and the settings row both open settings.
                    case R.id.lay_user:
                        intent.setClass(UserActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.lay_my_reply:
                        // Hides the dot locally; the next info refresh shows it again if
                        // comment_remind is still above zero.
                        mMyRepluDot.setVisibility(View.INVISIBLE);
                        intent.setClass(UserActivity.this, UserReplyActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.lay_my_revelation:
                        intent.setClass(UserActivity.this, UserRevelationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.lay_my_favorites:
                        intent.setClass(UserActivity.this, UserFavouritesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.lay_help_feedback:
                        intent.setClass(UserActivity.this, HelpAndFeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.img_user:
                        // Without storage permission, a dialog explains the need first. The
                        // request is made only if the user taps the positive button; the negative
                        // button does nothing.
                        if (!rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            MessageDialog dialog = new MessageDialog(mContext, mScreenWidth, getResources().getString(R.string.permission_title), getResources().getString(R.string.permission_message_storage), getResources().getString(R.string.permission_posbtn), getResources().getString(R.string.permission_negbtn));
                            dialog.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener() {
                                @Override
                                public void posClickListener(String posText) {
                                    requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }

                                @Override
                                public void negCliclListener(String negText) {

                                }
                            });
                            dialog.show();
                        } else {
                            choosePics();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Refreshes the login data, then requests user info tagged 2000, the code the handler's 2000
     * case parses.
     */
    private void getUserInfo() {
        LogUtils.e(null, "getUserInfo!!!!!!!!!!!!!!!!");
        mWebService.RefreshUserInfo();
        mWebService.Get_User(2000, mUserInfoHandler);
    }

    private void choosePics() {
        // Checks permission again, so a call without it does nothing. Opens a single-image picker
        // with camera capture through the app's file provider, portrait only, filtered by
        // GifSizeFilter. The result returns as request 233.
        if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .captureStrategy(new CaptureStrategy(true, "com.zalbedor.inliuzhou.fileprovider"))
                    .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new MyGlideEngine())
                    .forResult(233);
        }
    }

    /**
     * * 申请文件权限
     */
    private void requestPermissions(String... permissions) {
        // requestEach emits one Permission per requested name. A storage grant opens the picker at
        // once. A denial shows one of two toasts, depending on whether the system would still show
        // the rationale, meaning asking again is possible, or not, meaning the user must enable it
        // in settings.
        rxPermission.requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        choosePics();
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showToast("所需权限被拒绝，无法使用相关功能！");
                } else {
                    showToast("所需权限被拒绝，请前往设置手动开启");
                }
            }
        });
    }
}
