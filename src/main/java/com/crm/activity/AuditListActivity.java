/*
 * Shows audit records in a two-tab pager and builds a floating menu of audit forms that the title
 * bar's right button opens. onCreate sets up the title bar, starts a background fetch of the form
 * list, then attaches the pager adapter to the tab strip and styles it. The fetch thread posts its
 * parsed map through MyHandler, and setData then fills dialogViewLayout on the main thread with
 * one row per form, or a single "blank" row. Tapping a row opens AuditProcedureActivity with that
 * form's id and name; for the placeholder id "0" it shows a toast instead. The static
 * defaultSelected lets other code ask for the first tab on the next resume.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.crm.adapter.AuditRecordsPagerAdapter;
import com.crm.custom.dialog.CommonDialog;
import com.crm.custom.view.PagerSlidingTabStrip;
import com.crm.model.Parameter;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditListActivity extends FragmentActivity{
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	/**
	 * Tags the form-list result so MyHandler routes it to setData.
	 */
	private static final int MSG_LOAD_FORM = 0x458;
	private LinearLayout dialogView;
	private LinearLayout dialogViewLayout;
	/**
	 * The handler holds the activity only weakly, so a pending message does not keep a finished
	 * activity alive; a message that arrives after collection is dropped.
	 */
	private MyHandler handler = new MyHandler(this);
	private CommonDialog dialog = null;
	/**
	 * Public and static so other classes can set it; onResume switches to the first tab when it
	 * equals "0", then clears it, so each request acts once.
	 */
	public static String defaultSelected = "";
	
	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag needs API 19, and it is set before super.onCreate and
        // setContentView.
        if (Build.VERSION.SDK_INT >= 19) {
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_home);
		// Read into a local variable that is used only to pick the starting tab below.
		String defaultSelected = getIntent().getStringExtra("defaultSelected");
		initTitle();
		// The pager does not exist yet, but loadData only touches the dialog views. Its result is
		// posted to the main looper, so it is handled only after onCreate returns.
		loadData();
		// dm must be set before setTabsValue and before the dialog is created on the first click.
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AuditRecordsPagerAdapter(getSupportFragmentManager()));
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		
		// Must run after tabs and dm are assigned, because it reads both.
		setTabsValue();
		// Any other value, including null when the extra is absent, opens the second tab.
		if("0".equals(defaultSelected)){
			pager.setCurrentItem(0);
		}else{
			pager.setCurrentItem(1);
		}
	}
	
	/***
	 * 获取可选表单
	 */
	private void loadData(){
		// The menu view is inflated once here; setData appends rows to dialogViewLayout later, and
		// the same view is handed to CommonDialog on the first click.
		dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.audit_list_float, new LinearLayout(getApplicationContext()), false);
		dialogViewLayout = (LinearLayout) dialogView.findViewById(R.id.audit_list_float);
		// The network call runs off the main thread; the result comes back through the handler
		// because views may only change on the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				// A missing companyId is sent as an empty string.
				paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", ""));
				String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/audit!listForm", paramsMap, getApplicationContext());
				Map<String, Object> map = AuditService.getFormLIst(response);
				// The parsed map carries either an "errors" entry or a "list" of Parameter, which
				// setData checks in that order.
				handler.obtainMessage(MSG_LOAD_FORM, map).sendToTarget();
			}
		}).start();
	}
	
	private void initTitle() {
		View title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());
		
		((TextView) findViewById(R.id.title_bar_title)).setText("提交给我的审批");
		
		View title_bar_right_button_search = findViewById(R.id.title_bar_right_button_search);
		title_bar_right_button_search.setVisibility(View.GONE);
		
		// With the search button hidden, the right button opens the form menu.
		View right_button_image = findViewById(R.id.title_bar_right_button);
		right_button_image.setOnClickListener(new AddClickListener());
	}
	
	/***
	 * 初始化TAB的值
	 */
	private void setTabsValue(){
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#00a0f0"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#00a0f0"));
		//设置未选中文字的颜色
		tabs.setTextColor(Color.parseColor("#333333"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
		
		//设置TAB背景
		tabs.setBackgroundColor(Color.parseColor("#f4f7f9"));
		//设置tab底部线条颜色
		tabs.setUnderlineColor(Color.parseColor("#D8E0E2"));
		//设置tab底部线条左填充
		tabs.setUnderlineLeftPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm));
	}
	
	/**
	 * 添加数据
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void setData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		// An error and an empty list both produce the blank row, so after a load the menu holds at
		// least one entry.
		if (map.get("errors") == null) {
			List<Parameter> list = (List<Parameter>) map.get("list");
			if(list != null && list.size() > 0){
				setDialog(list);
			}else{
				setBlankDialog();
			}
		}else{
			setBlankDialog();
		}
	}
	/***
	 * 设置空白DIALOG
	 */
	private void setBlankDialog(){
		View view = getLayoutInflater().inflate(R.layout.audit_list_float_item, new LinearLayout(getApplicationContext()), false);
		TextView name = (TextView) view.findViewById(R.id.audit_dialog_name);
		TextView id = (TextView) view.findViewById(R.id.audit_dialog_id);
		name.setText("空白");
		name.setVisibility(View.VISIBLE);
		// The id "0" marks the placeholder; DialogClickListener checks for it to show a toast
		// instead of navigating.
		id.setText("0");
		view.setOnClickListener(new DialogClickListener());
		// The divider is hidden because this is the only row.
		view.findViewById(R.id.audit_dialog_border).setVisibility(View.GONE);
		dialogViewLayout.addView(view);
	}
	/**
	 * 设置Dialog
	 * @param list
	 */
	private void setDialog(List<Parameter> list){
		int len = list.size();
		// Each form becomes one row whose hidden id view holds its value, which is read back on
		// click. For example, three forms give three rows, and only the third hides its divider.
		for(int i=0;i<len;i++){
			View view = getLayoutInflater().inflate(R.layout.audit_list_float_item, new LinearLayout(getApplicationContext()), false);
			TextView name = (TextView) view.findViewById(R.id.audit_dialog_name);
			TextView id = (TextView) view.findViewById(R.id.audit_dialog_id);
			name.setText(list.get(i).getName());
			id.setText(list.get(i).getValue());
			view.setOnClickListener(new DialogClickListener());
			if(i == len-1){
				view.findViewById(R.id.audit_dialog_border).setVisibility(View.GONE);
			}
			dialogViewLayout.addView(view);
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
		// This reads the static field set by other classes, not the intent extra read in onCreate.
		if(defaultSelected.equals("0")){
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
			System.gc();
			finish();
		}
	}
	
	private class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog is created on the first click and reused afterwards; its fixed X and Y
			// are applied once through setLocation.
			if(dialog == null){
				dialog = new CommonDialog(AuditListActivity.this, R.style.WorkreprtDialogStyle, dialogView, dm);
				dialog.setX(123);
				dialog.setY(47.5f);
				dialog.setLocation();
			}
			// If the form load has not finished yet, the menu shows whatever rows exist so far,
			// which may be none.
			dialog.show();
		}
	}
	
	private class DialogClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Reads the id and name from the tapped row's own views, so one listener class serves
			// every row.
			TextView formId = (TextView) view.findViewById(R.id.audit_dialog_id);
			TextView formName = (TextView) view.findViewById(R.id.audit_dialog_name);
			if(formId.getText().toString().equals("0")){
				Toast.makeText(getApplicationContext(), "您还没有审批类型，请于电脑端创建新的审批类型！", Toast.LENGTH_LONG).show();
			}else{
				Intent intent = new Intent(getApplicationContext(), AuditProcedureActivity.class);
				intent.putExtra("formId", formId.getText());
				intent.putExtra("formName", formName.getText());
				startActivity(intent);
			}
			// Dismissed in both branches; rows can only be tapped inside the shown dialog, so
			// dialog is already set here.
			dialog.dismiss();
		}
	}
	
	private static class MyHandler extends Handler {
        private final WeakReference<AuditListActivity> activity;

        public MyHandler(AuditListActivity activity) {
            this.activity = new WeakReference<AuditListActivity>(activity);
        }

		@Override
        public void handleMessage(Message msg) {
        	// The reference is read once; the null check below skips the message if the activity
        	// has been collected.
        	AuditListActivity activity = this.activity.get();
            super.handleMessage(msg);
            if (activity != null) {
            	if (msg.what == MSG_LOAD_FORM) {
					activity.setData(msg);
				}
           }
        }
    }
}
