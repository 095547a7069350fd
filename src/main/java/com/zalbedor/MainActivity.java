/*
 * Drives the main news screen, loading three server lists in a fixed chain and showing them as a
 * pull-to-refresh list. main_run binds the views and calls LoadNav. Each load result arrives in
 * loadHandler, whose 700 case builds the navigation grid header and calls LoadGallery, whose 600
 * case fills the gallery and calls LoadNews, whose 500 case refreshes the news adapter. The parsed
 * data lives in the shared handler, gallery_Handler and nav_Handler fields, which the adapters and
 * click listeners read by position. Network failures show a retry panel that restarts the chain
 * from LoadNav.
 */
package com.zalbedor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalbedor.XmlHandler.gallery_Handler;
import com.zalbedor.XmlHandler.nav_Handler;
import com.zalbedor.XmlHandler.news_main_Handler;
import com.zalbedor.adapter.GalleryAdapter;
import com.zalbedor.adapter.NewsAdapter;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.news.news_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.inLiuzhou_global;
import com.umeng.message.PushAgent;
import com.views.DetialGallery;
import com.views.DrawerView;
import com.views.PageIndicatorView;

public class MainActivity extends FragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, inLiuzhou_interface {
	protected DrawerView drawerView;

	private PullToRefreshListView mPullRefreshListView;
	ListView actualListView;

	/**
	 * Updated by onScroll with the first and last visible list positions, with the last one
	 * clamped to the item count.
	 */
	int _start_index, _end_index;
	protected SlidingMenu side_drawer;
	private int mScreenWidth = 0;

	GalleryAdapter galleryAdapter = null;
	LinearLayout galleryLinearLayout;
	TextView mGalleryText;
	PageIndicatorView mPageIndicatorView;
	DetialGallery detialGallery;
	LinearLayout waitLinearLayout;
	LinearLayout netStateConnect;
	ProgressBar netStateProgress;
	ImageView netStateTipString;
	ImageView waitImageView;

	// 用户数据
	int page = 1;
	/**
	 * Sent as the CID value in the nav, gallery and news requests and built into their cache file
	 * names.
	 */
	int cid = 99999;
	int nav_height;

	FrameLayout stateFrameLayout;
	TextView stateFrameLayout_textview;
	ImageView stateFrameLayout_imageview;

	public NewsAdapter adapter;
	PushAgent mPushAgent;

	CacheImage cacheImage;

	/**
	 * Requests the nav list for a category through CacheFile_v2. The 700 passed here matches the
	 * loadHandler case that merges the result and builds the nav header. For cid 99999 the cache
	 * name is nav_99999_page and the URL ends in Get_Nav_V3.aspx?CID=99999.
	 */
	private void LoadNav(int _cid) {
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/", this);
		String url = BaseTools.Get_httpServer_URL(this) + "Get_Nav_V3.aspx?CID="
				+ _cid;
		String CacheFile = "nav_" + _cid + "_page";
		f.Get_File(CacheFile, url, 700, 1, 1, loadHandler, nav_Handler);
	}

	/**
	 * Requests the gallery list. The 600 passed here matches the loadHandler case that fills the
	 * gallery and then starts LoadNews, so this is the second link of the chain.
	 */
	private void LoadGallery(int _cid) {
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/", this);
		String url = BaseTools.Get_httpServer_URL(this)
				+ "Get_Gallery.aspx?CID=" + _cid;
		String CacheFile = "Gallery_" + _cid + "_page";
		f.Get_File(CacheFile, url, 600, 1, 1, loadHandler, gallery_Handler);
	}

	/**
	 * Requests one page of news. Every page shares the cache name list_<cid>_page. Page 1 passes
	 * 1,1 to Get_File and later pages pass 0,0. The 500 passed here matches the loadHandler case
	 * that merges the items and refreshes the adapter.
	 */
	private void LoadNews(int _cid, int page) {
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/", this);
		String url = BaseTools.Get_httpServer_URL(this)
				+ "Get_News_List_V2.aspx?CID=" + _cid + "&Page=" + page;
		String CacheFile = "list_" + _cid + "_page";
		if (page == 1) {
			f.Get_File(CacheFile, url, 500, 1, 1, loadHandler, handler);
		} else {
			f.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
		}
	}

	/**
	 * init must run before LoadNav, because the result cases in loadHandler use the list, the
	 * adapter and the state views that init binds.
	 */
	public void main_run() {
		init();
		LoadNav(cid);
	}

	/**
	 * Receives every async result on the UI thread. Cases 200, 201, 555 and 111 deliver images.
	 * Cases 700, 600 and 500 deliver nav, gallery and news data in that order, because each data
	 * case starts the next request.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				cache_main _cache = (cache_main) msg.obj;
				// The image view's tag holds the URL it currently wants. A result whose URL no
				// longer matches is dropped, so a recycled row never shows a stale picture.
				String imageUrlTag = (String) _cache.imageview.getTag();
				if (imageUrlTag.equals(_cache.url)) {
					if (_cache.bitmap == null) {
						_cache.imageview.setImageDrawable(getResources()
								.getDrawable(R.drawable.ico_small));
					} else {
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}

			}
				break;
			case 201:
				// 用于广告显示
				cache_main _cache_ad = (cache_main) msg.obj;
				_cache_ad.imageview.setImageBitmap(_cache_ad.bitmap);
				break;
			case 555: {
				cache_main _cache = (cache_main) msg.obj;
				String imageUrlTag = (String) _cache.imageview.getTag();
				if (imageUrlTag.equals(_cache.url)) {
					if (_cache.bitmap == null) {
						_cache.imageview.setImageResource(R.drawable.ico_small);
					} else {
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}

			}
				break;
			// Same tag check as 200, but a missing bitmap hides the view instead of showing a
			// placeholder.
			case 111: {
				cache_main _cache = (cache_main) msg.obj;
				String imageUrlTag = (String) _cache.imageview.getTag();
				if (imageUrlTag.equals(_cache.url)) {
					if (_cache.bitmap == null) {
						_cache.imageview.setVisibility(View.GONE);
					} else {
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}
			}
				break;
			// In each data case, arg2 picks the status display: -1 shows the retry panel, 0 shows
			// the network-down tip, and other values hide the tip. arg1 of -1 means no usable
			// data.
			case 500:
				mPullRefreshListView.onRefreshComplete();
				if (msg.obj != null)
					handler.ADD_Object(msg.obj);
				switch (msg.arg2) {
				case -1:
					reload(0);
					break;
				case 0:
					show_tips("网络中断，请检查网络设置！", null);
					break;
				default:
					show_tips(null, null);
					break;
				}
				Log.v("msg.arg1msg.arg1msg.arg1msg.arg1",
						String.format("%d", handler.news.news.size()));
				Log.v("msg.arg1msg.arg1msg.arg1msg.arg1",
						String.format("%d", msg.arg2));
				// Clearing isLoad lets the scroll listener request the next page again. It stays 1
				// while a page request is outstanding, which blocks duplicate page loads.
				if (msg.arg1 != -1) {
					isLoad = 0;
					Log.v("aaaaaaaaaaaaaaaaaaaaaaa", "111111111111111111");
					if (adapter != null) {
						Log.v("aaaaaaaaaaaaaaaaaaaaaaa", "222222222222222222222222");
						adapter.notifyDataSetChanged();
					}
					hide_waiting();
				} else {
					// With arg1 -1 and arg2 999, the waiting image switches to the not-found
					// picture.
					if(msg.arg2 == 999 && waitImageView != null)
					{
						waitImageView.setImageResource(com.zalbedor.inLiuzhou.R.drawable.nofound);
					}
				}
				if (handler.my_bundle_main != null)
					show_tips(handler.my_bundle_main.subject,
							handler.my_bundle_main);
				break;
			case 700:
				if (msg.obj != null)
					nav_Handler.ADD_Object(msg.obj);
				switch (msg.arg2) {
				case -1:
					reload(1);
					break;
				case 0:
					show_tips("网络中断，请检查网络设置！", null);
					break;
				default:
					show_tips(null, null);
					break;
				}
				
				// The header is built only once, because galleryLinearLayout stays null until this
				// block runs. Later 700 results skip it and go on to LoadGallery.
				if (msg.arg1 != -1 && galleryLinearLayout == null) {
					LayoutInflater inflater = LayoutInflater
							.from(MainActivity.this);
					View view = inflater.inflate(R.layout.mainnav, null);
					galleryLinearLayout = ((LinearLayout) view
							.findViewById(R.id.galleryLinearLayout));
					mPageIndicatorView = ((PageIndicatorView) view
							.findViewById(R.id.pageView));
					detialGallery = ((DetialGallery) view
							.findViewById(R.id.gallery));
					// The indicator width is a fraction of the screen width: 1080 px / 67.5 gives
					// 16.
					mPageIndicatorView
							.init_width((int) (BaseTools
									.getWindowsWidth(MainActivity.this) / 67.5));

					LinearLayout indexNavLinearLayout = (LinearLayout) view
							.findViewById(R.id.indexNavLinearLayout);
					LinearLayout NavLinearLayout = null;
					// Sizes are derived from the screen width. For 1080 px, one grid row is 207 px
					// (1080/5.2), an icon is 124 px (60% of that), the text is 41 px (a third of
					// the icon), and the text view is 49 px high (41 × 1.2). This local value is
					// separate from the field of the same name.
					int nav_height = (int) (BaseTools
							.getWindowsWidth(MainActivity.this) / 5.2);
					
					int nav_imageView_height = (int) (nav_height * 0.6);
						
					
					BaseTools.SetLayoutParams(indexNavLinearLayout, -1, -2,
							Gravity.CENTER, nav_imageView_height/8, -1, -1, -1);
					ViewGroup.LayoutParams nav_imageView_param = BaseTools
							.CreateLayoutParams(-1, -1, nav_imageView_height,
									-1, -1, -1, -1);
					
					int nav_textView_height = nav_imageView_height/3;

					if (nav_Handler.nav.size() != 0) {
						for (int i = 0; i < nav_Handler.nav.size(); i++) {
							View nav_item = inflater.inflate(R.layout.nav_item,
									null);
							ImageView nav_ImageView = (ImageView) nav_item
									.findViewById(R.id.nav_ImageView);
							nav_ImageView.setLayoutParams(nav_imageView_param);

							// The index stored in the tag lets nav_listen find this item's entry
							// in nav_Handler.nav.
							nav_item.setTag(i);
							Bitmap bitmap = cacheImage
									.LoadBitmap(nav_Handler.nav.get(i).picString);
							// Icons already in the image cache are set at once. Otherwise the URL
							// goes in the tag so the 200 case can check it when the download
							// returns.
							if (bitmap == null) {
								nav_ImageView.setTag(nav_Handler.nav.get(i).picString);
								cacheImage.Get_PicString(
										nav_Handler.nav.get(i).picString,
										nav_ImageView, loadHandler);
							} else {
								nav_ImageView.setImageBitmap(bitmap);
							}

							TextView nav_TextView = (TextView) nav_item
									.findViewById(R.id.nav_TextView);
							nav_TextView.getLayoutParams().height = (int)( (double)nav_textView_height * 1.2);
							nav_TextView
									.setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											nav_textView_height);
							nav_TextView
									.setText(nav_Handler.nav.get(i).subject);

							nav_item.setOnTouchListener(nav_listen);

							// Starts a new horizontal row at every fourth item, so items 0–3 share
							// a row, 4–7 the next, and so on.
							if (i % 4 == 0) {
								NavLinearLayout = BaseTools
										.CreateLinearLayout(MainActivity.this,
												LinearLayout.HORIZONTAL);
								BaseTools.SetLayoutParams(NavLinearLayout, -1,
										nav_height, Gravity.CENTER, -1, -1, -1,
										-1);
								indexNavLinearLayout
										.addView(NavLinearLayout);
							}

							ViewGroup.LayoutParams param = BaseTools
									.CreateLayoutParams(1, -1, -1, -1, -1, -1,
											-1);
							nav_item.setLayoutParams(param);

							NavLinearLayout.addView(nav_item);
						}

						// Pads the last row with invisible items so it holds four cells like the
						// full rows. For example, 6 items leave 2 in the last row, so 2 blanks are
						// added.
						int lostnum = nav_Handler.nav.size() % 4;
						if (lostnum != 0) {
							for (int i = 0; i < 4 - lostnum; i++) {
								View nav_item = inflater.inflate(
										R.layout.nav_item, null);
								ViewGroup.LayoutParams param = BaseTools
										.CreateLayoutParams(1, -1, -1, -1, -1,
												-1, -1);
								nav_item.setLayoutParams(param);
								nav_item.setVisibility(View.INVISIBLE);
								NavLinearLayout.addView(nav_item);
							}
						}

					} else {
						indexNavLinearLayout.setVisibility(View.GONE);
					}

					// The header is added before setAdapter and is not selectable, so taps on it
					// do not reach the item click listener.
					actualListView.addHeaderView(view, null, false);
					actualListView.setAdapter(adapter);
				}
				LoadGallery(cid);
				break;
			case 600:
				if (msg.obj != null)
					gallery_Handler.ADD_Object(msg.obj);
				switch (msg.arg2) {
				case -1:
					reload(2);
					break;
				case 0:
					show_tips("网络中断，请检查网络设置！", null);
					break;
				case 1:
					show_tips(null, null);
					break;
				}

				// detialGallery is non-null only after the 700 header block has run, so a missing
				// header skips gallery setup. The next step, LoadNews, still runs.
				if (msg.arg1 != -1 && detialGallery != null) {
					if (gallery_Handler.gallery.size() != 0) {
						mPageIndicatorView.setTotalPage(gallery_Handler.gallery
								.size());
						// The gallery is the full screen width, and its height is width / 3.2,
						// which is 337 px for 1080.
						galleryAdapter = new GalleryAdapter(MainActivity.this,
								gallery_Handler.gallery,
								BaseTools.getWindowsWidth(MainActivity.this),
								(int) (BaseTools
										.getWindowsWidth(MainActivity.this) / 3.2),
								loadHandler, mGalleryText, mPageIndicatorView,
								detialGallery);
						detialGallery.setAdapter(galleryAdapter);
						detialGallery.setSpacing(3);
						detialGallery.init(gallery_Handler.gallery.size());

						detialGallery
								.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// An entry whose nID is -1 has no target, so taps on it
										// are ignored. Otherwise its act class is opened with the
										// entry's fields as extras.
										if (gallery_Handler.gallery.get(position).nID != -1) {
											Intent it = new Intent();
											it.setClassName(
													MainActivity.this,
													gallery_Handler.gallery
															.get(position).act);
											Bundle bundle = new Bundle();
											bundle.putInt("nID",
													gallery_Handler.gallery
															.get(position).nID);
											bundle.putString("nString",
													gallery_Handler.gallery
															.get(position).nString);
											bundle.putString("nURL",
													gallery_Handler.gallery
															.get(position).nURL);
											bundle.putString("nPic",
													gallery_Handler.gallery
															.get(position).nPic);
											it.putExtras(bundle);
											startActivity(it);
										}
									}
								});

						// Running is called only after the adapter and item count are set on the
						// gallery.
						detialGallery.Running();
					} else {
						galleryLinearLayout.setVisibility(View.GONE);
					}
				}

				LoadNews(cid, page);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 创建nav监听
	View.OnTouchListener nav_listen = new View.OnTouchListener() {
		ImageView _v;

		// Dims the icon on press and restores it on release or cancel. Navigation happens only on
		// a real release. Returning true consumes the press, so the view keeps receiving the rest
		// of the gesture, including the release.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			_v = ((ImageView) v.findViewById(R.id.nav_ImageView));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_v.setAlpha(200);
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				_v.setAlpha(255);
				if (event.getAction() != MotionEvent.ACTION_CANCEL) {
					int position = (Integer) v.getTag();
					// nID -1 marks an item with no target. nID 0 also finishes this screen after
					// starting the target.
					if (nav_Handler.nav.get(position).nID != -1) {
						Intent it = new Intent();
						it.setClassName(MainActivity.this,
								nav_Handler.nav.get(position).act);
						Bundle bundle = new Bundle();
						bundle.putInt("nID", nav_Handler.nav.get(position).nID);
						bundle.putString("nString",
								nav_Handler.nav.get(position).nString);
						bundle.putString("nPic",
								nav_Handler.nav.get(position).nPic);
						it.putExtras(bundle);
						startActivity(it);
						if (nav_Handler.nav.get(position).nID == 0) {
							finish();
						}
					}
				}
			}
			return true;
		}
	};

	/**
	 * These three hold the parsed news, gallery and nav data that loadHandler merges into and that
	 * the adapters and click listeners read.
	 */
	news_main_Handler handler = new news_main_Handler();
	gallery_Handler gallery_Handler = new gallery_Handler();
	nav_Handler nav_Handler = new nav_Handler();
	/**
	 * 1 while a next-page request is outstanding, 0 otherwise. It is set by the scroll listener
	 * and cleared by the 500 case.
	 */
	int isLoad = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The image cache is created first, because the adapters and listeners built later read
		// this field.
		cacheImage = new CacheImage("/cacheImage/", this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		new inLiuzhou_global().init(this, this);

		initSlidingMenu();

		RestTools t = new RestTools();
		t.restTopSize(this, side_drawer, "在柳州", 1, 10, -1, -1);

	}

	private void init() {
		waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView)findViewById(R.id.waitImageView);
		netStateConnect = (LinearLayout) findViewById(R.id.netStateConnect);
		netStateProgress = (ProgressBar) findViewById(R.id.netStateProgress);
		netStateTipString = (ImageView) findViewById(R.id.netStateTipString);
		stateFrameLayout = (FrameLayout) findViewById(R.id.stateFrameLayout);
		stateFrameLayout_textview = (TextView) findViewById(R.id.stateFrameLayout_textview);
		stateFrameLayout_imageview = (ImageView) findViewById(R.id.stateFrameLayout_imageview);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.frag_ptr_list);

		mPullRefreshListView.setOnRefreshListener(this);
		// Pull-to-refresh starts disabled. The scroll listener turns it on only when the list
		// rests near the top.
		mPullRefreshListView.setMode(Mode.DISABLED);

		actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setScrollbarFadingEnabled(true);
		actualListView.setScrollingCacheEnabled(false);
		actualListView.setCacheColorHint(0);
		actualListView.setFadingEdgeLength(0);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// cacheImage is locked while the list is moving and unlocked when scrolling stops.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					cacheImage.unlock();
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& isLoad == 0) {
						isLoad = 1;
						page++;
						Toast.makeText(MainActivity.this, "正在加载下一页!",
								Toast.LENGTH_SHORT).show();
						LoadNews(cid, page);
					} else {
						// Pull-down is enabled only when the first visible position is 0 or 1, so
						// the gesture cannot start from the middle of the list.
						if (view.getFirstVisiblePosition() <= 1) {
							mPullRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
						} else {
							mPullRefreshListView.setMode(Mode.DISABLED);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					cacheImage.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					cacheImage.lock();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_start_index = firstVisibleItem;
				// Example: first 3 with 5 visible gives 7, which is clamped to 5 when the total is
				// 6.
				_end_index = firstVisibleItem + visibleItemCount - 1;
				if (_end_index >= totalItemCount) {
					_end_index = totalItemCount - 1;
				}
			}
		});

		// The adapter is given the list that news_main_Handler fills, so notifyDataSetChanged in
		// the 500 case is enough to show newly merged items.
		adapter = new NewsAdapter(MainActivity.this, handler.news.news,
				loadHandler);
		actualListView.setDividerHeight(0);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent();

						Bundle bundle = new Bundle();
						// The offset of 2 skips the header rows ahead of the news items, so
						// position 2 is list index 0. Items with an open_class go to that class.
						// Others open news_info with the cached 150-size thumbnail.
						if (handler.news.news.get((int) position - 2).open_class != null) {
							it.setClassName(
									MainActivity.this,
									handler.news.news.get((int) position - 2).open_class);
							bundle.putInt("nID",
									handler.news.news.get((int) position - 2).nID);
							bundle.putString(
									"nURL",
									handler.news.news.get((int) position - 2).nURL);
							bundle.putString("nString",
									handler.news.news.get((int) position - 2).nString);
							bundle.putString("nPic",
									handler.news.news.get((int) position - 2).nPic);
						} else {

							it.setClass(MainActivity.this, news_info.class);
							bundle.putInt("nID",
									handler.news.news.get((int) position - 2).id);
							bundle.putString("nString",
									handler.news.news.get((int) position - 2).cidString);

							bundle.putParcelable("nObject", cacheImage
									.LoadBitmap(BaseTools
											.PicStringHelper(
													handler.news.news
															.get((int) position - 2).picString,
													150)));
							bundle.putString("picString",
									handler.news.news.get((int) position - 2).picString);
						}
						it.putExtras(bundle);
						startActivity(it);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This runs on the UI thread, so page 1 is reset and the shared list is cleared there.
			// The adapter is told of the clear at once and refreshed again when the 500 result arrives.
			page = 1;
			handler.news.news.clear();
			adapter.notifyDataSetChanged();
			LoadNews(cid, page);
			super.onPostExecute(result);
		}
	}

	protected void initSlidingMenu() {
		drawerView = new DrawerView(this);
		side_drawer = drawerView.initSlidingMenu(1);
	}

	/**
	 * Request code 1 returns a photo in the "photo" extra. Missing extras pass null on to
	 * drawerView.res_user.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			Bundle extras = data.getExtras();
			Bitmap photo = null;
			if (extras != null) {
				photo = extras.getParcelable("photo");
			}
			drawerView.res_user(photo);
		}
	}

	/**
	 * Back opens the side menu if it is closed. If the menu is already open, back asks whether to
	 * quit: "取消" only dismisses the dialog, and "确定" ends the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (side_drawer.isMenuShowing()) {
				new AlertDialog.Builder(MainActivity.this).setTitle("退出系统")
						.setMessage("您确认要退出在柳州吗？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						}).show();
			} else {
				side_drawer.toggle();

			}
			return false;

		}
		return false;

	}

	@Override
	public void reload(int val) {
		netStateTipString.setVisibility(View.VISIBLE);
		netStateProgress.setVisibility(View.GONE);
		waitLinearLayout.setVisibility(View.GONE);
		netStateConnect.setVisibility(View.VISIBLE);

		netStateConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netStateTipString.setVisibility(View.GONE);
				netStateProgress.setVisibility(View.VISIBLE);

				LoadNav(cid);
			}
		});
	}

	@Override
	public void show_tips(String _s, final bundle_main openURL) {
		if (_s == null) {
			stateFrameLayout.setVisibility(View.GONE);
		} else {
			stateFrameLayout.setVisibility(View.VISIBLE);
			stateFrameLayout_textview.setText(_s);
			if (openURL != null) {
				stateFrameLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						if (openURL.act != null) {
							it.setClassName(MainActivity.this, openURL.act);
							bundle.putInt("nID", openURL.nID);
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
	public void hide_waiting() {
		if (netStateConnect.getVisibility() == View.VISIBLE) {
			netStateConnect.setVisibility(View.GONE);
		}
		if (waitLinearLayout.getVisibility() == View.VISIBLE) {
			waitLinearLayout.setVisibility(View.GONE);
		}
	}
}
