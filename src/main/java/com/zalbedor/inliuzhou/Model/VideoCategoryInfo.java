package com.zalbedor.inliuzhou.Model;

/**
 * Describe: 点播列表条选 实体 类
 * 类名  : VideoCategoryInfo
 */
public class VideoCategoryInfo{

    public String ListName;
    public int CID;
    public String act;
    public String picString;

    /**
     * Each new entry starts unselected. This is the only field with a default.
     */
    public boolean isSelected = false;
}
