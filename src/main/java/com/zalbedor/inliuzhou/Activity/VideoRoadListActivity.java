/*
 * Shows a paged, pull-to-refresh list of video items fetched from a server URL. init fills
 * mBundleMain with the title and a URL template, and initView reads mBundleMain.subject, so init
 * must have run before initView. initView wires the refresh header, the recycler view behind a
 * load-more wrapper and a scroll listener, then starts the first load. Each load runs on a thread
 * pool: the task formats the URL, fetches the text, parses it with the VideoTVHandle captured at
 * submit time, and posts the result to loadHandler on the main thread. loadSeq tags every message
 * so replies from loads started before the latest reload are dropped, and isReLoad makes the next
 * accepted reply replace the list instead of appending.
 */
package com.zalbedor.inliuzhou.Activity;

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

public class VideoRoadListActivity extends BaseActivity implements View.OnClickListener{
    private RefreshLayout mRefreshLayout;
    private bundle_main mBundleMain;

    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private RelativeLayout mOffLineLy;


    private ExecutorService executorService=null;
    private GetURLString loadtask=null;

    private VideoTVListAdapter mAdapter;
    private RecyclerView recyclerView;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private int page=1;
    private ArrayList<VideoTVInfo> mInfos = new ArrayList<>();
    private ArrayList<VideoTVInfo> tmpInfo = new ArrayList<>();


    private RelativeLayout mLoadingLy;
    private ImageView mLoadingImg;

    private VideoTVHandle mHandle;

    /**
     * Runs on the main thread and receives what 1 with a parsed list in obj, or what 1024 when the
     * fetch gave null or an error marker; arg1 holds the loadSeq the load was started with.
     */
    private Handler loadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Called before the sequence check, so even a dropped stale reply stops the
            // pull-to-refresh spinner.
            mRefreshLayout.finishRefresh();
            // Example: a page-3 request tagged 1 is in flight when a reload raises loadSeq to 2;
            // its reply arrives with arg1 1 and is ignored, so it cannot append old rows to the
            // new list.
            if(msg.arg1!=loadSeq){super.handleMessage(msg);return;}
            switch (msg.what){
                case 1:
                    tmpInfo=(ArrayList<VideoTVInfo>)msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if(msg.arg2!=-1){
                        if(tmpInfo != null) {
                            // The list is cleared only when the first reply of a reload arrives,
                            // so old rows stay visible while it loads; later pages of the same
                            // reload append.
                            if(isReLoad){mInfos.clear();isReLoad=false;}
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // After a reload with an empty result the offline layout shows; for a
                            // later page mInfos already holds rows, so it stays hidden.
                            if(mInfos.size()>0){
                                mOffLineLy.setVisibility(View.GONE);
                            }
                            else mOffLineLy.setVisibility(View.VISIBLE);
                        }
                        else showToast(getString(R.string.up_data_fail));
                    }
                    else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    // Undoes the increment made in onLoadMore so the next scroll retries the same
                    // page; page never drops below 1.
                    if(page>1)page--;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_list);
        SoftHideKeyBoardUtil.assistActivity(this);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The status-bar window flag above lets content draw under the status bar, so the toptop
        // view is sized as a spacer of the status bar's height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout tmpLY = findViewById(R.id.toptop);
            // Full display width; height stays 0 when the system status_bar_height dimension is
            // not found.
            RelativeLayout.LayoutParams tmpParams =new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height);
            tmpLY.setLayoutParams(tmpParams);
        }

        initView();
    }

    /**
     * Without extras a default bundle is built with nURL "none", which the checks below turn into
     * the server template.
     */
    @Override
    protected void init(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null)
            mBundleMain= Utils.initBundleMain(bundle);
        else {
            mBundleMain=new bundle_main();
            mBundleMain.nURL="none";
            mBundleMain.nPic="none";
            mBundleMain.subject="在柳州";
            mBundleMain.nString =null;
            mBundleMain.nID =0;
        }

        if(mBundleMain.subject==null){
            mBundleMain.subject="在柳州";
        }
        // The template has two %d slots that LoadVideoList fills with nID and the page number;
        // null and "none" both fall back to it.
        if(mBundleMain.nURL==null){
            mBundleMain.nURL=Utils.Get_httpServer_URL(this)+"Get_Video_Road_Live.aspx?id=%d&Page=%d&iscache=1";
        }
        if(mBundleMain.nURL.equals("none")){
            mBundleMain.nURL=Utils.Get_httpServer_URL(this)+"Get_Video_Road_Live.aspx?id=%d&Page=%d&iscache=1";
        }
    }

    private void initView(){
        mTopLy=findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt= findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);
        mLoadingLy=findViewById(R.id.lay_loading);
        mLoadingImg=findViewById(R.id.img_loading);

        mOffLineLy=findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView tmpImg=findViewById(R.id.img_offline);
        Utils.setSize(tmpImg,2,mScreenWidth,144,144);
        Utils.setMargins(tmpImg,2,mScreenWidth,0,176,0,0);


        mRefreshLayout=findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader tmpheader=new MyRefreshHeader(mContext);
        tmpheader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(tmpheader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // With no footer height and onLoadMore only finishing, the refresh layout never pages;
        // paging comes from the recycler scroll listener below.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadVideoList();
            }
        });

        recyclerView=findViewById(R.id.rv_list);
        mAdapter=new VideoTVListAdapter(mInfos,this,mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth) ;
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Passes the activity's own recyclerView to the parent, not the parameter.
                super.onScrollStateChanged(VideoRoadListActivity.this.recyclerView,newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage comes from the last parse by mHandle, and "1" allows another page. A
                // value that is not numeric throws NumberFormatException. page is incremented
                // before the load because LoadVideoList takes it for the request.
                if(Integer.valueOf(mHandle.isPage).intValue()==1){
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page++;
                    LoadVideoList();
                }
            }
        });
        // Starts the first load as page 1 under a new sequence number.
        ReLoadVideoList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean isReLoad=false;
    private int loadSeq=0;
    /**
     * Starts the list over from page 1; without a connection it shows the no-connection dialog and
     * leaves the list and page unchanged.
     */
    public void ReLoadVideoList(){
        if(!Utils.isConnect(this)){
            this.showNoConnectDialog();
        }
        else {
            if(mLoadingLy!=null){
                // Center the loading image vertically in the space below the loading layout
                int[] tmpLoc=new int[2];
                mLoadingLy.getLocationInWindow(tmpLoc);
                // Example: window height 1280 and loading layout top at 320 give Y 960, LY
                // 960*640/1280 = 480, and a top margin of (480-144)/2 = 168; small spaces are
                // clamped to 12.
                int Y=Utils.getWindowsHeight(this)-tmpLoc[1];
                int LY=(Y*640/Utils.getWindowsHeight(this));
                int tmpY = (LY
                        - 144)/ 2;
                if(tmpY<12)tmpY=12;
                Utils.setMargins(mLoadingImg, 2, mScreenWidth, 0,
                        tmpY, 0, 0);
            }

            // A new handle per reload means isPage from the previous run no longer gates
            // load-more, and in-flight tasks keep the handle they captured.
            mHandle=new VideoTVHandle(this);
            // Raising loadSeq marks every reply from earlier loads as stale in loadHandler.
            loadSeq++;
            isReLoad=true;
            page=1;
            LoadVideoList();
        }
    }

    private void LoadVideoList(){
        if(Utils.isConnect(mContext)){
            // The pool and the fetcher are created on first use and reused by every later load.
            if(executorService==null) executorService = Executors.newCachedThreadPool();
            if(loadtask==null) loadtask=new GetURLString();
            // Sequence, page and handle are copied now, so a reload or page change after
            // submission does not alter this request or its tag.
            final int seq=loadSeq,loadPage=page;
            final VideoTVHandle handle=mHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String cmsString=null;
                    Message msg=new Message();
                    try {
                        // page was taken when the task was submitted; nID is read here.
                        String tmpURL =String.format(mBundleMain.nURL, mBundleMain.nID,loadPage);
                        tmpURL= Utils.changeURL(tmpURL,VideoRoadListActivity.this,false);
                        cmsString = loadtask.GetString(tmpURL);
                        msg.arg2=1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2=-1;
                    }
                    // Both a null result, as after an IOException, and the "getStringError" marker
                    // are reported as what 1024, which rolls back the page.
                    if(cmsString==null||cmsString.equals("getStringError")){
                        msg=loadHandler.obtainMessage();
                        msg.what = 1024;
                        msg.arg1=seq;
                        loadHandler.sendMessage(msg);
                    } else {
                        // Parsing runs off the UI thread; the list travels in the message and
                        // case 1 assigns it to tmpInfo.
                        msg.obj = handle.readXML(cmsString);
                        msg.arg1=seq;
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    }
                }
            });
        }
        else {
            // No connection: the spinner is stopped and the page increment from onLoadMore is
            // undone, since no request was sent.
            mRefreshLayout.finishRefresh();
            if(page>1)page--;
            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            this.showToast(this.getString(R.string.un_connect_tip));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the activity; tapping the offline layout retries from page 1.
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_offline:
                ReLoadVideoList();
                break;
        }
        // Every click is passed to the analytics tracker after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
