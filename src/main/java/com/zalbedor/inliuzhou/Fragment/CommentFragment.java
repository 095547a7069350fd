/*
 * Shows a paged list of comments for an item id, nID, passing the current emoji list to the
 * comment adapter. A load is started when setmEmojiInfos is called, when the fragment becomes
 * visible with no comments, when the empty placeholder is tapped, and by scrolling to the end.
 * ReLoadComment optionally changes the id, makes a new CommentHandle, bumps loadGeneration and
 * requests page 1. getComment fetches and parses one page on a single worker thread and posts it
 * to loadHandler. loadHandler ignores replies from older generations, and it replaces the list on
 * the first reply after a reload and appends on later ones.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.CommentAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.CommentInfo;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.CommentHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommentFragment extends BaseFragment{

    private CommentAdapter commentAdapter;
    private RelativeLayout mEmptyLy, mLoadingLy;
    private ImageView mLoadingImg;
    /**
     * The id comes from the "nID" argument and defaults to -999 when the key is absent.
     * ReLoadComment treats -999 as "keep the current id".
     */
    private int nID;

    /**
     * Replaced on every reload. The scroll listener reads mListInfo.isPage from it to decide
     * whether another page exists.
     */
    public CommentHandle mCommentHandle;

    private RecyclerView recyclerView;
    private int page = 1;
    /**
     * A single-thread executor, so page requests run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executorService = null;
    private LoadMoreCommentWrapper loadMoreCommentWrapper;
    private GetURLString loadtask = null;
    private ArrayList<CommentInfo> mInfos = new ArrayList<>();
    private ArrayList<CommentInfo> tmpCommentInfo = new ArrayList<>();
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();

    /**
     * The emoji list is updated and pushed to the adapter when one exists, and the comments are
     * then reloaded for the given id (-999 keeps the current one).
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> mEmojiInfos, int nID) {
        this.mEmojiInfos = mEmojiInfos;
        if (commentAdapter != null) {
            commentAdapter.setmEmojiInfos(mEmojiInfos);
        }
        ReLoadComment(nID);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_comment,container,false);
        Bundle bundle = getArguments();
        if(bundle!=null){
            nID = bundle.getInt("nID",-999);
        }
        mLoadingLy = mView.findViewById(R.id.lay_loading);
        mLoadingImg = mView.findViewById(R.id.img_loading);
        // The loading image is centred in its parent instead of being given a computed top margin.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingImg.setLayoutParams(param);
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    ReLoadComment(-999);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView img = mView.findViewById(R.id.img_empty);
        Utils.setSize(img,2,mScreenWidth,144,144);
        Utils.setMargins(img,2,mScreenWidth,0,169,0,0);
        TextView txt = mView.findViewById(R.id.txt_empty);
        txt.setText("暂无评论");
        recyclerView = mView.findViewById(R.id.rv_list);
        commentAdapter = new CommentAdapter(mInfos,mEmojiInfos,(BaseActivity) mContext,this,mScreenWidth);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(commentAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
        recyclerView.setAdapter(loadMoreCommentWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // A load-more is issued only when the last parsed page reports isPage 1. Otherwise
                // the footer shows the end state.
                if (mCommentHandle.mListInfo.isPage != null && Integer.valueOf(mCommentHandle.mListInfo.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page++;
                    getComment();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e("WLH", "CommentFragment "+isVisibleToUser);
        // Loads lazily the first time the fragment is shown with an empty list.
        if (isVisibleToUser) {
            if (mInfos.size() <= 0) {
                ReLoadComment(-999);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // -999 keeps the current nID
    public void ReLoadComment(int nID) {
        if (nID != -999) {
            this.nID = nID;
        }
        // When offline, a dialog is shown and nothing else changes, apart from nID, which has
        // already been updated.
        if (!Utils.isConnect((BaseActivity) mContext)) {
            ((BaseActivity) mContext).showNoConnectDialog();
            return;
        }
        mCommentHandle = new CommentHandle((BaseActivity) mContext);
        // Raising the generation makes loadHandler ignore replies to any request submitted
        // earlier.
        loadGeneration++;
        isReLoad = true;
        page = 1;
        getComment();
    }

    private void getComment() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        // The id, page, generation and handle are captured so that a reload queued after this task
        // cannot change its request or its tag.
        final int reqID = nID;
        final int reqPage = page;
        final int reqGeneration = loadGeneration;
        final CommentHandle reqHandle = mCommentHandle;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Message msg = new Message();
                try {
                    // nID and page are captured when the task is submitted.
                    String URL = Utils.Get_httpServer_URL((BaseActivity)mContext) + "Get_Comment_v3.aspx?" + "id=" + reqID + "&page=" + reqPage + "&iscache=1";
                    URL = Utils.changeURL(URL,getActivity(), false);
                    result = loadtask.GetString(URL);
                    msg.arg2 = 1;
                } catch (IOException e) {
                    msg.arg2 = -1;
                    e.printStackTrace();
                }

                if (result != null && !result.equals("getStringError")) {
                    // The parsed page reaches the handler in msg.obj. null means parsing failed.
                    msg.obj = reqHandle.readXML(result);
                    msg.what = 1;
                    msg.arg1 = reqGeneration;
                    loadHandler.sendMessage(msg);
                } else {
                    // An IOException also leaves result null, so it ends up here as a 1024 reply.
                    msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    msg.arg1 = reqGeneration;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    private boolean isReLoad = false;
    private int loadGeneration = 0;
    private Handler loadHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Replies tagged with an older generation are dropped without touching the list or the
            // loading views.
            if (msg.arg1 != loadGeneration) {
                return;
            }
            switch (msg.what) {
                case 1:
                    tmpCommentInfo = (ArrayList<CommentInfo>) msg.obj;
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if (msg.arg2 != -1) {
                        if (tmpCommentInfo != null) {
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }
                            mInfos.addAll(tmpCommentInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                            // The empty placeholder follows the size of the whole list, so an
                            // empty later page keeps the existing comments visible.
                            if (mInfos.size() > 0) {
                                mEmptyLy.setVisibility(View.GONE);
                            } else {
                                mEmptyLy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A null parse result only shows a toast; the list and page are left
                            // as they are.
                            if (isAdded()) {
                                ((BaseActivity)mContext).showToast(getString(R.string.up_data_fail));
                            }
                        }
                    } else {
                        if (isAdded()) {
                            ((BaseActivity)mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                // The fetch returned null or "getStringError". A toast is shown, the page is
                // stepped back so it can be retried, and the loading state is cleared.
                case 1024:
                    if (page > 1) {
                        page--;
                    }
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);
                    if (isAdded()) {
                        ((BaseActivity)mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
