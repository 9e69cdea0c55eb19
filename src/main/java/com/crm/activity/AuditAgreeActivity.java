/*
 * Screen where an auditor approves an audit record with a written reason and, when the audit flow
 * has another step, picks the next auditor. On creation it reads the record and settings ids from
 * the launching Intent and runs AuditSettingsItemAsyncTask, whose status from getDate decides
 * whether the next-auditor row is shown and sets flag. Tapping that row opens
 * RelationAuditUsersActivity, and onActivityResult stores the chosen auditUserId. Submitting
 * validates the input, shows a wait dialog and runs SaveAuditRecordsAsyncTask, which sends the
 * record through WebService and, on status 0, reopens the audit list and finishes.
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

/**
 * 同意审核
 */
public class AuditAgreeActivity extends Activity {
	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	private EditText audit_agree_reason;
	private RelativeLayout auditAgreePersonal;
	private JSONObject jsonData;
	private AuditAgreeActivity context;
	private WaitDialog waitDialog;
	/**
	 * Empty until onActivityResult stores the id picked in RelationAuditUsersActivity;
	 * saveAuditRecords checks it to decide whether next-step fields are sent.
	 */
	private String auditUserId = "";
	private String auditStatus;
	private long auditRecordsId;// 审核记录编号
	private long auditSettingsId;// 审核设置编号
	private long auditSettingsItemId;// 当前审核设置项编号
	/**
	 * Filled by getDate from the fetched settings item and sent only together with a picked
	 * auditor.
	 */
	private long auditSettingsItemIdNext;// 下一审核设置项编号
	/**
	 * True means no next auditor is required; it starts true, so a submit made before the settings
	 * lookup finishes does not ask for an auditor.
	 */
	private boolean flag=true;
	private TextView auditAgreePersonalValue;

	

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar flag exists only from API 19, so older devices skip it; it is
        // set before the content view is inflated.
        if (Build.VERSION.SDK_INT >= 19) { 
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_agree_apply);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		context = this;
		// 标题栏
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);

		titleText.setText("同意");
		titleRightButton.setText("提交");
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
		// 下一步审核人
		audit_agree_reason = (EditText) findViewById(R.id.audit_agree_reason);
		auditAgreePersonal = (RelativeLayout) findViewById(R.id.auditAgreePersonal);
		auditAgreePersonalValue = (TextView) findViewById(R.id.auditAgreePersonalValue);
		auditAgreePersonal.setOnClickListener(clickListener);
		Intent intent = getIntent();

		this.auditStatus = intent.getStringExtra("auditStatus");// 审核状态
		this.auditRecordsId = intent.getLongExtra("auditRecordsId", 0);// 审核记录编号
		this.auditSettingsItemId = intent.getLongExtra("auditSettingsItemId",
				0);// 当前审核设置项编号
		this.auditSettingsId = intent.getLongExtra("auditSettingsId", 0);
		// The lookup result toggles the next-auditor row and flag in onPostExecute; the two
		// boolean arguments are not read by doInBackground.
		AuditSettingsItemAsyncTask auditSettingsItemTask=new AuditSettingsItemAsyncTask();
		auditSettingsItemTask.execute(false,false);
	

	}

	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				// The reason is required in every case; the auditor check below applies only when
				// the lookup set flag to false.
				if (audit_agree_reason.getText().toString().equals("")) {
					Toast.makeText(AuditAgreeActivity.this, "请输入同意理由!",
							Toast.LENGTH_LONG).show();
				} else {
					if(!flag){
						if(auditAgreePersonalValue.getText().toString().equals("")){
							Toast.makeText(AuditAgreeActivity.this, "请选择下一位审核人!",
									Toast.LENGTH_LONG).show();
						}else{
							waitDialog = new WaitDialog(AuditAgreeActivity.this);
							waitDialog.create("保存中");
							waitDialog.show();
							SaveAuditRecordsAsyncTask sa=new SaveAuditRecordsAsyncTask();
							sa.execute();
						}
					}else{
						
						waitDialog = new WaitDialog(AuditAgreeActivity.this);
						waitDialog.create("保存中");
						waitDialog.show();
						SaveAuditRecordsAsyncTask sa=new SaveAuditRecordsAsyncTask();
						sa.execute();
					}
					
				}
				break;
			case R.id.auditAgreePersonal:
				Intent intent = new Intent();
				// The picker answers with request code 8888 and result code 8889, which
				// onActivityResult checks before reading the chosen user.
				intent.putExtra("auditRecordsId", "0");
				intent.putExtra("auditSettingsId", String.valueOf(auditSettingsId));
				intent.setClass(getApplicationContext(),
						RelationAuditUsersActivity.class);
				startActivityForResult(intent, 8888);

			}

		}

	};
	private class SaveAuditRecordsAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			AlertDialog.Builder builder = new AlertDialog.Builder(AuditAgreeActivity.this);
			final View v = LayoutInflater.from(AuditAgreeActivity.this).inflate(
					R.layout.tips, null);
			builder.setView(v);
		}
	
		@Override
		protected Integer doInBackground(Object... arg0) {
			int status = saveAuditRecords();
			return status;
		}
	
		/**
		 * 更新UI
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			// The wait dialog is dismissed before the switch, so codes with no case, such as 1 or
			// 5, close it silently.
			waitDialog.dismiss();
			switch (result) {
			case 0:
				// On success the shared status field is reset, the list opens on the tab selected
				// by "1", and the receive fragment is flagged to reload.
				SignInListActivity.httpStatus = 0;
				Toast.makeText(AuditAgreeActivity.this, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AuditAgreeActivity.this,AuditListActivity.class);
				intent.putExtra("defaultSelected", "1");
				startActivity(intent);
				AuditListReceiveFragment.IsReFresh = true;
				finish();
	
				break;
			case 2:
				Toast.makeText(AuditAgreeActivity.this, R.string.data_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(AuditAgreeActivity.this,
						R.string.native_conn_error, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(AuditAgreeActivity.this,
						R.string.server_conn_error, Toast.LENGTH_SHORT).show();
				break;
	
			case 6:
				Toast.makeText(AuditAgreeActivity.this,
						R.string.connect_timeout, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	
	}
	private class AuditSettingsItemAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected Integer doInBackground(Object... arg0) {
			int status = getDate();
			return status;
		}
	
		/**
		 * 更新UI
		 */
		@Override
		protected void onPostExecute(final Integer result) {	
			switch (result) {
			case 0:
				// Status 0 means a next settings item exists, so an auditor must be chosen before
				// saving.
				auditAgreePersonal.setVisibility(android.view.View.VISIBLE);
				flag=false;
				break;
			case 1:
				// A nonzero returnStatus from the server other than 2, 3, 4 or 6 lands in the
				// default branch and changes nothing; only 1 hides the row.
				auditAgreePersonal.setVisibility(android.view.View.GONE);
				flag=true;
				break;
			case 2:
				Toast.makeText(
						getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_EXCEPTION,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				Toast.makeText(
						getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 4:
				Toast.makeText(
						getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_TIMEOUT,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 保存审核记录
	 */
	private int saveAuditRecords() {
		// Starts at 2 so any exception swallowed below yields the data_error toast in
		// onPostExecute.
		int status = 2;
		Map<String, Object> params = new HashMap<String, Object>();
		long groupId = PreferencesUtil.getLong(context,
				"groupId", 0L);
		long userId = PreferencesUtil.getLong(context,
				"userId", 0L);
		try {

			String isFinal = "false";
			params.put("userId", userId);
			params.put("auditRecordsId", this.auditRecordsId);
			params.put("auditStatus", this.auditStatus);
			params.put("auditOpinion", audit_agree_reason.getText().toString());
			// Once a next auditor has been stored, the next settings item id, auditor and group
			// are added and isFinal is sent as "true"; otherwise only the opinion and status go
			// out with isFinal "false".
			if (auditUserId != "") {
				params.put("auditSettingsItemId", this.auditSettingsItemIdNext);
				params.put("auditUserId", this.auditUserId);
				params.put("groupId",groupId);
				isFinal = "true";
			}

			params.put("isFinal", isFinal);
			JSONObject jsonObject = new JSONObject(params);
			String parameter = jsonObject.toString();

			status = WebService.transportCall(context,
					"urn:http.service.crm.ebizwindow.com",
					"saveAuditRecords",
					"/crm-portlet/api/axis/Plugin_CRM_AuditRecordsService",
					parameter);
		} catch (Exception ex) {}
		return status;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the picker with Back, keeps the previous choice and
		// label.
		if (requestCode == 8888 && resultCode == 8889) {
			String auditUserName = data.getStringExtra("auditUserName");
			auditUserId = data.getStringExtra("auditUserId");
			auditAgreePersonalValue.setText(auditUserName);
	
		}
	}

	/**
	 * 获取下一审核设置项
	 */
	private int getDate() {
		// Returned as is when the reply is a single character other than "3", "4" or "6", which
		// leaves the next-auditor row shown.
		int status = 0;
		try {
			// Without a current settings item id the method returns 2, which makes the caller show
			// an error and finish the screen.
			if (this.auditSettingsItemId > 0) {
				String url = "/ymcrmapi/json/project-data/audit!getAuditSettingsItem";
				StringBuffer params = new StringBuffer("");
				params.append("auditSettingsItemId=").append(this.auditSettingsItemId);
				final String jsonText = HttpService.httpGet(context, url, params.toString());
				// Replies of one character are treated as HttpService status codes rather than
				// JSON, e.g. "4" maps to status 4, the server connection error.
				if (jsonText.length() > 1) {
					JSONObject jsonObject = new JSONObject(jsonText);
					int result = jsonObject.getInt("returnStatus");
					// With returnStatus 0, the nested auditSettingsItem supplies the id that
					// becomes auditSettingsItemIdNext; any other returnStatus is passed through
					// unchanged.
					if (result == 0) {
						jsonData = jsonObject.getJSONObject("auditSettingsItem");
						this.auditSettingsItemIdNext = jsonData.getLong("auditSettingsItemId");
						status = result;
					} else {
						status = result;
					}
				} else if (jsonText.equals(String.valueOf(4))) {
					status = 4;
				} else if (jsonText.equals(String.valueOf(3))) {
					status = 3;
				} else if (jsonText.equals(String.valueOf(6))) {
					status = 6;
				}
			}else{
				return 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed JSON reply is reported as 2, the same exception status the caller uses
			// to close the screen.
			return 2;
		}
		return status;
	}

}
