/*
 * Holds one news comment as public string fields, together with announcement text and location
 * strings.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：新闻评论Model
 */
        
public class CommentInfo {
    public String DateAndTime;

    public String user_ico;// 用户认证状态

    public String UserFace;
    public String BBSContent;//新闻内容
    public String NickName;//昵称

    public String ID;// 评论ID

    public String ding;// 赞
    //公告内容
    public String announce;

    public ArrayList<String> AnnounceContent;

    //经纬度，地址，lng,lat,address
    public String lng;
    public String lat;
    public String address;
    public String ipSource;

    /**
     * Starts AnnounceContent as an empty list, so announcement lines can be added to it without a
     * null check.
     */
    public CommentInfo() {
        AnnounceContent = new ArrayList<>();
    }

}
