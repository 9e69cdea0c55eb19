/*
 * Abstract base for list adapters that also serve a section index, redeclaring the BaseAdapter and
 * SectionIndexer methods as abstract so each subclass must supply them all.
 */
package com.crm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 添加首字母索引定位
 */
public abstract class RootAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public abstract int getPositionForSection(int sectionIndex);

	@Override
	public abstract int getSectionForPosition(int position);

	@Override
	public abstract Object[] getSections();

}
