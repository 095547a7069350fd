package com.zalbedor.inliuzhou.Utils;

/**
 * App-wide constants.
 */
public class Constant {
    /**
     * Labels for the article font size stored in pref "fontnum": 0 large, 1 normal, 2 small
     * (the order FontDialog reports its rows in).
     */
    public static final String[] FontSize = {"大", "标准", "小"};
}
