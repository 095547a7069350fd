/*
 * Searches forum posts by keyword inside one board and shows the results in a paged RecyclerView
 * with pull-to-refresh. When the fragment becomes visible with an empty list, getBoard fetches the
 * board list on a background thread. loadHandler's case 0 then resolves nID into cid/sid and calls
 * ReLoadBBS, which resets to page 1 and runs LoadBBS. LoadBBS requests one page of results, parses
 * the XML with mBBShandler and posts it to loadHandler. On the main thread, loadHandler appends
 * the result to the list the adapter shows, or replaces that list when isReLoad is set.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.BBSListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.user_post_board;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.zalbedor.inliuzhou.XmlHandle.transfer_main_Handler;
import com.zalbedor.inliuzhou.XmlHandle.user_post_board_Handler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchBBSFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Board ID taken from the arguments; it only affects requests after the board list arrives and
     * case 0 turns it into cid/sid.
     */
    private int nID = 2;
    private String keyWord = "";
    /**
     * Used as they are when the board list fails to load or has no entry matching nID.
     */
    private int cid = 2;
    private int sid = -1;
    /**
     * Rewritten on a worker thread by every LoadBBS call.
     */
    private String nURL = "";
    private WebService mWebService;
    private BBSListAdapter mBBSadapter;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private RefreshLayout mRefreshLayout;
    private EmojiHandle mEmojiHandle;
    private RelativeLayout mSearchNullLy;
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();

    public SearchBBSFragment() {

    }

    @Override
    public void initData() {
        super.initData();
    }


    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        // Without arguments, the defaults above (empty keyword, nID 2) stay in place.
        if (bundle != null){
            keyWord = bundle != null ? bundle.getString("keyWord"):"";
            nID = bundle != null ? bundle.getInt("nID"): 2;
        }
        mView = inflater.inflate(R.layout.fragment_bbs_search, container, false);
        // The service is given loadHandler, so its replies arrive through the same switch as the
        // page and board results.
        mWebService = new WebService((BaseActivity) getActivity(), "http://tempuri.org/",loadHandler);
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);//设置包括 Header Footer 整体的背景
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);
        ClassicsFooter footer = new ClassicsFooter(mContext);
        mRefreshLayout.setRefreshFooter(footer);
        // The library's own load-more is not used: its onLoadMore only finishes at once, and
        // paging is driven by the scroll listener below.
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
                // Pull-to-refresh restarts the current keyword's search from page 1.
                ReLoadBBS(keyWord);
            }
        });

        mSearchNullLy = (RelativeLayout) mView.findViewById(R.id.lay_null);
        ImageView img_null = (ImageView) mView.findViewById(R.id.img_null);
        Utils.setSize(img_null,2,mScreenWidth,144,144);
        Utils.setMargins(img_null,2,mScreenWidth,0,130,0,0);

        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        // mBBShandler is a field initializer, so it is already set here. The adapter receives
        // mBBShandler.transfer.transfer, the list that loadHandler clears and appends to before
        // calling notifyDataSetChanged.
        mBBSadapter = new BBSListAdapter(mBBShandler.transfer.transfer,mEmojiInfos,getActivity(),null,mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mBBSadapter,mScreenWidth);
        //设置RecycleView管理器
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mContext));
        recyclerView.setAdapter(loadMoreCommentWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(SearchBBSFragment.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onLoadMore() {
                // 底部Loading显示
                if (mBBShandler.my_bundle_main.isPage == 1) {
                    // isPage == 1 means the last parsed page reported more data. It is reset to 0
                    // before requesting, so repeated end-of-list callbacks don't send duplicate
                    // loads until a new response sets it again. If page 3 fails, case 1024 sets
                    // page back to 2 and isPage to 1, so the next scroll retries page 3.
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);//加载中
                    mBBShandler.my_bundle_main.isPage = 0;
                    page++;
                    //请求加载下一组数据
                    LoadBBS();//加载数据
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);//无数据
                }
            }
        });

        mEmojiHandle = new EmojiHandle((BaseActivity) getActivity());

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Boards are fetched only when the list is still empty; getBoard's isBoardLoading guard
        // blocks a second fetch if onResume also fires.
        if(isVisibleToUser && mBBShandler.transfer.transfer.size() <= 0){
            getBoard();//加载数据
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where the fragment is already marked visible when it resumes, so
        // setUserVisibleHint does not fire again.
        if (getUserVisibleHint() && mBBShandler.transfer.transfer.size() <= 0) {
            getBoard();//加载数据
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

    private int page = 1;
    private transfer_main_Handler mBBShandler = new transfer_main_Handler();
    /**
     * Sets isReLoad so the next successful result replaces the list instead of being appended. The
     * footer LOADING state is shown only when the refresh header isn't already spinning.
     */
    public void ReLoadBBS(String key) {
        keyWord = key;
        if (recyclerView != null){
            recyclerView.stopScroll();
            if (!mRefreshLayout.isRefreshing()){
                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);//首次加载
            }
        }
        isReLoad = true;
        page = 1;
        LoadBBS();//加载数据
    }

    private void LoadBBS() {
        // Casting a null mContext still gives null, so nothing is loaded once the fragment has no
        // context.
        if ((BaseActivity) mContext == null){
            return;
        }else {
            if (Utils.isConnect(mContext)==true){
                // The executor and loadtask are created lazily and shared with getBoard.
                if (executorService == null){
                    executorService = Executors.newCachedThreadPool();
                }
                if (loadtask == null){
                    loadtask = new GetURLString();
                }

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        Message msg=new Message();
                        String xmlString = null;
                        try {

                            // For example, cid 2, sid -1, page 1 and keyword "  a b " give
                            // "...Get_BBS_List_V2.aspx?cid=2&sid=-1&Page=1&s=a+b&iscache=1". The
                            // keyword is trimmed, and URLEncoder turns the space into "+".
                            nURL = Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_BBS_List_V2.aspx?cid="+ cid +"&sid="+ sid +"&Page=" +page + "&s=" + URLEncoder.encode(keyWord.trim(), "UTF-8") + "&iscache=1";
                            String requestURL = Utils.changeURL(nURL,getActivity(), false);
                            xmlString = loadtask.GetString(requestURL);
                            msg.arg2 = 1;

                        } catch (IOException e) {
                            e.printStackTrace();
                            msg.arg2 = -1;
                        }

                        // A null reply or the "getStringError" marker is sent as 1024 with arg1
                        // left at 0, which the handler treats as a failed page load.
                        if (xmlString == null || xmlString.equals("getStringError")) {
                            Message msg1 = loadHandler.obtainMessage();
                            msg1.what = 1024;
                            loadHandler.sendMessage(msg1);
                        } else {
                            // getBytes() uses the platform's default charset to turn the reply
                            // back into bytes for the parser.
                            ByteArrayInputStream is = new ByteArrayInputStream(xmlString.getBytes());
                            msg.obj = mBBShandler.readXML(is);
                            msg.what=1;
                            loadHandler.sendMessage(msg);
                        }


                    }
                });

            }else {
                // When offline, the refresh spinner is stopped; the toast is shown only while
                // attached, because getString needs the fragment's resources.
                mRefreshLayout.finishRefresh();
                if (isAdded()){
                    ((BaseActivity)mContext).showToast(getString(R.string.un_connect_tip));
                }
            }
        }
    }


    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message ends a pull refresh, including board results and errors.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 0:
                    // A board with fid 0 is top level, so cid = its ID and sid = -1. Otherwise cid
                    // is its parent fid and sid its own ID, e.g. ID 7 with fid 2 gives cid 2, sid
                    // 7. The loop doesn't break, so the last match wins; with no match, the
                    // previous cid/sid stay.
                    isBoardLoading = false;
                    // 根据 nID 找到对应的版块，确定 cid / sid
                    for (int a= 0;a<mBoards.size();a++){
                        if (nID == mBoards.get(a).ID){
                            if (mBoards.get(a).fid == 0){
                                cid = mBoards.get(a).ID;
                                sid = -1;
                            }else {
                                cid = mBoards.get(a).fid;
                                sid = mBoards.get(a).ID;
                            }
                        }
                    }
                    ReLoadBBS(keyWord);
                    break;
                case 1024:
                    // arg1 == 1 marks a failed board fetch. Only the loading flag is cleared, so a
                    // later visibility change or resume can retry getBoard.
                    if (msg.arg1 == 1){
                        isBoardLoading = false;
                    }else {
                        // A failed page load: the footer returns to its idle state and the page
                        // counter is rolled back so the same page can be requested again.
                        loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);//加载完成
                        if (page > 1){
                            page--;
                            mBBShandler.my_bundle_main.isPage = 1;
                        }
                    }
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
                case 1:

                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);//加载完成

                    if (msg.obj!=null){
                        // Clearing happens only once new data has arrived, so the old results stay
                        // on screen while a reload is pending.
                        if (isReLoad){
                            mBBShandler.transfer.transfer.clear();
                            isReLoad = false;
                        }
                        mBBShandler.ADD_Object(msg.obj);
                    }
                    if (msg.arg2==-1){
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));

                        }
                        mSearchNullLy.setVisibility(View.VISIBLE);
                    }else {
                        loadMoreCommentWrapper.notifyDataSetChanged();
                        // A fresh search jumps back to the top instead of keeping the previous
                        // scroll offset.
                        if (page == 1){
                            recyclerView.scrollToPosition(0);
                        }
                        // The empty-result layout is shown whenever the merged list has no posts.
                        if (mBBShandler.transfer.transfer.size()>0){
                            mSearchNullLy.setVisibility(View.GONE);
                        }else {
                            mSearchNullLy.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 2:
                        getBoard();//获取版块
                    break;
            }

            super.handleMessage(msg);
        }

    };

    private boolean isReLoad = false;
    private boolean isBoardLoading = false;
    private ArrayList<user_post_board> mBoards = new ArrayList<user_post_board>();
    private void getBoard(){
        // Ensures only one board request is in flight; case 0 and the arg1 == 1 branch of 1024
        // clear the flag.
        if (isBoardLoading){
            return;
        }
        isBoardLoading = true;
        if (executorService == null){
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null){
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String xmlString = null;
                try {
                    // This local nURL hides the field, so a board fetch doesn't overwrite the last
                    // search URL.
                    String nURL = Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_Board.aspx?t=3";
                    nURL = Utils.changeURL(nURL,getActivity(), false);
                    xmlString = loadtask.GetString(nURL);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (xmlString == null || xmlString.equals("getStringError")) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    msg.arg1 = 1;
                    loadHandler.sendMessage(msg);
                }else {
                    // mBoards is replaced on the worker thread before message 0 is posted, so case
                    // 0 reads the new list on the main thread.
                    mBoards = (ArrayList<user_post_board>) new user_post_board_Handler().readXML(xmlString);

                    if (loadHandler != null) {
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 0;
                        loadHandler.sendMessage(msg);
                    }
                }
            }
        });


    }

}
