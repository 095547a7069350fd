/*
 * A full-screen ViewPager of image pages with a row of dots along the bottom, built in code.
 * setData must come before swiping, because it fills the pages and dots and starts listening to
 * the pager. Each page change redraws the dots and tells the CallBack the new position and whether
 * the last page was reached. mDragged and rightEdge together detect a drag on the last page that
 * goes nowhere, and a tap on the last page is also reported; clear() detaches both the listener
 * and the callback.
 */
package com.zalbedor.inliuzhou.Guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The first-run guide: full-screen pages to swipe through, with a row of dots. It reports the
 * page reached, arriving at the last page, swiping on past it and tapping it to the CallBack.
 */
public class GuideCustomViews extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mDotsLy;
    private int[] mPages = new int[0];
    private int[] mDots = new int[0];
    private CallBack mCallBack;
    /**
     * Set when a drag starts and cleared once the pages actually move, so it stays true only for a
     * drag that shifted nothing.
     */
    private boolean mDragged;
    /**
     * True while the last page is shown: a further swipe to the left leaves the guide.
     */
    public boolean rightEdge = false;

    public GuideCustomViews(Context context) {
        this(context, null);
    }

    public GuideCustomViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotsLy = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit 32 dp above the bottom edge; at density 2.0 that is 64 pixels.
        lp.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        addView(mDotsLy, lp);
    }

    /**
     * @param pages the page pictures
     * @param dots  the dot pictures: selected, unselected
     */
    public void setData(int[] pages, int[] dots, CallBack callBack) {
        mPages = pages;
        mDots = dots;
        mCallBack = callBack;
        mDotsLy.removeAllViews();
        // Dots are 8 dp square with 4 dp on each side; at density 2.0 that is 16 pixels with 8 on
        // each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // One dot per page, so dot index i matches page index i in onPageSelected.
        for (int i = 0; i < pages.length; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(size, size);
            dlp.leftMargin = dlp.rightMargin = size / 2;
            mDotsLy.addView(dot, dlp);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageResource(mPages[position]);
                // Only the last page is clickable.
                if (position == mPages.length - 1) {
                    page.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallBack != null) mCallBack.onClickLastListener();
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(this);
        // Marks the first dot and reports page 0 at once; with a single page this also calls
        // callSlidingLast.
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any movement of the pages means the drag was not a swipe against the end.
        if (positionOffsetPixels != 0) mDragged = false;
    }

    @Override
    public void onPageSelected(int position) {
        // Dots stay blank unless both pictures are given: mDots[0] marks the current page and
        // mDots[1] the others.
        for (int i = 0; i < mDotsLy.getChildCount() && mDots.length > 1; i++) {
            ((ImageView) mDotsLy.getChildAt(i)).setImageResource(i == position ? mDots[0] : mDots[1]);
        }
        rightEdge = position == mPages.length - 1;
        if (mCallBack == null) return;
        mCallBack.callSlidingPosition(position);
        if (rightEdge) mCallBack.callSlidingLast();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mDragged = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // a drag on the last page that moved nothing was a swipe past its end
            if (mDragged && rightEdge && mCallBack != null) mCallBack.onLastPageScrolled();
            // Reset so that the next gesture starts fresh.
            mDragged = false;
        }
    }

    public void clear() {
        // After this, no page change or tap reaches the former callback.
        mViewPager.removeOnPageChangeListener(this);
        mCallBack = null;
    }
}
