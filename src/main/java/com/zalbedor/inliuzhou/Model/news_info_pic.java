/*
 * Holds one picture entry with size, text and link fields; bundle_main starts non-null, other
 * strings null.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class news_info_pic implements Serializable{
    public int height;
    public int width;
    public int ding;
    public String instr;
    public String picString;
    public String act;

    public bundle_main bundle_main = new bundle_main();
    public int id,nID;
    public String nString,nURL;
    public String nPic;
}
