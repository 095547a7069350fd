/*
 * Binds a list of forum posts (transfer_main records) to list rows, caching a ViewHolder in each
 * inflated row's tag so a recycled row skips the view lookups and the sizing work. getView fills
 * the avatar, name, date, text, like and comment counts, an optional location line and an optional
 * reply banner, then lays out up to twelve picture thumbnails chosen by the post's picture count.
 * Text sizes and image boxes are computed in pixels from the screen width through BaseTools.
 * Images come from the shared CacheImage on a hit; on a miss a placeholder is shown and the load
 * goes to CacheImage along with the UI-thread Handler. Tapping a thumbnail rebuilds the post's
 * picture list and opens pic_info for a result, finding the post through the row position stored
 * in the view id and the picture through the image string stored in the view tag.
 */
package com.zalbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.news_info_pic;
import com.zalbedor.model.news_main;
import com.zalbedor.model.transfer_main;
import com.zalbedor.pic.pic_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter whose state is the caller's post list, the UI Handler used for image loads, a
 * list-mode flag and the reply-banner flag announceID; the context passed in must be an Activity
 * because the constructor casts it to one.
 */
public class BBSAdapter extends BaseAdapter 
{
	/*标准创建内容开始*/
	private LayoutInflater inflater;
	/**
	 * Same object as activity; used for the inflater, the image cache, the Intent in the click
	 * listener and the screen-width lookups of the single-picture case, where it is cast back to
	 * Activity.
	 */
	private Context mcontext=null;
	/**
	 * One cache per adapter, rooted at the "/CacheImage/" path; every avatar and thumbnail goes
	 * through LoadBitmap first and reaches Get_PicString only on a miss.
	 */
	CacheImage cacheImage;	//声明缓存对象
	/*标准创建内容结束*/
	
	Activity activity;	//声明创建对象
	/**
	 * Stored by reference; getCount and getView read it on each call, so caller edits show after
	 * notifyDataSetChanged, and getView also writes default picture widths and heights back into
	 * its elements.
	 */
	List<transfer_main> bbs;	//声明数据源
	/**
	 * Passed unchanged to each Get_PicString call; the adapter itself never posts to it.
	 */
	Handler uiHandler;	//UI线程的Handler
	/**
	 * List-mode flag: 0 shows the like and comment bar on every row, any other value shows it on
	 * row 0 only.
	 */
	int list;
	
	/**
	 * Public and set from outside after construction; getView reads it on every call, so it
	 * applies to all rows alike: 0, the field default, hides the reply banner and any other value
	 * shows it.
	 */
	public int announceID;
	
	/**
	 * Needs a non-null list, since its size is logged at once, and an Activity context, since the
	 * cast below throws ClassCastException for any other Context.
	 */
	public BBSAdapter(Context _context,List<transfer_main> _bbs,Handler _uiHandler,int _list)
	{
		
		this.mcontext = _context;
		this.activity = (Activity)_context;
		/*初始化缓存图片开始*/
		cacheImage = new CacheImage("/CacheImage/",mcontext);
		inflater = LayoutInflater.from(mcontext);
		/*初始化缓存图片结束*/
		
		this.bbs = _bbs;
		this.uiHandler = _uiHandler;
		this.list = _list;
		
		// Logs the initial post count at verbose level under a fixed tag.
		Log.v("bbsbbsbbsbbs",String.format("%d", bbs.size()));
	}

	@Override
	public int getCount() 
	{
		// One row per post; the count follows the live list, so it changes as soon as the caller
		// edits bbs.
		return  bbs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read by index from bbs in getView and in
		// the click listener instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so item ids do not tell rows apart.
		return 0;
	}
	 
	/**
	 * The first branch runs once per inflated row and does the lookups and the width-based sizing
	 * that do not depend on data; everything after it runs on every call and must reset all
	 * per-row state, because a recycled row still carries the previous post's visibility, text,
	 * listeners and ids.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder mHolder;  
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.view_bbs_style, null);
			// The holder is stored in the row's tag at the end of this branch so later calls that
			// get this view back can reuse it.
			mHolder = new ViewHolder();
			
			/*源自news_style_1开始*/
			/*用户头像开始*/
			mHolder.news_style_1_userFrameLayout =  (FrameLayout)convertView.findViewById(R.id.news_style_1_userFrameLayout); 	//用户栏
			mHolder.news_style_1_user_image = (ImageView)convertView.findViewById(R.id.news_style_1_user_image);				//用户图像
			mHolder.news_style_1_user_name  = (TextView)convertView.findViewById(R.id.news_style_1_user_name);				//用户名称
			mHolder.news_style_1_user_name_post_date = (TextView)convertView.findViewById(R.id.news_style_1_user_name_post_date); //预览日期
			/*用户头像结束*/
			
			/*顶和评论开始*/
			mHolder.news_style_1_messageStateLinearLayout = (LinearLayout)convertView.findViewById(R.id.news_style_1_messageStateLinearLayout);	//顶和评论
			mHolder.bbs_good_finger_ImageView = (ImageView)convertView.findViewById(R.id.bbs_good_finger_ImageView);			//顶
			mHolder.bbs_good_finger_TextView  = (TextView)convertView.findViewById(R.id.bbs_good_finger_TextView);			//顶
			mHolder.bbs_comment_ImageView  = (ImageView)convertView.findViewById(R.id.bbs_comment_ImageView);					//评论
			mHolder.bbs_comment_TextView   = (TextView)convertView.findViewById(R.id.bbs_comment_TextView);						//评论
			/*顶和评论结束*/
			
			/*预览文字开始*/
			mHolder.news_style_1_message_inStr = (TextView)convertView.findViewById(R.id.news_style_1_message_inStr);	//预览的文字
			/*预览文字结束*/
			
			/*图片预览开始*/
			mHolder.news_style_1_Group_Thumbnail_LinearLayout_1  =  (LinearLayout)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_LinearLayout_1);
			mHolder.news_style_1_Group_Thumbnail_LinearLayout_2 =  (LinearLayout)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_LinearLayout_2);
			mHolder.news_style_1_Group_Thumbnail_LinearLayout_3 =  (LinearLayout)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_LinearLayout_3);
			mHolder.news_style_1_Group_Thumbnail_LinearLayout_4 =  (LinearLayout)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_LinearLayout_4);
			mHolder.news_style_1_Group_Thumbnail_LinearLayout_5 =  (LinearLayout)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_LinearLayout_5);
			
			mHolder.news_style_1_Group_Thumbnail_0 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_0);
			mHolder.news_style_1_Group_Thumbnail_1 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_1);
			mHolder.news_style_1_Group_Thumbnail_2 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_2);
			mHolder.news_style_1_Group_Thumbnail_3 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_3);
			mHolder.news_style_1_Group_Thumbnail_4 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_4);
			mHolder.news_style_1_Group_Thumbnail_5 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_5);
			mHolder.news_style_1_Group_Thumbnail_6 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_6);
			mHolder.news_style_1_Group_Thumbnail_7 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_7);
			mHolder.news_style_1_Group_Thumbnail_8 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_8);
			mHolder.news_style_1_Group_Thumbnail_9 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_9);
			mHolder.news_style_1_Group_Thumbnail_10 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_10);
			mHolder.news_style_1_Group_Thumbnail_11 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_11);
			mHolder.news_style_1_Group_Thumbnail_12 =  (ImageView)convertView.findViewById(R.id.news_style_1_Group_Thumbnail_12);
			
			mHolder.news_style_1_Group_Thumbnail_1.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_2.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_3.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_4.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_5.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_6.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_7.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_8.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_9.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_10.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_11.setScaleType(ScaleType.FIT_XY);
			mHolder.news_style_1_Group_Thumbnail_12.setScaleType(ScaleType.FIT_XY);
			
			/*字体设置开始*/
			int fontsize_1 = (int)((BaseTools.getWindowsWidth(activity))/20);		
			// Sizes are fractions of the screen width in pixels, truncated to int; on a 1080 px
			// screen the message font is 1080/20 = 54 px and the location font 1080/26 = 41 px.
			int gps_font_1 = (int)((BaseTools.getWindowsWidth(activity))/26);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is taken as raw pixels, not scaled
			// sp.
			mHolder.news_style_1_message_inStr.setTextSize(0,fontsize_1);
			/*字体设置结束*/
			/*GPS开始*/
			mHolder.gps_LinearLayout = (LinearLayout)convertView.findViewById(R.id.gps_LinearLayout);
			// Layout params for the location row, built by BaseTools.CreateLayoutParams from the
			// location font times 1.3 ((int)(41 * 1.3) = 53 px on a 1080 px screen) and the
			// message font size.
			LinearLayout.LayoutParams gps_param =BaseTools.CreateLayoutParams( GridLayout.LayoutParams.MATCH_PARENT,
																				GridLayout.LayoutParams.MATCH_PARENT, 
																				(int)((gps_font_1)*(1.3)), 
																				GridLayout.LayoutParams.MATCH_PARENT, 
																				fontsize_1, 
																				GridLayout.LayoutParams.MATCH_PARENT, 
																				fontsize_1);
			gps_param.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;	//设置靠左居中
			mHolder.gps_LinearLayout.setLayoutParams(gps_param);
			
            mHolder.gps_ImageView = (ImageView)convertView.findViewById(R.id.gps_ImageView);
			ViewGroup.LayoutParams para_gps_ImageView;
			para_gps_ImageView = mHolder.gps_ImageView.getLayoutParams();
			// The location icon is a square as wide as the location font, 41 px on a 1080 px
			// screen.
			para_gps_ImageView.width  = gps_font_1;
			para_gps_ImageView.height = gps_font_1;
			mHolder.gps_ImageView.setLayoutParams(para_gps_ImageView);
			
			mHolder.gps_TextView = (TextView)convertView.findViewById(R.id.gps_TextView);
			mHolder.gps_TextView.setTextSize(0,gps_font_1);
			/*GPS结束*/
			
			/*回帖开始*/
			mHolder.reSubject_LinearLayout = (LinearLayout)convertView.findViewById(R.id.reSubject_LinearLayout);
			
            mHolder.reSubject_TextView = (TextView)convertView.findViewById(R.id.reSubject_TextView);
			// The reply label uses the location font size.
			mHolder.reSubject_TextView.setTextSize(0,gps_font_1);
			/*回帖结束*/
			
			/*文字设置开始*/
			int user_fontsize = (int)((BaseTools.getWindowsWidth(activity))/22);		//用户名称字体大小
			// On a 1080 px screen: name 1080/22 = 49 px, date and counter text 1080/25 = 43 px.
			int date_fontsize = (int)((BaseTools.getWindowsWidth(activity))/25);		//日期字体大小
			mHolder.news_style_1_user_name.setTextSize(0,user_fontsize);
			mHolder.news_style_1_user_name_post_date.setTextSize(0,date_fontsize);
			mHolder.bbs_comment_TextView.setTextSize(0,date_fontsize);
			mHolder.bbs_good_finger_TextView.setTextSize(0,date_fontsize);
			/*文字设置结束*/
			
			/*设置顶的大小开始*/
			ViewGroup.LayoutParams bbs_good_finger_ImageView_param;
			// Like and comment icons are squares 1.2 times the name font, (int)(49 * 1.2) = 58 px
			// on a 1080 px screen; the returned params object is changed in place, not reassigned.
			bbs_good_finger_ImageView_param = mHolder.bbs_good_finger_ImageView.getLayoutParams();
			bbs_good_finger_ImageView_param.width  = (int)(user_fontsize*1.2);
			bbs_good_finger_ImageView_param.height = (int)(user_fontsize*1.2);
			mHolder.bbs_good_finger_ImageView.setScaleType(ScaleType.FIT_XY);
			/*设置顶的大小结束*/
			
			/*设置评论的大小开始*/
			ViewGroup.LayoutParams bbs_comment_ImageView_param;
			bbs_comment_ImageView_param = mHolder.bbs_comment_ImageView.getLayoutParams();
			bbs_comment_ImageView_param.width  = (int)(user_fontsize*1.2);
			bbs_comment_ImageView_param.height = (int)(user_fontsize*1.2);
			mHolder.bbs_comment_ImageView.setScaleType(ScaleType.FIT_XY);
			/*设置评论的大小结束*/
			
			/*用户头像界面设置开始*/
			ViewGroup.LayoutParams userFrameLayout_param;				//设置栏目
			userFrameLayout_param = mHolder.news_style_1_userFrameLayout.getLayoutParams();
			// The avatar frame is a square 2.5 times the name font, (int)(49 * 2.5) = 122 px on a
			// 1080 px screen.
			userFrameLayout_param.width = (int)(user_fontsize*2.5);
			userFrameLayout_param.height = (int)(user_fontsize*2.5);
			mHolder.news_style_1_user_image.setScaleType(ScaleType.FIT_XY);
			/*用户头像界面设置结束*/
			
			/*图片预览浮动开始*/
			int pop_width_1 = (int)((BaseTools.getWindowsWidth(activity))/8);
			LinearLayout.LayoutParams pop_param_1=BaseTools.CreateLayoutParams(GridLayout.LayoutParams.MATCH_PARENT,pop_width_1,pop_width_1/3,GridLayout.LayoutParams.MATCH_PARENT,-1,-1,-1);
			pop_param_1.gravity = Gravity.RIGHT|Gravity.TOP;	//设置靠右靠上
			
			
			/*源自news_style_1结束*/
			
			convertView.setTag(mHolder);
			
		}
		else
		{
			// Recycled row: its holder was stored in the tag at inflation, so no lookup or sizing
			// is repeated.
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		/*list不为0时，只有第一项显示顶和评论栏*/
		if( list == 0)
		{ mHolder.news_style_1_messageStateLinearLayout.setVisibility(View.VISIBLE);}
		else
		{
			// Both modes set the visibility on every call; dropping a branch would let a recycled
			// row keep the bar state of whichever post used it before.
			if( position == 0)
			{  mHolder.news_style_1_messageStateLinearLayout.setVisibility(View.VISIBLE);}
			else
			{  mHolder.news_style_1_messageStateLinearLayout.setVisibility(View.GONE);}
		}
		
		/*计算图片的大小开始*/
		int group_width  = (int)((BaseTools.getWindowsWidth(activity))/3.5);	//每张图片的宽度为屏幕宽度的1/3.5
		// Grid cells are screen width / 3.5 wide and rows are that width / 1.3 high; on a 1080 px
		// screen that is 308 px and (int)(308 / 1.3) = 236 px.
		int group_height = (int)(group_width/1.3);
		// Built again on every call and given to all twelve grid thumbnails as one shared
		// instance, so changing this object changes all twelve cells.
		ViewGroup.LayoutParams para_1 = (ViewGroup.LayoutParams)BaseTools.CreateLayoutParams(	1,
																								GridLayout.LayoutParams.MATCH_PARENT,
																								group_width,
																								group_width,
																								-1,
																								-1,
																								-1,
																								-1);
		
		mHolder.news_style_1_Group_Thumbnail_1.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_2.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_3.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_4.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_5.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_6.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_7.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_8.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_9.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_10.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_11.setLayoutParams(para_1);
		mHolder.news_style_1_Group_Thumbnail_12.setLayoutParams(para_1);
		
		ViewGroup.LayoutParams GroupLinearLayout_param;				//设置栏目
		// Takes row 1's own params object, sets its height and hands that same object to rows 2 to
		// 5, so all five row layouts share one params instance; the single-picture case later
		// changes its height for row 1, and the next call resets it here.
		GroupLinearLayout_param = mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.getLayoutParams();
		GroupLinearLayout_param.height = group_height;
		mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setLayoutParams(GroupLinearLayout_param);
		mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setLayoutParams(GroupLinearLayout_param);
		mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setLayoutParams(GroupLinearLayout_param);
		mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setLayoutParams(GroupLinearLayout_param);
		/*计算图片的大小结束*/
		
		/*输出内容开始*/
		mHolder.news_style_1_user_name_post_date.setText(bbs.get(position).sample_dateandtime);
		mHolder.news_style_1_message_inStr.setText(bbs.get(position).bbsContent);
		// Counts are formatted with %d after a leading space; the like count also gets two
		// trailing spaces.
		mHolder.bbs_good_finger_TextView.setText(" "+String.format("%d", bbs.get(position).ding) + "  ");
		mHolder.bbs_comment_TextView.setText(" "+String.format("%d", bbs.get(position).comment));
		/*输出内容结束*/
		
		/*显示用户头像开始*/
		if(bbs.get(position).userFace != null)
		{
			/*截取图片开始*/
			String picString = BaseTools.PicStringHelper(bbs.get(position).userFace,-1);	//获取最新的图片
			/*截取图片结束*/
			
			mHolder.news_style_1_user_image.setTag(picString);	
			// The tag is set before the cache lookup, so it names the image requested for this row
			// whether the lookup hits or Get_PicString loads it later.
			Bitmap bitmap = cacheImage.LoadBitmap(picString);	//获取缓存图片
			
			// Only a cache miss takes the network path; a hit is drawn at once.
			if( bitmap == null)
			{cacheImage.Get_PicString(picString, mHolder.news_style_1_user_image, 555,uiHandler);	//加载网络图片
			}
			else
			{ mHolder.news_style_1_user_image.setImageBitmap(bitmap);}
		}
		else //如果没有用户头像
		{mHolder.news_style_1_user_image.setImageResource(R.drawable.ico_small);}
		/*显示用户头像结束*/
		
		/*输出用户用户名称开始*/
		if(bbs.get(position).nickName == null)
		{mHolder.news_style_1_user_name.setText("在柳州");}
		else
		{mHolder.news_style_1_user_name.setText(bbs.get(position).nickName);}
		
		/*输出用户用户名称结束*/
		
		/*输出GPS开始*/
		if( bbs.get(position).lat > 0 && bbs.get(position).lng > 0 && bbs.get(position).address != null)	//如果存在GPS坐标
		{
			// Shown only when both coordinates are strictly positive and an address exists; a zero
			// or negative latitude or longitude hides the row even when an address is present.
			mHolder.gps_LinearLayout.setVisibility(View.VISIBLE);
			mHolder.gps_TextView.setText(bbs.get(position).address);
		}
		else
		{mHolder.gps_LinearLayout.setVisibility(View.GONE);}
		/*输出GPS结束*/
		
		/*输出回帖信息开始*/
		if( announceID == 0)
		{
			// announceID is one value for the whole adapter, so the banner is either on every row
			// or on none.
			mHolder.reSubject_LinearLayout.setVisibility(View.GONE);
		}
		else
		{
			mHolder.reSubject_LinearLayout.setVisibility(View.VISIBLE);
			mHolder.reSubject_TextView.setText("评论了主题内容：");
		}
		/*输出回帖信息结束*/
		
		int picNum = bbs.get(position).bbs_pic.size();	//图片的数量
		
		// Listeners and ids are attached only for posts with pictures; with zero pictures the
		// thumbnails keep whatever listener and id a recycled row had, but they are made invisible
		// below and their row layouts are set GONE.
		if( picNum != 0)	//如果存在图片
		{
			mHolder.news_style_1_Group_Thumbnail_1.setOnClickListener(lis);	//监听图片点击
			mHolder.news_style_1_Group_Thumbnail_2.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_3.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_4.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_5.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_6.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_7.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_8.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_9.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_10.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_11.setOnClickListener(lis);
			mHolder.news_style_1_Group_Thumbnail_12.setOnClickListener(lis);
			
			// setId replaces each thumbnail's view id with the row position, which is how the
			// shared listener finds the post; after this the holder, not findViewById with the
			// layout ids, must be used to reach these views.
			mHolder.news_style_1_Group_Thumbnail_1.setId(position);
			mHolder.news_style_1_Group_Thumbnail_2.setId(position);
			mHolder.news_style_1_Group_Thumbnail_3.setId(position);
			mHolder.news_style_1_Group_Thumbnail_4.setId(position);
			mHolder.news_style_1_Group_Thumbnail_5.setId(position);
			mHolder.news_style_1_Group_Thumbnail_6.setId(position);
			mHolder.news_style_1_Group_Thumbnail_7.setId(position);
			mHolder.news_style_1_Group_Thumbnail_8.setId(position);
			mHolder.news_style_1_Group_Thumbnail_9.setId(position);
			mHolder.news_style_1_Group_Thumbnail_10.setId(position);
			mHolder.news_style_1_Group_Thumbnail_11.setId(position);
			mHolder.news_style_1_Group_Thumbnail_12.setId(position);
			
			/*一张图片无缝隙开始*/
			mHolder.news_style_1_Group_Thumbnail_0.setOnClickListener(lis);	//事件
			// Thumbnail 0 is the single-picture view and gets the same listener and position id.
			mHolder.news_style_1_Group_Thumbnail_0.setId(position);
			/*一张图片无缝隙结束*/
		}
		
		/*为安全起见，隐藏所有图片开始*/
		mHolder.news_style_1_Group_Thumbnail_0.setVisibility(View.INVISIBLE);	//评论预览-无缝隙
		// Every slot is reset to INVISIBLE before the switch; create_image turns on only the slots
		// it fills, so slots past the picture count stay invisible while still taking their place
		// in the row.
		mHolder.news_style_1_Group_Thumbnail_1.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_2.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_3.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_4.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_5.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_6.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_7.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_8.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_9.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_10.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_11.setVisibility(View.INVISIBLE);
		mHolder.news_style_1_Group_Thumbnail_12.setVisibility(View.INVISIBLE);
		/*为安全起见，隐藏所有图片结束*/
		
		switch( picNum)
		{
			// No pictures: all five row layouts leave the layout.
			case 0:		/*没有图片*/
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
			}break;
		
			// One picture: only row 1 is shown, and its single view is sized to the picture's
			// aspect ratio instead of the grid cell size.
			case 1:		/*1张图片*/		
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.VISIBLE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
				
				/*1图片设置开始*/
				ViewGroup.LayoutParams param;
				// The single view's own params object is resized in place and set back below.
				param = mHolder.news_style_1_Group_Thumbnail_0.getLayoutParams();
				if( bbs.get(position).bbs_pic.size() > 0)	//如果图片存在
				{
					
					//根据图片的宽高比例缩放图片
					if( bbs.get(position).bbs_pic.get(0).width == 0)	//如果没有获得宽度
					{bbs.get(position).bbs_pic.get(0).width = 500;}	//给初始化宽度
					// A missing width becomes 500 and a missing height then equals the width, so
					// an unsized picture is treated as square; both defaults are written back into
					// the post's picture record and later reach pic_info through the click
					// listener.
					if( bbs.get(position).bbs_pic.get(0).height == 0)
					{bbs.get(position).bbs_pic.get(0).height = bbs.get(position).bbs_pic.get(0).width;}
					
					
					// Landscape pictures fill the screen width minus one eighth; square and
					// portrait ones use a third of the screen width. The height is always width *
					// picHeight / picWidth in integer arithmetic.
					if( bbs.get(position).bbs_pic.get(0).width > bbs.get(position).bbs_pic.get(0).height)	//如果width > height
					{
						int width =  BaseTools.getWindowsWidth((Activity)mcontext);	//获取windows宽度
						// On a 1080 px screen: 1080 - 1080/8 = 945 px wide; an 800 x 600 picture
						// then gets 945 * 600 / 800 = 708 px high.
						width = width - (int)(BaseTools.getWindowsWidth((Activity)mcontext)/8);	//整个栏目为8份，宽度留1份
						
						param.width  = width;
						param.height = (int)((width*bbs.get(position).bbs_pic.get(0).height)/bbs.get(position).bbs_pic.get(0).width);	//获得0的高度
						
						// Row 1's height follows the picture; since rows 1 to 5 share one params
						// object, this also changes the object the hidden rows hold.
						mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.getLayoutParams().height = param.height;
						
						mHolder.news_style_1_Group_Thumbnail_0.setLayoutParams(param);			
					}
					else	//Height >= width
					{
						int width =  BaseTools.getWindowsWidth((Activity)mcontext);	//获取windows宽度
						// On a 1080 px screen: 1080/3 = 360 px wide; a 600 x 900 portrait picture
						// then gets 360 * 900 / 600 = 540 px high, and a square one 360 px.
						width = (int)(width/3);  //缩小为屏幕宽度的1/3
						
						param.width  = width;
						param.height = (int)((width*bbs.get(position).bbs_pic.get(0).height)/bbs.get(position).bbs_pic.get(0).width);	//获得0的高度
						
						mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.getLayoutParams().height = param.height;
						
						mHolder.news_style_1_Group_Thumbnail_0.setLayoutParams(param);	
					}
					
					/*填充图片开始*/
					create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_0,500);	//填充图片
					/*填充图片结束*/
				}
			}break;
			
			// Two or three pictures: one grid row (row 2), filled from slot 1 in order.
			case 2:		//一行显示
			case 3:
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
				
				
				// Defaults a missing width of the first picture to 200; grid cells have a fixed
				// size, so this value only reaches pic_info through the click listener.
				if(bbs.get(position).bbs_pic.get(0).width == 0)	//如果没有获得宽度
				{bbs.get(position).bbs_pic.get(0).width = 200;}	//给初始化宽度
				
				create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_1);
				create_image(bbs.get(position).bbs_pic.get(1).picString,mHolder.news_style_1_Group_Thumbnail_2);
				
				// Slot 3 is filled only for three pictures; with two it stays invisible.
				if(picNum == 3)	//如果有3张图片
				{
					create_image(bbs.get(position).bbs_pic.get(2).picString,mHolder.news_style_1_Group_Thumbnail_3);
				}
			}break;
			
			// Four pictures: rows 2 and 3, filling slots 1, 2, 4 and 5 while slots 3 and 6 stay
			// invisible.
			case 4:
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
				
				ViewGroup.LayoutParams param;
				param = mHolder.news_style_1_Group_Thumbnail_1.getLayoutParams();
				
				// Same default as the two- and three-picture case, written back into the record.
				if(bbs.get(position).bbs_pic.get(0).width == 0)	//如果没有获得宽度
				{bbs.get(position).bbs_pic.get(0).width = 200;}	//给初始化宽度
				
				create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_1);
				create_image(bbs.get(position).bbs_pic.get(1).picString,mHolder.news_style_1_Group_Thumbnail_2);
				create_image(bbs.get(position).bbs_pic.get(2).picString,mHolder.news_style_1_Group_Thumbnail_4);
				create_image(bbs.get(position).bbs_pic.get(3).picString,mHolder.news_style_1_Group_Thumbnail_5);
			}break;
			
			// Five or six pictures fill slots 1 to 5, or 1 to 6, across rows 2 and 3.
			case 5:
			case 6:
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.GONE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
				
				create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_1);
				create_image(bbs.get(position).bbs_pic.get(1).picString,mHolder.news_style_1_Group_Thumbnail_2);
				create_image(bbs.get(position).bbs_pic.get(2).picString,mHolder.news_style_1_Group_Thumbnail_3);
				create_image(bbs.get(position).bbs_pic.get(3).picString,mHolder.news_style_1_Group_Thumbnail_4);
				create_image(bbs.get(position).bbs_pic.get(4).picString,mHolder.news_style_1_Group_Thumbnail_5);
				
				
				if( picNum == 6)
				{
					create_image(bbs.get(position).bbs_pic.get(5).picString,mHolder.news_style_1_Group_Thumbnail_6);
				}
			}break;
			
			// Seven to nine pictures fill slots in order across rows 2 to 4; slots 8 and 9 are
			// filled only when the count reaches them.
			case 7:
			case 8:
			case 9:
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.GONE);
				
				create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_1);
				create_image(bbs.get(position).bbs_pic.get(1).picString,mHolder.news_style_1_Group_Thumbnail_2);
				create_image(bbs.get(position).bbs_pic.get(2).picString,mHolder.news_style_1_Group_Thumbnail_3);
				create_image(bbs.get(position).bbs_pic.get(3).picString,mHolder.news_style_1_Group_Thumbnail_4);
				create_image(bbs.get(position).bbs_pic.get(4).picString,mHolder.news_style_1_Group_Thumbnail_5);
				create_image(bbs.get(position).bbs_pic.get(5).picString,mHolder.news_style_1_Group_Thumbnail_6);
				create_image(bbs.get(position).bbs_pic.get(6).picString,mHolder.news_style_1_Group_Thumbnail_7);
				
				if( picNum == 8)
				{
					create_image(bbs.get(position).bbs_pic.get(7).picString,mHolder.news_style_1_Group_Thumbnail_8);
				}
				else if( picNum == 9)
				{
					create_image(bbs.get(position).bbs_pic.get(7).picString,mHolder.news_style_1_Group_Thumbnail_8);
					create_image(bbs.get(position).bbs_pic.get(8).picString,mHolder.news_style_1_Group_Thumbnail_9);
				}
				
			}break;
			
			// Ten to twelve pictures use all four grid rows; slots 11 and 12 depend on the count.
			case 10:
			case 11:
			case 12:
			{
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_1.setVisibility(View.GONE);	//1张预览
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_2.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_3.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_4.setVisibility(View.VISIBLE);
				mHolder.news_style_1_Group_Thumbnail_LinearLayout_5.setVisibility(View.VISIBLE);
				
				create_image(bbs.get(position).bbs_pic.get(0).picString,mHolder.news_style_1_Group_Thumbnail_1);
				create_image(bbs.get(position).bbs_pic.get(1).picString,mHolder.news_style_1_Group_Thumbnail_2);
				create_image(bbs.get(position).bbs_pic.get(2).picString,mHolder.news_style_1_Group_Thumbnail_3);
				create_image(bbs.get(position).bbs_pic.get(3).picString,mHolder.news_style_1_Group_Thumbnail_4);
				create_image(bbs.get(position).bbs_pic.get(4).picString,mHolder.news_style_1_Group_Thumbnail_5);
				create_image(bbs.get(position).bbs_pic.get(5).picString,mHolder.news_style_1_Group_Thumbnail_6);
				create_image(bbs.get(position).bbs_pic.get(6).picString,mHolder.news_style_1_Group_Thumbnail_7);
				create_image(bbs.get(position).bbs_pic.get(7).picString,mHolder.news_style_1_Group_Thumbnail_8);
				create_image(bbs.get(position).bbs_pic.get(8).picString,mHolder.news_style_1_Group_Thumbnail_9);
				create_image(bbs.get(position).bbs_pic.get(9).picString,mHolder.news_style_1_Group_Thumbnail_10);
				
				if( picNum == 11)
				{
					create_image(bbs.get(position).bbs_pic.get(10).picString,mHolder.news_style_1_Group_Thumbnail_11);
				}
				else if( picNum == 12)
				{
					create_image(bbs.get(position).bbs_pic.get(10).picString,mHolder.news_style_1_Group_Thumbnail_11);
					create_image(bbs.get(position).bbs_pic.get(11).picString,mHolder.news_style_1_Group_Thumbnail_12);
				}
			}break;
			
			// More than twelve pictures: no slot is filled, every thumbnail stays invisible, and
			// the five row layouts keep the visibility left by the previous use of this row view.
			default:
				break;
		}
		
		// Returns the recycled view when one was passed in, otherwise the newly inflated one.
		return convertView;
	}
	
	/**
	 * Shows one grid picture: asks BaseTools.PicStringHelper for the 200 variant of the image
	 * string, tags the view with that exact result, then draws the cached bitmap or a loading
	 * placeholder while CacheImage fetches it.
	 */
	private void create_image(String _picString,ImageView imageview)
	{
		// Only INVISIBLE is turned back on, a GONE view stays gone; getView sets every slot
		// INVISIBLE first, so each filled slot becomes visible here.
		if( imageview.getVisibility() == View.INVISIBLE)
		{ imageview.setVisibility(View.VISIBLE);}
						
		/*截取图片开始*/
		String picString = BaseTools.PicStringHelper(_picString,200);
		// The click listener compares this tag with PicStringHelper results for 200 and 500, so
		// the tag must be the helper's output, not the raw string.
		imageview.setTag(picString);
		Bitmap bitmap = cacheImage.LoadBitmap(picString);
		if( bitmap != null)	//如果存在这张图片
		{imageview.setImageBitmap(bitmap);}
		else
		{
			// On a miss the placeholder replaces the image, so a recycled view does not go on
			// showing the picture of its previous post.
			imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.loadpic));
			
		
			cacheImage.Get_PicString(picString, imageview,uiHandler);
		}
		/*截取图片结束*/
	}
	
	/**
	 * Same as the two-argument form but with the variant size passed in; getView passes 500 for
	 * the single picture, which is why the click listener also tries 500 when matching tags.
	 */
	private void create_image(String _picString,ImageView imageview,int val)
	{
		if( imageview.getVisibility() == View.INVISIBLE)
		{ imageview.setVisibility(View.VISIBLE);}
						
		/*截取图片开始*/
		String picString = BaseTools.PicStringHelper(_picString,val);
		imageview.setTag(picString);
		Bitmap bitmap = cacheImage.LoadBitmap(picString);
		if( bitmap != null)	//如果存在这张图片
		{imageview.setImageBitmap(bitmap);}
		else
		{
			imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.loadpic));
			
		
			// Hands the tagged view and the UI Handler to CacheImage; this method returns without
			// waiting for the load.
			cacheImage.Get_PicString(picString, imageview,uiHandler);
		}
		/*截取图片结束*/
	}
	
	/*所有图片创建的监听开始*/
	View.OnClickListener lis = new OnClickListener() 
	{

		// Shared by every thumbnail of every row. Rebuilds the tapped post from the position
		// stored in the view id, copies all of its pictures into news_info_pic records, finds the
		// tapped one by its tag, and starts pic_info for a result.
		@Override
		public void onClick(View v) 
		{
			// Row position written by setId in getView; it indexes bbs directly, so it is valid
			// only while the list still holds that post at that index.
			int position = v.getId();
			
			/*图片监听的信息*/
			ArrayList<news_info_pic> pic = new ArrayList<news_info_pic>();
			news_info_pic _pic;
			
			
			/*复制图片信息*/
			String picString = v.getTag().toString();
			// Index of the tapped picture; it stays 0 when no tag matches, so pic_info then opens
			// at the first picture, and when two pictures give the same string the last match
			// wins.
			int val = 0;

			
			for( int i = 0 ; i < bbs.get(position).bbs_pic.size() ; i++)	//遍历所有的图片
			{
				
				// Both variants are tried because the single-picture view is tagged with the 500
				// variant and grid views with the 200 variant; tapping the third grid slot matches
				// i = 2 through the 200 variant.
				String _picString = BaseTools.PicStringHelper(bbs.get(position).bbs_pic.get(i).picString,500);
				String _picString_1 = BaseTools.PicStringHelper(bbs.get(position).bbs_pic.get(i).picString,200);
				
				if( _picString.equals(picString) || _picString_1.equals(picString))	//如果找到这个图片
				{ 
					val = i;
				}
				// Every picture is copied, not just the tapped one, so pic_info gets the whole set
				// in post order.
				_pic = new news_info_pic();
				_pic.id = bbs.get(position).bbs_pic.get(i).id;			//ID
				_pic.ding = bbs.get(position).bbs_pic.get(i).ding;	
				/*复制图片开始*/
				_pic.picString = (bbs.get(position).bbs_pic.get(i).picString);	//复制图片
				/*复制图片结束*/
				/*复制内容开始*/
				if( bbs.get(position).bbs_pic.get(i).instr != null)
				{
					// A null caption and an empty caption both fall back to the post body text.
					if( bbs.get(position).bbs_pic.get(i).instr.equals(""))	//如果没有内容可以分享
					{_pic.instr = (bbs.get(position).bbsContent);}	//转移表头
					else
					{_pic.instr = (bbs.get(position).bbs_pic.get(i).instr);	}
				}
				else
				{
					_pic.instr = (bbs.get(position).bbsContent);	//转移表头
				}
				/*复制内容结束*/
				
				_pic.width = bbs.get(position).bbs_pic.get(i).width;
				_pic.height = bbs.get(position).bbs_pic.get(i).height;
				
				pic.add(_pic);
			}
			
			Intent it = new Intent();
			
			it.setClass(mcontext,pic_info.class);
			Bundle bundle = new Bundle();
			// Keys read on the pic_info side: currentID is the tapped index, news_pic the copied
			// list, update the post id, pic_type the constant 1, and reviewString the tapped image
			// string.
			bundle.putInt("currentID",val);
			bundle.putSerializable("news_pic",pic);
			bundle.putInt("update", bbs.get(position).id);	//传递到下一节点
			bundle.putInt("pic_type", 1);	//传递类型
			bundle.putString("reviewString", picString);	//传递预览指针
			
			/*输出头像属性开始*/
			news_main news_Config = new news_main();
			// Post summary for pic_info: its id, a subject that falls back to the body text when
			// null, the first picture as icon, and the like and comment counts.
			news_Config.id = bbs.get(position).id;
			
			if( bbs.get(position).subject == null)
			{news_Config.subject = bbs.get(position).bbsContent;}
			else
			{news_Config.subject = bbs.get(position).subject;}
			
			/*传递最精彩图片开始*/
			if( bbs.get(position).bbs_pic.size() > 0) 	//如果存在
			{
				news_Config.icoURL = bbs.get(position).bbs_pic.get(0).picString;	//获得第一张预览图
			}
			/*传递最精彩图片结束*/
			
			news_Config.up = bbs.get(position).ding;
			news_Config.comment = bbs.get(position).comment;
			
			/*传递到下一节点*/
			bundle.putSerializable("news_Config",news_Config);
			
			it.putExtras(bundle);
			// Request code 1; the result goes to the hosting Activity's onActivityResult, not to
			// this adapter.
			activity.startActivityForResult(it,1);
		}
	};
	/*所有图片创建的监听结束*/
	
	public class ViewHolder
	{
		/*源自news_style_1开始*/
		LinearLayout news_style_1; 	//声明布局对象
		
		/*用户名称开始*/
		FrameLayout news_style_1_userFrameLayout;	//用户头像链接
		/**
		 * Avatar view; its tag holds the avatar string last requested for the row.
		 */
		ImageView   news_style_1_user_image;
		TextView    news_style_1_user_name; 		//用户名称
		TextView    news_style_1_user_name_post_date; //用户发帖时间
		/*用户名称结束*/
		
		/*顶和评论开始*/
		LinearLayout news_style_1_messageStateLinearLayout;		//顶和评论
		/**
		 * Like and comment icons and counters; the visibility of the bar holding them follows the
		 * list mode.
		 */
		ImageView   bbs_good_finger_ImageView;		//显示顶ImageView
		TextView    bbs_good_finger_TextView;		//显示顶
		ImageView   bbs_comment_ImageView;			//显示评论ImageView
		TextView    bbs_comment_TextView;			//显示评论
		/*顶和评论结束*/
		
		/*预览的内容开始*/
		TextView news_style_1_message_inStr;
		/*预览的内容结束*/
		
		/*图片预览开始*/
		LinearLayout news_style_1_Group_Thumbnail_LinearLayout_1;	//LinearLayout_1\2\3\4\5
		LinearLayout news_style_1_Group_Thumbnail_LinearLayout_2;
		LinearLayout news_style_1_Group_Thumbnail_LinearLayout_3;
		LinearLayout news_style_1_Group_Thumbnail_LinearLayout_4;
		LinearLayout news_style_1_Group_Thumbnail_LinearLayout_5;
		
		/**
		 * Single-picture view in row 1, sized to the picture's aspect ratio; slots 1 to 12 are the
		 * fixed-size grid cells.
		 */
		ImageView news_style_1_Group_Thumbnail_0	;	//无缝隙
		ImageView news_style_1_Group_Thumbnail_1	;
		ImageView news_style_1_Group_Thumbnail_2	;
		ImageView news_style_1_Group_Thumbnail_3	;	
		ImageView news_style_1_Group_Thumbnail_4	;
		ImageView news_style_1_Group_Thumbnail_5	;
		ImageView news_style_1_Group_Thumbnail_6	;
		ImageView news_style_1_Group_Thumbnail_7	;
		ImageView news_style_1_Group_Thumbnail_8	;
		ImageView news_style_1_Group_Thumbnail_9	;
		ImageView news_style_1_Group_Thumbnail_10	;
		ImageView news_style_1_Group_Thumbnail_11	;
		ImageView news_style_1_Group_Thumbnail_12	;
		/*图片预览结束*/
		
		/*GPS信息开始*/
		LinearLayout gps_LinearLayout;
		/**
		 * Location icon and address text, both sized from the location font.
		 */
		ImageView    gps_ImageView;
		TextView	 gps_TextView;
		/*GPS信息结束*/
		
		/*回帖信息开始*/
		LinearLayout reSubject_LinearLayout;
		/**
		 * Reply banner text, given a fixed label whenever announceID is non-zero.
		 */
		TextView reSubject_TextView;
		/*回帖信息结束*/
		/*源自news_style_1结束*/
	}

}
