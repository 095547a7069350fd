/*
 * Holds one listen-news channel as public strings for ID, name, picture, switch and URL.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：听新闻频道Model
 */
public class ListenColumInfo {
    public String nID;
    public String nString;
    public String nPic;
    public String act;
    public String nURL;
}
