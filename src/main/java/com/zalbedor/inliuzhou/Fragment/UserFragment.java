/*
 * Shows the signed-in user's profile page: avatar, nickname, user name, IP region, a
 * reply-reminder dot, and rows that open the reply, revelation, favourites, help and settings
 * screens. getUserInfo asks the web service for the profile, and the reply comes back to
 * loadHandler as message 2000, which fills the views and saves nickname and avatar URL to
 * preferences. A failed fetch schedules message 2999 to retry later. onActivityResult takes the
 * picked image through Matisse, then a 1:1 UCrop crop, and uploads the crop on a worker thread;
 * the upload result comes back to the same handler as message 3000. Until a profile has loaded,
 * every click retries the fetch instead of navigating.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.HelpAndFeedbackActivity;
import com.zalbedor.inliuzhou.Activity.SettingsActivity;
import com.zalbedor.inliuzhou.Activity.UserFavouritesActivity;
import com.zalbedor.inliuzhou.Activity.UserReplyActivity;
import com.zalbedor.inliuzhou.Activity.UserRevelationActivity;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GifSizeFilter;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.MyGlideEngine;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebFile;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.XmlHandle.user_info_Handler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Handles clicks for the user header, avatar and every menu row; initView registers all of them
 * with this listener.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Becomes true after the first successful profile reply; it stops further retries and lets
     * clicks navigate.
     */
    private boolean hasGetUserInfo = false;

    /**
     * Number of delayed retries scheduled since the last reset; case 2000 stops scheduling at 5,
     * and onClick sets it back to 0.
     */
    private int reloadCount = 0;

    /**
     * Receives the web-service and upload replies; it is created only once, so a repeated initData
     * reuses the same handler and service objects.
     */
    private Handler loadHandler = null;

    private RxPermissions rxPermission;

    private LinearLayout mTitleLy;

    private ImageView mUserImg;

    /**
     * 登录和注册
     */
    private WebService mWebService;
    /**
     * APP
     */
    private MyApplication mApp;
    /**
     * 用户信息解析对象
     */
    private user_info_Handler mUserInfoHandler;
    private TextView mNickNameTxt;
    private TextView mUserNameTxt;
    private ImageView mRightBtn;
    private TextView mIpTxt;
    private LinearLayout mMyReplyLy;
    private ImageView mMyReplyImg;
    private ImageView mMyReplyRightImg;
    private View mMyReplyLine;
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

    /**
     * 判断是否裁剪之后设置用户个人信息
     */
    private boolean needGetUserInfo = true;
    /**
     * Picture string from the last avatar that was applied; it starts empty, so the first non-null
     * picture from the server is always loaded.
     */
    private String oldUserFace = "";


    /**
     * Builds the handler and, inside the same null check, the parser, web service and application
     * reference, so they are made only on the first call.
     */
    @Override
    public void initData() {
        super.initData();
        rxPermission = new RxPermissions(getActivity());

        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A reply still in flight at onDestroy arrives after it, on a detached
                    // fragment; it must neither touch the views nor queue another retry.
                    if (!isAdded()) {
                        return;
                    }
                    switch (msg.what) {
                        // Profile reply, sent with the 2000 that getUserInfo passes to Get_User.
                        case 2000:
                            //获取用户信息
                            if (msg.arg1 == -1 && !hasGetUserInfo && reloadCount < 5) {
                                // When arg1 is -1 and no profile has loaded, schedules one retry
                                // 15 s later. Removing any pending 2999 first leaves at most one
                                // retry queued, and the count limits it to five: after the fifth
                                // failure reloadCount is 5 and the check fails.
                                LogUtils.e(null, "reloadCount = " + reloadCount);
                                reloadCount++;
                                loadHandler.removeMessages(2999);
                                Message loadMessage = loadHandler.obtainMessage();
                                loadMessage.what = 2999;
                                loadHandler.sendMessageDelayed(loadMessage, 15000);
                            }
                            // This runs even when a retry was just scheduled, so one message can
                            // both queue a retry and show an error toast.
                            if (msg.obj != null) {
                                WebServiceInfo info = (WebServiceInfo) msg.obj;
                                // State 0 means success: the pending retry is cancelled and the
                                // reply is parsed into mUserInfoHandler before any field is read.
                                if (info.state == 0) {
                                    loadHandler.removeMessages(2999);
                                    hasGetUserInfo = true;
                                    mUserInfoHandler.ADD_Object(info.obj);
                                    String username = mUserInfoHandler._user_info_Config.username;
                                    String nickname = mUserInfoHandler._user_info_Config.nickname;
                                    String ipAddress = mUserInfoHandler._user_info_Config.ipSource;
                                    // A picture string that starts with "http" is used as it is;
                                    // any other picture string is appended to a fixed image base
                                    // path; with no picture the URL stays empty.
                                    String strUrl = "";
                                    if (mUserInfoHandler._user_info_Config.picstring != null) {
                                        if (mUserInfoHandler._user_info_Config.picstring.startsWith("http")) {
                                            strUrl = mUserInfoHandler._user_info_Config.picstring;
                                        } else {
                                            strUrl = "https://img.media.example/app_pic/Upload/File/app/face" + mUserInfoHandler._user_info_Config.picstring;
                                        }
                                    }
                                    // Each preference write in this handler is preceded by
                                    // setSharedPreferences with the activity; here a null nickname
                                    // is still saved even though the view shows the placeholder
                                    // text.
                                    BaseTools.setSharedPreferences(getActivity());
                                    if (nickname != null) {
                                        mNickNameTxt.setText(nickname);
                                    } else {
                                        mNickNameTxt.setText(getString(R.string.set_nickname));
                                    }
                                    BaseTools.SetValString("nickname", nickname);

                                    if (username != null) {
                                        mUserNameTxt.setText(getString(R.string.username) + username);
                                    } else {
                                        mUserNameTxt.setText(getString(R.string.username));
                                    }
                                    // The avatar is reloaded only when the picture string differs
                                    // from the one last applied, so repeated refreshes with the
                                    // same picture do not restart the image load; the current
                                    // drawable serves as placeholder to avoid a blank flash.
                                    if (mUserInfoHandler._user_info_Config.picstring != null) {
                                        if (!oldUserFace.equals(mUserInfoHandler._user_info_Config.picstring)) {
                                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                                Glide.with(mContext)
                                                        .load(strUrl)
                                                        .placeholder(mUserImg.getDrawable())
                                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                        .into(mUserImg);
                                            }

                                            oldUserFace = mUserInfoHandler._user_info_Config.picstring;//刷新用户头像成功后 更新用户头像
                                            BaseTools.SetValString("userface", strUrl);//同时保存为全局信息
                                        }
                                    } else {
                                        //头像加载---圆形
                                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                            Glide.with(mContext)
                                                    .load(R.drawable.avatar)
                                                    .placeholder(mUserImg.getDrawable())
                                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                    .into(mUserImg);
                                        }
                                        // With no picture on the server, the default avatar is
                                        // shown and the stored avatar URL is cleared.
                                        BaseTools.SetValString("userface", null);
                                    }

                                    LogUtils.e("LOG", " mUserInfoHandler._user_info_Config.comment_remind = " + mUserInfoHandler._user_info_Config.comment_remind);
                                    // INVISIBLE rather than GONE keeps the dot's space in the row,
                                    // so the layout does not shift when reminders appear.
                                    if (mUserInfoHandler._user_info_Config.comment_remind > 0) {
                                        mMyRepluDot.setVisibility(View.VISIBLE);
                                    } else {
                                        mMyRepluDot.setVisibility(View.INVISIBLE);
                                    }
                                    // An empty or null IP region clears the label instead of
                                    // showing the prefix alone.
                                    if (!TextUtils.isEmpty(ipAddress)) {
                                        mIpTxt.setText("IP属地：" + ipAddress);
                                    } else {
                                        mIpTxt.setText("");
                                    }
                                } else {
                                    // A failed reply carries its message in obj; it is shown only
                                    // while the fragment is attached.
                                    if (info.obj != null && isAdded()) {
                                        Toast.makeText(getActivity(), info.obj.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        case 2999:
                            // 延时重新获取用户信息
                            if (!hasGetUserInfo) {
                                // A retry that fires after a later success has already filled the
                                // page does nothing.
                                getUserInfo();
                            }
                            break;
                        // Upload reply, matching the 3000 given to PostFile together with this
                        // handler.
                        case 3000:
                            LogUtils.e("LOG", "头像完成上传+++++++++++ ");
                            // The stored avatar URL is built from the current time as a
                            // yyyy/MM/dd/HH/ folder, followed by the text in msg.obj and ".jpg".
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd/HH/");
                            Date curDate = new Date(System.currentTimeMillis());
                            String fileName = dateformat.format(curDate) + msg.obj.toString();
                            String userFaceUrl = fileName.startsWith("http") ? dateformat.format(curDate) + msg.obj.toString() + ".jpg" : "https://img.media.example/app_pic/Upload/File/app/face" + dateformat.format(curDate) + msg.obj.toString() + ".jpg";
                            BaseTools.setSharedPreferences(getActivity());
                            BaseTools.SetValString("userface", userFaceUrl);//新设置的头像保存到本地
                            break;
                    }
                    // Every message, handled or not, is also passed to the base Handler.
                    super.handleMessage(msg);
                }
            };
            // The web service is built with loadHandler, which is why the replies for 2000 arrive
            // in the switch above.
            mUserInfoHandler = new user_info_Handler();
            mWebService = new WebService((BaseActivity) getActivity(), "http://tempuri.org/", loadHandler);
            mApp = (MyApplication) getActivity().getApplication();
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_user, container, false);

        // On API 23 and later, a top spacer is given the status bar's height so the content starts
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the platform's status_bar_height dimension; an id of 0 means it was not
            // found, and the spacer then gets height 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusbarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            LinearLayout mTopLy = (LinearLayout) mView.findViewById(R.id.toptop);
            WindowManager wm = ((BaseActivity) mContext).getWindowManager();
            // The spacer spans the display width and is exactly the status bar's height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wm.getDefaultDisplay().getWidth(), statusbarHeight);
            mTopLy.setLayoutParams(lp);
        }

        mTitleLy = (LinearLayout) mView.findViewById(R.id.lay_logo);
        // Sizes and margins throughout this method are passed to Utils helpers together with
        // mScreenWidth, so they depend on the screen width at creation time.
        Utils.setSize(mTitleLy, 2, mScreenWidth, 360, 158);
        LinearLayout mUserLy = (LinearLayout) mView.findViewById(R.id.lay_user);
        mUserLy.setOnClickListener(this);
        mUserImg = (ImageView) mView.findViewById(R.id.img_user);
        Utils.setSize(mUserImg, 1, mScreenWidth, 61, 61);
        Utils.setMargins(mUserImg, 1, mScreenWidth, 14, 0, 14, 0);
        mUserImg.setOnClickListener(this);
        mNickNameTxt = (TextView) mView.findViewById(R.id.txt_nickname);
        mUserNameTxt = (TextView) mView.findViewById(R.id.txt_username);
        mIpTxt = (TextView) mView.findViewById(R.id.txt_ip);
        mRightBtn = (ImageView) mView.findViewById(R.id.img_right);
        Utils.setSize(mRightBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 1, mScreenWidth, 12, 0, 12, 0);
        mMyReplyLy = (LinearLayout) mView.findViewById(R.id.lay_my_reply);
        Utils.setSize(mMyReplyLy, 1, mScreenWidth, 360, 61);
        mMyReplyLy.setOnClickListener(this);
        mMyReplyImg = (ImageView) mView.findViewById(R.id.img_my_reply);
        Utils.setSize(mMyReplyImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyReplyImg, 1, mScreenWidth, 12, 0, 12, 0);

        mMyRepluDot = (ImageView) mView.findViewById(R.id.dot_my_reply);
        Utils.setSize(mMyRepluDot, 1, mScreenWidth, 12, 12);
        // The reminder dot starts hidden and is shown only by a successful profile reply with a
        // positive reminder count.
        mMyRepluDot.setVisibility(View.INVISIBLE);

        mMyReplyRightImg = (ImageView) mView.findViewById(R.id.img_right_my_reply);
        Utils.setSize(mMyReplyRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyReplyRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyReplyLine = mView.findViewById(R.id.line_my_reply);
        Utils.setMargins(mMyReplyLine, 1, mScreenWidth, 12, 0, 12, 0);

        mMyRevelationLy = (LinearLayout) mView.findViewById(R.id.lay_my_revelation);
        Utils.setSize(mMyRevelationLy, 1, mScreenWidth, 360, 61);
        mMyRevelationLy.setOnClickListener(this);
        mMyRevelationImg = (ImageView) mView.findViewById(R.id.img_my_revelation);
        Utils.setSize(mMyRevelationImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyRevelationImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyRevelationRightImg = (ImageView) mView.findViewById(R.id.img_right_my_revelation);
        Utils.setSize(mMyRevelationRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyRevelationRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyRevelationLine = mView.findViewById(R.id.line_my_revelation);
        Utils.setMargins(mMyRevelationLine, 1, mScreenWidth, 12, 0, 12, 0);

        mMyFavoritesLy = (LinearLayout) mView.findViewById(R.id.lay_my_favorites);
        Utils.setSize(mMyFavoritesLy, 1, mScreenWidth, 360, 61);
        mMyFavoritesLy.setOnClickListener(this);
        mMyFavoritesImg = (ImageView) mView.findViewById(R.id.img_my_favorites);
        Utils.setSize(mMyFavoritesImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyFavoritesImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyFavoritesRightImg = (ImageView) mView.findViewById(R.id.img_right_my_favorites);
        Utils.setSize(mMyFavoritesRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mMyFavoritesRightImg, 1, mScreenWidth, 12, 0, 12, 0);
        mMyFavoritesLine = mView.findViewById(R.id.line_my_favorites);
        Utils.setMargins(mMyFavoritesLine, 1, mScreenWidth, 12, 0, 12, 0);

        mHelpFeedbackLy = (LinearLayout) mView.findViewById(R.id.lay_help_feedback);
        Utils.setSize(mHelpFeedbackLy, 1, mScreenWidth, 360, 61);
        mHelpFeedbackLy.setOnClickListener(this);
        mHelpFeedbackImg = (ImageView) mView.findViewById(R.id.img_help_feedback);
        Utils.setSize(mHelpFeedbackImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mHelpFeedbackImg, 1, mScreenWidth, 12, 0, 12, 0);
        mHelpFeedbackRightImg = (ImageView) mView.findViewById(R.id.img_right_help_feedback);
        Utils.setSize(mHelpFeedbackRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mHelpFeedbackRightImg, 1, mScreenWidth, 12, 0, 12, 0);

        mSettingsLy = (LinearLayout) mView.findViewById(R.id.lay_settings);
        Utils.setSize(mSettingsLy, 1, mScreenWidth, 360, 61);
        mSettingsLy.setOnClickListener(this);
        mSettingsImg = (ImageView) mView.findViewById(R.id.img_settings);
        Utils.setSize(mSettingsImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mSettingsImg, 1, mScreenWidth, 12, 0, 12, 0);
        mSettingsRightImg = (ImageView) mView.findViewById(R.id.img_right_settings);
        Utils.setSize(mSettingsRightImg, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mSettingsRightImg, 1, mScreenWidth, 12, 0, 12, 0);

        // In night mode the five row icons are drawn at 70% opacity; otherwise fully opaque.
        if (Utils.isNightMode(currentNightMode)) {
            mMyReplyImg.setAlpha(0.7f);
            mMyRevelationImg.setAlpha(0.7f);
            mMyFavoritesImg.setAlpha(0.7f);
            mHelpFeedbackImg.setAlpha(0.7f);
            mSettingsImg.setAlpha(0.7f);
        } else {
            mMyReplyImg.setAlpha(1f);
            mMyRevelationImg.setAlpha(1f);
            mMyFavoritesImg.setAlpha(1f);
            mHelpFeedbackImg.setAlpha(1f);
            mSettingsImg.setAlpha(1f);
        }
        return mView;
    }

    /**
     * Refreshes the profile on every resume while logged in, except once after a crop: then
     * needGetUserInfo is false, the refresh is skipped and the flag is set back to true.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("LOG", "UserFragment------onResume ");
        if (needGetUserInfo && mWebService.isLoggedInWithOutJump()) {//已登录时刷新用户信息
            getUserInfo();
        } else {
            needGetUserInfo = true;
        }
    }

    @Override
    public void onDestroy() {
        // Removes all pending messages, including a queued 2999 retry, so no fetch is started for
        // a destroyed fragment.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the profile when the page becomes visible to the user, following the same
     * skip-once rule for needGetUserInfo as onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e("LOG", "UserFragment------setUserVisibleHint  =" + isVisibleToUser);
        // Creates the parser and service here when either is still null, passing loadHandler as it
        // stands at this moment.
        if ((mUserInfoHandler == null || mWebService == null)) {
            mUserInfoHandler = new user_info_Handler();
            mWebService = new WebService((BaseActivity) getActivity(), "http://tempuri.org/", loadHandler);
        }
        // Becoming hidden also resets needGetUserInfo to true, so a skipped refresh never carries
        // over past a visibility change.
        if (isVisibleToUser && needGetUserInfo && mWebService.isLoggedInWithOutJump()) {
            getUserInfo();
        } else {
            needGetUserInfo = true;
        }
    }

    /**
     * Routes three results: 1 is a login screen returning result code 1, 233 is the Matisse picker
     * started by choosePics, and 69 is the request code UCrop uses when started with this
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login screen reports success in the boolean extra "result"; only a true value
        // triggers a refresh.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            boolean isLogin = data.getExtras().getBoolean("result");
            if (isLogin) {//登录成功后刷新用户信息
                getUserInfo();
            }
        } else if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            // Only the first picked image is used, matching maxSelectable(1) in the picker.
            mSelected = Matisse.obtainResult(data);
            LogUtils.e("LOG", "mSelected: " + mSelected);
            if (mSelected != null && mSelected.size() > 0 && mSelected.get(0) != null) {
                destination = null;
                Uri uri = mSelected.get(0);
                if (uri != null) {
                    LogUtils.e("LOG", "1111111111111111111111");
                    //截取的图片保存路径
                    destination = Uri.fromFile(new File(BaseTools.getFileName(BaseTools.Get_Cache(mContext))));
                    LogUtils.e("LOG", "destination = " + destination);
                    LogUtils.e("LOG", "222222222222222222");
                    // 剪裁图片
                    UCrop.of(uri, destination)//选择完成之后创建一个剪裁任务
                            .withAspectRatio(1, 1)//设置剪切比例
                            .withMaxResultSize(320, 320)//设置最大输出图片大小
                            .start(mContext, UserFragment.this);//启动剪裁任务，结果返回到当前Fragment
                    LogUtils.e("LOG", "33333333333333333");
                }
            }
        } else if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            LogUtils.e("LOG", "REQUEST_CROP+++++++++++ ");
            if (destination != null) {
                // Skips the next resume or visibility refresh, so the newly cropped image just
                // shown is not followed straight away by a server reload.
                needGetUserInfo = false;
                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                    Glide.with(mContext)
                            .load(destination)
                            .placeholder(mUserImg.getDrawable())
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(mUserImg);
                }
                //上传头像到服务器
                new Thread(new Runnable() {
                    // Runs off the main thread because Glide's get() blocks until the 320x320
                    // bitmap is decoded from the cropped file.
                    @Override
                    public void run() {
                        try {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Bitmap bitmap = Glide.with(mContext).asBitmap().load(destination).centerCrop().into(320, 320).get();
                                WebFile _WebFile = new WebFile(getActivity());
                                Random random = new Random();
                                // The upload name joins current milliseconds, the user ID and a
                                // random number below 10000; for example 1234567890123, user 42
                                // and random 7 give "1234567890123427".
                                String filename = System.currentTimeMillis() + String.format("%d", mWebService.userID) + random.nextInt(10000);
                                // The name's hash is created before the bitmap is posted, and the
                                // result returns to loadHandler under 3000.
                                _WebFile.CreateHash(filename, 0);
                                LogUtils.e("LOG", "头像开始上传+++++++++++ ");
                                _WebFile.PostFile(bitmap, 3000, loadHandler);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }
    }


    /**
     * Until a profile has loaded, any click only restarts the fetch with a fresh retry budget and
     * returns; tracking is still recorded on both paths.
     */
    @Override
    public void onClick(View v) {
        LogUtils.e(null, "hasGetUserInfo = " + hasGetUserInfo);
        if (!hasGetUserInfo) {
            reloadCount = 0;
            getUserInfo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        Intent intent = new Intent();
        // Reorder-to-front brings an existing instance of the target screen forward instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            // The user header, the avatar and the settings row all open the settings screen.
            case R.id.lay_user:
            case R.id.img_user:
            case R.id.lay_settings:
                intent.setClass(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.lay_help_feedback:
                intent.setClass(getActivity(), HelpAndFeedbackActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.lay_my_reply:
                // Opening replies hides the reminder dot at once; the next profile reply sets it
                // again from comment_remind.
                mMyRepluDot.setVisibility(View.INVISIBLE);
                intent.setClass(getActivity(), UserReplyActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.lay_my_revelation:
                intent.setClass(getActivity(), UserRevelationActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.lay_my_favorites:
                //收藏页面
                intent.setClass(getActivity(), UserFavouritesActivity.class);
                getActivity().startActivity(intent);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Starts one profile fetch; the reply arrives asynchronously on loadHandler as message 2000.
     */
    private void getUserInfo() {
        LogUtils.e(null, "getUserInfo!!!!!!!!!!!!!!!!");
        mWebService.RefreshUserInfo();
        // The parser is passed along with the request, and case 2000 reads the same instance after
        // ADD_Object.
        mWebService.Get_User(2000, mUserInfoHandler);
    }

    /*选图结果及裁剪输出地址*/
    List<Uri> mSelected;
    /**
     * Set by the 233 branch and read by the 69 branch and the upload thread.
     */
    Uri destination;

    /*选择图片*/
    private void choosePics() {
        //判断存储卡写权限，有则发起选图
        if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Launches the picker only when write-storage permission is already granted; without
            // it the method does nothing. Images only, one at a time, portrait, camera capture
            // through the app's file provider, with a GifSizeFilter limit of 320x320 and 5 MB.
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .captureStrategy(
                            new CaptureStrategy(true, "com.zalbedor.inliuzhou.fileprovider"))
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new MyGlideEngine())
                    .forResult(233);
        }
    }

    //请求权限
    private void requestPermissions(String... permissions) {
        // requestEach reports each permission separately, so a denied permission in a
        // multi-permission request gets its own toast.
        rxPermission.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // A denial where the rationale can still be shown means the system may ask
                        // again; otherwise the user must enable the permission in settings, and
                        // the toast says so. Both toasts appear only while the fragment is
                        // attached.
                        if (!permission.granted) {
                            //用户拒绝了权限申请
                            if (permission.shouldShowRequestPermissionRationale) {
                                //用户拒绝权限申请，但未选中“不再询问”，之后会再次提示用户
                                if (isAdded()) {
                                    Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //用户拒绝权限申请，并且选中“不再询问”
                                if (isAdded()) {
                                    Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }
}
