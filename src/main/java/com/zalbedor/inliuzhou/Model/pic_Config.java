package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

/**
 * Description :  开机 图片 、 轮播图 、 广告图
 * 类名    : pic_Config
 *
 */
public class pic_Config implements Serializable{
	public String picURL;
	public String open_Class;
	public String nString,nPic,nURL;
	public int nID;

	/**
	 * An int count of seconds, so it cannot hold fractions of a second.
	 */
	public int pic_time; // 图片停留时间 s

}
