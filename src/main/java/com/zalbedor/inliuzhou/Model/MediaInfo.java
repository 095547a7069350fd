/*
 * Holds one media article as eight public string fields, each defaulting to the empty string.
 * toString lists them all.
 */
package com.zalbedor.inliuzhou.Model;

/**
 *作用:教育号实体类
 */
public class MediaInfo
{
    public String URL = "";
    public String title = "";
    public String picString = "";
    public String sort_name = "";
    public String is_original = "";
    public String keyword = "";
    public String content_type = "";
    public String publish_date = "";

    @Override
    public String toString()
    {
        // Writes the fields in declaration order, each in single quotes. For example, title "t"
        // with everything else unset gives MediaInfo{URL='', title='t', picString='', and so on}.
        return "MediaInfo{" +
                "URL='" + URL + '\'' +
                ", title='" + title + '\'' +
                ", picString='" + picString + '\'' +
                ", sort_name='" + sort_name + '\'' +
                ", is_original='" + is_original + '\'' +
                ", keyword='" + keyword + '\'' +
                ", content_type='" + content_type + '\'' +
                ", publish_date='" + publish_date + '\'' +
                '}';
    }
}
