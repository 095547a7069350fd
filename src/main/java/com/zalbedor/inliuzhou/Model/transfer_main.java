/*
 * Holds one post or comment with counts, text, author details and location; bbs_pic starts as an
 * empty list of news_info_pic entries.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播评论 论坛 实体类
 * 
 */
public class transfer_main implements Serializable {
	public int id;
	public int fid;
	public int state; 
	public String subject = null;
	public int ding;
	public String dateandtime=null;
	public ArrayList<news_info_pic> bbs_pic = new ArrayList<news_info_pic>();
	public String bbsContent = null; 
	public String user_ico = null;
	public int hits;
	public int comment;
	/**
	 * 昵称
	 */
	public String nickName = null;
	/*用户头像*/
	public String userFace = null; 
	
	public String address;
	public String ipSource;
	/**
	 * These are doubles, so an unset location reads as 0.0, not null.
	 */
	public double lat,lng;
	public String sample_dateandtime;
}
