/*
 * Holds one activity entry as plain public fields with no behaviour. id and nID are ints, while
 * the switch, links, image strings and start and end times stay raw strings.
 */
package com.zalbedor.inliuzhou.Model;

public class ActivityInfo {
    /**
     * id
     */
    public int id;
    /**
     * 启用开关
     */
    public String act;
    /**
     * 主题
     */
    public String subject;
    /**
     * URL
     */
    public String nURL;
    /**
     * nPic
     */
    public String nPic;
    /**
     * nString
     */
    public String nString;

    /**
     * 图片URL地址
     */
    public String picString;

    /**
     * 活动开始时间
     */
    public String start_dateandtime;

    /**
     * 活动结束时间
     */
    public String end_dateandtime;

    /**
     * 频道ID
     */
    public int nID;
}
