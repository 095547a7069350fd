/*
 * Holds one news type entry: ID, CIDString, FID, Type and nURL as strings. Type defaults to "0"
 * and the others default to null.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用:新闻类型
 */
public class NewsType {

    /**
     * ID
     */
    public String ID;
    /**
     * CIDString
     */
    public String CIDString;
    /**
     * FID
     */
    public String FID;
    /**
     * Type
     */
    public String Type = "0";
    /**
     * NURL
     */
    public String nURL;

    @Override
    public String toString() {
        // Prints each field quoted. A new instance shows ID='null' but Type='0' because of its
        // default.
        return "NewsType{" +
                "ID='" + ID + '\'' +
                ", CIDString='" + CIDString + '\'' +
                ", FID='" + FID + '\'' +
                ", Type='" + Type + '\'' +
                ", nURL='" + nURL + '\'' +
                '}';
    }
}
