/*
 * Backs a tab ViewPager with parallel lists of fragments and their titles. addFragment grows both
 * lists in step, and the pager reads page i through getItem, getCount and getPageTitle.
 */
package com.fenbenor.easysim.fragmentadapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

	// These are the View Pager fragments
	List<String> titles = new ArrayList<String>();
	List<Fragment> fragments = new ArrayList<Fragment>();

	public TabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps created fragments attached, so this returns the same instance
		// the caller added and is not called again for a position it already holds.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Both lists must grow together. Adding to only one would shift every title onto the wrong
	 * tab.
	 */
	public void addFragment(Fragment fragment, String title) {
		this.fragments.add(fragment);
		this.titles.add(title);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The tab label for a position comes from titles at the same index. A position past the
		// end throws IndexOutOfBoundsException.
		return this.titles.get(position);
	}

}
