/*
 * Backs a pick-contacts list in which each row shows a contact with a checkbox. Members already in
 * the group are shown ticked and disabled, while the ids the user ticks are collected in
 * checkedUsers for getCheckedUsers to return. buildSections rescans users on every data change and
 * records each header's first row, which the SectionIndexer methods use to map between section
 * headers and list positions, so rows sharing a header are expected to be adjacent.
 */
package com.crm.linkman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.crm.linkman.bean.UserBean;
import com.crm.utils.TextUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员的联系人列表：每行一个可勾选的联系人，已在群里的成员勾选且不能取消。按联系人的header分组，供Sidebar跳转
 */
public class GroupInvitedAdapter extends BaseAdapter implements SectionIndexer {
	private LayoutInflater inflater;
	private List<UserBean> users;
	/** 已经在群里的成员 */
	private List<String> exitingMembers;
	/** 勾选的联系人id，按勾选顺序 */
	private List<String> checkedUsers = new ArrayList<String>();
	/**
	 * sections holds each distinct header in first-seen order and sectionPositions the row where
	 * it first appears, index for index.
	 */
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public GroupInvitedAdapter(Context context, List<UserBean> users, List<String> exitingMembers) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
		this.exitingMembers = exitingMembers;
		buildSections();
	}

	/**
	 * 联系人或已有成员变化后刷新
	 */
	public void notifyDataSetChanged(List<UserBean> users, List<String> exitingMembers) {
		this.users = users;
		this.exitingMembers = exitingMembers;
		buildSections();
		notifyDataSetChanged();
	}

	/**
	 * 勾选的联系人id（不含已在群里、不能取消的成员）
	 */
	public List<String> getCheckedUsers() {
		// Returns a copy, so callers cannot change the adapter's selection.
		return new ArrayList<String>(checkedUsers);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public UserBean getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.linkman_row_pick_contact, parent, false);
			holder = new ViewHolder();
			holder.avatar = (TextView) convertView.findViewById(R.id.pick_contact_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.pick_contact_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean user = users.get(position);
		final String userId = user.getUserId();
		// A null or empty nick name falls back to the user id for both the name and the avatar
		// label.
		String name = user.getNickName() != null && user.getNickName().length() > 0 ? user.getNickName() : userId;
		holder.name.setText(name);
		holder.avatar.setText(TextUtil.getNameLabel(name));

		final boolean existing = exitingMembers.contains(userId);
		// 先去掉监听再设状态，复用的行不会改到别人的勾选
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(existing || checkedUsers.contains(userId));
		// Existing members are disabled so they cannot be unticked; the listener also re-ticks
		// them if the state changes anyway.
		holder.checkBox.setEnabled(!existing);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (existing) {
					if (!isChecked) {
						buttonView.setChecked(true);
					}
					return;
				}
				if (isChecked) {
					// The contains check keeps ids unique, so ticking a row again does not add it
					// twice.
					if (!checkedUsers.contains(userId)) {
						checkedUsers.add(userId);
					}
				} else {
					checkedUsers.remove(userId);
				}
			}
		});
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indexes, such as any index on an empty list, map to the first row.
		if (sectionIndex < 0 || sectionIndex >= sectionPositions.size()) {
			return 0;
		}
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Picks the last section starting at or before position; e.g. with sections starting at
		// rows 0, 3 and 7, position 5 gives section 1, and an empty list gives 0.
		int section = 0;
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}

	/**
	 * 每个header第一次出现的行
	 */
	private void buildSections() {
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < users.size(); i++) {
			// A null header is grouped under "#".
			String header = users.get(i).getHeader() == null ? "#" : users.get(i).getHeader();
			if (!sections.contains(header)) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
	}

	private static class ViewHolder {
		TextView avatar;
		TextView name;
		CheckBox checkBox;
	}
}
