/*
 * Holds one live chat row: time, user face, content, nickname, picture, alias and tick strings.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：直播互动表格
 */
public class LiveTalkTableInfo {
    public String add_time;
    //用户ico
    public String UserFace;
    //评论内容
    public String CommentContent;
    //昵称
    public String NickName;
    //完成图片URL
    public String finish_picString;
    //别名
    public String another_Name;
    //时间缀
    public String ticks;


    /**
     * The only numeric field here. It defaults to 0.
     */
    public int ID;


}
