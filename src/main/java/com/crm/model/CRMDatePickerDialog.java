/*
 * A DatePickerDialog bound to one TextView. The constructor parses the view's text to choose the
 * opening date. onDateChanged keeps the title in step with the picker. The positive button formats
 * the picker's date back into the view. The listener passed to the base dialog is null, so the 完成
 * button is the only path that writes a date.
 */
package com.crm.model;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框
 * Opens on the date already in the target view (yyyy-MM-dd), or on today when the view holds
 * anything else; "完成" writes the chosen date into the view as yyyy-MM-dd, "取消" leaves it.
 */
public class CRMDatePickerDialog extends DatePickerDialog {

	private static final String PATTERN = "yyyy-MM-dd";

	// 选中日期写入的控件
	private TextView textView;

	public CRMDatePickerDialog(Context context, TextView textView) {
		// startDate is an argument of the this(...) call, so it runs before any instance exists;
		// that is why it must be static.
		this(context, textView, startDate(textView));
	}

	private CRMDatePickerDialog(Context context, TextView textView, Calendar calendar) {
		// Passing a null callback means the base dialog reports no date itself; the positive
		// button below does the writing.
		super(context, DatePickerDialog.THEME_TRADITIONAL, null, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		this.textView = textView;
		// onDateChanged only runs on later changes, so the opening title has to be set here.
		setTitle(format(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
		setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = getDatePicker();
				// clearFocus commits a value still being typed into a picker field
				datePicker.clearFocus();
				CRMDatePickerDialog.this.textView.setText(format(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
				dismiss();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	/**
	 * 获取对话框
	 */
	public DatePickerDialog getDialog() {
		return this;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		// 标题跟随选中的日期
		setTitle(format(year, month, dayOfMonth));
	}

	/**
	 * The date the picker opens on: the target's text when it is a yyyy-MM-dd date, else today.
	 */
	private static Calendar startDate(TextView textView) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		if (textView != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
			// Non-lenient parsing rejects text such as 2015-02-30 instead of rolling it into
			// March, so that text falls back to today.
			sdf.setLenient(false);
			try {
				// parse reads from the start of the text and may ignore trailing characters; empty
				// text throws ParseException and keeps today.
				Date date = sdf.parse(textView.getText().toString().trim());
				calendar.setTime(date);
			} catch (ParseException e) {
				// 不是日期，使用今天
			}
		}
		return calendar;
	}

	/**
	 * DatePicker months start at 0; the text is yyyy-MM-dd with month and day zero-padded.
	 */
	private static String format(int year, int month, int dayOfMonth) {
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-");
		// Example: format(2015, 2, 5) gives 2015-03-05, because month 2 becomes 3 and is padded to
		// 03, and day 5 is padded to 05.
		sb.append((month + 1 < 10) ? "0" + (month + 1) : (month + 1)).append("-");
		sb.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth);
		return sb.toString();
	}
}
