/*
 * Holds one banner entry for the home page as public string fields. Every field starts as the
 * empty string, never null. toString lists all ten fields.
 */
package com.zalbedor.inliuzhou.Model;

/**
 *作用:首页轮播图
 */
public class DoubleBannerInfo
{
    /**
     * id
     */
    public String ID = "";
    /**
     * 启用开关 1启用
     */
    public String Act = "";
    /**
     * 标题
     */
    public String Title = "";
    /**
     * banner图
     */
    public String Pic = "";
    /**
     * 视频
     */
    public String Video = "";
    /**
     * 分享图
     */
    public String SharePic = "";
    /**
     * 页面链接
     */
    public String Url = "";
    /**
     * 所属类别
     */
    public String ContentID = "";
    /**
     * 背景颜色
     */
    public String BackgroundColor = "";
    /**
     * 背景图片
     */
    public String BackgroundImage = "";



    @Override
    public String toString()
    {
        // Prints each field in single quotes and in declaration order. For example, ID "1" and
        // Title "a", with everything else unset, gives DoubleBannerInfo{ID='1', Act='', Title='a',
        // Pic='', and so on}.
        return "DoubleBannerInfo{" +
                "ID='" + ID + '\'' +
                ", Act='" + Act + '\'' +
                ", Title='" + Title + '\'' +
                ", Pic='" + Pic + '\'' +
                ", Video='" + Video + '\'' +
                ", SharePic='" + SharePic + '\'' +
                ", Url='" + Url + '\'' +
                ", ContentID='" + ContentID + '\'' +
                ", BackgroundColor='" + BackgroundColor + '\'' +
                ", BackgroundImage='" + BackgroundImage + '\'' +
                '}';
    }
}
