/*
 * A paged news list fragment: LoadNews and comm_rest build a list URL from the channel id, page
 * and optional search text, and pass it with loadHandler and the news_main_Handler to
 * CacheFile_v2.Get_File. The result comes back on loadHandler as message 500, which merges it into
 * that handler, whose news list also backs the NewsAdapter. Image messages put bitmaps into list
 * image views. A scroll listener asks for the next page when the last row is reached, and the
 * isLoad flag blocks a second request until a reply clears it. show_tips, reload and hide_waiting
 * use view fields that are only set by init, so they need onCreateView to have run first.
 */
package com.zalbedor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalbedor.XmlHandler.news_main_Handler;
import com.zalbedor.adapter.GalleryAdapter;
import com.zalbedor.adapter.NewsAdapter;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.gallery;
import com.zalbedor.news.news_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.inLiuzhou_global;
import com.zalbedor.tools.md5;
import com.views.DetialGallery;
import com.views.PageIndicatorView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements OnRefreshListener<ListView>,inLiuzhou_interface {
	private static final String TAG = "NewsFragment";
	Activity activity;
	public interface ScrollToLastCallBack 
	{	void onScrollToLast(Integer position);}

	private PullToRefreshListView mPullRefreshListView;//内容
	public NewsAdapter adapter;//内容的适配器
	LinearLayout waitLinearLayout;
	ImageView waitImageView;
	
	/**
	 * Banner Gallery
	 */
	FrameLayout galleryFrameLayout;
	TextView mGalleryText;
	PageIndicatorView mPageIndicatorView;
	
	LinearLayout netStateConnect;//没有网络的提示
	ProgressBar netStateProgress;
	ImageView netStateTipString;
	
	FrameLayout stateFrameLayout;
	TextView stateFrameLayout_textview;
	ImageView stateFrameLayout_imageview;
	
	int cid;//要加载的栏目ID
	String searchString;//搜索字符串
	
	CacheImage cacheImage;//图像库
	
	//好像没有用
	int channel_id;
	/**
	 * Written only by the onScroll callback and read nowhere else in this class.
	 */
	int _start_index,_end_index;
	
	//消息处理
	news_main_Handler handler=new news_main_Handler();
	
	/**
	 * 消息处理机制
	 */
	Handler loadHandler=new Handler(){
		// Dispatches on msg.what: 0 refreshes the list, 111, 200, 201 and 555 deliver bitmaps, and
		// 500 delivers a list result.
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Case 0 is posted by setUserVisibleHint, because obtainMessage leaves what at 0;
				// an update value of 1 releases isLoad so paging can go on.
				if(handler.news.news.size()!=0){
					hide_waiting();
					if(handler.news.update==1){
						isLoad=0;
					}
					if(adapter!=null)adapter.notifyDataSetChanged();
				}
				break;
			case 111:
				cache_main _cache=(cache_main)msg.obj;
				String imageUrlTag=(String)_cache.imageview.getTag();
				// Row image views carry their URL as a tag, so a bitmap is only applied if the
				// view still shows that URL; a late download for a reused view is dropped.
				if(imageUrlTag.equals(_cache.url)){
					// In case 111 a missing bitmap hides the view, while cases 200 and 555 put the
					// ico_small placeholder in its place.
					if(_cache.bitmap==null)
					{
						_cache.imageview.setVisibility(View.GONE);
					}else{
					_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}
				break;
			case 200:
				_cache=(cache_main)msg.obj;
				imageUrlTag=(String)_cache.imageview.getTag();
				if(imageUrlTag.equals(_cache.url)){
					if(_cache.bitmap==null)
					{
						_cache.imageview.setImageDrawable(getResources().getDrawable(
								R.drawable.ico_small));
					}else{
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}
				break;
			case 201:
				Log.v("gaeery", "gaeerygaeerygaeerygaeerygaeery");
				cache_main _cache_ad = (cache_main) msg.obj;
				// Unlike the other image cases, the bitmap is set with no tag comparison.
				_cache_ad.imageview.setImageBitmap(_cache_ad.bitmap);
				break;
			case 555:
				_cache=(cache_main)msg.obj;
				imageUrlTag=(String)_cache.imageview.getTag();
				if(imageUrlTag.equals(_cache.url)){
					if(_cache.bitmap==null)
					{
						Log.v("_cache.url", _cache.url);
						_cache.imageview.setImageResource(R.drawable.ico_small);
					}else{
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}
				break;
			case 500:
				// 500 is the message code that LoadNews and comm_rest pass to Get_File; the method
				// returns early when the list view has not been created.
				if(mPullRefreshListView==null)return;
				mPullRefreshListView.onRefreshComplete();
				if(msg.obj!=null){
					// The payload is merged through ADD_Object into the handler whose news list
					// the adapter displays.
					handler.ADD_Object(msg.obj);//handler是新闻内容的处理
					}
				// arg2 of -1 shows the retry panel through reload, 0 shows the network tip, and
				// any other value hides the tip bar.
				switch(msg.arg2){
				case -1:
					reload(0);
					break;
				case 0:
					show_tips("网络中断，请检查网络设置！",null);
					break;
				default:
					show_tips(null,null);
					break;
				}
				// With any arg1 other than -1 isLoad is cleared and the rows are redrawn; with -1
				// isLoad keeps its value, and an arg2 of 999 switches the waiting image to
				// nofound.
				if(msg.arg1!=-1){
					isLoad=0;
					if(adapter!=null)adapter.notifyDataSetChanged();
					hide_waiting();
				}else{
					if(msg.arg2==999)
					if(waitImageView!=null)waitImageView.setImageResource(R.drawable.nofound);
				}
				// A subject the handler gives back is shown in the tip bar, and a tap on the bar
				// opens the bundle's target.
				if(handler.my_bundle_main!=null){
					show_tips(handler.my_bundle_main.subject,handler.my_bundle_main);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Raised by one on each scroll-triggered load; refresh and a first visible load set it back to
	 * 1.
	 */
	int page=1;//分页得用到，默认一开始是第一页
	bundle_main _bundle_main=null;//顶部滚动广告

	/**
	 * 0 means no page request is pending; the scroll listener sets it to 1 before asking for the
	 * next page.
	 */
	int isLoad=0;//是否已经开始加载了内容
	
	GalleryAdapter galleryAdapter=null;//顶部轮播广告的适配器
	
	
	/**
	 * 执行内容加载
	 * 
	 * @param _cid
	 * @param _s
	 * @param page
	 */
	public void LoadNews(int _cid, String _s, int page) {
		// Returns when detached, because the server URL and the cache both need the activity.
		if (getActivity() == null) {
			return;
		}
		CacheFile_v2 fileCache = new CacheFile_v2("/CacheFile/",
				getActivity());
		String url = null;
		if (_s == null) {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_News_List_v2.aspx?CID=" + _cid + "&Page=" + page;
		} else {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_News_List_v2.aspx?CID=" + _cid + "&Page=" + page
					+ "&s=" + URLEncoder.encode(_s);
		}
		// The cache name is "list_" plus the MD5 of the full URL, so each channel, page and search
		// combination gets its own file.
		String CacheFile = "list_" + md5.Md5(url);
		Log.v("urlurlurlurlurl", url);
		// Page 1 passes the flags 1,1 and later pages pass 0,0; comm_rest passes 0,1 for page 1
		// instead.
		if (page == 1) {
			fileCache.Get_File(CacheFile, url, 500, 1, 1, loadHandler, handler);
		} else {
			fileCache.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
		}
	}

	/**
	 * Runs on both show and hide, but only acts when the fragment becomes visible: with no news it
	 * shows the spinner and loads page 1, otherwise it posts a what=0 message to redraw.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {//不管是否可见该函数都会被调用
		if(isVisibleToUser) { 
			if(handler.news==null||handler.news.news.size()==0) {
				if (waitLinearLayout != null&&waitLinearLayout.getVisibility() == View.GONE) {
					waitLinearLayout.setVisibility(View.VISIBLE);
				}
				page = 1;
				LoadNews(cid, searchString, page);
			} else {
				Message msg=loadHandler.obtainMessage();
				msg.arg1=0;
				msg.sendToTarget();//解析新闻内容
			}
			
			
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {//fragment的生命周期，这个最先被执行
		// Created here, before any view exists, because both the scroll listener and the item
		// click use cacheImage.
		cacheImage = new CacheImage("/CacheImage/", getActivity());//图片加载
		_bundle_main=new inLiuzhou_global().init(getActivity(), this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {//这个只要保持和主界面的连接就行了
		// 绑定Activity的时候调用
		this.activity = activity;
		super.onAttach(activity);
	}
	/**
	 * doInBackground returns null at once, so the task only serves to run onPostExecute on the
	 * main thread after a pull: it clears the list, resets to page 1 and reloads.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			page=1;
			handler.news.news.clear();
			if(adapter!=null)adapter.notifyDataSetChanged();
			LoadNews(cid, searchString, page);
			super.onPostExecute(result);
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 执行
        new GetDataTask().execute();
	}

	/**
	 * （结构方法）在该方法中初始化布局视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent and returned as the fragment's root.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);//这里就是整个内容的布局了
		init(view);//对内容的控件进行初始化
		return view;
	}
	
	/**
	 * 控件初始化
	 * 
	 * @param rootview
	 */
	private void init(View rootview) {
		waitLinearLayout = (LinearLayout) rootview
				.findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) rootview.findViewById(R.id.waitImageView);

		/**
		 * 没有网络的时候会显示
		 */
		netStateConnect = (LinearLayout) rootview
				.findViewById(R.id.netStateConnect);
		netStateProgress = (ProgressBar) rootview
				.findViewById(R.id.netStateProgress);
		netStateTipString = (ImageView) rootview
				.findViewById(R.id.netStateTipString);
		//通知
		/**
		 * 通知
		 */
		stateFrameLayout = (FrameLayout) rootview
				.findViewById(R.id.stateFrameLayout);
		stateFrameLayout_textview = (TextView) rootview
				.findViewById(R.id.stateFrameLayout_textview);
		stateFrameLayout_imageview = (ImageView) rootview
				.findViewById(R.id.stateFrameLayout_imageview);

		// 要下拉刷新的列表
		mPullRefreshListView = (PullToRefreshListView) rootview
				.findViewById(R.id.frag_ptr_list);
		mPullRefreshListView.setOnRefreshListener(this);		
		// Pulling starts disabled; the idle-scroll branch turns pull-down on only when the first
		// visible position is 0 or 1.
		mPullRefreshListView.setMode(Mode.DISABLED);//设置默认为是不能上下拉
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setScrollbarFadingEnabled(true);
		actualListView.setScrollingCacheEnabled(false);
		actualListView.setCacheColorHint(0);
		actualListView.setFadingEdgeLength(0);
		actualListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading is locked during touch scroll and fling and unlocked once the list
				// settles.
				case OnScrollListener.SCROLL_STATE_IDLE:
					cacheImage.unlock();
					// With getCount 21 and the last visible position 20 while isLoad is 0, the
					// page goes from 1 to 2 and the next page is requested.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& isLoad == 0) {
						isLoad = 1;
						page += 1;
						Toast.makeText(getActivity(), "正在加载下一页", Toast.LENGTH_SHORT)
								.show();
						LoadNews(cid, searchString, page);
					} else {
						if (view.getFirstVisiblePosition() <= 1) {
							mPullRefreshListView
									.setMode(Mode.PULL_DOWN_TO_REFRESH);
						} else {
							mPullRefreshListView.setMode(Mode.DISABLED);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					cacheImage.lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					cacheImage.lock();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 第一个完全可见的Item+可视项目总和=刚好最后一个（用于队列，此处没用上）
				_start_index = firstVisibleItem;
				// Worked example: first 8, visible 5 and total 10 give 12, which is clamped to 9.
				_end_index = firstVisibleItem + visibleItemCount - 1;
				if (_end_index >= totalItemCount) {
					_end_index = totalItemCount - 1;
				}
			}
		});
		
		//加入图片滚动
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.mainnav, null); 
		// The navigation part of the inflated mainnav layout is hidden, leaving the gallery frame
		// and page indicator.
		view.findViewById(R.id.indexNavLinearLayout).setVisibility(View.GONE);
		
		galleryFrameLayout = (FrameLayout) view.findViewById(R.id.galleryFrameLayout);
		
		mPageIndicatorView = (PageIndicatorView) view.findViewById(R.id.pageView);
        // The indicator width scales with the screen, for example a width of 1080 gives 16.
        mPageIndicatorView.init_width((int)(BaseTools.getWindowsWidth(getActivity()) / 67.5));
        
        //顶部轮播广告列表
        List<gallery> gallery=new ArrayList<gallery>();
		
        // The gallery list is empty here, so the indicator starts with zero pages.
        mPageIndicatorView.setTotalPage(gallery.size());
        DetialGallery mGallery = (DetialGallery) view.findViewById(R.id.gallery);
        galleryAdapter = new GalleryAdapter(
				getActivity(), gallery, BaseTools.getWindowsWidth(getActivity()), 
					BaseTools.getWindowsHeight(getActivity()) / 4, loadHandler,mGalleryText,mPageIndicatorView,mGallery);
		mGallery.setAdapter(galleryAdapter);
		mGallery.setSpacing(3);
		
		// The adapter wraps handler.news.news itself, so clearing or merging that list followed by
		// notifyDataSetChanged updates the rows.
		adapter = new NewsAdapter(getActivity(), handler.news.news,
				loadHandler);//新闻内容就用这个了。
		actualListView.setAdapter(adapter);
		actualListView.setDividerHeight(0);//不显示分隔线
		
		//点某个新闻内容是执行的事件
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent it = new Intent();
				Bundle bundle=new Bundle();
				// The click position minus one indexes the news list; an item with open_class
				// starts that named activity with its id, URL, text and picture, and any other
				// item opens news_info.
				if(handler.news.news.get(position-1).open_class!=null){
					it.setClassName(getActivity(), handler.news.news.get(position-1).open_class);
					bundle.putInt("nID",handler.news.news.get(position-1).nID);
					bundle.putString("nURL", handler.news.news.get(position-1).nURL);
					bundle.putString("nString", handler.news.news.get(position-1).nString);
					bundle.putString("nPic", handler.news.news.get(position-1).nPic);
				}else{
					it.setClass(getActivity(), news_info.class);
					bundle.putInt("nID",handler.news.news.get(position-1).id);
					bundle.putString("nString", handler.news.news.get(position-1).cidString);
					Log.v("aaaaaaaaaaaaaaaaaaa", BaseTools.PicStringHelper(handler.news.news.get(position-1).picString,150));
					// The thumbnail is loaded from the image cache at size 150 and passed as a
					// Parcelable for the detail screen.
					bundle.putParcelable("nObject", cacheImage.LoadBitmap(BaseTools.PicStringHelper(handler.news.news.get(position-1).picString,150)));
					bundle.putString("picString", handler.news.news.get(position-1).picString);
				}
				it.putExtras(bundle);
				startActivity(it);
			}
		});//点击执行新闻内容

	}

	/**
	 * 销毁视图时释放适配器
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " +cid);
		// Clearing the adapter matters because every message case checks it for null before it
		// calls notifyDataSetChanged.
		adapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);

	}
	
	/**
	 * Reads cid and searchString from the arguments, with 0 and null when absent, then loads the
	 * current page.
	 */
	public void main_run(){
		Bundle args = getArguments();
		cid = args != null ? args.getInt("cid", 0) : 0;// 获取不到就默认为0.获取你从主MainActivity传回来的栏目CID
		searchString = args != null ? args.getString("searchString") : null;// 获取你搜索的关键字
		LoadNews(cid, searchString, page);
	}
	
	/**
	 * 在点击左侧的栏目时被调用，然后根据CID加载内容的
	 * 
	 * @param _cid
	 * @param _s
	 * @param _page
	 */
	public void comm_rest(int _cid, String _s, int _page) {
		// Unlike LoadNews, it shows the waiting panel, stores the new channel and search text, and
		// clears the list before fetching; waitLinearLayout is used without a null check, so the
		// view must already exist.
		if (getActivity() == null) {
			return;
		}
		if (waitLinearLayout.getVisibility() == View.GONE) {
			waitLinearLayout.setVisibility(View.VISIBLE);
		}
		cid=_cid;
		searchString=_s;
		handler.news.news.clear();
		if(adapter!=null)adapter.notifyDataSetChanged();
		page=_page;
		CacheFile_v2 fileCache = new CacheFile_v2("/CacheFile/", getActivity());
		String url = null;
		if (_s == null) {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_News_List_v2.aspx?CID=" + _cid + "&Page=" + _page;
		} else {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_News_List_v2.aspx?CID=" + _cid + "&Page=" + _page
					+ "&s=" + URLEncoder.encode(_s);
		}
		String CacheFile = "list_" + md5.Md5(url);
		Log.v("urlurlurlurlurl", url);
		if (_page == 1)
			fileCache.Get_File(CacheFile, url, 500, 0, 1, loadHandler, handler);
		else
			fileCache.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
	}

	@Override
	public void show_tips(String _s,final bundle_main openURL) {
		// A null text hides the tip bar; otherwise the text is shown, and a click listener is
		// attached only when openURL is given and starts the activity named by its act field.
		if (_s == null) {
			stateFrameLayout.setVisibility(View.GONE);
		} else {
			stateFrameLayout.setVisibility(View.VISIBLE);
			stateFrameLayout_textview.setText(_s);
			if(openURL!=null){
				stateFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle=new Bundle();
						if(openURL.act!=null){
							it.setClassName(getActivity(), openURL.act);
							bundle.putInt("nID",openURL.nID);
							bundle.putString("nURL", openURL.nURL);
							bundle.putString("nString", openURL.nString);
							bundle.putString("nPic", openURL.nPic);
							it.putExtras(bundle);
							startActivity(it);
						}
					}
				});
			}
		}
	}

	@Override
	public void reload(int val) {
		// Shows the retry panel in place of the waiting panel; a tap swaps the tip image for a
		// progress bar and loads the current page again.
		netStateTipString.setVisibility(View.VISIBLE);
		netStateProgress.setVisibility(View.GONE);
		waitLinearLayout.setVisibility(View.GONE);
		netStateConnect.setVisibility(View.VISIBLE);
		netStateConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				netStateTipString.setVisibility(View.GONE);
				netStateProgress.setVisibility(View.VISIBLE);
				LoadNews(cid, searchString, page);
			}
		});
	}
	
	public void hide_waiting() {
		// Hides both the retry panel and the waiting panel, each only if it is visible.
		if(netStateConnect.getVisibility()==View.VISIBLE){
			netStateConnect.setVisibility(View.GONE);
		}
		if(waitLinearLayout.getVisibility()==View.VISIBLE){
			waitLinearLayout.setVisibility(View.GONE);
		}
	}
}
