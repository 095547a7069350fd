/*
 * Shows a paged news list for one category with pull-to-refresh, scroll-driven paging, an optional
 * horizontal navigation header, and a single muted video player that is moved into whichever row
 * should play. Loading runs on a cached thread pool and reports back through loadHandler, whose
 * message codes drive the UI updates on the main thread. Code 10 carries a combined
 * navigation-plus-news response, 5 installs the navigation adapter, 1 merges parsed news into
 * mInfos, 1024 reports errors, and 999 fires after a 15-second timeout. LoadData uses the combined
 * request when mUrls holds both a navigation entry and a news entry; otherwise it goes through
 * ReLoadNews to the single-list LoadNews. Video state lives in mPlayPosition plus the mVideoLy,
 * mPlayBtn and mProgressBar fields, which playVideo repoints at the chosen row.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NavHorizontalAdapter;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles its own clicks for the back button, the search button and the offline panel; see
 * onClick.
 */
public class NewsSingleListActivity extends BaseActivity implements View.OnClickListener {
    private String TAG ="NewsSingleListActivity";
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn;
    private RelativeLayout mVideoLy;
    private ImageView mPlayBtn;
    private RelativeLayout mLoadingLy;
    private RelativeLayout mEmptyLy;
    private RelativeLayout mOffLineLy;
    private RefreshLayout mRefreshLayout;
    private ImageView mLoadingImg;
    private RecyclerView recyclerView;
    private LoadMoreNewsWrapper loadMoreNewsWrapper;
    /**
     * Window height from Utils.getWindowsHeight, set in init; the scroll listener treats a row as
     * fully shown when its on-screen bottom edge is above this value.
     */
    private  int mScreenHeight=0;
    /**
     * Created lazily by LoadData or LoadNews on the first network request and reused for later
     * ones, as is the executor below.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * 1-based page of the news list. It is reset to 1 on every reload and raised by the scroll
     * listener's onLoadMore. It is lowered again when a page request fails, so the next attempt
     * retries the same page.
     */
    private int page = 1;
    public bundle_main mBundleMain;
    /**
     * Replaced with a fresh instance on each reload; the scroll listener reads its
     * mListInfo.isPage after parsing to decide whether another page exists.
     */
    private NewsHandle mNewsHandle = new NewsHandle(this);
    /**
     * Backing list shared with newsAdapter and mutated in the handler's case 1; indexes into it
     * are the video positions used by playVideo and the scroll listener.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<>();
    /**
     * Relative request paths fed to FusionUtil.buildURL. When nID is -10, index 0 is the
     * navigation request and index 1 the news request; otherwise the list holds only the news
     * request.
     */
    private ArrayList<String> mUrls;
    private GridViewHandle mGridHandle;
    private NavHorizontalAdapter mNavAdapter;
    private RecyclerView mNavView;
    /**
     * Set only when onPause actually paused a playing video, so onResume knows to post the delayed
     * resume message.
     */
    private boolean isOnPause = false;
    private TXCloudVideoView mTxView;
    private TXVodPlayer mVodPlayer;
    private ProgressBar mProgressBar;
    /**
     * Parsed navigation data written by LoadGridviewV2 and consumed in case 5 when the navigation
     * adapter is built.
     */
    private GridViewInfo mGridViewInfo;
    private NewsAdapter newsAdapter;
    /**
     * Page of parsed news handed from the loader to the handler: LoadNews or LoadNewsFromFusion
     * fills it before sending message 1, and case 1 appends it to mInfos.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main looper and every case runs on the UI thread. Each message first ends the
     * pull-to-refresh animation.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                // Sent by onResume with only arg1 set, so what keeps its default of 0; it just
                // redraws the existing rows.
                case 0:
                    if (mInfos.size()>0&&loadMoreNewsWrapper!=null){
                        loadMoreNewsWrapper.notifyDataSetChanged();
                    }
                    break;
                case 1: //从后台查询到的数据
                    // 2: loading complete
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    // Any finished page hides the first-load spinner.
                    mLoadingLy.setVisibility(View.GONE);
                    // arg2 is -1 when the request threw before completing.
                    if (msg.arg2!= -1) {
                        if (tmpNewsInfo!=null) {
                            // isReLoad is set by LoadData and ReLoadNews, so a refresh replaces
                            // the list while a load-more page is appended to it.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpNewsInfo);
                            loadMoreNewsWrapper.notifyDataSetChanged();
                            // Because tmpNewsInfo was just appended, this holds exactly when
                            // mInfos is non-empty; an empty first page shows the empty panel.
                            if(mInfos.size()>0||tmpNewsInfo.size()>0) {
                                mEmptyLy.setVisibility(View.GONE);
                                mOffLineLy.setVisibility(View.GONE);
                            }else{
                                mEmptyLy.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A missing parsed list is treated as a failed update, and the offline
                            // panel offers a retry.
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    }else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted by onResume 500 ms after returning from a pause that interrupted
                // playback; it restores the controls of the row that was playing and resumes the
                // player.
                case 2:
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                    break;
                // Timeout posted by LoadData 15 seconds ahead. Cases 10 and 1024 remove it, so it
                // only fires when neither of them arrived in time.
                case 999:
                    LogUtils.e(TAG,"1999999999999999999999获取数据时间过长5");
                    showToast("获取数据时间过长，请重试");
                    mEmptyLy.setVisibility(View.VISIBLE);
                    break;
                // Sent by LoadGridviewV2 with arg2 1 once mGridViewInfo is parsed; it fills the
                // horizontal list inside the header that initView inflated.
                case 5://导航
                    if (msg.arg2!= -1) {
                        mEmptyLy.setVisibility(View.GONE);
                        mNavAdapter = new NavHorizontalAdapter(mGridViewInfo,(BaseActivity) mContext,null,mScreenWidth);
                        mNavView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext,LinearLayoutManager.HORIZONTAL,false));
                        mNavView.setAdapter(mNavAdapter);
                    }else {
                        mEmptyLy.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Carries the raw combined response in msg.obj. Each FusionResult is routed by
                // checking whether its FusionURL occurs in mUrls entry 0 (navigation) or entry 1
                // (news). A state of 1 hands its XMLContent to the matching loader, which then
                // posts message 5 or 1.
                case 10: //请求到数据
                    mRefreshLayout.finishRefresh();
                    loadHandler.removeMessages(999);
                    if (msg.obj!=null&&!msg.obj.toString().equals("")){
                        try {
                            FusionHandle fusionHandle = new FusionHandle();
                            ArrayList<FusionResult> mResults = fusionHandle.readXML(msg.obj.toString());
                            LogUtils.e(TAG,"mResults.size()  = "+mResults.size());
                            for (FusionResult temp : mResults){
                                LogUtils.e(TAG,"FusionURL  = "+temp.FusionURL);
                                LogUtils.e("WLH","XMLContent  = "+temp.XMLContent);
                                LogUtils.e(TAG,"state  = "+temp.state);
                                LogUtils.e(TAG,"=======================================================");
                            }
                            for (FusionResult res: mResults) {
                                if (mUrls.get(0).contains(res.FusionURL)){
                                    if (res.state==1) {
                                        // Navigation content is only applied for category -10, the
                                        // only case in which initView created mNavView.
                                        if (mBundleMain.nID == -10) {
                                            LoadGridviewV2(res.XMLContent);
                                        }
                                    } else if (res.state==-1) {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                        showToast(getString(R.string.up_data_fail));
                                        // This break leaves the for loop, not the switch, so
                                        // results after a failed one are not processed.
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(res.FusionURL)){
                                    if (res.state==1) {
                                        LoadNewsFromFusion(res.XMLContent);
                                    } else if (res.state==-1) {
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                        showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Any exception while parsing or routing the combined response shows
                            // the empty panel and a failure toast.
                            LogUtils.e(TAG,"e = "+e);
                            mEmptyLy.setVisibility(View.VISIBLE);
                            showToast(getString(R.string.up_data_fail));
                        }
                    }else {
                        mEmptyLy.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Sent by either loader when the response is null, equals "getStringError", or
                // fails FusionUtil.checkResult; the pending timeout is cancelled and the footer
                // leaves its loading state.
                case 1024://异常
                    loadHandler.removeMessages(999);
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Sub-category id set through refreshList. "-999" means none; any other value is added as
     * subid to the news request when nID is -10.
     */
    public String mSubid = "-999";
    /**
     * True between a reload request and the arrival of its first page, telling case 1 to clear
     * mInfos before appending.
     */
    private boolean isReLoad = false;
    /**
     * Index in mInfos of the row holding the player, or -1 when no row does. With a head view the
     * matching adapter position is one higher.
     */
    private int mPlayPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and newer the status bar is made translucent, and the toptop view below is
        // resized to the status bar height so content starts beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_news_single_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Looks up the platform's status_bar_height dimension; if it is not found the id is 0
            // and the spacer gets height 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout topBar = (LinearLayout) this.findViewById(R.id.toptop);
            //获取状态栏高度
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height);
            //绘制状态栏的高度的色条
            topBar.setLayoutParams(params);
        }
        // initView reads mBundleMain and mUrls, so init must already have filled them by this
        // point.
        initView();
    }

    @Override
    protected void init() {
        // Builds mBundleMain from the launching intent's extras, or from defaults when there are
        // none.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            mBundleMain = Utils.initBundleMain(bundle);
        }else{
            mBundleMain = new bundle_main();
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }
        if (mBundleMain.subject==null){
            mBundleMain.subject = "在柳州";
        }
        // A null or "none" URL falls back to the server's list template, whose two %d placeholders
        // are filled with nID and page by String.format in LoadNews.
        if (mBundleMain.nURL==null){
            mBundleMain.nURL =  Utils.Get_httpServer_URL(this)+"Get_News_List_V5.aspx?cid=%d&Page=%d&iscache=1";
        }
        if (mBundleMain.nURL.equals("none")){
            mBundleMain.nURL =  Utils.Get_httpServer_URL(this)+"Get_News_List_V5.aspx?cid=%d&Page=%d&iscache=1";
        }
        mScreenHeight = Utils.getWindowsHeight(this);
        // The news request goes in as the only entry; initView inserts the navigation request in
        // front of it for nID -10, which leaves the news request last.
        if (mUrls==null||mUrls.size()==0){
            mUrls = new ArrayList<>();
            mUrls.add("Get_News_List_V5.aspx?cid="+mBundleMain.nID+"&page="+page);
        }
    }

    /**
     * Binds and sizes the views, wires the refresh layout and the list, and for nID -10 adds the
     * navigation header and its request.
     */
    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);
        mLeftBtn = (ImageView)findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView)findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);
        mRightBtn = (ImageView)findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mRightBtn,2,mScreenWidth,10,0,12,0);
        mRightBtn.setOnClickListener(this);
        mLoadingLy = (RelativeLayout) findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams  mRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(mRlp);

        mEmptyLy = (RelativeLayout) findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty panel retries only when a connection is available.
                if (Utils.isConnect(mContext))
                LoadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView imgEmpty = (ImageView)findViewById(R.id.img_empty);
        Utils.setSize(imgEmpty,2,mScreenWidth,144,144);
        Utils.setMargins(imgEmpty,2,mScreenWidth,0,169,0,0);
        TextView mEmptyTxt = (TextView)findViewById(R.id.txt_empty);
        mEmptyTxt.setText("暂无新闻");
        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView imgOffLine = (ImageView)findViewById(R.id.img_offline);
        Utils.setSize(imgOffLine,2,mScreenWidth,144,144);
        Utils.setMargins(imgOffLine,2,mScreenWidth,0,176,0,0);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // Footer height is 0 and onLoadMore only closes the footer; paging is driven by the
        // RecyclerView scroll listener instead.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                // Pull-to-refresh reloads from page 1; the handler ends the animation when any
                // message arrives.
                LoadData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // With a head view, adapter positions are one higher than mInfos indexes, which is why
        // several lookups below shift by one.
        newsAdapter = new NewsAdapter(mInfos,this,null,mScreenWidth);
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        // Only category -10 gets the navigation header. Inserting its path at index 0 gives mUrls
        // two entries, and that switches LoadData to the combined request.
        if (mBundleMain.nID == -10) {
            // 加载头部导航
            View mHeadView = LayoutInflater.from(mContext).inflate(R.layout.head_nav,null);
            mNavView = (RecyclerView) mHeadView.findViewById(R.id.nav_list);
            Utils.setMargins(mNavView,1,mScreenWidth,2,0,2,0);
            Utils.setMargins(mHeadView.findViewById(R.id.line),1,mScreenWidth,12,0,12,0);
            loadMoreNewsWrapper.addHeadView(mHeadView);
            mUrls.add(0,"Get_Nav_V9.aspx?cid="+mBundleMain.nID);
        }
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(NewsSingleListActivity.this.recyclerView, newState);
                // Autoplay on idle is only attempted on Wi-Fi.
                if (!Utils.isWifi(mContext))
                    return;
                RecyclerView.LayoutManager layoutManager = NewsSingleListActivity.this.recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        int firstVisibleItemPosition = 0;
                        firstVisibleItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                        /**获取最后一个完全显示的ItemPosition*/
                        int lastVisibleItemPosition = linearManager.findLastCompletelyVisibleItemPosition();
                        // The first child's adapter position replaces the completely-visible
                        // value, so a partly visible first row is still scanned.
                        View view = NewsSingleListActivity.this.recyclerView.getChildAt(0);//获取当前item的top
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                        firstVisibleItemPosition = lp.getViewAdapterPosition();
                        // These shifts turn the adapter positions into the range of indexes
                        // checked against mPlayPosition and scanned in the loop below.
                        if (loadMoreNewsWrapper.getmHeadView() == null) {
                            firstVisibleItemPosition = firstVisibleItemPosition+1;
                        }else{
                            lastVisibleItemPosition = lastVisibleItemPosition -1;
                        }
                        // A playing video outside the scanned range is paused rather than stopped,
                        // so it can resume if it is scrolled back into view.
                        if (mPlayPosition != -1 && (mPlayPosition < firstVisibleItemPosition||mPlayPosition>lastVisibleItemPosition)){
                            pauseVideo();
                        }
                        int[] location = new int[2];
                        // Plays the first row in range whose bottom edge is on screen and whose
                        // VideoURL is not blank. For example, with mScreenHeight 1920, a 600-pixel
                        // row whose top is at 1200 ends at 1800 and qualifies. One whose top is at
                        // 1400 ends at 2000 and is skipped. If the match is already the playing
                        // row, it is resumed instead of restarted.
                        for (int i = firstVisibleItemPosition; i<=lastVisibleItemPosition;i++){
                            View itemView = null;
                            // With a head view, data index i sits at adapter position i + 1.
                            if (loadMoreNewsWrapper.getmHeadView() != null)
                                itemView = linearManager.findViewByPosition(i + 1);
                            else
                                itemView = linearManager.findViewByPosition(i );
                            if (null != itemView){
                                itemView.getLocationOnScreen(location);

                                if (mScreenHeight > itemView.getHeight() + location[1]&&mInfos.size()>i&&mInfos.get(i).VideoURL!=null&&!mInfos.get(i).VideoURL.trim().equals("")){
                                    LogUtils.e("WLH","mInfos ="+mInfos.get(i).Subject);
                                    if (mPlayPosition!=i) {
                                        playVideo(i);
                                        break;
                                    }else {
                                        resumeVideo();
                                        break;
                                    }
                                }
                            }
                        }
                        LogUtils.e("WLH","================================");
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View view = null;
                if (loadMoreNewsWrapper.getmHeadView() != null)
                    view =linearLayoutManager.findViewByPosition(mPlayPosition +1);
                else
                    view =linearLayoutManager.findViewByPosition(mPlayPosition );
                // findViewByPosition returns null once the playing row is no longer laid out. A
                // video scrolled off screen is then stopped and its container emptied, which frees
                // the shared video view to be added to another row.
                if (mPlayPosition != -1 && view == null&&mVodPlayer!=null) {
                    mPlayPosition = -1;
                    mVodPlayer.stopPlay(false);
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }
            }

            @Override
            public void onLoadMore() {
                // isPage from the last parsed page is 1 when more pages exist; otherwise the
                // footer switches to its end state and page is left unchanged.
                if(Integer.valueOf(mNewsHandle.mListInfo.isPage) == 1){
                    // 1: loading
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    page++;
                    LoadNews();
                }else {
                    // 3: loading end
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With data already loaded only a redraw is posted; a first visit or an empty list
        // triggers a full load.
        if(mNewsHandle!=null&&mInfos.size()>0){
            Message message = loadHandler.obtainMessage();
            message.arg1 = 0;
            message.sendToTarget();
            if(isOnPause&&mPlayPosition!=-1&&mVodPlayer!=null&&mVideoLy!=null) {
                // isOnPause is cleared so the resume is posted once per interrupted playback.
                loadHandler.sendEmptyMessageDelayed(2,500);
                isOnPause = false;
            }
        }else{
            LoadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a video that is actually playing marks isOnPause, so a video the user had paused
        // stays paused after returning.
        if (mVodPlayer!=null) {
            if (mVodPlayer.isPlaying()) {
                isOnPause = true;
                pauseVideo();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and its view exist only if a video was started, since initVideoView creates
        // them lazily from playVideo.
        if (mVodPlayer!=null){
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }

    /**
     * Called from case 10 on the main thread; it parses the navigation XML and posts message 5,
     * which builds the adapter.
     */
    private void LoadGridviewV2(String msg) {
        LogUtils.e(TAG,"LoadGridviewV2++++++++++++++++++++");
        mGridHandle = new GridViewHandle(mContext);
        mGridViewInfo = mGridHandle.readXML(msg);
        Message message = loadHandler.obtainMessage();
        message.what = 5;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    private void LoadNewsFromFusion(String msg){
        // A fresh NewsHandle parses the news section, so its mListInfo reflects the first page for
        // later paging decisions.
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        tmpNewsInfo = mNewsHandle.readXML(msg);
        try {
            // When the adapter has special news, a placeholder item with Style "970106" goes in at
            // index 5. With fewer than five items, add throws IndexOutOfBoundsException, which is
            // caught and logged, so the page is shown without the placeholder.
            if (newsAdapter.getSpecialNewsInfo() != null) {
                NewsInfo tmp = new NewsInfo();
                tmp.Style = "970106";
                tmpNewsInfo.add(5, tmp);
            }
        }catch (Exception e){
            LogUtils.e(TAG,"LoadNewsFromFusion "+e.toString());
        }
        Message message = loadHandler.obtainMessage();
        message.what = 1;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }
    /**
     * Switches sub-category: stores subid for the next requests, redraws the list and reloads from
     * page 1.
     */
    public void refreshList(String subid) {
        mSubid = subid;
        LogUtils.e(TAG,"refreshList mSubid = "+mSubid);
        try{
            recyclerView.getAdapter().notifyDataSetChanged();
        }catch (Exception e){
            LogUtils.e("WLH","e = "+e);
        }
        LoadData();
    }
    private void LoadData(){
        // Returns early when there is no context to build requests with.
        if ((BaseActivity) mContext==null){
            return;
        }
        // A single entry means there is no navigation header, so the plain list request is used
        // instead of the combined one.
        if (mUrls!=null&&mUrls.size()==1){
            ReLoadNews();
            return;
        }
        LogUtils.e(TAG,"mBundleMain.nID = "+mBundleMain.nID+"  LoadData++++++++++++++++++++");
        // A playing video is stopped and detached before the list is replaced, since mPlayPosition
        // would otherwise refer to an old row.
        if (mVodPlayer!=null) {
            if (mVodPlayer.isPlaying()) {
                mPlayPosition = -1;
                mVodPlayer.stopPlay(false);
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        mNewsHandle = new NewsHandle((BaseActivity) mContext);
        isReLoad = true;
        page = 1;
        // For category -10 with a chosen sub-category, the news entry at index 1 is replaced,
        // which keeps mUrls at two entries across repeated calls.
        if (mBundleMain.nID == -10&&!mSubid.equals("-999")){
            mUrls.remove(1);
            mUrls.add("Get_News_List_V5.aspx?cid="+mBundleMain.nID+"&subid="+ mSubid +"&page="+page);
        }
        if (Utils.isConnect(mContext)){
            Message message = loadHandler.obtainMessage();
            message.what = 999;
            // Timeout for the combined request; it is cancelled when message 10 or 1024 is
            // handled.
            loadHandler.sendMessageDelayed(message,15000);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            // Off the main thread, builds one combined URL from mUrls, fetches it and validates it
            // with FusionUtil.checkResult. It then posts 10 with the raw text, or 1024 on any
            // failure. The text is parsed again on the main thread in case 10.
            executorService.submit(() -> {
                Message msg = loadHandler.obtainMessage();
                String report = null;
                try {
                    report = FusionUtil.buildURL(mUrls);
                    report = Utils.changeURL(report,(BaseActivity) mContext,false);
                    report = loadtask.GetString(report);
                    msg.arg2 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg2 = -1;
                }
                if (report != null && !report.equals("getStringError")) {
                    FusionHandle fusionHandle = new FusionHandle();
                    ArrayList<FusionResult> mResults = fusionHandle.readXML(report);
                    if (FusionUtil.checkResult(mResults)){
                        msg.what = 10;
                        msg.obj = report;
                    }else{
                        msg.what = 1024;
                    }
                } else {
                    msg.what = 1024;
                }
                loadHandler.sendMessage(msg);
            });
        }else {
            // Offline: ends the refresh animation and hides the loading panel without posting a
            // message, and no timeout was scheduled on this path.
            mRefreshLayout.finishRefresh();
            mLoadingLy.setVisibility(View.GONE);
            showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * Same reset as LoadData for the single-list case: stop playback, new parser, clear-on-arrival
     * flag and page 1, then LoadNews.
     */
    public void ReLoadNews(){
        if (mVodPlayer!=null) {
            if (mVodPlayer.isPlaying()) {
                mPlayPosition = -1;
                mVodPlayer.stopPlay(false);
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        mNewsHandle = new NewsHandle(this);
        isReLoad = true;
        page = 1;
        LoadNews();
    }

    /**
     * Fetches one page of the plain news list; used both for reloads and for load-more pages.
     */
    private void LoadNews(){
        if (mVodPlayer!=null) {
            if (mVodPlayer.isPlaying()) {
                mPlayPosition = -1;
                mVodPlayer.stopPlay(false);
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        if (Utils.isConnect(mContext)){
            if (executorService == null){
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null){
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String report = null;
                    try {
                        // Fills the template's placeholders in order, so nID 12 and page 3 give
                        // cid=12&Page=3. subid is appended only for category -10 with a chosen
                        // sub-category.
                        report = String.format(mBundleMain.nURL,mBundleMain.nID,page);
                        if (mBundleMain.nID == -10 && !mSubid.equals("-999")) report += "&subid=" + mSubid;
                        report = Utils.changeURL(report,NewsSingleListActivity.this,false);
                        report = loadtask.GetString(report);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    if (report!=null&&!report.equals("getStringError")){
                        // Parsing happens here on the worker thread into tmpNewsInfo, which case 1
                        // then reads on the main thread.
                        tmpNewsInfo = mNewsHandle.readXML(report);
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    } else{
                        // On failure the page counter steps back so the next load-more asks for
                        // the same page. For example, if page 4 fails, page returns to 3 and the
                        // next onLoadMore raises it to 4 again. Page 1 is not lowered.
                        if (page > 1) page--;
                        Message message = loadHandler.obtainMessage();
                        message.what = 1024;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        }else {
            // Offline: the same step-back applies, and the footer returns to complete without
            // going through the handler.
            mRefreshLayout.finishRefresh();
            if (page > 1) page--;
            loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
            showToast(getString(R.string.un_connect_tip));
        }
    }
    /**
     * Pauses without detaching, so mPlayPosition is kept and resumeVideo or a later idle scroll
     * can continue the same row.
     */
    public void pauseVideo() {
        if (mVodPlayer != null&&mVodPlayer.isPlaying()){
            mVodPlayer.pause();
        }
        if (mPlayBtn != null){
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
    }
    /**
     * Restores the playing controls on the row last chosen by playVideo and resumes the player,
     * skipping any piece not yet created.
     */
    public void resumeVideo() {
        if (mVideoLy != null){
            mVideoLy.setVisibility(View.VISIBLE);
        }
        if (mPlayBtn != null){
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        }
        if (mVodPlayer != null)
            mVodPlayer.resume();
    }
    /**
     * Shows the player in the row at position. A repeat call on the playing row toggles pause and
     * resume. A different row first stops the old one and empties its container, because the
     * single video view can only have one parent.
     */
    public void playVideo(int position) {
        if (mInfos.size()==0){
            return;
        }
        if (mTxView == null){
            initVideoView();
        }
        if (mPlayPosition != -1 ) {
            if (mPlayPosition == position) {
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else {
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                }
                return;
            }else{
                mVodPlayer.stopPlay(true);
                mVideoLy.removeAllViews();
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }
        mPlayPosition = position;
        View view ;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Same header offset as in the scroll listener.
        if (loadMoreNewsWrapper.getmHeadView() != null) {
            view = layoutManager.findViewByPosition(mPlayPosition +1);
        }else{
            view = layoutManager.findViewByPosition(mPlayPosition);
        }
        if (null == view) {
            return;
        }
        // The row's video container, play button and spinner become the fields that the player
        // callbacks and the handler update.
        mVideoLy = (RelativeLayout) view.findViewById(R.id.rl_video);
        mPlayBtn = (ImageView) view.findViewById(R.id.playBtn);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        if (mVideoLy != null&&mPlayBtn!=null&&mProgressBar!=null){
            mVideoLy.addView(mTxView);
            // Transparent until PLAY_EVT_PLAY_BEGIN turns the background black in the player
            // listener.
            mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
            mVideoLy.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
            mPlayBtn.setVisibility(View.INVISIBLE);
            mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
        }
    }
    /**
     * Creates the one video view and player reused for every row; the player starts muted and the
     * view fills whichever container it is added to.
     */
    private void initVideoView() {
        mTxView = new TXCloudVideoView(mContext);
        mTxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles pause and resume on the current row.
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else {
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    mVodPlayer.resume();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTxView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mVodPlayer = new TXVodPlayer(mContext);
        mVodPlayer.setPlayerView(mTxView);
        mVodPlayer.setMute(true);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener(){
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
                // Events update whichever row mVideoLy, mPlayBtn and mProgressBar currently point
                // to. End of playback and network disconnect both return to the idle state with
                // mPlayPosition -1 and detach the view.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);;
                    mProgressBar.setVisibility(View.INVISIBLE);
                }else if (event == TXLiveConstants.PLAY_EVT_PLAY_END){
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                }else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
                }else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING){
                    mProgressBar.setVisibility(View.VISIBLE);
                }else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END){
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                }else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT){
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext.getApplicationContext(), "网络断开，播放失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle bundle) {
            }
        });
    }

    /**
     * Click handler for the back button, the search button and the offline panel; each click is
     * also reported to SensorsDataAutoTrackHelper.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent();
                intent.setClass(this, SearchActivity.class);
                Bundle bundle1 = new Bundle();
                intent.putExtras(bundle1);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SearchActivity in the task to
                // the front instead of creating another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.lay_offline:
                // The offline panel retries the full load.
                LoadData();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
