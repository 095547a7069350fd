/*
 * Shows a paged, pull-to-refresh list of videos fetched as XML from a server URL template. init
 * fills mBundleMain with the title, the URL template and the category id, and initView builds the
 * views and starts the first load. Each load runs on a worker thread and parses the response
 * through the VideoHandle into tmpInfo. It then posts message 1 or 1024 to loadHandler, which
 * merges the rows into mInfos on the main thread or rolls the page number back. page, tmpInfo and
 * mHandle are shared by the refresh callbacks, the worker and the handler.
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

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.VideoListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.RefreshLayoutUtils;
import com.zalbedor.inliuzhou.Model.VideoInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshFooter;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.VideoHandle;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DouyinVideoListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private bundle_main mBundleMain;

    private RecyclerView recyclerView;
    private RefreshLayout mRefreshLayout;
    private RefreshLayoutUtils mRefreshUtils;
    private SuperSwipeRefreshLayout mSwipeRefreshLayout;

    private GetURLString loadtask=null;
    private ExecutorService executorService = null;

    /**
     * Number of the page being requested, starting at 1. It is raised before a load-more and
     * lowered again on failure, so the next attempt asks for the same page.
     */
    private int page=1;
    private VideoHandle mHandle;
    private VideoListAdapter mAdapter;
    private ArrayList<VideoInfo> mInfos = new ArrayList<>();
    /**
     * Rows parsed by the worker thread reach loadHandler through this field rather than inside the
     * message. A null from the parser counts as a failed update.
     */
    private ArrayList<VideoInfo> tmpInfo = new ArrayList<>();
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * worker messages run on the UI thread, where the adapter may be touched. what 1 is a parsed
     * page and 1024 is a fetch error.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the footer spinner for every result, whether it succeeded or failed.
            mRefreshLayout.finishLoadMore();
            switch (msg.what) {
                case 1:
                    if (tmpInfo != null) {
                        // Page 1 is a reload: the old rows are replaced only once it arrives.
                        if (page == 1) {
                            mInfos.clear();
                        }
                        mInfos.addAll(tmpInfo);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Undoes the increment from onLoadMore so the failed page is retried. For
                        // example, if page 3 fails, page drops to 2 and the next load-more asks
                        // for 3 again. Page 1 is never lowered.
                        if (page > 1) page--;
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                case 1024:
                    if (page > 1) page--;
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and above the status and navigation bars are made translucent, so content
        // would slide under them. The toptop spacer below is sized to make room.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_douyin_video_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the system status_bar_height dimension. If it is missing, result stays 0
            // and the spacer gets no height.
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = 0;
            if (resourceId > 0) {
                result = this.getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout mToptop = (LinearLayout) findViewById(R.id.toptop);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), result);
            mToptop.setLayoutParams(layoutParams);
        }
        Utils.setAndroidNativeLightStatusBar(this, true);

        initView();
    }

    @Override
    protected void init() {
        // initView reads mBundleMain.subject for the title, so this has to have run before
        // initView.
        Bundle nBundle= this.getIntent().getExtras();
        if(nBundle!=null){
            mBundleMain=Utils.initBundleMain(nBundle);
        }else {
            // Without extras the defaults are used: nID 0, and the nURL marker none, which is
            // swapped for the default template below.
            mBundleMain=new bundle_main();
            mBundleMain.nURL="none";
            mBundleMain.nPic="none";
            mBundleMain.subject="在柳州";
            mBundleMain.nString=null;
            mBundleMain.nID=0;
        }
        if(mBundleMain.subject==null) mBundleMain.subject="在柳州";
        // The default template has two %d slots, category id then page, matching the String.format
        // in LoadVideoList. A null URL and a none URL both end up with it.
        if(mBundleMain.nURL==null) mBundleMain.nURL=Utils.Get_httpServer_URL(this)+"Get_video_List.aspx?cid=%d&Page=%d&iscache=1";
        if(mBundleMain.nURL.equals("none")) mBundleMain.nURL=Utils.Get_httpServer_URL(this)+"Get_video_List.aspx?cid=%d&Page=%d&iscache=1";

    }

    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader mHeader = new MyRefreshHeader(mContext);
        mHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mHeader);
        MyRefreshFooter mFooter = new MyRefreshFooter(mContext);
        mFooter.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshFooter(mFooter);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                // isPage comes from the last page the current VideoHandle parsed. Only a value of
                // 1 lets another page be requested; otherwise the footer is switched to
                // no-more-data.
                if (Integer.valueOf(mHandle.isPage)==1) {
                    page++;
                    LoadVideoList();
                } else {
                    mRefreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                // The refresh header is closed at once. The old rows stay visible until the
                // reload's page 1 arrives and replaces them.
                refreshlayout.finishRefresh();   //刷新完成
                ReLoadVideoList();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mAdapter = new VideoListAdapter(mInfos, this, mScreenWidth, false);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(mAdapter);

        // Starts the first load. mRefreshLayout and mAdapter must already be set up, because the
        // result handler calls both.
        ReLoadVideoList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
        // Every click is reported to the tracking helper after the switch, including ids that no
        // case handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Fetches the current page on a worker thread, and the outcome is posted to loadHandler as
     * message 1 or 1024. A missing connection is instead handled here, on the caller's thread.
     */
    private void LoadVideoList() {
        // When offline, this closes the footer and undoes any load-more increment right away,
        // since no message will come.
        if (!Utils.isConnect(mContext)) {
            mRefreshLayout.finishLoadMore();
            if (page > 1) page--;
            showToast(getString(R.string.un_connect_tip));
            return;
        }
        // The pool and the fetcher are created once and reused by later loads.
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    // nURL takes nID then page, as the template that init sets up.
                    content = loadtask.GetString(Utils.changeURL(String.format(mBundleMain.nURL, mBundleMain.nID, page), DouyinVideoListActivity.this, false));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result, which includes the case after an IOException, or the
                // getStringError marker is reported as message 1024.
                if (content == null || content.equals("getStringError")) {
                    loadHandler.sendEmptyMessage(1024);
                    return;
                }
                // Parsing happens on the worker. tmpInfo is assigned before the message is sent,
                // so the handler sees this page's rows.
                tmpInfo = mHandle.readXML(content);
                loadHandler.sendEmptyMessage(1);
            }
        });
    }

    private void ReLoadVideoList() {
        // A new parser and page 1: onLoadMore reads isPage from the one made here.
        mHandle = new VideoHandle(this);
        page = 1;
        LoadVideoList();
    }

}
