/*
 * Holds live broadcast details as public strings: state, start time, media URL, stage pictures and
 * the comment count.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：网络请求直播信息
 */
public class LiveTvInfo {

    public String ver;
    public String state;
    public String start_time;
    public String media_URL;
    public String welcome_picString;
    public String living_picString;
    public String finish_picString;
    public String share_picString;
    public String comments_count;
}
