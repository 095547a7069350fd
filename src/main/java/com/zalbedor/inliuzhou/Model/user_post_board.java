/*
 * Holds one board's posting rules: a picture limit, a content limit and allow flags as ints, plus
 * logo and text fields.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class user_post_board implements Serializable{
	public int ID;
	public int fid;
	public String board;
	/*单图最大数*/
	public int picNum;	
	public String picString;	
	public int allowSubject;
	/*评论内容限制 字符串*/
	public int allowContent;
	public String instr;
	/*是否支持添加视频*/
	public int allowVideo	;
	/*是否支持添加图片*/
	public int allowPic;
	/*是否支持添加音频*/
	public int allowSound;
	public int r_CID;
	/*图标*/
	public String logo;
	
}
