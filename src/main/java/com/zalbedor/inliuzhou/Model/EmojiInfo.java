/*
 * Holds one emoji entry: its text string, its tag and a decoded Bitmap.
 */
package com.zalbedor.inliuzhou.Model;

import android.graphics.Bitmap;

public class EmojiInfo {
    /**
     * Starts at -1 until a position is assigned.
     */
    public int realPosition = -1;
    public String face_picString;//表情字符串
    public String face_tag;//表情文字说明
    public Bitmap bitmap;//表情图片
}
