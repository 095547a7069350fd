/*
 * Holds one live category, made of a name and a URL string.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：直播网络请求回来直播类型Model
 */
public class LiveCategoryInfo {
    public String CategoryName;
    public String URL;
}
