/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry, reading both the position
 * and the count straight from the list it was given.
 */
package com.zalbedor.inliuzhou.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a screen's ViewPager, one fragment each.
 */
public class ContentPagerAdapter extends FragmentPagerAdapter {

    /**
     * This is the caller's list itself, not a copy, so getCount and getItem see any later change
     * to it.
     */
    private final ArrayList<Fragment> mFragments;

    public ContentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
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
}
