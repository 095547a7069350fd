/*
 * Shows a paged list of live items that a worker thread fetches from the server, parsing the XML
 * response on that thread before handing it over. LoadNews sends each request to a cached thread
 * pool. The task posts a message to loadHandler tagged with the load generation it started under,
 * and the handler on the main thread appends the rows to mInfos, or shows an error, and then
 * refreshes the list. ReLoadNews starts over at page 1 and bumps the generation so answers to
 * older requests are dropped. Scrolling to the end asks for the next page, and resuming either
 * redraws the list or reloads it when it is empty.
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
import com.zalbedor.inliuzhou.Adapter.LiveListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.LiveHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveSingleListActivity extends BaseActivity implements View.OnClickListener {

    private bundle_main mBundleMain;
    private ImageView mLeftBtn,mRightBtn;
    private TextView mCenterTxt;
    private RelativeLayout mLoadingLy,mEmptyLy,mOffLineLy,mTopLy;
    private ImageView mLoadingImg;
    private RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private LiveListAdapter mAdapter;
    /**
     * Wraps mAdapter to add a footer whose loading, complete or end state is set here; every
     * refresh of the list goes through this wrapper, not the inner adapter.
     */
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    /**
     * Both the fetcher and the thread pool are created on the first LoadNews call and reused for
     * every later request.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * Page number sent in the request URL; onLoadMore raises it before fetching and the failure
     * paths lower it again, so a failed page is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Parser for responses; its mListInfo.isPage decides whether more pages may be requested, and
     * ReLoadNews swaps in a fresh instance.
     */
    private LiveHandle mLiveHandle = new LiveHandle(this);
    /**
     * Backing list shared with mAdapter; it is changed only on the main thread, in loadHandler,
     * before the wrapper is notified.
     */
    private ArrayList<LiveInfo> mInfos = new ArrayList<>();
    private ArrayList<LiveInfo>  tmpInfo;

    /**
     * Runs on the main thread. Worker threads put their result in the message they post here,
     * and tmpInfo is set from that message when it arrives.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 停止刷新
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                // Sent by onResume when rows already exist; it only redraws and fetches nothing.
                case 0:
                    if (mInfos.size()>0&&loadMoreCommentWrapper != null){
                        loadMoreCommentWrapper.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // Drops answers to requests made before the latest ReLoadNews. Example: a
                    // page-2 load starts under generation 3, a refresh raises it to 4, and the
                    // late page-2 rows are ignored instead of being added to the new list.
                    if (msg.arg1 != loadGeneration)
                        break;
                    tmpInfo = (ArrayList<LiveInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if (msg.arg2!=-1){
                        if (tmpInfo!=null){
                            // The first accepted batch after a reload replaces the old rows rather
                            // than adding to them; isReLoad is cleared so later pages append.
                            if (isReLoad){
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();

                            // The empty view depends on this batch alone, so an empty later page
                            // also shows it even if earlier rows exist.
                            if (tmpInfo.size()>0){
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
                    showToast(getString(R.string.getString_error));
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    // Undoes the page++ from onLoadMore, but only for a current request, so the
                    // next scroll asks for the same page again; page 1 is never lowered.
                    if (msg.arg1 == loadGeneration && page>1)
                        page--;
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the status bar becomes translucent, so the layout draws under it and the
        // header spacer below is sized to make room.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_live_single_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // 获取状态栏高度
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Reads the system status_bar_height dimension and uses 0 when the resource is not
            // found, leaving the spacer with no height.
            int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            //得到设备屏幕的宽度
            int width = getWindowManager().getDefaultDisplay().getWidth();
            //latout_linear_header　是我的头布局
            LinearLayout latout_linear_header = (LinearLayout) findViewById(R.id.toptop);
            //指定高度(这里指定的高度为系统获取的高度)
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width,statusBarHeight);
            // The spacer view takes the full screen width and the height of the status bar,
            // pushing the title bar below it.
            latout_linear_header.setLayoutParams(linearParams);
        }
        initView();
    }

    @Override
    protected void init() {
        // Without extras a default bundle is built, so initView can always read
        // mBundleMain.subject as the title.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            mBundleMain = Utils.initBundleMain(bundle);
        }else {
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID     = 0;
        }
        // Extras may carry no subject, so the same default title is put in.
        if (mBundleMain.subject==null)
            mBundleMain.subject = "在柳州";
    }

    private void initView(){

        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);

        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);

        mLoadingLy = (RelativeLayout) findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams layoutParams_img11 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams_img11.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(layoutParams_img11);

        mEmptyLy = (RelativeLayout) findViewById(R.id.lay_empty);
        // Tapping the empty view retries only while a network connection exists; otherwise nothing
        // is loaded.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)){
                    ReLoadNews();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView imgEmpty = (ImageView) findViewById(R.id.img_empty);
        Utils.setSize(imgEmpty,2,mScreenWidth,144,144);
        Utils.setMargins(imgEmpty,2,mScreenWidth,0,169,0,0);
        TextView txtEmpty = (TextView) findViewById(R.id.txt_empty);
        txtEmpty.setText("暂无直播");

        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView imgOffline = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(imgOffline,2,mScreenWidth,144,144);
        Utils.setMargins(imgOffline,2,mScreenWidth,0,176,0,0);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer is given no height and the layout's own load-more finishes at once; paging is
        // driven by the RecyclerView scroll listener below.
        mRefreshLayout.setFooterHeight(0f);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                ReLoadNews();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mAdapter = new LiveListAdapter(mInfos,this,null,mScreenWidth);
        // The wrapper, not mAdapter, is set on the RecyclerView so the load-more footer row
        // appears after the items.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(LiveSingleListActivity.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // A next page is fetched only while the last parsed response reports isPage as 1;
                // otherwise the footer switches to its end state and page stays unchanged.
                if (Integer.valueOf(mLiveHandle.mListInfo.isPage)==1){
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page++;
                    LoadNews();
                }else
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list that already has rows is just redrawn through case 0 (obtainMessage leaves what
        // at 0). An empty list, such as on the first resume, triggers a full reload.
        if (mLiveHandle!=null&&mInfos.size()>0) {
            Message msg = loadHandler.obtainMessage();
            msg.arg1 = 0;
            msg.sendToTarget();
        }else {
            ReLoadNews();
        }
        mAdapter.setClicked(false);
    }

    public void ReLoadNews(){
        // A new parser resets the paging info, the generation bump makes pending answers stale,
        // and isReLoad makes the next accepted batch replace the list; all of this must happen
        // before LoadNews reads the generation.
        mLiveHandle = new LiveHandle(this);
        loadGeneration++;
        isReLoad = true;
        page = 1;
        LoadNews();
    }

    private boolean isReLoad = false;
    private int loadGeneration = 0;
    private void LoadNews() {
        if (Utils.isConnect(mContext)) {
            if (executorService == null)
                executorService = Executors.newCachedThreadPool();
            if (loadtask == null)
                loadtask = new GetURLString();

            // Generation and parser are copied at submit time so the task reports under the load
            // it belongs to, even if ReLoadNews runs before it finishes.
            final int generation = loadGeneration;
            final LiveHandle handle = mLiveHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = generation;
                    String s = null;
                    try {
                        // The page field is read when the task runs on the pool thread, and the
                        // URL passes through Utils.changeURL before the fetch.
                        String uri = Utils.changeURL(Utils.Get_httpServer_URL(LiveSingleListActivity.this) + "Get_Live_List_v2.aspx?page=" +page+"&id=1"+"&iscache="+1, LiveSingleListActivity.this,false);
                        s = loadtask.GetString(uri);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    LogUtils.e("WLH","Live   s = "+s);
                    // A null result, from an IOException, or the sentinel "getStringError" counts
                    // as failure and is sent as message 1024 carrying the same generation.
                    if(s!=null&&!s.equals("getStringError")){
                        // Parsing runs on the worker thread. The result is passed to the main
                        // thread through the message.
                        msg.obj = handle.readXML(s);
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    }else {
                        Message msgerror = loadHandler.obtainMessage();
                        msgerror.what = 1024;
                        msgerror.arg1 = generation;
                        loadHandler.sendMessage(msgerror);
                    }
                }
            });
        }else {
            // With no connection nothing is submitted; the spinner and footer are reset here
            // directly and page is stepped back. Example: scrolling moves page from 2 to 3, and it
            // returns to 2 so the next scroll asks for page 3 again.
            mRefreshLayout.finishRefresh();
            if (page>1)
                page--;
            loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            showToast(getString(R.string.un_connect_tip));
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back button closes the activity; tapping the offline view reloads from page 1.
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_offline:
                ReLoadNews();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
