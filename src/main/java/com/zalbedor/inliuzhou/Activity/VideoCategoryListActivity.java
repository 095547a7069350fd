/*
 * Shows a list of video categories fetched from a URL. The URL comes from the launching intent's
 * bundle, or a default endpoint when absent or "none". init fills mBundleMain, and initView then
 * reads it for the title and starts the fetch. The fetch runs on a cached thread pool, parses the
 * XML into a new list, and posts it to loadHandler, which copies it into mInfos, the list the
 * adapter holds. A failed fetch shows the offline layout, and tapping it fetches again; the right
 * button opens SearchActivity.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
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

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.VideoCategoryAdapter;
import com.zalbedor.inliuzhou.Model.VideoCategoryInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.VideoCategoryHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCategoryListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy,mLoadingLy,mOffLineLy;
    private ImageView mLeftBtn,mRightBtn,mLoadingImg;
    private TextView mCenterTxt;
    /**
     * Holds the title shown in the top bar and the URL the category list is loaded from.
     */
    private bundle_main mBundleMain;
    private RecyclerView recyclerView;
    private VideoCategoryAdapter mAdapter;
    private GetURLString loadtask= null;
    private ExecutorService executorService = null;
    private VideoCategoryHandle mHandle=new VideoCategoryHandle();
    private ArrayList<VideoCategoryInfo> mInfos=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {// 重写 onCreate
        super.onCreate(savedInstanceState);
        // As in the other list screens, the status bar is made translucent on API 23 and above,
        // and toptop is sized to its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_video_category_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            int statusBarHeight1 = 0;
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0)
                statusBarHeight1 = getResources().getDimensionPixelSize(
                        resourceId);
            LinearLayout toptop= (LinearLayout) findViewById(R.id.toptop);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight1);
            toptop.setLayoutParams(pp);
        }
        initView();
    }

    @Override
    protected void init() {
        // With no extras, a default bundle is built whose "none" URL is swapped for the default
        // endpoint below.
        Bundle b= getIntent().getExtras();
        if(b!=null)
            mBundleMain =Utils.initBundleMain(b);
        else
        {
            mBundleMain =new bundle_main();
            mBundleMain.nURL ="none";
            mBundleMain.nPic ="none";
            mBundleMain.subject ="在柳州";
            mBundleMain.nString =null;
            mBundleMain.nID =0;
        }
        if(mBundleMain.subject ==null)
            mBundleMain.subject ="在柳州";
        // The null check has to come before the equals call on the next branch, or a null nURL
        // would throw there.
        if(mBundleMain.nURL ==null)
            mBundleMain.nURL  = Utils.Get_httpServer_URL(this) + "Get_Video_Category_List_V2.aspx";
        if(mBundleMain.nURL .equals("none"))
            mBundleMain.nURL  = Utils.Get_httpServer_URL(this) + "Get_Video_Category_List_V2.aspx";
    }

    private  void initView()
    {
        mTopLy=(RelativeLayout)findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);
        mLeftBtn=(ImageView)findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt=(TextView)findViewById(R.id.txt_center);
        // mBundleMain must already be set by init here, or this line throws.
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn=(ImageView)findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mRightBtn,2,mScreenWidth,10,0,12,0);
        mRightBtn.setOnClickListener(this);
        mLoadingLy=(RelativeLayout)findViewById(R.id.lay_loading);
        mLoadingImg=(ImageView)findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(p1);
        mOffLineLy=(RelativeLayout)findViewById(R.id.lay_offline);
        // Tapping the offline layout goes through onClick, which calls LoadVideoCategory again.
        mOffLineLy.setOnClickListener(this);
        ImageView iv_offline=(ImageView)findViewById(R.id.img_offline);
        Utils.setSize(iv_offline,2,mScreenWidth,144,144);
        Utils.setMargins(iv_offline,2, mScreenWidth, 0, 176, 0, 0);
        recyclerView=(RecyclerView) findViewById(R.id.rv_list);
        mAdapter= new VideoCategoryAdapter(mInfos, this,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(mAdapter);
        LoadVideoCategory();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void LoadVideoCategory()
    {
        // When there is no connection, only a toast is shown and no request is made.
        if(Utils.isConnect(mContext))
        {
            if(executorService==null)
                executorService = Executors.newCachedThreadPool();
            if(loadtask==null)
                loadtask=new GetURLString();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String msg=null;
                    String URL=null;
                    // A fresh Message is used so arg2 can be set before sending: 1 once the body
                    // is read, and -1 on IOException.
                    Message msgl =new Message();
                    try {
                        URL=  mBundleMain.nURL;
                        URL= Utils.changeURL(URL,VideoCategoryListActivity.this,false);
                        msg = loadtask.GetString(URL);
                        msgl.arg2=1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msgl.arg2=-1;
                    }
                    if(msg!=null&&!msg.equals("getStringError")){
                        // mInfos is the list the adapter was built with. It is refilled in case 1
                        // on the main thread, just before the adapter is told of the change.
                        msgl.obj = new ArrayList<VideoCategoryInfo>(mHandle.readXML(msg));
                        msgl.what = 1;
                        loadHandler.sendMessage(msgl);
                    }
                    else
                    {
                        // A null or "getStringError" body ends as 1024, which shows the offline
                        // layout and an error toast.
                        Message msg1 = loadHandler.obtainMessage();
                        msg1.what = 1024;
                        loadHandler.sendMessage(msg1);
                    }
                }
            });

        }
        else
        {
            showToast(getString(R.string.un_connect_tip));
        }
    }

    private Handler loadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {

                case 1:
                    mLoadingLy.setVisibility(View.GONE);
                    // The old rows are dropped and the new ones copied into the same list
                    // instance, so the adapter needs only notifyDataSetChanged. An empty result
                    // shows the offline layout.
                    if(msg.arg2!=-1)
                    {
                        mInfos.clear();
                        mInfos.addAll((ArrayList<VideoCategoryInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        if(mInfos.size()>0)
                            mOffLineLy.setVisibility(View.GONE);
                        else
                            mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    else//刷新出错
                    {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }};



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // Opens SearchActivity with an empty bundle. REORDER_TO_FRONT brings an existing
                // SearchActivity forward instead of stacking a new one.
                Intent make=new Intent();
                make.setClass(this,SearchActivity.class);
                Bundle b=new Bundle();
                make.putExtras(b);
                make.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(make);
                break;
            case R.id.lay_offline:
                LoadVideoCategory();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
