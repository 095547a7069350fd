/*
 * Holds one live entry. id and state are ints and every other field is a public string, including
 * the times, links and icons.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：直播数据Model
 */
public class LiveInfo {
    public int id;
    public String subject;
    public String act;
    public String nID;
    public String nURL;
    public String nString;
    public String nPic;
    public String picString;
    public String dateandtime;
    public String subject_info;
    public String ico;
    public int state;
    public String url;
}
