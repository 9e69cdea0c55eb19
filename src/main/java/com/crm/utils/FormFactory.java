/*
 * Builds form field groups from a JSON array and later reads what the user typed into the matching
 * EditText views. fzData turns each group object into a ColumnGroup with ColumnDefinitions, adding
 * ColumnOptions for "select" fields, and sorts both levels using the model classes' own ordering.
 * getParameters walks those groups. For each column it finds a view whose resource id name is a
 * prefix plus the column name, and getValue pairs the column name with that view's text. No state
 * is kept between calls.
 */
package com.crm.utils;

import android.app.Activity;
import android.widget.EditText;

import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.ColumnGroup;
import com.crm.model.ColumnGroup.ColumnDefinition;
import com.crm.model.ColumnGroup.ColumnOption;
import com.crm.model.Parameter;
import com.torsadex.crm.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormFactory {
	
	/**
	 * 解析并获取表格字段分组
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<ColumnGroup> fzData(JSONArray jsonArray) {
		List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();
		// Any JSONException from a getJSONObject or getJSONArray call stops parsing. The catch
		// below then returns the groups finished so far, unsorted, and drops the group being
		// built.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				ColumnGroup columnGroup = new ColumnGroup();
				String groupName = JSONTools.getString(object, "groupName");
				int displayIndex = JSONTools.getInt(object, "displayIndex");
				columnGroup.setGroupName(groupName);
				columnGroup.setDisplayIndex(displayIndex);
				JSONArray columns = object.getJSONArray("columns");
				if (Validate.isNotNull(columns)) {
					List<ColumnDefinition> columnDefinitions = new ArrayList<ColumnDefinition>();
					for (int j = 0; j < columns.length(); j++) {
						JSONObject columnObject = columns.getJSONObject(j);
						ColumnDefinition columnDefinition = new ColumnDefinition();
						columnDefinition.setColumnName(JSONTools.getString(columnObject, "columnName"));
						columnDefinition.setDisplayName(JSONTools.getString(columnObject, "displayName"));
						columnDefinition.setFormType(JSONTools.getString(columnObject, "formType"));
						columnDefinition.setVerifyType(JSONTools.getString(columnObject, "verifyType"));
						columnDefinition.setDisplayIndex(JSONTools.getInt(columnObject, "displayIndex"));
						columnDefinition.setVerifyTips(JSONTools.getString(columnObject, "verifyTips"));
						columnDefinition.setColumnValue(JSONTools.getString(columnObject, "columnValue"));
						// Options are read only for the "select" form type; other types never get
						// a setColumnOptions call.
						if (columnDefinition.getFormType().equals("select")) {
							JSONArray selectOptions = columnObject.getJSONArray("selects");
							if (Validate.isNotNull(selectOptions)) {
								List<ColumnOption> columnOptions = new ArrayList<ColumnOption>();
								for (int k = 0; k < selectOptions.length(); k++) {
									JSONObject optionObject = selectOptions.getJSONObject(k);
									ColumnOption columnOption = new ColumnOption();
									columnOption.setValue(JSONTools.getString(optionObject, "optionValue"));
									columnOption.setDefaultSelect(JSONTools.getBoolean(optionObject, "defaultSelected"));
									columnOptions.add(columnOption);
								}
								columnDefinition.setColumnOptions(columnOptions);
							}
						}
						columnDefinitions.add(columnDefinition);
					}
					// 排序
					Collections.sort(columnDefinitions);
					// The list was just sorted with ColumnDefinition's compareTo, so the stored
					// order follows that ordering rather than the order in the JSON.
					columnGroup.setColumnDefinitions(columnDefinitions);
				}
				columnGroups.add(columnGroup);
			}
			// 排序
			Collections.sort(columnGroups);
			return columnGroups;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return columnGroups;
	}
	
	/**
	 * 获取输入框中输入的值
	 * 
	 * @param mContext	上下文
	 * @param idString		id名称
	 * @return
	 */
	private static String getValue(Activity mContext, String idString) {
		String value = null;
		try {
			// The id is resolved by name through reflection on R.id, e.g. "edit_phone" reads the
			// static int field R.id.edit_phone; for a static field, getInt ignores the object
			// passed in.
			R.drawable draw = new R.drawable();
			Field field = R.id.class.getField(idString);
			EditText editText = (EditText) mContext.findViewById(field.getInt(draw));
			if (editText != null) {
				value = editText.getText().toString();
			}
			// A missing view leaves value null, which becomes "". A missing field or a view that
			// is not an EditText throws, is caught, and also gives "", so callers never receive
			// null.
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}
	
	/**
	 * 获取输入框中输入的值集合
	 * @param mContext				上下文
	 * @param columnGroups		字段组集合
	 * @param fivx					命名前缀
	 * @return
	 */
	public static List<Parameter> getParameters(Activity mContext, List<ColumnGroup> columnGroups, String fivx) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (Validate.isNotNull(columnGroups)) {
			StringBuffer idBuffer = new StringBuffer("");
			for (ColumnGroup columnGroup : columnGroups) {
				List<ColumnDefinition> columnDefinitions = columnGroup.getColumnDefinitions();
				if (Validate.isNotNull(columnDefinitions)) {
					for (ColumnDefinition columnDefinition : columnDefinitions) {
						// One buffer is cleared and refilled for each column, e.g. prefix "edit_"
						// and column "phone" give the id name "edit_phone".
						idBuffer.delete(0, idBuffer.length());
						String columnName = columnDefinition.getColumnName();
						idBuffer.append(fivx).append(columnName);
						String value = getValue(mContext, idBuffer.toString());
						// Every column yields a Parameter even when its view is absent (value ""),
						// so the count and order of parameters match the definitions group by
						// group.
						Parameter parameter = new Parameter(columnName, value);
						parameters.add(parameter);
					}
				}
			}
			return parameters;
		}
		return parameters;
	}
}
