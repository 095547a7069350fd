package com.zalbedor.inliuzhou.Model;

public class FavoritesInfo {
    public int rank = 0;//热度
    public int fav = 0;//收藏数
    public int ding = 0;//赞
    public String comment;//评论
    /**
     * The counters and noComment start at 0. comment has no default and stays null.
     */
    public int noComment = 0;// 不允许发表评论
}
