/*
 * Shows a pull-to-refresh, paged list of forum posts for one board. BaseActivity.onCreate first
 * runs init, which takes the board id from the launching extras and builds a URL template. Then
 * initView wires the views and calls getBoard. getBoard fetches the board table on a worker thread
 * and posts what=0, and the main-thread loadHandler maps the board id to a cid/sid pair and calls
 * ReLoadBBS. LoadBBS fetches one page, parses it through mBBShandler and posts what=1 to merge it
 * into the shared post list. Failures from either fetch arrive as what=1024 and show the offline
 * layout.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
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

import com.zalbedor.inliuzhou.Adapter.BBSListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.Model.user_post_board;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.transfer_main_Handler;
import com.zalbedor.inliuzhou.XmlHandle.user_post_board_Handler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BBSActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    public bundle_main mBundleMain;
    private TextView mCenterTxt;
    private RelativeLayout mTopLy;

    private RelativeLayout mEmptyLy;
    private ImageView mLoadingImg;
    private RelativeLayout mLoadingLy;
    private RelativeLayout mOffLineLy;

    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private BBSListAdapter mBBSadapter;
    private RecyclerView recyclerView;

    /**
     * Parent board id and sub-board id put into the list URL; these defaults (2 and -1) stay in
     * effect when no board in mBoards matches mBundleMain.nID. This int cid hides BaseActivity's
     * String cid field.
     */
    private int cid = 2;
    private int sid = -1;

    /**
     * Both are created lazily by getBoard or LoadBBS, whichever runs first, and are then shared by
     * every later fetch.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    /**
     * 1-based page index for the list URL; ReLoadBBS resets it to 1 and the scroll listener
     * increments it before each append request.
     */
    private int page = 1;

    /**
     * Parses each page and holds the post list (transfer.transfer) that initView passes to the
     * adapter, so clearing or appending to that list changes what is shown after a notify.
     */
    private transfer_main_Handler mBBShandler = new transfer_main_Handler();

    private RefreshLayout mRefreshLayout;

    /**
     * Created while the activity is constructed on the main thread, so every callback runs on the
     * main looper; the worker tasks only post messages here and leave the views alone.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, ends a pending pull-to-refresh spinner.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 0: {
                    // Picks the cid/sid pair for the requested board. A top-level board (fid 0)
                    // becomes cid=ID, sid=-1, while a sub-board with ID 15 and fid 3 becomes
                    // cid=3, sid=15. The loop does not stop early, so the last match wins; with no
                    // match the previous values stay.
                    for (int i = 0; i < mBoards.size(); i++) {
                        if (mBundleMain.nID == mBoards.get(i).ID) {
                            if (mBoards.get(i).fid == 0) {
                                cid = mBoards.get(i).ID;
                                sid = -1;
                            } else {
                                cid = mBoards.get(i).fid;
                                sid = mBoards.get(i).ID;
                            }
                        }
                    }
                    // A resolved board always restarts from page 1 and replaces the list.
                    ReLoadBBS();
                }
                break;
                case 1:
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    if (msg.obj != null) {
                        // A reload clears the old posts only once the first new page has parsed,
                        // so the previous list stays visible while loading; the flag is then
                        // cleared so later pages append.
                        if (isReLoad) {
                            mBBShandler.transfer.transfer.clear();
                            isReLoad = false;
                        }
                        mBBShandler.ADD_Object(msg.obj);
                    }

                    // arg2 is set to 1 when the fetch returned normally and to -1 when it threw
                    // IOException.
                    if (msg.arg2 != -1) {
                        loadMoreCommentWrapper.notifyDataSetChanged();
                        mLoadingLy.setVisibility(View.GONE);
                        // The empty layout shows only when the list is still empty after merging,
                        // for example for a board with no posts.
                        if (mBBShandler.transfer.transfer.size() > 0) {
                            mEmptyLy.setVisibility(View.GONE);
                            mOffLineLy.setVisibility(View.GONE);
                        } else {
                            mEmptyLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2: {
                    getBoard();
                    break;
                }
                // Sent when a fetch returns null or the marker string getStringError.
                case 1024:
                    showToast(getString(R.string.getString_error));
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ArrayList<user_post_board> mBoards = new ArrayList<>();

    /**
     * Set by ReLoadBBS and consumed by the next what=1 message that carries a parsed page.
     */
    private boolean isReLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and later the window draws under a translucent status bar, and the toptop
        // spacer below is sized to the status bar height so the title bar sits beneath it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //取消状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_bbs);

        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        int top_margin = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Looks up the platform dimension by name; if it is not found, resourceId is 0 and the
            // spacer gets zero height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                top_margin = getResources().getDimensionPixelSize(resourceId);
            android.widget.RelativeLayout.LayoutParams minePageTitleParams = new android.widget.RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), top_margin);

            LinearLayout mine_top_bar = findViewById(R.id.toptop);
            mine_top_bar.setLayoutParams(minePageTitleParams);
        }

        initView();
    }

    /**
     * Called from BaseActivity.onCreate before this class's setContentView, so it must not touch
     * views; initView later reads mBundleMain.subject set here.
     */
    @Override
    protected void init() {
        Bundle bundleSearch = getIntent().getExtras();
        if (null != bundleSearch) {
            mBundleMain = Utils.initBundleMain(bundleSearch);
        } else {
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }
        // Extras may omit the subject, so the default title is applied after both branches.
        if (mBundleMain.subject == null) {
            mBundleMain.subject = "在柳州";
        }

        // Always replaces any URL from the extras. LoadBBS fills the three %d in order with cid,
        // sid and page, so cid 3, sid 15 and page 2 give cid=3&sid=15&Page=2.
        mBundleMain.nURL = Utils.Get_httpServer_URL(this) + "Get_BBS_List_V2.aspx?cid=%d&sid=%d&Page=%d&iscache=1";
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
        mRightBtn.setImageResource(R.drawable.nav_btn_new);
        mRightBtn.setOnClickListener(this);

        mEmptyLy = (RelativeLayout) findViewById(R.id.lay_empty);
        // Tapping the empty view resolves the board again and then reloads; it does nothing while
        // offline.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    getBoard();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView mPhotoImg = (ImageView) findViewById(R.id.img_empty);
        Utils.setSize(mPhotoImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mPhotoImg, 2, mScreenWidth, 0, 169, 0, 0);
        TextView mTipTxt = (TextView) findViewById(R.id.txt_empty);
        mTipTxt.setText("暂无帖子");

        //加载显示部分
        mLoadingLy = (RelativeLayout) findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(layoutParams);
        //离线显示部分
        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        // Handled in onClick, which reloads page 1 without fetching the board table again.
        mOffLineLy.setOnClickListener(this);
        ImageView mOfflineImg = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(mOfflineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOfflineImg, 2, mScreenWidth, 0, 176, 0, 0);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //设置刷新背景颜色
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        //自定义刷新头部
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        //自定义刷新尾部
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // With a zero-height footer and an onLoadMore that finishes at once, paging comes only
        // from the RecyclerView scroll listener below.
        mRefreshLayout.setFooterHeight(0);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                ReLoadBBS();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The adapter gets mBBShandler's list, and the wrapper around it adds the load-more footer
        // whose state the scroll listener and loadHandler set.
        mBBSadapter = new BBSListAdapter(mBBShandler.transfer.transfer, this, null, mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mBBSadapter, mScreenWidth);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(BBSActivity.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // Requests the next page only when isPage is 1. Setting it to 0 first stops
                // repeated scroll events from asking again until something sets it back to 1. page
                // is raised before LoadBBS and isReLoad stays false, so the new page is appended.
                if (mBBShandler.my_bundle_main.isPage == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    mBBShandler.my_bundle_main.isPage = 0;
                    page++;
                    LoadBBS();
                } else {
                    // Otherwise the footer shows that there is nothing more to load.
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
        // First load: fetch the boards, then the what=0 message triggers ReLoadBBS.
        getBoard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the board table on the pool and assigns mBoards on the worker thread; the handler
     * reads it only after the what=0 message sent afterwards arrives.
     */
    private void getBoard() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {
            public void run() {
                String return_url = null;
                try {
                    String Medal_URL = Utils.Get_httpServer_URL(BBSActivity.this) + "Get_Board.aspx?t=3";
                    Medal_URL = Utils.changeURL(Medal_URL, BBSActivity.this,false);
                    return_url = loadtask.GetString(Medal_URL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result (after IOException) and the getStringError marker are both treated
                // as failure.
                if (null == return_url || return_url.equals("getStringError")) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    loadHandler.sendMessage(msg);
                } else {
                    mBoards = (ArrayList<user_post_board>) (new user_post_board_Handler().readXML(return_url));
                    if (loadHandler != null) {
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 0;
                        loadHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Restarts from page 1 and marks the next parsed page as a replacement for the current list.
     */
    public void ReLoadBBS() {
        isReLoad = true;
        page = 1;
        LoadBBS();
    }

    /**
     * Runs the page fetch on the pool; cid, sid and page are read when the task runs, not when it
     * is submitted. When offline, it only stops the refresh spinner and shows a toast.
     */
    private void LoadBBS() {
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                public void run() {
                    String return_url = null;
                    Message msg = new Message();
                    try {
                        String url = String.format(mBundleMain.nURL, cid, sid, page);
                        url = Utils.changeURL(url, BBSActivity.this,false);
                        return_url = loadtask.GetString(url);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    if (null == return_url || return_url.equals("getStringError")) {
                        Message msg1 = loadHandler.obtainMessage();
                        msg1.what = 1024;
                        loadHandler.sendMessage(msg1);
                    } else {
                        // The response is parsed from its bytes in the platform default charset,
                        // and the parsed result goes to the main thread in msg.obj.
                        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(return_url.getBytes());
                        msg.obj = (mBBShandler.readXML(tInputStringStream));
                        msg.what = 1;
                        loadHandler.sendMessage(msg);

                    }

                }
            });
        } else {
            mRefreshLayout.finishRefresh();
            showToast(getString(R.string.un_connect_tip));
        }
    }

    //**** 点击事件回调函数 ****//
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Opens RevelationActivity for the current board id; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking a new one.
            case R.id.btn_right:
                Intent m = new Intent();
                m.setClass(BBSActivity.this, RevelationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("nID", mBundleMain.nID);
                m.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                m.putExtras(bundle);
                startActivity(m);
                break;
            case R.id.lay_offline:
                ReLoadBBS();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
