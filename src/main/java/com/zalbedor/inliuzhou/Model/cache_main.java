/*
 * Pairs a Bitmap with its target ImageView, plus size, url and res fields.
 */
package com.zalbedor.inliuzhou.Model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class cache_main {
	public Bitmap bitmap;
	public int width; //宽度
	public int height;
	public String url;
	public String res;
	public ImageView imageview;
	
	/**
	 * Width and height start at -1 here rather than 0.
	 */
	public cache_main()
	{
		bitmap = null;
		width = -1;
		height = -1;
		url = null;
		res = null;
		imageview = null;
	}
	
	public cache_main(Bitmap bitmap,int width,int height,ImageView imageview)
	{
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
		this.imageview = imageview;
	}

	/**
	 * Leaves width and height at 0, not the -1 that the no-argument constructor sets.
	 */
	public cache_main(Bitmap bitmap, ImageView imageview){
		this.bitmap = bitmap;
		this.imageview = imageview;
	}
}
