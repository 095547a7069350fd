/*
 * Displays a paged list of reply records fetched from the server, loading the emoji images first.
 * Network work runs on a shared cached thread pool, and results return as messages to loadHandler:
 * what 1 after the emoji list, 2 after a page, 1024 after a failed fetch. Finishing the emoji load
 * triggers ReLoad, which resets to page 1 and increments loadGen. Load captures that generation so
 * replies from superseded requests can be dropped. Pull-to-refresh calls ReLoad, and scrolling to
 * the end requests the next page while the last parsed response says more pages exist.
 */
package com.zalbedor.inliuzhou.Activity;

import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.UserReplyAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.UserReplyInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.zalbedor.inliuzhou.XmlHandle.UserReplyHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserReplyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn, mMoreBtn;

    private RefreshLayout mRefreshLayout;
    private RelativeLayout mLoadingLy;
    private RelativeLayout mEmptyLy;
    private RelativeLayout mOffLineLy;
    private ImageView mLoadingImg;

    private UserReplyHandle mhandler;
    /**
     * Page URL template with a %d placeholder, which Load fills with the requested page number;
     * for example page 2 gives a query ending in Page=2.
     */
    private String nURL;

    private UserReplyAdapter mAdapter;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;

    /**
     * Created lazily by getEmoji or Load, whichever runs first, and then shared by every later
     * fetch.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    /**
     * page is the last page requested. ReLoad sets it to 1, onLoadMore raises it before calling
     * Load, and a failed fetch lowers it again.
     */
    private int page = 1, useid;
    private RecyclerView recyclerView;

    /**
     * mInfos is the list passed to the adapter, so it is changed in place rather than replaced.
     * tmpInfo holds the most recently received page.
     */
    private ArrayList<UserReplyInfo> mInfos = new ArrayList<UserReplyInfo>();
    private ArrayList<UserReplyInfo> tmpInfo = new ArrayList<UserReplyInfo>();

    private EmojiHandle mEmojiHandle;
    /**
     * Reassigned on a worker thread in getEmoji, so the adapter keeps the old list until message 1
     * passes in the new one.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and handleMessage runs on that thread.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message ends any pull-to-refresh animation, whether the load succeeded or not.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                // The emoji load has finished, even if its fetch failed: the new list goes to the
                // adapter, the list redraws, and ReLoad starts page 1.
                case 1:
                    if (mAdapter != null) {
                        mAdapter.setmEmojiInfos(mEmojiInfos);
                        loadMoreCommentWrapper.notifyDataSetChanged();
                    }
                    ReLoad();
                    break;
                case 2:
                    // A result whose generation differs from loadGen belongs to a request made
                    // before the latest ReLoad and is ignored. For example, a page-3 request sent
                    // under generation 1 is dropped once a refresh has made loadGen 2.
                    if (msg.arg1 != loadGen) {
                        break;
                    }
                    tmpInfo = (ArrayList<UserReplyInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    // An arg2 of -1 marks a failed update, shown as a toast plus the offline
                    // layout.
                    if (msg.arg2 != -1) {
                        if (tmpInfo != null && tmpInfo.size() > 0) {
                            // After a ReLoad the old rows are cleared only when the first
                            // non-empty page arrives, so the previous list stays visible until it
                            // is replaced. Later pages are appended.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            mEmptyLy.setVisibility(View.GONE);
                            mOffLineLy.setVisibility(View.GONE);
                        } else {
                            // An empty page shows the empty layout but leaves mInfos and isReLoad
                            // unchanged.
                            mEmptyLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1024:
                    if (msg.arg1 != loadGen) {
                        break;
                    }
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    // Undoes the increment from onLoadMore so the next scroll retries the same
                    // page. For example, a failed page 3 sets page back to 2, and the next
                    // onLoadMore asks for 3 again. Page 1 is never lowered.
                    if (page > 1) page--;
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Tells the page handler to clear mInfos before adding the first batch after a ReLoad.
     */
    private boolean isReLoad = false;
    /**
     * Counts ReLoad calls and tags each request, so replies to older requests can be recognised
     * and ignored.
     */
    private int loadGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_user_reply);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight1 = 0;
            if (resourceId > 0) {
                statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout mphoneHead = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams localObject = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight1);
            mphoneHead.setLayoutParams(localObject);
        }
        if (Utils.isNightMode(currentNightMode))
            Utils.setAndroidNativeLightStatusBar(UserReplyActivity.this, false);
        else
            Utils.setAndroidNativeLightStatusBar(UserReplyActivity.this, true);

        initView();
    }

    @Override
    protected void init() {
        nURL = Utils.Get_httpServer_URL(this) + "Get_Comment_Remind.aspx?Page=%d";
        BaseTools.setSharedPreferences(this);
    }

    private void initView() {
        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText("我的回复");

        mRightBtn = findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 23, 0);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);

        mMoreBtn = findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(View.INVISIBLE);

        mLoadingLy = findViewById(R.id.lay_loading);
        mLoadingImg = findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(lp);

        mEmptyLy = findViewById(R.id.lay_empty);
        // Tapping the empty view re-runs the whole chain, emoji first and then page 1, but only
        // while a connection is available; otherwise the tap does nothing.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Utils.isConnect(mContext)) {
                    getEmoji();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ImageView mEmptyImg = findViewById(R.id.img_empty);
        Utils.setSize(mEmptyImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mEmptyImg, 2, mScreenWidth, 0, 169, 0, 0);
        TextView mEmptyText = findViewById(R.id.txt_empty);
        mEmptyText.setText("暂无回复");

        mOffLineLy = findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same retry as the empty view, except that a toast is shown when there is no
                // connection.
                if (Utils.isConnect(mContext)) {
                    getEmoji();
                } else {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView mOffLineImg = findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOffLineImg, 2, mScreenWidth, 0, 176, 0, 0);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        //设置 Header 为 自定义
        MyRefreshHeader mMyRefreshHeader = new MyRefreshHeader(mContext);
        mMyRefreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mMyRefreshHeader);
        //设置 Footer 为 经典样式
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A footer height of 0 and an immediate finishLoadMore leave the refresh layout's own
        // load-more inert. Paging is driven by the RecyclerView scroll listener below.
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
                // Pull-to-refresh restarts from page 1 without refetching the emoji.
                ReLoad();
            }
        });

        recyclerView = findViewById(R.id.rv_list);

        mAdapter = new UserReplyAdapter(mInfos, mEmojiInfos, UserReplyActivity.this, null, mScreenWidth);
        // The RecyclerView holds the wrapper rather than mAdapter, so data changes are signalled
        // through loadMoreCommentWrapper.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(UserReplyActivity.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage comes from the most recently parsed response held in mhandler. Only the
                // value 1 requests another page; a null or any other value marks the list as
                // finished.
                if (mhandler.mListInfo.isPage != null && Integer.valueOf(mhandler.mListInfo.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    // page is read when Load is called, so it is incremented before
                    // Load.
                    page++;
                    Load();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
        mEmojiHandle = new EmojiHandle(UserReplyActivity.this);
        getEmoji();
    }

    /**
     * Fetches the emoji list on the pool, then loads each emoji's picture as a 50x50
     * centre-cropped bitmap, blocking the worker thread on each get(). A failure on one image is
     * swallowed and leaves that entry's bitmap unset. Message 1 is sent at the end whether or not
     * the fetch succeeded, so the list load still starts.
     */
    private void getEmoji() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                String str = null;
                try {
                    String url = Utils.changeURL(Utils.Get_httpServer_URL(UserReplyActivity.this) + "Get_Face_List.aspx", UserReplyActivity.this, false);
                    str = loadtask.GetString(url);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mEmojiInfos = mEmojiHandle.readEmojiInfo(str);
                for (int i = 0; i < mEmojiInfos.size(); i++) {
                    try {
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            mEmojiInfos.get(i).bitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(mEmojiInfos.get(i).face_picString.trim())
                                    .centerCrop()
                                    .into(50, 50)
                                    .get();
                        }
                    } catch (Exception e) {
                    }
                }

                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * A fresh UserReplyHandle discards the paging state parsed from earlier responses.
     * Incrementing loadGen invalidates any request still in flight, and page is reset to 1 before
     * Load reads it.
     */
    private void ReLoad() {
        mhandler = new UserReplyHandle((BaseActivity) mContext);
        loadGen++;
        isReLoad = true;
        page = 1;
        Load();
    }

    private void Load() {
        // The generation, page number and handle are captured now. A ReLoad or onLoadMore that
        // runs before the worker starts therefore cannot change what this request fetches or how
        // it is tagged.
        final int gen = loadGen;
        final int curPage = page;
        final UserReplyHandle handle = mhandler;
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                String str = null;
                try {

                    String url = Utils.changeURL(String.format(nURL, curPage), UserReplyActivity.this, false);
                    LogUtils.e("WLH", "URL = " + url);
                    str = loadtask.GetString(url);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A null body from an IOException, or the "getStringError" marker from
                // GetURLString, counts as a failure and is sent as message 1024. Otherwise the
                // body is parsed on the worker thread and the list is sent as message 2.
                if (str != null && !str.equals("getStringError")) {
                    ArrayList<UserReplyInfo> result = handle.readXML(str);
                    if (loadHandler != null) {
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = gen;
                        msg.obj = result;
                        loadHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    msg.arg1 = gen;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button closes the screen; the right and more buttons are invisible and
        // fall to default. Every click is still reported to analytics.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
