/*
 * Holds a tip submission to be sent: title, content, a list of file_list_Config pictures, a user
 * name, an address, and latitude and longitude as doubles.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 爆料网络请求实体类
 */
public class RevelationInfo {
    //发布标题
    public String title;
    //发布内容
    public String content;
    //发布图片
    public ArrayList<file_list_Config> mPics;

    //用户名称
    public String name;
    //发布地址
    public String address;
    //纬度
    public double lat;
    //经度
    public double lng;

    /**
     * Starts with an empty picture list, an empty name, and coordinates of 0.0. The title, content
     * and address fields stay null.
     */
    public RevelationInfo() {
        mPics = new ArrayList<>();
        name = "";
        lat = 0.0;
        lng = 0.0;
    }

}
