/*
 * Shows a paged, pull-to-refresh list of video items fetched over HTTP and parsed from XML.
 * onCreate sets up the window and calls initView, which reads mBundleMain, wires the refresh
 * layout, the wrapped RecyclerView and its endless-scroll listener, and then starts the first
 * load. ReLoadVideoList resets the page and sequence state and makes a new parser, and
 * LoadVideoList runs the fetch and parse on a thread pool. The worker posts a Message to
 * loadHandler, which updates the views on the handler's thread only if the message carries the
 * current load sequence. isReLoad decides whether a successful batch replaces the list or is
 * appended to it.
 */
package com.zalbedor.inliuzhou.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.VideoTVListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.VideoTVInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.VideoTVHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTvListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first load and then shared by every later background task.
     */
    private GetURLString loadtask = null;
    /**
     * A cached pool created lazily on the first load; each load is one submitted Runnable.
     */
    private ExecutorService executorService = null;

    private bundle_main mBundleMain;

    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;

    private RelativeLayout mLoadingLy;
    private ImageView mLoadingImg;

    private RelativeLayout mOffLineLy;

    private RefreshLayout mRefreshLayout;
    private VideoTVListAdapter mAdapter;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private RecyclerView recyclerView;
    private VideoTVHandle mHandle;
    /**
     * Set to 1 by a reset and raised by the scroll listener before a page load; the failure paths
     * lower it again so the same page is retried.
     */
    private int page = 1;

    /**
     * The same list object is handed to VideoTVListAdapter, so changes here show up once the
     * wrapper is notified.
     */
    private ArrayList<VideoTVInfo> mInfos = new ArrayList<VideoTVInfo>();
    private ArrayList<VideoTVInfo> tmpInfo = new ArrayList<VideoTVInfo>();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The translucent status bar is only requested on API 23 and above, matching the spacer
        // sizing below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_video_list);
        SoftHideKeyBoardUtil.assistActivity(this); //自适应键盘高度
        // 默认隐藏键盘，键盘显示时调整窗体大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Sizes the toptop spacer to the status bar height so content starts below the translucent
        // bar; if the dimen resource is not found, the height stays 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout mTopStatusLy = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            mTopStatusLy.setLayoutParams(lp);
        }

        initView();
    }

    @Override
    protected void init() {
        // mBundleMain must be set before onCreate reaches initView, which reads
        // mBundleMain.subject for the title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBundleMain = Utils.initBundleMain(bundle);
        } else{
            mBundleMain = new bundle_main();
            mBundleMain.nURL    = "none";
            mBundleMain.nPic    = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }
        // 缺省地址处理
        if(mBundleMain.subject == null)
            mBundleMain.subject = "在柳州";
        // Null and the "none" placeholder both fall back to the same format, whose two %d slots
        // are filled in LoadVideoList with nID and page; for example, nID 0 and page 2 give
        // "...id=0&Page=2&iscache=1".
        if(mBundleMain.nURL == null)
            mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_Video_Live_List.aspx?id=%d&Page=%d&iscache=1";
        if(mBundleMain.nURL.equals("none"))
            mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_Video_Live_List.aspx?id=%d&Page=%d&iscache=1";
    }

    private void initView() {
        mTopLy = (RelativeLayout)findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView)findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView)findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = (ImageView)findViewById(R.id.btn_right);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        mRightBtn.setVisibility(View.INVISIBLE);

        // 加载
        mLoadingLy = (RelativeLayout)findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView)findViewById(R.id.img_loading);

        // offline
        mOffLineLy = (RelativeLayout)findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView mOffLineImg = (ImageView)findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOffLineImg, 2, mScreenWidth, 0, 176, 0, 0);

        /** 刷新控件 */
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer has zero height and the refresh layout's onLoadMore only ends its own
        // animation; paging is driven by the RecyclerView scroll listener instead.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout
                .setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

                    @Override
                    public void onLoadMore(RefreshLayout refreshBeInfos) {
                        LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onRefresh(RefreshLayout refreshBeInfos) {
                        LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                        ReLoadVideoList();
                    }
                });
        /**视频列表*/
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        mAdapter = new VideoTVListAdapter(mInfos, this, mScreenWidth);
        // The RecyclerView is given the wrapper rather than the adapter, so data changes are
        // notified through loadMoreCommentWrapper.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper
                (this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(VideoTvListActivity.this.recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // mHandle.isPage is parsed as an integer, and only 1 allows another page; the page
                // number is raised before the request, and a failure lowers it back.
                if (Integer.valueOf(mHandle.isPage) == 1) {
                    // 加载中
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page = page + 1;
                    LoadVideoList();
                }
            }

        });

        // Starts the first load with page 1 and a replace, not an append.
        ReLoadVideoList();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, and its code runs there.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results of an earlier load sequence are dropped. Every current outcome stops the
            // pull-to-refresh animation, whichever result arrives.
            if (msg.arg1 != loadSeq) return;
            mRefreshLayout.finishRefresh();
            // what 1 means the response was fetched and parsed, and arg2 carries the outcome; 1024
            // means the fetch failed or returned the error marker.
            switch (msg.what) {
                case 1:
                    // 加载完成
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    switch(msg.arg2)
                    {
                        case 1://正常更新
                            // 传递到视图处理数据
                            tmpInfo = (ArrayList<VideoTVInfo>) msg.obj;
                            if(tmpInfo != null) {
                                // The first successful batch after a reset clears the old items.
                                // For example, a reload replaces 20 items with the new 20, and a
                                // later page load appends 20 more to make 40.
                                if (isReLoad) {
                                    mInfos.clear();
                                    isReLoad = false;
                                }
                                mInfos.addAll(tmpInfo);
                                loadMoreCommentWrapper.notifyDataSetChanged();
                                // The offline layout is shown whenever the list is empty after an
                                // update.
                                if(mInfos.size() > 0){
                                    mOffLineLy.setVisibility(View.GONE);
                                }else {
                                    mOffLineLy.setVisibility(View.VISIBLE);
                                }
                            } else{
                                showToast(getString(R.string.up_data_fail));
                            }
                            break;
                        case -1://无法连接服务器
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case 1024: //更新失败，Toast
                    // Only a failed page load rolls back. For example, a scroll raises page from 2
                    // to 3, the fetch fails, and page goes back to 2 so the next scroll asks for 3
                    // again. After a failed reload, isReLoad stays true, so the next success still
                    // clears the list.
                    if (!isReLoad && page > 1) page = page - 1;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by each reset and cleared by the first successful non-null batch.
     */
    private boolean isReLoad = false;
    /**
     * Raised on each reset and captured by each task; the handler drops messages whose arg1
     * differs, so a late page from before a refresh cannot be appended after it.
     */
    private int loadSeq = 0;
    /* 复位视频列表 */
    public void ReLoadVideoList(){
        // With no connection, the spinner is stopped and page, sequence and list keep their
        // current state.
        if(!Utils.isConnect(this)) {
            mRefreshLayout.finishRefresh();
            showNoConnectDialog();
            return;
        }
        if (mLoadingLy != null) {
            int[] location = new int[2];
            mLoadingLy.getLocationInWindow(location);
            // Centers the loading image in the space below the layout's top on a 640-unit scale.
            // For example, a window of 1280 with the layout at y 160 gives (1120*640/1280 - 144)/2
            // = 208, and any result below 12 is raised to 12.
            int hpy = ((Utils.getWindowsHeight(this)-location[1])*640/Utils.getWindowsHeight(this) - 144 )/2;
            if(hpy < 12) hpy =12;
            Utils.setMargins(mLoadingImg, 2, mScreenWidth, 0, hpy, 0, 0);
        }
        // Each reset gets a new parser, and each task keeps the parser that was current when it
        // was submitted.
        mHandle = new VideoTVHandle(this);
        loadSeq++;
        isReLoad = true;
        page = 1;
        LoadVideoList();
    }

    /* 加载网络列表 */
    private void LoadVideoList() {
        if(Utils.isConnect(mContext)){
            if(executorService == null)
                executorService = Executors.newCachedThreadPool();
            if(loadtask == null)
                loadtask = new GetURLString();
            // Snapshots the sequence, page and parser at submit time, so a later reset or scroll
            // cannot change what this task requests or how it tags its result.
            final int seq = loadSeq;
            final int loadPage = page;
            final VideoTVHandle handle = mHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.arg1 = seq;
                    String temp = null;
                    try {
                        // Fills the URL format's two slots with nID and the page captured for this
                        // task.
                        String Url = String.format(mBundleMain.nURL, mBundleMain.nID, loadPage);
                        Url = Utils.changeURL(Url,VideoTvListActivity.this,false);
                        temp        = loadtask.GetString(Url);
                        message.arg2 = 1; //正常
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.arg2 = -1; //无法连接服务器

                    }
                    // The literal "getStringError" is treated as a failure, the same as a null
                    // response.
                    if (temp != null && !temp.equals("getStringError")) {
                        /* 解析XML文件 */
                        message.obj = handle.readXML(temp);
                        //更新UI
                        message.what = 1;
                        loadHandler.sendMessage(message);
                    }else {
                        // A new message is obtained here, so the sequence has to be set on it
                        // again or the handler would drop it as stale.
                        message = loadHandler.obtainMessage();
                        message.what = 1024;
                        message.arg1 = seq;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            mRefreshLayout.finishRefresh();
            // The scroll listener has already raised page, so it is lowered back before reporting
            // no connection.
            if (page > 1) page = page - 1;
            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            showToast(getString(R.string.un_connect_tip));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen, and tapping the offline layout starts a full reset.
        switch (v.getId()) {
            case R.id.btn_left://返回
                finish();
                break;
            case R.id.lay_offline: //重新加载
                ReLoadVideoList();
                break;
        }
        // The click is reported to the analytics helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
