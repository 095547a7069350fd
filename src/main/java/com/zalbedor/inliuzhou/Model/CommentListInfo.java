/*
 * Holds one page of news comments. mInfos has no initializer and stays null until it is set.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：新闻评论Model
 */
        
public class CommentListInfo {
    public String ver;
    public String comment_remind;
    public String isPage;
    public ArrayList<CommentInfo> mInfos;

}
