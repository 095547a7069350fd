/*
 * Shows a paged list of activities in a RecyclerView with pull-to-refresh and separate loading,
 * empty and offline placeholders. ReLoadActList resets to page 1, bumps a load generation and
 * calls LoadActList. LoadActList fetches and parses one page on a background thread pool, then
 * posts the result to loadHandler. loadHandler drops any reply whose generation is not the current
 * loadGen, so answers from superseded loads never touch the list. The isReLoad flag makes the
 * first accepted reply after a reload replace the list instead of appending to it. Scrolling to
 * the end asks for the next page while the last parsed handle reports isPage 1.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.ActivityListAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.ActivityInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.ActivityHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ActivityListAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private RelativeLayout mTopLy, mOffLineLy, mEmptyLy, mLoadingLy;
    private ImageView mLeftBtn, mRightBtn, mLoadingImg;
    private TextView mCenterTxt;

    /**
     * Created lazily on the first load and then shared by every submitted request.
     */
    private GetURLString loadtask = null;
    /**
     * A cached thread pool created on first use, so a load-more and a refresh request can run at
     * the same time; the generation tag keeps their replies apart.
     */
    private ExecutorService executorService = null;
    private int mScreenHeight = 0;
    /**
     * One-based number of the page most recently requested. It is incremented before a load-more
     * and stepped back again when that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Incremented by every ReLoadActList. Each request carries the value it was submitted with,
     * and loadHandler accepts only replies whose tag equals the current value.
     */
    private int loadGen = 0;

    /**
     * mInfos is the list the adapter shows and is changed only inside loadHandler. tmpInfo holds
     * the page most recently delivered there.
     */
    private ArrayList<ActivityInfo> mInfos = new ArrayList<>();
    private ArrayList<ActivityInfo> tmpInfo = new ArrayList<>();

    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    /**
     * Replaced on every reload. The scroll listener reads its isPage to decide whether another
     * page exists.
     */
    private ActivityHandle mHandle;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_activity, container, false);
        mLoadingLy = mView.findViewById(R.id.lay_loading);
        mLoadingImg = mView.findViewById(R.id.img_loading);
        mTopLy = mView.findViewById(R.id.lay_top);
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);
        mLeftBtn = mView.findViewById(R.id.btn_left);
        mLeftBtn.setVisibility(View.INVISIBLE);
        mCenterTxt = mView.findViewById(R.id.txt_center);
        mCenterTxt.setText("热门活动");
        mRightBtn = mView.findViewById(R.id.btn_right);
        mRightBtn.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Size the top spacer to the status bar height
            LinearLayout topLayout = mView.findViewById(R.id.toptop);
            int statusBarHeight = 0;
            // The status bar height is looked up by resource name. If no such resource exists the
            // id is 0 and the spacer gets height 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // The spacer spans the display width, with the status bar height found above.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            topLayout.setLayoutParams(linearParams);
        }
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        // Retries only when a connection exists; otherwise the tap does nothing beyond the
        // analytics call.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    ReLoadActList();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView img = mView.findViewById(R.id.img_empty);
        Utils.setSize(img,2,mScreenWidth,144,144);
        Utils.setMargins(img,2,mScreenWidth,0,169,0,0);
        TextView txt = mView.findViewById(R.id.txt_empty);
        txt.setText("暂无活动");
        mOffLineLy = mView.findViewById(R.id.lay_offline);
        // Unlike the empty placeholder, a tap here while offline also shows a toast.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    ReLoadActList();
                } else {
                    if (isAdded()) {
                        ((BaseActivity)mContext).showToast(getString(R.string.un_connect_tip));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView img2 = mView.findViewById(R.id.img_offline);
        Utils.setSize(img2,2,mScreenWidth,144,144);
        Utils.setMargins(img2,2,mScreenWidth,0,176,0,0);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The footer is given zero height and its onLoadMore only closes itself. Paging is driven
        // by the RecyclerView scroll listener below, not by the refresh layout.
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
                // Pull-to-refresh restarts from page 1. The spinner is closed by loadHandler, or
                // at once by LoadActList when there is no connection.
                ReLoadActList();
            }
        });
        mScreenHeight = Utils.getWindowsHeight(getActivity());
        recyclerView = mView.findViewById(R.id.rv_list);
        mAdapter = new ActivityListAdapter(mInfos,getActivity(),this,mScreenWidth);
        // Wraps the list adapter so that a load-more footer row can be shown. Data changes are
        // announced through this wrapper.
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(ActivityFragment.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // isPage is a string from the last parsed page, and the value 1 means more pages
                // follow. When it is null or anything else, the footer switches to the end state
                // and no request is made.
                if (mHandle.isPage != null && Integer.valueOf(mHandle.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    // The page is raised before LoadActList, which reads it when the request is
                    // submitted.
                    page++;
                    LoadActList();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });

        // The first load starts as soon as the view is built.
        ReLoadActList();

        return mView;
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
     * Starts a fresh load: it positions the loading image, creates a new parser, marks the next
     * reply as a replacement, invalidates older replies and requests page 1.
     */
    public void ReLoadActList() {
        if (mView != null) {
            // Vertically center the loading image in the visible part of the view (640-unit scale)
            int[]location = new int[2];
            mView.getLocationInWindow(location);
            int temp = (Utils.getWindowsHeight(getActivity())-location[1]);
            // Converts the visible height below the view's top to a 640-unit scale and centres a
            // 144-unit box in it. For example, with a window height of 1280 and the view at y=128,
            // temp is 1152, which scales to 576, giving a margin of (576-144)/2 = 216. The result
            // is clamped to at least 12.
            int margin = (temp * 640 / Utils.getWindowsHeight(getActivity()) - 144)/2;
            if (margin < 12) {
                margin = 12;
            }
            Utils.setMargins(mLoadingImg,2,mScreenWidth,0,margin,0,0);
        }
        // A fresh handle keeps isPage from the previous list out of the new one.
        mHandle = new ActivityHandle((BaseActivity) getActivity());
        isReLoad = true;
        // Any reply still in flight now carries an old generation and will be ignored.
        loadGen++;
        page = 1;
        LoadActList();
    }

    /**
     * Submits one page request for the current page. Without a connection it instead closes the
     * refresh spinner, undoes a pending load-more page step and shows a toast.
     */
    private void LoadActList() {
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            // The page, generation and handle are captured at submit time, so a reload that
            // happens while this request runs cannot change what it asks for or how it is tagged.
            final int reqPage = page;
            final int reqGen = loadGen;
            final ActivityHandle reqHandle = mHandle;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    Message msg = new Message();
                    try {
                        String URL = Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_hd_list.aspx?" + "Page=" + reqPage + "&iscache=1";
                        URL = Utils.changeURL(URL, getActivity(), false);
                        result = loadtask.GetString(URL);
                        // After an IOException, result stays null, so the request takes the 1024
                        // path below.
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        msg.arg2 = -1;
                        e.printStackTrace();
                    }
                    if (result != null && !result.equals("getStringError")) {
                        // The parsed page travels to the handler in msg.obj, tagged with the
                        // load generation. A null return from readXML is treated as a failed update.
                        msg.obj = reqHandle.readXML(result);
                        msg.arg1 = reqGen;
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    } else {
                        // Failure replies use a fresh message with what 1024 and carry the same
                        // generation tag.
                        msg = loadHandler.obtainMessage();
                        msg.what = 1024;
                        msg.arg1 = reqGen;
                        loadHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            mRefreshLayout.finishRefresh();
            // Only a load-more has advanced the page, so only then is it stepped back and the
            // footer reset.
            if (page > 1) {
                page--;
                loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
            }
            if (isAdded()) {
                ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
            }
        }
    }

    /**
     * Set by ReLoadActList and cleared by the first accepted reply with a non-null page. Until
     * then, replies append to the list instead of replacing it.
     */
    private boolean isReLoad = false;
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stale replies are dropped before anything else, including closing the refresh
            // spinner. For example, after two quick reloads loadGen is 2, so a reply tagged 1 is
            // discarded.
            if (msg.arg1 != loadGen) {
                return;
            }
            mRefreshLayout.finishRefresh();
            switch (msg.what) {
                case 1:
                    tmpInfo = (ArrayList<ActivityInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if (msg.arg2 != -1) {
                        // A null parse result counts as a failed update.
                        if (tmpInfo != null){
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // The placeholders are chosen from the size of this page alone, not
                            // from the whole list.
                            if (tmpInfo.size() > 0) {
                                mEmptyLy.setVisibility(View.GONE);
                                mOffLineLy.setVisibility(View.GONE);
                            } else {
                                mEmptyLy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Rolls back a load-more page step, shows the failure toast with the
                            // application's serverNum appended, and shows the offline placeholder.
                            if (page > 1) {
                                page--;
                            }
                            if (isAdded()) {
                                ((BaseActivity)mContext).showToast(getString(R.string.up_data_fail) + ((MyApplication)getActivity().getApplication()).serverNum);
                            }
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isAdded()) {
                            ((BaseActivity)mContext).showToast(getString(R.string.up_data_fail) + ((MyApplication)getActivity().getApplication()).serverNum);
                        }
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                // The fetch returned null or "getStringError". The footer is reset, a load-more
                // page step is undone and the offline placeholder is shown, but the loading layout
                // is left as it is.
                case 1024:
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    if (page > 1) {
                        page--;
                    }
                    if (isAdded()) {
                        ((BaseActivity)mContext).showToast(getString(R.string.getString_error));
                    }
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
