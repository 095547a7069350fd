/*
 * Shows a news screen with a fixed header (back button, title, search button) above a single
 * NewsHomeFragment. onCreate discards any saved fragment state and, on API 23 and later, makes the
 * status bar translucent and sizes a spacer to the status bar height. initView then sizes the
 * header, wires both buttons to onClick and adds the fragment. The title is the "nString" extra
 * read in init, or 在柳州 when there are no extras.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalbedor.inliuzhou.Fragment.NewsHomeFragment;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class NewsHotListActivity extends BaseActivity implements View.OnClickListener {

    //顶部标题文字
    private String nString = "在柳州";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragment key must be removed before super.onCreate, because that call is where
        // the fragment manager would rebuild old fragments; removing it leaves only the fragment
        // added in initView.
        if(savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        // Android 6.0及以上设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_news_hot_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取status_bar_height资源的id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found, h stays 0 and the spacer collapses to zero
            // height.
            int h = 0;
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                h = getResources().getDimensionPixelSize(resourceId);
            }
            //设置toptop高度
            LinearLayout layout_toptop;
            layout_toptop = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams layoutParams;
            // The spacer spans the full display width and exactly the status bar height, so the
            // header starts below the translucent status bar.
            layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), h);
            layout_toptop.setLayoutParams(layoutParams);
        }

        initView();
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "nString" key also yields 在柳州.
            nString = bundle.getString("nString", "在柳州");
        }
    }

    private void initView() {

        RelativeLayout lay_top;
        lay_top = findViewById(R.id.lay_top);
        Utils.setSize(lay_top, 2, mScreenWidth, 360, 48);

        ImageView btn_left;
        btn_left = findViewById(R.id.btn_left);
        Utils.setSize(btn_left, 2, mScreenWidth, 29, 29);
        Utils.setMargins(btn_left, 2, mScreenWidth, 12, 0, 10, 0);
        btn_left.setOnClickListener(this);

        TextView txt_center;
        txt_center = findViewById(R.id.txt_center);
        // initView reads nString here, so the title reflects the extra only if init has already
        // run by this point.
        txt_center.setText(nString);

        ImageView btn_right;
        btn_right = findViewById(R.id.btn_right);
        Utils.setSize(btn_right, 2, mScreenWidth, 29, 29);
        Utils.setMargins(btn_right, 2, mScreenWidth, 10, 0, 12, 0);
        btn_right.setOnClickListener(this);

        //加载Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment mFragmentMain = new NewsHomeFragment();
        // The fragment goes into the R.id.fragment container; commit schedules the transaction
        // instead of running it at once.
        transaction.add(R.id.fragment, mFragmentMain);
        transaction.commit();

    }

    /**
     * Overrides without calling super, so nothing, fragment state included, is written into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent MIntent = new Intent();
                MIntent.setClass(NewsHotListActivity.this, SearchActivity.class);
                Bundle bundle0 = new Bundle();
                MIntent.putExtras(bundle0);
                // REORDER_TO_FRONT brings an existing SearchActivity in this task forward instead
                // of stacking a new copy.
                MIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(MIntent);
                break;
        }

        // 神策数据点击统计
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

}
