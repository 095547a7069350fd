/*
 * Builds the top bar of an activity: a left button, a right button, and a centre title that is
 * text or an image. restTopSize picks an icon and click action for each button from a style
 * number, then sizes the bar, buttons and side areas from the window width and returns the bar
 * height. It stores its arguments in fields so that loadHandler can call it again later. Subscribe
 * and unsubscribe clicks pass loadHandler to the web service, and its cases 8 and 9 redraw the
 * right button as the opposite action. Case 200 puts a downloaded centre image into place.
 */
package com.zalbedor.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalbedor.CaptureActivity;
import com.zalbedor.Revelations.Revelations;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.cache_main;
import com.zalbedor.news.search_news_main;
import com.zalbedor.video.search_video_main;
import com.user.login;
import com.user.user;
import com.user.user_address;

public class RestTools 
{
	/**
	 * These fields hold the arguments of the latest restTopSize call so the handler can rebuild
	 * the bar with them.
	 */
	Activity activity_master;
	SlidingMenu _side_drawer;
	CacheImage cacheImage;
	String _center_text;
	int _leftID;
	int _rightID;
	/**
	 * The Handler is created when RestTools is constructed, so it is tied to the looper of that
	 * thread.
	 */
	Handler loadHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{			
				// The message carries a cache_main object with the target ImageView, the URL it
				// was asked for and the decoded bitmap.
				case 200://获取图片
				{
					cache_main _cache = (cache_main) msg.obj;

					String imageUrlTag=(String) _cache.imageview.getTag();
					// The view's tag holds the URL it should now show; a result for any other URL
					// is dropped so a late download cannot replace a newer image.
					if (imageUrlTag.equals(_cache.url))
					{
						// A null bitmap leaves the placeholder and its background as they are.
						if (_cache.bitmap!=null)
						{
							_cache.imageview.setImageBitmap(_cache.bitmap);
							_cache.imageview.setBackgroundColor(Color.TRANSPARENT);
						}
					}
					break;
				}
				case 8://订阅
				{
					Toast toast=Toast.makeText(activity_master.getApplicationContext(), "订阅成功!", Toast.LENGTH_SHORT);   
					toast.show();
					// After a subscribe the bar is rebuilt with style 9 (unsubscribe). The left
					// side is always reset to the back button and leftID to -1, whatever left
					// style was used before.
					restTopSize(activity_master, _side_drawer, _center_text, 0, 9, -1, _rightID);
					break;
				}
				case 9://取消订阅
				{
					Toast toast=Toast.makeText(activity_master.getApplicationContext(), "取消订阅!", Toast.LENGTH_SHORT);   
					toast.show();
					// The reverse of case 8: after an unsubscribe the right button goes back to
					// style 8.
					restTopSize(activity_master, _side_drawer, _center_text, 0, 8, -1, _rightID);
					break;
				}
			}	
		}
	};
	
	/**
	 * Returns the bar height in pixels, which is width/8.5 truncated. Styles 0, 4, 6, 7 and 13 get
	 * no listener in this call, and any listener an earlier call put on the same views stays
	 * attached.
	 */
	public int restTopSize(final Activity activity,final SlidingMenu side_drawer,String center_text,int leftstyle,int rightstyle,int leftID,final int rightID)
	{
		//leftstyle==0 返回键 rightstyle==0 显示按钮(无点击)
		//leftstyle==1 弹出菜单 rightstyle==1 用户中心
		//leftstyle==其他 隐藏 rightstyle==2 新增地址
		//rightstyle==3 我爆料
		//rightstyle==4 专题图标(无点击)
		//rightstyle==5 用户新闻
		//rightstyle==6 论坛图标(无点击)
		//rightstyle==7 显示按钮(无点击)
		//rightstyle==8 订阅
		//rightstyle==9 取消订阅
		//rightstyle==10 搜索键(新闻)
		//rightstyle==11 搜索键(视频)
		//rightstyle==12 相册
		//rightstyle==13 发帖图标(无点击)
		//rightstyle==14 二维码扫描
		//rightstyle==其他 隐藏
		activity_master=activity;
		// Stored so the handler can rebuild the bar with the same drawer, title and right ID.
		_side_drawer = side_drawer;
		_center_text=center_text;
		_leftID=leftID;
		_rightID=rightID;
		//#1、获取控件和画图初始
		ImageButton left_btn=(ImageButton)activity.findViewById(R.id.top_left_ImageButton);
		ImageButton right_btn=(ImageButton)activity.findViewById(R.id.top_right_ImageButton);
		
		LinearLayout top_left_LinearLayout=(LinearLayout)activity.findViewById(R.id.top_left_LinearLayout);
		LinearLayout top_right_LinearLayout=(LinearLayout)activity.findViewById(R.id.top_right_LinearLayout);
		
		OnClickListener click_Left=null;  
		OnClickListener click_Right=null;
		
		// Width multipliers for each button: 1.0 gives a square button, and the wide right icons
		// set 2.3.
		float left_width=1.0f;
		float right_width=1.0f;
		//#2、处理左键事件
		if (leftstyle==0)
		{
			left_btn.setBackgroundResource(R.drawable.top_menu_left_back);
			click_Left=new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					activity.finish();
				 }
			  };
			  
			if (left_btn.getVisibility()==View.GONE)
			{
				left_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (leftstyle==1)
		{
			left_btn.setBackgroundResource(R.drawable.top_menu_left_popmenu);
			click_Left=new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					side_drawer.toggle();
				 }
		      };
		      
			if (left_btn.getVisibility()==View.GONE)
			{
				left_btn.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			if (left_btn.getVisibility()==View.VISIBLE)
			{
				left_btn.setVisibility(View.GONE);
			}
			
			// Nulling the hidden button makes the sizing step below skip it.
			left_btn=null;
		}
		
		//#3、处理右键事件
		if (rightstyle==0)
		{
			if (right_btn.getVisibility()==View.GONE)
			{
				right_btn.setVisibility(View.VISIBLE);
			}	
			
			click_Right=null;
		}
		else if (rightstyle==1)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_my);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					// The login screen opens only when both stored values are null; if either is
					// present, the user screen opens.
					String userURLString = BaseTools.GetValString("userface");
					String userName =  BaseTools.GetValString("nickname");
					
					if (userURLString == null && userName == null)
					{
						activity.startActivityForResult(new Intent(activity,login.class),1);
					}else
					{
						activity.startActivityForResult(new Intent(activity,user.class),1);
					}
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==2)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_add);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					Intent it = new Intent();
					it.setClass(activity, user_address.class);
					
					Bundle bundle=new Bundle();
            		// nID 0 is passed to the address screen.
            		bundle.putInt("nID", 0);
            		it.putExtras(bundle);	
					activity.startActivityForResult(it,1);
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==3)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_editor);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					 Intent it= new Intent();
					 Log.v("111111111111111","gggggggggggggg");
					 it.setClass(activity, Revelations.class);
	            		
					 Bundle bundle=new Bundle();
					 // The ID captured from this call is passed on, and the title is added as
					 // nString only when it contains "http:".
					 bundle.putInt("nID", rightID);
					 if (center_text.indexOf("http:")!=-1)
					 {
						 bundle.putString("nString", center_text);
					 }
					 
					 it.putExtras(bundle);
					 activity.startActivity(it);
				 }
			  };
			  
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==4)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_re_topic);
			click_Right=null;
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==5)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_topic);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					 Intent it= new Intent();
					 it.setClass(activity, Revelations.class);
	            		Bundle bundle=new Bundle();
	            		bundle.putInt("nID", rightID);
	            		// Same extras as style 3; only the icon differs.
	            		if (center_text.indexOf("http:")!=-1)
	            		{
	            			bundle.putString("nString", center_text);
	            		}
	            		it.putExtras(bundle);
	            		activity.startActivity(it);
				 }
			  };
			  
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==6)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_bbs);
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==7)
		{
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==8)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_sub);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					 int userID = BaseTools.GetVal("userid");
					 // Only a stored userid above 0 sends the subscribe request; otherwise the
					 // login screen opens and nothing is sent.
					 if (userID>0)
					 {
						// loadHandler and the code 8 are passed, the same value the handler's
						// subscribe case switches on.
						android_WebService android_web = new android_WebService("http://tempuri.org/",loadHandler);
						android_web.ADD_User_Subscribe(rightID,8);
					 }
					 else
					 {
						 Intent it= new Intent();
						 it.setClass(activity, login.class);
						 activity.startActivity(it);
					 }
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==9)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_nosub);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					// Unlike style 8, this branch sends the request without checking userid.
					android_WebService android_web = new android_WebService("http://tempuri.org/",loadHandler);
					android_web.Del_User_Subscribe(rightID,9);
					Log.v("bbbbbbbbbbbbbbbbbb",String.format("%d", rightID));
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==10)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_search);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					Intent intent = new Intent();
					intent.setClass(activity, search_news_main.class);
					activity.startActivityForResult(intent, 1);
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==11)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_search);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					Intent intent = new Intent();
					intent.setClass(activity, search_video_main.class);
					activity.startActivityForResult(intent, 1);
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==12)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_qcode_pic);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					 Intent intent = new Intent(Intent.ACTION_PICK,
							    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					 	// Request code 12 differs from the 1 used by the other buttons, so the
					 	// activity's result handling can tell a picked image apart.
					 	activity.startActivityForResult(
							    Intent.createChooser(intent, "选择图片"), 12);
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==13)
		{
			right_width=2.3f;
			
			right_btn.setBackgroundResource(R.drawable.top_menu_right_pubish);
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else if (rightstyle==14)
		{
			right_btn.setBackgroundResource(R.drawable.top_menu_right_qcode);
			click_Right = new OnClickListener()
			  {
				 public void onClick(View v) 
				 {
					 Intent intent = new Intent();
					 intent.setClass(activity, CaptureActivity.class);
					 activity.startActivityForResult(intent, 1);
				 }
			  };
			if (right_btn.getVisibility()==View.GONE)
			{
			  	right_btn.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			if (right_btn.getVisibility()==View.VISIBLE)
			{
				right_btn.setVisibility(View.GONE);
			}
			
			right_btn=null;
		}
		//#4、添加点击事件
		if (click_Left!=null)
		{
			// The listener is set on both the button and its surrounding layout, so a tap anywhere
			// in that side area has the same effect.
			left_btn.setOnClickListener(click_Left);
			top_left_LinearLayout.setOnClickListener(click_Left);
		}
		if (click_Right!=null)
		{
  	 		right_btn.setOnClickListener(click_Right);
  	 		top_right_LinearLayout.setOnClickListener(click_Right);
		}
		//#5、设置按键尺寸 top_LinearLayout
		int width = BaseTools.getWindowsWidth(activity);
  	 	// Sizes come from the window width; for width 720: bar height (int)(84.7)=84, button size
  	 	// 45, margin 40.
  	 	int top_height = (int) (width/8.5);
  	 	int silder_size= width/16;//按键尺寸
  	 	int silder_mar = width/18;//左右边距
  	 	
  	 	BaseTools.SetLayoutParams((LinearLayout)activity.findViewById(R.id.top_LinearLayout), 
    			LayoutParams.FILL_PARENT, top_height, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT);

	  	if (left_btn!=null)
	  	{
	  		// With width 720 the left button is 45×45; a right button with multiplier 2.3 is
	  		// (int)(103.5)=103 wide and 45 high.
	  		BaseTools.SetLayoutParams(left_btn, 
	  				(int)(silder_size*left_width), silder_size, Gravity.LEFT|Gravity.CENTER_VERTICAL, 
	    			LayoutParams.FILL_PARENT, 
	    			LayoutParams.FILL_PARENT, 
	    			silder_mar, 
	    			LayoutParams.FILL_PARENT);
	  	}
	  	if (right_btn!=null)
	  	{
	  	  	BaseTools.SetLayoutParams(right_btn, 
	  	  			(int)(silder_size*right_width), silder_size, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 
	      			LayoutParams.FILL_PARENT, 
	      			LayoutParams.FILL_PARENT, 
	      			LayoutParams.FILL_PARENT, 
	      			silder_mar);
	  	}
	  	
	  	LinearLayout top_logo_LinearLayout=(LinearLayout)activity.findViewById(R.id.top_logo_LinearLayout);
	  	// The centre logo area is six button sizes wide, 270 px for a 720 px window.
	  	BaseTools.SetLayoutParams(top_logo_LinearLayout, silder_size*6, LayoutParams.FILL_PARENT, 
	  			Gravity.CENTER, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT);
	  	
	  	// The two side areas share what is left, (720-270)/2=225 px each, so the three areas fill
	  	// the width.
	  	int _silder_linearLayout_width = (width-silder_size*6)/2;
	  	
  	 	BaseTools.SetLayoutParams(top_left_LinearLayout,
  	 			_silder_linearLayout_width,
  	 			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT);
  	 	BaseTools.SetLayoutParams(top_right_LinearLayout,
  	 			_silder_linearLayout_width,
  	 			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT, 
    			LayoutParams.FILL_PARENT);
  	 	
    	// This exact title shows the image view instead of text; for size 45 the width is
    	// (int)(157.5)=157 and the height (int)(157/2.7)=58.
    	if (center_text.equals("在柳州"))
    	{
    		TextView center_text_TextView = (TextView)activity.findViewById(R.id.center_text_TextView);
			center_text_TextView.setVisibility(View.GONE);
			
    		ImageView center_text_ImageView=(ImageView)activity.findViewById(R.id.center_text_ImageView);
          	ViewGroup.LayoutParams param=center_text_ImageView.getLayoutParams();
          	param.width=(int) (silder_size*3.5);
          	param.height=(int) (param.width/ 2.7);
    	}
    	else if(center_text.indexOf("http://") != -1)
    	{
    		TextView center_text_TextView = (TextView)activity.findViewById(R.id.center_text_TextView);
			center_text_TextView.setVisibility(View.GONE);
    		
    		ImageView center_text_ImageView = (ImageView)activity.findViewById(R.id.center_text_ImageView);
          	ViewGroup.LayoutParams param=center_text_ImageView.getLayoutParams();
          	param.width=silder_size*10;
          	param.height=(int) (param.width/ 2.7);
          	cacheImage = new CacheImage("/CacheSubject/", activity);

          	// The tag is set before the load starts so that the handler's URL check in case 200
          	// matches this request.
          	center_text_ImageView.setTag(center_text);
            cacheImage.Get_PicString(center_text,center_text_ImageView,loadHandler);
    	}
    	else
    	{
    		TextView center_text_TextView = (TextView)activity.findViewById(R.id.center_text_TextView);
			center_text_TextView.setText(center_text);

			// Titles of up to six characters use the full button size as the text size; longer
			// ones scale it by 6/length, so nine characters at size 45 give (int)(30.0)=30 px.
			if (center_text.length()<=6)
			{
				center_text_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,silder_size*1);
			}
			else
			{
				int size = (int)((6.0/center_text.length())*silder_size);
				center_text_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
			}
			
    		ImageView center_text_ImageView = (ImageView)activity.findViewById(R.id.center_text_ImageView);
    		center_text_ImageView.setVisibility(View.GONE);
    	}
		return top_height;
	}
	public void res_left()
	{
		
	}
}
