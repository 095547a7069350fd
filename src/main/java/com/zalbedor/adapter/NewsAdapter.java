/*
 * Binds a list of news_main items to list rows, each row showing one of three layouts picked by
 * the item's style field (0, 1 or 2), all held inside one inflated row view. On first inflation
 * getView finds every child view once, sizes pictures, fonts and icons from the window width that
 * BaseTools reports, and keeps the views in a ViewHolder stored as the row's tag, so reused rows
 * skip that work. Binding then shows one layout, hides the other two and fills in text. Each
 * picture goes through the shared CacheImage: a Bitmap returned by LoadBitmap is shown at once;
 * otherwise the placeholder stays and Get_PicString is called with the view and the UI Handler
 * given to the constructor.
 */
package com.zalbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.news_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.util.List;

public class NewsAdapter extends BaseAdapter  {
	
	private LayoutInflater inflater;
	private Context mcontext = null;
	/**
	 * Set by casting the constructor's Context, so the adapter needs an Activity context or the
	 * constructor throws ClassCastException; it is only passed to BaseTools.getWindowsWidth for
	 * sizing.
	 */
	Activity activity;
	/**
	 * One cache per adapter, shared by every row and every picture kind (banners, thumbnails,
	 * avatars, pop icons).
	 */
	CacheImage cacheImage;
	/**
	 * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
	 * at the time of each call.
	 */
	List<news_main> news;
	/**
	 * Passed unchanged to every Get_PicString call made when a picture is not yet in the cache.
	 */
	Handler uiHandler;
	
	/**
	 * The context must be an Activity (see the cast below), and the list must not be null because
	 * getCount reads its size directly.
	 */
	public NewsAdapter(Context _context,List<news_main> _news,Handler _uiHandler)
	{

		mcontext = _context;
		activity = (Activity)mcontext;
		cacheImage = new CacheImage("/CacheImage/",mcontext);
        inflater = LayoutInflater.from(mcontext);
        news = _news;
        uiHandler = _uiHandler;
	}
	
	@Override
	public int getCount() {
		// Follows the live list size, so rows appear or vanish as the caller's list changes.
		return news.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Width hint passed to PicStringHelper; being local, it starts at 150 on every call, stays
		// 150 for style 0 pictures and style 3 thumbnails, becomes 800 for style 1 and -1 for
		// style 3 avatars.
		int picwidth = 150;
		
		ViewHolder mHolder = null;
		// Inflation and all sizing happen only here, once per row view, so sizes are fixed from
		// the window width at inflation time; recycled rows keep them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_news_style, null);
			mHolder = new ViewHolder();
			
			mHolder.news_style_1 = (LinearLayout)convertView.findViewById(R.id.news_style_1);
			mHolder.news_style_2 = (LinearLayout)convertView.findViewById(R.id.news_style_2);
			mHolder.news_style_3 = (LinearLayout)convertView.findViewById(R.id.news_style_3);	
			mHolder.news_style_1_subject = (TextView)convertView.findViewById(R.id.news_style_1_subject);
			mHolder.news_style_1_dateandtime = (TextView)convertView.findViewById(R.id.news_style_1_dateandtime);
			mHolder.news_style_1_image_play = (ImageView)convertView.findViewById(R.id.news_style_1_image_play);
			mHolder.news_style_1_image_pic = (ImageView)convertView.findViewById(R.id.news_style_1_image_pic);		
			mHolder.news_style_1_popicon = (ImageView)convertView.findViewById(R.id.news_style_1_popicon);	
			
			ViewGroup.LayoutParams para;
			para = mHolder.news_style_1_image_pic.getLayoutParams();
			
			// The picture takes 1/3.5 of the window width with a 1.3 width-to-height ratio; for a
			// 1080 px window that is 308 px wide (308.57 truncated) and 236 px high.
			para.width = (int)(BaseTools.getWindowsWidth(activity)/3.5);
			para.height = (int)((para.width)/1.3);
			
			mHolder.news_style_1_image_pic.setLayoutParams(para);
			mHolder.news_style_1_image_pic.setScaleType(ScaleType.FIT_XY);
			
			//设置右半部分的LinearLayout
			LinearLayout text_LinearLayout = (LinearLayout)convertView.findViewById(R.id.news_style_1_text_LinearLayout);	
			// A spacing unit of one forty-fifth of the window width, e.g. 24 px at 1080, passed
			// with half of it (12) to the text column's layout params.
			int _test = BaseTools.getWindowsWidth(activity)/45;
			text_LinearLayout.setLayoutParams
			(BaseTools.CreateLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,
					_test,_test/2,_test));
			
			//标题字体大小设置
			int fontsize = BaseTools.getWindowsWidth(activity)/20;
			// Sizes are given in raw pixels, so text scales with window width rather than density;
			// 1080 / 20 gives 54 px. The two fixed lines match the two-part subject split done
			// when binding style 0.
			mHolder.news_style_1_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			mHolder.news_style_1_subject.setLines(2);
			
			//日期字体大小设置
			mHolder.news_style_1_dateandtime.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseTools.getWindowsWidth(activity)/25);
			
			//小图标大小设置
			int pop_width = BaseTools.getWindowsWidth(activity)/12;
			
			//将LinearLayout居右下角对齐
			LinearLayout popiconLinearLayout = (LinearLayout)convertView.findViewById(R.id.news_style_1_popiconLinearLayout);
			// pop_width is one twelfth of the window width (90 px at 1080); half of it (45) is
			// passed to this container's params, and the gravity below pins the container to the
			// right and bottom.
			LinearLayout.LayoutParams popiconLinearLayoutparam
			= BaseTools.CreateLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					pop_width/2,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			popiconLinearLayoutparam.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			popiconLinearLayout.setLayoutParams(popiconLinearLayoutparam);
			
			// The pop icon gets pop_width and pop_width / 1.7, e.g. 90 and 52 at 1080, and is
			// centred in its container.
			LinearLayout.LayoutParams pop_param = 
				BaseTools.CreateLayoutParams(LayoutParams.FILL_PARENT, pop_width, (int)(pop_width/1.7), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			pop_param.gravity = Gravity.CENTER;
			mHolder.news_style_1_popicon.setLayoutParams(pop_param);
			mHolder.news_style_1_popicon.setScaleType(ScaleType.FIT_XY);

			mHolder.news_style_2_subject = (TextView)convertView.findViewById(R.id.news_style_2_subject);
			mHolder.news_style_2_dateandtime = (TextView)convertView.findViewById(R.id.news_style_2_dateandtime);
			mHolder.news_style_2_image_play = (ImageView)convertView.findViewById(R.id.news_style_2_image_play);
			mHolder.news_style_2_image_pic = (ImageView)convertView.findViewById(R.id.news_style_2_image_pic);		
			mHolder.news_style_2_popicon = (ImageView)convertView.findViewById(R.id.news_style_2_popicon);	
			
			ViewGroup.LayoutParams para_2;
			para_2 = mHolder.news_style_2_image_pic.getLayoutParams();
			
			// The banner spans nine tenths of the width at a 2.4 ratio: 1080 - 108 = 972 px wide
			// and 405 px high.
			para_2.width = BaseTools.getWindowsWidth(activity)- BaseTools.getWindowsWidth(activity)/10;
			para_2.height = (int)((para_2.width)/2.4);
			
			mHolder.news_style_2_image_pic.setLayoutParams(para_2);
			mHolder.news_style_2_image_pic.setScaleType(ScaleType.FIT_XY);
			
			//标题字体大小设置
			int fontsize_2 = BaseTools.getWindowsWidth(activity)/20;
			mHolder.news_style_2_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize_2);
			
			//日期字体大小设置
			mHolder.news_style_2_dateandtime.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseTools.getWindowsWidth(activity)/25);
		
			LinearLayout.LayoutParams pop_param_2 = 
				BaseTools.CreateLayoutParams(LayoutParams.FILL_PARENT, pop_width, (int)(pop_width/1.7), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Same icon size as style 0, but aligned to the bottom instead of centred.
			pop_param_2.gravity = Gravity.BOTTOM;
			mHolder.news_style_2_popicon.setLayoutParams(pop_param_2);
			mHolder.news_style_2_popicon.setScaleType(ScaleType.FIT_XY);

			mHolder.news_style_3_userFrameLayout = (FrameLayout)convertView.findViewById(R.id.news_style_3_userFrameLayout);
			mHolder.news_style_3_user_image = (ImageView)convertView.findViewById(R.id.news_style_3_user_image);
			mHolder.news_style_3_user_name = (TextView)convertView.findViewById(R.id.news_style_3_user_name);
			mHolder.news_style_3_user_name_post_date = (TextView)convertView.findViewById(R.id.news_style_3_user_name_post_date);
			
			mHolder.news_style_3_messageStateLinearLayout = (LinearLayout)convertView.findViewById(R.id.news_style_3_messageStateLinearLayout);
			
			mHolder.bbs_good_finger_ImageView = (ImageView)convertView.findViewById(R.id.bbs_good_finger_ImageView);
			mHolder.bbs_good_finger_TextView = (TextView)convertView.findViewById(R.id.bbs_good_finger_TextView);
			mHolder.bbs_comment_ImageView = (ImageView)convertView.findViewById(R.id.bbs_comment_ImageView);
			mHolder.bbs_comment_TextView = (TextView)convertView.findViewById(R.id.bbs_comment_TextView);
			mHolder.news_style_3_message_inStr = (TextView)convertView.findViewById(R.id.news_style_3_message_inStr);
			mHolder.news_style_3_popicon = (ImageView)convertView.findViewById(R.id.news_style_3_popicon);			
			
			
			mHolder.news_style_3_Group_Thumbnail_LinearLayout = (LinearLayout)convertView.findViewById(R.id.news_style_3_Group_Thumbnail_LinearLayout);			
			mHolder.news_style_3_Group_Thumbnail_1 = (ImageView)convertView.findViewById(R.id.news_style_3_Group_Thumbnail_1);
			mHolder.news_style_3_Group_Thumbnail_2 = (ImageView)convertView.findViewById(R.id.news_style_3_Group_Thumbnail_2);
			mHolder.news_style_3_Group_Thumbnail_3 = (ImageView)convertView.findViewById(R.id.news_style_3_Group_Thumbnail_3);
		
			// Thumbnails reuse the style 0 picture proportions (308 x 236 at 1080).
			int group_width = (int)( (double)BaseTools.getWindowsWidth(activity)/3.5);
			int group_height = (int)(group_width/1.3);
			ViewGroup.LayoutParams para_3;
			para_3 = mHolder.news_style_3_Group_Thumbnail_1.getLayoutParams();		
			para_3.width = group_width;
			para_3.height = group_height;
			
			// The same LayoutParams object is set on all three thumbnails, so they share one size
			// and any later change to it affects all three.
			mHolder.news_style_3_Group_Thumbnail_1.setLayoutParams(para_3);
			mHolder.news_style_3_Group_Thumbnail_2.setLayoutParams(para_3);
			mHolder.news_style_3_Group_Thumbnail_3.setLayoutParams(para_3);
			
			ViewGroup.LayoutParams GroupLinearLayout_param = mHolder.news_style_3_Group_Thumbnail_LinearLayout.getLayoutParams();
			
			// The strip's height equals one thumbnail's height so the three pictures fit in it
			// exactly.
			GroupLinearLayout_param.height = group_height;
			mHolder.news_style_3_Group_Thumbnail_LinearLayout.setLayoutParams(GroupLinearLayout_param);
			
			
			//标题字体大小设置
			int fontsize_3 = BaseTools.getWindowsWidth(activity)/20;
			mHolder.news_style_3_message_inStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize_3);
			
			// At 1080 px this gives 49 px for the user name and 43 px for the date and counters;
			// user_fontsize also drives the icon and avatar sizes below.
			int user_fontsize = BaseTools.getWindowsWidth(activity)/22;
			int date_fontsize = BaseTools.getWindowsWidth(activity)/25;
			
			//日期字体大小设置
			mHolder.news_style_3_user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,user_fontsize);	
			mHolder.news_style_3_user_name_post_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, date_fontsize);
			mHolder.bbs_comment_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, date_fontsize);
			mHolder.bbs_good_finger_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, date_fontsize);
			
			//设置good图标大小
			ViewGroup.LayoutParams bbs_good_finger_ImageView_param;
			bbs_good_finger_ImageView_param = mHolder.bbs_good_finger_ImageView.getLayoutParams();		
			// The thumbs-up icon is 1.2 times the user-name font size, e.g. 58 px at 1080 (58.8
			// truncated).
			bbs_good_finger_ImageView_param.width = (int)(user_fontsize*1.2);
			bbs_good_finger_ImageView_param.height =  (int)(user_fontsize*1.2);
			mHolder.bbs_good_finger_ImageView.setScaleType(ScaleType.FIT_XY);
			
			//设置comment图标大小		
			ViewGroup.LayoutParams bbs_comment_ImageView_param;
			bbs_comment_ImageView_param = mHolder.bbs_comment_ImageView.getLayoutParams();		
			// The comment icon uses the same 1.2 factor, so both counter icons match.
			bbs_comment_ImageView_param.width = (int)(user_fontsize*1.2);
			bbs_comment_ImageView_param.height = (int)(user_fontsize*1.2);
			mHolder.bbs_comment_ImageView.setScaleType(ScaleType.FIT_XY);

			
			//设置用户头像大小
			ViewGroup.LayoutParams userFrameLayout_param;
			userFrameLayout_param = mHolder.news_style_3_userFrameLayout.getLayoutParams();		
			// The avatar frame is 2.5 times the user-name font size, e.g. 122 px square at 1080.
			userFrameLayout_param.width = (int)(user_fontsize*2.5);
			userFrameLayout_param.height = (int)(user_fontsize*2.5);
			
			mHolder.news_style_3_user_image.setScaleType(ScaleType.FIT_XY);
			
			// Same icon size as the other styles, with pop_width / 3 (30 at 1080) passed as an
			// extra value, aligned to the bottom.
			LinearLayout.LayoutParams pop_param_3 = 
				BaseTools.CreateLayoutParams(LayoutParams.FILL_PARENT, pop_width, (int)(pop_width/1.7), 
						pop_width/3, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			pop_param_3.gravity = Gravity.BOTTOM;
			mHolder.news_style_3_popicon.setLayoutParams(pop_param_3);
			mHolder.news_style_3_popicon.setScaleType(ScaleType.FIT_XY);
			
			// Storing the holder lets recycled rows skip every lookup and sizing step above.
			convertView.setTag(mHolder);

		} else {

			// Relies on every row view having been inflated by this method, so its tag is always a
			// ViewHolder.
			mHolder = (ViewHolder) convertView.getTag();
			
		}
		
		// Each case sets the visibility of all three layouts because a recycled row may last have
		// shown another style; an unknown style falls to default, which changes nothing, so the
		// row keeps whatever it last showed.
		switch (news.get(position).style) {
		case 0:
			mHolder.news_style_1.setVisibility(View.VISIBLE);
			mHolder.news_style_2.setVisibility(View.GONE);
			mHolder.news_style_3.setVisibility(View.GONE);
			
			// A double space splits the subject into two trimmed lines; "Alpha  Beta" gives index
			// 5, then "Alpha" and "Beta" joined by a newline. With no double space the subject is
			// shown as-is.
			int subject_split = news.get(position).subject.indexOf("  ");
			if (subject_split == -1) {
				mHolder.news_style_1_subject.setText(news.get(position).subject);
			}
			else{
				String title_1 = news.get(position).subject.substring(0,subject_split).trim();
				String title_2 = news.get(position).subject.substring(subject_split,news.get(position).subject.length()).trim();
				mHolder.news_style_1_subject.setText(title_1+"\n"+title_2);
			}
			
			// Shows the category text and the date joined by " | ".
			mHolder.news_style_1_dateandtime.setText(news.get(position).cidString+" | "+news.get(position).dateandtime);
			
			// The play overlay shows only for a positive videoID; zero or negative hides it.
			if (news.get(position).videoID <= 0) mHolder.news_style_1_image_play.setVisibility(View.GONE);
			else mHolder.news_style_1_image_play.setVisibility(View.VISIBLE);
			
			// The placeholder is set first so a recycled row never keeps the previous item's
			// picture while the new one loads or when the item has none.
			mHolder.news_style_1_image_pic.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ico_small));
			if (news.get(position).picString != "") {

				String picString = BaseTools.PicStringHelper(news.get(position).picString, picwidth);
					
				// The tag records which picture string this view is now bound to; it is set before
				// the cache lookup and the Get_PicString call.
				mHolder.news_style_1_image_pic.setTag(picString);
				
				Bitmap bitmap = cacheImage.LoadBitmap(picString);
				
				if (bitmap == null) {
					cacheImage.Get_PicString(picString, mHolder.news_style_1_image_pic,uiHandler);
				}
				else {
					mHolder.news_style_1_image_pic.setImageBitmap(bitmap);
				}
				
			}
			// A null icoURL hides the pop icon; otherwise the URL is used as-is, without
			// PicStringHelper, both as the tag and as the cache key.
			if (news.get(position).icoURL == null) mHolder.news_style_1_popicon.setVisibility(View.GONE);
			else
			{
				mHolder.news_style_1_popicon.setVisibility(View.VISIBLE);
				mHolder.news_style_1_popicon.setTag(news.get(position).icoURL);
				
				Bitmap bitmap = cacheImage.LoadBitmap(news.get(position).icoURL);
				
				if (bitmap == null) {
					// Pop icons use the four-argument Get_PicString overload, which takes an extra
					// int.
					cacheImage.Get_PicString(news.get(position).icoURL, mHolder.news_style_1_popicon,111, uiHandler);
				}
				else {
					mHolder.news_style_1_popicon.setImageBitmap(bitmap);
				}		
			}
			
			
			break;
		case 1:
			// Only the style 1 banner asks for the larger 800 width.
			picwidth = 800;

			
			mHolder.news_style_2.setVisibility(View.VISIBLE);
			mHolder.news_style_1.setVisibility(View.GONE);
			mHolder.news_style_3.setVisibility(View.GONE);
			
			// Unlike style 0, the full subject is shown without splitting on double spaces.
			mHolder.news_style_2_subject.setText(news.get(position).subject);
			mHolder.news_style_2_dateandtime.setText(news.get(position).cidString+" | "+news.get(position).dateandtime);
			if (news.get(position).videoID <= 0) mHolder.news_style_2_image_play.setVisibility(View.GONE);
			else mHolder.news_style_2_image_play.setVisibility(View.VISIBLE);

			mHolder.news_style_2_image_pic.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ico_small));
			if (news.get(position).picString != "") {
								
				String picString = BaseTools.PicStringHelper(news.get(position).picString, picwidth);
				
				mHolder.news_style_2_image_pic.setTag(picString);
				
				Bitmap bitmap = cacheImage.LoadBitmap(picString);
				
				if (bitmap == null) {
					cacheImage.Get_PicString(picString, mHolder.news_style_2_image_pic,uiHandler);
				}
				else {
					mHolder.news_style_2_image_pic.setImageBitmap(bitmap);
				}
			}
			if (news.get(position).icoURL == null) mHolder.news_style_2_popicon.setVisibility(View.GONE);
			else
			{
				mHolder.news_style_2_popicon.setVisibility(View.VISIBLE);
				mHolder.news_style_2_popicon.setTag(news.get(position).icoURL);
				
				Bitmap bitmap = cacheImage.LoadBitmap(news.get(position).icoURL);
				
				if (bitmap == null) {
					cacheImage.Get_PicString(news.get(position).icoURL, mHolder.news_style_2_popicon,111, uiHandler);
				}
				else {
					mHolder.news_style_2_popicon.setImageBitmap(bitmap);
				}		
			}
			
			break;
		case 2:

			mHolder.news_style_3.setVisibility(View.VISIBLE);	
			mHolder.news_style_1.setVisibility(View.GONE);
			mHolder.news_style_2.setVisibility(View.GONE);
 
			// Style 3 shows the date alone, without the category text used by the other styles.
			mHolder.news_style_3_user_name_post_date.setText(news.get(position).dateandtime);

			mHolder.news_style_3_message_inStr.setText(news.get(position).instr);
			
			// A null thumbnail config hides the whole strip; otherwise each of the three
			// thumbnails is reset to the placeholder and loaded on its own.
			if (news.get(position).news_group_thumbnail_Config == null) {
				mHolder.news_style_3_Group_Thumbnail_LinearLayout.setVisibility(View.GONE);
				
			}
			else
			{
				mHolder.news_style_3_Group_Thumbnail_LinearLayout.setVisibility(View.VISIBLE);
				
				mHolder.news_style_3_Group_Thumbnail_1.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ico_small));
			
				if (news.get(position).news_group_thumbnail_Config.Group_Thumbnail_1 != "") {
					
					// picwidth is still 150 here, because case 2 only changes it later for the
					// avatar.
					String picString = BaseTools.PicStringHelper(news.get(position).news_group_thumbnail_Config.Group_Thumbnail_1, picwidth);		
					mHolder.news_style_3_Group_Thumbnail_1.setTag(picString);
					
					Bitmap bitmap = cacheImage.LoadBitmap(picString);
					if (bitmap == null) {
						cacheImage.Get_PicString(picString, mHolder.news_style_3_Group_Thumbnail_1,uiHandler);
					}
					else {
						mHolder.news_style_3_Group_Thumbnail_1.setImageBitmap(bitmap);
					}
				}
				
				//第二张图
				mHolder.news_style_3_Group_Thumbnail_2.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ico_small));
				
				if (news.get(position).news_group_thumbnail_Config.Group_Thumbnail_2 != "") {
					
					String picString = BaseTools.PicStringHelper(news.get(position).news_group_thumbnail_Config.Group_Thumbnail_2, picwidth);			
					mHolder.news_style_3_Group_Thumbnail_2.setTag(picString);
					
					Bitmap bitmap = cacheImage.LoadBitmap(picString);
					if (bitmap == null) {
						cacheImage.Get_PicString(picString, mHolder.news_style_3_Group_Thumbnail_2,uiHandler);
					}
					else {
						mHolder.news_style_3_Group_Thumbnail_2.setImageBitmap(bitmap);
					}
				}
				
				//第三张图
				mHolder.news_style_3_Group_Thumbnail_3.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ico_small));
			
				if (news.get(position).news_group_thumbnail_Config.Group_Thumbnail_3 != "") {
					
					String picString = BaseTools.PicStringHelper(news.get(position).news_group_thumbnail_Config.Group_Thumbnail_3, picwidth);		
					mHolder.news_style_3_Group_Thumbnail_3.setTag(picString);
					
					Bitmap bitmap = cacheImage.LoadBitmap(picString);
					if (bitmap == null) {
						cacheImage.Get_PicString(picString, mHolder.news_style_3_Group_Thumbnail_3,uiHandler);
					}
					else {
						mHolder.news_style_3_Group_Thumbnail_3.setImageBitmap(bitmap);
					}
				}
			}	
			
			// Counts are padded with spaces for layout, e.g. up = 7 gives " 7  " and comment = 3
			// gives " 3".
			mHolder.bbs_good_finger_TextView.setText(" "+String.format("%d", news.get(position).up)+"  ");
			mHolder.bbs_comment_TextView.setText(" "+String.format("%d", news.get(position).comment));		
			
			if (news.get(position).userFace != null) {
				// This must stay after the thumbnail loads, since it overwrites picwidth for the
				// rest of the call.
				picwidth = -1;//原尺寸头像
				String picString = BaseTools.PicStringHelper(news.get(position).userFace, picwidth);
				mHolder.news_style_3_user_image.setTag(picString);
				Bitmap bitmap = cacheImage.LoadBitmap(picString);
				
				if (bitmap == null) {
					// Avatars also use the four-argument overload, with a different extra int than
					// the pop icons.
					cacheImage.Get_PicString(picString, mHolder.news_style_3_user_image,555, uiHandler);
				}
				else {
					mHolder.news_style_3_user_image.setImageBitmap(bitmap);
				}
			}
			else mHolder.news_style_3_user_image.setImageResource(R.drawable.ico_small);
			// A null nickname falls back to fixed label text.
			if (news.get(position).nickName == null){
				mHolder.news_style_3_user_name.setText("在柳州");
			}
			else mHolder.news_style_3_user_name.setText(news.get(position).nickName);	
			// Same pop-icon handling as styles 0 and 1.
			if (news.get(position).icoURL == null) mHolder.news_style_3_popicon.setVisibility(View.GONE);
			else
			{
				mHolder.news_style_3_popicon.setVisibility(View.VISIBLE);
				mHolder.news_style_3_popicon.setTag(news.get(position).icoURL);
				
				Bitmap bitmap = cacheImage.LoadBitmap(news.get(position).icoURL);
				
				if (bitmap == null) {
					cacheImage.Get_PicString(news.get(position).icoURL, mHolder.news_style_3_popicon,111, uiHandler);
				}
				else {
					mHolder.news_style_3_popicon.setImageBitmap(bitmap);
				}		
			}				
			
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Holds the child views of all three layouts for one row view, filled once at inflation and
	 * reused on every later bind of that view.
	 */
	public class ViewHolder {
		LinearLayout news_style_1;
		LinearLayout news_style_2;
		TextView news_style_1_processText;
		TextView news_style_2_processText;
		
		ProgressBar news_style_1_pBar;
		ProgressBar news_style_2_pBar;
		
		LinearLayout news_style_3;
		FrameLayout news_style_3_userFrameLayout;
		TextView news_style_3_user_name;
		TextView news_style_3_user_name_post_date;
		ImageView news_style_3_user_image;
		
		TextView news_style_1_subject;
		TextView news_style_1_dateandtime;
		ImageView news_style_1_image_play;
		ImageView news_style_1_image_pic;
		ImageView news_style_1_popicon;
		
		TextView news_style_2_subject;
		TextView news_style_2_dateandtime;
		ImageView news_style_2_image_play;
		ImageView news_style_2_image_pic;	
		ImageView news_style_2_popicon;
	
		LinearLayout news_style_3_messageStateLinearLayout;
		ImageView bbs_good_finger_ImageView;
		TextView bbs_good_finger_TextView;
		
		ImageView bbs_comment_ImageView;
		TextView bbs_comment_TextView;
		
		LinearLayout news_style_3_Group_Thumbnail_LinearLayout;
		ImageView news_style_3_Group_Thumbnail_1;
		ImageView news_style_3_Group_Thumbnail_2;
		ImageView news_style_3_Group_Thumbnail_3;
		TextView news_style_3_message_inStr;
		ImageView news_style_3_popicon;
		
	}

}
