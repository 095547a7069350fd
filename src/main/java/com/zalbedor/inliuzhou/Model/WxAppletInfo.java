/*
 * Holds eight string fields, and toString joins them in declaration order.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * Describe :  小程序微官网
 * 类名    : WxAppletInfo
 *
 */
public class WxAppletInfo {
    /**
     * These fields start as empty strings rather than null, so callers can compare or concatenate
     * them without null checks.
     */
    public String WxApplet = "";
    public String subject = "";
    public String picString = "";
    public String nID = "";
    public String nString = "";
    public String nPic = "";
    public String act = "";
    public String nURL = "";

    @Override
    public String toString() {
        return "WxAppletInfo{" +
                "WxApplet='" + WxApplet + '\'' +
                ", subject='" + subject + '\'' +
                ", picString='" + picString + '\'' +
                ", nID='" + nID + '\'' +
                ", nString='" + nString + '\'' +
                ", nPic='" + nPic + '\'' +
                ", act='" + act + '\'' +
                ", nURL='" + nURL + '\'' +
                '}';
    }
}
