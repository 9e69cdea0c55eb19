/*
 * Offers a dialog with a date picker and an optional 24-hour time picker. It reports which of its
 * three buttons closed it and, for the set button, the chosen value as a formatted string. The
 * picker listeners copy each change into the year-to-minute fields. The set button turns those
 * fields into text and stores it in dateTime before dismissing. Callers read getClickBt and then
 * getDateTime.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.crm.utils.ConversionUtil;
import com.crm.utils.DateUtil;
import com.torsadex.crm.R;

import java.util.Calendar;

/**
 * @title 日期选择器
 */
public class DateTimePicker extends Dialog {
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * One of "setting", "clear" or "cancel", or null until a button is pressed; getClickBt
	 * consumes it.
	 */
	private String clickBt = null;// 被点击的按钮
	private boolean isDiaplayTimePicker = false;// 默认不显示
	/**
	 * Only the set button writes this; clear and cancel leave the previous value in place.
	 */
	private String dateTime = null;// 选择的日期时间
	/**
	 * These fields hold this picker's own selection, starting at the current time.
	 */
	private int year, month, day, hour, minute;
	private Context context;

	public DateTimePicker(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		initView();
	}

	/** 初始化视图 */
	private void initView() {
		View root = View.inflate(context, R.layout.date_time_picker, null);
		datePicker = (DatePicker) root.findViewById(R.id.date_picker);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// The picker starts at the current date, and the listeners below keep these fields in
		// step with the user's choice.
		datePicker.init(year, month, day, onDateChangedListener);
		timePicker = (TimePicker) root.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(onTimeChangedListener);
		Button set_bt = (Button) root.findViewById(R.id.set_bt);
		Button clear_bt = (Button) root.findViewById(R.id.clear_bt);
		Button cancel_bt = (Button) root.findViewById(R.id.cancel_bt);
		set_bt.setOnClickListener(onClickListener);
		clear_bt.setOnClickListener(onClickListener);
		cancel_bt.setOnClickListener(onClickListener);
		setContentView(root);
		// Fixed width of 240 dip converted to pixels, with the height wrapping the content.
		getWindow().setLayout(ConversionUtil.dipToPx(context, 240f), LayoutParams.WRAP_CONTENT);
	}

	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
		public void onDateChanged(DatePicker view, int y, int m, int d) {
			year = y;
			month = m;
			day = d;
		}
	};

	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		public void onTimeChanged(TimePicker view, int h, int m) {
			hour = h;
			minute = m;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.set_bt) {
				setClickBt("setting");
				// Month is the zero-based value from the date picker, as Calendar expects, so
				// month 0 formats as MM = 01. Seconds come from the current time, but neither
				// pattern prints them.
				Calendar date = Calendar.getInstance();
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DAY_OF_MONTH, day);
				date.set(Calendar.HOUR_OF_DAY, hour);
				date.set(Calendar.MINUTE, minute);
				String pattern = "yyyy-MM-dd";
				// The time part is added only when the time picker was enabled through
				// setDiaplayTimePicker; for example, hour 14 and minute 5 give 14:05.
				if (isDiaplayTimePicker) {
					pattern = "yyyy-MM-dd HH:mm";
				}
				setDateTime(DateUtil.format(date.getTime(), pattern));
				dismiss();
			} else if (id == R.id.clear_bt) {
				setClickBt("clear");
				dismiss();
			} else if (id == R.id.cancel_bt) {
				setClickBt("cancel");
				dismiss();
			}
		}
	};

	/**
	 * 设置是否显示时间选择器
	 */
	public void setDiaplayTimePicker(boolean isDiaplayTimePicker) {
		// Call this before showing. It sets both the flag that picks the output pattern and the
		// visibility of the time picker.
		this.isDiaplayTimePicker = isDiaplayTimePicker;
		if (isDiaplayTimePicker) {
			timePicker.setVisibility(View.VISIBLE);
		} else {
			timePicker.setVisibility(View.GONE);
		}
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Returns the pressed button once and then clears it, so a second call, or a call before any
	 * press, returns an empty string.
	 */
	public String getClickBt() {
		String str = "";
		if (clickBt != null) {
			str = new String(clickBt);
			clickBt = null;
		}
		return str;
	}

	public void setClickBt(String clickBt) {
		this.clickBt = clickBt;
	}
}
