/*
 * Holds one goods entry with the same eight string fields as the banner entry. Each field defaults
 * to the empty string, so reads never see null unless null is assigned.
 */
package com.zalbedor.inliuzhou.Model;

/**
 *作用:商品集合
 */
public class DoubleGoodsInfo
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
     * 图片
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
        // Writes all eight fields in declaration order, each in single quotes, so an empty field
        // appears as ''.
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
