/*
 * Holds one user comment with author details, content lines and location, with no behavior.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * Describe : 用户评论的实体
 * 类名    : UserReplyInfo
 */
public class UserReplyInfo {
    public String ID;
    public String Root_ID;
    public String DateAndTime;
    public String BBSContent;
    public String NickName;
    public String UserFace;
    public String user_ico;
    /**
     * Starts empty, so content lines can be added without a null check.
     */
    public ArrayList<String> AnnounceContent = new ArrayList<>();

    //是否点过赞
    public String ding;

    //定位地址
    public String lat;
    /**
     * Kept as strings here, unlike the double lat and lng in transfer_main.
     */
    public String lng;
    public String address;

    public String ipSource,State,announce;
}
