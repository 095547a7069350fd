/*
 * Holds one news type with an ID, title, CID and selected and unselected images as public strings.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * 作用:新闻类型实体类
 */
public class DoubleNewsType
{
    /**
     * ID
     */
    public String ID;
    /**
     * Title
     */
    public String Title;
    /**
     * CID
     */
    public String CID;
    /**
     * SelectImage
     */
    public String SelectImage;
    /**
     * UnSelectImage
     */
    public String UnSelectImage;

    @Override
    public String toString()
    {
        // No field has a default, so an unset field prints as 'null', as in ID='null'.
        return "DoubleNewsType{" +
                "ID='" + ID + '\'' +
                ", Title='" + Title + '\'' +
                ", CID='" + CID + '\'' +
                ", SelectImage='" + SelectImage + '\'' +
                ", UnSelectImage='" + UnSelectImage + '\'' +
                '}';
    }
}
