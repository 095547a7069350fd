/*
 * Shows a list of bike stations in one of three modes picked by the cid argument: 0 lists every
 * station, 1 filters by station name and 2 filters by area name as the user types. Station data
 * enters through SetBikeData into base_bike_main, and the filters rebuild bike_main from it, so
 * the adapter reads one list or the other depending on cid. When a row's rent or return count is
 * still -1, the adapter asks the server for that station's state. loadHandler receives the reply,
 * stores the counts on the base list entry and refreshes the list. Tapping a row opens
 * views_bike_service_info with the chosen station.
 */
package com.zalbedor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.zalbedor.XmlHandler.bike_state_Handler;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bike_area;
import com.zalbedor.model.bike_info_main;
import com.zalbedor.model.bike_main;
import com.zalbedor.model.bundle_main;
import com.zalbedor.service.views_bike_service_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.inLiuzhou_global;

import java.util.ArrayList;
import java.util.List;

public class BikeFragment extends Fragment implements inLiuzhou_interface {
	private final static String TAG = "BikeFragment";
	
	int channel_id;
	int cid;
	String text;
	ListView list;
	Activity activity;
	public CreateAdapter adapter;
	/**
	 * base_bike_main holds every station given to SetBikeData, and bike_main holds the filtered
	 * subset for cid 1 and 2. Both lists hold the same station objects, so a count written through
	 * one shows in the other.
	 */
	public List<bike_main> base_bike_main;
	public ArrayList<bike_main> bike_main;
	public List<bike_area> bike_area;
	
	ImageView detail_loading;
	CacheImage cacheImage;

	/**
	 * isLock starts at 0, and getView only requests station state while it is 0.
	 */
	int isLock;
	/**
	 * Message code for station-state replies, kept apart from the what value 0 that the filters
	 * send.
	 */
	public static final int BIKE_LOAD_CHECK = 500;
	bike_state_Handler handler = new bike_state_Handler();

	/**
	 * Must run before the list is shown, because getCount and the filters read these lists.
	 * Stations are copied into a new base list, while the area list is kept by reference.
	 * bike_main starts empty, so with cid 1 or 2 the list shows nothing until text is typed.
	 */
	public void SetBikeData(List<bike_main> _bike_main,
			List<bike_area> _bike_area) {
		bike_main = new ArrayList<bike_main>();
		base_bike_main = new ArrayList<bike_main>();
		bike_area = new ArrayList<bike_area>();
		base_bike_main.addAll(_bike_main);
		bike_area = _bike_area;
	}
	
	/**
	 * Keeps the stations whose name contains _s, in base order. An empty string matches every name
	 * because indexOf("") returns 0, so clearing the box brings back the full list. The what 0
	 * message falls to loadHandler's default branch; the redraw itself comes from the caller's
	 * notifyDataSetChanged.
	 */
	public void rest(String _s) {
		bike_main.clear();
		for (int i = 0; i < base_bike_main.size(); i++) {
			if (base_bike_main.get(i).stationName.indexOf(_s) !=-1) {
				bike_main.add(base_bike_main.get(i));
			}
		}
		
		Message message = new Message();
		message.what = 0;
		loadHandler.sendMessage(message);
	}

	/**
	 * Finds every area whose name contains _s and, for each, appends the stations with that area
	 * id, so results are grouped in area order. For example, if areas 3 and 5 match, all stations
	 * of area 3 come before those of area 5.
	 */
	public void rest_area(String _s) {
		bike_main.clear();
		for (int i = 0; i < bike_area.size(); i++) {
			if (bike_area.get(i).areaName.indexOf(_s) != -1) {
				int val = bike_area.get(i).id;
				for (int j = 0; j < base_bike_main.size(); j++) {
					if (base_bike_main.get(j).areaID==val) {
						bike_main.add(base_bike_main.get(j));
					}
				}
			}
		}
	
		Message message = new Message();
		message.what = 0;
		loadHandler.sendMessage(message);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		cacheImage = new CacheImage("/CacheImage/", getActivity());
		Bundle args = getArguments();
		// Without arguments or a cid key, the fragment falls back to mode 0, the unfiltered list.
		cid = (args != null) ? args.getInt("cid", 0) : 0;
		_bundle_main = new inLiuzhou_global().init(getActivity(),this);
		
		super.onCreate(savedInstanceState);
		
	}
    
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.bike_fragment, null);
		adapter = new CreateAdapter(getActivity()); 
		list = (ListView) view.findViewById(R.id.list);
		
		
		final EditText search_txt = (EditText)view.findViewById(R.id.search_txt);
		RelativeLayout  search_txt_RelativeLayout = (RelativeLayout)view.findViewById(R.id.search_txt_RelativeLayout);
		// The search box is shown only in the two filter modes, with a hint for a station name or
		// an area name.
		if (cid == 0) {
			search_txt_RelativeLayout.setVisibility(View.GONE);
		} else if (cid ==1)  {
			search_txt_RelativeLayout.setVisibility(View.VISIBLE);
			search_txt.setHint("请输入自行车站点名");
		} else if (cid ==2)  {
			search_txt_RelativeLayout.setVisibility(View.VISIBLE);
			search_txt.setHint("请输入查询区域");
		}
		// Sizes follow the screen width. For a 1080-pixel screen the split is 24, the box is 1032
		// wide, the icon is 147 square, the left padding is 165 and the text is 64 pixels.
		int search_txt_split = BaseTools.getWindowsWidth(getActivity())/45;
		int search_txt_width = BaseTools.getWindowsWidth(getActivity()) - search_txt_split*2;
		int ico_width = (int)(search_txt_width/7);
		search_txt.setLayoutParams((RelativeLayout.LayoutParams) BaseTools.CreateLayoutParams(2, -1, search_txt_width, ico_width, search_txt_split, search_txt_split, search_txt_split, -1));
		search_txt.setPadding((int)(search_txt_width/6.25), 0, 0, 0);
		search_txt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX , search_txt_width/16);
		ImageView search_txt_imageView = (ImageView)view.findViewById(R.id.search_txt_imageView);
		RelativeLayout.LayoutParams search_txt_imageView_param = (RelativeLayout.LayoutParams)search_txt_imageView.getLayoutParams();
		search_txt_imageView_param.width  = ico_width;
		search_txt_imageView_param.height = ico_width;
		search_txt_imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		// Each keystroke reruns the filter for the current mode on the whole text, then redraws.
		// In mode 0 only the redraw happens.
		search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
					if (cid == 1) {
						rest(search_txt.getText().toString());
					} else if (cid ==2)  {
						rest_area(search_txt.getText().toString());
					}
					adapter.notifyDataSetChanged();
				}


				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}


				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		
		list.setBackgroundColor(Color.parseColor("#f3f3f3"));
		list.setScrollingCacheEnabled(true);
		list.setCacheColorHint(0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent it = new Intent();
				it.setClass(getActivity(), views_bike_service_info.class);
				Bundle bundle = new Bundle();
				// Position indexes the same list that getCount used for this mode, so the tapped
				// row and the station match.
				if ( cid == 0 ) {
					bundle.putSerializable("bike_main", base_bike_main.get(position));
				} else {
					bundle.putSerializable("bike_main", bike_main.get(position));
				}
				it.putExtras(bundle);
				it.putExtras(bundle);
				startActivity(it);
			}


		});



		
		return view;
	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter lets loadHandler skip the redraw when a reply arrives after the
		// view is gone.
		adapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);
	}

	/**
	 * Requests the state of station id from the server. The reply reaches loadHandler as a
	 * BIKE_LOAD_CHECK message whose arg1 the handler uses as the base list position.
	 */
	private void LoadBikeState(int id,int position) {
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
		String url = BaseTools.Get_httpServer_URL(getActivity())+"Get_Bike.aspx?ID=" + id;
		f.Get_File("",url, BIKE_LOAD_CHECK, 0, position,loadHandler,handler);
	}

	public class CreateAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Context mcontext = null;

		
		public CreateAdapter(Context _context) {
			mcontext = _context;
			inflater = LayoutInflater.from(mcontext);
		}

		



		/**
		 * The count follows the mode: the full list for 0, the filtered list for 1 and 2, and zero
		 * rows for any other cid.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (cid == 0) {
				count = base_bike_main.size();
			} else if ((cid == 1) || (cid ==2)) {
				count = bike_main.size();
			}
			return count;
		}

		/**
		 * Rows are read from the lists by position, so no item object or id is given back here.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder;

			if (convertView == null) {

				// A new row hides the site label in all three modes. Recycled rows reuse the
				// holder kept in the view tag.
				convertView = inflater.inflate(R.layout.view_bike_style_1, null);

				viewholder = new ViewHolder();
				viewholder.Bike_Info_LinearLayout = (LinearLayout) convertView.findViewById(R.id.Bike_Info_LinearLayout);
				viewholder.subject = (TextView) convertView.findViewById(R.id.subject);
				viewholder.inStr = (TextView) convertView.findViewById(R.id.inStr);
				viewholder.site = (TextView) convertView.findViewById(R.id.site);
				viewholder.go_bike = (TextView) convertView.findViewById(R.id.go_bike);
				viewholder.back_bike = (TextView) convertView.findViewById(R.id.back_bike);
				viewholder.popicon = (ImageView) convertView.findViewById(R.id.popicon);
				viewholder.distanceString = (TextView) convertView.findViewById(R.id.DistanceString);
				
				if (cid == 0) {
					viewholder.site.setVisibility(View.GONE);
				} else if (cid == 1) {
					viewholder.site.setVisibility(View.GONE);
				} else if (cid ==2)  {
					viewholder.site.setVisibility(View.GONE);
				}
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// A count of -1 means the station's state is not known yet. The row shows dashes and
			// starts a request; when the reply comes, the counts are filled in and the row is
			// redrawn.
			if (cid==0) {
				viewholder.subject.setText(base_bike_main.get(position).stationName);
				viewholder.inStr.setText(base_bike_main.get(position).inStr);
				viewholder.distanceString.setText(String.format("%d",base_bike_main.get(position).distance));
				if ((base_bike_main.get(position).rentCount != -1) && (base_bike_main.get(position).restoreCount != -1)) {
					viewholder.go_bike.setText(String.format("可借车位：%d",base_bike_main.get(position).rentCount));
					viewholder.back_bike.setText(String.format("可还车位：%d",base_bike_main.get(position).restoreCount));
				} else {
					if (isLock == 0) {
						LoadBikeState(base_bike_main.get(position).id, position);
					}
					viewholder.go_bike.setText("可借车位：-");
					viewholder.back_bike.setText("可还车位：-");
				}
			} else if ((cid==1)||(cid==2))  {
				viewholder.subject.setText(bike_main.get(position).stationName);
				viewholder.inStr.setText(bike_main.get(position).inStr);
				viewholder.distanceString.setText(String.format("%d",bike_main.get(position).distance));
				if ((bike_main.get(position).rentCount != -1) && (bike_main.get(position).restoreCount != -1)) {
					viewholder.go_bike.setText(String.format("可借车位：%d",bike_main.get(position).rentCount));
					viewholder.back_bike.setText(String.format("可还车位：%d",bike_main.get(position).restoreCount));
				} else {
					if (isLock == 0) {
						// The request carries the station's index in base_bike_main, not its
						// filtered position, because the reply handler writes into the base list.
						LoadBikeState(bike_main.get(position).id, base_bike_main.indexOf(bike_main.get(position)));
					}
					viewholder.go_bike.setText("可借车位：-");
					viewholder.back_bike.setText("可还车位：-");
				}
			}



			return convertView;

		}
    	
     	/**
     	 * Holds the row's views so recycled rows skip findViewById.
     	 */
     	public  class ViewHolder {
    		LinearLayout Bike_Info_LinearLayout ;
    		TextView subject ;
    		TextView inStr ;
    		TextView site ;
    		TextView go_bike ;
    		TextView back_bike;
    		ImageView popicon;
    		TextView distanceString ;
    	}
	}
	
	
	/**
	 * Set in onCreate from the result of inLiuzhou_global.init.
	 */
	bundle_main _bundle_main = null;

	/**
	 * All four interface callbacks are empty here, so the reply handler's reload and show_tips
	 * calls have no visible effect.
	 */
	@Override
	public void main_run() {

	}

	@Override
	public void show_tips(String _s,bundle_main openURL) {

	}

	@Override
	public void reload(int val) {
	}

	@Override
	public void hide_waiting() {
		
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. It takes both the filter
	 * messages and the station-state replies.
	 */
	Handler loadHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case BIKE_LOAD_CHECK:
				// arg2 carries a status: -1 asks for a reload, 0 shows a network-failure tip, and
				// any other value shows a tip with no text.
				switch (msg.arg2) {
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
				// The counts are written into base_bike_main, whose station objects bike_main
				// shares, at the base position the request was made for.
				if ((msg.arg1 !=-1) && (msg.obj != null)) {
					// Both mode branches write the same base entry. An arg1 of -1 or a null object
					// leaves the counts unchanged.
					bike_info_main bike = (bike_info_main)msg.obj;
					int position = msg.arg1;
					if (cid == 0) {
						base_bike_main.get(position).rentCount = bike.RentCount; 
						base_bike_main.get(position).restoreCount = bike.RestoreCount; 
					} else if ((cid == 1) || (cid == 2)) {
						base_bike_main.get(position).rentCount = bike.RentCount; 
						base_bike_main.get(position).restoreCount = bike.RestoreCount; 
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				break;
			default:
				break;
			}
			
			super.handleMessage(msg);

		}
	};
	
}
