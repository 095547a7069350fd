/*
 * Shows a paged list of live items: a pooled background task fetches one page of XML from the
 * server and parses it with LiveHandle. The parsed list goes to loadHandler, which appends it to
 * mInfos on the main thread and updates the loading, empty and footer views. Page 1 responses are
 * cached under a single key and read back when the fetch fails or the device is offline.
 * ReLoadNews starts over at page 1, scrolling to the end asks for the next page, and any failure
 * rolls page back so the same page is tried again.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.fussen.cache.Cache;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.LiveListAdapter;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.LiveHandle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveListFragment extends BaseFragment {
	/**
	 * Callback shape for passing on a refresh flag; nothing in this class calls it.
	 */
	public interface RefreshListener{
		void sendMessage(boolean isrefresh);
	}
	private RecyclerView recyclerView;

	private ImageView mLoadingImg;
	private RelativeLayout mLoadingLy;
	private RelativeLayout mEmptyLy;
	private RefreshLayout mRefreshLayout;

	private LiveListAdapter mAdapter;
	private LoadMoreCommentWrapper loadMoreCommentWrapper;
	/**
	 * Last list parsed by the handler, kept so it can be checked for null and for size after being
	 * appended.
	 */
	private ArrayList<LiveInfo> tmpInfo;

	private GetURLString loadtask = null;
	private ExecutorService executorService = null;

	/**
	 * 1-based page number sent to the server; it goes up before a load-more request and back down
	 * when that request fails.
	 */
	private int page = 1;
	/**
	 * Replaced on every ReLoadNews, so each reload parses with a new handle whose isPage flag
	 * drives paging.
	 */
	private LiveHandle mLiveHandle = new LiveHandle((BaseActivity) mContext);
	private ArrayList<LiveInfo> mInfos = new ArrayList<>();

	@Override
	public void initData(){
		super.initData();
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container){
		mView = inflater.inflate(R.layout.fragment_live_list, container, false);
		mLoadingLy = (RelativeLayout) mView.findViewById(R.id.lay_loading);
		mLoadingImg = (ImageView) mView.findViewById(R.id.img_loading);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingImg.setLayoutParams(layoutParams);

		mEmptyLy = (RelativeLayout) mView.findViewById(R.id.lay_empty);
		// Tapping the empty placeholder reloads only when a connection exists; offline taps are
		// just tracked.
		mEmptyLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isConnect(mContext)) {
					ReLoadNews();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		ImageView img_empty = (ImageView) mView.findViewById(R.id.img_empty);
		Utils.setSize(img_empty, 2, mScreenWidth, 144, 144);
		Utils.setMargins(img_empty, 2, mScreenWidth, 0, 169, 0, 0);
		TextView txt_empty = (TextView) mView.findViewById(R.id.txt_empty);
		txt_empty.setText("暂无直播");

		mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
		mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
		MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
		refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
		mRefreshLayout.setRefreshHeader(refreshHeader);
		ClassicsFooter refreshFooter = new ClassicsFooter(mContext);
		mRefreshLayout.setRefreshFooter(refreshFooter);
		// The footer is kept at zero height because paging is driven by the RecyclerView scroll
		// listener, not by the refresh layout's load-more.
		mRefreshLayout.setFooterHeight(0);
		mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
				// Ends the layout's own load-more at once so its footer never stays in the loading
				// state.
				mRefreshLayout.finishLoadMore();
			}

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
				ReLoadNews();
			}
		});

		recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
		mAdapter = new LiveListAdapter(mInfos,(BaseActivity)mContext,this,mScreenWidth);

		loadMoreCommentWrapper = new LoadMoreCommentWrapper(mAdapter,mScreenWidth);
		recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity) mContext));
		recyclerView.setAdapter(loadMoreCommentWrapper);
		// Asks for the next page when the list is scrolled to its end.
		recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(LiveListFragment.this.recyclerView,newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onLoadMore() {
				// isPage comes from the last parsed response; only the value 1 means the server
				// has another page.
				if(Integer.valueOf(mLiveHandle.mListInfo.isPage) == 1){
					// loading the next page
					loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
					// Nested scrolling stays off while the page loads and is turned back on by the
					// handler or by the offline branch.
					recyclerView.setNestedScrollingEnabled(false);
					page++;
					LoadNews();
				}else{
					// no more pages
					loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
				}
			}
		});
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (mLiveHandle != null && mInfos.size() > 0) {
				// obtainMessage leaves what at 0, so this reaches case 0, which only re-notifies
				// the adapter; the handler never reads arg1.
				Message msg = loadHandler.obtainMessage();
				msg.arg1 = 0;
				msg.sendToTarget();
			}else{
				ReLoadNews();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same rule as setUserVisibleHint: redraw existing items if there are any, otherwise do a
		// full reload.
		if(getUserVisibleHint()){
			if (mLiveHandle != null && mInfos.size() > 0) {
				Message msg = loadHandler.obtainMessage();
				msg.arg1 = 0;
				msg.sendToTarget();
			}else{
				ReLoadNews();
			}
		}
		mAdapter.setClicked(false);
	}

	public void ReLoadNews() {
		mLiveHandle = new LiveHandle((BaseActivity) mContext);
		// Marks the next successful result as a replacement, so the old items stay on screen until
		// new data arrives and are cleared then.
		isReLoad = true;
		page = 1;
		LoadNews();
	}

	private void LoadNews() {
		if ((BaseActivity) mContext == null) {
			return;
		}
		if (Utils.isConnect((BaseActivity) mContext)) {
			// The executor and the fetcher are created once on first use and reused by later
			// loads.
			if (executorService == null) {
				executorService = Executors.newCachedThreadPool();
			}
			if(loadtask == null){
				loadtask = new GetURLString();
			}

			executorService.submit(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					String httpStr = null;

					try {
						// page is read when the task runs, not when it is submitted, so it uses
						// the value at run time.
						String httpURL = Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_Live_List_v2.aspx?page=" + page + "&id=1&iscache=1";
						String newUrl = Utils.changeURL(httpURL, getActivity(), false);
						httpStr = loadtask.GetString(newUrl);
						msg.arg2 = 1;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg2 = -1;
					}

					// A null result or the getStringError marker counts as a failed fetch.
					if (httpStr == null || httpStr.equals("getStringError")) {
						// Only page 1 has a cache fallback; a failed later page goes straight to
						// the 1024 failure message.
						if (page == 1) {
							// 从缓存中读取HTTP数据
							String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("Get_Live_List_v2.aspx", String.class);
							LogUtils.e("WLH", "cacheString = " + cacheString);
							if (cacheString == null || "".equals(cacheString)) {
								Message msgfail = loadHandler.obtainMessage();
								msgfail.what = 1024;
								loadHandler.sendMessage(msgfail);
								return;
							} else {
								msg.obj = mLiveHandle.readXML(cacheString);
								msg.what = 1;
								msg.arg2 = 1;
								loadHandler.sendMessage(msg);
							}
						} else {
							Message msgfail = loadHandler.obtainMessage();
							msgfail.what = 1024;
							loadHandler.sendMessage(msgfail);
							return;
						}
					} else {
						// Only page 1 is cached, always under the same key, so each fresh first
						// page overwrites the previous copy.
						if (page == 1) {
							Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("Get_Live_List_v2.aspx", httpStr);
						}
						msg.obj = mLiveHandle.readXML(httpStr);
						msg.what = 1;
						loadHandler.sendMessage(msg);
					}
				}
			});
		} else {
			// Offline: page 1 is served from cache if present, and in all cases the refresh
			// spinner stops and a no-connection toast is shown.
			if (page == 1) {
				// 从缓存中读取HTTP数据
				String cache_httpStr = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("Get_Live_List_v2.aspx", String.class);
				LogUtils.e("WLH", "cacheString = " + cache_httpStr);
				if (cache_httpStr == null || "".equals(cache_httpStr)) {
				} else {
					Message msg = new Message();
					msg.obj = mLiveHandle.readXML(cache_httpStr);
					msg.what = 1;
					msg.arg2 = 1;
					loadHandler.sendMessage(msg);
				}
			}
			
			// Undoes the increment from onLoadMore; for example, a page 3 request made offline
			// leaves page at 2, so the next scroll asks for 3 again.
			if (page > 1) {
				page--;
				loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
			}
			if(recyclerView != null){
				recyclerView.setNestedScrollingEnabled(true);
			}
			
			mRefreshLayout.finishRefresh();
			// getString needs the fragment to be attached, so the toast is skipped once it is
			// detached.
			if (isAdded()) {
				((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
			}
		}
	}

	/**
	 * Runs on the thread that created the fragment and is the only place where loaded results
	 * touch mInfos and the views.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message stops the pull-to-refresh spinner, whether it carries data, a failure
			// or only a redraw request.
			mRefreshLayout.finishRefresh();

			switch (msg.what) {
				// Fetch failed with no usable cache: roll back the page and reset the footer so
				// the next scroll tries that page again.
				case 1024:
					if (page > 1) {
						page--;
					}
					loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
					recyclerView.setNestedScrollingEnabled(true);
					if (isAdded()) {
						((BaseActivity) mContext).showToast(getString(R.string.getString_error));
					}
					break;
				case 1:
					// Holds the list parsed on the background thread; the code treats a null
					// result as a parse failure.
					tmpInfo = (ArrayList<LiveInfo>) msg.obj;
					if (msg.arg2 == -1) {
						if (isAdded()) {
							((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
						}
					} else {
						// loading complete
						loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
						mLoadingLy.setVisibility(View.GONE);

						//防止加载失败后一直粘滞。
						recyclerView.setNestedScrollingEnabled(true);

						if (tmpInfo != null) {
							// The first result after a reload replaces the list; later pages are
							// appended to it.
							if (isReLoad) {
								mInfos.clear();
								isReLoad = false;
							}
							mInfos.addAll(tmpInfo);
							loadMoreCommentWrapper.notifyDataSetChanged();
							// The placeholder follows the size of this latest batch, not of the
							// whole list.
							if (tmpInfo.size() > 0) {
								mEmptyLy.setVisibility(View.GONE);
							} else {
								mEmptyLy.setVisibility(View.VISIBLE);
							}
						} else {
							if (isAdded()) {
								((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
							}
						}
					}
					break;
				// Redraw request from setUserVisibleHint or onResume; it does nothing while the
				// list is empty.
				case 0:
					if (mInfos.size() > 0 && loadMoreCommentWrapper != null) {
						loadMoreCommentWrapper.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Set by ReLoadNews and cleared by the handler once the list has been replaced.
	 */
	private boolean isReLoad = false;
	
}
