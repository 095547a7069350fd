/*
 * Holds one piece of live content: picture, text and video strings.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：直播详情实体类
 */
public class LiveContentInfo {
    public String pic;
    public String text;
    public String video;
}
