/*
 * Lets the user reject an audit record with a written reason and, when the flow has a next step,
 * pick an auditor for it. On start, the record, settings item and settings ids are read from the
 * intent, and AuditSettingsItemAsyncTask calls getDate off the main thread to fetch the current
 * settings item and the id of the next one. The returned status code either shows the auditor row
 * or closes the screen with an error. Submitting runs saveAuditRecords in
 * SaveAuditRecordsAsyncTask behind a wait dialog and maps its status code to a toast, opening the
 * audit list on success.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.relation.RelationAuditUsersActivity;
import com.crm.custom.dialog.WaitDialog;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AuditRefuseActivity extends Activity {

	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	private EditText audit_refuse_reason; // 拒绝理由
	private String auditStatus; // 审核状态
	/**
	 * Current step of the flow; getDate only sends a request when it is above 0.
	 */
	private long auditSettingsItemId; // 流程条目ID
	private WaitDialog waitDialog;
	/**
	 * auditSettingsItemIdNext is filled by getDate from the fetched item and is sent only when an
	 * auditor has been chosen.
	 */
	private long auditRecordsId, auditSettingsId, auditSettingsItemIdNext;
	private JSONObject jsonData; // 记录
	private RelativeLayout auditRefusePersonal; // 审核人
	private TextView auditRefusePersonalValue; // 审核人
	/**
	 * Stays empty unless an auditor is picked, and that decides whether saveAuditRecords sends the
	 * next-step fields.
	 */
	private String auditUserId = ""; // 审核人ID
	private AuditRefuseActivity context;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_refuse_apply);
		initView();
	}

	private void initView() {
		context = this;
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);
		titleText.setText("拒绝申请");
		titleRightButton.setText("提交");
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);

		audit_refuse_reason = (EditText) findViewById(R.id.audit_refuse_reason);
		auditRefusePersonal = (RelativeLayout) findViewById(R.id.auditRefusePersonal);
		// Hidden until the settings item loads with status 0, so an auditor can only be picked
		// once the next step id is known.
		auditRefusePersonal.setVisibility(View.GONE);
		auditRefusePersonalValue = (TextView) findViewById(R.id.auditRefusePersonalValue);

		auditRefusePersonal.setOnClickListener(clickListener);

		Intent intent = getIntent();
		auditStatus = intent.getStringExtra("auditStatus");
		auditRecordsId = intent.getLongExtra("auditRecordsId", 0);
		auditSettingsItemId = intent.getLongExtra("auditSettingsItemId", 0);
		auditSettingsId = intent.getLongExtra("auditSettingsId", 0);
		new AuditSettingsItemAsyncTask().execute();
	}

	/** 监听组 **/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				// An empty reason blocks the save; any non-empty text, even spaces, is accepted.
				if (audit_refuse_reason.getText().toString().equals("")) {
					Toast.makeText(AuditRefuseActivity.this, "请输入拒绝理由!", Toast.LENGTH_LONG).show();
				} else {
					// Kept in a field because SaveAuditRecordsAsyncTask dismisses it when the save
					// ends.
					waitDialog = new WaitDialog(AuditRefuseActivity.this);
					waitDialog.create("保存中");
					waitDialog.show();
					SaveAuditRecordsAsyncTask saveAuditRecordsAsyncTask = new SaveAuditRecordsAsyncTask();
					saveAuditRecordsAsyncTask.execute();
				}
				break;
			case R.id.auditRefusePersonal:
				Intent intent = new Intent();
				intent.putExtra("auditRecordsId", "0");
				intent.putExtra("auditSettingsId", String.valueOf(auditSettingsId));
				intent.setClass(getApplicationContext(), RelationAuditUsersActivity.class);
				startActivityForResult(intent, 8888);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 保存审核拒绝记录
	 */
	private int saveAuditRecords() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		long groupId = PreferencesUtil.getLong(context, "groupId", 0L);
		long userId = PreferencesUtil.getLong(context, "userId", 0L);
		// Starts at 2, so any exception while building or sending the request is reported as
		// status 2, the data-error toast.
		int i = 2;
		try {
			String isFinal = "false";
			paramsMap.put("userId", userId);
			paramsMap.put("auditRecordsId", auditRecordsId);
			paramsMap.put("auditStatus", auditStatus);
			paramsMap.put("auditOpinion", audit_refuse_reason.getText().toString());

			// With an auditor chosen, the request also carries the next step id, the auditor and
			// the group, and isFinal becomes "true"; without one, isFinal stays "false" and only
			// the opinion is saved.
			if (auditUserId != "") {
				paramsMap.put("auditSettingsItemId", auditSettingsItemIdNext);
				paramsMap.put("auditUserId", auditUserId);
				paramsMap.put("groupId", groupId);
				isFinal = "true";
			}
			paramsMap.put("isFinal", isFinal);
			JSONObject jsonObject = new JSONObject(paramsMap);
			String parameterTxt = jsonObject.toString();
			// The service's status code becomes the result that
			// SaveAuditRecordsAsyncTask.onPostExecute maps to a toast.
			i = WebService.transportCall(context, "urn:http.service.crm.ebizwindow.com", "saveAuditRecords", "/crm-portlet/api/axis/Plugin_CRM_AuditRecordsService", parameterTxt);
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 8888 with result code 8889 stores the picked auditor; any other result
		// keeps the previous choice.
		if (requestCode == 8888 && resultCode == 8889) {
			String auditUserName = data.getStringExtra("auditUserName");
			auditUserId = data.getStringExtra("auditUserId");
			auditRefusePersonalValue.setText(auditUserName);
		}
	}

	private int getDate() {
		int re = 0;
		try {
			// Without a positive item id no request is made and 2 is returned, which closes the
			// screen.
			if (auditSettingsItemId > 0) {
				String url = "/ymcrmapi/json/project-data/audit!getAuditSettingsItem";
				StringBuffer params = new StringBuffer("");
				params.append("auditSettingsItemId=").append(auditSettingsItemId); // id
				String json = HttpService.httpGet(context, url, params.toString());
				// Replies longer than one character are parsed as JSON, and a one-character reply
				// is read as a bare status code. Example: a reply of "3" gives 3, so onPostExecute
				// shows the native connection error and finishes; any other single character
				// besides "4" or "6" leaves 0.
				if (json.length() > 1) {
					JSONObject jsonObject = new JSONObject(json);
					int result = jsonObject.getInt("returnStatus");
					// A returnStatus of 0 stores the item and its auditSettingsItemId as the next
					// step; any other value becomes the result, so 1 makes the auditor row
					// invisible and unlisted values change nothing.
					if (result == 0) {
						jsonData = jsonObject.getJSONObject("auditSettingsItem");
						auditSettingsItemIdNext = jsonData.getLong("auditSettingsItemId");
					} else {
						re = result;
					}
				} else if (json.equals(String.valueOf(4))) {
					re = 4;
				} else if (json.equals(String.valueOf(3))) {
					re = 3;
				} else if (json.equals(String.valueOf(6))) {
					re = 6;
				}
			} else {
				re = 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			re = 2;
		}
		return re;
	}

	private class AuditSettingsItemAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getDate();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Status 0 shows the auditor row, and 1 makes it invisible while keeping its space.
			// Statuses 2, 3, 4 and 6 show the matching error and close the screen, and other
			// values leave the row gone.
			switch (result) {
			case 0: /* success */
				auditRefusePersonal.setVisibility(View.VISIBLE);
				break;
			case 1:
				auditRefusePersonal.setVisibility(View.INVISIBLE);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_EXCEPTION, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_TIMEOUT, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class SaveAuditRecordsAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@SuppressLint("InflateParams")
		@Override
		protected void onPreExecute() {
			AlertDialog.Builder builder = new AlertDialog.Builder(AuditRefuseActivity.this);
			View v = LayoutInflater.from(AuditRefuseActivity.this).inflate(R.layout.tips, null);
			builder.setView(v);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return saveAuditRecords();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed before any branch, so the dialog closes on failure as well.
			waitDialog.dismiss();
			switch (result) {
			// On success the audit list opens on tab "1" with the receive fragment flagged to
			// refresh, and this screen finishes; a failure only shows a toast and keeps the typed
			// reason for another try.
			case 0: /* success */
				SignInListActivity.httpStatus = 0;
				Toast.makeText(AuditRefuseActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AuditRefuseActivity.this, AuditListActivity.class);
				intent.putExtra("defaultSelected", "1");
				startActivity(intent);
				AuditListReceiveFragment.IsReFresh = true;
				finish();
				break;
			case 2:
				Toast.makeText(AuditRefuseActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(AuditRefuseActivity.this, R.string.native_conn_error, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(AuditRefuseActivity.this, R.string.server_conn_error, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(AuditRefuseActivity.this, R.string.connect_timeout, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
