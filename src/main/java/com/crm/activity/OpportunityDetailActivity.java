/*
 * Shows an opportunity as a form built from column groups fetched from the server, and lets the
 * user edit or delete it from a bottom menu. doLoad marks the page as loading, then fetches and
 * parses the columns on a worker thread into columnGroups and posts the status to handler, whose
 * loadingStatus either renders the form or closes the screen. Deleting goes through a confirm
 * prompt, a wait dialog and a web-service call on another thread, and the result is posted to the
 * same handler. The static isReload flag triggers a reload in onResume, and outcomes that change
 * data set OpportunityListActivity.isReload so the list refreshes.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.PromptDialog;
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
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机会详情
 */

public class OpportunityDetailActivity extends BaseActivity {

	public static int opportunityEditStatus = -1;
	/**
	 * Static so that another screen can set it; onResume reloads the form when it is true and then
	 * clears it.
	 */
	public static boolean isReload = false;
	/**
	 * Message codes for handler; arg1 carries the status from the load thread or the delete
	 * thread.
	 */
	private static final int HANDLER_WHAT_DO_LOAD = 0;
	private static final int HANDLER_WHAT_DO_DELETE = 1;
	private View title_bar_left_button = null;
	private TextView filter_text = null;
	private View title_bar_right_button = null;
	private boolean notEdit = false;
	private Context context = null;
	private long opportunityId;
	/**
	 * Filled on the load thread and read in loadingStatus on the main thread after the handler
	 * message arrives; the same list is reused and cleared on each reload.
	 */
	private List<ColumnGroup> columnGroups;
	private LinearLayout content;
	private PromptDialog promptDialog;
	private BottomMenu bottomMenu;
	private WaitDialog waitDialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT_DO_LOAD) {// 加载页面
				loadingStatus(msg.arg1);
			} else if (msg.what == HANDLER_WHAT_DO_DELETE) {// 删除
				// The wait dialog is closed before any outcome is shown, whether or not the delete
				// succeeded.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				int status = msg.arg1;
				if (status == 0) {
					// 删除成功
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();
					// Both success and status 1 mark the list for reload and close this screen,
					// because in both cases the opportunity no longer exists.
					OpportunityListActivity.isReload = true;
					finish();
				} else if (status == 3) {// 本地网络问题
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.native_conn_error),
							Toast.LENGTH_SHORT).show();
				} else if (status == 4) {// 服务器问题
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.server_conn_error),
							Toast.LENGTH_SHORT).show();
				} else if (status == 1) {// 数据不存在
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.data_delete),
							Toast.LENGTH_SHORT).show();
					OpportunityListActivity.isReload = true;
					finish();
				} else if (status == 6) {// 请求超时
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.connect_timeout),
							Toast.LENGTH_SHORT).show();
				} else {// 其他错误
					Toast.makeText(
							OpportunityDetailActivity.this,
							getResources().getString(R.string.delete_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;

			case R.id.title_bar_right_button:
				showButtomMenu();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_details);
		initLoadStatus();
		context = this;
		content = (LinearLayout) findViewById(R.id.content);
		title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText(getResources().getString(
				R.string.opportunity_details));
		title_bar_right_button = findViewById(R.id.title_bar_right_button);
		Intent intent = getIntent();
		opportunityId = intent.getLongExtra("opportunityId", 0);
		notEdit = intent.getBooleanExtra("notEdit", false);
		// notEdit hides the menu button whatever the permissions are; otherwise the button shows
		// if either the update or the delete preference is "1", and both default to "0".
		if (notEdit) {
			title_bar_right_button.setVisibility(View.GONE);
		} else {
			String isUpdate = PreferencesUtil.getString(context,
					"opportunity.update", "0");
			String isDel = PreferencesUtil.getString(context, "opportunity.del",
					"0");
			if (isUpdate.equals("1") || isDel.equals("1")) {
				title_bar_right_button.setVisibility(View.VISIBLE);
			} else {
				title_bar_right_button.setVisibility(View.GONE);
			}
		}

		title_bar_right_button.setOnClickListener(onClickListener);
		doLoad();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A set flag triggers a reload and is passed on to the list so that the list refreshes
		// too.
		if (isReload) {
			doLoad();
			OpportunityListActivity.isReload = true;
			isReload = false;
		}
	}

	private void doLoad() {
		loadingStatus(5);// 提示正在加载页面
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at 1, so an id of 0 or less skips the request and is reported as missing
				// data, which closes the screen.
				int returnStatus = 1;
				if (opportunityId > 0) {
					long companyId = PreferencesUtil.getLong(context,
							"companyId", 0);
					String url = "/ymcrmapi/system-common/loadColumns";
					StringBuffer params = new StringBuffer("");
					// For id 42 and company 7 the query is
					// entityId=42&companyId=7&tableName=CRM_Opportunity&groupType=2.
					params.append("entityId=").append(opportunityId)
							.append("&companyId=").append(companyId)
							.append("&tableName=")
							.append("CRM_Opportunity").append("&groupType=")
							.append(2);
					ReturnModel returnModel = HttpService.doGet(context, url,
							params.toString());
					returnStatus = returnModel.getReturnStatus();
					// A transport failure keeps HttpService's status; only 0 goes on to parsing,
					// where the body's own returnStatus replaces it.
					if (returnStatus == 0) {
						try {
							JSONObject jsonObject = new JSONObject(returnModel.getJson());
							returnStatus = jsonObject.getInt("returnStatus");
							if(returnStatus==0){
								JSONArray jsonArray=jsonObject.getJSONArray("values");
								// The list is cleared instead of replaced, so after a reload it
								// holds only the fresh groups.
								if (columnGroups == null) {
									columnGroups = new ArrayList<ColumnGroup>();
								} else {
									columnGroups.clear();
								}
								columnGroups.addAll(FormFactory.fzData(jsonArray));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error maps to 2, which loadingStatus shows as a data error
							// before it closes the screen.
							returnStatus = 2;
						}
							
					}

				}
				Message msg = Message.obtain();
				msg.what = HANDLER_WHAT_DO_LOAD;
				msg.arg1 = returnStatus;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread through the handler, except for the direct call with 5 from doLoad.
	 * Every failure status closes the activity; only 0 renders the form into content through
	 * DynamicDetailEntity.
	 */
	private void loadingStatus(int result) {
		if (result == 0) {// 加载成功
			DynamicDetailEntity detailEntity=new DynamicDetailEntity();
			detailEntity.getOpportunityView(context, content, columnGroups);
			loadStatusSuccess();
		} else if (result == 5) {// 正在加载

			loadStatusLoading();
		} else if (result == 3) {
			// 本地网络问题
			Toast.makeText(this,
					getResources().getString(R.string.native_conn_error),
					Toast.LENGTH_LONG).show();
			finish();
		} else if (result == 4) {
			// 服务器问题
			Toast.makeText(this,
					getResources().getString(R.string.server_conn_error),
					Toast.LENGTH_LONG).show();
			finish();
		} else if (result == 1) {
			// 数据不存在
			OpportunityListActivity.isReload = true;
			Toast.makeText(this,
					getResources().getString(R.string.data_delete),
					Toast.LENGTH_LONG).show();
			finish();
		} else if (result == 6) {
			// 请求超时
			Toast.makeText(this,
					getResources().getString(R.string.connect_timeout),
					Toast.LENGTH_LONG).show();
			finish();
		} else {// 其他错误
			Toast.makeText(this,
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	private void showButtomMenu() {
		String[] items = { "修改机会", "删除" };
		// The menu is built once and reused; its dismiss listener maps item 0 to edit and item 1
		// to delete, and any other click value does nothing.
		if (bottomMenu == null) {
			bottomMenu = new BottomMenu(context, R.style.DialogMenu);
			bottomMenu.create(items, "opportunity");
			bottomMenu.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (bottomMenu.getClickItem() == 0) {
						doEdit();
					} else if (bottomMenu.getClickItem() == 1) {
						doDelete();
					}
				}
			});
		}
		bottomMenu.show();
	}

	private void doEdit(){
		// When the user comes back, this screen refreshes only if isReload has been set.
		if (opportunityId > 0) {
			Intent intent = new Intent(this,
					OpportunityEditActivity.class);
			intent.putExtra("opportunityId", opportunityId);
			startActivity(intent);
		} else {
			Toast.makeText(
					this,
					getResources()
							.getString(
									R.string.no_data_modify),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doDelete(){
		DialogInterface.OnDismissListener dismissListener=new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the "Y" button starts the delete; any other way of closing the prompt
				// leaves the opportunity untouched.
				if(promptDialog.getClickButton().equals("Y")){
					waitDialog=new WaitDialog(OpportunityDetailActivity.this);
					waitDialog.create("保存中");
					waitDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request body is the JSON of companyId (0 if not stored) and
							// opportunityId, sent to the removeOpportunity operation; the returned
							// int is posted with HANDLER_WHAT_DO_DELETE.
							long companyId = PreferencesUtil.getLong(context, "companyId", 0);
							Map<String, Object> paramsMap=new HashMap<String, Object>();
							paramsMap.put("companyId", companyId);
							paramsMap.put("opportunityId",opportunityId);
							JSONObject jsonObject=new JSONObject(paramsMap);
							String nameSpace="urn:http.service.crm.ebizwindow.com";
							String methodName="removeOpportunity";
							String endPoint="/crm-portlet/api/axis/Plugin_CRM_OpportunityService";
							String parameters=jsonObject.toString();
							int result=WebService.transportCall(context,nameSpace,methodName,endPoint,parameters);
							Message msg=Message.obtain();
							msg.what=HANDLER_WHAT_DO_DELETE;
							msg.arg1=result;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		};
		
		// A new prompt is built on every delete, so promptDialog always refers to the dialog whose
		// listener reads it.
		promptDialog=new PromptDialog(this, dismissListener, getResources().getString(R.string.tips), getResources().getString(R.string.are_you_ture_delete));
		promptDialog.show();
	}
}
