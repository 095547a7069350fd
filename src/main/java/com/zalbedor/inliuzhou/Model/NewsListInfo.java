/*
 * Holds one page of news items plus page-level strings. mInfos is null until it is assigned.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：新闻列表Model
 */
public class NewsListInfo {
    public String ver;
    /**
     * Defaults to "1". This is the flag that marks whether loading has reached the end.
     */
    public String isPage = "1";//标识加载是否到底
    public String subID;
    public String comment_remind;
    public ArrayList<NewsInfo> mInfos;

}
