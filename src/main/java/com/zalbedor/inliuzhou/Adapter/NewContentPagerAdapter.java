/*
 * Supplies category-tab fragments from a shared list to a ViewPager and, on refresh, maps each
 * existing fragment to its new index in that list. Callers change the list in place and then call
 * notifyDataSetChanged.
 */
package com.zalbedor.inliuzhou.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of category tabs that are rebuilt when the server's categories change: fragments are
 * kept only while shown (state adapter); on notifyDataSetChanged a page whose fragment left the
 * list is re-created, one still in the list keeps its place.
 */
public class NewContentPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragments;

    public NewContentPagerAdapter(FragmentManager fm, int behavior, ArrayList<Fragment> fragments) {
        super(fm, behavior);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: the list [A, B, C] changes to [A, C, D]. A stays at 0 and C moves to 1, while B
        // gets POSITION_NONE, so its page is removed.
        int i = mFragments.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }
}
