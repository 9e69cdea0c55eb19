/*
 * Turns a list of SortModel items into rows and decides for each row whether it opens a new letter
 * group, by comparing the row's position with the first position of its section. Sections are the
 * uppercase first char code of sortLetters, with null or empty treated as '#'. Only the first row
 * with a given letter gets the header, so the list must already be grouped by letter, for example
 * by PinyinComparator. updateListView swaps in a new list and redraws.
 */
package com.crm.custom.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * 按拼音首字母分组的列表适配器。
 * getView返回一个新的纵向LinearLayout，每组第一项在顶部带有字母标题；
 * 子类在其后追加自己的行视图。mFlag为true时（SortFrameLayout自行创建适配器），本类自己追加显示名称的行。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SortModel> list = null; // 首次加载前可能为null
	private boolean mFlag = false; // 是否由本类显示名称行

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当数据变化时，调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setmFlag(boolean mFlag) {
		this.mFlag = mFlag;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每次都新建布局，因为子类会往返回的布局里追加行视图，复用旧布局会留下上一次的行
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortModel sortModel = list.get(position);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现，显示字母标题
		int section = getSectionForPosition(position);
		// Example: letters A, A, B give section 'B' for position 2, and getPositionForSection('B')
		// returns 2, so that row gets the B header while position 1 gets none.
		if (position == getPositionForSection(section)) {
			TextView catalog = new TextView(mContext);
			catalog.setText(sortModel.getSortLetters());
			catalog.setTextColor(Color.parseColor("#999999"));
			catalog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			catalog.setBackgroundColor(Color.parseColor("#f4f7f9"));
			catalog.setGravity(Gravity.CENTER_VERTICAL);
			catalog.setPadding(dip2px(14), dip2px(3), 0, dip2px(3));
			linearLayout.addView(catalog, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (mFlag) {
			TextView name = new TextView(mContext);
			name.setText(sortModel.getName());
			name.setTextColor(Color.parseColor("#333333"));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setPadding(dip2px(14), dip2px(12), dip2px(14), dip2px(12));
			linearLayout.addView(name, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return linearLayout;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			// Falls back to '#' so null or empty letters group with the "#" items.
			return '#';
		}
		// Returns a char code, e.g. "b" becomes 'B', 66, matching how getPositionForSection
		// compares.
		return letters.toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有则返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each getView costs time in proportion to the list length.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			char firstChar = (letters == null || letters.length() == 0) ? '#' : letters.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to nearest, e.g. 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mContext.getResources().getDisplayMetrics()) + 0.5f);
	}
}
