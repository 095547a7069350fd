/*
 * Holds transfer_main entries plus cid, sid and update ints; the list starts empty, not null.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播评论列表 XML
 * 
 */
public class transfer_main_List implements Serializable {
	public int cid;
	public int sid;
	/**
	 * 更新次数
	 */
	public int update; 
	public ArrayList<transfer_main> transfer = new ArrayList<transfer_main>();
}
