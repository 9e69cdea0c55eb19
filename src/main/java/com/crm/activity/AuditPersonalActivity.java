/*
 * Lets the user pick an auditor and submit an approval request for a form whose values arrive as
 * intent extras. Tapping the auditor row opens RelationAuditUsersActivity for a result, and
 * onActivityResult keeps the chosen id in auditUserId and shows the chosen name. The title-bar
 * submit button packs the form extras, the stored company, user and group ids and that auditor id
 * into JSON. It passes the JSON to AuditService.saveAudit on a worker thread and hands the result
 * map to handler on the main thread.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.relation.RelationAuditUsersActivity;
import com.crm.json.JSONObject;
import com.crm.service.AuditService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.Map;

/***
 * 审核人界面
 * 
 * @name AuditPersonalActivity
 * 
 */
public class AuditPersonalActivity extends Activity {
	/**
	 * Message code that links the save thread's result to the handler branch that processes it.
	 */
	private static final int MSG_HELLO_SAVE = 1114;
	/**
	 * Stays empty until an auditor is chosen, and submit refuses to send while it is empty.
	 */
	private String auditUserId = "";

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_personal);
		initTitle();
		initView();
	}

	/** 标题栏 **/
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("提交申请");
		LinearLayout left = (LinearLayout) findViewById(R.id.title_bar_left_button);
		left.setOnClickListener(new ReturnClickListener());
		TextView right = (TextView) findViewById(R.id.title_bar_right_button);
		right.setText("提交");
		right.setOnClickListener(new AuditSubmitClickListener());
	}

	/** 主界面 **/
	@SuppressLint("InflateParams")
	private void initView() {
		RelativeLayout auditPersonal = (RelativeLayout) findViewById(R.id.auditPersonal);
		auditPersonal.setOnClickListener(new AuditPersonalListClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with request code 8888, as started by the auditor row, and result code
		// 8889 is applied; any other result keeps the previous choice.
		if (requestCode == 8888 && resultCode == 8889) {
			String auditUserName = data.getStringExtra("auditUserName");
			auditUserId = data.getStringExtra("auditUserId");
			TextView auditPersonalValue = (TextView) findViewById(R.id.auditPersonalValue);
			auditPersonalValue.setText(auditUserName);
		}
	}

	/** 选人 **/
	private class AuditPersonalListClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The auditor list is requested with record id "0" and the settings id this screen was
			// started with.
			intent.putExtra("auditRecordsId", "0");
			intent.putExtra("auditSettingsId", AuditPersonalActivity.this.getIntent().getStringExtra("auditSettingsId"));
			intent.setClass(getApplicationContext(), RelationAuditUsersActivity.class);
			startActivityForResult(intent, 8888);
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

	/** 提交 **/
	private class AuditSubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView submit = (TextView) findViewById(R.id.title_bar_right_button);
			// Disabled first so a second tap cannot start a second save while one runs; the
			// empty-auditor branch and both handler outcomes turn it back on.
			submit.setClickable(false);
			String formValues = AuditPersonalActivity.this.getIntent().getStringExtra("formValues");
			String formId = AuditPersonalActivity.this.getIntent().getStringExtra("formId");
			String formName = AuditPersonalActivity.this.getIntent().getStringExtra("formName");
			String auditSettingsId = AuditPersonalActivity.this.getIntent().getStringExtra("auditSettingsId");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("formValues", formValues);
			paramsMap.put("formId", formId);
			paramsMap.put("formName", formName);
			paramsMap.put("auditSettingsId", auditSettingsId);
			// Ids missing from preferences are sent as "0".
			paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
			paramsMap.put("userId", PreferencesUtil.getString(getApplicationContext(), "userId", "0"));
			paramsMap.put("groupId", PreferencesUtil.getString(getApplicationContext(), "groupId", "0"));

			// Example: with no auditor picked, auditUserId is still "", so nothing is sent and a
			// toast says the auditor cannot be empty.
			if (!auditUserId.equals("")) {
				paramsMap.put("auditUserId", auditUserId);
				final JSONObject jsonObject = new JSONObject(paramsMap);
				new Thread(new Runnable() {
					public void run() {
						// The network call runs off the main thread, and its result map is posted
						// to handler so the views are only touched on the main thread.
						Map<String, Object> map = AuditService.saveAudit(getApplicationContext(), jsonObject.toString());
						handler.obtainMessage(MSG_HELLO_SAVE, map).sendToTarget();
					}
				}).start();
			} else {
				submit.setClickable(true);
				Toast.makeText(getApplicationContext(), new StringBuffer().append("审核人不能为空").toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_HELLO_SAVE) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map_save = (Map<String, Object>) msg.obj;
				// A map without an "errors" entry counts as success: AuditListActivity is opened
				// with defaultSelected set to "0", AuditListSubmitFragment is flagged to refresh,
				// and this screen finishes. Otherwise the error text is shown and submit is
				// re-enabled for another try.
				if (map_save.get("errors") == null) {
					Intent intent = new Intent(getApplicationContext(), AuditListActivity.class);
					startActivity(intent);
					AuditListSubmitFragment.IsReFresh = true;
					AuditListActivity.defaultSelected = "0";
					TextView submit = (TextView) findViewById(R.id.title_bar_right_button);
					submit.setClickable(true);
					finish();
				} else {
					TextView submit = (TextView) findViewById(R.id.title_bar_right_button);
					submit.setClickable(true);
					Toast.makeText(getApplicationContext(), map_save.get("errors").toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
