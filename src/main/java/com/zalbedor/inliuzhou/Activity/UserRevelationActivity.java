/*
 * Shows the signed-in user's own posts in a pull-to-refresh list that loads further pages as it is
 * scrolled. It first fetches the board list on a background thread and takes cid and sid from the
 * board whose ID is 1. Only then does it ask WebService for page 1. Every result comes back to
 * loadHandler on the main thread: 1 after the boards are parsed, 2 with a WebServiceInfo, and 1024
 * when the board fetch fails. The rows shown are mhandler.transfer.transfer, which the adapter
 * holds directly, so the handler fills that list and then notifies the wrapper adapter.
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
import com.zalbedor.inliuzhou.Adapter.UserRevelationListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.user_post_board;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.transfer_main_Handler;
import com.zalbedor.inliuzhou.XmlHandle.user_post_board_Handler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserRevelationActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn,mRightBtn,mMoreBtn;
    private RefreshLayout mRefreshLayout;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private UserRevelationListAdapter mAdapter ;
    private TextView mCenterTxt;
    private RecyclerView recyclerView;
    private GetURLString loadtask= null;
    private ExecutorService executorService = null;
    private ArrayList<user_post_board> mBoards = new ArrayList<>();
    private RelativeLayout mLoadingLy,mEmptyLy,mOffLineLy;
    private ImageView mLoadingImg;
    private transfer_main_Handler mhandler=new transfer_main_Handler();
    private WebService mWebService;
    /**
     * page starts at 1 and goes up by one for each scroll-triggered load. cid and sid start as 1
     * and -1, and case 1 of loadHandler overwrites them from the board list.
     */
    private int page=1,cid=1,sid=-1;
    /**
     * Built without a Looper argument during activity construction, so it runs on the main thread
     * and may touch views directly.
     */
    private Handler loadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, failures included, so the pull-to-refresh spinner never
            // stays open.
            mRefreshLayout.finishRefresh();
            switch(msg.what)
            {
                case 1://第一次加载列表，读到Fid,Sids;
                    // The loop has no break, so if several boards have ID 1 the last one wins, and
                    // if none does cid and sid keep their earlier values. For example, ID 1 with
                    // fid 0 gives cid 1 and sid -1, while ID 1 with fid 5 gives cid 5 and sid 1.
                    for(int i=0;i<mBoards.size();i++)
                    {
                        if(mBoards.get(i).ID==1)  //读爆料版面的ID和FID
                        {
                            if(mBoards.get(i).fid==0)
                            {
                                cid=mBoards.get(i).ID;
                                sid=-1;
                            }
                            else
                            {
                                cid=mBoards.get(i).fid;
                                sid=mBoards.get(i).ID;
                            }
                        }
                    }
                    // The first page request is sent only after cid and sid are settled.
                    ReLoad();
                    break;
                case 2:
                    // The footer and loading layout are reset before the result is checked, so
                    // they clear even when obj is null.
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    // A missing result leaves the list and the empty and offline layouts as they
                    // were.
                    if(msg.obj==null)
                    {
                        break;
                    }
                    WebServiceInfo webServiceInfo=(WebServiceInfo)msg.obj;
                    if(webServiceInfo.state==0)
                    {
                        // The list is cleared only on the first successful reply after ReLoad. Old
                        // rows stay visible until their replacement arrives, and later pages
                        // append instead of replacing.
                        if(isReLoad)
                        {
                            mhandler.transfer.transfer.clear();
                            isReLoad=false;
                        }
                        mhandler.ADD_Object(webServiceInfo.obj);
                        // When this response reports zero items, the empty layout is shown over
                        // the list.
                        if(mhandler.Get_ArrayList(webServiceInfo.obj)>0)
                        {
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            mEmptyLy.setVisibility(View.GONE);
                            mOffLineLy.setVisibility(View.GONE);
                        }
                        else
                        {
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            mEmptyLy.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // A nonzero state shows obj's text as a toast and brings up the offline
                        // layout, so the user can tap to retry.
                        showToast(webServiceInfo.obj.toString());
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
    protected void onCreate(Bundle savedInstanceState) {// 重写 onCreate
        super.onCreate(savedInstanceState);
        // On API 23 and above the status bar is made translucent, and the toptop spacer below is
        // sized to cover it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_user_revelation);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            int statusBarHeight1 = 0;
            // Reads the platform's status bar height. If the resource isn't found, the spacer
            // height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0)
                statusBarHeight1 = getResources().getDimensionPixelSize(
                        resourceId);
            LinearLayout toptop= (LinearLayout) findViewById(R.id.toptop);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight1);
            toptop.setLayoutParams(pp);
        }
        // Dark status bar icons are used in day mode and light ones in night mode.
        if (Utils.isNightMode(currentNightMode))
            Utils.setAndroidNativeLightStatusBar(this, false);
        else
            Utils.setAndroidNativeLightStatusBar(this, true);
        initView();
    }

    @Override
    protected void init() {
        // WebService is given loadHandler so its replies reach the handler. A user who is not
        // logged in is sent out by finishing the activity.
        mWebService=new WebService(this,"http://tempuri.org/",loadHandler);
        if(!mWebService.isLoggedIn())
        {
            this.finish();
        }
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
        mCenterTxt.setText("我的爆料");
        mRightBtn=(ImageView)findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mRightBtn,2,mScreenWidth,0,0,23,0);
        mRightBtn.setOnClickListener(this);mRightBtn.setVisibility(View.INVISIBLE);
        mMoreBtn=(ImageView)findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn,2,mScreenWidth,29,29);
        mMoreBtn.setOnClickListener(this);mMoreBtn.setVisibility(View.INVISIBLE);

        mLoadingLy=(RelativeLayout)findViewById(R.id.lay_loading);
        mLoadingImg=(ImageView)findViewById(R.id.img_loading);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(p1);

        mEmptyLy=(RelativeLayout)findViewById(R.id.lay_empty);
        // Tapping the empty layout refetches the boards, and with them page 1, but only when a
        // connection exists.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isConnect(mContext))
                    getBoard();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ImageView iv_notice=(ImageView)findViewById(R.id.img_empty);
        Utils.setSize(iv_notice,2,mScreenWidth,144,144);
        Utils.setMargins(iv_notice,2, mScreenWidth, 0, 169, 0, 0);
        TextView txt=(TextView)findViewById(R.id.txt_empty);
        txt.setText("暂无爆料");
        mOffLineLy=(RelativeLayout)findViewById(R.id.lay_offline);
        // Tapping the offline layout retries the same way, or shows a no-connection toast.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isConnect(mContext))
                    getBoard();
                else
                {
                    ((BaseActivity)mContext).showToast(getString(R.string.un_connect_tip));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ImageView iv_offline=(ImageView)findViewById(R.id.img_offline);
        Utils.setSize(iv_offline,2,mScreenWidth,144,144);
        Utils.setMargins(iv_offline,2, mScreenWidth, 0, 176, 0, 0);
        mRefreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader refreshHeader=new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer is zero height and its onLoadMore ends at once, so paging is driven only by
        // the RecyclerView scroll listener below.
        mRefreshLayout.setFooterHeight(0);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                ReLoad();
            }
        });
        recyclerView=(RecyclerView)findViewById(R.id.rv_list);
        // The adapter shares mhandler's list instance, so anything ADD_Object appends appears
        // after the wrapper is notified.
        mAdapter=new UserRevelationListAdapter(mhandler.transfer.transfer,this,null,mScreenWidth);
        loadMoreCommentWrapper =new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(UserRevelationActivity.this.recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
            @Override
            public void onLoadMore() {
                // isPage equal to 1 means another page may be requested. It is set to 0 before
                // Load, so further scroll callbacks show LOADING_END until it becomes 1 again.
                if (mhandler.my_bundle_main.isPage==1)
                {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    mhandler.my_bundle_main.isPage=0;
                    page++;
                    Load();
                }
                else
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
            }
        });
        getBoard();
    }

    private void getBoard()
    {
        // The executor and GetURLString are created on first use and reused by later retries.
        if(executorService==null) {
            executorService = Executors.newCachedThreadPool();
        }
        if(loadtask==null)
            loadtask=new GetURLString();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String msg=null;
                String URL=null;
                try {
                    URL=  Utils.Get_httpServer_URL(UserRevelationActivity.this)+"Get_Board.aspx?t=3";
                    URL= Utils.changeURL(URL,UserRevelationActivity.this,false);
                    msg = loadtask.GetString(URL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null body, or the "getStringError" marker, is treated as a failure just like
                // an IOException.
                if(msg!=null&&!msg.equals("getStringError")){
                    // This local parser hides the mhandler field, which is left unchanged. mBoards
                    // is replaced before message 1 is sent.
                    user_post_board_Handler mhandler=new user_post_board_Handler();
                    mBoards=(ArrayList<user_post_board>)mhandler.readXML(msg);
                    if(loadHandler!=null)
                    {
                        Message msger = loadHandler.obtainMessage();
                        msger.what = 1;
                        loadHandler.sendMessage(msger);
                    }
                }
                else
                {
                    Message msgl = loadHandler.obtainMessage();
                    msgl.what = 1024;
                    loadHandler.sendMessage(msgl);
                }
            }
        });
    }
    /**
     * Set by ReLoad and cleared by the first successful reply, so exactly one reply replaces the
     * list.
     */
    private boolean isReLoad=false;
    private void ReLoad() {
        isReLoad=true;
        page=1;
        Load();
    }

    /**
     * Requests the current page with the current cid and sid, and passes mhandler for the reply
     * data.
     */
    private void Load(){
        mWebService.Load_My_BBS(cid,sid,page,2,mhandler);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; the right and more buttons are hidden.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
