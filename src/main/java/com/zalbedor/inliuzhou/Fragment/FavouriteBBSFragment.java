/*
 * Shows a paged list of the user's favourite forum posts in a RecyclerView, with pull-to-refresh
 * and scroll-to-end paging. Emoji data is fetched first on a background thread, and its completion
 * triggers the first post load. Every network result returns on the main thread through
 * loadHandler: the web service posts message 1002, which is parsed and re-posted as 1, and the
 * emoji thread posts 2. The fields page, isReLoad and mBBShandler.my_bundle_main.isPage are shared
 * between the request paths and the handler, and they decide whether a result replaces the list or
 * is appended to it.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.BBSListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.zalbedor.inliuzhou.XmlHandle.transfer_main_Handler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that wires the refresh layout, the load-more wrapper and the web service to one
 * main-thread handler; the adapter reads the list that mBBShandler fills.
 */
public class FavouriteBBSFragment extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * Replaced as a whole by the emoji thread, so the adapter is given the new list in message 2
     * rather than relying on the reference it got at construction.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();
    private WebService mWebService;

    private BBSListAdapter mBBSadapter;
    private EmojiHandle mEmojiHandle;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;//上拉加载更多

    /**
     * Created lazily in getEmoji and reused across calls, as is executorService below.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    private RelativeLayout mLoadingLy;
    private ImageView mLoadingImg;

    private RelativeLayout mEmptyLy;

    /**
     * One-based page of favourites to request. It is incremented before a load-more request and
     * decremented again when that request fails or no connection is available, so the next scroll
     * to the end retries the same page.
     */
    private int page = 1;
    /**
     * Its transfer.transfer list is the list the adapter was built with, so clearing or adding to
     * it here changes what the RecyclerView shows once the wrapper is notified;
     * my_bundle_main.isPage equal to 1 allows another page to be fetched.
     */
    private transfer_main_Handler mBBShandler=new transfer_main_Handler();

    private RefreshLayout mRefreshLayout;

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Called for every message, so the pull-down spinner stops whether the load succeeded
            // or failed.
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 1:
                    // load state 2: loading complete
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        // The old list is cleared only when new data has actually arrived, so a
                        // failed reload leaves the previous posts on screen.
                        if (isReLoad) {
                            mBBShandler.transfer.transfer.clear();
                            isReLoad = false;
                        }
                        mBBShandler.ADD_Object(msg.obj);
                    }
                    // An arg2 of -1 takes the failure path with a toast; any other value refreshes
                    // the list and shows the empty view only when no posts remain.
                    if (msg.arg2 != -1) {
                        loadMoreCommentWrapper.notifyDataSetChanged();

                        if (mBBShandler.transfer.transfer.size() > 0) {
                            mEmptyLy.setVisibility(View.GONE);
                        } else {
                            mEmptyLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // getString needs an attached fragment, so the toast is skipped after
                        // detachment.
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Posted once the emoji thread finishes; the adapter gets the fresh emoji list
                // before the first post load starts, so posts render with emojis available.
                case 2:
                    if(mBBSadapter!=null){
                        mBBSadapter.setmEmojiInfos(mEmojiInfos);
                        loadMoreCommentWrapper.notifyDataSetChanged();
                    }
                    ReLoadBBS();
                    break;
                // 1002 matches the request code passed to Get_User_Favorites in LoadBBS. When
                // state is 0, obj holds the XML text, which is parsed here and re-sent as message
                // 1. Otherwise obj is shown as an error message.
                case 1002:
                    if (msg.obj != null) {
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        if (webServiceInfo.state == 0) {
                            Message mMessage = new Message();
                            InputStream xml_InputStream = new ByteArrayInputStream(webServiceInfo.obj.toString().getBytes());
                            mMessage.obj = mBBShandler.readXML(xml_InputStream);
                            mMessage.what = 1;
                            loadHandler.sendMessage(mMessage);
                        } else if(webServiceInfo.obj!=null){
                            if(isAdded())
                                Toast.makeText(getActivity(), webServiceInfo.obj.toString(), Toast.LENGTH_SHORT).show();
                            // Rolls back a failed load-more: the page goes back one and isPage
                            // returns to 1, so paging can be retried.
                            if (page > 1) {
                                page--;
                                mBBShandler.my_bundle_main.isPage = 1;
                                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_bbs_list, container, false);
        // Replies from the web service are delivered to loadHandler.
        mWebService = new WebService((BaseActivity) getActivity(), "http://tempuri.org/",loadHandler);
        mLoadingLy = (RelativeLayout) mView.findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) mView.findViewById(R.id.img_loading);
        // Centres the loading image within its layout.
        RelativeLayout.LayoutParams mParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParames.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(mParames);
        mEmptyLy = (RelativeLayout) mView.findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view reloads from page 1, but only when a connection is
                // present.
                if (Utils.isConnect(mContext)) {
                    ReLoadBBS();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView image_Empty = (ImageView) mView.findViewById(R.id.img_empty);
        Utils.setSize(image_Empty, 2, mScreenWidth, 144, 144);
        Utils.setMargins(image_Empty,2,mScreenWidth, 0, 169, 0, 0);

        TextView text_Empty = (TextView) mView.findViewById(R.id.txt_empty);
        text_Empty.setText("暂无帖子");
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);

        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader mClassicsHeader = new MyRefreshHeader(mContext);
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(mClassicsHeader);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A zero-height footer plus an onLoadMore that only finishes means the refresh layout
        // never pages; paging is done by the scroll listener below.
        mRefreshLayout.setFooterHeight(0);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  "+"onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  "+"onRefresh++++++++++++++");
                ReLoadBBS();
            }
        });

        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        mBBSadapter = new BBSListAdapter(mBBShandler.transfer.transfer,mEmojiInfos, getActivity(), null, mScreenWidth);
        // The wrapper adds the load-more row around the adapter, and it is the object notified
        // after data changes.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mBBSadapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mContext));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(FavouriteBBSFragment.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            // Runs when the list is scrolled to its end. isPage is set to 0 before the request, so
            // further end-of-list callbacks show the end state instead of sending a duplicate
            // request; the failure paths set it back to 1.
            @Override
            public void onLoadMore() {
                //加载更多数据
                if (mBBShandler.my_bundle_main.isPage == 1) {
                    // load state 1: loading
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    mBBShandler.my_bundle_main.isPage = 0;
                    page = page + 1;
                    LoadBBS();
                } else {
                    // load state 3: no more data
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
        // The emoji fetch starts at view creation, and its completion (message 2) triggers the
        // first ReLoadBBS.
        mEmojiHandle = new EmojiHandle((BaseActivity) getActivity());
        getEmoji();
        return mView;
    }

    public interface RefreshListener{
        public void sendMessage(boolean is_refresh);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Restarts from page 1 and sets isReLoad, so the next successful result replaces the list
     * instead of appending to it. Called from pull-to-refresh, the empty-view tap and emoji
     * completion.
     */
    public void ReLoadBBS() {
        isReLoad = true;
        page = 1;
        LoadBBS();
    }
    private boolean isReLoad = false;

    /**
     * Requests the current page with code 1002. When offline it stops the spinner, rolls back a
     * pending load-more as the 1002 failure path does, and shows a toast.
     */
    private void LoadBBS() {
        if ((BaseActivity) mContext== null) return;
        if (Utils.isConnect((BaseActivity) mContext)) {
            mWebService.Get_User_Favorites(1002,1, page,null);
        } else {
            mRefreshLayout.finishRefresh();
            if (page > 1) {
                page--;
                mBBShandler.my_bundle_main.isPage = 1;
                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            }
            if (isAdded())
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }
    }


    /**
     * Downloads and parses the emoji list off the main thread. The address is the server base URL
     * plus Get_Face_List.aspx, passed through Utils.changeURL, and then message 2 is posted.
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

                String result = null;
                try {
                    String httpServer = Utils.Get_httpServer_URL(getActivity());
                    String emoji_URL = new StringBuilder(httpServer).append(
                            "Get_Face_List.aspx").toString();

                    emoji_URL = Utils.changeURL(emoji_URL,getActivity(),false);
                    result = loadtask.GetString(emoji_URL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mEmojiInfos = mEmojiHandle.readEmojiInfo(result);
                // Each bitmap is loaded synchronously at 50 by 50 through Glide's get(), which
                // blocks, so this loop must stay on the worker thread.
                for (int i = 0; i < mEmojiInfos.size(); i++) {
                    // The try sits inside the loop, so one failed image is logged and skipped
                    // while the remaining emojis still load.
                    try {
                        //检查Glide 是否可读
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            mEmojiInfos.get(i).bitmap =
                                    Glide.with(mContext).asBitmap().load(mEmojiInfos.get(i).face_picString.trim())
                                            .centerCrop().into(50, 50).get();
                        }
                    } catch (Exception e) {
                        Log.e("WLH", "" + e.toString());
                    }
                }
                // Posting message 2 moves the adapter update and the first post load back onto the
                // main thread.
                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 2;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

}
