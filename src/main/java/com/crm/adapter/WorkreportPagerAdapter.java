/*
 * Supplies the two report pages, building a new fragment on each getItem call; the page count and
 * titles both come from the titles array.
 */
package com.crm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.crm.activity.WorkreportFragmentReceive;
import com.crm.activity.WorkreportFragmentSubmit;

/**
 * 工作报告列表的两页：第0页我的报告（WorkreportFragmentSubmit），第1页提交给我的（WorkreportFragmentReceive）
 */
public class WorkreportPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles = { "我的报告", "提交给我的" };

	public WorkreportPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 returns the received-reports page.
		if (position == 0) {
			return new WorkreportFragmentSubmit();
		}
		return new WorkreportFragmentReceive();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
