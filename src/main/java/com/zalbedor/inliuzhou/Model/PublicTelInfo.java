package com.zalbedor.inliuzhou.Model;

/**
 * 作用:公共电话实体类
 */
public class PublicTelInfo {


    /**
     * ID
     */
    public int ID;
    /**
     * subject
     */
    public String Subject;
    /**
     * tel
     */
    public String Tel;
    /**
     * instr
     */
    public String inStr;

}
