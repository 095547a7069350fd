/*
 * Supplies the drawables for the image tags of an Html-rendered news body. Each source string is
 * looked up in the picture list, and anything not found there is treated as a video. A placeholder
 * drawable, sized to the available width with a caption bitmap below it, is returned at once. A
 * CacheImage request is then fired with a Handler. When that Handler receives a message whose what
 * is 200, it swaps a bitmap drawable into the placeholder and invalidates the container so the
 * text redraws. All lookups share the news_pic and news_video lists given to the constructor and
 * match on picString.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.news_info_pic;
import com.zalbedor.model.news_info_video;

import java.util.List;

public class URLImageParser implements Html.ImageGetter{
	View container;
	Context context;
	CacheImage cacheImage;
	int x;
	int fontsize;
	List<news_info_pic> news_pic;
	List<news_info_video> news_video;
	/**
	 * Usable width: the view width minus 20dp of padding. Every placeholder and loaded bitmap is
	 * centred horizontally inside it.
	 */
	int global_width;
	int global_height;
	int del_width;
	/**
	 * Multiplier for the upward shift height*heightsize-height. For example, height 200 and
	 * heightsize 1.2 give 40 px.
	 */
	float heightsize;
	int sourceWidth;
	/**
	 * Layout result of Get_Pic_Size: the display size plus _y, the amount the top edge is pulled
	 * up.
	 */
	public class pic_size{
		public int width;
		public int height;
		public int _y;
	}
    public URLImageParser(Context _context,View view,int width,List<news_info_pic> news_pic,List<news_info_video> news_video,int fontsize,float heightsize)
    {
    	container =view;
    	this.fontsize=fontsize;
    	this.news_pic=news_pic;
    	this.news_video=news_video;
    	context =_context;
    	int padding=BaseTools.dip2px(_context,20);
    	global_width=width-padding;
    	this.heightsize=heightsize;
    	x=0;
    	cacheImage=new CacheImage("/data/news_image/",_context);
    }
    /**
     * Takes the first entry whose picString matches ignoring case and returns all zeros when none
     * does. Small pictures, whose native width is under a quarter of the target, are shown at half
     * width; all others fill the width, keeping the aspect ratio. For example, width 700 and a
     * 150x100 picture: 175>150, so the size is 350x233.
     */
    private pic_size Get_Pic_Size(String pic_string,int width)
    {
    	pic_size p=new pic_size();
    	for(int i=0;i<news_pic.size();i++)
    	{
    		if(news_pic.get(i).picString.equalsIgnoreCase(pic_string))
    		{
    			if(width/4>news_pic.get(i).width)
    			{
    				Log.v("111111","111111");
					p.width=width/2;
					p.height=p.width*news_pic.get(i).height/news_pic.get(i).width;
    			}
    			else{
    				Log.v("22222222222","22222222222222222");
					p.width=width;
					p.height=width*news_pic.get(i).height/news_pic.get(i).width;
    			}
    			Log.v("news_pic.get(i).height",String.format("%d",news_pic.get(i).height));
    			Log.v("p.height", String.format("%d",p.height));
    			// A power of ten one digit longer than the height, so fff is always below 0.1. For
    			// height 233: test is 10000, fff is 0.0233, and with heightsize 1.2 _y is
    			// (int)(233*1.1767-233) = 41.
    			int test=(int)Math.pow(10, String.format("%d",p.height).length()+1);
    			Log.v("test", String.format("%d",test));
    			float fff=(float)p.height/test;
                Log.v("fff", String.format("%f",fff));
    			p._y=(int)(p.height*(heightsize-fff)-p.height);
    			Log.v("p.y", String.format("%d",p._y));
    			break;
    		}
    	}
    	return p;
    }
    /**
     * Returns the first picture entry matching ignoring case, or null.
     */
    private news_info_pic Get_Pic_num(String pic_string)
    {
    	news_info_pic p=null;
    	new pic_size();
    	for(int i=0;i<news_pic.size();i++)
    	{
    		if(news_pic.get(i).picString.equalsIgnoreCase(pic_string))
    		{
    			return news_pic.get(i);
    		}
    	}
    	return p;
    }
    /**
     * Exact, case-sensitive match gives 0 (picture). Anything else, including a source found in
     * neither list, gives 1 and takes the video path.
     */
    private int Get_Type_Pic(String pic_url)
    {
    	for(int i=0;i<news_pic.size();i++)
    	{
    		if(news_pic.get(i).picString.equals(pic_url))
    			return 0;
    	}
    	return 1;
    }
    /**
     * Caption text from the list chosen by type, or null when no entry matches.
     */
    private String Get_Media_InStr(String pic_url,int type)
    {
    	String inStr=null;
    	if(type==0)
    	{
    		for(int i=0;i<news_pic.size();i++)
        	{
        		if(news_pic.get(i).picString.equals(pic_url)){
        			inStr=news_pic.get(i).instr;
        			break;
        		}
        	}
    	}
    	else{
    		for(int i=0;i<news_video.size();i++)
        	{
        		if(news_video.get(i).picString.equals(pic_url)){
        			inStr=news_video.get(i).instr;
        			break;
        		}
        	}
    	}
    	return inStr;
    }
    private String Get_Media_MediaTime(String pic_url)
    {
    	String mediaTime=null;
    	for(int i=0;i<news_video.size();i++)
    	{
    		if(news_video.get(i).picString.equals(pic_url)){
    			mediaTime=news_video.get(i).mediaTime;
    			break;
    		}
    	}
    	return mediaTime;
    }
    /**
     * Returns a placeholder immediately; the real bitmap arrives later through the Handler.
     */
    public Drawable getDrawable(final String source) {
    	int type =Get_Type_Pic(source);
		if(type==0)
		{
			final pic_size p=Get_Pic_Size(source,global_width );
			
			
			final URLDrawableImage urlDrawable = new URLDrawableImage(context,p.width,p.height,source,Get_Media_InStr(source,0),p._y);
			
			// new Handler() binds to the calling thread's Looper, so handleMessage runs on the
			// thread that called getDrawable.
			final Handler uiHandler_=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what)
					{
					case 200:
						cache_main cm=(cache_main)msg.obj;
						Drawable d=new BitmapDrawable(cm.bitmap);
		              	// Centres the loaded bitmap. For example, global_width 700 and width 350
		              	// give a 175 px left margin.
		              	int split_width=( global_width-cm.width)/2;
		              	// Same shift formula as the placeholder, so the loaded image's top edge
		              	// lines up at -y.
		              	int y=(int)(cm.height*heightsize-cm.height);
		              	d.setBounds(split_width, -y, cm.width+split_width, cm.height-y);
		              	// Replacing the field makes URLDrawableImage.draw paint the loaded image
		              	// instead of the loading resource.
		              	urlDrawable.drawable=d;
		              	container.invalidate();
						break;
					case -200:
						break;
						default:break;
					}
				}
			};
			// Never null here, because Get_Type_Pic already found an exact match and the
			// case-insensitive search finds it too.
			news_info_pic newspic=Get_Pic_num(source);
		    int maxsize= BaseTools.GetVal("maxsize");
		    if(newspic.height>maxsize){
		        // Tall pictures are requested at a width scaled down to fit maxsize, minus an
		        // eighth. For example, maxsize 1000 and an 800x2000 picture give k=0.5, x=400 and
		        // a requested width of 350.
		        float k=(float) maxsize/(float)newspic.height;
		        int x=(int)((float)newspic.width*k);
		        cacheImage.Get_PicString(BaseTools.PicStringHelper(newspic.picString,x-x/8), p.width, p.height, null, uiHandler_);
		        
		    }else{
		        cacheImage.Get_PicString(BaseTools.PicStringHelper(source,p.width), p.width, p.height, null, uiHandler_);
		    }
		return  urlDrawable;
		}
		else{
			// Videos always use the full width in a 4:3 box, so 700 gives 525.
			int w=global_width;
			int h=w*3/4;
			final URLDrawableVideo video = new URLDrawableVideo(context,w,h,source,Get_Media_InStr(source,1),Get_Media_MediaTime(source),(int)(h*heightsize-h));
			final Handler uiHandler_=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what)
					{
					case 200:
						cache_main cm=(cache_main)msg.obj;
						Drawable d=new BitmapDrawable(cm.bitmap);
						int split_width=( global_width-cm.width)/2;
						// Unlike pictures, the loaded video frame is placed with its top at 0 and
						// no shift.
						d.setBounds(split_width, 0, cm.width+split_width, cm.height);
		              	video.drawable=d;
		              	container.invalidate();
						break;
					case -200:
						break;
						default:break;
					}
				}
			};
			cacheImage.Get_PicString(BaseTools.PicStringHelper(source,w), w, h, null, uiHandler_);

			return video;
		}
    }

	/**
	 * Draws the current drawable (first the loadpic resource, later the loaded bitmap) and then
	 * the caption bitmap beneath it. Nothing is drawn while drawable is null.
	 */
	public class  URLDrawableImage extends BitmapDrawable {
	     protected Drawable drawable;
	     public String inStr;
	     public int type=11111;
	     Bitmap newbmp;
	     int h;
	     int w;
	     Paint paint;
	     public URLDrawableImage(Context context,int width,int height,String source,String inStr,int y){
	         w=width;
	         // Visible image height after the upward shift; the caption is drawn starting at this
	         // y.
	         h=height-y;
	         paint=new Paint();
	         paint.setColor(Color.RED);
	         this.inStr=inStr;
	         TextView tv=new TextView(context);
	         tv.setDrawingCacheEnabled(true);
	         tv.setWidth(global_width);
	         tv.setText(this.inStr);
	         tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
	         // Measuring UNSPECIFIED and laying out by hand lets getDrawingCache render the text
	         // without attaching the TextView to a window.
	         tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	         tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
	         newbmp=tv.getDrawingCache();
	         int split_width=( global_width-width)/2;
	         
	         // Bounds cover the image plus the caption height, so the TextView reserves room for
	         // both.
	         this.setBounds(split_width, -y, width+split_width, h+newbmp.getHeight());
	    
	         Resources res = context.getResources();
	         drawable=res.getDrawable(R.drawable.loadpic);
	         drawable.setBounds(split_width, -y, width+split_width, h);
	     }

	     @Override
	     public void draw(Canvas canvas) {
	    	 if(drawable!=null)
	         {
	    		 drawable.draw(canvas);
	    		 // The caption goes at x 0 because its TextView already spans global_width with
	    		 // centred text.
	    		 canvas.drawBitmap(newbmp, 0, h,paint);
	         }
	     }
	 }
	
	/**
	 * Video counterpart: an ico placeholder with a semi-transparent play button in the middle and
	 * a left-aligned caption below.
	 */
	public class  URLDrawableVideo extends BitmapDrawable {
	    protected Drawable drawable;
	    public String inStr;
	    public int type=11111;
	    Bitmap newbmp;
	    Bitmap play_btn;
	    int w;
	    int h;
	    int heightsplit;
	    Paint paint;
	    public URLDrawableVideo(Context context,int width,int height,String source,String instr,String mediaTime,int _heightsplit){
	        w=width;
	        h=height-_heightsplit;
	        heightsplit=_heightsplit;
	        paint=new Paint();
	        paint.setColor(Color.RED);
	        inStr=instr;
	        
	        TextView tv=new TextView(context);
	        tv.setDrawingCacheEnabled(true);
	        tv.setWidth(w);
            if(inStr!=null)
                tv.setText("视频:"+inStr+",时长:"+mediaTime);
	        tv.setGravity(Gravity.LEFT);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
	        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
	        tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v("testeeeeeeeeeeeeeeeeeeeee","1111111111111111");
				}
			});
	        newbmp=tv.getDrawingCache();
	        
	        ImageView img=new ImageView(context);
            img.setDrawingCacheEnabled(true);
             img.setBackgroundResource(R.drawable.news_play);
             LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(30,30);
             img.setLayoutParams(lp);
             img.setScaleType(ImageView.ScaleType.FIT_XY);
             img.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
             img.layout(0, 0, img.getMeasuredWidth(), img.getMeasuredHeight());
	        play_btn=img.getDrawingCache();
	        
	        setBounds(0, -_heightsplit, width, h+newbmp.getHeight());
	   
	        Resources res = context.getResources();
	        drawable=res.getDrawable(R.drawable.ico);
	        drawable.setBounds(0, -_heightsplit, width, h);
	    }

	    @Override
	    public void draw(Canvas canvas) {
	   	 if(drawable!=null)
	        {
	   		 drawable.draw(canvas);
	   		// The paint is shared, so alpha is lowered for the play button and restored before the
	   		// caption.
	   		paint.setAlpha(200);
	   		canvas.drawBitmap(play_btn, (w-play_btn.getWidth())/2, (h-play_btn.getWidth())/2,paint );
	   		paint.setAlpha(255);
	   		 canvas.drawBitmap(newbmp, 0, h,paint );
	        }
	    }
	}
}
