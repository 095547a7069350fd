/*
 * Holds one recommended column entry as five public strings.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用：推荐栏目信息实体类
 */
public class HeadlineInfo {

    public String type;
    public String nID;
    public String nString;
    public String nPic;
    public String nURL;

}
