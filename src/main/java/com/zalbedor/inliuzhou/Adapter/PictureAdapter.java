/*
 * Shows prepared page views in a ViewPager, one per entry of the list passed in. The page count is
 * taken when the list is set, so after changing pictures a caller calls setListViews and then
 * notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, every existing page
 * is then destroyed and rebuilt from the new list.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over ready-made page views, one per picture (ShowNetPicActivity, ShowPicActivity).
 * After setListViews and notifyDataSetChanged every page is rebuilt, so a removed picture
 * disappears at once.
 */
public class PictureAdapter extends PagerAdapter {

    private ArrayList<View> listViews;
    private Activity mActivity;
    /**
     * The list size recorded by setListViews; it is 0 for a null list, so nothing is shown.
     */
    private int size;

    public PictureAdapter(ArrayList<View> listViews, Activity activity) {
        this.mActivity = activity;
        setListViews(listViews);
    }

    public void setListViews(ArrayList<View> listViews) {
        this.listViews = listViews;
        size = listViews == null ? 0 : listViews.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Positions run from 0 to size - 1, so the remainder leaves them unchanged; with size 0
        // the pager asks for no page.
        View view = listViews.get(position % size);
        // A page view may still be attached from before a rebuild.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
