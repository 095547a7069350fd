package com.zalbedor.inliuzhou.Model;

/**
 * Describe: 点播实体类
 */
public class VideoInfo {
    /**
     * ID is an int here, so it defaults to 0, not null.
     */
    public int ID;
    public String PicString; //地址
    public String CIDName;  //名字
    public String Subject;
    public String MediaTimeString; //时长
    public String DateString;
}
