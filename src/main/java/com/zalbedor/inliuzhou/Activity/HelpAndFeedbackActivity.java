/*
 * Shows a help and feedback menu with four rows. A common-problems page and an online feedback
 * form open in WebDisplayActivity, the hotline opens in the dialer, and the official mail address
 * goes to a mail app chooser. onCreate makes the status bar translucent, pads the top with a
 * spacer as tall as the status bar, and picks the status bar style from night mode before initView
 * sizes and wires the rows. onClick routes the rows and the back button, then reports every click
 * to the SensorsData auto-track helper. init builds a Handler that toasts WebService replies and
 * closes the page when a reply's state is 0.
 */
package com.zalbedor.inliuzhou.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class HelpAndFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private ImageView mMoreBtn;
    private WebService mWebService;
    /**
     * Created lazily in init, so a repeated init call neither replaces the handler nor builds a
     * second WebService.
     */
    private Handler loadHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //消除status_bar的底色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_help_feedback);
        //解决软键盘顶起布局
        SoftHideKeyBoardUtil.assistActivity(this);
        // STATE_HIDDEN keeps the keyboard closed on entry, and ADJUST_RESIZE shrinks the window
        // when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Stays 0 when the platform dimen "status_bar_height" is missing, which collapses the
            // spacer to zero height.
            int statusBarHeight = 0;
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout line = (LinearLayout) findViewById(R.id.toptop);
            // The toptop spacer becomes full display width by status bar height, so content starts
            // below the translucent bar. RelativeLayout.LayoutParams requires its parent to be a
            // RelativeLayout.
            line.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight));
        }
        // currentNightMode comes from the base class; false is passed in night mode and true
        // otherwise.
        if (Utils.isNightMode(currentNightMode)){
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            Utils.setAndroidNativeLightStatusBar(this, true);
        }
        initView();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void init() {
        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what 2000 with a non-null obj is handled. obj is cast to
                    // WebServiceInfo, so any other object type under 2000 throws
                    // ClassCastException. The reply text is always toasted, and state 0 also
                    // closes the page.
                    if (msg.what == 2000) {
                        if (msg.obj != null) {
                            WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                            showToast(webServiceInfo.obj.toString());
                            if (webServiceInfo.state == 0) {
                                finish();
                            }
                        }
                    }
                    super.handleMessage(msg);
                }
            };

            mWebService = new WebService(HelpAndFeedbackActivity.this, "http://tempuri.org/", loadHandler);
        }
    }

    /**
     * Each row is registered with this activity as its click listener, so onClick tells them apart
     * only by view id.
     */
    private void initView() {
        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText(getString(R.string.help_feedback));

        mRightBtn = findViewById(R.id.btn_right);
        mRightBtn.setOnClickListener(this);
        // The right and more buttons get the listener but are hidden, and onClick has no case for
        // either id.
        mRightBtn.setVisibility(View.GONE);

        mMoreBtn = findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(View.GONE);

        LinearLayout mProblemLy = findViewById(R.id.lay_problem);
        Utils.setSize(mProblemLy, 1, mScreenWidth, 360, 61);
        mProblemLy.setOnClickListener(this);
        TextView txt_title_problem = findViewById(R.id.txt_title_problem);
        Utils.setMargins(txt_title_problem, 1, mScreenWidth, 12, 0, 0, 0);
        ImageView img_right_problem = findViewById(R.id.img_right_problem);
        Utils.setSize(img_right_problem, 1, mScreenWidth, 29, 29);
        Utils.setMargins(img_right_problem, 1, mScreenWidth, 12, 0, 12, 0);
        View line_problem = findViewById(R.id.line_problem);
        Utils.setMargins(line_problem, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mOnlineFeedbackLy = findViewById(R.id.lay_online_feedback);
        Utils.setSize(mOnlineFeedbackLy, 1, mScreenWidth, 360, 61);
        mOnlineFeedbackLy.setOnClickListener(this);
        TextView txt_title_online_feedback = findViewById(R.id.txt_title_online_feedback);
        Utils.setMargins(txt_title_online_feedback, 1, mScreenWidth, 12, 0, 0, 0);
        ImageView img_right_online_feedback = findViewById(R.id.img_right_online_feedback);
        Utils.setSize(img_right_online_feedback, 1, mScreenWidth, 29, 29);
        Utils.setMargins(img_right_online_feedback, 1, mScreenWidth, 12, 0, 12, 0);
        View line_online_feedback = findViewById(R.id.line_online_feedback);
        Utils.setMargins(line_online_feedback, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mHotlineLy = findViewById(R.id.lay_hotline);
        Utils.setSize(mHotlineLy, 1, mScreenWidth, 360, 61);
        mHotlineLy.setOnClickListener(this);
        TextView txt_title_hotline = findViewById(R.id.txt_title_hotline);
        Utils.setMargins(txt_title_hotline, 1, mScreenWidth, 12, 0, 0, 0);
        ImageView img_right_hotline = findViewById(R.id.img_right_hotline);
        Utils.setSize(img_right_hotline, 1, mScreenWidth, 29, 29);
        Utils.setMargins(img_right_hotline, 1, mScreenWidth, 12, 0, 12, 0);
        View line_hotline = findViewById(R.id.line_hotline);
        Utils.setMargins(line_hotline, 1, mScreenWidth, 12, 0, 12, 0);

        LinearLayout mMailLy = findViewById(R.id.lay_mail);
        Utils.setSize(mMailLy, 1, mScreenWidth, 360, 61);
        mMailLy.setOnClickListener(this);
        TextView txt_title_mail = findViewById(R.id.txt_title_mail);
        Utils.setMargins(txt_title_mail, 1, mScreenWidth, 12, 0, 0, 0);
        ImageView img_right_mail = findViewById(R.id.img_right_mail);
        Utils.setSize(img_right_mail, 1, mScreenWidth, 29, 29);
        Utils.setMargins(img_right_mail, 1, mScreenWidth, 12, 0, 12, 0);

        TextView txt_hint = findViewById(R.id.txt_hint);
        Utils.setMargins(txt_hint, 1, mScreenWidth, 12, 12, 12, 12);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent and Bundle are built on every click, even for the back, hotline and mail
        // cases that do not use them.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_problem:
                intent.setClass(this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://z.app-host.example/ceshi/me/problem.html");
                bundle.putString("nString", getString(R.string.problem));
                // The extras carry the page URL, its title and "hide" under right_btn; the online
                // feedback case uses the same three keys.
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                // REORDER_TO_FRONT brings an existing WebDisplayActivity forward rather than
                // stacking another, and the new extras then arrive through onNewIntent instead of
                // onCreate.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.lay_online_feedback:
                intent.setClass(this, WebDisplayActivity.class);
                bundle.putString("nURL", "https://v.app-host.example/feedback/feedback.aspx");
                bundle.putString("nString", getString(R.string.online_feedback));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.lay_hotline:
                // ACTION_DIAL only fills the number into the dialer and the user places the call,
                // so no call permission is needed.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.hotline_num)));
                startActivity(intentPhone);
                break;
            case R.id.lay_mail:
                Uri uri = Uri.parse("mailto:" + getString(R.string.official_mail_num));
                Intent intentMail = new Intent(Intent.ACTION_SENDTO, uri);
                // ACTION_SENDTO with a mailto: URI limits targets to mail apps, and the chooser
                // asks every time instead of using a default app.
                startActivity(Intent.createChooser(intentMail, "请选择邮件类应用"));
                break;
        }
        // Runs after the switch, so every click is tracked, including the back button after
        // finish().
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
