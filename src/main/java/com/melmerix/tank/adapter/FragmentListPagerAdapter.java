/*
 * Feeds a ViewPager from a fragment list given at construction: page n is element n of the list,
 * and a null list yields no pages.
 */
package com.melmerix.tank.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	
	public FragmentListPagerAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The position goes straight to the list; the pager asks only for positions below
		// getCount.
		return fragments != null ? fragments.get(position) : null;

	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

}
