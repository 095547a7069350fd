/*
 * Shows a paged list of activity entries that it fetches from the server and displays in a
 * RecyclerView with pull-to-refresh. ReLoadActList and the scroll listener's onLoadMore both lead
 * to LoadActList, which runs the HTTP fetch and the XML parse on a thread pool. LoadActList then
 * posts the outcome to loadHandler, which updates mInfos and the adapter on the main thread. The
 * fields page, loadGeneration and isReLoad are shared by the request path and the handler.
 * Together they decide which page is asked for, which replies are still current, and whether the
 * list is replaced or appended to.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.ActivityListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.ActivityInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.ActivityHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivitySingleListActivity extends BaseActivity implements View.OnClickListener {

    private int mScreenHeight=0;
    private bundle_main mBundleMain;
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn,mRightBtn,mLoadingImg;
    private TextView mCenterTxt;
    private RelativeLayout mLoadingLy,mEmptyLy,mOffLineLy;
    private RecyclerView recyclerView;
    private RefreshLayout mRefreshLayout;
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    private int page = 1;
    private ActivityHandle mHandle = new ActivityHandle(this);
    private ArrayList<ActivityInfo> mInfos = new ArrayList<ActivityInfo>();
    private ArrayList<ActivityInfo> tmpInfo = new ArrayList<ActivityInfo>();
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private ActivityListAdapter mAdapter;

    /**
     * Runs on the thread that created the activity, so all list and view changes happen there.
     * Message what 0 only redraws existing rows. What 1 carries a parsed page, with the generation
     * in arg1 and the fetch status in arg2. What 1024 reports a failed fetch. The refresh spinner
     * is finished for every message, including stale ones.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 0:
                    if (mInfos.size() > 0 && loadMoreCommentWrapper != null) {
                        loadMoreCommentWrapper.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // Drops replies from before the latest reload. For example, if a page 3
                    // request is in flight when the user pulls to refresh, loadGeneration moves
                    // from 4 to 5 and the old reply with arg1 4 is ignored.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    tmpInfo = (ArrayList<ActivityInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if(msg.arg2!=-1) {
                        if (tmpInfo != null) {
                            // The old rows are cleared only when the first reply of a reload
                            // arrives, so the previous list stays on screen until new data
                            // replaces it.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // An empty page shows the empty layout. A non-empty page hides both
                            // the empty and the offline layouts.
                            if(tmpInfo.size()>0){
                                mEmptyLy.setVisibility(View.GONE);
                                mOffLineLy.setVisibility(View.GONE);
                            }else {
                                mEmptyLy.setVisibility(View.VISIBLE);
                            }
                        }else {
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    }else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    mRefreshLayout.finishRefresh();
                    // Undoes the increment made in onLoadMore so the same page is asked for again
                    // on the next scroll. Example: page 2 fails and page returns to 1. A stale
                    // failure leaves page alone, because the reload has already reset it to 1.
                    if (msg.arg1 == loadGeneration && page > 1) {
                        page--;
                    }
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    showToast(getString(R.string.getString_error));
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set by ReLoadActList and cleared by the first accepted page, which marks the point where
     * mInfos must be replaced instead of extended.
     */
    private boolean isReLoad=false;
    /**
     * Increased on every reload and copied into each request and its reply message, so the handler
     * can tell current replies from old ones.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android M and later the status bar is made translucent. The spacer view toptop is
        // then given the status bar's height so the top bar is not drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_news_single_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int top = 0;
            // If the system dimension is not found, getIdentifier returns 0 and the spacer keeps a
            // height of 0.
            if (resourceId > 0) {
                top = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop=(LinearLayout)findViewById(R.id.toptop);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),top);
            toptop.setLayoutParams(params);
        }
        // initView reads mBundleMain and mScreenWidth, so these must already be set when this line
        // runs.
        initView();
    }

    @Override
    protected void init() {
        // Without extras, a default bundle_main is built with placeholder values. A missing
        // subject is also filled in, because initView shows it as the title.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle !=null) {
            mBundleMain = Utils.initBundleMain(bundle);
        }else{
            mBundleMain = new bundle_main();
            mBundleMain.nURL="none";
            mBundleMain.nPic="none";
            mBundleMain.subject="在柳州";
            mBundleMain.nString=null;
            mBundleMain.nID=0;
        }
        if(mBundleMain.subject==null){
            mBundleMain.subject="在柳州";
        }
        mScreenHeight= Utils.getWindowsHeight(this);
    }

    private void initView() {
        mTopLy=(RelativeLayout)findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);
        mLeftBtn=(ImageView)findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt=(TextView)findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn=(ImageView)findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mRightBtn,2,mScreenWidth,10,0,12,0);
        mRightBtn.setOnClickListener(this);
        mLoadingLy=(RelativeLayout)findViewById(R.id.lay_loading);
        mLoadingImg=(ImageView)findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(params);
        mEmptyLy=(RelativeLayout)findViewById(R.id.lay_empty);
        // Tapping the empty view reloads only when a connection exists. The offline view instead
        // goes through onClick, which always reloads and lets LoadActList show the no-connection
        // toast.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
                if(Utils.isConnect(mContext)){
                    ReLoadActList();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView mEmptyImg=(ImageView) findViewById(R.id.img_empty);
        Utils.setSize(mEmptyImg,2,mScreenWidth,144,144);
        Utils.setMargins(mEmptyImg,2,mScreenWidth,0,169,0,0);
        TextView mEmptyTxt=(TextView) findViewById(R.id.txt_empty);
        mEmptyTxt.setText("暂无新闻");
        mOffLineLy=(RelativeLayout)findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView mOffLineImg=(ImageView)findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg,2,mScreenWidth,144,144);
        Utils.setMargins(mOffLineImg,2,mScreenWidth,0,176,0,0);
        // The refresh layout handles only pull-to-refresh. Its footer has zero height and its
        // load-more callback just ends at once, because paging is driven by the RecyclerView
        // scroll listener below.
        mRefreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);

        MyRefreshHeader header= new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                ReLoadActList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The adapter holds mInfos itself. Rows change through edits to that list followed by
        // notifyDataSetChanged on the wrapper, which adds the load-more footer row.
        mAdapter = new ActivityListAdapter(mInfos, this, null,mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(ActivitySingleListActivity.this.recyclerView,newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // Only request the next page when the server reported more pages
                if (mHandle.isPage != null && (Integer.valueOf(mHandle.isPage)) == 1) {
                    // page is raised before LoadActList reads it. If the request later fails, or
                    // no connection is found, page is lowered again.
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page++;
                    LoadActList();
                } else {
                    // Any value other than 1, or no value before the first reply has been parsed,
                    // marks the list as complete.
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandle is set when the field is created, so the branch depends only on whether rows
        // exist. Returning with rows only redraws them, since what stays 0. An empty list,
        // including the first resume, starts a full reload.
        if (mHandle != null && mInfos.size() > 0) {
            Message msg = loadHandler.obtainMessage();
            msg.arg1 = 0;
            msg.sendToTarget();
        } else {
            ReLoadActList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A fresh ActivityHandle is made so the paging flag from an earlier load cannot allow a
     * load-more before the new first page arrives. Raising the generation makes all in-flight
     * replies stale.
     */
    public void ReLoadActList(){
        mHandle = new ActivityHandle(this);
        loadGeneration++;
        isReLoad = true;
        page = 1;
        LoadActList();
    }

    /**
     * The thread pool and the GetURLString instance are created on first use and reused for later
     * requests.
     */
    private void LoadActList(){
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            // The page, generation and handle are copied into final locals so the background task
            // and its reply use the values from the moment of submission, even if a reload changes
            // the fields meanwhile.
            final int requestPage = page;
            final int generation = loadGeneration;
            final ActivityHandle handle = mHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String URL = null, result = null;
                    Message msg = new Message();
                    msg.arg1 = generation;
                    try {
                        // page is read when the task is submitted. For page 2
                        // the path ends in "Get_hd_list.aspx?Page=2&iscache=1".
                        URL = Utils.changeURL(Utils.Get_httpServer_URL(((BaseActivity) mContext)) + "Get_hd_list.aspx?Page=" + requestPage + "&iscache=1", ActivitySingleListActivity.this,false);
                        result = loadtask.GetString(URL);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }

                    // A null result, which includes an IOException, or the error marker sends a
                    // 1024 message and skips parsing.
                    if (result == null || (result.equals("getStringError"))) {
                        Message message = loadHandler.obtainMessage();
                        message.what = 1024;
                        message.arg1 = generation;
                        loadHandler.sendMessage(message);
                        return;
                    }

                    // The parsed list travels in the message, so the
                    // handler reads the list from this request.
                    msg.obj = handle.readXML(result);
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            });
        }else{
            // With no connection nothing is sent, so the spinner, the page counter and the footer
            // state are restored here directly.
            mRefreshLayout.finishRefresh();
            if (page > 1) {
                page--;
            }
            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            showToast(getString(R.string.un_connect_tip));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            // Opens the search screen with an empty bundle. REORDER_TO_FRONT brings an existing
            // search screen forward instead of stacking a new one.
            case R.id.btn_right:
                Intent intent = new Intent();
                intent.setClass(this, SearchActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(intent);
                break;
            case R.id.lay_offline:
                ReLoadActList();
                break;
        }
        // Each click handled here is also reported to the auto-track helper after the action runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
