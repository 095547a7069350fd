/*
 * Holds one page of ReplyInfo entries, along with version, reminder, paging and announcement
 * strings.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 描述：新闻评论Model
 */
        
public class CommentReplyInfo {
    /**
     * ver
     */
    public String ver;
    /**
     * comment_remind
     */
    public String comment_remind;
    /**
     * isPage
     */
    public String isPage;
    /**
     * 公告信息
     */
    public String announce;
    /**
     * Has no initializer, so it is null until it is filled.
     */
    public ArrayList<ReplyInfo> mInfos;

}
