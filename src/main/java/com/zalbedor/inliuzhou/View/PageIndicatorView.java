/*
 * Draws a centred row of dot bitmaps along the bottom edge, one per page, with the current page's
 * dot marked as selected. init_width sets the dot size and setTotalPage the page count; both
 * should come before setCurrentPage. With zero pages nothing is drawn.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalbedor.inliuzhou.R;

public class PageIndicatorView extends View {


    public PageIndicatorView(Context context) {
        super(context);

    }

    /**
     * Side length of each square dot in pixels; the gap between dots is 80 percent of it.
     */
    int totalwidth;
    public int left=1;
    public void init_width(int w) {

        totalwidth = w;

    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * -1 means no selection, so every dot is drawn unselected until setCurrentPage picks one.
     */
    private int mCurrentPage = -1;

    private int mTotalPage = 0;

    /**
     * Shrinking the count below the current page clamps the selection to the last page; a count of
     * 0 sets it to -1. No redraw is requested here.
     */
    public void setTotalPage(int pageCount) {
        mTotalPage = pageCount;
        if (mCurrentPage >= mTotalPage) {
            mCurrentPage = mTotalPage - 1;
        }
    }


    public int getCurrentPage() {
        return mCurrentPage;
    }


    /**
     * Negative indexes are ignored and indexes past the end wrap to 0: with 3 pages,
     * setCurrentPage(3) selects page 0. A redraw is requested only when the selection changes.
     */
    public void setCurrentPage(int index) {
        if(index<0)
            return;
        if (index >= mTotalPage) {
            index = 0;
        }
        if (mCurrentPage != index) {
            mCurrentPage = index;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        Rect rect = new Rect();

        this.getDrawingRect(rect);
        // Example: with dots 20 pixels wide and 4 pages, margin = 16 and the row is 20*4 + 3*16 =
        // 128. In a 200-pixel view that gives fromX = 36, so dots start at 36, 72, 108 and 144,
        // and fromY places them flush with the bottom.
        int margin = (int) (totalwidth * 0.8);
        int totalImageWidth = totalwidth * mTotalPage + (mTotalPage - 1)
                * margin;
        int fromX = (rect.width() - totalImageWidth) / 2;
        int fromY = rect.height() - totalwidth;

        for (int i = 0; i < mTotalPage; i++) {
            int resId = R.drawable.nav_dot_unselected;
            if (i == mCurrentPage) {
                resId = R.drawable.nav_dot_selected;
            }
            // 设置图片位置
            Rect destRect = new Rect();
            destRect.left = fromX;
            destRect.top = fromY;
            destRect.right = fromX + totalwidth;
            destRect.bottom = fromY + totalwidth;
            // The bitmap is decoded again for every dot on every draw and scaled into destRect.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            canvas.drawBitmap(bitmap, null, destRect, paint);
            fromX += (totalwidth + margin);
        }
    }
}
