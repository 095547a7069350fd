/*
 * Lists points of interest near the device, supplied by the Tencent location SDK, so the user can
 * choose a place, with a top row that stands for choosing none. initView sets up the list and then
 * registers this activity as a location listener. Each successful fix replaces mPoiInfos and
 * refreshes PoiAdapter, while a failed fix or a failed registration closes the screen. The none
 * row returns result code 1 with empty strings and zero coordinates, and onDestroy unregisters the
 * listener.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.PoiAdapter;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;

public class ShowPoiActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;

    private RecyclerView recyclerView;
    private PoiAdapter mAdapter;

    private RadioButton mNoBtn;
    private LinearLayout mNoLay;
    private TextView mNoText;

    /**
     * Name of the place chosen before, passed in through the extras. Empty means none was chosen.
     */
    private String currentName = "";
    private ArrayList<TencentPoi> mPoiInfos = new ArrayList<>();
    /**
     * Result of requestLocationUpdates: 0 means success, and any other value makes
     * initTencentLocationRequest close the screen.
     */
    private int error=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the status bar is made translucent here. The toptop spacer below is sized to the
        // status bar height so the title bar is not covered, and it gets 0 height if the dimension
        // is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_showpoi);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = 0;
            if (resourceId > 0) {
                result = this.getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout mToptop = (LinearLayout) findViewById(R.id.toptop);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), result);
            mToptop.setLayoutParams(layoutParams);
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the periodic updates so the SDK no longer calls back into this finished
            // activity. A failure is only logged, so destruction goes on.
            TencentLocationManager.getInstance(this).removeUpdates(this);
        }catch (Exception e){
            LogUtils.e("WLH", "删除位置监听器失败！e = " + e);
        }
    }

    @Override
    protected void init() {
        Bundle nBundle= this.getIntent().getExtras();
        if(nBundle!=null){
            currentName=nBundle.getString("currentName");
        }
    }

    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText(getString(R.string.selsect_location));

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.GONE);

        mNoLay = (LinearLayout) findViewById(R.id.lay_main);
        Utils.setMargins(mNoLay, 1, mScreenWidth, 12, 12, 12, 12);
        mNoLay.setOnClickListener(this);
        mNoText = (TextView) findViewById(R.id.txt_name);
        mNoBtn = (RadioButton) findViewById(R.id.btn_selected);
        Utils.setMargins(mNoBtn, 1, mScreenWidth, 0, 0, 12, 0);
        // The none row starts checked only when no earlier place was passed in. The same name is
        // also handed to PoiAdapter.
        if(currentName.equals("")){
            mNoBtn.setChecked(true);
        }else {
            mNoBtn.setChecked(false);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mAdapter = new PoiAdapter(mPoiInfos, this, mScreenWidth, currentName);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(mAdapter);

        // Location is requested only after the adapter exists, because onLocationChanged notifies
        // mAdapter.
        initTencentLocationRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Choosing none gives the caller result code 1 with an empty name and address, and 0.0
            // for lat and lng.
            case R.id.lay_main:
                Intent intent = new Intent();
                intent.putExtra("name", "");
                intent.putExtra("address", "");
                intent.putExtra("lat", 0.0);
                intent.putExtra("lng", 0.0);
                this.setResult(1, intent);
                finish();
                break;
        }
    }

    private void initTencentLocationRequest() {
        // Privacy consent is set before the manager is obtained and used.
        TencentLocationManager.setUserAgreePrivacy(true);
        TencentLocationManager mLocationManager = TencentLocationManager.getInstance(MyApplication.getInstance());

        TencentLocationRequest request = TencentLocationRequest.create();
        // Asks for a fix every 10 s (10 * 1000 ms) with GPS and indoor positioning allowed, so the
        // list is rebuilt on each fix.
        request.setInterval(10 * 1000).setRequestLevel(4).setAllowGPS(true).setIndoorLocationMode(true);

        error = mLocationManager.requestLocationUpdates(request, this);
        // Any value other than 0 means registration failed and no fixes would arrive, so the
        // screen is closed.
        if (error == 0) {
            LogUtils.e("WLH", "注册位置监听器成功！");
        } else {
            LogUtils.e("WLH", "注册位置监听器失败！" + error);
            showToast("定位失败，请重启应用后再尝试！");
            finish();
        }
    }

    /**
     * Each successful fix that carries a location replaces the whole list with its POIs. Clearing
     * first stops entries from the previous fix piling up.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String s) {
        if (error == TencentLocation.ERROR_OK) {
            if (null != tencentLocation) {
                mPoiInfos.clear();
                mPoiInfos.addAll(tencentLocation.getPoiList());
                mAdapter.notifyDataSetChanged();
            } else {
                showToast("定位失败，请返回后重试！");
                finish();
            }
        } else {
            showToast("定位失败，请返回后重试！");
            finish();
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }
}
