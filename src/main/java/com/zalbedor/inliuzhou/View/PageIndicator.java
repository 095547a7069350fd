/*
 * Contract for an indicator that follows a ViewPager's page changes and can forward them to
 * another listener.
 */
package com.zalbedor.inliuzhou.View;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);


	public void setCurrentItem(int item);


	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);


	public void notifyDataSetChanged();

}
