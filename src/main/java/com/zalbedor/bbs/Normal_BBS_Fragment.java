/*
 * Shows a paged list of comments for one item, whose id and source type come from the fragment
 * arguments. Pages are fetched through CacheFile_v2 into the shared transfer_main_Handler, whose
 * list backs CreateAdapter. Results come back as message 500 on loadHandler, which appends them,
 * updates the tip, retry or empty views, and reopens paging. Scrolling to the last row while no
 * load is pending requests the next page. Avatars load through CacheImage and arrive as message
 * 200, and the finger button sends a rank request answered as message 2000.
 */
package com.zalbedor.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbedor.XmlHandler.transfer_main_Handler;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.android_WebService;
import com.zalbedor.tools.inLiuzhou_global;

public class Normal_BBS_Fragment extends Fragment implements inLiuzhou_interface{
	
	ImageView waitImageView;
	LinearLayout waitLinearLayout;
	LinearLayout netStateConnect;
	ProgressBar netStateProgress;
	ImageView netStateTipString;
	public CreateAdapter adapter;
	/**
	 * Holds the parsed comment list (transfer.transfer) and an optional announcement bundle; the
	 * page loader fills it, and the adapter and loadHandler read it.
	 */
	transfer_main_Handler handler = new transfer_main_Handler();
	FrameLayout stateFrameLayout;
	TextView stateFrameLayout_textview;
	ImageView stateFrameLayout_imageview;
	LinearLayout emptyLinearLayout;
	
	CacheImage cacheImage;
	android_WebService android_web;
	
	int _start_index;
	int _end_index;
	
	// 200: avatar image loaded, 500: comment page loaded, 2000: comment rank result
	Handler loadHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 200:
				{
				cache_main _cache = (cache_main)msg.obj;
				// Rows are recycled, so the avatar is applied only if the view's tag still equals
				// the requested url; otherwise the row now shows another comment and the result is
				// dropped.
				String ss = (String)_cache.imageview.getTag();
				if (ss != null && ss.equals(_cache.url)){
					
					if (_cache.bitmap == null){
						_cache.imageview.setImageDrawable(getResources().getDrawable(R.drawable.ico));
					}else{
						_cache.imageview.setImageBitmap(_cache.bitmap);
					 }
					 
					
				  }
				}
				break;
			case 500:
				// A null payload still runs the status handling below, so a failed request can
				// show its tip without touching the list.
				if (msg.obj != null) {
					handler.ADD_Object(msg.obj);
					adapter.notifyDataSetChanged();
				}
				// arg2 chooses the status tip: 0 shows a network-interrupted message, -1 switches
				// to the tap-to-retry view through reload, and any other value hides the tip bar.
				switch(msg.arg2)
                {
                   case 0:
                	   show_tips("网络中断，请检查网络设置！" , null);
                	   break;
                   case -1:
                	   reload(0);
                	   break;
                   default:
                	   show_tips(null , null);
                		break;
                }
				// An arg1 of -1 leaves isLoad at 1, so the scroll listener asks for no further
				// pages; if that happens on the first page without an error (arg2 not -1), the
				// empty view is shown instead.
				if (msg.arg1 != -1) {
					isLoad = 0;
					hide_waiting();
				} else {
					if (msg.arg2 != -1){
						if (page <= 1) {
							emptyLinearLayout.setVisibility(View.VISIBLE);
							hide_waiting();
						}
					}
					
				}
				// An announcement carried in the loaded data replaces whatever tip was set above
				// and makes the tip bar clickable.
				if (handler.my_bundle_main != null) {
					show_tips(handler.my_bundle_main.subject , handler.my_bundle_main);
				} 
				break;
			case 2000:
				// Rank results are only logged; the count shown in the row is not updated here.
				Log.v("11111111111111" , msg.obj.toString());
				Log.v("11111111111111" , "222222222222");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	Handler masterHandler = null;
	 /**
	  * Must run before onCreateView, because init reads buttom_height when it builds the list's
	  * layout params; masterHandler is only stored.
	  */
	 public void setMaserParam(Handler _masterHandler,int _buttom_height)
	 {
		masterHandler = _masterHandler;
		buttom_height = _buttom_height;
	 }
	
	bundle_main _bundle_main = null;
	int buttom_height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	int pic_type;
	/**
	 * Creates the avatar cache and a web service that reports to loadHandler, reads pic_type and
	 * nID from the arguments (each 0 when absent), then wires the list. No page is requested here;
	 * the first load comes from main_run or the retry view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.views_xml_news_comment, null);
		BaseTools.init(getActivity());	
		cacheImage = new CacheImage("/userface/", getActivity());
		android_web = new android_WebService("http://tempuri.org/" , loadHandler);
		Bundle b = getArguments();  
		pic_type = 0;
		if (b != null)
			pic_type =(int) b.getInt("pic_type", 0);
		_bundle_main = (new inLiuzhou_global()).init(getActivity(),this);
		// nID is set to 0 first, so a missing argument yields id 0 rather than whatever init
		// returned.
		_bundle_main.nID = 0;
		if (b != null)
			_bundle_main.nID = (int) b.getInt("nID" , 0);
		init(view);
		return view;
	}
	
	private void init(View rootview) {
		waitLinearLayout = (LinearLayout)rootview.findViewById(R.id.waitLinearLayout);  
		waitImageView = (ImageView)rootview.findViewById(R.id.waitImageView);
		netStateConnect = (LinearLayout)rootview.findViewById(R.id.netStateConnect);  
		netStateProgress = (ProgressBar) rootview.findViewById(R.id.netStateProgress);
		netStateTipString = (ImageView) rootview.findViewById(R.id.netStateTipString);
		stateFrameLayout = (FrameLayout) rootview.findViewById(R.id.stateFrameLayout);
		stateFrameLayout_textview = (TextView) rootview.findViewById(R.id.stateFrameLayout_textview);
		stateFrameLayout_imageview = (ImageView) rootview.findViewById(R.id.stateFrameLayout_imageview);
		emptyLinearLayout = (LinearLayout) rootview.findViewById(R.id.emptyLinearLayout);
		
		ListView actualListView = (ListView)rootview.findViewById(R.id.list);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)BaseTools.
				CreateLayoutParams(2, -1, -1, -1, -1, buttom_height,-1, buttom_height); 
		actualListView.setLayoutParams(params);
		actualListView.setScrollbarFadingEnabled(true);
		actualListView.setScrollingCacheEnabled(false);
		
		actualListView.setCacheColorHint(Color.TRANSPARENT);
		actualListView.setFadingEdgeLength(0);
		adapter = new CreateAdapter(getActivity());
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The image cache is locked while the list is dragged or flung and unlocked when
				// it settles; only then does the idle check request the next page, and only when
				// the last row is visible and isLoad is 0.
				switch (scrollState)
				{
				// 当不滚动时
					case OnScrollListener.SCROLL_STATE_IDLE:
						cacheImage.unlock();
						if (view.getLastVisiblePosition() == (view.getCount() - 1) && isLoad == 0)
						{
							 
							// isLoad is set before the request so later idle events cannot start a
							// second load; loadHandler resets it to 0 when a page arrives with
							// arg1 other than -1.
							isLoad = 1;
							page++;
							Toast.makeText(getActivity(), "正在加载下一页!", Toast.LENGTH_SHORT).show();
							LoadComment(_bundle_main.nID,page);
						}
						else if (view.getFirstVisiblePosition() == 0)
						{
						}
						break;
					// 列表惯性滚动
					case OnScrollListener.SCROLL_STATE_FLING:
						cacheImage.lock();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						cacheImage.lock();
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Example: firstVisibleItem 5 with 4 visible rows gives 5 to 8; with only 7 rows
				// in total, the end is clamped to 6.
				_start_index = firstVisibleItem;
				_end_index = firstVisibleItem + visibleItemCount - 1;
				if (_end_index >= totalItemCount)
					_end_index = totalItemCount - 1;
			}
		});
			
	 }
	
	/**
	 * 0 means another page may be requested; 1 means a request is pending or paging has ended.
	 */
	int isLoad;
	/**
	 * Page number last requested; the scroll listener increments it and the retry view resets it
	 * to 1.
	 */
	int page = 1;
	private  void LoadComment(int id, int page){
		CacheFile_v2 f = new CacheFile_v2("/CacheFile/",getActivity());
		String url = "";
		// pic_type 0 selects the plain comment endpoint and any other value the BBS comment
		// endpoint; both take the item id and page number.
		if (pic_type == 0) {
			url = BaseTools.Get_httpServer_URL(getActivity())+"Get_Comment_V2.aspx?id=" + id+"&page="+page;
		}
		else 
		{
			
			url = BaseTools.Get_httpServer_URL(getActivity())+"Get_BBS_Comment.aspx?id="+id+"&page="+page;
		}
		Log.v("urlurlurlurl" , url);
		
		// Every page reports as message 500 to loadHandler and fills the same
		// transfer_main_Handler; only page 1 passes 1 in the flag argument, and later pages pass
		// 0.
		if (page == 1)
			f.Get_File("", url, 500, 0, 1,loadHandler,handler);
		else
			f.Get_File("", url, 500, 0, 0,loadHandler,handler);		
	}
	
	@Override
	 public void onDestroyView() {
		  super.onDestroyView();
	 }
	 @Override
	 public void onDestroy() {
		super.onDestroy();
	 }
	
	@Override
	public void main_run() {
		// Requests the current page only while the list is empty, so a repeated call after data
		// has arrived does not reload.
		if (handler.transfer.transfer.size() == 0){
			LoadComment(_bundle_main.nID,page);
		}
	}
	
	/**
	 * A null text hides the tip bar. With a bundle, tapping the bar starts the activity named by
	 * its act field, passing nID, nURL, nString and nPic as extras; a bundle without act makes the
	 * tap do nothing.
	 */
	@Override
	public void show_tips(String _s, final bundle_main openURL) {
		
		if (_s == null){
			stateFrameLayout.setVisibility(View.GONE);
		}else {
			stateFrameLayout.setVisibility(View.VISIBLE);
			stateFrameLayout_textview.setText(_s);
			if (openURL != null){
				stateFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
				        Bundle bundle = new Bundle();
				        if (openURL.act != null){
				        	it.setClassName(getActivity(), openURL.act);
				            bundle.putInt("nID" , openURL.nID);
				            bundle.putString("nURL" , openURL.nURL);
				            bundle.putString("nString" , openURL.nString);
				        	bundle.putString("nPic" , openURL.nPic);
				            it.putExtras(bundle);
				            startActivity(it);
				        }

					}
				});
			}
		}
		
	}
	
	
	/**
	 * Shows the tap-to-retry view in place of the wait view; a tap swaps the tip for a progress
	 * bar and reloads from page 1.
	 */
	@Override
	public void reload(int val) {

		netStateTipString.setVisibility(View.VISIBLE);
		netStateProgress.setVisibility(View.GONE);
		waitLinearLayout.setVisibility(View.GONE);
		netStateConnect.setVisibility(View.VISIBLE);
		netStateConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				netStateTipString.setVisibility(View.GONE);
				netStateProgress.setVisibility(View.VISIBLE);
				page = 1;
				LoadComment(_bundle_main.nID,page);
			}
		});
	}
	
	
	/**
	 * Hides the retry and wait views; loadHandler calls it when a page arrives with arg1 other
	 * than -1 or when the first page is found empty.
	 */
	@Override
	public void hide_waiting() {
		if (netStateConnect.getVisibility() == View.VISIBLE)
			netStateConnect.setVisibility(View.GONE);		
		if (waitLinearLayout.getVisibility() == View.VISIBLE)
			waitLinearLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Binds each entry of handler.transfer.transfer to a row; getItem and getItemId carry no data,
	 * so rows are addressed by position only.
	 */
	public class CreateAdapter extends BaseAdapter
	{
		private Context mcontext = null;
		private LayoutInflater inflater;
		public CreateAdapter(Context _context){
			mcontext = _context;
			inflater = LayoutInflater.from(mcontext);
		}
		
		@Override
		public int getCount() {
			return handler.transfer.transfer.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		
		/**
		 * Reuses rows through View_Message_Holder; sizes are set once per new row, and rebinding
		 * changes only the text, the rank click and the avatar.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View_Message_Holder holder;
			if (convertView == null){
				convertView = inflater.inflate(R.layout.bbs_topic_style_1, null);
				holder = new View_Message_Holder();
				holder.finger_TextView = (TextView) convertView.findViewById(R.id.finger_TextView);
				holder.finger = (ImageView) convertView.findViewById(R.id.finger);
				holder.userFrameLayout = (FrameLayout)convertView.findViewById(R.id.userFrameLayout); 
				holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name); 
				holder.user_name_post_date = (TextView) convertView.findViewById(R.id.user_name_post_date); 
				holder.messageStateLinearLayout = (LinearLayout)convertView.findViewById(R.id.messageStateLinearLayout);
				holder.messageStateicon = (ImageView) convertView.findViewById(R.id.messageStateicon); 
				holder.message_inStr = (TextView) convertView.findViewById(R.id.message_inStr); 
				
				// Text sizes are pixel fractions of the window width with integer division: at 720
				// px the message is 36, the name 32, the date 28 and the rank count (int)(32*0.8)
				// = 25.
				int fontsize = (BaseTools.getWindowsWidth(getActivity()))/20;
				holder.message_inStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				int user_fontsize = (BaseTools.getWindowsWidth(getActivity())) / 22;
				int date_fontsize = (BaseTools.getWindowsWidth(getActivity())) / 25;
				holder.user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, user_fontsize);
				holder.finger_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)user_fontsize*0.8)); 
				holder.user_name_post_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, date_fontsize); 
				
				// Icon boxes scale from the name size: at 32 px the avatar frame is 80 square, the
				// finger 32, and the state icon (int)38.4 = 38.
				ViewGroup.LayoutParams userFrameLayout_param = holder.userFrameLayout.getLayoutParams();
				userFrameLayout_param.width = (int)(user_fontsize*2.5);
				userFrameLayout_param.height = userFrameLayout_param.width;
				ViewGroup.LayoutParams finger_param = holder.finger.getLayoutParams();
				finger_param.width = user_fontsize;
				finger_param.height = finger_param.width;  
				
				ViewGroup.LayoutParams messageStateicon_param = holder.messageStateicon.getLayoutParams();
				messageStateicon_param.width = (int)(user_fontsize*1.2);
				messageStateicon_param.height = messageStateicon_param.width;  
				
				holder.finger.setTag(1);
				holder.finger.setScaleType(ScaleType.FIT_XY);
				holder.messageStateicon.setScaleType(ScaleType.FIT_XY);
				holder.user_image.setScaleType(ScaleType.FIT_XY);
				convertView.setTag(holder);
			}
			else {
				holder = (View_Message_Holder) convertView.getTag();
			}
			
			
			holder.user_name.setText(handler.transfer.transfer.get(position).nickName);
			holder.user_name_post_date.setText(handler.transfer.transfer.get(position).dateandtime);
			holder.message_inStr.setText(handler.transfer.transfer.get(position).bbsContent);
			holder.finger_TextView.setText(String.format("%d", handler.transfer.transfer.get(position).ding));
			
			// The rank request carries the item id and row position, and its answer returns to
			// loadHandler as message 2000.
			holder.finger.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android_web.Set_Comment_Rank(handler.transfer.transfer.get(position).id,2000,position);	  
				}
			});
			
			// Resets the icon and clears the tag before binding, so a recycled row never shows the
			// previous comment's avatar and a late download for it is ignored by the 200 branch.
			holder.user_image.setImageDrawable(getResources().getDrawable(R.drawable.ico));
			holder.user_image.setTag(null);
		    if (handler.transfer.transfer.get(position).userFace != null){
		      String ss = BaseTools.PicStringHelper(handler.transfer.transfer.get(position).userFace ,-1);
			  holder.user_image.setTag(ss);
			  // A cache hit is shown at once; a miss hands the view and loadHandler to
			  // Get_PicString, and its result is matched against the tag set above.
			  Bitmap bitmap = cacheImage.LoadBitmap(ss);
			  if (bitmap == null){
				 cacheImage.Get_PicString(ss, holder.user_image ,loadHandler);
			  }else {
				  holder.user_image.setImageBitmap(bitmap);
			  }
		    }
			return convertView;
		}
		
		 /**
		  * Caches the row's child views so recycled rows skip findViewById.
		  */
		 public class View_Message_Holder {	
			 ImageView finger;
			 ImageView user_image;
			 TextView finger_TextView;
			 TextView user_name;
			 TextView user_name_post_date;
			 ImageView messageStateicon;
			 TextView message_inStr;			
			 FrameLayout userFrameLayout;
			 LinearLayout messageStateLinearLayout;
		 }
		
		
	}
	
}
