/*
 * Holds the listen-news list header. isPage defaults to "1" and online is an int.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：听新闻频道列表Model
 */
public class ListenColumListInfo {
    public int online;
    public String ver;
    public String isPage = "1";
}
