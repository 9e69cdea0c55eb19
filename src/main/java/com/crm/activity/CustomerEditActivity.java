/*
 * Shows an editable customer form, loading column groups with groupType 3 on a worker thread. The
 * handler renders them through DynamicEditEntity and enables Save. Saving validates with
 * ValidatorForm using the "customer_" prefix, collects Parameters through FormFactory, sends
 * saveCustomer through WebService on another thread, and lets the handler interpret the integer
 * status. Relation fields open picker activities for a result; relationPK records which field
 * started the picker, and onActivityResult writes the picked id and name into that field's paired
 * EditTexts. The handler and the click listener are only assigned in initEvent, which must
 * therefore run before either is used.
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
import com.crm.utils.InputManager;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.ValidatorForm;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * ClassName:CustomerEditActivity
 * </p>
 * <p>
 * Description:客户编辑页面
 * </p>
 * 
 */
public class CustomerEditActivity extends BaseActivity {
	private View title_bar_left_button = null;// 返回
	private TextView rightButton = null; // 保存
	private TextView filter_text = null;// 文字

	private LinearLayout content = null;

	private List<ColumnGroup> columnGroups;// 组file
	/**
	 * Taken from the intent with a default of 0. The "> 0" checks in the handler treat a positive
	 * value as an existing customer.
	 */
	private long customerId = 0L; // 客户ID

	private WaitDialog waitDialog = null;
	/**
	 * Holds the view id of the relation field last clicked, or -1 before any click;
	 * onActivityResult uses it to pick the target fields.
	 */
	private int relationPK = -1;

	private Context context = null;
	private static final int RESQUESTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_edit);
		initLoadStatus();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's result code 2 with data is applied. Missing extras become "" so both
		// fields are cleared rather than showing null.
		if (requestCode == RESQUESTCODE && data != null
				&& resultCode == 2) {
			String entityId = data.getStringExtra("entityId");
			String entityName = data.getStringExtra("entityName");
			entityId = (entityId == null ? "" : entityId);
			entityName = (entityName == null ? "" : entityName);
			EditText entityIdView = null;
			EditText entityNameView = null;
			// A relationPK of -1 matches neither case, so the result is dropped.
			switch (relationPK) {
			case R.id.customer_upCustomerIdName: // 上级客户
				entityIdView = (EditText) findViewById(R.id.customer_upCustomerId);
				entityNameView = (EditText) findViewById(R.id.customer_upCustomerIdName);
				entityIdView.setText(entityId);
				entityNameView.setText(entityName);
				break;
			case R.id.customer_contactIdName: // 关联联系人
				entityIdView = (EditText) findViewById(R.id.customer_contactId);
				entityNameView = (EditText) findViewById(R.id.customer_contactIdName);
				entityIdView.setText(entityId);
				entityNameView.setText(entityName);
				break;
			}
		}
	}

	private void initView() {
		context = this;
		// Must precede the setOnClickListener calls below, because onClickListener is still null
		// until initEvent assigns it.
		initEvent();

		customerId = this.getIntent().getLongExtra("customerId", 0L);
		title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		// Save stays unclickable until the handler has rendered a loaded form.
		rightButton.setClickable(false);
		rightButton.setText("保存");
		filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText("客户新建");

		content = (LinearLayout) findViewById(R.id.content);

		// The retry view from the base class reruns loadData after a failed load.
		load_again.setOnClickListener(onClickListener);
		loadData();
	}

	/**
	 * <p>
	 * Description:加载更新数据
	 * </p>
	 * 
	 */
	private void loadData() {
		loadStatusLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "/ymcrmapi/system-common/loadColumns";
				long companyId = PreferencesUtil.getLong(context, "companyId",
						0l);
				StringBuffer params = new StringBuffer("");
				// Builds a query such as
				// companyId=7&tableName=CRM_Customer&groupType=3&entityId=0, where 0 is the value
				// when no customer id was passed.
				params.append("companyId=").append(companyId)
						.append("&tableName=")
						.append("CRM_Customer").append("&groupType=")
						.append(3).append("&entityId=").append(customerId);
				ReturnModel returnModel = HttpService.doGet(context, url, params.toString());
				int returnStatus = returnModel.getReturnStatus();
				// Keeps the transport status when it is nonzero. Otherwise the server's
				// returnStatus takes over, and a JSON parse error becomes 2.
				if (returnStatus == 0) {
					String json = returnModel.getJson();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						returnStatus = jsonObject.getInt("returnStatus");
						if (returnStatus == 0) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("values");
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
				// A message is posted on every path, so the handler always leaves the loading
				// state.
				Message msg = Message.obtain();
				msg.what = HANDLER_WHAT_LOAD_DATA;
				msg.arg1 = returnStatus;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * <p>
	 * Description:保存
	 * </p>
	 * 
	 */
	private void saveData() {
		try {
			String validatorResult = ValidatorForm.validatorForms(this,
					columnGroups, "customer_");
			// A null or empty result means the form passed validation; any other text is shown and
			// nothing is sent.
			if (validatorResult != null && !validatorResult.equals("")) {
				Toast.makeText(context, validatorResult, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (waitDialog == null) {
					waitDialog = new WaitDialog(this);
					waitDialog.create("保存中");
				}
				waitDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						// Field values are gathered from the rendered form using the same
						// "customer_" prefix as the validator.
						List<Parameter> parameters = FormFactory.getParameters(
								CustomerEditActivity.this, columnGroups,
								"customer_");
						long userId = PreferencesUtil.getLong(context,
								"userId", 0l);
						long companyId = PreferencesUtil.getLong(context,
								"companyId", 0l);
						long groupId = PreferencesUtil.getLong(context,
								"groupId", 0l);
						paramsMap.put("userId", userId);
						paramsMap.put("companyId", companyId);
						// customerId and groupId are sent as strings, while userId and companyId
						// go in as longs; stored ids default to 0.
						paramsMap.put("customerId", String.valueOf(customerId));
						paramsMap.put("groupId", String.valueOf(groupId));
						paramsMap.put("values", parameters);
						JSONObject jsonObject = new JSONObject(paramsMap);
						String nameSpace = "urn:http.service.crm.ebizwindow.com";
						String methodName = "saveCustomer";
						String endPoint = "/crm-portlet/api/axis/Plugin_CRM_CustomerService";
						int result = WebService.transportCall(context,
								nameSpace, methodName, endPoint,
								jsonObject.toString());
						Message msg = Message.obtain();
						msg.what = HANDLER_WHAT_SAVE_DATA;
						msg.arg1 = result;
						handler.sendMessage(msg);
					}
				}).start();

			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.HttpRequestStatus_STATUS_EXCEPTION),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initEvent() {
		// Built on the UI thread, so both load and save results are handled where views may be
		// touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == HANDLER_WHAT_LOAD_DATA) {
					int returnStatus = msg.arg1;
					// Load status 0 renders the form and enables Save. Status 1 closes the screen,
					// showing the data-deleted message for an existing customer and the no-data
					// message otherwise. Status 3 toasts and closes. Every other value, including
					// 2, shows the failed state so the user can retry.
					if (returnStatus == 0) {
						DynamicEditEntity editEntity = new DynamicEditEntity(context, onClickListener);
						editEntity.getCustomerValue(content, columnGroups);						
						loadStatusSuccess();
						rightButton.setClickable(true);
					} else if (returnStatus == 1) {						
						if (customerId > 0L) {
							Toast.makeText(
									getApplicationContext(),
									R.string.data_delete,
									Toast.LENGTH_SHORT).show();
							// Marks both customer screens to reload on their next resume, because
							// the record they display no longer loads.
							CustomerSocialActivity.isReload = true;
							CustomerDetailActivity.isReload = true;
						} else {
							Toast.makeText(
									getApplicationContext(),
									R.string.HttpRequestStatus_STATUS_NO_DATA,
									Toast.LENGTH_SHORT).show();
						}
						CustomerListActivity.httpStatus = 0;
						CustomerEditActivity.this.finish();
						
					} else if (returnStatus == 3) {
						Toast.makeText(
								getApplicationContext(),
								R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
								Toast.LENGTH_SHORT).show();
						CustomerEditActivity.this.finish();
					} else if (returnStatus == 2) {
						loadStatusFail();
					} else {
						loadStatusFail();
					}
				} else if (what == HANDLER_WHAT_SAVE_DATA) {
					// The wait dialog is dismissed before any save outcome is handled.
					if (waitDialog != null && waitDialog.isShowing())
						waitDialog.dismiss();
					int result = msg.arg1;
					// Save status 0 flags the social screen only for an existing customer, sets
					// the list's httpStatus to 0 and closes. Status 3 and unknown statuses toast
					// and keep the form open for another try.
					if (0 == result) {
						if (customerId > 0L) {
							CustomerSocialActivity.isReload = true;
						}
						CustomerListActivity.httpStatus = 0;
						Toast.makeText(
								context,
								getResources().getString(
										R.string.save_success),
								Toast.LENGTH_LONG).show();
						CustomerEditActivity.this.finish();
					} else if (3 == result) {
						Toast.makeText(
								context,
								getResources()
										.getString(
												R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR),
								Toast.LENGTH_LONG).show();
					} else if (result == 1) { // 数据已被删除
						// For an existing customer, status 1 means the record is gone, so the
						// screen closes. For a new customer (id 0), the same status is reported as
						// a failed save and the form stays open.
						if (customerId > 0L) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.data_delete),
									Toast.LENGTH_LONG).show();
							CustomerListActivity.httpStatus = 0;
							CustomerEditActivity.this.finish();
						}else{
							Toast.makeText(
									context,
									getResources().getString(
											R.string.save_fail),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.save_fail),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard for the clicked view before any click is handled.
				InputManager.hidden(context, v);
				Intent intent = null;
				switch (v.getId()) {
				case R.id.customer_upCustomerIdName: // 上级客户
					// Records which relation field asked, so the shared request code can be routed
					// back to the right EditTexts.
					relationPK = R.id.customer_upCustomerIdName;
					intent = new Intent(getApplicationContext(),
							RelationCustomerListActivity.class);
					startActivityForResult(intent, RESQUESTCODE);
					break;
				case R.id.customer_contactIdName: // 关联联系人
					relationPK = R.id.customer_contactIdName;
					intent = new Intent(getApplicationContext(),
							RelationContactListActivity.class);
					startActivityForResult(intent, RESQUESTCODE);
					break;
				case R.id.title_bar_left_button: // 返回
					onBackPressed();
					break;
				case R.id.title_bar_right_button: // 保存
					saveData();
					break;
				case R.id.load_again: // 加载更新数据
					loadData();
					break;
				}
			}
		};

	}

	/**
	 * Assigned in initEvent rather than here; it stays null until initEvent runs.
	 */
	private Handler handler;
	private static final int HANDLER_WHAT_LOAD_DATA = 0;// 加载数据
	private static final int HANDLER_WHAT_SAVE_DATA = 1;// 保存数据		
	private View.OnClickListener onClickListener;
}
