/*
 * Shows one bitmap in an ImageView on an AbsoluteLayout, sized from the screen dimensions and
 * centred through its top-left coordinates. SetBig and SetSmall move each edge of the view's frame
 * by a tenth of its size, then rest() re-centres it at the new size. rest(Context) re-reads the
 * display and restores the initial layout.
 */
package com.zalbedor.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;


public class ViewScroll extends AbsoluteLayout{
private int imgW; 
private int imgH;
private int screenW;
private int screenH;
/**
 * Fraction of the current width and height that each edge moves per zoom step.
 */
float temp=0.1f;
public TouchView tv;
Bitmap img=null;
public ViewScroll(Context context,Bitmap img,View imgScrollEic)
{
	super(context);
	this.screenW=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	this.screenH=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	tv = new TouchView(context,screenW, screenH);
	
		this.img=img;
		this.tv.setImageBitmap(this.img);
	
	this.imgW=this.img.getWidth();
	this.imgH=this.img.getHeight();
	   int old_x=screenW;
	   int old_y=screenH;
	   int x1=old_x;
	   int y1=old_y;
		// A landscape or square image keeps the screen width, and the height is scaled. For
		// example, a 480x800 screen and a 1000x500 image give 480x960.
		if(imgW>imgH||imgW==imgH)
		{
			 y1=old_x*imgW/imgH;
		}
		else if(imgW<imgH)
		{
			 x1=old_y*imgH/imgW;
		}
		Log.v("Pic_layout_w", String.format("%d", x1));
	    Log.v("Pic_layout_h",String.format("%d", y1));
	    // Offsets go negative when the view is larger than the screen, so it stays centred with
	    // its edges off screen. For example, (800-960)/2 = -80.
	    this.tv.setLayoutParams(new AbsoluteLayout.LayoutParams(x1, y1, (this.screenW-x1)/2, (this.screenH-y1)/2));
		addView(tv);	
}
public class TouchView extends ImageView{

    LinearLayout.LayoutParams params;

    public TouchView(Context context,int x,int y) {
        super(context);
        
        setPadding(0, 0, 0, 0);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    }


    static final int BIGGER=0x3;
    static final int SMALLER=0x4;
    
    /**
     * Each edge moves by temp times the size. With width 480 and temp 0.1, each side moves 48, so
     * the width grows by 96.
     */
    public void setScale(float temp,int flag){
        if(flag==BIGGER){
            setFrame(getLeft()-(int)(getWidth()*temp), getTop()-(int)(getHeight()*temp),getRight()+(int)(getWidth()*temp),getBottom()+(int)(getHeight()*temp));
        }else if(flag==SMALLER){
            setFrame(getLeft()+(int)(getWidth()*temp), getTop()+(int)(getHeight()*temp),getRight()-(int)(getWidth()*temp),getBottom()-(int)(getHeight()*temp));
        }
    }

    public void setPosition(int left,int top ,int right ,int bottom){
        layout(left,top,right,bottom);
    }
}
public void rest(Context context)
{
	screenW=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	screenH=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	int old_x=screenW;
	   int old_y=screenH;
	   int x1=old_x;
	   int y1=old_y;
		if(imgW>imgH||imgW==imgH)
		{
			 y1=old_x*imgW/imgH;
			 
		}
		else if(imgW<imgH)
		{
			 x1=old_y*imgH/imgW;
		}
	    Log.v("Pic_layout_w", String.format("%d", x1));
	    Log.v("Pic_layout_h",String.format("%d", y1));
    this.tv.setLayoutParams(new AbsoluteLayout.LayoutParams(x1, y1, (screenW-x1)/2, (screenH-y1)/2));
}
public void SetBig()
{
	tv.setScale(temp, TouchView.BIGGER);
	rest();

}
public void SetSmall()
{
	tv.setScale(temp, TouchView.SMALLER);
	rest();
}
/**
 * Reads the frame size that setScale just set and pins it, centred, into the layout params so a
 * later layout pass keeps it.
 */
public void rest()
{
int imgW=tv.getWidth(); 
int imgH=tv.getHeight();
this.tv.setLayoutParams(new AbsoluteLayout.LayoutParams(imgW, imgH, (this.screenW-imgW)/2, (this.screenH-imgH)/2));
}
}
