/*
 * Holds one reply or comment entry. It carries author and time strings, the topic title, picture
 * and date it belongs to, a like count, announcement text and location strings. Every field is a
 * public string except AnnounceContent, which is a list of strings.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：新闻评论Model
 */
public class ReplyInfo {
    /**
     * ID
     */
    public String ID;
    /**
     * ico
     */
    public String ico;
    /**
     * icoURL
     */
    public String icoURL;
    /**
     * NickName
     */
    public String NickName;
    /**
     * DateAndTime
     */
    public String DateAndTime;
    /**
     * UserFace
     */
    public String UserFace;
    /**
     * BBSContent
     */
    public String BBSContent;
    /**
     * Style
     */
    public String Style;
    /**
     * countComment
     */
    public String countComment;
    /**
     * news_title
     */
    public String news_title;//话题标题
    /**
     * news_picString
     */
    public String news_picString;//话题图片
    /**
     * news_dateandtime
     */
    public String news_DateAndTime;

    /**
     * CIDString, 导航栏（主线）ID，用于显示
     */
    public String CIDString;


    /**
     * user_ico
     */
    public String user_ico;// 用户认证状态

    /**
     * Kept as a raw string with no default, so it is null unless it is set.
     */
    public String Root_ID;

    /**
     * Like the other counts here, stored as a string, so arithmetic needs a parse first.
     */
    public String ding;//点赞数

    //公告内容
    public String announce;
    //公告数组
    public ArrayList<String> AnnounceContent;

    //经纬度，地址，lng,lat,address
    public String lng;
    public String lat;
    public String address;
    public String ipSource;

    /**
     * Starts AnnounceContent as an empty list, so code can loop over it or add to it without a
     * null check.
     */
    public ReplyInfo() {
        AnnounceContent = new ArrayList<>();
    }
}
