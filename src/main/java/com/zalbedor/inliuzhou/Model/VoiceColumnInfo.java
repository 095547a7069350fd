/*
 * Holds a set of text, count and paging fields plus a list of ListItem link entries, all
 * Serializable. Every field starts as an empty string, zero or an empty list, so none is null
 * after construction, and toString nests each item's own output.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;
import java.util.ArrayList;

//栏目、专辑 的 内容 实体
public class VoiceColumnInfo implements Serializable{
    public String ver = "";
    public String add_time = "";
    public int hits = 0;
    public String subject = "";
    public String subject2 = "";
    public String inStr = "";
    public int comment_remind = 0;
    public int isPage  = 0;

    public ArrayList<ListItem> mItems = new ArrayList<>();

    /**
     * Static, so each ListItem holds no reference to an enclosing VoiceColumnInfo; both strings
     * start empty.
     */
    public static class ListItem implements Serializable{
        public String nString = "";
        public String nURL = "";

        @Override
        public String toString() {
            return "ListItem{" +
                    "nString='" + nString + '\'' +
                    ", nURL='" + nURL + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // mItems prints through ArrayList.toString, which calls ListItem.toString per entry,
        // giving for example [ListItem{nString='a', nURL='b'}].
        return "VoiceColumnInfo{" +
                "ver='" + ver + '\'' +
                ", add_time='" + add_time + '\'' +
                ", hits=" + hits +
                ", subject='" + subject + '\'' +
                ", subject2='" + subject2 + '\'' +
                ", inStr='" + inStr + '\'' +
                ", comment_remind=" + comment_remind +
                ", isPage=" + isPage +
                ", mItems=" + mItems +
                '}';
    }
}
