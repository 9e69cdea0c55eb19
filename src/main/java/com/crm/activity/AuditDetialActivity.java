/*
 * Loads one approval record on a background task in two requests, first the header with the
 * approval history and then the form's column groups, and draws them only when both succeed.
 * onCreate reads the id, flag and status from the intent, builds the views and starts the load,
 * and onRestart loads again. loadAuditDetail fills the record fields on the worker thread.
 * showAuditDetail and startAudit read those fields on the main thread after onPostExecute. The
 * agree and refuse buttons open separate screens and appear only for a pending record the current
 * user is due to approve.
 */
package com.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.utils.DynamicDetailEntity;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

/**
 * 审批详情：申请的表单内容、审批记录，待我审批时可以同意或驳回
 */
public class AuditDetialActivity extends BaseActivity {

	private Context context;

	private String auditRecordsId;// 审核记录编号
	private String flag;// submit 我申请的, receive 我审批的
	/**
	 * Starts as the intent value and is overwritten with the server's auditStatus after each
	 * successful load, so the status text and the button rule use the loaded value.
	 */
	private String status;// audit noAudit pass refuse
	private long auditSettingsId;// 审核设置编号
	private long auditSettingsItemId;// 当前审核设置项编号
	private String auditUserId;// 当前审核人

	private JSONObject auditRecords;
	private JSONArray auditOpinions;
	private JSONArray columnGroups;

	private TextView audit_detail_title, audit_detail_create_date, audit_detail_settings_name,
			audit_detail_status, audit_detail_auditable_user;
	private LinearLayout audit_detail_fields, audit_detail_records, audit_detail_buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added before super.onCreate, and only on API 19 and above where the flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_detail);
		context = this;
		// setContentView must come before the find calls in initTitle and initView, and loadData
		// runs last so the views it fills already exist.
		initBundle(getIntent());
		initTitle();
		initLoadStatus();
		initView();
		loadData();
	}

	/**
	 * 初始化参数：列表传来的编号是CharSequence，提醒传来的是String
	 */
	private void initBundle(Intent intent) {
		CharSequence id = intent.getCharSequenceExtra("auditRecordsId");
		// A missing id becomes "0", which startAudit still parses as 0.
		auditRecordsId = id == null ? "0" : id.toString();
		// flag may be null; the receive check in showAuditDetail then fails and the buttons stay
		// hidden.
		flag = intent.getStringExtra("flag");
		status = intent.getStringExtra("status");
	}

	private void initTitle() {
		TextView title_bar_title = (TextView) findViewById(R.id.title_bar_title);
		title_bar_title.setText("审批详情");
		View title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		View title_bar_right_button = findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}

	private void initView() {
		audit_detail_title = (TextView) findViewById(R.id.audit_detail_title);
		audit_detail_create_date = (TextView) findViewById(R.id.audit_detail_create_date);
		audit_detail_settings_name = (TextView) findViewById(R.id.audit_detail_settings_name);
		audit_detail_status = (TextView) findViewById(R.id.audit_detail_status);
		audit_detail_auditable_user = (TextView) findViewById(R.id.audit_detail_auditable_user);
		audit_detail_fields = (LinearLayout) findViewById(R.id.audit_detail_fields);
		audit_detail_records = (LinearLayout) findViewById(R.id.audit_detail_records);
		audit_detail_buttons = (LinearLayout) findViewById(R.id.audit_detail_buttons);
		// Hidden until a load succeeds and the button rule allows it, so startAudit is never
		// reached with ids that were not loaded.
		audit_detail_buttons.setVisibility(View.GONE);

		findViewById(R.id.audit_detail_agree).setOnClickListener(onClickListener);
		findViewById(R.id.audit_detail_refuse).setOnClickListener(onClickListener);
		load_again.setOnClickListener(onClickListener);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.title_bar_left_button) {
				onBackPressed();
			} else if (id == R.id.audit_detail_agree) {
				// 同意
				startAudit(AuditAgreeActivity.class, "pass");
			} else if (id == R.id.audit_detail_refuse) {
				// 驳回
				startAudit(AuditRefuseActivity.class, "refuse");
			} else if (id == R.id.load_again) {
				loadData();
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从同意、驳回页面返回时重新加载，审批状态可能已经改变
		loadData();
	}

	/**
	 * 同意和驳回页面按long读取编号
	 */
	private void startAudit(Class<?> cls, String auditStatus) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("auditStatus", auditStatus);
		// Sent as a long, so a non-numeric auditRecordsId throws NumberFormatException here. The
		// settings ids come from the last successful load.
		intent.putExtra("auditRecordsId", Long.parseLong(auditRecordsId));
		intent.putExtra("auditSettingsItemId", auditSettingsItemId);
		intent.putExtra("auditSettingsId", auditSettingsId);
		startActivity(intent);
	}

	private void loadData() {
		// A new task per call because an AsyncTask instance can run only once; overlapping calls
		// from retry and onRestart each draw their own result.
		AuditDetailAsyncTask asyncTask = new AuditDetailAsyncTask();
		asyncTask.execute();
	}

	/**
	 * 异步加载审批详情
	 */
	private class AuditDetailAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return loadAuditDetail();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any code other than 0, 1 and 3 shows the failure state, for example 2, 4 and 6, or a
			// server returnStatus of 5.
			switch (result) {
			case 0:
				showAuditDetail();
				loadStatusSuccess();
				break;
			case 1:
				loadStatusNoData();
				break;
			case 3:
				loadStatusNoNet();
				break;
			default:
				loadStatusFail();
				break;
			}
		}
	}

	/**
	 * 加载审批标题信息、审批记录和表单内容
	 * 
	 * @return 0 成功，1 没有数据，2 数据异常，3 没有网络，4 连接失败，6 连接超时
	 */
	private int loadAuditDetail() {
		String companyId = PreferencesUtil.getString(context, "companyId", "0");
		String userId = PreferencesUtil.getString(context, "userId", "0");
		try {
			StringBuffer params = new StringBuffer("");
			params.append("auditRecordsId=").append(auditRecordsId);
			params.append("&companyId=").append(companyId);
			params.append("&userId=").append(userId);
			// First request: the header record and the opinions. A transport code or a non-zero
			// returnStatus ends the load before the second request is sent.
			String result = HttpService.httpGet(context, "/ymcrmapi/json/project-data/audit!getauditDetailTitle", params.toString());
			// This local status shadows the status field, which is why the field is written as
			// this.status below.
			int status = getHttpStatus(result);
			if (status != 0) {
				return status;
			}
			JSONObject jsonObject = new JSONObject(result);
			int returnStatus = jsonObject.getInt("returnStatus");
			if (returnStatus != 0) {
				return returnStatus;
			}
			auditRecords = jsonObject.getJSONObject("auditRecords");
			auditOpinions = jsonObject.getJSONArray("auditOpinions");

			params = new StringBuffer("");
			params.append("auditRecordsId=").append(auditRecordsId);
			params.append("&companyId=").append(companyId);
			// Second request: the form's column groups, sent without the user id.
			result = HttpService.httpGet(context, "/ymcrmapi/json/project-data/audit!getAuditDetail", params.toString());
			status = getHttpStatus(result);
			if (status != 0) {
				return status;
			}
			jsonObject = new JSONObject(result);
			returnStatus = jsonObject.getInt("returnStatus");
			if (returnStatus != 0) {
				return returnStatus;
			}
			columnGroups = jsonObject.getJSONArray("columnGroups");

			// Status and ids are copied only after both requests succeed, but auditRecords and
			// auditOpinions were already replaced by the first request.
			this.status = auditRecords.getString("auditStatus");
			this.auditSettingsId = auditRecords.getLong("auditSettingsId");
			this.auditSettingsItemId = auditRecords.getLong("auditSettingsItemId");
			// get(...).toString() gives the same text whether the value is a number or a string,
			// for comparing with the stored userId.
			this.auditUserId = auditRecords.get("auditUserId").toString();
			return 0;
		} catch (Exception e) {
			// A parse error, a missing key or a null response all end here as code 2.
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * HttpService.httpGet 以 "3" "4" "6" 代替内容返回错误，非200时返回 ""
	 */
	private int getHttpStatus(String result) {
		// An empty body counts as 4. Any text other than "3", "4", "6" or "" is treated as a body
		// to parse, giving 0.
		if (result.equals(String.valueOf(3))) {
			return 3;
		} else if (result.equals(String.valueOf(4))) {
			return 4;
		} else if (result.equals(String.valueOf(6))) {
			return 6;
		} else if (result.equals("")) {
			return 4;
		}
		return 0;
	}

	private void showAuditDetail() {
		// Rendering stops at the first bad or missing key, but the button decision after the try
		// still runs.
		try {
			StringBuffer title = new StringBuffer("");
			title.append(auditRecords.getString("requestUserName")).append("的").append(auditRecords.getString("formType"));
			audit_detail_title.setText(title.toString());
			audit_detail_create_date.setText(auditRecords.getString("createDate"));
			audit_detail_settings_name.setText("审批流程：" + auditRecords.getString("auditSettingsName"));
			audit_detail_auditable_user.setText("审批人：" + auditRecords.getString("auditableUserName"));
			audit_detail_status.setText(getStatusText(status));
			audit_detail_status.setTextColor(getStatusColor(status));

			// 表单内容
			new DynamicDetailEntity().getAuditDetailViews(getLayoutInflater(), audit_detail_fields, columnGroups);

			// 审批记录
			audit_detail_records.removeAllViews();
			// This is 10 dp in pixels, truncated, for example 20 px at density 2.0. The records
			// container was emptied first because onRestart and retry redraw into it.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < auditOpinions.length(); i++) {
				JSONObject opinion = auditOpinions.getJSONObject(i);
				String opinionStatus = opinion.getString("auditStatus");
				TextView record = new TextView(context);
				record.setPadding(padding, padding, padding, padding);
				StringBuffer sb = new StringBuffer("");
				// Each row shows the user name, status text and date, then the opinion on a second
				// line. An unknown status adds an empty string.
				sb.append(opinion.getString("auditUserName")).append("  ").append(getStatusText(opinionStatus));
				sb.append("  ").append(opinion.getString("auditDate"));
				sb.append("\n").append("意见：").append(opinion.getString("auditOpinion"));
				record.setText(sb.toString());
				record.setTextColor(Color.parseColor("#333333"));
				audit_detail_records.addView(record);
			}
			if (auditOpinions.length() == 0) {
				TextView record = new TextView(context);
				record.setPadding(padding, padding, padding, padding);
				record.setText("暂无审批记录");
				record.setTextColor(Color.parseColor("#999999"));
				audit_detail_records.addView(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 待我审批的申请才能同意或驳回
		String userId = PreferencesUtil.getString(context, "userId", "0");
		boolean isPending = "audit".equals(status) || "noAudit".equals(status);
		// Example: flag "receive", status "noAudit", and stored userId "12" equal to auditUserId
		// "12" shows the buttons. The same record with status "pass", or opened with flag
		// "submit", hides them.
		if ("receive".equals(flag) && isPending && userId.equals(auditUserId)) {
			audit_detail_buttons.setVisibility(View.VISIBLE);
		} else {
			audit_detail_buttons.setVisibility(View.GONE);
		}
	}

	/**
	 * audit and noAudit share the pending text; anything else, including null, gives an empty
	 * string.
	 */
	private String getStatusText(String status) {
		if ("audit".equals(status) || "noAudit".equals(status)) {
			return "待审批";
		} else if ("pass".equals(status)) {
			return "已通过";
		} else if ("refuse".equals(status)) {
			return "已拒绝";
		}
		return "";
	}

	/**
	 * Only pass and refuse have their own colors; pending, null and unknown statuses all get the
	 * last one.
	 */
	private int getStatusColor(String status) {
		if ("pass".equals(status)) {
			return Color.parseColor("#999999");
		} else if ("refuse".equals(status)) {
			return Color.parseColor("#f05536");
		}
		return Color.parseColor("#4488ff");
	}
}
