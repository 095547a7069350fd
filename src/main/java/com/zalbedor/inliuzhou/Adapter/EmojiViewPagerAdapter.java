/*
 * Holds GridView pages for a ViewPager and attaches each one to the pager when the pager asks for
 * it. The list starts empty, so the pager shows nothing until add() supplies pages, and pages are
 * only ever appended.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the emoji panel: one GridView (28 faces) per page. Starts empty; the pages are handed
 * over with add() once the face list has been loaded.
 */
public class EmojiViewPagerAdapter extends PagerAdapter {

    private List<GridView> mGridViews = new ArrayList<GridView>();

    public EmojiViewPagerAdapter() {
    }

    /**
     * Appends the given pages and refreshes the pager (and its indicator).
     */
    public void add(List<GridView> gridViews) {
        // A null argument adds nothing, but the pager is still told to refresh.
        if (gridViews != null) {
            mGridViews.addAll(gridViews);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView gridView = mGridViews.get(position);
        // A view can have only one parent, so a grid that is still attached elsewhere is detached
        // before it is added here.
        if (gridView.getParent() != null) {
            ((ViewGroup) gridView.getParent()).removeView(gridView);
        }
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
