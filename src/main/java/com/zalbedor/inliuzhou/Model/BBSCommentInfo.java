/*
 * Holds one community comment as public fields: author, content, like count, location strings and
 * a list of attached pictures. The author, content, like count and location fields are all kept as
 * strings.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：新闻评论Model
 */
        
public class BBSCommentInfo {
    public String DateAndTime;

    public String user_ico;// 用户认证状态

    public String UserFace;
    public String Subject;//标题
    public String BBSContent;//新闻内容
    public String NickName;//昵称

    public String ID;// 评论ID

    public String SID;//社区NID

    public String ding;//点赞数

    public String comment;//评论内容

    // 评论ID
    public String CID;

    //经纬度，地址，lng,lat,address
    public String lng;
    public String lat;
    public String address;
    public String ipSource;
    /**
     * 新闻图片动态数组，pic_urls
     */
    public ArrayList<news_info_pic> pics;

    /**
     * Starts pics as an empty list, so code can add to it or loop over it without a null check.
     */
    public BBSCommentInfo() {
        pics = new ArrayList<>();
    }

}
