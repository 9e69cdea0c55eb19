/*
 * Binds audit records to rows of the audit notification layout, pairing each AuditRecordsDto with
 * the EntityRemind at the same index. getView fills date, type, content, entity name and two
 * type-specific label/value pairs, and turns the status code into a coloured label. Record id and
 * raw status are written into TextViews that ClickListener reads back from the tapped view. It
 * then opens AuditDetialActivity with those values. The two lists are parallel: data sets the row
 * count, and list is indexed with the same positions.
 */
package com.crm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.AuditDetialActivity;
import com.crm.model.AuditRecordsDto;
import com.crm.model.EntityRemind;
import com.torsadex.crm.R;

import java.util.List;

public class NotificationAuditAdapter extends BaseAdapter {
	private List<AuditRecordsDto> data;    //数据
	/**
	 * Parallel to data: getView reads list.get(position) for every row, so it must hold at least
	 * as many items as data.
	 */
	private List<EntityRemind> list;    //数据
	private LayoutInflater inflater;    //填充器
	private Context context;    //上下文
	public NotificationAuditAdapter(Context _context, List<AuditRecordsDto> _data,List<EntityRemind> _list) {
		data=_data;
		list=_list;
		context=_context;

		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Only data decides the count; a shorter list throws IndexOutOfBoundsException when the
		// extra rows are bound.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			final int layout = R.layout.jpush_notitfication_audit_item; //审批通知的列表项
			convertView=inflater.inflate(layout, parent, false);

			holder=new ViewHolder();

			holder.auditCreateDate = ((TextView) convertView.findViewById(R.id.push_notification_audit_date)); //通知日期
			holder.auditRecordsType = ((TextView) convertView.findViewById(R.id.push_notification_audit_type)); //审批类型
			holder.auditRecordsId = ((TextView) convertView.findViewById(R.id.push_notification_audit_id));
			holder.titleLayout = ((LinearLayout) convertView.findViewById(R.id.push_notification_audit_title_layout));
			holder.auditClick = ((LinearLayout) convertView.findViewById(R.id.push_notification_audit_click));

			holder.layout1 = ((LinearLayout) convertView.findViewById(R.id.push_notification_audit_layout1));
			holder.layout2 = ((LinearLayout) convertView.findViewById(R.id.push_notification_audit_layout2));

			holder.auditView = ((TextView) convertView.findViewById(R.id.push_notification_audit_view));
			// Same id as auditRecordsType, so both fields refer to one TextView; formType is set
			// later in getView, so its text is what remains.
			holder.formType = ((TextView) convertView.findViewById(R.id.push_notification_audit_type));
			holder.content = ((TextView) convertView.findViewById(R.id.push_notification_audit_content));
			holder.entityColumnName = ((TextView) convertView.findViewById(R.id.push_notification_audit_entity_columnname));
			holder.entityName = ((TextView) convertView.findViewById(R.id.push_notification_audit_entity_name));
			holder.entityColumnName1 = ((TextView) convertView.findViewById(R.id.push_notification_audit_columnname1));
			holder.entityColumnName2 = ((TextView) convertView.findViewById(R.id.push_notification_audit_columnname2));
			holder.entityField1 = ((TextView) convertView.findViewById(R.id.push_notification_audit_filed1));
			holder.entityField2 = ((TextView) convertView.findViewById(R.id.push_notification_audit_filed2));
			holder.auditStatus = ((TextView) convertView.findViewById(R.id.push_notification_audit_status));
			holder.auditStatus_ = ((TextView) convertView.findViewById(R.id.push_notification_audit_status_));

			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		// The reminder's date wins; the record's own date is used only when the reminder has none.
		if(list.get(position).getCreateDate()!=null){ //通知日期,若entityremind为空,拿auditRecords的
			holder.auditCreateDate.setText(list.get(position).getCreateDate());
		}else {
			holder.auditCreateDate.setText(data.get(position).getCreateDate());
		}
		// String.valueOf turns a null name into the text "null" instead of throwing.
		holder.auditRecordsType.setText(String.valueOf(data.get(position).getAuditSettingsName()));
		holder.auditRecordsId.setText(String.valueOf(data.get(position).getAuditRecordsId()));
		String type = data.get(position).getFormType();
		holder.formType.setText(type);
		holder.content.setText(data.get(position).getContent());
		// Same 1..6 draw as the other notification adapters (e.g. 0.9 → 5.4 → 6); only the order
		// of the six drawables differs, and the colour is redrawn on every bind.
		int index = (int)(1 + Math.random()*(6-1+1));
		if(index==1) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_contract_title_radius);
		}else if(index==2) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_customer_title_radius);
		}else if(index==3) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_custom_title_radius);
		}else if(index==4) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_announcement1_title_radius);
		}else if(index==5) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_announcement2_title_radius);
		}else if(index==6) {
			holder.titleLayout.setBackgroundResource(R.drawable.jpush_audit_announcement3_title_radius);
		}
		// getFormType must not be null, or equals throws. For any type other than these three, the
		// labels and layout visibility keep whatever values the recycled view last had.
		if(type.equals("合同审批")) {
			holder.entityColumnName.setText("客户：");
			holder.entityColumnName1.setText("生效日期：");
			holder.entityColumnName2.setText("结束日期：");
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.entityField1.setText(data.get(position).getContractStartDate());
			holder.entityField2.setText(data.get(position).getContractEndDate());
		}else if(type.equals("客户审批")) {
			holder.entityColumnName.setText("客户：");
			holder.entityColumnName1.setText("手机号：");
			holder.entityColumnName2.setText("职业：");
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.entityField1.setText(data.get(position).getCustomerMobile());
			holder.entityField2.setText(data.get(position).getCustomerWork());
		}else if(type.equals("自定义审批")) {
			// Custom audits have no extra fields, so both field rows are hidden and only the
			// entity line is labelled.
			holder.entityColumnName.setText("审批类型：");
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
		}
		holder.entityName.setText(data.get(position).getEntityName());

		// Known codes map to a label: pending in red, passed or refused in grey. Any other code
		// leaves the previous text and colour, and a null status throws on equals.
		String status = data.get(position).getAuditStatus();
		if(status.equals("audit")) {
			holder.auditStatus.setText("待审批");
			holder.auditStatus.setTextColor(Color.parseColor("#F96969"));
		}else if(status.equals("pass")) {
			holder.auditStatus.setText("已通过");
			holder.auditStatus.setTextColor(Color.parseColor("#758086"));
		}else if(status.equals("refuse")) {
			holder.auditStatus.setText("未通过");
			holder.auditStatus.setTextColor(Color.parseColor("#758086"));
		}
		// The raw code is stored in a hidden TextView so ClickListener can send it unchanged as
		// the status extra.
		holder.auditStatus_.setText(status);

		// Shown only at the first position; hidden again on recycled views elsewhere.
		if(position==0) {
			holder.auditView.setVisibility(View.VISIBLE);
		}else {
			holder.auditView.setVisibility(View.GONE);
		}
		// One listener instance per bind; it holds no position, so reusing the row is harmless.
		holder.auditClick.setOnClickListener(new ClickListener());
		return convertView;
	}

	static class ViewHolder {

		TextView auditCreateDate;
		TextView formType;
		TextView auditRecordsType;
		TextView content;
		TextView entityName;
		TextView entityColumnName;
		TextView entityColumnName1;
		TextView entityColumnName2;
		TextView entityField1;
		TextView entityField2;
		TextView auditView;
		TextView auditRecordsId;
		TextView auditStatus;
		TextView auditStatus_;
		LinearLayout titleLayout;
		LinearLayout auditClick;
		LinearLayout layout1;    //包含审批申请的手机号,这个图标
		LinearLayout layout2;

	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both lookups search only the tapped click layout and its children, so the id and
			// status TextViews must be inside push_notification_audit_click.
			TextView textView= (TextView) v.findViewById(R.id.push_notification_audit_id);
			TextView textView1= (TextView) v.findViewById(R.id.push_notification_audit_status_);
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//注意本行的FLAG设置

			intent.setClass(context, AuditDetialActivity.class);
			intent.putExtra("auditRecordsId", textView.getText().toString());
			// The fixed "receive" flag tells AuditDetialActivity the record was opened from this
			// received-notification list.
			intent.putExtra("flag", "receive");
			intent.putExtra("status", textView1.getText().toString());
			context.startActivity(intent);
		}
	}
}
