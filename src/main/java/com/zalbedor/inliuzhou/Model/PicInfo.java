package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes that value.
 */
public class PicInfo implements Serializable{
    public String pic;//图片URL地址
    public String pic_time;//显示时间基数
    public String updateTime;//更新时间
    public String cacheString;//文件缓存URL
    public String videoUrl;//视频地址
    public String mediaType;//媒体类型
    public String open_Class;//用于确定单击时应该切换到哪一个频道
    public String fullscreen;//视频是否全屏播放

    public String nID; //频道参数
    public String nString;  //频道参数
    public String nPic; //频道参数
    public String nURL; //频道参数


}
