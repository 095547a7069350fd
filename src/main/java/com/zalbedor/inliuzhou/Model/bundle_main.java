/*
 * Holds link and paging fields used by WebServiceMsg and news_info_pic; strings start null, ints
 * at 0.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class bundle_main implements Serializable {
	public String subject = null;
	public int nID;
	public String nString = null;
	public String nPic = null;
	public String act = null; //code
	public String nURL = null;
	public int thread_size;
	public String hash;
	public int isPage; //1是，0 否
}
