/*
 * Binds WorkreportDto work reports to workreport_list_item rows, reusing inflated views through a
 * ViewHolder in the row tag. Each row shows the report type, the creation hour in corner brackets,
 * the report id, a replied or not-replied status, and either the auditor or the creator as the
 * named person. The adapter keeps the list it was given; addItems appends to it and
 * addItemsByRefresh replaces it, and neither redraws the list.
 */
package com.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crm.model.WorkreportDto;
import com.torsadex.crm.R;

import java.util.List;

/**
 * 继承BaseAdapter，自定义工作报告列表Adapter
 * 
 */
public class CustomWorkreportBaseAdapter extends BaseAdapter {
	Context context;
	List<WorkreportDto> data;
	LayoutInflater inflater;

	public CustomWorkreportBaseAdapter(Context context,
			List<WorkreportDto> data) {
		this.data = data;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.workreport_list_item,
					parent, false);

			holder = new ViewHolder();

			holder.workreportType = (TextView) convertView
					.findViewById(R.id.workreportType);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.createDate);
			holder.workreportId = (TextView) convertView
					.findViewById(R.id.workreportId);
			holder.workreportStatus = (TextView) convertView
					.findViewById(R.id.workreportStatus);
			holder.auditUserName = (TextView) convertView
					.findViewById(R.id.auditUserName);
			holder.auditOrSubmit = (TextView) convertView
					.findViewById(R.id.auditOrSubmit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.workreportType.setText(data.get(position).getReportType());
		// The hour text is wrapped as is, so a value X shows as 【X】.
		holder.createDate.setText("【" + data.get(position).getCreateDateHour()
				+ "】");
		holder.workreportId.setText(data.get(position).getWorkReportId());
		// getStatus() true selects the replied label and false the not-replied one. Both branches
		// set a color, so a recycled row never keeps the previous row's color.
		if (data.get(position).getStatus()) {
			holder.workreportStatus.setText("");
			holder.workreportStatus.setText("[已批复]");
			holder.workreportStatus.setTextColor(Color.parseColor("#8b8b8b"));

		} else {
			holder.workreportStatus.setText("");
			holder.workreportStatus.setText("[未批复]");
			holder.workreportStatus.setTextColor(Color.parseColor("#ff3152"));
		}
		// A creator name of exactly nobody switches the row to the reviewer label with the
		// auditor's name; any other creator name is shown as the submitter. equals is
		// case-sensitive, so Nobody counts as a real creator.
		if (data.get(position).getCreateUserName().equals("nobody")) {
			holder.auditOrSubmit.setText("批阅人：");
			holder.auditUserName.setText(data.get(position).getAuditUserName());
		} else {
			holder.auditOrSubmit.setText("提交人：");
			holder.auditUserName
					.setText(data.get(position).getCreateUserName());
		}

		return convertView;
	}

	public void addItems(List<WorkreportDto> items) {
		this.data.addAll(items);
	}

	/**
	 * Swaps the list reference without copying; callers must call notifyDataSetChanged for the new
	 * list to show.
	 */
	public void addItemsByRefresh(List<WorkreportDto> items) {
		this.data = items;
	}

	static class ViewHolder {
		TextView workreportType, auditOrSubmit;
		TextView createDate;
		TextView workreportId;
		TextView workreportStatus;
		TextView auditUserName;
	}
}
