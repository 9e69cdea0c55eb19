/*
 * Loads the approval procedures configured for a form and lists them so the user can pick one.
 * loadData fetches the list for the formId extra and the stored companyId on a worker thread,
 * parses it with AuditService and posts the result to MyHandler. MyHandler calls setData(Message)
 * on the main thread, which picks one of the load states inherited from BaseActivity and, on
 * success, builds one row per procedure. Tapping a row opens AuditFormActivity with that row's
 * settings id and the form's id and name, and the retry view re-runs the same load.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.view.ViewUtil;
import com.crm.model.Parameter;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 审批流程
 * 
 * @class AuditProcedureActivity
 */
@SuppressWarnings("deprecation")
public class AuditProcedureActivity extends BaseActivity {
	private String formId, formName;
	/**
	 * Holds the activity only weakly, so a pending result does not keep a closed screen alive.
	 */
	private MyHandler handler = new MyHandler(this);
	private static final int MSG_HELLO = 1113;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_procedure);
		formId = getIntent().getStringExtra("formId");
		formName = getIntent().getStringExtra("formName");
		initTitle();
		initLoadStatus();
		initView();
		// Shows the loading state while the first fetch runs.
		loadStatusLoading();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 标题栏 **/
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("选择流程");
		LinearLayout left = (LinearLayout) findViewById(R.id.title_bar_left_button);
		left.setOnClickListener(new ReturnClickListener());
		TextView right = (TextView) findViewById(R.id.title_bar_right_button);
		right.setText("");
	}

	/** 主界面 **/
	private void initView() {
		load_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadStatusLoading();
				loadData();
			}
		});
	}

	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("formId", formId);
				// A missing companyId is sent as an empty string.
				paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", ""));
				String listJson = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/audit!listAuditSettingsItem", paramsMap, getApplicationContext());
				Map<String, Object> map = AuditService.getAuditSettingsLIst(listJson);
				handler.obtainMessage(MSG_HELLO, map).sendToTarget();
			}
		}).start();
	}

	/**
	 * With no "errors" entry the load counts as a success even when the list is empty; the rows
	 * are then left as they were. The three known error texts (no data, server error, no network)
	 * each pick their own state, and any other text falls back to the fail state.
	 */
	public void setData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<Parameter> list = (List<Parameter>) map.get("list");
			if (list != null && list.size() > 0 && getApplicationContext() != null) {
				setData(list);
			}
			loadStatusSuccess();
		} else if (map.get("errors").toString().equals("没有数据")) {
			loadStatusNoData();
		} else if (map.get("errors").toString().equals("服务器异常")) {
			loadStatusFail();
		} else if (map.get("errors").toString().equals("没有网络连接")) {
			loadStatusNoNet();
		} else {
			loadStatusFail();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setData(List<Parameter> list) {
		if (list != null && list.size() > 0) {
			LinearLayout auditType = (LinearLayout) findViewById(R.id.auditProcedure);
			// Cleared first so a reload replaces the rows instead of adding to them.
			auditType.removeAllViews();
			View view;
			for (Parameter item : list) {
				view = getLayoutInflater().inflate(R.layout.audit_type_item, new LinearLayout(getApplicationContext()), false);
				view.setOnClickListener(new AuditProcedureClickListener());
				TextView auditPathName = (TextView) view.findViewById(R.id.auditItem);
				TextView auditSettingsId = (TextView) view.findViewById(R.id.auditItemId);
				auditPathName.setText(item.getName());
				// The procedure's value is kept in the row's auditItemId text view, and the click
				// listener reads it back from there.
				auditSettingsId.setText(item.getValue());
				auditType.addView(view);
				// A separator line follows every row, including the last.
				auditType.addView(ViewUtil.getLineView(getApplicationContext()));
			}
		}
	}

	/** 选择 **/
	private class AuditProcedureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The settings id is read from the tapped row itself, so the listener carries no state
			// of its own.
			TextView auditSettingsId = (TextView) v.findViewById(R.id.auditItemId);
			Intent intent = new Intent(getApplicationContext(), AuditFormActivity.class);
			intent.putExtra("auditSettingsId", auditSettingsId.getText());
			intent.putExtra("formId", formId);
			intent.putExtra("formName", formName);
			startActivity(intent);
		}

	}

	/** 返回 **/
	private class ReturnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.gc();
			finish();
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<AuditProcedureActivity> activity;

		public MyHandler(AuditProcedureActivity activity) {
			this.activity = new WeakReference<AuditProcedureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			AuditProcedureActivity prograss = activity.get();
			super.handleMessage(msg);
			if (prograss != null) {
				if (msg.what == MSG_HELLO) {
					prograss.setData(msg);
				}
			}
		}
	};
}
