/*
 * Shows a paged list of board posts in a pull-to-refresh list and opens a post's detail screen
 * when a row is tapped. The flow runs from main_run or comm_rest, which pick the board and query,
 * to LoadBBS, which builds the list URL and hands it to CacheFile_v2.Get_File. Results come back
 * on loadHandler as message 500 and are appended through transfer_main_Handler. The adapter reads
 * that handler's post list directly, so a list change shows only after notifyDataSetChanged.
 * Images arrive on the same loadHandler as messages 111, 200, 201 and 555, and the scroll listener
 * drives paging and the pull mode.
 */
package com.zalbedor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalbedor.XmlHandler.transfer_main_Handler;
import com.zalbedor.adapter.BBSAdapter;
import com.zalbedor.adapter.GalleryAdapter;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.bbs.bbs_info;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.news_main;
import com.zalbedor.model.user_post_board;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.inLiuzhou_global;
import com.zalbedor.tools.md5;
import com.views.DetialGallery;
import com.views.PageIndicatorView;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Also implements inLiuzhou_interface, whose show_tips, reload, hide_waiting and main_run are the
 * callbacks used around loading.
 */
public class BBSFragment extends Fragment implements
		OnRefreshListener<ListView>, inLiuzhou_interface {

	private PullToRefreshListView mPullRefreshListView;

	private int mScreenWidth = 0;

	ArrayList<ImageView> ImageViewList;
	GalleryAdapter galleryAdapter = null;
	DetialGallery gallery = null;
	/**
	 * Page number sent as Page in the request; it starts at 1 and the scroll listener increments
	 * it for each further page.
	 */
	int page = 1;
	public BBSAdapter adapter;

	LinearLayout waitLinearLayout;
	ImageView waitImageView;
	/**
	 * First and last visible list positions, kept up to date by onScroll; the last is clamped to
	 * the final position.
	 */
	int _start_index;
	int _end_index;
	int userID;

	/* TIP VIEW */
	LinearLayout netStateConnect;
	ProgressBar netStateProgress;
	ImageView netStateTipString;
	TextView mGalleryText;
	LinearLayout galleryLinearLayout;
	FrameLayout stateFrameLayout;
	ImageView stateFrameLayout_imageview;
	TextView stateFrameLayout_textview;
	PageIndicatorView mPageIndicatorView;

	protected SlidingMenu side_drawer;
	String searchString;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// On becoming visible with nothing loaded, the fragment restarts from page 1; otherwise it
		// only posts a refresh so the existing rows are redrawn.
		if (isVisibleToUser) {
			if (handler.transfer == null
					|| handler.transfer.transfer.size() == 0) {
				if (waitLinearLayout != null
						&& waitLinearLayout.getVisibility() == View.GONE)
					waitLinearLayout.setVisibility(View.VISIBLE);
				page = 1;
				LoadBBS(cid, sid, userID, page, searchString);
			} else {
				// obtainMessage leaves what at 0, so this message reaches case 0 of loadHandler;
				// arg1 is not read there.
				Message msg = loadHandler.obtainMessage();
				msg.arg1 = 0;
				msg.sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	CacheImage cacheImage;

	/**
	 * Runs every UI update for this fragment on the thread that created it, so the loaders can
	 * post results without touching views themselves.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化
				if (handler.transfer.transfer.size() != 0) {
					hide_waiting();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				break;
			// Page-load result: obj holds the parsed data, arg1 == -1 marks a load that produced
			// no rows, and arg2 selects the status tip.
			case 500:
				mPullRefreshListView.onRefreshComplete();

				if (msg.obj != null)
					handler.ADD_Object(msg.obj);

				switch (msg.arg2) {
				// arg2 of -1 shows the tap-to-retry panel, arg2 of 0 shows the network-down text,
				// and any other value hides the tip banner.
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

				if (msg.arg1 != -1) {
					// Clearing isLoad lets the next scroll to the bottom request another page.
					// With more than 3 rows pull is disabled, because paging is done by scrolling;
					// with 3 or fewer, pull-up stays available to fetch more.
					isLoad = 0;
					if (adapter != null) {
						if (handler.transfer.transfer.size() > 3)
							mPullRefreshListView.setMode(Mode.DISABLED);
						else
							mPullRefreshListView
									.setMode(Mode.PULL_UP_TO_REFRESH);
						adapter.notifyDataSetChanged();
					}
					hide_waiting();
				} else {
					if (msg.arg2 == 999 && waitImageView != null)
						waitImageView.setImageResource(R.drawable.nofound);
				}

				// A bundle_main supplied with the response replaces the tip with its subject and
				// makes the banner open that bundle's target.
				if (handler.my_bundle_main != null)
					show_tips(handler.my_bundle_main.subject,
							handler.my_bundle_main);

				break;
			case 111:
				// Image results carry the target ImageView and its URL; the tag check drops
				// bitmaps for a view that has since been given a different URL.
				cache_main _cache = (cache_main) msg.obj;
				String imageUrlTag = (String) _cache.imageview.getTag();
				if (imageUrlTag.equals(_cache.url)) {
					if (_cache.bitmap == null)
						_cache.imageview.setVisibility(View.GONE);
					else
						_cache.imageview.setImageBitmap(_cache.bitmap);
				}
				break;
			case 200:
				// Used for the header ad image and for list images; a failed download falls back
				// to the ico drawable instead of hiding the view.
				cache_main _cache_ListViewImage = (cache_main) msg.obj;
				String imageUrlTag_ListViewImage = (String) _cache_ListViewImage.imageview
						.getTag();
				if (imageUrlTag_ListViewImage
						.equals(_cache_ListViewImage.url)) {
					if (_cache_ListViewImage.bitmap == null)
						_cache_ListViewImage.imageview.setImageDrawable(getResources().getDrawable(R.drawable.ico));
					else
						_cache_ListViewImage.imageview
								.setImageBitmap(_cache_ListViewImage.bitmap);
				}
				break;
			case 201:
				// Sets the bitmap with no tag check, so the target view is assumed not to be
				// reused for another URL.
				cache_main _cache_ListView_Ad = (cache_main) msg.obj;
				_cache_ListView_Ad.imageview
						.setImageBitmap(_cache_ListView_Ad.bitmap);

				break;

			case 555:
				cache_main _cache_temp = (cache_main) msg.obj;
				String imageUrlTag_temp = (String) _cache_temp.imageview
						.getTag();
				if (imageUrlTag_temp.equals(_cache_temp.url)) {
					if (_cache_temp.bitmap == null)
						_cache_temp.imageview.setImageDrawable(getResources().getDrawable(R.drawable.ico));
					else
						_cache_temp.imageview.setImageBitmap(_cache_temp.bitmap);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Owns the post list shown by the adapter; ADD_Object appends parsed results and clear()
	 * empties it before a reload.
	 */
	transfer_main_Handler handler = new transfer_main_Handler();
	bundle_main _bundle_main = null;
	/**
	 * Paging guard: 1 while a next-page request is outstanding, 0 otherwise.
	 */
	int isLoad = 0;

	/**
	 * Board ids sent as cid and sid; a top-level board uses its own ID as cid with sid -1, and a
	 * sub-board sends its parent as cid and itself as sid.
	 */
	int cid;
	int sid;
	int announceID;

	private void LoadBBS(int cid, int sid, int userID, int page,
			String _searchString) {

		String url;
		// The cache name is "bbs_list_" plus the MD5 of the full URL, so each board, page, user
		// and search combination gets its own entry.
		CacheFile_v2 cacheFile = new CacheFile_v2("/CacheFile/", getActivity());
		String CacheFile;
		if (_searchString == null)
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_BBS_List.aspx?cid=" + cid + "&sid=" + sid + "&Page="
					+ page + "&eUserID=" + userID + "&announceID=" + announceID;
		else
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_BBS_List.aspx?cid=" + cid + "&sid=" + sid + "&Page="
					+ page + "&eUserID=" + userID + "&announceID=" + announceID
					+ "&s=" + URLEncoder.encode(_searchString);

		CacheFile = "bbs_list_" + md5.Md5(url);

		// Page 1 and later pages pass different flag pairs to Get_File; both report back as
		// message 500 on loadHandler.
		if (page == 1)
			cacheFile.Get_File(CacheFile, url, 500, 1, 1, loadHandler, handler);
		else
			cacheFile.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// cacheImage must exist before init runs, because the scroll listener and the header ad
		// both use it.
		cacheImage = new CacheImage("/CacheImage/", getActivity());
		super.onCreate(savedInstanceState);
		// init supplies the bundle_main that Get_Param fills and that the header and open_Intent
		// read; it must not be null by the time onCreateView runs.
		_bundle_main = new inLiuzhou_global().init(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);

		init(view);
		return view;
	}

	/**
	 * Wraps the text in a SpannableString with no spans applied.
	 */
	private Spannable Get_Text_Spannable(String _instr) {
		String tip = "";

		tip += _instr;
		Spannable WordtoSpan = new SpannableString(tip);
		return WordtoSpan;
	}

	private void init(View rootview) {
		waitLinearLayout = (LinearLayout) rootview
				.findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) rootview.findViewById(R.id.waitImageView);
		netStateConnect = (LinearLayout) rootview
				.findViewById(R.id.netStateConnect);
		netStateProgress = (ProgressBar) rootview
				.findViewById(R.id.netStateProgress);
		netStateTipString = (ImageView) rootview
				.findViewById(R.id.netStateTipString);
		stateFrameLayout = (FrameLayout) rootview
				.findViewById(R.id.stateFrameLayout);
		stateFrameLayout_textview = (TextView) rootview
				.findViewById(R.id.stateFrameLayout_textview);
		stateFrameLayout_imageview = (ImageView) rootview
				.findViewById(R.id.stateFrameLayout_imageview);

		mPullRefreshListView = (PullToRefreshListView) rootview
				.findViewById(R.id.frag_ptr_list);
		mPullRefreshListView.setOnRefreshListener(this);
		// Pull starts disabled; the scroll listener and the load results switch the mode later.
		mPullRefreshListView.setMode(Mode.DISABLED);

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setScrollbarFadingEnabled(true);
		actualListView.setScrollingCacheEnabled(false);
		actualListView.setCacheColorHint(0);
		actualListView.setFadingEdgeLength(0);
		actualListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// Fling and touch scrolling lock image loading, and idle unlocks it, so downloads
				// wait until the list settles.
				case OnScrollListener.SCROLL_STATE_FLING:
					cacheImage.lock();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					cacheImage.unlock();
					// getCount includes header rows, so this compares against the last adapter
					// position. isLoad stops a second request for the same page while the first is
					// in flight.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& isLoad == 0) {
						isLoad = 1;
						page++;
						Toast.makeText(getActivity(), "正在加载下一页!", 0)
								.show();
						LoadBBS(cid, sid, userID, page, searchString);
					} else if (view.getFirstVisiblePosition() <= 1){
						mPullRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					} else {
						mPullRefreshListView.setMode(Mode.DISABLED);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					cacheImage.lock();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_start_index = firstVisibleItem;
				// Example: firstVisibleItem 5, visibleItemCount 8 and totalItemCount 10 give 12,
				// which is clamped to 9.
				_end_index = firstVisibleItem + visibleItemCount - 1;

				if (_end_index >= totalItemCount)
					_end_index = totalItemCount - 1;

			}
		});

		actualListView.setLongClickable(true);

		actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					View view, final int position, long id) {

				Log.v("aaaaaaaaaaaaaa", String.format("%d", position));

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("操作");
				// The dialog offers "查看" (view) and "删除" (delete); only the first choice has an
				// action.
				String[] cities = { "查看", "删除" };
				builder.setItems(cities, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the first two list positions are header views
						if (which == 0 && position - 2 >= 0) {
							open_Intent(position - 2);
						}
					}
				});
				builder.show();
				return true;
			}
		});

		/* add header view */
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.singlenav, null);

		LinearLayout ADLinearLayout = (LinearLayout) view
				.findViewById(R.id.ADLinearLayout);
		LinearLayout InStrLinearLayout = (LinearLayout) view
				.findViewById(R.id.InStrLinearLayout);

		if (_bundle_main == null)
			Log.v("_bundle_main_bundle_main_bundle_main_bundle_main",
					"nullnull");
		else
			Log.v("_bundle_main_bundle_main_bundle_main_bundle_main",
					"11111111111111111");

		// The ad row is shown only when nPic contains "http". Get_Param sets a missing picture to
		// "none", so that case hides the row.
		if (_bundle_main.nPic.indexOf("http") == -1) {
			ADLinearLayout.setVisibility(View.GONE);
		} else {
			ADLinearLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams ADLinearLayout_param = BaseTools
					.CreateLayoutParams(-1, -1, mScreenWidth / 5, -1, -1, -1, -1);
			ADLinearLayout.setLayoutParams(ADLinearLayout_param);
			ImageView AD_ImageView = (ImageView) view
					.findViewById(R.id.AD_ImageView);
			// The URL tag lets case 200 of loadHandler confirm the view still wants this image.
			AD_ImageView.setTag(_bundle_main.nPic);
			AD_ImageView.setScaleType(ScaleType.FIT_XY);
			cacheImage.Get_PicString(_bundle_main.nPic, AD_ImageView, 200,
					loadHandler);
		}

		// A null nString, which is the case when nString had no "subject|text" split, hides the
		// intro text row.
		if (_bundle_main.nString == null) {
			InStrLinearLayout.setVisibility(View.GONE);
		} else {
			if (_bundle_main.nString != "") {
				InStrLinearLayout.setVisibility(View.VISIBLE);
				TextView InStr_textview = (TextView) view
						.findViewById(R.id.InStr_textview);
				// Text size in pixels is a twentieth of the window width; for example, 720 px
				// gives 36 px.
				InStr_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseTools
						.getWindowsWidth(getActivity()) / 20);
				InStr_textview
						.setText(Get_Text_Spannable(_bundle_main.nString));
			}
		}

		actualListView.addHeaderView(view);
		/* end header view */

		adapter = new BBSAdapter(getActivity(), handler.transfer.transfer,
				loadHandler, 0);
		adapter.announceID = announceID;
		actualListView.setAdapter(adapter);
		actualListView.setDividerHeight(0);

		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the list position to a data index; for example, position 2 opens item 0.
				if (position - 2 >= 0)
					open_Intent(position - 2);
			}
		});

	}

	/**
	 * position is an index into handler.transfer.transfer, already shifted past the header rows.
	 */
	private void open_Intent(int position) {
		Intent it = new Intent();
		it.setClass(getActivity(), bbs_info.class);
		Bundle bundle = new Bundle();
		// A nonzero fid is sent as nID in place of the row's own id.
		if (handler.transfer.transfer.get(position).fid == 0)
			bundle.putInt("nID", handler.transfer.transfer.get(position).id);
		else
			bundle.putInt("nID", handler.transfer.transfer.get(position).fid);
		bundle.putString("nString", _bundle_main.subject);
		news_main news_Config = new news_main();
		news_Config.id = handler.transfer.transfer.get(position).id;
		// The subject sent on is "subject:content", or only the content when the row has no
		// subject.
		if (handler.transfer.transfer.get(position).subject == null)
			news_Config.subject = handler.transfer.transfer.get(position).bbsContent;
		else
			news_Config.subject = handler.transfer.transfer.get(position).subject
					+ ":"
					+ handler.transfer.transfer.get(position).bbsContent;
		// The first attached picture becomes the icon URL; a post without pictures sends "none".
		if (handler.transfer.transfer.get(position).bbs_pic.size() > 0)
			news_Config.icoURL = handler.transfer.transfer.get(position).bbs_pic
					.get(0).picString;
		else
			news_Config.icoURL = "none";

		bundle.putSerializable("news_Config", news_Config);
		it.putExtras(bundle);

		startActivity(it);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetDataTask().execute();
	}

	/**
	 * The background step does nothing; onPostExecute does the reload on the UI thread once the
	 * pull gesture has been handed off.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Starts over from page 1 with an emptied list, so a refresh replaces the rows instead
			// of appending to them.
			page = 1;
			handler.transfer.transfer.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			LoadBBS(cid, sid, userID, page, searchString);
			super.onPostExecute(result);
		}
	}

	private void Get_Param() {

		Bundle args = getArguments();
		// Each value falls back to a default when the fragment was created without arguments.
		userID = args != null ? args.getInt("UserID", 0) : 0;
		announceID = args != null ? args.getInt("announceID", 0) : 0;
		searchString = args != null ? args.getString("searchString") : null;
		_bundle_main.nID = args != null ? args.getInt("nID") : 0;
		_bundle_main.nPic = args != null ? args.getString("nPic") : null;

		if (_bundle_main.nPic == null)
			_bundle_main.nPic = "none";
		String _nString = args != null ? args.getString("nString") : null;
		if (_nString == null)
			_nString = "在柳州";
		if (_nString.isEmpty())
			_nString = "在柳州";

		// "A|B" gives subject A and intro text B. Any other split count keeps the whole string as
		// the subject; for example, "A|" splits to one part, so the subject stays "A|".
		if (_nString.indexOf("|") == -1)
			_bundle_main.subject = _nString;
		else {
			String[] _s = _nString.split("\\|");
			if (_s.length == 2) {
				_bundle_main.subject = _s[0];
				_bundle_main.nString = _s[1];
			} else
				_bundle_main.subject = _nString;
		}

		_bundle_main.nURL = args != null ? args.getString("nURL") : null;
		if (_bundle_main.nURL == null)
			_bundle_main.nURL = "none";

	}

	@Override
	public void main_run() {

		// Get_Param has to run first, since the board lookup below uses the nID it stores.
		Get_Param();
		Log.v("_bundle_main.nID_bundle_main.nID_bundle_main.nID_bundle_main.nID",
				String.format("%d", _bundle_main.nID));
		user_post_board _user_post_board = BaseTools.Get_Board(_bundle_main.nID);
		// A board with fid 0 is top-level and is queried by its own ID; a board with a nonzero fid
		// sends the parent as cid and itself as sid.
		if(_user_post_board.fid==0)
		{
			cid = _user_post_board.ID;
			sid = -1;
		}
		else
		{
			cid = _user_post_board.fid;
			sid = _user_post_board.ID;
		}
		LoadBBS(cid, sid, userID, page, searchString);

		mScreenWidth = BaseTools.getWindowsWidth(getActivity());

	}

	/**
	 * Switches to another board, user or search and reloads from page _page. It does nothing if
	 * the fragment is no longer attached to an activity.
	 */
	public void comm_rest(int id, int userID, int _page, String _s) {

		if (getActivity() == null)
			return;

		if (waitLinearLayout.getVisibility() == View.GONE)
			waitLinearLayout.setVisibility(View.VISIBLE);
		
		user_post_board _user_post_board = BaseTools.Get_Board(id);
		if (_user_post_board.fid == 0) {
			cid = _user_post_board.ID;
			sid = -1;
		} else {
			cid = _user_post_board.fid;
			sid = _user_post_board.ID;
		}
		searchString = _s;
		this.userID = userID;
		// The list is cleared before the request, so results for the new query are not appended
		// after the old rows; announceID is kept unchanged.
		handler.transfer.transfer.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		page = _page;
		String url;
		CacheFile_v2 cacheFile = new CacheFile_v2("/CacheFile/", getActivity());
		if (_s == null) {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_BBS_List.aspx?cid=" + cid + "&sid=" + sid + "&Page="
					+ page + "&eUserID=" + userID + "&announceID=" + announceID;
		} else {
			url = BaseTools.Get_httpServer_URL(getActivity())
					+ "Get_BBS_List.aspx?cid=" + cid + "&sid=" + sid + "&Page="
					+ page + "&eUserID=" + userID + "&announceID=" + announceID
					+ "&s=" + URLEncoder.encode(_s);
		}

		// Unlike LoadBBS, this passes an empty cache name and flag pairs of 0,1 for page 1 and 0,0
		// for later pages.
		if (_page == 1)
			cacheFile.Get_File("", url, 500, 0, 1, loadHandler, handler);
		else
			cacheFile.Get_File("", url, 500, 0, 0, loadHandler, handler);
	}

	@Override
	public void show_tips(String _s, final bundle_main openURL) {
		// A null text hides the banner. Otherwise the text is shown, and when openURL is given, a
		// tap starts the activity class named by openURL.act with its id, URL, text and picture as
		// extras.
		if (_s == null) {
			stateFrameLayout.setVisibility(View.GONE);
		} else {
			stateFrameLayout.setVisibility(View.VISIBLE);
			stateFrameLayout_textview.setText(_s);
			if (openURL != null) {
				stateFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						// Without an act class name, the tap does nothing.
						if (openURL.act != null) {
							it.setClassName(getActivity(), openURL.act);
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
	public void reload(int val) {
		// Shows the retry panel in place of the waiting view; tapping it brings back the spinner
		// and re-requests the current page with the current filters.
		netStateTipString.setVisibility(View.VISIBLE);
		netStateProgress.setVisibility(View.GONE);
		waitLinearLayout.setVisibility(View.GONE);
		netStateConnect.setVisibility(View.VISIBLE);
		netStateConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				netStateTipString.setVisibility(View.GONE);
				netStateProgress.setVisibility(View.VISIBLE);

				LoadBBS(cid, sid, userID, page, searchString);

			}
		});
	}

	@Override
	public void hide_waiting() {
		// Hides both the retry panel and the waiting view, whichever one is showing.
		if (netStateConnect.getVisibility() == View.VISIBLE)
			netStateConnect.setVisibility(View.GONE);
		if (waitLinearLayout.getVisibility() == View.VISIBLE)
			waitLinearLayout.setVisibility(View.GONE);

	}

}
