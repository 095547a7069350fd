/*
 * Holds the bottom tab bar configuration: logo fields, colours and a list of TabItem entries. Each
 * entry carries its own switch, order, icons and link. Apart from logo_nString and mItems, the
 * fields start as null.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

public class BottomTabInfo {
    public String ver;
    //Logo信息
    public String logo_act;
    public String logo_nID;
    /**
     * Defaults to the empty string rather than null, unlike the other logo fields.
     */
    public String logo_nString = "";
    public String logo_nPic;
    public String logo_nURL;
    public String logo_bg;
    public String cacheString;

    public String font_selected_color;
    public String font_unselected_color;

    public ArrayList<TabItem> mItems;

    /**
     * Starts mItems empty, so code can add tabs to it or loop over it without a null check.
     */
    public BottomTabInfo() {
        mItems = new ArrayList<>();
    }

    static public class TabItem {
        public String act;
        public int nID;
        public int orders;
        public String nString;
        public String nPic;
        public String title;
        public String picString;
        public String nURL;
        public String Select_picString;
    }
}
