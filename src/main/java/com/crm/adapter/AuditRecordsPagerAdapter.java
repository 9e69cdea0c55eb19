/*
 * Supplies the approval list's pages, building a new fragment on each getItem call; the page count
 * and titles both come from the titles array.
 */
package com.crm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.crm.activity.AuditListReceiveFragment;
import com.crm.activity.AuditListSubmitFragment;

/**
 * 审批列表的两页：第0页我申请的（AuditListSubmitFragment），第1页我的审批（AuditListReceiveFragment）
 */
public class AuditRecordsPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles = { "我申请的", "我的审批" };

	public AuditRecordsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 returns the received-list page.
		if (position == 0) {
			return new AuditListSubmitFragment();
		}
		return new AuditListReceiveFragment();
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
