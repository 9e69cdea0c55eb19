/*
 * Plain mutable holder with no checks; a null sortLetters is handled as "#" by both
 * PinyinComparator and SortAdapter.
 */
package com.crm.custom.sortlist;

/**
 * 排序列表的一项：名称、在原数据列表中的下标和拼音首字母（A-Z，其他为"#"）
 */
public class SortModel {

	private int position; // 在原数据列表中的下标，SortFrameLayout.sortByList据此重排原数据
	private String name; // 显示的名称
	private String sortLetters; // 拼音首字母

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
