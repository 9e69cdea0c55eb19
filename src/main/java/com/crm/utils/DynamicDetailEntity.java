/*
 * Fills a LinearLayout with label and value rows for an entity's fields, built either from
 * ColumnGroup models or from a JSON array. Each builder first clears the container, then adds rows
 * for every group in list order. Columns whose form type is "pk" get the pk row layout with a
 * shortened value, and all others get the plain text row. A divider goes inside every row except
 * the last of each group. The four model builders differ only in the entity prefix passed to
 * getReflectFieldId, while the audit builder always uses "customer" and adds no group headers.
 */
package com.crm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.ColumnGroup;
import com.torsadex.crm.R;

import java.util.List;

@SuppressLint("InflateParams")
public class DynamicDetailEntity {

	/**
	 * Each group header is added before that group's rows, so the container reads header, rows,
	 * header, rows. Null group or column lists add nothing beyond clearing the container.
	 */
	public void getCustomerView(Context aContext, LinearLayout layout_field_details,
			List<ColumnGroup> columnGroups) {
		layout_field_details.removeAllViews();
		if (Validate.isNotNull(columnGroups)) {
			for (ColumnGroup gp : columnGroups) {
				View groupView = View.inflate(aContext,R.layout.entity_field_group, null);
				TextView field_group = (TextView) groupView.findViewById(R.id.field_group);
				// Resets the inflated id to -1, so later findViewById calls on the container match
				// none of these repeated headers.
				field_group.setId(-1);
				field_group.setText(gp.getGroupName());
				layout_field_details.addView(groupView);
				
				List<ColumnGroup.ColumnDefinition> columns = gp.getColumnDefinitions();
				if (Validate.isNotNull(columns)) {
					int i = 0;
					boolean isHiddenDivider = false;
					for (ColumnGroup.ColumnDefinition column : columns) {
						// True only at the last index: with 3 columns, only i == 2 skips the
						// divider.
						if (i == columns.size() - 1)
							isHiddenDivider = true;
						if (column.getFormType().equals("pk")) { 
							// The id name is the prefix plus the column name, so a column "name"
							// reads R.id.customer_name.
							int widgetId = getReflectFieldId("customer",
									column.getColumnName());
							setPKValue(aContext, column, layout_field_details, widgetId, isHiddenDivider);
						} else {
							setTextValue(aContext, column, layout_field_details,
									isHiddenDivider);
						}
						i++;
					}
				}
			}
		}
	}
	/**
	 * Same flow as getCustomerView, using the "contact" prefix.
	 */
	public void getContactView(Context aContext, LinearLayout layout_field_details,
			List<ColumnGroup> columnGroups) {
		layout_field_details.removeAllViews();
		if (Validate.isNotNull(columnGroups)) {
			for (ColumnGroup gp : columnGroups) {
				View groupView = View.inflate(aContext,R.layout.entity_field_group, null);
				TextView field_group = (TextView) groupView.findViewById(R.id.field_group);
				field_group.setId(-1);
				field_group.setText(gp.getGroupName());
				layout_field_details.addView(groupView);
				
				List<ColumnGroup.ColumnDefinition> columns = gp.getColumnDefinitions();
				if (Validate.isNotNull(columns)) {
					int i = 0;
					boolean isHiddenDivider = false;
					for (ColumnGroup.ColumnDefinition column : columns) {
						if (i == columns.size() - 1)
							isHiddenDivider = true;
						if (column.getFormType().equals("pk")) { 
							int widgetId = getReflectFieldId("contact",
									column.getColumnName());
							setPKValue(aContext, column, layout_field_details, widgetId, isHiddenDivider);
						} else {
							setTextValue(aContext, column, layout_field_details,
									isHiddenDivider);
						}
						i++;
					}
				}
			}
		}
	}	
	/**
	 * Same flow as getCustomerView, using the "contract" prefix.
	 */
	public void getContractView(Context aContext, LinearLayout layout_field_details,
			List<ColumnGroup> columnGroups) {
		layout_field_details.removeAllViews();
		if (Validate.isNotNull(columnGroups)) {
			for (ColumnGroup gp : columnGroups) {
				View groupView = View.inflate(aContext,R.layout.entity_field_group, null);
				TextView field_group = (TextView) groupView.findViewById(R.id.field_group);
				field_group.setId(-1);
				field_group.setText(gp.getGroupName());
				layout_field_details.addView(groupView);
				
				List<ColumnGroup.ColumnDefinition> columns = gp.getColumnDefinitions();
				if (Validate.isNotNull(columns)) {
					int i = 0;
					boolean isHiddenDivider = false;
					for (ColumnGroup.ColumnDefinition column : columns) {
						if (i == columns.size() - 1)
							isHiddenDivider = true;
						if (column.getFormType().equals("pk")) { 
							int widgetId = getReflectFieldId("contract",
									column.getColumnName());
							setPKValue(aContext, column, layout_field_details, widgetId, isHiddenDivider);
						} else {
							setTextValue(aContext, column, layout_field_details,
									isHiddenDivider);
						}
						i++;
					}
				}
			}
		}
	}	
	/**
	 * Same flow as getCustomerView, using the "opportunity" prefix.
	 */
	public void getOpportunityView(Context aContext, LinearLayout layout_field_details,
			List<ColumnGroup> columnGroups) {
		layout_field_details.removeAllViews();
		if (Validate.isNotNull(columnGroups)) {
			for (ColumnGroup gp : columnGroups) {
				View groupView = View.inflate(aContext,R.layout.entity_field_group, null);
				TextView field_group = (TextView) groupView.findViewById(R.id.field_group);
				field_group.setId(-1);
				field_group.setText(gp.getGroupName());
				layout_field_details.addView(groupView);
				
				List<ColumnGroup.ColumnDefinition> columns = gp.getColumnDefinitions();
				if (Validate.isNotNull(columns)) {
					int i = 0;
					boolean isHiddenDivider = false;
					for (ColumnGroup.ColumnDefinition column : columns) {
						if (i == columns.size() - 1)
							isHiddenDivider = true;
						if (column.getFormType().equals("pk")) { 
							int widgetId = getReflectFieldId("opportunity",
									column.getColumnName());
							setPKValue(aContext, column, layout_field_details, widgetId, isHiddenDivider);
						} else {
							setTextValue(aContext, column, layout_field_details,
									isHiddenDivider);
						}
						i++;
					}
				}
			}
		}
	}	
	/**
	 * Group objects only supply their "columns" arrays, and group names are not shown. All rows
	 * share one try, so the first JSON error stops the build and leaves the rows already added.
	 */
	public void getAuditDetailViews(LayoutInflater inflater,
			LinearLayout layout_field_details, JSONArray jsonData) {
		layout_field_details.removeAllViews();
		try {
			if (jsonData != null && jsonData.length() > 0) {
				for (int i = 0; i < jsonData.length(); i++) {
					JSONObject group = jsonData.getJSONObject(i);
					JSONArray columns = group.getJSONArray("columns");
					if (columns != null && columns.length() > 0) {
						int index = 0;
						boolean isHiddenDivider = false;
						for (int j = 0; j < columns.length(); j++) {
							JSONObject column = columns.getJSONObject(j);
							// index always equals j, so only the last column of each group has no
							// divider.
							if (index == columns.length() - 1)
								isHiddenDivider = true;
							String columnName = column.getString("columnName");
							if (column.getString("formType").equals("pk")) {
								int widgetId = getReflectFieldId("customer",
										columnName);
								setPKValue(inflater, column, layout_field_details,
										widgetId, isHiddenDivider);
							} else {
								setTextValueAudit(inflater, column,
										layout_field_details, isHiddenDivider);
							}
							index++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * JSON form of the pk row. An empty value leaves the layout's own text, while the model form
	 * sets a single space.
	 */
	private void setPKValue(LayoutInflater inflater, JSONObject column,
			LinearLayout parentView, int widgetId, boolean isHiddenDivider)
			throws Exception {
		View view = inflater.inflate(R.layout.entity_details_pk,
				null);
		LinearLayout child = (LinearLayout) view;
		TextView field_name = (TextView) child
				.findViewById(R.id.column_name);
		// Label and value ids are reset so the many pk rows do not share R.id.column_name and
		// R.id.column_value.
		field_name.setId(-1);
		field_name.setText(column.getString("displayName"));
		TextView field_value = (TextView) child
				.findViewById(R.id.column_value);

		String columnValue = column.getString("columnValue");
		field_value.setId(-1);
		if (columnValue != null && columnValue.length() > 0)
			field_value.setText(columnValue.replaceFirst("-[^-]*$", ""));
		if (!isHiddenDivider) {
			View divider = inflater
					.inflate(R.layout.view_divider, null);
			child.addView(divider);
		}
		parentView.addView(child);
	}

	private void setPKValue(Context context, ColumnGroup.ColumnDefinition column,
			LinearLayout parentView, int widgetId, boolean isHiddenDivider) {
		View view = View.inflate(context,
				R.layout.entity_details_pk, null);
		LinearLayout child = (LinearLayout) view;
		TextView field_name = (TextView) child
				.findViewById(R.id.column_name);
		field_name.setId(-1);
		field_name.setText(column.getDisplayName());
		TextView field_value = (TextView) child
				.findViewById(R.id.column_value);

		String columnValue = column.getColumnValue();
		field_value.setId(-1);
		if (columnValue != null && columnValue.length() > 0)
			field_value.setText(columnValue.replaceFirst("-[^-]*$", ""));
		else
			field_value.setText(" ");
		// The divider is added inside the row, after the label and value, so it belongs to the row
		// and not to the container.
		if (!isHiddenDivider) {
			View divider = View.inflate(context,R.layout.view_divider, null);
			child.addView(divider);
		}
		parentView.addView(child);

	}

	/**
	 * Plain row for columns that are not "pk"; the value is shown as given, with no hyphen
	 * trimming.
	 */
	private void setTextValue(Context context,
			com.crm.model.ColumnGroup.ColumnDefinition column,
			LinearLayout parentView, boolean isHiddenDivider) {
		View view = View.inflate(context,R.layout.entity_details_text, null);
		LinearLayout child = (LinearLayout) view;
		TextView field_name = (TextView) child
				.findViewById(R.id.column_name);
		field_name.setText(column.getDisplayName());
		// Only the label id is reset, so text rows keep R.id.column_value on their value views.
		field_name.setId(-1);
		TextView field_value = (TextView) child
				.findViewById(R.id.column_value);
		field_value.setText(column.getColumnValue());
		if (!isHiddenDivider) {
			View divider = View.inflate(context,R.layout.view_divider, null);
			child.addView(divider);
		}
		parentView.addView(child);
	}

	/**
	 * Audit text row with the label drawn in blue, rgb(66, 164, 227), and with both ids left as
	 * inflated.
	 */
	private void setTextValueAudit(LayoutInflater inflater, JSONObject column,
			LinearLayout parentView, boolean isHiddenDivider) throws Exception {
		View view = inflater.inflate(R.layout.entity_details_text,
				null);
		LinearLayout child = (LinearLayout) view;
		TextView field_name = (TextView) child
				.findViewById(R.id.column_name);
		field_name.setText(column.getString("displayName"));
		field_name.setTextColor(Color.rgb(66, 164, 227));
		TextView field_value = (TextView) child
				.findViewById(R.id.column_value);

		field_value.setText(column.getString("columnValue"));
		if (!isHiddenDivider) {
			View divider = inflater
					.inflate(R.layout.view_divider, null);
			child.addView(divider);
		}
		parentView.addView(child);
	}

	// 通过反射按"实体名_字段名"查找R.id中的控件id，找不到时返回-1
	private static int getReflectFieldId(String entityType, String columnName) {
		// Reads the public static int of that name from the generated R.id class by reflection, so
		// entity "contact" with column "email" reads R.id.contact_email. A missing field throws
		// NoSuchFieldException, which is caught here.
		int fieldId = -1;
		try {
			StringBuffer sb = new StringBuffer(entityType);
			sb.append("_").append(columnName);
			fieldId = R.id.class.getField(sb.toString())
					.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldId;
	}
}
