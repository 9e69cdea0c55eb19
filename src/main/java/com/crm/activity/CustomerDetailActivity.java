/*
 * Shows a read-only customer detail screen. An AsyncTask fetches the customer's column groups from
 * the loadColumns endpoint with groupType 2, FormFactory converts them to ColumnGroup objects, and
 * DynamicDetailEntity renders them into the content layout. The title-bar menu button appears only
 * when stored preferences grant update or delete. Edit opens CustomerEditActivity and closes this
 * screen. Delete runs a web-service call on a plain thread and posts its status through the
 * handler to removeResult. The static isReload flag, which CustomerEditActivity sets, makes
 * onResume load the data again.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.WaitDialog;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.ColumnGroup;
import com.crm.model.ReturnModel;
import com.crm.utils.DynamicDetailEntity;
import com.crm.utils.FormFactory;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity {
	private View title_bar_left_button = null;// 返回
	private TextView filter_text = null;// 文字
	private View title_bar_right_button = null;// 设置图标

	private LinearLayout content = null;

	/**
	 * Filled by getData on the background thread and read by onPostExecute on the UI thread; the
	 * same list is reused and cleared on each load.
	 */
	private List<ColumnGroup> columnGroups;// 组file
	/**
	 * Comes from the "customerId" intent extra and is 0 when the extra is missing; the load
	 * request and the remove request both send it.
	 */
	private Long customerId = null;// 当前客户ID

	private CustomerAsyncTask asyncTask = null;// 异步
	private Context context = null;

	private BottomMenu bottomMenu = null;
	private WaitDialog waitDialog = null;

	/**
	 * Message code that the delete worker thread uses so the handler routes its status to
	 * removeResult.
	 */
	private static final int OPERATION_DO_REMOVE = 0;
	/**
	 * Static, so it is shared by every instance; other screens set it to true, and onResume
	 * consumes it.
	 */
	public static boolean isReload = false;// 是否重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_details);
		initLoadStatus();
		initView();
	}

	private void initView() {
		context = this;
		title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText("客户明细");

		title_bar_right_button = (LinearLayout) findViewById(R.id.title_bar_right_button);
		String isEdit = PreferencesUtil.getString(context, "customer.update",
				"0");// 更新
		String isDelete = PreferencesUtil.getString(context, "customer.del",
				"0");// 删除
		// A permission counts only when its preference is exactly "1"; the default "0" hides the
		// menu button when neither key is stored.
		if (isEdit.equals("1") || isDelete.equals("1")) {
			title_bar_right_button.setVisibility(View.VISIBLE);
			title_bar_right_button.setOnClickListener(onClickListener);
		} else {
			title_bar_right_button.setVisibility(View.GONE);
		}

		content = (LinearLayout) findViewById(R.id.content);
		customerId = this.getIntent().getLongExtra("customerId", 0l);
		asyncTask = new CustomerAsyncTask();
		// Starts the first load; onPreExecute keeps the menu button unclickable until a successful
		// render re-enables it.
		asyncTask.execute(false, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isReload) {
			// Cleared before the task starts, so one request from another screen causes exactly
			// one reload.
			isReload = false;
			asyncTask = new CustomerAsyncTask();
			asyncTask.execute(false, false);
		}
	}

	/**
	 * <p>
	 * Description:获取当前客户数据
	 * </p>
	 * 
	 */
	private int getData() {
		// Status comes first from the transport and is returned unchanged if nonzero. When it is
		// 0, the server's own returnStatus replaces it, and a JSON parse failure maps it to 2.
		// Example: the transport succeeds but the server answers returnStatus 1, so 1 is returned
		// and onPostExecute shows the no-data toast and finishes.
		long companyId = PreferencesUtil.getLong(context, "companyId", 0l);
		String url = "/ymcrmapi/system-common/loadColumns";
		StringBuffer params = new StringBuffer("");
		// Builds a query such as entityId=42&companyId=7&tableName=CRM_Customer&groupType=2;
		// companyId defaults to 0 when not stored.
		params.append("entityId=").append(customerId).append("&companyId=")
				.append(companyId).append("&tableName=")
				.append("CRM_Customer").append("&groupType=")
				.append(2);
		ReturnModel returnModel = HttpService.doGet(context, url,
				params.toString());
		int status = returnModel.getReturnStatus();
		if (status == 0) {
			String json = returnModel.getJson();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				status = jsonObject.getInt("returnStatus");
				if (status == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("values");
					// Clearing on reload keeps repeated loads from piling up duplicate groups.
					if (columnGroups == null) {
						columnGroups = new ArrayList<ColumnGroup>();
					} else {
						columnGroups.clear();
					}
					columnGroups.addAll(FormFactory.fzData(jsonArray));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				status = 2;
			}
		}
		return status;

	}

	/**
	 * <p>
	 * Description:显示菜单
	 * </p>
	 * 
	 */
	private void showMune() {
		final String type = "customer";
		String[] items = new String[] { "编辑", "删除" };
		// The menu and its dismiss listener are built only once and reused. On dismiss, item 0
		// means edit and item 1 means delete; any other value does nothing.
		if (bottomMenu == null) {
			bottomMenu = new BottomMenu(context, R.style.DialogMenu);
			bottomMenu.create(items, type);
			bottomMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					int clickItem = bottomMenu.getClickItem();
					if (clickItem == 0) {
						Intent intent = new Intent(context,
								CustomerEditActivity.class);
						intent.putExtra("customerId", customerId);
						startActivity(intent);
						// Closes the detail screen, so the edit screen takes its place rather than
						// sitting above it.
						CustomerDetailActivity.this.finish();
					} else if (clickItem == 1) {
						// The wait dialog is created lazily and reused for later deletes.
						if (waitDialog == null) {
							waitDialog = new WaitDialog(
									CustomerDetailActivity.this);
							waitDialog.create("请稍后");
						}
						waitDialog.show();
						// The remove call runs off the UI thread; its integer status goes back
						// through the handler because removeResult touches views.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String methodName = "removeCustomer";
								Map<String, Object> paramsMap = new HashMap<String, Object>();
								paramsMap
										.put("companyId",
												PreferencesUtil.getLong(
														context, "companyId",
														0l));
								// customerId is sent as a string, while companyId goes in as a
								// long.
								paramsMap.put("customerId",
										String.valueOf(customerId));
								JSONObject jsonObject = new JSONObject(
										paramsMap);
								String parameters = jsonObject.toString();
								int result = WebService.transportCall(context,
										"urn:http.service.crm.ebizwindow.com",
										methodName, "/crm-portlet/api/axis/Plugin_CRM_CustomerService",
										parameters);
								Message msg = Message.obtain();
								msg.what = OPERATION_DO_REMOVE;
								msg.arg1 = result;
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
			});
		}
		bottomMenu.show();
	}

	/**
	 * <p>
	 * Description:删除客户信息
	 * </p>
	 * 
	 * @param result
	 */
	private void removeResult(int result) {
		// Dismisses the wait dialog before acting on the result. Status 0 marks the list with
		// httpStatus 0 and closes. Status 1 purges this customer's cached row for the current user
		// and closes. Statuses 3, 4 and 6 only show a toast and keep the screen open. Any other
		// value does nothing.
		if (waitDialog != null && waitDialog.isShowing())
			waitDialog.dismiss();
		switch (result) {
		case 0:
			CustomerListActivity.httpStatus = result;
			Toast.makeText(CustomerDetailActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
			CustomerDetailActivity.this.finish();
			break;
		case 3:
			Toast.makeText(this,
					R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
					Toast.LENGTH_SHORT).show();
			break;

		case 4:
			Toast.makeText(this,
					R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
					Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(this, R.string.HttpRequestStatus_STATUS_TIMEOUT,
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// 删除缓存数据
			SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
			sqlUtil.open();
			sqlUtil.deleteEntityByTypeAndClassPk("customer",
					PreferencesUtil.getString(getApplicationContext(),
							"userId", "0"),
					String.valueOf(customerId));
			sqlUtil.close();
			Toast.makeText(this, "该客户已被删除", Toast.LENGTH_SHORT).show();
			CustomerDetailActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs getData in the background. Result 0 renders the form and re-enables the menu. Results
	 * 1, 2, 3, 4 and 6 each show their message and finish the activity. Any other code matches no
	 * case and nothing further happens.
	 */
	private class CustomerAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			title_bar_right_button.setClickable(false);
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getData();
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				DynamicDetailEntity detailEntity = new DynamicDetailEntity();
				// Rebuilds the detail views inside content from the freshly loaded groups.
				detailEntity.getCustomerView(context, content, columnGroups);
				loadStatusSuccess();
				title_bar_right_button.setClickable(true);
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_NO_DATA,
						Toast.LENGTH_LONG).show();
				CustomerDetailActivity.this.finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_EXCEPTION,
						Toast.LENGTH_LONG).show();
				CustomerDetailActivity.this.finish();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				CustomerDetailActivity.this.finish();
				break;
			case 4:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				CustomerDetailActivity.this.finish();
				break;
			case 6:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_TIMEOUT,
						Toast.LENGTH_LONG).show();
				CustomerDetailActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so removeResult runs on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_DO_REMOVE: // 删除
				removeResult(msg.arg1);
				break;
			}
		}
	};
	/**
	 * One listener serves both title-bar buttons and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button: // 返回
				onBackPressed();
				break;
			case R.id.title_bar_right_button: // 菜单
				showMune();
				break;
			}
		}
	};

}
