/*
 * Holds the home tab bar configuration: version, current tab and background strings, plus a list
 * of TapItem entries, each with ID, Title, URL and Act. current_tab defaults to "1" and the other
 * strings default to empty.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

public class DoubleIndexTapInfo
{
    /**
     * ver
     */
    public String ver = "";
    /**
     * current_tab
     */
    public String current_tab = "1";
    /**
     * background_color
     */
    public String background_color = "";
    /**
     * background_image
     */
    public String background_image = "";

    /**
     * Created by the constructor, so it is never null after construction.
     */
    public ArrayList<TapItem> mItems;

    public DoubleIndexTapInfo()
    {
        // Starts empty, so tabs can be appended without a null check.
        mItems = new ArrayList<>();
    }

    /**
     * The type Tap item.
     */
    static public class TapItem
    {
        /**
         * ID
         */
        public String ID = "";
        /**
         * Title
         */
        public String Title = "";
        /**
         * Url
         */
        public String URL = "";
        /**
         * Act
         */
        public String Act = "";
    }
}
