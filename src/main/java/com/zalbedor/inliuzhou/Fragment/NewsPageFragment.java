/*
 * Shows one category's news as a paged RecyclerView list and auto-plays a muted inline video in a
 * visible item while on Wi-Fi. Loading runs on a background pool that builds the list URL from the
 * category id and page, parses the reply with NewsHandle and posts the result to loadHandler,
 * which merges it into mInfos on the main thread. Page 1 replies are cached and read back when the
 * fetch fails or there is no connection. One TXVodPlayer and its TXCloudVideoView are moved
 * between list items, with mPlayPosition, mVideoLy, mPlayBtn and mProgressBar pointing at the item
 * that currently holds them. loadHandler is only created in onResume, and the visibility and load
 * paths post to it.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.fussen.cache.Cache;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsMultipleListActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.NewsAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreNewsWrapper;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsPageFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Created on the first connected load and reused for every later page request.
     */
    private GetURLString loadtask = null;
    /**
     * Cached thread pool created on the first connected load; each LoadNews call submits one fetch
     * task to it.
     */
    private ExecutorService executorService = null;
    private NewsAdapter newsAdapter;
    private RelativeLayout mLoadingLy,mEmptyLy;
    /**
     * When false, onResume and setListPosition scroll the list back to its first item.
     */
    private boolean isNewsTypLayOnTop=false;
    private LoadMoreNewsWrapper loadMoreNewsWrapper;
    /**
     * Category id sent as the cid query parameter and appended to the cache key; replaced from the
     * "cid" argument in initView.
     */
    private String mCid="99999";
    /**
     * Window height in pixels, set in initView; an item counts as fully on screen for autoplay
     * only if its bottom edge (top on screen plus height) is above this value.
     */
    private int mScreenHeight=0;
    /**
     * 1-based number of the page to request: ReLoadNews resets it to 1 and onLoadMore increments
     * it before fetching.
     */
    private int page=1;
    private NewsHandle mNewsHandle=new NewsHandle((BaseActivity)mContext);
    /**
     * Backing list handed to NewsAdapter; it is changed only inside loadHandler's message 1
     * branch, on the main thread.
     */
    private ArrayList<NewsInfo> mInfos=new ArrayList<NewsInfo>();
    private ArrayList<NewsInfo> tmpNewsInfo;
    /**
     * Lets the layout listener auto-start a video once, after the first page has arrived.
     */
    private boolean isFirsLoad=true;
    private TXVodPlayer mVodPlayer;                             // 视频播放器
    private TXCloudVideoView mTxView;
    private RelativeLayout mVideoLy;
    /**
     * Set when a playing video is paused because the page was hidden or paused, so that becoming
     * visible again resumes it after a delay.
     */
    private boolean isOnPause=false;
    private RefreshListener mRefreshListener;
    private ImageView mLoadingImg,mPlayBtn;
    /**
     * Main-thread handler created in onResume; message 0 refreshes the list, 1 delivers a parsed
     * page, 2 resumes a paused video and 1024 reports a failed load.
     */
    private Handler loadHandler=null;
    /**
     * True after ReLoadNews so the next delivered page replaces mInfos instead of being appended
     * to it.
     */
    private boolean isReLoad=false;
    //播放位置
    private int mPlayPosition = -1;
    /**
     * Loading spinner inside the item that currently holds the player; set by playVideo.
     */
    private ProgressBar mProgressBar;

    /**
     * Only stores the flag; unlike setListPosition it does not scroll the list.
     */
    public void setNewsTypLayFlag(boolean isOnTop) {
        isNewsTypLayOnTop=isOnTop;
    }


    /**
     * Notified with true after every message loadHandler handles and after an offline load;
     * initView sets it to the parent HomeFragment or to the host NewsMultipleListActivity.
     */
    public interface RefreshListener {
        public void sendMessage(boolean msg);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Without arguments the id falls back to "99999"; a bundle lacking the "cid" key yields
        // null from getString.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mCid = bundle.getString("cid");
        }else{
            mCid = "99999";
        }



        mView = inflater.inflate(R.layout.fragment_news_page,container,false);
        mLoadingLy=(RelativeLayout)mView.findViewById(R.id.lay_loading);
        mLoadingImg=(ImageView) mView.findViewById(R.id.img_loading);

        mEmptyLy=(RelativeLayout)mView.findViewById(R.id.lay_empty);
        // Tapping the empty placeholder retries a full reload, but only when a connection is
        // available.
        mEmptyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isConnect(mContext))
                    ReLoadNews();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ImageView emptyImg=(ImageView)mView.findViewById(R.id.img_empty);
        Utils.setSize(emptyImg,2,mScreenWidth,144,144);
        Utils.setMargins(emptyImg,2,mScreenWidth,0,169,0,0);
        TextView emptyTxt=(TextView)mView.findViewById(R.id.txt_empty);
        emptyTxt.setText("暂无新闻");

        recyclerView=(RecyclerView) mView.findViewById(R.id.rv_list);
        // A parent fragment takes precedence; the activity is checked only when there is no parent
        // fragment.
        if (getParentFragment()!=null){
            if (getParentFragment() instanceof HomeFragment)
                mRefreshListener=(HomeFragment)getParentFragment();
        }else{
            if (getActivity() instanceof NewsMultipleListActivity)
                mRefreshListener=(NewsMultipleListActivity)getActivity();
        }

        // NewsAdapter renders mInfos and LoadMoreNewsWrapper wraps it, adding the optional head
        // view and the load state that the load paths set.
        newsAdapter = new NewsAdapter(mInfos, (BaseActivity)mContext,this,mScreenWidth);
        loadMoreNewsWrapper = new LoadMoreNewsWrapper(newsAdapter,mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity)mContext));
        recyclerView.setAdapter(loadMoreNewsWrapper);
        mScreenHeight= Utils.getWindowsHeight(getActivity());

        // Scrolling drives autoplay: when the list stops the first fully visible item with a video
        // plays, when the playing item scrolls off it is stopped, and reaching the end requests
        // the next page.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //只在wifi网络下才支持播放视频
                if(!Utils.isWifi(mContext)){
                    return;
                }
                // Autoplay runs only on Wi-Fi and only once the list comes to rest in
                // SCROLL_STATE_IDLE.
                RecyclerView.LayoutManager lm = NewsPageFragment.this.recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lm instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) lm;
                    // 获取第一个和最后一个完全显示的ItemPosition
                    int lastVisibleItem = linearManager.findFirstCompletelyVisibleItemPosition();
                    int lastCompleteVisibleItem=linearManager.findLastCompletelyVisibleItemPosition();
                    // Adapter position of the first attached child, which may be only partly
                    // visible.
                    int firstdItem =((RecyclerView.LayoutParams) NewsPageFragment.this.recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                    // Adjusts the range for the head view: with one, index i sits at adapter
                    // position i+1, so the upper bound drops by one; without one, the scan starts
                    // one past the first attached child.
                    if (loadMoreNewsWrapper.getmHeadView()==null){
                        firstdItem+=1;
                    }else{
                        lastCompleteVisibleItem-=1;
                    }

                    // 如果正在播放的Item已不在显示的分部，则暂停播放
                    if (mPlayPosition != -1 && (mPlayPosition < firstdItem || mPlayPosition > lastCompleteVisibleItem)) {
                        // pauseVideo keeps mPlayPosition, so scrolling back to that item later
                        // resumes it through resumeVideo instead of restarting it.
                        pauseVideo();
                    }
                    //在此判断显示的Item是否需要播放视频
                    int[] location = new int[2];
                    View itemView;
                    // Walks the indices top-down and acts on the first whose view lies fully
                    // inside the window and has a non-blank VideoURL; the break stops there.
                    // Example: window height 1920, item top 1500 and height 300 gives 1800 < 1920,
                    // so it qualifies.
                    for(int i=firstdItem;i<=lastCompleteVisibleItem;i++) {
                        // Same head-view offset as in playVideo: index i is looked up at adapter
                        // position i+1 when a head view exists.
                        if (loadMoreNewsWrapper.getmHeadView()!=null)
                            itemView = linearManager.findViewByPosition(i+1);
                        else
                            itemView = linearManager.findViewByPosition(i);
                        if (itemView!=null)
                        {
                            itemView.getLocationOnScreen(location);
                            if (mScreenHeight>(itemView.getHeight()+location[1])){
                                // The size check keeps positions beyond the loaded news from being
                                // read out of mInfos.
                                if (mInfos.size()>i&&mInfos.get(i).VideoURL!=null&&!mInfos.get(i).VideoURL.trim().equals("")){
                                    LogUtils.e("WLH","mInfos ="+mInfos.get(i).Subject);
                                    if (mPlayPosition==i){
                                        resumeVideo();//如果要播放的View是同一个则直接resume播放
                                    }else{     //如果是其它View，则停止播放正在播放的，开始播放最上面的那条视频
                                        playVideo(i);
                                    }
                                    break;
                                }

                            }
                        }
                    }
                    LogUtils.e("WLH","================================");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step: if the playing item's view is no longer attached
                // (findViewByPosition returns null), playback stops and the item returns to the
                // play-button state, so the shared player is not left on a view that has scrolled
                // away.
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View itemView;
                if (loadMoreNewsWrapper.getmHeadView()!=null)
                    itemView = linearManager.findViewByPosition(mPlayPosition+1);
                else
                    itemView = linearManager.findViewByPosition(mPlayPosition);

                if (mPlayPosition!=-1&&itemView==null){
                    if (mVodPlayer!=null){
                        mPlayPosition = -1;
                        mVodPlayer.stopPlay(false);
                        mVideoLy.removeAllViews();
                        mVideoLy.setVisibility(View.INVISIBLE);
                        mPlayBtn.setVisibility(View.VISIBLE);
                        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    }

                }
            }

            @Override
            public void onLoadMore() {
                // An isPage value of 1 in the last parsed list allows another page;
                // Integer.valueOf throws if the value is not numeric. The page counter is bumped
                // before LoadNews, which reads it when building the URL.
                if(mNewsHandle.mListInfo.isPage!=null&&Integer.valueOf(mNewsHandle.mListInfo.isPage)==1){
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING);
                    page++;
                    LoadNews();
                }
                else
                    loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_END);
            }


        });
        // Starts the first video after the initial page is laid out, since no scroll event occurs
        // at that point.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                //只有在wifi网络下才可播放视频
                if(!Utils.isWifi(mContext)){
                    return;
                }
                //需要判断一下，不然其他fragment也会对他播放视频
                if (isFirsLoad&&page==1&&mInfos.size()>0)
                {
                    // Cleared before scanning so later layout passes, including ones caused by
                    // starting playback, do not start autoplay again.
                    isFirsLoad=false;
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) lm;
                        // 获取第一个和最后一个完全显示的ItemPosition
                        int firstVisibleItem = linearManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleItem = linearManager.findLastCompletelyVisibleItemPosition();
                        //在此判断显示的Item是否需要播放视频
                        int[] location = new int[2];
                        // Scans completely visible positions directly as mInfos indices and plays
                        // the first fully on-screen item with a non-blank VideoURL, unless it is
                        // already the playing one.
                        for(int i=firstVisibleItem;i<=lastVisibleItem;i++) {
                            final View itemView = linearManager.findViewByPosition(i);
                            if (itemView!=null)
                            {
                                itemView.getLocationOnScreen(location);
                                if (mScreenHeight > (itemView.getHeight() + location[1])) {
                                    final int position=i;
                                    if (mInfos.size() > i && mInfos.get(i).VideoURL != null && !mInfos.get(i).VideoURL.trim().equals("")) {
                                        if (mPlayPosition!=i){
                                            playVideo(position);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        return  mView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When shown, existing items are refreshed by posting a message whose what is 0 (the
        // default from obtainMessage); with nothing loaded yet, a full reload starts instead.
        if(isVisibleToUser)
        {
            if(mNewsHandle!=null&&mInfos.size()>0){
                Message msg=loadHandler.obtainMessage();
                msg.arg1=0;
                msg.sendToTarget();
            }else {
               ReLoadNews();
            }
        }


        /**
         * 注意此处，不管 Fragment 处于 ViewPager 的第几项这个方法都不止调用一次，
         * 所以一定要在最上面的 if 判断语句，要即可第一次判断 Fragment 加载的是否为第一项；
         * 在第二次或者多次调用时，就要判断 Fragment 是否可见，可见的话在刷新数据；
         */
        super.setUserVisibleHint(isVisibleToUser);
        // After the base call: a video paused by hiding is resumed through message 2 after 500 ms,
        // and hiding the page pauses a playing video and records isOnPause.
        if(isVisibleToUser) {
            if (isOnPause&&mPlayPosition != -1&&mVodPlayer!=null&&mVideoLy!=null) {
                //页面是可见的，但是activity会后台恢复，还是要延时一下播放，让activity完全恢复
                loadHandler.sendEmptyMessageDelayed(2,500);
                isOnPause = false;
            }
        }else if (mVodPlayer!=null&&mVodPlayer.isPlaying()){
            isOnPause = true;
            pauseVideo();
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onResume() {
        super.onResume();
        // Created once and kept across resumes; the no-argument Handler binds to the looper of the
        // thread running onResume, the main thread.
        if(loadHandler==null){
            loadHandler=new Handler(){
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {
                    // The refresh listener is notified before every message, including the plain
                    // refresh (0) and the delayed resume (2).
                    if (mRefreshListener!=null)
                        mRefreshListener.sendMessage(true);
                    switch (msg.what){
                        case 0:
                            if (mInfos.size()>0&&loadMoreNewsWrapper!=null)
                                loadMoreNewsWrapper.notifyDataSetChanged();
                            break;
                        case 1:
                            // Message 1 carries the parsed list in obj; a null list or an arg2 of
                            // -1 only shows a toast built from the cid, an error string and the
                            // application's serverNum.
                            loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                            mLoadingLy.setVisibility(View.GONE);
                            tmpNewsInfo=(ArrayList<NewsInfo>)msg.obj;
                            if (msg.arg2!=-1){
                                if (tmpNewsInfo!=null){
                                    // A reload clears the old items only once the replacement
                                    // arrives, so the previous list stays on screen while loading.
                                    if (isReLoad){
                                        mInfos.clear();
                                        isReLoad=false;
                                    }
                                    mInfos.addAll(tmpNewsInfo);
                                    loadMoreNewsWrapper.notifyDataSetChanged();
                                    // After addAll both conditions reduce to mInfos being
                                    // non-empty, so an empty first page shows the placeholder.
                                    if(mInfos.size()>0||tmpNewsInfo.size()>0){
                                        mEmptyLy.setVisibility(View.GONE);
                                    }
                                    else{
                                        mEmptyLy.setVisibility(View.VISIBLE);
                                    }

                                }
                                else{
                                    if (isAdded())
                                        ((BaseActivity)mContext).showToast(mCid+
                                                getString(R.string.up_data_fail)+((MyApplication)getActivity().getApplication()).serverNum);
                                }
                            }
                            else{
                                if (isAdded())
                                    ((BaseActivity)mContext).showToast(mCid+
                                            getString(R.string.up_data_fail) + ((MyApplication) getActivity().getApplication()).serverNum);
                            }
                            break;
                        case 2:
                            // Resumes only if the page is still visible when the 500 ms delay
                            // expires.
                            if (getUserVisibleHint()) {
                                mVideoLy.setVisibility(View.VISIBLE);
                                mPlayBtn.setVisibility(View.INVISIBLE);
                                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                                mVodPlayer.resume();
                            }
                            break;
                        case 1024:
                            // Message 1024 means the fetch failed and no cached page was usable;
                            // the placeholder appears only when no items are already listed.
                            loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
                            mLoadingLy.setVisibility(View.GONE);
                            if (mInfos.size()==0)
                                mEmptyLy.setVisibility(View.VISIBLE);
                            if (isAdded())
                                ((BaseActivity)mContext).showToast(getString(R.string.getString_error));
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // When visible: refresh existing items and schedule the delayed resume of a video paused
        // earlier, or reload when nothing is loaded.
        if(getUserVisibleHint()){
            if(mNewsHandle!=null&&mInfos.size()>0){
                Message msg=loadHandler.obtainMessage();
                msg.arg1=0;
                msg.sendToTarget();
                if (isOnPause&&mPlayPosition != -1&&mVodPlayer!=null&&mVideoLy!=null) {
                    //页面是可见的，但是activity会后台恢复，还是要延时一下播放，让activity完全恢复
                    loadHandler.sendEmptyMessageDelayed(2,500);
                    isOnPause = false;
                }
            }else {
                ReLoadNews();
            }

        }
        // Unless the host has flagged the list as on top, coming back scrolls to the first item.
        if (!isNewsTypLayOnTop&&recyclerView!=null){
            LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            linearManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //页面不可见时，暂停视频播放
        if (mVodPlayer!=null&&mVodPlayer.isPlaying()){
            // isOnPause is set only when something was actually playing, so a video the user had
            // paused stays paused on return.
            isOnPause = true;
            pauseVideo();
        }
    }

    //fragment页面销毁时的回调
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mVodPlayer and mTxView are created together in initVideoView, so a non-null player means
        // the view exists to be released too.
        if(mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mTxView.onDestroy();
        }
    }

    //设置列表位置标记，不在顶部时列表滚回第一条
    public void setListPosition(boolean isOnTop) {
        // Stores the flag and immediately scrolls to the first item when not on top.
        isNewsTypLayOnTop=isOnTop;
        if (!isNewsTypLayOnTop&&recyclerView!=null){
            LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            linearManager.scrollToPositionWithOffset(0, 0);
        }
    }


    //页面重载刷新列表
    public void ReLoadNews(){
        LogUtils.e(null,"ReLoadNews++++++++++++++++++++++++++++");
        // The top margin of the loading image is the window height below the view's top, scaled to
        // 640, minus 144, halved. Example: window 1280 px, view top at 200 px gives (1080*640/1280
        // - 144)/2 = 198; integer results under 12 are raised to 12.
        if (mView!=null){
            int[] newsLoc=new int[2];
            mView.getLocationInWindow(newsLoc);
            int loadingMargin=((Utils.getWindowsHeight(getActivity())-newsLoc[1])*640/Utils.getWindowsHeight(getActivity())-144)/2;
            if (loadingMargin<12)
                loadingMargin=12;
            Utils.setMargins(mLoadingImg,2,mScreenWidth,0,loadingMargin,0,0);
        }
        // A playing video is stopped and its item reset before the list is replaced.
        if (mVodPlayer!=null&&mVodPlayer.isPlaying()){
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        // Replacing NewsHandle means onLoadMore reads isPage from the new handle's results from
        // now on.
        mNewsHandle=new NewsHandle((BaseActivity)mContext);
        // isReLoad makes the handler clear mInfos when the first page arrives, and page restarts
        // at 1.
        isReLoad=true;
        page=1;
        LoadNews();
    }
    @SuppressLint("HandlerLeak")
    private void LoadNews(){
        LogUtils.e(null,"LoadNews++++++++++++++++++++++++++++");
        // Any playing video is stopped first, since the list it sits in is about to change.
        if (mVodPlayer!=null&&mVodPlayer.isPlaying()){
            mPlayPosition = -1;
            mVodPlayer.stopPlay(false);
            mVideoLy.removeAllViews();
            mVideoLy.setVisibility(View.INVISIBLE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
        }
        if ((BaseActivity)mContext==null){
            return;
        }
        // Online, the fetch runs on the pool thread; offline, page 1 falls back to the cache and
        // the load state ends immediately for any page.
        if(Utils.isConnect((BaseActivity)mContext)){

            // The pool and GetURLString are created on first use and reused for later pages.
            if(executorService==null)
                executorService= Executors.newCachedThreadPool();
            if(loadtask==null)
                loadtask=new GetURLString();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The Message is filled on the worker thread and handed to loadHandler,
                        // which processes it on the main thread; page and mCid are read when the
                        // task runs, not when it is submitted.
                        Message msg=new Message();
                        String result = null;
                    try {
                        String mHttp_URL = Utils.Get_httpServer_URL((BaseActivity) mContext);
                        // Example: cid 12 and page 2 give the server base plus
                        // "Get_News_List_V5.aspx?cid=12&page=2&iscache=1" before changeURL adjusts
                        // it.
                        String url = mHttp_URL + "Get_News_List_V5.aspx?cid=" + mCid + "&page=" + page+"&iscache=1";
                        url = Utils.changeURL(url,getActivity(),false);
                        LogUtils.e("WLH", "url = " + url);
                        result = loadtask.GetString(url);
                        msg.arg2=1;
                    } catch (IOException e) {
                        // An IOException leaves result null, so the failure branch below decides
                        // what is sent.
                        e.printStackTrace();
                        msg.arg2=-1;
                    }
                    // A null result or the literal "getStringError" counts as failure. Page 1 then
                    // falls back to the reply cached under "Get_News_List_V5.aspx" plus the cid;
                    // later pages, or page 1 without a cached copy, send message 1024.
                    if (result == null || result.equals("getStringError")) {
                        if (page == 1) {
                            String cacheString=Cache.with(MyApplication.getInstance())
                            .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                            .getCache("Get_News_List_V5.aspx"+mCid,String.class);
                            LogUtils.e("WLH","cacheString = " + cacheString);
                            if (cacheString == null || cacheString.equals("")) {
                                // A fresh message from loadHandler replaces the one already
                                // holding arg2, so what 1024 is sent on its own.
                                msg = loadHandler.obtainMessage();
                                msg.what = 1024;
                                loadHandler.sendMessage(msg);
                                return;
                            }
                            // The cached XML is parsed here on the worker thread with the shared
                            // mNewsHandle, and arg2 is set to 1 so the handler merges the list.
                            msg.obj=mNewsHandle.readXML(cacheString);
                            msg.what = 1;
                            msg.arg2=1;
                            loadHandler.sendMessage(msg);

                        }else{
                            msg = loadHandler.obtainMessage();
                            msg.what = 1024;
                            loadHandler.sendMessage(msg);
                        }
                    } else {
                        //更新缓存
                        if (page == 1) {
                            // Only page 1 is cached, keyed by cid, so offline and failed loads can
                            // show the first page again.
                            Cache.with(MyApplication.getInstance())
                                    .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                                    .saveCache("Get_News_List_V5.aspx"+mCid, result);
                        }
                        // arg2 is already 1 from the successful fetch.
                        msg.obj = mNewsHandle.readXML(result);
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    }
                }
            });
        }
        else{
            // Offline, only page 1 can be served, from the same cache key; without a cached copy
            // nothing is posted and the list keeps its current items.
            if (page==1){
                String cacheString=Cache.with(MyApplication.getInstance())
                        .path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou"))
                        .getCache("Get_News_List_V5.aspx"+mCid,String.class);
                LogUtils.e("WLH","cacheString = " + cacheString);
                if (!(cacheString == null || cacheString.equals(""))) {
                    Message msg = new Message();
                    msg.obj = mNewsHandle.readXML(cacheString);
                    msg.what = 1;
                    msg.arg2 = 1;
                    loadHandler.sendMessage(msg);
                }
            }
            // These run whether or not a cached page was posted: the host is notified, a
            // no-connection toast appears and the wrapper leaves the loading state.
            if (mRefreshListener!=null)
                mRefreshListener.sendMessage(true);
            if (isAdded())
                ((BaseActivity)mContext).showToast(getString(R.string.un_connect_tip));
            loadMoreNewsWrapper.setLoadState(loadMoreNewsWrapper.LOADING_COMPLETE);
        }
    }
    //暂停当前播放的视频的播放状态
    public void pauseVideo(){
        //暂停视频
        if(mVodPlayer != null&&mVodPlayer.isPlaying()){
            //视频点击暂停
            mVodPlayer.pause();
        }
        //不管是不是在播放，只要有暂停要求，按钮就设置成播放按钮状态
        if (mPlayBtn!=null){
            //视频状态为暂停时按钮为开始按钮
            mPlayBtn.setVisibility(View.VISIBLE);
            // Pausing keeps the player inside the item and mPlayPosition unchanged, so resumeVideo
            // can continue the same video.
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);

        }
    }

    //恢复当前播放的视频的播放状态
    public void resumeVideo(){
        // Reverses pauseVideo on the same item: shows the video area, hides the play button and
        // resumes the player, checking each reference for null first.
        if (mVideoLy!=null)
            mVideoLy.setVisibility(View.VISIBLE);
        if (mPlayBtn!=null){
            //播放状态，按钮设置为暂停按钮
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        }
        if (mVodPlayer!=null)
            mVodPlayer.resume();
    }

    //播放位置传入
    public void playVideo(int position){
        LogUtils.e("WLH","playVideo +++++++++++++++++++++ "+position);
        // Nothing is played with an empty list; the player and its view are created on the first
        // call that gets past this check.
        if (mInfos.size()==0)
            return;
        //第一次初始化
        if(mTxView == null){
            initVideoView();
        }
        //已有视频在播放
        if(mPlayPosition != -1){
            //如果选中的是正在播放的视频，则切换暂停/播放
            if(mPlayPosition == position){
                // Calling again for the playing index toggles pause and resume instead of
                // restarting.
                if(mVodPlayer.isPlaying()){
                    mVodPlayer.pause();
                    //视频状态为暂停时按钮为开始按钮
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else {
                    mVideoLy.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
                    //播放器恢复播放
                    mVodPlayer.resume();
                }
                return;
            } else {
                //停止之前的视频播放
                mVodPlayer.stopPlay(true);
                //移除正在播放的视频的View
                mVideoLy.removeAllViews();
                // The removeAllViews above detaches mTxView from the old item; addView below would
                // throw if the view still had a parent.
                mVideoLy.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
            }
        }



        // mPlayPosition is set before the item view is looked up, so it already holds the new
        // index if one of the returns below is taken.
        mPlayPosition = position;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View v;
        // Converts the mInfos index to an adapter position: one more when the wrapper has a head
        // view.
        if (loadMoreNewsWrapper.getmHeadView()!=null)
            v= lm.findViewByPosition(mPlayPosition+1);
        else
            v= lm.findViewByPosition(mPlayPosition);
        if (v == null)
            return;

        mVideoLy = (RelativeLayout) v.findViewById(R.id.rl_video);
        mPlayBtn=(ImageView)v.findViewById(R.id.playBtn);
        mProgressBar = (ProgressBar)v.findViewById(R.id.loading);

        // The item layout must contain the video container, play button and spinner; items without
        // all three are not played.
        if(mVideoLy == null || mPlayBtn ==null || mProgressBar == null)
            return;
        // 把播放器View加入当前条目
        mVideoLy.addView(mTxView);
        // The video area stays transparent until the player reports PLAY_EVT_PLAY_BEGIN, which turns it
        // black.
        mVideoLy.setBackgroundColor(Color.parseColor("#00000000"));
        //显示视频区域和加载条
        mVideoLy.setVisibility(View.VISIBLE);
        // The spinner stays until the player reports PLAY_EVT_PLAY_BEGIN or
        // PLAY_EVT_VOD_LOADING_END.
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo_pause);
        mPlayBtn.setVisibility(View.INVISIBLE);
        // startPlay below streams this item's VideoURL into mTxView, which is now attached to the
        // item.
        LogUtils.e("WLH","url +++++++++++++++++++++ " + mInfos.get(mPlayPosition).VideoURL);

        // 当前视频没播放过播放新视频
        mVodPlayer.startPlay(mInfos.get(mPlayPosition).VideoURL);
    }


    //播放视频初始化
    private void initVideoView(){
        // Creates the single video view and player shared by all items; playVideo moves the view
        // from item to item.
        mTxView = new TXCloudVideoView(mContext);
        //点击切换播放/暂停
        mTxView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //如果在播放，则暂停
                if (mVodPlayer.isPlaying()){
                    mVodPlayer.pause();
                    //视频状态为暂停时按钮为开始按钮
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
        //铺满父布局
        mTxView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Playback starts muted with RENDER_MODE_ADJUST_RESOLUTION; player events arrive through
        // the listener below.
        mVodPlayer = new TXVodPlayer(mContext);
        //关联 player 对象与界面 view
        mVodPlayer.setPlayerView(mTxView);
        //设置播放的时候为静音状态
        mVodPlayer.setMute(true);
        //设置填充模式
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
                // Each event updates whichever item mVideoLy and mPlayBtn point to: begin blackens
                // the background and hides the button and spinner, while end and network
                // disconnect stop the player, clear mPlayPosition and restore the play button.
                if (event== TXLiveConstants.PLAY_EVT_PLAY_BEGIN){//隐藏播放按钮和加载条
                    mVideoLy.setBackgroundColor(Color.parseColor("#000000"));
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else if(event == TXLiveConstants.PLAY_EVT_PLAY_END){
                    //视频播放结束，重置播放状态
                    mVodPlayer.stopPlay(false);
                    //播放重置位置
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                } else if (event ==  TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                    //加载中，显示加载条
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
                    //加载结束，隐藏加载条
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    //网络断开，停止播放并提示
                    mVodPlayer.stopPlay(false);
                    mPlayPosition = -1;
                    mVideoLy.removeAllViews();
                    mVideoLy.setVisibility(View.INVISIBLE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setBackgroundResource(R.drawable.icon_indexvideo);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        // The toast uses the application context and is shown only while the
                        // fragment is added.
                        Toast.makeText(mContext.getApplicationContext(), R.string.play_err_net_disconnect, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle bundle) {
            }
        });
    }
}
