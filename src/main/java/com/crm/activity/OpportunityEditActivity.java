/*
 * An Android screen for editing an opportunity record, whose form fields come from the server.
 * onCreate wires the title bar and calls doLoad, which fetches column groups on a worker thread
 * and hands a status code to the main-thread handler. On success, the handler builds the form with
 * DynamicEditEntity and enables the save button. Lookup fields open relation list screens, and
 * onActivityResult copies the picked name and id back into the form. Saving validates, posts the
 * form values from another worker thread, then sets reload flags and closes.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.crm.model.Parameter;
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

public class OpportunityEditActivity extends BaseActivity {

	private static final int HANDLER_WHAT_LOAD_DATA = 0;
	private static final int HANDLER_WHAT_SAVE_DATA = 1;
	/**
	 * The same request code is used for every lookup launch, so pkName is what tells the results
	 * apart.
	 */
	private static final int REQUESTCODE = 1;

	private Handler handler;
	// 监听事件
	private View.OnClickListener onClickListener;
	private View title_bar_left_button = null;
	private TextView rightButton = null;
	// 屏幕的主体部分
	private LinearLayout content;
	// 保存结果的对话框
	private WaitDialog waitDialog;
	private TextView filter_text = null;
	private long opportunityId;
	private Context context = null;
	/**
	 * Holds the view id of the lookup field that launched the list screen. It is set in doList and
	 * read in onActivityResult.
	 */
	private int pkName;

	/**
	 * Written by the load thread, then read on the main thread by the handler, the validator and
	 * the save thread.
	 */
	private List<ColumnGroup> columnGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主页面
		setContentView(R.layout.entity_edit);

		initLoadStatus();

		// Must run before the listeners are attached below, or onClickListener would still be null
		// when passed to setOnClickListener.
		initEvent();
		context = this;
		content = (LinearLayout) findViewById(R.id.content);

		title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);

		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setText("保存");
		rightButton.setOnClickListener(onClickListener);
		// Save stays disabled until the form has been built from a successful load.
		rightButton.setClickable(false);
		load_again.setOnClickListener(onClickListener);

		filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText(getResources().getString(R.string.opportunity_edit));

		doLoad();
	}

	/**
	 * 加载数据
	 */
	private void doLoad() {
		// Disabling save again matters when retry reloads after an earlier failure.
		rightButton.setClickable(false);
		loadStatusLoading();

		Intent intent = getIntent();
		// A missing extra gives 0, and the handler treats only ids above 0 as an existing record.
		opportunityId = intent.getLongExtra("opportunityId", 0);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "/ymcrmapi/system-common/loadColumns";
				StringBuffer params = new StringBuffer("");
				long companyId = PreferencesUtil.getLong(context, "companyId", 0);
				// For companyId 5 and opportunityId 12, the query is
				// companyId=5&tableName=CRM_Opportunity&groupType=3&entityId=12.
				params.append("companyId=").append(companyId)
						.append("&tableName=").append("CRM_Opportunity")
						.append("&groupType=").append(3).append("&entityId=")
						.append(opportunityId);

				ReturnModel returnModel = HttpService.doGet(context, url,
						params.toString());
				int returnStatus = returnModel.getReturnStatus();
				// There are two status levels: first the transport status, then the returnStatus
				// inside the JSON body. A parse error is mapped to 2, which the handler shows as a
				// load failure with retry.
				if (returnStatus == 0) {
					try {
						JSONObject jsonObject = new JSONObject(returnModel
								.getJson());
						returnStatus = jsonObject.getInt("returnStatus");
						if (returnStatus == 0) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("values");
							// The list is reused and cleared rather than replaced, so a reload
							// does not keep stale groups.
							if (columnGroups == null) {
								columnGroups = new ArrayList<ColumnGroup>();
							} else {
								columnGroups.clear();
							}
							columnGroups.addAll(FormFactory.fzData(jsonArray));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						returnStatus = 2;
					}
				}

				// The UI can only be touched on the main thread, so the status is passed through
				// the handler as arg1.
				Message message = Message.obtain();
				message.what = HANDLER_WHAT_LOAD_DATA;
				message.arg1 = returnStatus;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 调用列表
	 * 
	 * @param flag
	 */
	private void doList(int flag) {
		Intent intent;
		switch (flag) {
		case R.id.opportunity_customerIdName:
			pkName = R.id.opportunity_customerIdName;
			intent = new Intent(this, RelationCustomerListActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;

		case R.id.opportunity_contactIdName:
			pkName = R.id.opportunity_contactIdName;
			intent = new Intent(this, RelationContactListActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the list screens is handled, and an empty or null entityId
		// leaves the form unchanged.
		switch (resultCode) {
		case 2: // 列表页返回的
			if (requestCode == REQUESTCODE) {
				String entityId = data.getStringExtra("entityId");
				String entityName = data.getStringExtra("entityName");
				if (entityId != null && !entityId.equals("")) {
					switch (pkName) {
					case R.id.opportunity_customerIdName:
						// The display name goes into the editable field, and the id goes into its
						// companion text view.
						EditText et = (EditText) findViewById(pkName);
						TextView tv = (TextView) findViewById(R.id.opportunity_customerId);
						et.setText(entityName);
						tv.setText(entityId);
						break;
					case R.id.opportunity_marketIdName:
						et = (EditText) findViewById(pkName);
						tv = (TextView) findViewById(R.id.opportunity_marketId);
						et.setText(entityName);
						tv.setText(entityId);
						break;
					case R.id.opportunity_contactIdName:
						et = (EditText) findViewById(pkName);
						tv = (TextView) findViewById(R.id.opportunity_contactId);
						et.setText(entityName);
						tv.setText(entityId);
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * 保存字段
	 */
	private void saveData() {
		try {
			String errorMessage = ValidatorForm.validatorForms(this,
					columnGroups, "opportunity_");
			// A non-empty message from the validator blocks the save and is shown as a toast.
			if (errorMessage != null && !errorMessage.equals("")) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog is created once and reused on later saves.
				if (waitDialog == null) {
					waitDialog = new WaitDialog(this);
					waitDialog.create("保存中");
				}
				waitDialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						List<Parameter> parameterList = FormFactory
								.getParameters(OpportunityEditActivity.this,
										columnGroups, "opportunity_");
						long userId = PreferencesUtil.getLong(context,
								"userId", 0);
						long companyId = PreferencesUtil.getLong(context,
								"companyId", 0);
						long groupId = PreferencesUtil.getLong(context,
								"groupId", 0);

						paramsMap.put("userId", userId);
						paramsMap.put("companyId", companyId);
						// opportunityId and groupId are sent as strings, while userId and
						// companyId stay as longs.
						paramsMap.put("opportunityId",
								String.valueOf(opportunityId));
						paramsMap.put("groupId", String.valueOf(groupId));
						paramsMap.put("values", parameterList);

						JSONObject jsonObject = new JSONObject(paramsMap);

						String namespace = "urn:http.service.crm.ebizwindow.com";
						String methodName = "saveOpportunity";
						String endPoint = "/crm-portlet/api/axis/Plugin_CRM_OpportunityService";

						// The integer returned here is the status that the handler maps to
						// success, deleted record, connection error or failure.
						int returnStatus = WebService.transportCall(context,
								namespace, methodName, endPoint,
								jsonObject.toString());

						Message message = Message.obtain();
						message.what = HANDLER_WHAT_SAVE_DATA;
						message.arg1 = returnStatus;
						handler.sendMessage(message);
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressLint("HandlerLeak")
	private void initEvent() {

		// Created during onCreate, so messages are handled on the main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_WHAT_LOAD_DATA:
					final int returnStatus = msg.arg1;
					// Status 0 builds the form. Status 1 means the record is gone, or there is no
					// data for a new record. Status 3 is a native connection error. Other values
					// show the retry view.
					if (returnStatus == 0) {
						DynamicEditEntity dee = new DynamicEditEntity(context,
								onClickListener);
						dee.getOpportunityView(content, columnGroups);
						rightButton.setClickable(true);
						loadStatusSuccess();
					} else if (returnStatus == 1) {
						if (opportunityId > 0) {
							Toast.makeText(getApplicationContext(),
									R.string.data_delete, Toast.LENGTH_SHORT)
									.show();
							// This static flag makes the detail screen refresh once this screen
							// closes.
							OpportunityDetailActivity.isReload = true;
						} else {
							Toast.makeText(
									getApplicationContext(),
									R.string.HttpRequestStatus_STATUS_NO_DATA,
									Toast.LENGTH_SHORT).show();
						}
						// Both status-1 cases close the editor, because there is nothing to edit.
						finish();
					} else if (returnStatus == 3) {
						Toast.makeText(
								getApplicationContext(),
								R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						loadStatusFail();
					}
					break;
				case HANDLER_WHAT_SAVE_DATA:
					// The wait dialog is dismissed before any outcome is shown.
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
					}

					int result = msg.arg1;
					if (result == 0) {
						// Only an existing record has a detail screen that needs refreshing; the
						// list is always flagged.
						if (opportunityId > 0) {
							OpportunityDetailActivity.isReload = true;
						}
						// 给列表页重新加载数据状态
						OpportunityListActivity.isReload = true;
						Toast.makeText(context,
								getResources().getString(R.string.save_success), Toast.LENGTH_LONG)
								.show();
						finish();
					} else if (result == 3) {
						Toast.makeText(
								context,
								getResources()
										.getString(
												R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR),
								Toast.LENGTH_LONG).show();
					} else if (result == 1) {

						// For an existing record, status 1 means it was deleted on the server, so
						// the editor closes. For a new record, it is just a save failure.
						if (opportunityId > 0) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.data_delete),
									Toast.LENGTH_LONG).show();
							OpportunityDetailActivity.isReload = true;
							finish();
						} else {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.save_fail),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, getResources().getString(R.string.save_fail),
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};

		// One listener serves the title bar, the retry view and the lookup fields, since it is
		// also passed to DynamicEditEntity.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.opportunity_customerIdName:
					doList(R.id.opportunity_customerIdName);
					break;
				case R.id.opportunity_marketIdName:
					doList(R.id.opportunity_marketIdName);
					break;
				case R.id.opportunity_contactIdName:
					doList(R.id.opportunity_contactIdName);
					break;
				case R.id.title_bar_left_button:
					// The left title button behaves the same as the system back key.
					onBackPressed();
					break;
				case R.id.load_again:
					doLoad();
					break;
				case R.id.title_bar_right_button:
					saveData();
					break;
				}
			}
		};
	}
}
