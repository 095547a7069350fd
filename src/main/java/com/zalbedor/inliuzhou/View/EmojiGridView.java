/*
 * Every look option is set in the constructor, so only construction in code is supported. The
 * transparent selector hides the press highlight, and STRETCH_COLUMN_WIDTH widens the columns to
 * fill the grid width.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;

/**
 * One page of the emoji panel: a grid of faces (the caller sets the column count, tag and
 * adapter). No press highlight and no scroll bar, the faces are centred in their cells.
 */
public class EmojiGridView extends GridView {

    public EmojiGridView(Context context) {
        super(context);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
