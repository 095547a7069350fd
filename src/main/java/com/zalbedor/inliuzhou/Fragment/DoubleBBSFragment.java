/*
 * Shows a paged list of forum posts in a RecyclerView, behind a load-more wrapper with a header
 * button that opens RevelationActivity. ReLoadBBS resets the page and marks a reload; LoadBBS then
 * fetches the formatted URL on a pooled thread, parses it with mBBShandler, and posts the result
 * to loadHandler on the main thread. loadHandler clears the list only when a reload is pending,
 * adds the parsed data, and switches the loading and empty layouts. The scroll listener's
 * onLoadMore bumps the page and calls LoadBBS only while the parser's isPage flag is 1. The
 * adapter and the parser share one list, mBBShandler.transfer.transfer, so a refresh of the
 * wrapper shows whatever the handler has merged.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.RevelationActivity;
import com.zalbedor.inliuzhou.Adapter.BBSListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.transfer_main_Handler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoubleBBSFragment extends BaseFragment{

    private RecyclerView recyclerView;
    private String TAG = "DoubleBBSFragment";

    /**
     * nID is replaced by the "nID" argument when one is given, and cid is copied from it; sid
     * stays -1 and fills the sid slot of the request URL.
     */
    private int nID = 2;// 模块ID
    private int cid = 2;// 论坛ID
    private int sid = -1;// 子论坛ID
    private int mScreenHeight = 0;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private BBSListAdapter mBBSadapter;

    private RelativeLayout mLoadingLy, mEmptyLy;
    private ImageView mLoadingImg;

    /**
     * Created once on the first connected load and reused by every later request on the pool's
     * threads.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;// 下载线程池
    private String nURL;
    /**
     * ReLoadBBS resets this to 1 and onLoadMore increments it; the background task reads it when
     * it runs, not when it is submitted.
     */
    private int page = 1;

    private transfer_main_Handler mBBShandler = new transfer_main_Handler();

    /**
     * Runs on the thread that built the fragment, so every view change from a load happens here
     * rather than on the worker.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only when the fetch returned a string other than the "getStringError"
                // sentinel.
                case 1:
                    // 2: loading complete
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);

                    // msg.obj holds what readXML returned; a null result leaves the list
                    // unchanged.
                    if (msg.obj != null) {
                        // The old rows are cleared only once new data has arrived, so they stay on
                        // screen during a reload; resetting the flag makes later pages add to the
                        // list instead.
                        if (isReLoad) {
                            mBBShandler.transfer.transfer.clear();
                            isReLoad = false;
                        }
                        mBBShandler.ADD_Object(msg.obj);
                    }

                    // The worker sets arg2 to -1 when the fetch threw an IOException and to 1
                    // otherwise.
                    if (msg.arg2 != -1) {
                        loadMoreCommentWrapper.notifyDataSetChanged();
                        mLoadingLy.setVisibility(View.GONE);

                        // The empty layout shows when no rows remain after the merge, for example
                        // when a reload returns no posts.
                        if (mBBShandler.transfer.transfer.size() > 0)
                            mEmptyLy.setVisibility(View.GONE);
                        else
                            mEmptyLy.setVisibility(View.VISIBLE);
                    } else {
                        if (isAdded())
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));

                        mEmptyLy.setVisibility(View.VISIBLE);
                    }

                    break;

                // Sent when the fetch threw or returned null or the sentinel; the list and loading
                // state are not touched.
                case 1024:
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }

                    mEmptyLy.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    private boolean isReLoad = false;

    @Override
    public void initData() {
        super.initData();

        // Only the "nID" key is read; without arguments both nID and cid keep their default of 2.
        Bundle bundle = getArguments();//从activity传过来的Bundle
        if(bundle!=null) {
            nID = bundle.getInt("nID", 2);
            cid = nID;
        }
        // The three %d slots are filled in order with cid, sid and page, so cid 2, sid -1 and page
        // 3 give "...cid=2&sid=-1&Page=3&iscache=1".
        nURL = Utils.Get_httpServer_URL(getActivity()) + "Get_BBS_List_V2.aspx?cid=%d&sid=%d&Page=%d&iscache=1";
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_double_bbs_list, container,
                false);

            mLoadingLy = mView.findViewById(R.id.lay_loading);

            mLoadingImg = mView.findViewById(R.id.img_loading);
            // Tapping the loading image starts a full reload from page 1.
            mLoadingImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ReLoadBBS();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The centering rule is set in code, replacing any layout parameters the XML gave the
            // image.
            RelativeLayout.LayoutParams Layout_icon = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            Layout_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLoadingImg.setLayoutParams(Layout_icon);

            mScreenHeight = Utils.getWindowsHeight(getActivity());

            mEmptyLy = mView.findViewById(R.id.lay_empty);
            // Tapping the empty layout retries from page 1.
            mEmptyLy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ReLoadBBS();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            ImageView empty_icon = (ImageView) mView.findViewById(R.id.img_empty);
            Utils.setSize(empty_icon, 2, mScreenWidth, 144, 144);
            Utils.setMargins(empty_icon, 2, mScreenWidth, 0, 169, 0, 0);
            TextView empty_txt = (TextView) mView.findViewById(R.id.txt_empty);
            empty_txt.setText("暂无内容");

        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        // The adapter is given the same list object that mBBShandler fills, so no copy is handed
        // over after each load.
        mBBSadapter = new BBSListAdapter(mBBShandler.transfer.transfer, getActivity(), null, mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mBBSadapter, mScreenWidth);
        // 设置线性管理器
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mContext));

        recyclerView.setAdapter(loadMoreCommentWrapper);

        // The header is inflated without a parent and is added through the wrapper, so it sits at
        // position 0 above the posts.
        View headView = inflater.inflate(R.layout.head_revelation, null);
        ImageView btn_revelation = (ImageView) headView.findViewById(R.id.btn_revelation);
        Utils.setSize(btn_revelation, 1, mScreenWidth, 337, 35);
        Utils.setMargins(btn_revelation, 1, mScreenWidth, 12, 12, 12, 0);
        btn_revelation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The module ID goes to RevelationActivity; SINGLE_TOP reuses that activity if it
                // is already on top instead of stacking a second one.
                intent.setClass(mContext, RevelationActivity.class);
                bundle.putInt("nID", nID);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loadMoreCommentWrapper.addHeadView(headView);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                // The fragment's own recyclerView field is passed on in place of the callback's
                // parameter.
                super.onScrollStateChanged(DoubleBBSFragment.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage is 1 when the parser reports more pages. Setting it to 0 before the
                // request blocks further load-more calls until it becomes 1 again, so page 1 moves
                // to page 2 only once per scroll.
                if (mBBShandler.my_bundle_main.isPage == 1) {
                    // 1: loading
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    mBBShandler.my_bundle_main.isPage = 0;
                    page++;
                    LoadBBS();
                } else {
                    // 3: loading end
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });

        // The first load starts as soon as the view is built.
        ReLoadBBS();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtils.e(TAG, " setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, " onResume= " + getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, " onPause= ");

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(TAG, " onStart= ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, " onStop= ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches from page 1 again; isReLoad makes the handler clear the old rows when the first
     * response arrives.
     */
    public void ReLoadBBS() {
        LogUtils.e(TAG, " ReLoadBBS ========================= ");
        isReLoad = true;
        page = 1;
        LoadBBS();
    }

    private void LoadBBS() {
        // When offline, no message is sent, so the loading and empty layouts keep their current
        // state and only a toast appears.
        if (Utils.isConnect(mContext)) {
            if (executorService == null)
                executorService = Executors.newCachedThreadPool();
            // Both the pool and the fetcher are built lazily and kept for the fragment's lifetime.
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
                executorService.submit(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        String loadstr = null;

                        try {
                            // The URL is built on the worker from the current cid, sid and page,
                            // then passed through Utils.changeURL before the fetch.
                            String nurl = String.format(nURL, cid, sid, page);
                            nurl = Utils.changeURL(nurl, getActivity(), false);
                            loadstr = loadtask.GetString(nurl);
                            msg.arg2 = 1;
                        } catch (IOException e) {
                            e.printStackTrace();
                            msg.arg2 = -1;
                        }

                        // A null string (after an IOException) and the sentinel string both lead
                        // to message 1024.
                        if(loadstr!=null&&!loadstr.equals("getStringError")) {
                            ByteArrayInputStream is = new ByteArrayInputStream(loadstr.getBytes());
                            // Parsing also happens on the worker, and only the parsed object
                            // crosses to the main thread.
                            msg.obj = mBBShandler.readXML(is);
                            msg.what = 1;
                            loadHandler.sendMessage(msg);
                        }else
                            loadHandler.sendEmptyMessage(1024);

                    }
                });
        }else if (isAdded())
            ((BaseActivity)mContext).showToast(getString(R.string.un_connect_tip));
    }

    /**
     * An external refresh is handled as a full reload from page 1.
     */
    @Override
    public void Refresh() {
        super.Refresh();
        LogUtils.e(TAG, " Refresh ========================= ");
        ReLoadBBS();
    }

    @Override
    public void backToTop() {
        super.backToTop();
        LogUtils.e(TAG, " backToTop  =========================  ");
        // Position 0 is the header view, so this shows the header at the top of the list.
        recyclerView.scrollToPosition(0);
    }
}
