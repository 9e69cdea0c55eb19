/*
 * Hosts a tabbed ViewPager of work-report list pages, with a title bar whose back button closes
 * the screen and whose add button opens a floating menu for writing a new report. onCreate
 * inflates that menu's view once, and the dialog around it is built lazily on the first tap of the
 * add button and reused afterwards. A menu choice starts WorkreportEdit with a report type and
 * flag "add", then dismisses the dialog. A static selection flag lets other screens send the pager
 * back to the first tab on the next resume.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.adapter.WorkreportPagerAdapter;
import com.crm.custom.dialog.CommonDialog;
import com.crm.custom.view.PagerSlidingTabStrip;
import com.torsadex.crm.R;

public class WorkreportList extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	/**
	 * Static and shared; when it holds "0", onResume jumps to the first tab and resets it to
	 * empty.
	 */
	public static String defaultSelected = "";
	private CommonDialog dialog = null;
	private View dialogView;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bars exist from API 19 onward, so older versions keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.workreport_home);
		initTitle();

		// Only inflates the menu view; dm is assigned just after and is first read by setTabsValue
		// and later by the dialog on the first add tap.
		setDialog();

		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new WorkreportPagerAdapter(getSupportFragmentManager()));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		setTabsValue();
		// Starts on the first page regardless of any saved pager state.
		pager.setCurrentItem(0);
	}

	private void initTitle() {
		View title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());
		TextView filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText(getResources().getString(R.string.workreport_edit));
		findViewById(R.id.title_bar_right_button_search).setVisibility(View.GONE);
		View title_bar_right_button = findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setOnClickListener(new AddClickListener());
	}

	@SuppressLint("InflateParams")
	private void setDialog() {
		dialogView = getLayoutInflater().inflate(R.layout.workreport_list_float, null);
		TextView writeDay = (TextView) dialogView.findViewById(R.id.workreport_dialog_write_day);
		TextView writeWeek = (TextView) dialogView.findViewById(R.id.workreport_dialog_write_week);
		writeDay.setOnClickListener(new DialogClickListener());
		writeWeek.setOnClickListener(new DialogClickListener());
	}

	/**
	 * Sizes go through TypedValue.applyDimension with the screen metrics to turn dp or sp into
	 * pixels, and the int cast truncates: at density 3.0, 0.5 dp gives 1.5, which becomes 1 pixel.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#00a0f0"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#00a0f0"));
		// 设置正常Tab文字的颜色
		tabs.setTextColor(Color.parseColor("#333333"));
		// 设置Tab的背景色
		tabs.setTabBackground(0);
		// Colours the strip itself, separate from the per-tab background set just above.
		tabs.setBackgroundColor(Color.parseColor("#f4f7f9"));
		// 设置Tab底部线的颜色
		tabs.setUnderlineColor(Color.parseColor("#D8E0E2"));
		// Left padding of the underline, 25 dp converted to pixels the same way as the other
		// sizes.
		tabs.setUnderlineLeftPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, keeping the push library's lifecycle hooks matched
		// to this activity.
		JPushInterface.onResume(getApplicationContext());
		if (defaultSelected.equals("0")) {
			pager.setCurrentItem(0);
			defaultSelected = "";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	private class ReturnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Built once and reused, so its position and the dialogView passed in are fixed from
			// the first tap on.
			if (dialog == null) {
				dialog = new CommonDialog(WorkreportList.this, R.style.WorkreprtDialogStyle, dialogView, dm);
				dialog.setX(123f);
				dialog.setY(47.5f);
				dialog.setLocation();
			}
			dialog.show();
		}
	}

	private class DialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			String textStr = textView.getText().toString();
			// The choice is made by comparing the tapped text with string resources, so the menu
			// layout's labels must match those resources exactly.
			if (textStr.equals(getResources().getString(R.string.workreport_dialog_write_day))) {
				Intent intent_day = new Intent(getApplicationContext(), WorkreportEdit.class);
				intent_day.putExtra("workreportType", "workreport_day");
				intent_day.putExtra("flag", "add");
				startActivity(intent_day);
			} else if (textStr.equals(getResources().getString(R.string.workreport_dialog_write_week))) {
				Intent intent_week = new Intent(getApplicationContext(), WorkreportEdit.class);
				intent_week.putExtra("workreportType", "workreport_week");
				intent_week.putExtra("flag", "add");
				startActivity(intent_week);
			} else {
				textStr.equals(getResources().getString(R.string.workreport_dialog_write_month));
			}
			// Runs for every choice, so the menu always closes after a tap.
			dialog.dismiss();
		}
	}
}
