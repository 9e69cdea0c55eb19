/*
 * Builds editable form rows inside a LinearLayout from column groups for customer, opportunity and
 * contact records. Each public builder clears the container, adds a header row per group, and then
 * for each column definition looks up a widget id on R.id by reflection and picks a row builder
 * from the form type. Row builders inflate a layout, set the label, the required hint and the
 * current value, give the value field the looked-up id, and append a divider unless the row is
 * last in its group. Date and select rows share one lazily created picker dialog each, kept in
 * fields across all rows of this instance.
 */
package com.crm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.custom.dialog.DateTimePicker;
import com.crm.custom.dialog.SpinnerView;
import com.crm.custom.view.ClearEditText;
import com.crm.filter.UserInputFilter;
import com.crm.model.ColumnGroup;
import com.torsadex.crm.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout here is inflated with a null parent and attached later with addView, which this
 * annotation keeps lint from flagging.
 */
@SuppressLint("InflateParams")
public class DynamicEditEntity {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Click handler put on the visible value field of every pk row, so choosing the related record
	 * is left to the caller.
	 */
	private View.OnClickListener listener = null;
	
	/**
	 * Stays null until the first date row is tapped, then is reused by every date row this
	 * instance built.
	 */
	private DateTimePicker dateTimePicker;
	/**
	 * Created on the first tap of any select row and reused afterwards, refilled with that row's
	 * options each time.
	 */
	private SpinnerView spinnerView;
	
	public DynamicEditEntity(Context context,LayoutInflater inflater,View.OnClickListener listener){
		this.context = context;
		this.inflater = inflater;
		this.listener = listener;
	}
	
	/**
	 * Leaves inflater null.
	 */
	public DynamicEditEntity(Context context,View.OnClickListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Rows get ids named "customer_" plus the column name, so a column "mobile" is found later as
	 * R.id.customer_mobile.
	 */
	public void getCustomerValue(LinearLayout content,
			List<ColumnGroup> columnGroups) {
		// Clearing first lets a second call rebuild the form instead of appending a duplicate set
		// of rows.
		content.removeAllViews();
		// When Validate.isNotNull rejects the group list, the container is left empty.
		if(Validate.isNotNull(columnGroups)){
			for (ColumnGroup group : columnGroups) {
				View view = View.inflate(context, R.layout.entity_field_group, null);
				TextView tv = (TextView) view.findViewById(R.id.field_group);
				// Resetting to View.NO_ID (-1) keeps the repeated group headers from all answering
				// findViewById(R.id.field_group) on the shared container.
				tv.setId(-1);
				tv.setText(group.getGroupName());

				content.addView(view);

				List<ColumnGroup.ColumnDefinition> columnDefinitions = group.getColumnDefinitions();
				if (Validate.isNotNull(columnDefinitions)) {
					int i = 0;
					// Goes true only for the last definition, and is passed as the hide-divider
					// flag; with three columns, i = 0 and 1 keep dividers and i = 2 hides it.
					boolean recycleFirst = false;
					for (ColumnGroup.ColumnDefinition columnDefinition : columnDefinitions) {
						if (i == columnDefinitions.size() - 1) {
							recycleFirst = true;
						}
						// Returns -1 when R.id has no field of that name, leaving that row's value
						// field without an id.
						int widgetId = getReflectFieldId("customer",columnDefinition.getColumnName());
						String formType = columnDefinition.getFormType();
						// Any form type not matched below, such as "text", falls through to a
						// plain text row.
						if (formType.equals("pk")) {
							setPKValue(columnDefinition, content, widgetId,"customer",recycleFirst);
						} else if (formType.equals("date")) {
							// The false here asks for a date-only picker.
							setDateValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("select")) {
							setSelectValue(columnDefinition, content, widgetId,recycleFirst);
						} else if (formType.equals("integer")) {
							// The false here keeps the field editable.
							setIntegerValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("float")) {
							setFloatValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else {
							setTextValue(columnDefinition, content, widgetId,false,recycleFirst);
						}
						i++;
					}
				}
			}
		}
	}

	/**
	 * Same flow as getCustomerValue, with widget ids looked up under the "opportunity_" prefix.
	 */
	public void getOpportunityView(LinearLayout content, List<ColumnGroup> columnGroups) {
		content.removeAllViews();
		if(Validate.isNotNull(columnGroups)){
			for (ColumnGroup group : columnGroups) {
				View view = View.inflate(context, R.layout.entity_field_group, null);
				TextView tv = (TextView) view.findViewById(R.id.field_group);
				tv.setId(-1);
				tv.setText(group.getGroupName());
				content.addView(view);
				
				List<ColumnGroup.ColumnDefinition> columnDefinitions = group.getColumnDefinitions();
				if (Validate.isNotNull(columnDefinitions)) {
					int i = 0;
					boolean recycleFirst = false;
					for (ColumnGroup.ColumnDefinition columnDefinition : columnDefinitions) {
						if (i == columnDefinitions.size() - 1) recycleFirst = true;
						
						int widgetId = getReflectFieldId("opportunity",columnDefinition.getColumnName());
						String formType = columnDefinition.getFormType();
						if (formType.equals("pk")) {
							setPKValue(columnDefinition, content, widgetId,"opportunity",recycleFirst);
						} else if (formType.equals("date")) {
							setDateValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("select")) {
							setSelectValue(columnDefinition, content, widgetId,recycleFirst);
						} else if (formType.equals("integer")) {
							setIntegerValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("float")) {
							setFloatValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else {
							setTextValue(columnDefinition, content, widgetId,false,recycleFirst);
						}
						i++;
					}
				}
			}
		}
	}
	

	/**
	 * Same flow as getCustomerValue, with widget ids looked up under the "contact_" prefix.
	 */
	public void getContactView(LinearLayout content, List<ColumnGroup> columnGroups) {
		content.removeAllViews();
		if(Validate.isNotNull(columnGroups)){
			for (ColumnGroup group : columnGroups) {
				View view = View.inflate(context, R.layout.entity_field_group, null);
				TextView tv = (TextView) view.findViewById(R.id.field_group);
				tv.setId(-1);
				tv.setText(group.getGroupName());
				content.addView(view);
				
				List<ColumnGroup.ColumnDefinition> columnDefinitions = group.getColumnDefinitions();
				if (Validate.isNotNull(columnDefinitions)) {
					int i = 0;
					boolean recycleFirst = false;
					for (ColumnGroup.ColumnDefinition columnDefinition : columnDefinitions) {
						if (i == columnDefinitions.size() - 1) recycleFirst = true;
						
						int widgetId = getReflectFieldId("contact",columnDefinition.getColumnName());
						String formType = columnDefinition.getFormType();
						if (formType.equals("pk")) {
							setPKValue(columnDefinition, content, widgetId,"contact",recycleFirst);
						} else if (formType.equals("date")) {
							setDateValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("select")) {
							setSelectValue(columnDefinition, content, widgetId,recycleFirst);
						} else if (formType.equals("integer")) {
							setIntegerValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else if (formType.equals("float")) {
							setFloatValue(columnDefinition, content, widgetId, false,recycleFirst);
						} else {
							setTextValue(columnDefinition, content, widgetId,false,recycleFirst);
						}
						i++;
					}
				}
			}
		}
	}
	
	/**
	 * Row for a reference to another record: the visible field shows its name and is not typed
	 * into, while a hidden field holds its id under widgetId.
	 */
	private void setPKValue(ColumnGroup.ColumnDefinition columnDefinition, final LinearLayout content,
			int widgetId, String entityName, boolean isHiddenDivider) {
		LinearLayout linear = (LinearLayout) View.inflate(context,R.layout.entity_edit_pk, null);
		TextView column_name = (TextView) linear.findViewById(R.id.column_name);
		column_name.setId(-1);

		column_name.setText(columnDefinition.getDisplayName());
		EditText column_value = (EditText) linear.findViewById(R.id.column_value);
		String verifyType = columnDefinition.getVerifyType();
		// Any non-empty verify type marks the field as required through its hint; an empty one
		// leaves the layout's own hint.
		if (verifyType.length() > 0) {
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		}
		// Without touch focus a tap doesn't open the keyboard but is delivered as a click to the
		// shared listener.
		column_value.setFocusableInTouchMode(false);
		column_value.setOnClickListener(listener);
		// The name field gets the id of "<entity>_<column>Name", apart from the id field, so both
		// can be found in the container.
		column_value.setId(getReflectFieldIdName(entityName,
				columnDefinition.getColumnName()));

		EditText entity_id = (EditText) linear.findViewById(R.id.entity_id);
		// Reading the form by widgetId therefore yields the referenced record's id, not its name.
		entity_id.setId(widgetId);
		String columnValue = columnDefinition.getColumnValue();
		// value is stored as "displayName-entityId"
		if (columnValue.length() > 0) {
			// The stored value is "displayName-entityId": the text before the last dash is shown
			// and the text after it goes into the hidden id field. A value with no dash is shown
			// whole and leaves the id empty.
			int dash = columnValue.lastIndexOf('-');
			// For "Acme-Co-42" the dash sits at index 7, so "Acme-Co" is shown and "42" becomes
			// the id.
			if (dash >= 0) {
				column_value.setText(columnValue.substring(0, dash));
				entity_id.setText(columnValue.substring(dash + 1));
			} else {
				column_value.setText(columnValue);
			}
		} else if (widgetId == R.id.task_executorId) {
			// With no stored value, only the task executor field is prefilled, showing the saved
			// user name and holding the saved user id.
			column_value.setText(PreferencesUtil.getString(context, "userName", ""));
			entity_id.setText(PreferencesUtil.getString(context, "userId", ""));
		}
		
		// The last row of a group skips the divider so no line hangs under the group's final
		// field.
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}

	/**
	 * Date row that opens the shared DateTimePicker on tap; isDisplayTimePicker decides whether
	 * the picker also asks for a time.
	 */
	private void setDateValue(ColumnGroup.ColumnDefinition columnDefinition, final LinearLayout content,
			int widgetId,final boolean isDisplayTimePicker,boolean isHiddenDivider) {
		LinearLayout linear = (LinearLayout) View.inflate(context,R.layout.entity_edit_date, null);
		
		TextView column_name = (TextView) linear.findViewById(R.id.column_name);
		column_name.setId(-1);
		
		column_name.setText(columnDefinition.getDisplayName());
		String verifyType = columnDefinition.getVerifyType();
		
		final EditText column_value = (EditText) linear.findViewById(R.id.column_value);
		if(verifyType.length()>0){
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		}
		
		column_value.setId(widgetId);
		// A tap opens the picker rather than the keyboard, so the text only changes through the
		// dialog.
		column_value.setFocusableInTouchMode(false);
		column_value.setText(columnDefinition.getColumnValue());
		
		// On "setting" the picked value replaces the text, on "clear" the text is emptied, and any
		// other button leaves the field as it was.
		final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// getClickBt clears what it returns, so it is read once
				String clickBt = dateTimePicker.getClickBt();
				if(clickBt.equals("setting")){
					String time = dateTimePicker.getDateTime();
					column_value.setText(time);
				}else if(clickBt.equals("clear")){
					column_value.setText("");
				}
			}
		};
		
		View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The time mode is fixed by the row that first creates the picker; every
						// caller in this class passes false.
						if (dateTimePicker == null) {
							dateTimePicker = new DateTimePicker(context);
							dateTimePicker.setDiaplayTimePicker(isDisplayTimePicker);
						}
						// the picker is shared, so bind it to the clicked field each time
						dateTimePicker.setOnDismissListener(dismissListener);
						dateTimePicker.show();
					}
				};
		column_value.setOnClickListener(clickListener);
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}

	/**
	 * Select row whose tap opens the shared SpinnerView with this column's option values.
	 */
	private void setSelectValue(ColumnGroup.ColumnDefinition columnDefinition,
			final LinearLayout content, int widgetId,boolean isHiddenDivider) {
		LinearLayout linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_select, null);

		TextView column_name = (TextView) linear.findViewById(R.id.column_name);
		column_name.setId(-1);
		column_name.setText(columnDefinition.getDisplayName());
		String verifyType = columnDefinition.getVerifyType();
		
		final EditText column_value = (EditText) linear.findViewById(R.id.column_value);
		column_value.setFilters(new InputFilter[]{new UserInputFilter()});
		
		if(verifyType.length()>0){
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		}
		column_value.setId(widgetId);
		
		String columnValue = columnDefinition.getColumnValue();
		final List<ColumnGroup.ColumnOption> columnOptions = columnDefinition.getColumnOptions();
		final List<String> optionValues =new ArrayList<String>();
		if (Validate.isNotNull(columnOptions)) {
			for (ColumnGroup.ColumnOption option : columnOptions) {
				// Only an empty stored value takes a default, and once filled later defaults are
				// skipped; with options A, B(default), C(default) and no value, B is shown.
				if(option.getDefaultSelect() && columnValue.equals("")){
					columnValue = option.getValue();
				}
				// All option values are kept in their given order for the spinner list.
				optionValues.add(option.getValue());
			}
		}
		column_value.setText(columnValue);
		
		// A null selection means the dialog closed without a choice, so the field keeps its text.
		final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String selectValue = spinnerView.getSelectValue();
				if (selectValue != null) {
					column_value.setText(selectValue);
				}
			}
		};
		
		// Built once per row from the "please choose" string followed by the column's display
		// name, and reused on every tap.
		final StringBuffer title = new StringBuffer();
		title.append(context.getResources().getString(R.string.please_choose)).append(columnDefinition.getDisplayName());
		column_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(spinnerView==null){
					spinnerView = new SpinnerView(context);
				}
				spinnerView.setOnDismissListener(onDismissListener);
				// create runs on each tap so the shared dialog shows this row's title and options,
				// not those of the last select row opened.
				spinnerView.create(title.toString(), optionValues);
				spinnerView.show();
			}
		});
		
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}

	/**
	 * Picks a layout by verify type: email, float, mobile and phone have their own, idCardNo
	 * reuses the mobile one, and everything else uses the text layout.
	 */
	private void setTextValue(ColumnGroup.ColumnDefinition columnDefinition, final LinearLayout content,
			int widgetId,boolean isNotInput,boolean isHiddenDivider) {
		String verifyType = columnDefinition.getVerifyType();
		LinearLayout linear = null;
		TextView column_name = null;
		ClearEditText column_value = null;
		if (verifyType.equals("not-null")) {
			linear = (LinearLayout) View.inflate(context,R.layout.entity_edit_text, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
			
		} else if (verifyType.equals("email")) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_email, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
			
		} else if (verifyType.equals("float")) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_float, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
			
		} else if (verifyType.equals("mobile")) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_mobile, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
	
		} else if (verifyType.equals("phone")) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_phone, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
			
		} else if (verifyType.equals("idCardNo")) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_mobile, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		} else if (verifyType.length() > 0) {
			linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_text, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
	
		} else {
			// An empty verify type is the only case with no required hint.
			linear = (LinearLayout) View.inflate(context,R.layout.entity_edit_text, null);
			column_name = (TextView) linear.findViewById(R.id.column_name);
			column_value = (ClearEditText) linear.findViewById(R.id.column_value);
		}
		column_name.setId(-1);
		// Every caller in this class passes false, so text rows stay editable.
		if(isNotInput){
			column_value.setFocusableInTouchMode(false);
		}
		column_name.setText(columnDefinition.getDisplayName());
		column_value.setId(widgetId);
		column_value.setText(columnDefinition.getColumnValue());
		column_value.setFilters(new InputFilter[]{new UserInputFilter()});
		
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}

	/**
	 * Float row on the float layout, with the same hint, id and divider rules as the text row.
	 */
	private void  setFloatValue(ColumnGroup.ColumnDefinition columnDefinition,
			final LinearLayout content, int widgetId,boolean isNotInput,boolean isHiddenDivider) {
		LinearLayout linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_float, null);
		
		TextView column_name = (TextView) linear.findViewById(R.id.column_name);
		column_name.setId(-1);
		column_name.setText(columnDefinition.getDisplayName());

		ClearEditText column_value = (ClearEditText) linear.findViewById(R.id.column_value);
		column_value.setFilters(new InputFilter[]{new UserInputFilter()});
		
		column_value.setId(widgetId);
		String verifyType = columnDefinition.getVerifyType();
		if(verifyType.length()>0){
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		}
		column_value.setText(columnDefinition.getColumnValue());
		if(isNotInput){
			column_value.setFocusableInTouchMode(false);
		}
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}
	
	
	/**
	 * Integer row; it reuses the mobile layout, so it takes whatever input style that layout sets.
	 */
	private void setIntegerValue(ColumnGroup.ColumnDefinition columnDefinition,
			final LinearLayout content, int widgetId,boolean isNotInput,boolean isHiddenDivider) {

		LinearLayout linear = (LinearLayout)View.inflate(context,R.layout.entity_edit_mobile, null);
		
		TextView column_name = (TextView) linear.findViewById(R.id.column_name);
		column_name.setId(-1);
		column_name.setText(columnDefinition.getDisplayName());

		ClearEditText column_value = (ClearEditText) linear.findViewById(R.id.column_value);
		String verifyType = columnDefinition.getVerifyType();
		if(verifyType.length()>0){
			column_value.setHint(context.getResources().getString(R.string.must_be_input));
		}
		column_value.setText(columnDefinition.getColumnValue());
		
		column_value.setFilters(new InputFilter[]{new UserInputFilter()});
		
		column_value.setId(widgetId);
		if(isNotInput){
			column_value.setFocusableInTouchMode(false);
		}
		if(!isHiddenDivider){
			View view =View.inflate(context, R.layout.view_divider, null);
			linear.addView(view);
		}
		content.addView(linear);
	}
	
	
	
	/**
	 * Two-step lookup: the text of resource id is itself the name of an R.string field, whose text
	 * is returned; if id's text is "title_customer", the result is the text of
	 * R.string.title_customer.
	 */
	public String getName(Activity activity,int id){
		String name = "";
		// This read is outside the try, so an unknown id throws instead of returning an empty
		// string.
		String stringName = activity.getResources().getString(id);
		try {
			Field field = R.string.class.getField(stringName);
			name = activity.getResources().getString(field.getInt(null));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Stays "" when no R.string field has that name or the lookup fails; the exception is only
		// printed.
		return name;
	}
	
	
	/**
	 * Joins the parts with "_" and reads the static int of that R.id field, so ("customer",
	 * "mobile") gives R.id.customer_mobile.
	 */
	private int getReflectFieldId(String entityName,String columnName){
        int id = -1;
        try{
            StringBuffer sb = new StringBuffer(entityName);
            sb.append("_").append(columnName);
            Field field =  R.id.class.getField(sb.toString());
            id = field.getInt(null);
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return id;
    }
	
	/**
	 * Same lookup with "Name" appended, so ("customer", "ownerId") reads
	 * R.id.customer_ownerIdName; it returns -1 on any failure.
	 */
	private int getReflectFieldIdName(String entityName,String columnName){
        int id = -1;
        try{
            StringBuffer sb = new StringBuffer(entityName);
            sb.append("_").append(columnName).append("Name");
            Field field =  R.id.class.getField(sb.toString());
            id = field.getInt(null);
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return id;
    }
}
