/*
 * Shows a paged list of videos fetched from a server URL, with pull-to-refresh and
 * scroll-triggered paging. init fills mBundleMain from the intent extras or from defaults, and
 * settles the URL template. initView wires the views, the refresh header and a RecyclerView whose
 * adapter is wrapped by a load-more footer, then starts the first load. ReLoadVideoList resets the
 * paging state and bumps loadSerial. LoadVideoList fetches and parses one page on a cached thread
 * pool and posts it to loadHandler, which drops stale replies and then appends to or replaces
 * mInfos on the main thread.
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
import com.zalbedor.inliuzhou.Adapter.VideoListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.VideoInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.VideoHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the title (subject), the URL template and nID, which fills the template's first %d.
     */
    private bundle_main mBundleMain;
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private RelativeLayout mLoadingLy;
    private RelativeLayout mOffLineLy;
    private ImageView mLoadingImg;
    private RefreshLayout mRefreshLayout;
    /**
     * Created lazily on the first load and reused by every later background fetch.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * 1-based page number: raised by scroll load-more, lowered back when that load fails, reset to
     * 1 on reload.
     */
    private int page = 1;
    private VideoHandle mHandle;
    /**
     * The adapter gets this exact list, so it is changed in place and then notified through the
     * wrapper; tmpInfo only keeps the last parsed page.
     */
    private ArrayList<VideoInfo> mInfos = new ArrayList<>();
    private ArrayList<VideoInfo> tmpInfo = new ArrayList<>();
    private RecyclerView recyclerView;
    private VideoListAdapter mAdapter;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    /**
     * Created with no looper argument while the activity is built, so results are handled on the
     * main thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called for every message, stale ones included, so the pull-down spinner always
            // stops.
            mRefreshLayout.finishRefresh();
            // Example: a page load runs with serial 1, then a pull-to-refresh makes serial 2; the
            // late reply tagged 1 is dropped so it cannot land in the new list.
            if (msg.arg1 != loadSerial) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 1:
                    tmpInfo = (ArrayList<VideoInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    // A reply whose fetch threw is marked with arg2 of -1 and shows the offline
                    // layout.
                    if (msg.arg2 != -1) {
                        // A null list from readXML is reported as a failure and the current items
                        // stay.
                        if (tmpInfo != null) {
                            // Set by ReLoadVideoList so the first page after a reload replaces the
                            // list; clearing only now keeps the old items visible until new data
                            // arrives.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // The offline layout also serves as the empty state when a load
                            // returns no items.
                            if (mInfos.size() > 0) {
                                mOffLineLy.setVisibility(View.GONE);
                            } else {
                                mOffLineLy.setVisibility(View.VISIBLE);
                            }

                        } else {
                            showToast(getString(R.string.up_data_fail));
                        }
                    } else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    // Undoes the increment from onLoadMore so the next scroll retries the same
                    // page; page 1 never drops to 0.
                    if (page > 1) {
                        page--;
                    }
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean isReLoad = false;
    private int loadSerial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //添加状态栏全透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            // If the system dimension is not found, result stays 0 and the spacer collapses.
            int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
            int result = 0;
            if(resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout tmp = (LinearLayout)findViewById(R.id.toptop);
            // Sizes the spacer to the display width and the status bar height, so content starts
            // below the translucent bar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), result);
            tmp.setLayoutParams(layoutParams);
        }

        initView();
    }

    @Override
    protected void init() {
        // Without extras, the activity falls back to a default title, nID 0 and the default list
        // URL.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mBundleMain = Utils.initBundleMain(bundle);
        } else {
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }
        if (mBundleMain.subject == null) {
            mBundleMain.subject = "在柳州";
        }

        // Both null and "none" become the default template, whose two %d are filled with nID and
        // the page number.
        if (mBundleMain.nURL == null) {
            mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_video_List.aspx?cid=%d&Page=%d&iscache=1";
        }

        if (mBundleMain.nURL.equals("none")) {
            mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_video_List.aspx?cid=%d&Page=%d&iscache=1";
        }

    }

    private void initView() {

        mTopLy = (RelativeLayout) this.findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView) this.findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView) this.findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = (ImageView) this.findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);
        mLoadingLy = (RelativeLayout) this.findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) this.findViewById(R.id.img_loading);
        mOffLineLy = (RelativeLayout) this.findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView mOffLineImg = (ImageView) this.findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOffLineImg, 2, mScreenWidth, 0, 176, 0, 0);
        mRefreshLayout = this.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A zero-height footer plus an immediate finishLoadMore leave paging to the RecyclerView
        // scroll listener.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadVideoList();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mAdapter = new VideoListAdapter(mInfos, this, mScreenWidth, false);
        // The wrapper adds the load-state footer around the adapter, so data changes are notified
        // on the wrapper.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Passes the activity's own recyclerView field to the base listener.
                super.onScrollStateChanged(VideoListActivity.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // Only when the current VideoHandle's isPage value is 1 is another page requested;
                // otherwise the footer shows the end state.
                if (Integer.valueOf(mHandle.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    // page is incremented before the task is submitted, which captures its value.
                    page++;
                    LoadVideoList();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
        // The first load runs as a reload, so it sets up mHandle, the serial and page 1.
        ReLoadVideoList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void ReLoadVideoList() {
        // With no connection nothing is reset: page, serial and list stay as they were.
        if (!Utils.isConnect(VideoListActivity.this)) {
            showNoConnectDialog();
            mRefreshLayout.finishRefresh();
            return;
        }
        if (mLoadingLy != null) {
            // Center the loading image in the space below the loading layout's top edge
            int Y = 0;
            int Img_TopMargin = 12;
            int[] location = new int[2];
            mLoadingLy.getLocationInWindow(location);
            Y = Utils.getWindowsHeight(VideoListActivity.this) - location[1];
            int windowh = Utils.getWindowsHeight(VideoListActivity.this);
            int t_12 = 640;
            // Example: window height 1280 and layout top at 160 give Y 1120, size 640*1120/1280 =
            // 560, minus 144 is 416, halved is 208; any result under 12 is raised to 12.
            int size = t_12 * Y / windowh;
            size = size - 144;
            size = size / 2;
            if (size < Img_TopMargin) {
                size = Img_TopMargin;
            }
            Img_TopMargin = size;
            Utils.setMargins(mLoadingImg, 2, mScreenWidth, 0, Img_TopMargin, 0, 0);
        }
        // A fresh handle per reload, so the paging flag from the previous list is not reused.
        mHandle = new VideoHandle(this);
        // Bumping the serial makes replies from any fetch already running stale.
        loadSerial++;
        isReLoad = true;
        page = 1;
        LoadVideoList();
    }

    private void LoadVideoList() {
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            // Captured now so changes to page, loadSerial or mHandle after submission do not
            // affect this request.
            final int loadPage = page;
            final int serial = loadSerial;
            final VideoHandle handle = mHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String content = null;
                    try {
                        // Fills the template's first %d with nID and its second with the captured
                        // page.
                        String url = Utils.changeURL(String.format(mBundleMain.nURL, mBundleMain.nID, loadPage), VideoListActivity.this, false);
                        content = loadtask.GetString(url);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    // A fetch that threw leaves content null, so both that and the
                    // "getStringError" reply are sent as what 1024, tagged with the serial.
                    if (content == null || content.equals("getStringError")) {
                        Message error_msg = loadHandler.obtainMessage();
                        error_msg.what = 1024;
                        error_msg.arg1 = serial;
                        loadHandler.sendMessage(error_msg);
                        return;
                    }
                    // The parsed list travels in the message; the handler assigns it to tmpInfo
                    // on the main thread.
                    msg.obj = handle.readXML(content);
                    msg.arg1 = serial;
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            });
        } else {
            // The offline branch repeats the handler's failure path: stop the spinner, roll back
            // page and reset the footer.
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
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.lay_offline:
                ReLoadVideoList();
                break;
        }
        // The click is reported to the analytics helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
