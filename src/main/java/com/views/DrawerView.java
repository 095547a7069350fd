/*
 * A navigation drawer built on SlidingMenu that slides in over an Activity. It sizes and colours
 * every row of the drawer from the window width and height, and highlights the row for the current
 * section. Clicks on the other rows start the matching screen. On creation it reads the logo URL,
 * avatar URL and nickname from BaseTools. Avatar and logo images come back asynchronously from
 * CacheImage through loadHandler, using what-code 1 for the logo and 2 for the avatar. Call
 * initSlidingMenu before res_user, because both look up the menu's views through the activity.
 */
package com.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalbedor.MainActivity;
import com.zalbedor.SetMain;
import com.zalbedor.gov.service.gov_service_main;
import com.zalbedor.hd_special;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.cache_main;
import com.zalbedor.news.news_main;
import com.zalbedor.service.service_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.video.video_main;
import com.user.login;
import com.user.user;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Wraps a single Activity; every view lookup goes through activity.findViewById, so the drawer
 * views must already be attached to that activity's window.
 */
public class DrawerView implements View.OnClickListener
{
	/**
	 * Both builder methods overwrite this one field, so whichever was called last owns it.
	 */
	SlidingMenu	localSlidingMenu;
	private final Activity activity;
	/**
	 * Pixel width of the content strip that stays visible while the menu is open, passed to
	 * setBehindOffset.
	 */
	int	_slidingmenu_offset;
	private TextView	night_mode_text;
	private RelativeLayout	setting_btn;
	/**
	 * Loader that fetches image URLs and posts the result to loadHandler with the caller's
	 * what-code.
	 */
	CacheImage cacheImage;
	/**
	 * Read once in the constructor; initView and onClick use these cached values until res_user
	 * refreshes the avatar URL and nickname.
	 */
	private String logoURLString;
	private String userURLString;
	private String userName;
	
	// 用于下载图片的Handler
		Handler	loadHandler	= new Handler()
		{
			// The no-argument Handler binds to the Looper of the thread that builds DrawerView, so
			// building it on the UI thread makes these view updates run there. Each message
			// carries a cache_main in msg.obj.
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Code 1 is the header logo, requested in initView; its bitmap becomes the
					// header background.
					case 1 :
						Log.v("666666666666666666666666","6666666666666666666");
						cache_main _cache = (cache_main) msg.obj;
						LinearLayout left_top_logo_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_top_logo_LinearLayout);
						BitmapDrawable bd = new BitmapDrawable(_cache.bitmap);
						left_top_logo_LinearLayout.setBackgroundDrawable(bd);
						break;
					// Code 2 is the avatar, requested by initView and res_user; a null bitmap
					// falls back to the bundled icon.
					case 2 :
						_cache = (cache_main) msg.obj;
					 CircleImageView left_top_user_layoutImageView = (CircleImageView) activity.findViewById(R.id.left_top_user_layoutImageView);
					if(_cache.bitmap==null)
					{
						left_top_user_layoutImageView.setImageResource(R.drawable.ico);
					}
					else
					{
						left_top_user_layoutImageView.setImageBitmap(_cache.bitmap);
					}
						break;
				}
				// Passes the message on to the base Handler after the view has been updated.
				super.handleMessage(msg);
			}
		};
	
	/**
	 * The activity is stored before initView needs it, and BaseTools.init runs before any
	 * BaseTools getter is read.
	 */
	public DrawerView(Activity activity)
	{
		// The cache is created first so that any later call can fetch images through it.
		cacheImage = new CacheImage("/CacheImage/" , activity);
		this.activity = activity;
		BaseTools.init(this.activity);
		
		_slidingmenu_offset = BaseTools.GetVal("left_slidingmenu_offset");
		// Replaces the stored value with a width-based one, e.g. a 1080 px window gives 1080 /
		// 4.75 = 227.37, truncated to 227 px.
		_slidingmenu_offset = (int) (BaseTools.getWindowsWidth(activity)/4.75);
		logoURLString = BaseTools.GetValString("left_top_logo");
		userURLString = BaseTools.GetValString("userface");
		userName = BaseTools.GetValString("nickname");
	}

	/**
	 * Refreshes the header avatar and name after the stored user data may have changed. It
	 * re-reads the avatar URL and nickname from BaseTools, so onClick's login-or-profile choice
	 * also sees the new values.
	 */
	public void res_user(Bitmap bitmap)
	{
		userURLString = BaseTools.GetValString("userface");
		userName = BaseTools.GetValString("nickname");
		TextView left_top_user_text_TextView = (TextView) activity.findViewById(R.id.left_top_user_text_TextView);
	 CircleImageView left_top_user_layoutImageView = (CircleImageView) activity.findViewById(R.id.left_top_user_layoutImageView);
		// An avatar bitmap passed in wins; otherwise a stored URL triggers an async load (code 2).
		// Only when both are null is the default icon shown at once.
		if(bitmap!=null)
		{
			left_top_user_layoutImageView.setImageBitmap(bitmap);
		}
		else if(userURLString!=null)
			cacheImage.Get_PicString(userURLString, 2, loadHandler);
		else
		{
			left_top_user_layoutImageView.setImageResource(R.drawable.ico);
		}
		// A null nickname shows the fixed sign-in label that initView also uses.
		if(userName!=null)
		{
			left_top_user_text_TextView.setText(userName);
		}
		else
			left_top_user_text_TextView.setText("登录");
	}
	
	/**
	 * Builds a right-side menu with the same touch, shadow, offset and fade settings as
	 * initSlidingMenu, but with the web-upload layout. The val argument is not read.
	 */
	public SlidingMenu init_Web_Upload_SlidingMenu(int val)
	{
		// A new SlidingMenu replaces any earlier one in localSlidingMenu; this method does not
		// detach the earlier one.
		localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.RIGHT);
		// 设置触摸屏幕的模式
		// TOUCHMODE_FULLSCREEN全屏模式，在content页面中，滑动，可以打开sliding menu TOUCHMODE_MARGIN
		// 边际模式，在content页面中，如果想打开slding menu，需要在屏幕边缘滑动才可以打开slding menu TOUCHMODE_NONE 不能打开sliding menu
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setShadowWidth(BaseTools.dip2px(activity, 15));
		localSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// Uses the width-derived offset from the constructor, e.g. 227 px on a 1080 px window.
		localSlidingMenu.setBehindOffset(_slidingmenu_offset);
		localSlidingMenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT makes the menu slide the activity's content area.
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// The menu layout is set after attaching; view lookups by id come only after this point.
		localSlidingMenu.setMenu(R.layout.right_web_upload_drawer_fragment);
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
		{
			@Override
			public void onOpened()
			{

			}

			public void onClosed()
			{
			}
		});
		// Called only after setMenu, so any lookup of the menu layout's views can succeed.
		init_web_upload();
		return localSlidingMenu;
	}

	private void init_web_upload()
	{
	}

	/**
	 * Builds the left navigation drawer and lays it out. val selects which row is highlighted and
	 * left without a click listener; any value other than 2 to 8 selects the first row.
	 */
	public SlidingMenu initSlidingMenu(int val)
	{
		localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		// TOUCHMODE_FULLSCREEN全屏模式，在content页面中，滑动，可以打开sliding menu TOUCHMODE_MARGIN
		// 边际模式，在content页面中，如果想打开slding menu，需要在屏幕边缘滑动才可以打开slding menu TOUCHMODE_NONE 不能打开sliding menu
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setShadowWidth(BaseTools.dip2px(activity, 15));
		localSlidingMenu.setShadowDrawable(R.drawable.shadow);
		localSlidingMenu.setBehindOffset(_slidingmenu_offset);
		localSlidingMenu.setFadeDegree(0.35f);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// The left drawer layout must be set before initView, whose findViewById calls expect its
		// rows to exist.
		localSlidingMenu.setMenu(R.layout.left_drawer_fragment);
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
		{
			@Override
			public void onOpened()
			{
		
			}

			public void onClosed()
			{
			}
		});
		// Layout and listeners are applied here, so the returned menu is ready to use.
		initView(val);
		return localSlidingMenu;
	}

	/**
	 * Sizes all eight rows, their three columns and the header from the window size in raw pixels.
	 * It then starts the logo and avatar loads and wires the row listeners according to val.
	 */
	private void initView(int val)
	{
		int width = BaseTools.getWindowsWidth(activity);
		int height = BaseTools.getWindowsHeight(activity);
		// --------------------------------------------
		LinearLayout left_1 = (LinearLayout) activity.findViewById(R.id.left_1);
		LinearLayout left_2 = (LinearLayout) activity.findViewById(R.id.left_2);
		LinearLayout left_3 = (LinearLayout) activity.findViewById(R.id.left_3);
		LinearLayout left_4 = (LinearLayout) activity.findViewById(R.id.left_4);
		LinearLayout left_5 = (LinearLayout) activity.findViewById(R.id.left_5);
		LinearLayout left_6 = (LinearLayout) activity.findViewById(R.id.left_6);
		LinearLayout left_7 = (LinearLayout) activity.findViewById(R.id.left_7);
		LinearLayout left_8 = (LinearLayout) activity.findViewById(R.id.left_8);
		
		// Each row is full width (-1 is MATCH_PARENT) and gets one ninth of the height left below
		// the quarter-height header. For a 1920 px tall window that is (1920 - 480) / 9 = 160 px.
		// One LayoutParams object is shared by all eight rows, so changing it later would affect
		// every row.
		LayoutParams view_height_params = new LayoutParams(-1, ((height-height/4) / 9));
		left_1.setLayoutParams(view_height_params);
		left_2.setLayoutParams(view_height_params);
		left_3.setLayoutParams(view_height_params);
		left_4.setLayoutParams(view_height_params);
		left_5.setLayoutParams(view_height_params);
		left_6.setLayoutParams(view_height_params);
		left_7.setLayoutParams(view_height_params);
		left_8.setLayoutParams(view_height_params);
		// --------------------------------------------
		LinearLayout left_index_LinearLayout_Imageview = (LinearLayout) activity.findViewById(R.id.left_index_LinearLayout_ImageView);
		LinearLayout left_news_LinearLayout_Imageview = (LinearLayout) activity.findViewById(R.id.left_news_LinearLayout_ImageView);
		LinearLayout left_service_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_service_LinearLayout_ImageView);
		LinearLayout left_my_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_my_LinearLayout_ImageView);
		LinearLayout left_setting_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_setting_LinearLayout_ImageView);
		LinearLayout left_tv_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_tv_LinearLayout_ImageView);
		LinearLayout left_gov_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_gov_LinearLayout_ImageView);
		LinearLayout left_hd_LinearLayout_ImageView = (LinearLayout) activity.findViewById(R.id.left_hd_LinearLayout_ImageView);
		ImageView left_index_ico = (ImageView) activity.findViewById(R.id.left_index_ico);
		ImageView left_news_ico = (ImageView) activity.findViewById(R.id.left_news_ico);
		ImageView left_service_ico = (ImageView) activity.findViewById(R.id.left_service_ico);
		ImageView left_my_ico = (ImageView) activity.findViewById(R.id.left_my_ico);
		ImageView left_setting_ico = (ImageView) activity.findViewById(R.id.left_setting_ico);
		ImageView left_gov_ico = (ImageView) activity.findViewById(R.id.left_gov_ico);
		ImageView left_tv_ico = (ImageView) activity.findViewById(R.id.left_tv_ico);
		ImageView left_hd_ico = (ImageView) activity.findViewById(R.id.left_hd_ico);
		// Icon-column sizes come from the window width. At 1080 px: left margin 90, icon 72, right
		// margin 77 (integer division).
		int LinearLayout_margin_left_1 = width/12;
		int ico_width = width / 15;
		int LinearLayout_margin_right_1 = width/14;
		// The icon column is as wide as the icon plus both margins, e.g. 72 + 90 + 77 = 239 px,
		// and as tall as the row.
		LayoutParams view_1_width_params = new LayoutParams(ico_width + LinearLayout_margin_left_1 + LinearLayout_margin_right_1, -1);
		
		left_index_LinearLayout_Imageview.setLayoutParams(view_1_width_params);
		left_news_LinearLayout_Imageview.setLayoutParams(view_1_width_params);
		left_service_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		left_my_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		left_setting_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		left_tv_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		left_gov_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		left_hd_LinearLayout_ImageView.setLayoutParams(view_1_width_params);
		
		// A square icon, centred inside its column by the same margins used to size that column.
		LayoutParams ico_params = new LayoutParams(ico_width, ico_width);
		ico_params.setMargins(LinearLayout_margin_left_1, 0, LinearLayout_margin_right_1, 0);
		ico_params.gravity = Gravity.CENTER;
		
		left_index_ico.setLayoutParams(ico_params);
		left_news_ico.setLayoutParams(ico_params);
		left_service_ico.setLayoutParams(ico_params);
		left_my_ico.setLayoutParams(ico_params);
		left_setting_ico.setLayoutParams(ico_params);
		left_tv_ico.setLayoutParams(ico_params);
		left_gov_ico.setLayoutParams(ico_params);
		left_hd_ico.setLayoutParams(ico_params);
		// --------------------------------------------
		LinearLayout left_index_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_index_LinearLayout_TextView);
		LinearLayout left_news_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_news_LinearLayout_TextView);
		LinearLayout left_service_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_service_LinearLayout_TextView);
		LinearLayout left_my_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_my_LinearLayout_TextView);
		LinearLayout left_setting_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_setting_LinearLayout_TextView);
		LinearLayout left_tv_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_tv_LinearLayout_TextView);
		LinearLayout left_gov_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_gov_LinearLayout_TextView);
		LinearLayout left_hd_LinearLayout_TextView = (LinearLayout) activity.findViewById(R.id.left_hd_LinearLayout_TextView);
		
		TextView left_index_text = (TextView) activity.findViewById(R.id.left_index_text);
		TextView left_news_text = (TextView) activity.findViewById(R.id.left_news_text);
		TextView left_service_text = (TextView) activity.findViewById(R.id.left_service_text);
		TextView left_my_text = (TextView) activity.findViewById(R.id.left_my_text);
		TextView left_setting_text = (TextView) activity.findViewById(R.id.left_setting_text);
		TextView left_tv_text = (TextView) activity.findViewById(R.id.left_tv_text);
		TextView left_gov_text = (TextView) activity.findViewById(R.id.left_gov_text);
		TextView left_hd_text = (TextView) activity.findViewById(R.id.left_hd_text);
		
		// The label column is four icon widths wide, e.g. 72 * 4 = 288 px.
		LayoutParams view_2_width_params = new LayoutParams(ico_width * 4, -1);
		view_2_width_params.gravity = Gravity.LEFT;
		left_index_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_news_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_service_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_my_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_setting_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_tv_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_gov_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		left_hd_LinearLayout_TextView.setLayoutParams(view_2_width_params);
		
		// The label font is 90 % of the icon size in pixels, e.g. 72 - 7 = 65 px. COMPLEX_UNIT_PX
		// means the system font-scale setting does not change it.
		int fontsize = ico_width - ico_width / 10;
		left_index_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_news_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_service_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_my_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_setting_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_gov_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		left_hd_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		
		left_index_text.setTextColor(Color.parseColor("#000000"));
		left_news_text.setTextColor(Color.parseColor("#000000"));
		left_service_text.setTextColor(Color.parseColor("#000000"));
		left_my_text.setTextColor(Color.parseColor("#000000"));
		left_setting_text.setTextColor(Color.parseColor("#000000"));
		left_tv_text.setTextColor(Color.parseColor("#000000"));
		left_gov_text.setTextColor(Color.parseColor("#000000"));
		left_hd_text.setTextColor(Color.parseColor("#000000"));
		// --------------------------------------------
		LinearLayout left_index_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_index_right_LinearLayout);
		LinearLayout left_news_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_news_right_LinearLayout);
		LinearLayout left_service_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_service_right_LinearLayout);
		LinearLayout left_my_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_my_right_LinearLayout);
		LinearLayout left_setting_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_setting_right_LinearLayout);
		LinearLayout left_tv_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_tv_right_LinearLayout);
		LinearLayout left_gov_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_gov_right_LinearLayout);
		LinearLayout left_hd_right_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_hd_right_LinearLayout);
		ImageView left_index_right_ImageView = (ImageView) activity.findViewById(R.id.left_index_right_ImageView);
		ImageView left_news_right_ImageView = (ImageView) activity.findViewById(R.id.left_news_right_ImageView);
		ImageView left_service_right_ImageView = (ImageView) activity.findViewById(R.id.left_service_right_ImageView);
		ImageView left_my_right_ImageView = (ImageView) activity.findViewById(R.id.left_my_right_ImageView);
		ImageView left_setting_right_ImageView = (ImageView) activity.findViewById(R.id.left_setting_right_ImageView);
		ImageView left_tv_right_ImageView = (ImageView) activity.findViewById(R.id.left_tv_right_ImageView);
		ImageView left_gov_right_ImageView = (ImageView) activity.findViewById(R.id.left_gov_right_ImageView);
		ImageView left_hd_right_ImageView = (ImageView) activity.findViewById(R.id.left_hd_right_ImageView);
		// The arrow column fills the rest of the row and keeps one icon width clear on its right.
		LayoutParams view_3_width_params = new LayoutParams(-1, -1);
		view_3_width_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		view_3_width_params.setMargins(0, 0, ico_width, 0);
		left_index_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_news_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_service_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_my_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_setting_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_tv_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_gov_right_LinearLayout.setLayoutParams(view_3_width_params);
		left_hd_right_LinearLayout.setLayoutParams(view_3_width_params);
		// Arrow icons are width / 20 square, e.g. 54 px at 1080 px wide.
		LayoutParams right_ico_parms = new LayoutParams(width / 20, width / 20);
		right_ico_parms.gravity = Gravity.CENTER_VERTICAL;
		left_index_right_ImageView.setLayoutParams(right_ico_parms);
		left_news_right_ImageView.setLayoutParams(right_ico_parms);
		left_service_right_ImageView.setLayoutParams(right_ico_parms);
		left_my_right_ImageView.setLayoutParams(right_ico_parms);
		left_setting_right_ImageView.setLayoutParams(right_ico_parms);
		left_tv_right_ImageView.setLayoutParams(right_ico_parms);
		left_gov_right_ImageView.setLayoutParams(right_ico_parms);
		left_hd_right_ImageView.setLayoutParams(right_ico_parms);
		// --------------------------------------------
		left_index_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_news_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_service_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_my_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_setting_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_tv_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_gov_right_ImageView.setImageResource(R.drawable.left_right_ico);
		left_hd_right_ImageView.setImageResource(R.drawable.left_right_ico);
		// --------------------------------------------
		int t_top_height = height/4;
		LinearLayout left_top_logo_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_top_logo_LinearLayout);
		left_top_logo_LinearLayout.setLayoutParams(new LayoutParams(-1, t_top_height));

		// The avatar is the header height minus three margins of one sixth each. At 480: margin
		// 80, avatar 480 - 240 = 240 px.
		int t_user_margins = t_top_height/6;
		int t_user_size = t_top_height -t_user_margins*3 ;
		LinearLayout left_top_user_LinearLayout = (LinearLayout) activity.findViewById(R.id.left_top_user_LinearLayout);
		// The avatar column is the avatar plus a full left margin and a half right margin, e.g.
		// 240 + 80 + 40 = 360 px; the same margins are applied to the image below.
		left_top_user_LinearLayout.setLayoutParams(new LayoutParams(t_user_size+t_user_margins+t_user_margins/2, -1));
		LayoutParams left_top_user_layoutImageView_params = new LayoutParams(t_user_size, t_user_size);
		left_top_user_layoutImageView_params.setMargins(t_user_margins, t_user_margins, t_user_margins/2, t_user_margins);
		left_top_user_layoutImageView_params.gravity = Gravity.CENTER;
		CircleImageView left_top_user_layoutImageView = (CircleImageView) activity.findViewById(R.id.left_top_user_layoutImageView);
		left_top_user_layoutImageView.setLayoutParams(left_top_user_layoutImageView_params);
		TextView left_top_user_text_TextView = (TextView) activity.findViewById(R.id.left_top_user_text_TextView);
		left_top_user_text_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, t_user_margins);
		
		// Shows the cached nickname, or the sign-in label when none was stored.
		if(userName==null)
		{
			left_top_user_text_TextView.setText("登录");
		}
		else
		{
			left_top_user_text_TextView.setText(userName);
		}
		// Tapping the avatar follows the same login-or-profile rule as the left_4 row, using the
		// request code 1 that onClick uses for that row.
		left_top_user_layoutImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes to login only when both avatar URL and nickname are missing; either one
				// alone counts as signed in.
				if(userURLString==null && userName==null)
				{
					activity.startActivityForResult(new Intent(activity, login.class), 1);
				}
				else
				{
					activity.startActivityForResult(new Intent(activity, user.class), 1);
				}
			}
		});
		// Logo and avatar load asynchronously, and loadHandler applies each result by what-code (1
		// logo, 2 avatar).
		if (logoURLString != null)
			cacheImage.Get_PicString(logoURLString , 1, loadHandler);
		
		// If no avatar URL is stored, the layout's own image is kept; the default icon is not set
		// here.
		if (userURLString != null)
		{
			cacheImage.Get_PicString(userURLString , 2, loadHandler);
			Log.v("userURLString",userURLString);
		}
		
		// Each branch shades one row, recolours its label and arrow, and gives every other row
		// this class's click listener. The shaded row gets no listener, so tapping the current
		// section does nothing.
		if (val == 2)
		{
			left_2.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_news_right_ImageView.setImageResource(R.drawable.left_right_news_select);
			left_news_text.setTextColor(Color.parseColor("#4d81f7"));
			left_1.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 3)
		{
			left_3.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_service_text.setTextColor(Color.parseColor("#ee8e2a"));
			left_service_right_ImageView.setImageResource(R.drawable.left_right_service_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 4)
		{
			left_7.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_gov_text.setTextColor(Color.parseColor("#e13e42"));
			left_gov_right_ImageView.setImageResource(R.drawable.left_right_gov_service_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 5)
		{
			left_5.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_my_text.setTextColor(Color.parseColor("#7c4e96"));
			left_my_right_ImageView.setImageResource(R.drawable.left_right_my_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 6)
		{
			left_6.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_tv_text.setTextColor(Color.parseColor("#49b676"));
			left_tv_right_ImageView.setImageResource(R.drawable.left_right_tv_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 7)
		{
			left_5.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_setting_text.setTextColor(Color.parseColor("#87898e"));
			left_setting_right_ImageView.setImageResource(R.drawable.left_right_setting_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}
		else if (val == 8)
		{
			left_8.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_hd_text.setTextColor(Color.parseColor("#a954bb"));
			left_hd_right_ImageView.setImageResource(R.drawable.left_right_hd_select);
			left_1.setOnClickListener(this);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_7.setOnClickListener(this);
		}
		else
		{
			// Fallback for val 1 or any value outside 2 to 8: the first row is highlighted and
			// rows 2 to 8 are clickable.
			left_1.setBackgroundColor(Color.parseColor("#f3f3f3"));
			left_index_text.setTextColor(Color.parseColor("#e13e42"));
			left_index_right_ImageView.setImageResource(R.drawable.left_right_index_select);
			left_2.setOnClickListener(this);
			left_3.setOnClickListener(this);
			left_4.setOnClickListener(this);
			left_5.setOnClickListener(this);
			left_6.setOnClickListener(this);
			left_7.setOnClickListener(this);
			left_8.setOnClickListener(this);
		}

	}

	/**
	 * Handles taps on the rows that initView gave this listener, dispatching on the row's id.
	 */
	@Override
	public void onClick(View v)
	{
		// Section rows start their screen and finish this activity, so switching sections does not
		// stack screens. left_4 and left_5 keep this activity alive.
		switch (v.getId())
		{
			// finish() runs right after startActivity, so back from the new screen does not return
			// here.
			case R.id.left_1:
			// 主页
				activity.startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
				break;
			case R.id.left_2:
			// 新闻中心
				activity.startActivity(new Intent(activity, news_main.class));
				activity.finish();
				break;
			case R.id.left_3:
			// 便民服务
				activity.startActivity(new Intent(activity, service_main.class));
				activity.finish();
				break;
			case R.id.left_7:
			// 政务服务
				activity.startActivity(new Intent(activity, gov_service_main.class));
				activity.finish();
				break;
			case R.id.left_8:
			// 特别企划
				activity.startActivity(new Intent(activity, hd_special.class));
				activity.finish();
				break;
			case R.id.left_6:
			// 新闻视频
				activity.startActivity(new Intent(activity, video_main.class));
				activity.finish();
				break;
			// Uses startActivityForResult with request code 1 and does not finish, so the result
			// can come back to this activity. The choice between login and profile uses the values
			// cached in the constructor or by res_user.
			case R.id.left_4:
			// 我的--登录
				if (userURLString == null && userName == null)
				{
					activity.startActivityForResult(new Intent(activity, login.class), 1);
				}
				else
				{
					activity.startActivityForResult(new Intent(activity, user.class), 1);
				}
				break;
			// Opens settings on top without finishing, so back returns to the current section.
			case R.id.left_5:
				// 设置
					activity.startActivity(new Intent(activity, SetMain.class));
					break;
			default :
				break;
		}
	}
}
