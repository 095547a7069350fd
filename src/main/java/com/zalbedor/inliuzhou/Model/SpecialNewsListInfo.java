/*
 * Carries a list of SpecialNewsInfo entries with list-level strings and two integers, width and
 * height; toString joins every field into one line.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * Describe : 专题 列表   实体
 * 类名 : SpecialNewsListInfo
 */
public class SpecialNewsListInfo{
    /**
     * Starts as an empty list, so entries can be added without a null check.
     */
    public ArrayList<SpecialNewsInfo> mInfos = new ArrayList<>();
    public String ver;
    public String comment_remind;
    /**
     * Defaults to the string "1", not a number.
     */
    public String isPage = "1";

    public String act;
    public String ID;
    public String nString,nURL;

    /**
     * Width 276 and height 156 apply until a caller assigns other values.
     */
    public int width = 276;
    public int height = 156;

    @Override
    public String toString() {
        return "SpecialNewsListInfo{" +
                "mInfos=" + mInfos +
                ", ver='" + ver + '\'' +
                ", comment_remind='" + comment_remind + '\'' +
                ", isPage='" + isPage + '\'' +
                ", act='" + act + '\'' +
                ", ID='" + ID + '\'' +
                ", nString='" + nString + '\'' +
                ", nURL='" + nURL + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
