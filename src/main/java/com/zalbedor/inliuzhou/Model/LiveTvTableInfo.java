/*
 * Holds one live post with its ticks, up count, author fields and a list of LiveContentInfo parts.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用：直播表格类
 */
public class LiveTvTableInfo {

    public String ticks;
    public String up;
    //内容和图片
    public ArrayList<LiveContentInfo> LiveContent;
    //昵称
    public String NickName;
    //用户ico
    public String UserFace;
    //时间
    public String add_time;
    //别名
    public String another_Name;
    public int ID;


    /**
     * Starts LiveContent as an empty list, so parts can be added without a null check.
     */
    public LiveTvTableInfo() {
        LiveContent = new ArrayList<>();
    }
}
