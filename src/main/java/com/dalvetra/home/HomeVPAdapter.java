/*
 * Supplies three fixed pages to the home pager: settings at 0, Layout1 at 1 and MatchFragment at
 * 2. Each page is created through newInstance with its index and a label, and every title is
 * empty.
 */
package com.dalvetra.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HomeVPAdapter extends FragmentPagerAdapter {
	private CharSequence[] homeVPTabs = { "", "", "" }; // page titles
	private static int NUM_ITEMS = 3;

	public HomeVPAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Any position outside 0 to 2 returns null.
		switch (position) {
		case 0:
			fragment = SettingFragment.newInstance(0, "Page # 1");
			break;

		case 1:
			fragment = Layout1.newInstance(1, "Page # 2");
			break;

		case 2:
			fragment = MatchFragment.newInstance(2, "Page # 3");
			break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An index above 2 throws ArrayIndexOutOfBoundsException.
		return homeVPTabs[position];
	}

}
