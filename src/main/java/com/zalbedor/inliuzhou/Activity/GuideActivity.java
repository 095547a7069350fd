/*
 * Runs the app's entry flow: a privacy dialog first, then a swipeable guide, then IndexActivity.
 * Both gates compare a stored string with the current app version name. "isPrivacy" holds the
 * version whose privacy terms were accepted, and "isFirst2" is compared the same way for the
 * guide, so a new version name fails both checks. onCreate jumps to IndexActivity when both match.
 * Otherwise the dialog's accept button or the guide's last-page callbacks get there through
 * goToIndex. initView shows mPrivacyDialog, so init must already have created it.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbedor.inliuzhou.Guide.CallBack;
import com.zalbedor.inliuzhou.Guide.GuideCustomViews;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.PrivacyDialog;

public class GuideActivity extends BaseActivity implements CallBack {

    private RelativeLayout mBg;
    private PrivacyDialog mPrivacyDialog;
    private GuideCustomViews mGuideCustomViews;
    /**
     * Four guide pages go to the guide view in initView. The selected and unselected indicator
     * entries that follow use the same transparent drawable, so the two states look alike.
     */
    private final int[] mPageImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
    //指引点的 选中 和 未选中
    private final int[] mGuidePoint = {R.drawable.transparent, R.drawable.transparent};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_guide);
        Utils.setAndroidNativeLightStatusBar(this, true);
        initView();
        BaseTools.setSharedPreferences(this);
        // Either key may be null, for example on a fresh install, and null counts as not matching
        // the version.
        String isFirst = BaseTools.GetValString("isFirst2");
        String isPrivacy = BaseTools.GetValString("isPrivacy");
        String version = Utils.getAppVersionName(mContext);
        LogUtils.e("WXY", "isFirst2 = " + isFirst);
        LogUtils.e("WXY", "isPrivacy = " + isPrivacy);
        LogUtils.e("WXY", "getAppVersionName = " + version);

        //这时候如果版本更新，要重新执行初始化，保证同意之后才执行初始化操作（也适用于新安装APP）
        if (null != isPrivacy && isPrivacy.equals(version) && !MyApplication.getInstance().isInitSDK) {
            // Starts the SDK only if this version's terms were already accepted and isInitSDK
            // shows it has not run yet, so returning users get it without seeing the dialog again.
            MyApplication.getInstance().initSDK();
        }
        //如果不是第一次启动app，即版本一样,同意后再跳
        if (null != isFirst && isFirst.equals(version) && null != isPrivacy && isPrivacy.equals(version)) {
            // Both gates passed for this version, for example both keys equal to version name
            // "2.1", so the guide is skipped.
            goToIndex();
        }
    }

    /**
     * Accept stores the current version under "isPrivacy" and starts the SDK. It then either hides
     * mBg so the guide shows, when "isFirst2" is null or another version, or goes straight to
     * IndexActivity. Declining calls MyApplication.appExit.
     */
    @Override
    protected void init() {
        BaseTools.setSharedPreferences(this);
        mPrivacyDialog = new PrivacyDialog(this, mScreenWidth);
        mPrivacyDialog.setOnPosNegClickListener(new PrivacyDialog.OnPosNegClickListener() {
            @Override
            public void posClickListener(String privacy) {
                BaseTools.SetValString("isPrivacy", Utils.getAppVersionName(GuideActivity.this.mContext));
                MyApplication.getInstance().initSDK();
                String s = BaseTools.GetValString("isFirst2");
                if (s == null || !s.equals(Utils.getAppVersionName(GuideActivity.this.mContext))) {
                    mBg.setVisibility(View.GONE);
                } else {
                    goToIndex();
                }
            }

            @Override
            public void negCliclListener(String neutral) {
                MyApplication.appExit();
            }
        });
    }

    /**
     * Binds the guide pages and sizes the logo views, then applies the privacy gate: mBg is hidden
     * when "isPrivacy" matches the current version, otherwise it stays and the dialog is shown.
     */
    private void initView() {
        //滑动容器
        mGuideCustomViews = findViewById(R.id.guide_CustomView);
        //设置mGuideCustomViews点击 监听
        mGuideCustomViews.setData(mPageImages, mGuidePoint, this);

        mBg = findViewById(R.id.ly_img);

        LinearLayout ly_logo = findViewById(R.id.ly_logo);
        Utils.setSize(ly_logo, 2, mScreenWidth, -1, 48);

        ImageView img_logo = findViewById(R.id.img_logo);
        Utils.setSize(img_logo, 1, mScreenWidth, 96, 35);
        Utils.setMargins(img_logo, 1, mScreenWidth, 25, 0, 0, 0);

        ImageView txt_logo = findViewById(R.id.txt_logo);
        Utils.setSize(txt_logo, 1, mScreenWidth, 135, 12);
        Utils.setMargins(txt_logo, 1, mScreenWidth, 0, 0, 25, 0);

        String isPrivacy = BaseTools.GetValString("isPrivacy");
        if (null != isPrivacy && isPrivacy.equals(Utils.getAppVersionName(mContext))) {
            mBg.setVisibility(View.GONE);
        } else {
            mPrivacyDialog.show();
        }
    }

    @Override
    public void callSlidingPosition(int position) {
        LogUtils.e("GuideActivity", "滑动位置 callSlidingPosition " + position);
    }

    @Override
    public void callSlidingLast() {
        LogUtils.e("GuideActivity", "滑动到最后一个callSlidingLast");
    }

    @Override
    public void onLastPageScrolled() {
        LogUtils.e("onLastPageScrolled", "最后一页再次滑动");
        goToIndex();
    }

    @Override
    public void onClickLastListener(){
        LogUtils.e("GuideActivity", "点击最后一个view rightEdge =" + mGuideCustomViews.rightEdge);
        goToIndex();
    }

    /**
     * REORDER_TO_FRONT brings an IndexActivity already in the task forward instead of stacking a
     * new one. finish removes this activity so Back does not return to the guide.
     */
    private void goToIndex() {
        Intent intent = new Intent();
        intent.setClass(this, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGuideCustomViews.clear();
    }

}
