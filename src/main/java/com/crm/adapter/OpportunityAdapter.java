/*
 * Feeds an expandable list in which each group is a sales stage and each child is an opportunity
 * in that stage. Group and child rows are read from string maps by fixed keys. The child list at
 * index i belongs to the group at index i, so both lists must come in the same order and length.
 * The constructor and modifyDate copy the given lists into the adapter's own lists, and modifyDate
 * and clearData then ask the list to redraw.
 */
package com.crm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 机会列表适配器
 */
public class OpportunityAdapter extends BaseExpandableListAdapter{
	
	private Context context = null;
	/**
	 * Holds the same map objects as the caller, but in its own list, so adding or removing rows in
	 * the caller's lists has no effect until modifyDate is called.
	 */
	private List<Map<String, String>> aGroupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> aChildData= new ArrayList<List<Map<String, String>>>();
	
	public OpportunityAdapter(Context context,
			List<Map<String, String>> groupList,
			List<List<Map<String, String>>> childList) {
		this.context = context;
		aGroupData.clear();
		aChildData.clear();
		aGroupData.addAll(groupList);
		aChildData.addAll(childList);
	}
	/**
	 * 清空数据
	 */
	public void clearData(){
		aGroupData.clear();
		aChildData.clear();
		notifyDataSetChanged();
	}
	/**
	 * 更新数据
	 */
	public void modifyDate(List<Map<String, String>> groupList,
			List<List<Map<String, String>>> childList){
		aGroupData.clear();
		aChildData.clear();
		aGroupData.addAll(groupList);
		aChildData.addAll(childList);
		notifyDataSetChanged();
	}
	
	/**
	 * 获取组数量
	 */
	public int getGroupCount() {
		return aGroupData.size();
	}
	/**
	 * 获取相应组的子节点数量
	 */
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException when childList had fewer entries than groupList, since
		// each group's children are looked up by the same index.
		return aChildData.get(groupPosition).size();
	}
	/**
	 * 获取特定组
	 */
	public Object getGroup(int groupPosition) {
		// Returns the stage name text; a group map with no "opp_stage_name" key makes toString()
		// throw NullPointerException.
		return aGroupData.get(groupPosition).get("opp_stage_name").toString();
	}
	/**
	 * 获取特定组的子节点
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return aChildData.get(groupPosition).get(childPosition).get("opp_list_name").toString();
	}
	/**
	 * 获取组ID
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	/**
	 * 获取组的子节点id
	 */
	public long getChildId(int groupPosition, int childPosition) {
		long id = 0;
		// Only all-digit strings are parsed: "1024" gives 1024, while null, "" or "A-12" give 0. A
		// digit string too long for a long still makes Long.valueOf throw NumberFormatException.
		String tmp = aChildData.get(groupPosition).get(childPosition).get("opp_list_opportunityId");
		if(tmp != null && tmp.matches("[0-9]+")){
			id = Long.valueOf(tmp);
		}
		return id;
	}
	public boolean hasStableIds() {
		return true;
	}
	/**
	 * 获取组显示视图
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		// Inflates a row and caches its holder in the view's tag only when there is no view to
		// reuse; a recycled row reuses its holder, so findViewById runs once per view.
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = View.inflate(context, R.layout.opportunity_list_group_item, null);
			groupViewHolder.oppStageName = (TextView)convertView.findViewById(R.id.opp_stage_name);
			groupViewHolder.oppStageMoney = (TextView)convertView.findViewById(R.id.opp_stage_money);
			groupViewHolder.oppStageExpand = (TextView)convertView.findViewById(R.id.opp_stage_expand);
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder = (GroupViewHolder)convertView.getTag();
		}
		
		groupViewHolder.oppStageName.setText(aGroupData.get(groupPosition).get("opp_stage_name"));
		groupViewHolder.oppStageMoney.setText(aGroupData.get(groupPosition).get("opp_stage_money"));
		// The marker is rewritten on every bind because a recycled row may come from a group in
		// the other state.
		if(isExpanded){
			groupViewHolder.oppStageExpand.setText("-");
		}else{
			groupViewHolder.oppStageExpand.setText("+");
		}
		return convertView;
	}
	/**
	 * 获取子节点显示视图
	 */
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = View.inflate(context, R.layout.opportunity_list_child_item, null);
			childViewHolder.oppListName = (TextView)convertView.findViewById(R.id.opp_list_name);
			childViewHolder.oppListMoney = (TextView)convertView.findViewById(R.id.opp_list_money);
			childViewHolder.oppListOwner = (TextView)convertView.findViewById(R.id.opp_list_owner);
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder)convertView.getTag();
		}
		childViewHolder.oppListName.setText(aChildData.get(groupPosition).get(childPosition).get("opp_list_name"));
		childViewHolder.oppListMoney.setText(aChildData.get(groupPosition).get(childPosition).get("opp_list_money"));
		childViewHolder.oppListOwner.setText(aChildData.get(groupPosition).get(childPosition).get("opp_list_owner"));
		return convertView;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder{
		/** 销售阶段 **/
		public TextView oppStageName;
		
		/** 机会总金额 **/
		public TextView oppStageMoney;
		
		/** 打开关闭**/
		public TextView oppStageExpand;
	}
	
	private class ChildViewHolder{
		/** 机会名称 **/
		public TextView oppListName;
		
		/** 金额*/
		public TextView oppListMoney;
		
		/** 负责人**/
		public TextView oppListOwner;
	}
}
