package com.zalbedor.inliuzhou.Model;

import android.view.View;

public class GalleryInfo {

    /**
     * Every String field starts as "". item is the only field that starts null.
     */
    public String cacheString = "";//校验标志
    public String updateTime = "";//更新时间
    public String subject = "";//后缀主题
    public String picString = "";//图片URL
    public String act = "";//图片是否启用
    public String nID = "";// 频道ID
    public String nString = "";// 频道名称
    public String nPic = "";// 频道图标
    public String nURL = "";// 频道URL

    public String picLeftColor = "";//图片左侧颜色
    public String picRightColor = "";//图片右侧颜色

    /**
     * This holds a View inside the model and is null until set.
     */
    public View item;
}
