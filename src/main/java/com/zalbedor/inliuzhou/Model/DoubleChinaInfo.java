/*
 * Holds one entry with title, picture, video, share image, link and category as public string
 * fields. Each field defaults to the empty string.
 */
package com.zalbedor.inliuzhou.Model;

public class DoubleChinaInfo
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

    @Override
    public String toString()
    {
        // Writes all eight fields in declaration order, each quoted. Because the defaults are
        // empty strings, an unset field appears as ''.
        return "DoubleBannerInfo{" +
                "ID='" + ID + '\'' +
                ", Act='" + Act + '\'' +
                ", Title='" + Title + '\'' +
                ", Pic='" + Pic + '\'' +
                ", Video='" + Video + '\'' +
                ", SharePic='" + SharePic + '\'' +
                ", Url='" + Url + '\'' +
                ", ContentID='" + ContentID + '\'' +
                '}';
    }
}
