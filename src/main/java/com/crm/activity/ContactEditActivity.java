/*
 * Editing form for a contact. It loads the contact's column layout with groupType 3 and renders it
 * as editable fields. The user can pick a related customer or parent contact in other screens, and
 * the validated values are then sent through WebService.transportCall. One ContactAsyncTask class
 * serves both loading and saving: the doInternet field, set before each execute, chooses which
 * before, work and after methods run. A successful save sets ContactListActivity.isLoadAgain.
 */
package com.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.activity.relation.RelationContactListActivity;
import com.crm.activity.relation.RelationCustomerListActivity;
import com.crm.custom.dialog.WaitDialog;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.ColumnGroup;
import com.crm.model.ReturnModel;
import com.crm.utils.DynamicEditEntity;
import com.crm.utils.FormFactory;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.ValidatorForm;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人编辑
 */
public class ContactEditActivity extends BaseActivity {

	/**
	 * The two doInternet modes. They are compared with equals, so their text only has to differ.
	 */
	private static final String DO_INTERNET_LOAD_ENTITY = "DO_INTERNET_LOAD_ENTITY";// 加载数据

	private static final String DO_INTERNET_SAVE_ENTITY = "DO_INTERNET_SAVE_ENTITY";// 保存数据

	/**
	 * One request code serves both relation pickers; relationPK tells onActivityResult which field
	 * the answer belongs to.
	 */
	private static final int RESQUESTCODE = 1;

	private List<ColumnGroup> columnGroups;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_edit);
		initLoadStatus();
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with code 2 and non-null data are used. Null extras become "", which blanks
		// both fields. Example: picking a customer writes entityId into contact_customerId and
		// entityName into contact_customerIdName.
		if (requestCode == RESQUESTCODE) {
			if (data != null) {
				if (resultCode == 2) {
					String entityId = data.getStringExtra("entityId");
					String entityName = data.getStringExtra("entityName");
					if (entityId == null) {
						entityId = "";
					}
					if (entityName == null) {
						entityName = "";
					}
					// relationPK holds the id of the name field whose picker was opened; it is set
					// in onClickListener just before startActivityForResult.
					switch (relationPK) {
					// 客户
					case R.id.contact_customerIdName:
						EditText contact_customerId = (EditText) findViewById(R.id.contact_customerId);
						EditText contact_customerIdName = (EditText) findViewById(R.id.contact_customerIdName);
						contact_customerId.setText(entityId);
						contact_customerIdName.setText(entityName);
						break;
					// 上联系人
					case R.id.contact_upContactIdName:
						EditText contact_upContactId = (EditText) findViewById(R.id.contact_upContactId);
						EditText contact_upContactIdName = (EditText) findViewById(R.id.contact_upContactIdName);
						contact_upContactId.setText(entityId);
						contact_upContactIdName.setText(entityName);
						break;
					}

				}
			}
		}

	}

	private TextView title_bar_left_button = null;
	private TextView title_bar_right_button = null;
	private TextView filter_text = null;
	private LinearLayout content = null;
	private long contactId = 0;
	/**
	 * -1 until a relation picker has been opened.
	 */
	private int relationPK = -1;
	/**
	 * Read in all three task phases, so it must not change while a task runs. entitySave sets it
	 * to save mode before starting the save task.
	 */
	private String doInternet = null;
	private WaitDialog waitDialog = null;
	/**
	 * Built on the main thread by entitySave and taken by entitySaving on the worker thread.
	 */
	private String saveInfo = null;
	private ContactAsyncTask asyncTask;
	private Context context = null;

	private void initView() {
		context = this;
		contactId = getIntent().getLongExtra("contactId", 0);
		title_bar_left_button = (TextView) findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setOnClickListener(onClickListener);
		// Save stays unclickable until the first task finishes, so it cannot run before
		// columnGroups has been loaded.
		title_bar_right_button.setClickable(false);
		title_bar_right_button.setText("保存");
		filter_text = (TextView) findViewById(R.id.filter_text);
		filter_text.setText("客户新建");
		content = (LinearLayout) findViewById(R.id.content);

		doInternet = DO_INTERNET_LOAD_ENTITY;

		// load_again uses the shared listener, whose case starts a new load task.
		load_again.setOnClickListener(onClickListener);

		asyncTask = new ContactAsyncTask();
		asyncTask.execute(false, false);
	}

	/**
	 * 加载实体数据
	 * 
	 * @return
	 */
	private int entityLoading() {
		String url = "/ymcrmapi/system-common/loadColumns";
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		StringBuffer params = new StringBuffer("");
		params.append("companyId=").append(companyId);
		params.append("&tableName=").append("CRM_Contact");
		// Example with companyId 7 and contactId 42:
		// "companyId=7&tableName=CRM_Contact&groupType=3&entityId=42".
		params.append("&groupType=").append(3);
		params.append("&entityId=").append(contactId);

		ReturnModel returnModel = HttpService.doGet(context, url,
				params.toString());
		// The transport status is returned as is if it is non-zero. On a JSON error the
		// exception status 2 is returned.
		int returnStatus = returnModel.getReturnStatus();
		try {
			if (returnStatus == 0) {
				JSONObject jsonObject = new JSONObject(returnModel.getJson());
				returnStatus = jsonObject.getInt("returnStatus");
				if (returnStatus == 0) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("values");
					if (columnGroups == null) {
						columnGroups = new ArrayList<ColumnGroup>();
					} else {
						columnGroups.clear();
					}
					// The same groups are later passed to ValidatorForm and
					// FormFactory.getParameters when saving.
					columnGroups.addAll(FormFactory.fzData(jsonArray));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			returnStatus = 2;
		}

		return returnStatus;

	}

	private void afterLoading(int status) {
		// Status 0 renders the form. Status 1 flags the list for reload and closes the screen, and
		// status 3 closes it too. Status 2 and any other code show the fail view, whose load_again
		// button retries.
		if (status == 0) {
			DynamicEditEntity dynamicEditEntity = new DynamicEditEntity(this,
					onClickListener);
			// The listener is passed in so that clicks on the fields this builds reach
			// onClickListener. Its relation cases match the contact_customerIdName and
			// contact_upContactIdName ids.
			dynamicEditEntity.getContactView(content, columnGroups);
			loadStatusSuccess();
		} else if (status == 1) {
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_NO_DATA,
					Toast.LENGTH_SHORT).show();
			ContactListActivity.isLoadAgain = true;
			finish();
		} else if (status == 3) {
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (status == 2) {
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_EXCEPTION,
					Toast.LENGTH_SHORT).show();
			loadStatusFail();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_EXCEPTION,
					Toast.LENGTH_SHORT).show();
			loadStatusFail();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:// 返回
				onBackPressed();
				break;

			case R.id.title_bar_right_button:// 保存
				entitySave();

				break;

			// 客户关系
			case R.id.contact_customerIdName:
				// Records which field should receive the picker's result in onActivityResult.
				relationPK = R.id.contact_customerIdName;
				Intent intent = new Intent(getApplicationContext(),
						RelationCustomerListActivity.class);
				startActivityForResult(intent, RESQUESTCODE);
				break;
			// 上联系人
			case R.id.contact_upContactIdName:
				relationPK = R.id.contact_upContactIdName;
				Intent intent2 = new Intent(getApplicationContext(),
						RelationContactListActivity.class);
				startActivityForResult(intent2, RESQUESTCODE);
				break;

			case R.id.load_again:
				// AsyncTask 只能执行一次，重新加载时需新建
				asyncTask = new ContactAsyncTask();
				asyncTask.execute(false, false);
				break;

			}
		}
	};

	/**
	 * 数据保存
	 */
	private void entitySave() {

		try {
			// A null or empty message means every field passed. Otherwise the message is shown as
			// a toast and nothing is sent. The "contact_" prefix matches the field ids used here
			// and in onActivityResult.
			String msg = ValidatorForm.validatorForms(ContactEditActivity.this,
					columnGroups, "contact_");
			if (msg == null || msg.equals("")) {
				// saveInfo carries the form's values as the opportunity save builds them.
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// userId and companyId go in as numbers, while contactId and groupId go in as
				// strings. For example, contactId 42 is sent as "42".
				paramsMap.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				paramsMap.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
				paramsMap.put("contactId", String.valueOf(contactId));
				paramsMap.put("groupId", String.valueOf(PreferencesUtil.getLong(context, "groupId", 0)));
				paramsMap.put("values", FormFactory.getParameters(this, columnGroups, "contact_"));
				saveInfo = new JSONObject(paramsMap).toString();
				// The mode is switched only after saveInfo is built, so an exception above leaves
				// the task mode unchanged.
				doInternet = DO_INTERNET_SAVE_ENTITY;
				// A fresh task for each save, since an AsyncTask instance can execute only once.
				ContactAsyncTask asyncTask = new ContactAsyncTask();

				asyncTask.execute(false, false);
			} else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TVG", e.toString());
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void beforeSaving() {
		// The dialog is created on first use and reused for later saves.
		if (waitDialog == null) {
			waitDialog = new WaitDialog(this);
			waitDialog.create("保存中");
		}
		waitDialog.show();
	}

	/**
	 * saveInfo is read once and cleared, so one value is never sent twice. entitySave sets it.
	 */
	private int entitySaving() {
		String nameSpace = "urn:http.service.crm.ebizwindow.com";
		String methodName = "saveContact";
		String endPoint = "/crm-portlet/api/axis/Plugin_CRM_ContactService";
		// The value is taken into a local and the field cleared before the call, so a later save
		// must rebuild saveInfo through entitySave.
		String parameters = saveInfo;
		saveInfo = null;
		return WebService.transportCall(context, nameSpace, methodName,
				endPoint, parameters);

	}

	private void afterSaving(int p) {
		// The dialog is dismissed before any outcome is reported, whether the save succeeded or
		// failed.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		if (p == 0) {
			// A 0 result flags the contact list to reload and closes the screen. Codes 3, 4 and
			// other failures keep the form open for retry, while a timeout (6) closes it.
			ContactListActivity.isLoadAgain = true;
			Toast.makeText(this,
					getResources().getString(R.string.save_success),
					Toast.LENGTH_LONG).show();
			finish();
		} else if (p == 3) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR),
					Toast.LENGTH_LONG).show();
		} else if (p == 4) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR),
					Toast.LENGTH_LONG).show();
		} else if (p == 6) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_TIMEOUT),
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_LONG).show();
		}
	}

	private class ContactAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			Log.i("TVG", doInternet);
			// Load mode shows the loading view, and save mode shows the wait dialog.
			if (doInternet.equals(DO_INTERNET_LOAD_ENTITY)) {
				loadStatusLoading();
			} else if (doInternet.equals(DO_INTERNET_SAVE_ENTITY)) {
				beforeSaving();
			}
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			if (doInternet.equals(DO_INTERNET_LOAD_ENTITY)) {
				return entityLoading();
			} else if (doInternet.equals(DO_INTERNET_SAVE_ENTITY)) {
				return entitySaving();
			}
			// Reached only if doInternet matches neither mode.
			return null;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-enables save after any task finishes, whether it succeeded or failed.
			title_bar_right_button.setClickable(true);
			if (doInternet.equals(DO_INTERNET_LOAD_ENTITY)) {
				afterLoading(result);
			} else if (doInternet.equals(DO_INTERNET_SAVE_ENTITY)) {
				Log.i("TVG", "result = " + result);
				afterSaving(result);
			}
		}
	}
}
