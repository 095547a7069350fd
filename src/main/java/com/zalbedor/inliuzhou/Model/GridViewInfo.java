package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * Every String field here and in GridItem starts as "", so reading one needs no null check unless
 * it is later set to null. index_Background and nav_Background_bottom carry the same description
 * but are separate fields.
 */
public class GridViewInfo {
    /**
     * ver
     */
    public String ver = "";
    /**
     * top背景色
     */
    public String index_top_Background_Color = "";

    /**
     * top背景图片
     */
    public String index_top_Background = "";

    /**
     * 选中颜色
     */
    public String nav_font_color = "";

    /**
     * 底部背景色
     */
    public String index_Background = "";

    /**
     * 下拉页背景图
     */
    public String nav_Background_top = "";

    /**
     * 时间背景
     */
    public String nav_Background_time_top = "";
    /**
     * 下拉启用开关
     */
    public String nav_act_top = "";

    /**
     * 下拉频道ID
     */
    public String nav_nID_top = "";
    /**
     * 下拉频道名称
     */
    public String nav_nString_top = "";
    /**
     * 下拉频道图标
     */
    public String nav_nPic_top = "";
    /**
     * 下拉频道URL
     */
    public String nav_nURL_top = "";
    /**
     * 底部背景色
     */
    public String nav_Background_bottom = "";
    /**
     * 底部时间背景
     */
    public String nav_Background_time_bottom = "";

    /**
     * 底部开关状态
     */
    public String nav_act_bottom = "";

    /**
     * 底部频道ID
     */
    public String nav_nID_bottom = "";

    /**
     * 底部频道名称
     */
    public String nav_nString_bottom = "";

    /**
     * 底部频道图标
     */
    public String nav_nPic_bottom = "";

    /**
     * 底部频道URL
     */
    public String nav_nURL_bottom = "";

    /**
     * This list is filled with GridItem entries, whose fields all start as "".
     */
    public ArrayList<GridItem> mItems;

    /**
     * mItems is created here, so it is empty rather than null after construction.
     */
    public GridViewInfo() {
        mItems = new ArrayList<>();
    }

    /**
     * The type Grid item.
     */
    static public class GridItem {
        /**
         * The Cache string.
         */
        public String cacheString = "";//校验
        /**
         * The Subject.
         */
        public String subject = "";
        /**
         * The N ID.
         */
        public String nID = "";
        /**
         * The N string.
         */
        public String nString = "";
        /**
         * The N pic.
         */
        public String nPic = "";
        /**
         * The Select pic.
         */
        public String selectPic = "";
        /**
         * The Font selected color.
         */
        public String fontSelectedColor = "";
        /**
         * The Font unselected color.
         */
        public String fontUnselectedColor = "";
        /**
         * The Act.
         */
        public String act = "";
        /**
         * The N url.
         */
        public String nURL = "";
        /**
         * The Pic string.
         */
        public String picString = "";

        /**
         * The Icon.
         */
        public String mIcon = "";
    }
}
