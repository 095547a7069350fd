/*
 * Plain holder of an int ID and six strings, with no behavior.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * Describe : 频道栏目 实体
 * 类名 : VideoTVInfo
 */
public class VideoTVInfo {
    public int ID;
    public String URL;
    public String PlayPic;
    public String ListName;
    public String CurrentPlay;

    public String picString;
    public String Live_picString;

}
