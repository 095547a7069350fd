/*
 * Shows bus data as a list in one of three modes chosen by the cid argument: lines at stations
 * near the user, a searchable station list, or a searchable line list. SetBusData gives station
 * and line lists to the two XML handler objects and builds the nearby-lines list; the adapter
 * reads that list in mode 0 and reads the handlers' lists directly in modes 1 and 2. Typing in the
 * search box passes the text and loadHandler to the matching handler, then refreshes the adapter.
 * Tapping a row opens a station or line detail activity, with extras taken from the same list the
 * row was drawn from. loadHandler handles incoming messages by scrolling to the top or by writing
 * a per-row load value, and it skips the refresh once onDestroyView has cleared the adapter.
 */
package com.zalbedor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalbedor.XmlHandler.bus_line_Handler;
import com.zalbedor.XmlHandler.bus_station_Handler;
import com.zalbedor.XmlHandler.bus_station_near_Handler;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.bus_line;
import com.zalbedor.model.bus_station;
import com.zalbedor.model.bus_station_info;
import com.zalbedor.service.views_bus_service_Station_Info;
import com.zalbedor.service.views_bus_service_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.inLiuzhou_global;

import java.util.ArrayList;
import java.util.List;

public class BusFragment extends Fragment implements inLiuzhou_interface {
	/**
	 * Nearby-lines list for mode 0, rebuilt by SetBusData. Its entries are the same objects held
	 * in the station lists passed in, so tempDistance, dir and load written through this list are
	 * also visible through those lists.
	 */
	ArrayList<bus_station_info> bus_station_info;
	CacheImage cacheImage;
	bus_station_near_Handler handler;
	public CreateAdapter adapter;
	Activity activity;
	/**
	 * Radius used by SetBusData: only stations whose distance is strictly below it contribute
	 * lines, and tempDistance is computed by subtracting from it.
	 */
	int distance = 500;
	int cid; // 0:周边 1:站点 2:路线
	int isLock;
	private static final String TAG = "BikeFragment";
	ListView list;
	bus_station_Handler handler_station = new bus_station_Handler();
	bus_line_Handler handler_line = new bus_line_Handler();
	bundle_main _bundle_main = null;

	/**
	 * Must run before a mode 0 list is drawn, because bus_station_info has no value until this
	 * method assigns it.
	 */
	public void SetBusData(List<bus_station> _bus_station,List<bus_station> _bus_base_station,
			List<bus_line> _bus_line) {
		handler_station.setData(_bus_station);
		handler_station.setBaseData(_bus_base_station);
		handler_line.setData(_bus_line);
		// 临时数据
		this.bus_station_info = new ArrayList<bus_station_info>();
		// Walks the stations in list order and keeps only the first entry seen for each busID. A
		// line that serves several nearby stations is therefore listed once, carrying the numbers
		// of the earliest such station. Each duplicate check is a linear scan of the list built so
		// far.
		for (int i = 0; i < _bus_station.size(); i++) {
			if (this.distance > _bus_station.get(i).distance) {
				for (int j = 0; j < _bus_station.get(i).bus_station_info.size(); j++) {
					boolean add_flag = true;
					for (int z = 0; z < bus_station_info.size(); z++) {
						if (this.bus_station_info.get(z).busID == _bus_station
								.get(i).bus_station_info.get(j).busID) {
							add_flag = false;
							break;
						}
					}
					if (add_flag) {
						bus_station_info _bus_station_info = _bus_station
								.get(i).bus_station_info.get(j);
						// With distance 500 and a station at 120, tempDistance becomes 380. A
						// station at 499 gives 1, and a station at 500 or more never reaches this
						// line because of the check above.
						_bus_station_info.tempDistance = this.distance
								- _bus_station.get(i).distance;
						this.bus_station_info.add(_bus_station_info);
					}
				}
			}
		}
	}

	@Override
	public void main_run() {
	}

	@Override
	public void reload(int val) {
	}

	@Override
	public void show_tips(String s, bundle_main openURL) {
	}

	@Override
	public void hide_waiting() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// list is only assigned in onCreateView, and the framework can call this before the view
		// exists, hence the null check. Each time the page becomes visible, the list scrolls back
		// to its first row.
		if (isVisibleToUser && list != null) {
			list.setSelection(0);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		cacheImage = new CacheImage("/CacheImage/", getActivity());
		Bundle bundle = getArguments();
		// Missing arguments, or arguments without a cid key, both fall back to mode 0, the
		// nearby-lines list.
		this.cid = bundle != null ? bundle.getInt("cid", 0) : 0;
		_bundle_main = new inLiuzhou_global().init(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	PullToRefreshListView mPullRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh handler is created for each view; LoadBusState passes it to
		// CacheFile_v2.Get_File together with loadHandler.
		this.handler = new bus_station_near_Handler();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.bus_fragment, null);
		adapter = new CreateAdapter(getActivity());
		list = (ListView) view.findViewById(R.id.list);

		EditText search_txt = (EditText) view.findViewById(R.id.search_txt);
		// Mode 0 has no search, so the whole search bar is hidden; the other modes only change the
		// hint text.
		if (this.cid == 0) {
			((RelativeLayout) view.findViewById(R.id.search_txt_RelativeLayout))
					.setVisibility(View.GONE);
		} else {
			if (this.cid == 1) {
				search_txt.setHint("请输入站点名");
			} else if (this.cid == 2) {
				search_txt.setHint("请输入线路名");
			}
		}
		// All sizes scale with the window width. For a 1080 px wide window: split is 24, the
		// search box is 1080 - 48 = 1032, and the icon is 1032 / 7 = 147. The left padding is
		// (int)(1032 / 6.25) = 165, and the text size is 1032 / 16 = 64 px.
		int search_txt_split = BaseTools.getWindowsWidth(getActivity()) / 45;
		int search_txt_width = BaseTools.getWindowsWidth(getActivity())
				- (search_txt_split * 2);
		int ico_width = search_txt_width / 7;
		RelativeLayout.LayoutParams search_txtLayoutParams = (RelativeLayout.LayoutParams) BaseTools
				.CreateLayoutParams(2,
						ViewGroup.LayoutParams.MATCH_PARENT, search_txt_width, ico_width,
						search_txt_split, search_txt_split, search_txt_split,
						ViewGroup.LayoutParams.MATCH_PARENT);

		search_txt.setLayoutParams(search_txtLayoutParams);
		search_txt.setPadding((int) (search_txt_width / 6.25), 0, 0, 0);
		search_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, search_txt_width / 16);
		// 加放大镜图片
		ImageView search_txt_imageView = (ImageView) view
				.findViewById(R.id.search_txt_imageView);
		RelativeLayout.LayoutParams search_txt_imageView_param = (RelativeLayout.LayoutParams) search_txt_imageView
				.getLayoutParams();
		search_txt_imageView_param.width = ico_width;
		search_txt_imageView_param.height = ico_width;
		search_txt_imageView.setScaleType(ImageView.ScaleType.CENTER);

		/* 当前页的EditText发生变化的监听器 */
		TextWatcher search_txtTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mode 0 has no filter to run, but the adapter is still refreshed on every
				// keystroke.
				if (cid != 0) {
					if (cid == 1) {
						handler_station.rest(search_txt.getText().toString(),
								loadHandler);
					} else if (cid == 2) {
						handler_line.rest(search_txt.getText().toString(),
								loadHandler);
					}
				}
				adapter.notifyDataSetChanged();
			}
		};
		// 将当前页的EditText加监听器
		search_txt.addTextChangedListener(search_txtTextWatcher);

		list.setBackgroundColor(Color.parseColor("#f3f3f3"));
		list.setScrollingCacheEnabled(true);
		list.setCacheColorHint(0x00000000);
		// 为封装的ListView创建适配器
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// position indexes the same list that getCount uses for the current mode, so the
				// extras come from the row that was tapped.
				if (cid == 1) {
					Intent it = new Intent();
					it.setClass(getActivity(),
							views_bus_service_Station_Info.class);

					Bundle bundle = new Bundle();
					bundle.putString("station",
							handler_station.bus_station.get(position).station);
					bundle.putSerializable(
							"bus_station_info",
							handler_station.bus_station.get(position).bus_station_info);
					// The station's own lines are sent together with the full line list held by
					// handler_line.
					bundle.putSerializable("bus_line", handler_line.bus_line);

					it.putExtras(bundle);
					startActivity(it);
				} else if (cid == 2) {
					Intent it = new Intent();
					it.setClass(getActivity(), views_bus_service_info.class);
					Bundle bundle = new Bundle();
					bundle.putInt("busID",
							handler_line.bus_line.get(position).busID);
					bundle.putInt("dir", handler_line.bus_line.get(position).dir);
					// Unlike mode 0, isDir is not read from the entry. Get_isDir derives it from
					// whether any entry for this busID has dir 1.
					bundle.putInt("isDir", Get_isDir(handler_line.bus_line.get(position).busID));
					it.putExtras(bundle);
					it.putExtras(bundle);
					startActivity(it);
				} else if (cid == 0) {
					Intent it = new Intent();
					it.setClass(getActivity(), views_bus_service_info.class);
					Bundle bundle = new Bundle();
					bundle.putInt("busID", bus_station_info.get(position).busID);
					bundle.putInt("dir", bus_station_info.get(position).dir);
					bundle.putInt("isDir", bus_station_info.get(position).isDir);
					it.putExtras(bundle);
					it.putExtras(bundle);
					startActivity(it);
				}
			}
		});
		// Each new view starts mode 1 from the full base station list, replacing whatever
		// bus_station held before.
		if (cid == 1) {
			handler_station.bus_station.clear();
			handler_station.bus_station.addAll(handler_station.base_bus_station);
		}
		return view;
	}
	/**
	 * Returns 1 if any entry in handler_line.bus_line with this busID has dir 1, and 0 otherwise.
	 * A line listed once with dir 0 and once with dir 1 yields 1; an unknown busID yields 0.
	 */
	private int Get_isDir(int _busID){ 
		for(int i=0;i<handler_line.bus_line.size();i++){
			if(handler_line.bus_line.get(i).busID==_busID){
				if(handler_line.bus_line.get(i).dir==1){
					return 1;
				}
			}
		}
		return 0;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that loadHandler, which can still receive messages after the view is gone,
		// skips notifyDataSetChanged.
		this.adapter = null;
	}

	/**
	 * Does no work in the background and only tells mPullRefreshListView that a refresh has
	 * finished. mPullRefreshListView must therefore be set before onPostExecute runs.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 更新完数据后要调用的方法，告诉mPullRefreshListView更新完毕了
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The no-argument Handler constructor binds this handler to the Looper of the thread that
	 * creates the fragment, so list and adapter updates happen on that thread.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.setSelection(0);
				break;
			// arg2 chooses the status reaction: -1 calls reload(0), 0 shows the network message,
			// and any other value calls show_tips with nulls.
			case 500:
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
				// arg1 is a row index into bus_station_info, with -1 meaning no row. obj carries
				// the result as an Integer, and -1 is stored as 999. For example, arg1 3 with obj
				// 2 sets row 3's load to 2.
				if (msg.arg1 != -1) {
					if (msg.obj != null) {
						int near_station = (Integer) msg.obj;
						if (near_station == -1) {
							bus_station_info.get(msg.arg1).load = 999;
						} else {
							bus_station_info.get(msg.arg1).load = near_station;
						}

						// adapter is null after onDestroyView, so a late reply only updates the
						// data.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class CreateAdapter extends BaseAdapter {
		private Context mcontext = null;
		private LayoutInflater inflater;

		public CreateAdapter(Context _context) {
			this.mcontext = _context;
			inflater = LayoutInflater.from(this.mcontext);
		}

		/**
		 * The count must come from the same list that getView and the click listener index in each
		 * mode. Otherwise position would go out of range.
		 */
		public int getCount() {
			if (cid == 1) {
				return handler_station.bus_station.size();
			} else if (cid == 2) {
				return handler_line.bus_line.size();
			} else if (cid == 0) {
				return bus_station_info.size();
			}
			// Reached only for a cid other than 0, 1 or 2.
			return 3;
		}

		public Object getItem(int itemPosition) {
			return null;
		}

		public long getItemId(int itemPosition) {
			return 0;
		}

		public class Near_ViewHolder {
			LinearLayout bus_station_LinearLayout, busno_LinearLayout,
					bus_station_change_LinearLayout;
			TextView bus_no, bus_station, bus_state;
			ImageView bus_station_change;
		}

		public class ViewHolder {
			LinearLayout title_layout;
			TextView bus_no, bus_station;
		}

		public View getView(final int position, View paramView,
				final ViewGroup paramViewGroup) {
			if (cid == 0) {
				final Near_ViewHolder holder;
				// All sizing happens only when a row view is first inflated. A recycled view keeps
				// the bus-number block size chosen from the busno of the row it was first created
				// for.
				if (paramView == null) {
					paramView = inflater.inflate(R.layout.view_bus_style_2,
							null);
					holder = new Near_ViewHolder();
					int i = BaseTools.getWindowsWidth(getActivity()) / 45;
					int fontsize = BaseTools.getWindowsWidth(getActivity()) / 21;
					holder.busno_LinearLayout = (LinearLayout) paramView
							.findViewById(R.id.busno_LinearLayout);
					holder.bus_station_LinearLayout = (LinearLayout) paramView
							.findViewById(R.id.bus_station_LinearLayout);
					holder.bus_station_change_LinearLayout = (LinearLayout) paramView
							.findViewById(R.id.bus_station_change_LinearLayout);
					holder.bus_no = (TextView) paramView
							.findViewById(R.id.bus_no);
					holder.bus_station = (TextView) paramView
							.findViewById(R.id.bus_station);
					holder.bus_state = (TextView) paramView
							.findViewById(R.id.bus_state);
					int height,textsize;
					// Bus numbers longer than four characters get a taller block. For a 1080 px
					// window, fontsize is 51. A short number gives height 204 and text (int)(51 *
					// 1.3) = 66. A long one gives height 306, textsize 54 and text 70.
					if(bus_station_info.get(position).busno.length()>4)
					{
						height=fontsize*6;
						textsize=BaseTools.getWindowsWidth(getActivity())/20;
					}
					else
					{
						height=fontsize*4;
						textsize=fontsize;
					}
					LinearLayout.LayoutParams busno_LinearLayout_param = (LinearLayout.LayoutParams) BaseTools
							.CreateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									height, fontsize * 4,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
					busno_LinearLayout_param.gravity = Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL;
					holder.busno_LinearLayout
							.setLayoutParams(busno_LinearLayout_param);
					holder.bus_no
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float)(textsize)*1.3));
					holder.bus_station.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							fontsize);
					holder.bus_state
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

					holder.bus_station_change_LinearLayout = (LinearLayout) paramView
							.findViewById(R.id.bus_station_change_LinearLayout);
					holder.bus_station_change = (ImageView) paramView
							.findViewById(R.id.bus_station_change);
					holder.bus_station_change
							.setLayoutParams(BaseTools.CreateLayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									(int) (fontsize * 2 / 1.25), fontsize * 2,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									(int) (fontsize * 0.5),
									ViewGroup.LayoutParams.MATCH_PARENT));
					paramView.setTag(holder);
				} else {
					holder = (Near_ViewHolder) paramView.getTag();
				}
				holder.bus_no.setText(bus_station_info.get(position).busno);

				// Get_bus_line returns the end station for dir 0 and the start station otherwise,
				// so the text follows the current direction and changes after the switch below
				// flips dir.
				final String EndStation = "开往 "
						+ Get_bus_line(bus_station_info.get(position).busID, bus_station_info.get(position).dir);
				holder.bus_station.setText(EndStation);
				// The switch-direction control is shown only for lines whose isDir is not 0.
				if (bus_station_info.get(position).isDir == 0) {
					holder.bus_station_change_LinearLayout
							.setVisibility(View.GONE);
				} else {

					holder.bus_station_change_LinearLayout
							.setVisibility(View.VISIBLE);
				}
				// The row position is stored as the view id so that the shared click listener can
				// find its row. It is reassigned on every bind because recycled views move between
				// positions.
				holder.bus_station_change.setId(position);
				holder.bus_station_change
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View clickedView) {
								int _position = clickedView.getId();
								// Flips dir between 0 and 1, so 0 becomes 1 and 1 becomes 0. It
								// also resets load to -1 and redraws, which swaps the displayed
								// terminus.
								if (bus_station_info.get(_position).isDir == 1) {
									bus_station_info.get(_position).dir = 1 - bus_station_info
											.get(_position).dir;
									bus_station_info.get(_position).load=-1;
									adapter.notifyDataSetChanged();
								}
							}
						});

				holder.bus_state.setText("距离大约" + bus_station_info.get(position).tempDistance + "米");
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						Color.RED);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						holder.bus_state.getText().toString());
				// The fixed prefix is four characters long, so the span starting at index 4 colors
				// only the distance and its unit red. For tempDistance 380, the red part is the
				// text 380 followed by the unit character.
				builder.setSpan(redSpan, 4, holder.bus_state.getText()
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.bus_state.setText(builder);
			} else {
				final ViewHolder holder;
				if (paramView == null) {
					paramView = inflater.inflate(R.layout.view_bus_style_1,
							null);
					holder = new ViewHolder();
					holder.title_layout = (LinearLayout) paramView
							.findViewById(R.id.title_layout);
					int s_width = BaseTools.getWindowsWidth(getActivity()) / 45;
					int fontsize = (int) (BaseTools.getWindowsWidth(getActivity()) / 18);
					holder.title_layout
							.setLayoutParams(BaseTools.CreateLayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									BaseTools.getWindowsWidth(getActivity()) / 8,
									s_width, s_width / 2, s_width,
									(int) (s_width / 2)));
					holder.bus_no = (TextView) paramView
							.findViewById(R.id.bus_no);
					holder.bus_station = (TextView) paramView
							.findViewById(R.id.bus_station);
					holder.bus_no
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
					holder.bus_station.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							fontsize);
					// In station mode each row shows only the station name, so the bus-number view
					// is hidden when the row is created.
					if (cid == 1) {
						holder.bus_no.setVisibility(View.GONE);
					}
					paramView.setTag(holder);
				} else {
					holder = (ViewHolder) paramView.getTag();
				}
				if (cid == 1) {
					holder.bus_station.setText(handler_station.bus_station
							.get(position).station);
				} else if (cid == 2) {
					holder.bus_no.setText(handler_line.bus_line.get(position).busNo);
					holder.bus_station.setText(" 开往 "
							+ handler_line.bus_line.get(position).endStation);
				}
			}
			return paramView;
		}
	}

	/*
	 * 加载公交本站状态
	 */
	private void LoadBusState(int busID, int orderno, int dir, int position) {
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
		// The query carries the line, the stop order number and the direction as parameters of a
		// single request URL.
		String url = BaseTools.Get_httpServer_URL(getActivity())
				+ "Get_Bus.aspx?t=4&busID=" + busID + "&orderno=" + orderno
				+ "&dir=" + dir;
		// The 500 and position passed here line up with loadHandler's case 500, which reads arg1
		// as an index into bus_station_info.
		f.Get_File("", url, 500, 0, position, loadHandler, handler);
	}

	/*
	 * 获取公交终点站
	 */
	private String Get_bus_line(int busID, int dir) {
		// Searches base_bus_line, not the filtered bus_line, so the result does not depend on the
		// current search text. It returns the first entry with a matching busID, or an empty
		// string if none matches.
		for (int i = 0; i < handler_line.base_bus_line.size(); i++) {
			if (handler_line.base_bus_line.get(i).busID == busID) {
				if (dir == 0) {
					return handler_line.base_bus_line.get(i).endStation;
				} else {
					return handler_line.base_bus_line.get(i).startStation;
				}
			}
		}
		return "";
	}
}
