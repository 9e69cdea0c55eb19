/*
 * Shows the user's customer list. The list is fetched from the CRM server on a background thread
 * and filtered locally as the user types. loadData builds the query from stored preferences and
 * the chosen view, then parses the JSON into customers and view filters. It posts one message
 * whose arg1 is a status code. The handler copies the customers into the shared list on the UI
 * thread and switches the load-state display. Picking a view from the title's drop-down stores it
 * in entityView and reloads.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.CustomerListAdapter;
import com.crm.custom.dialog.ViewWindow;
import com.crm.custom.listener.TextChangeListener;
import com.crm.custom.view.ClearEditText;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.Customer;
import com.crm.model.EntityView;
import com.crm.model.ReturnModel;
import com.crm.utils.CharacterParser;
import com.crm.utils.HttpService;
import com.crm.utils.JSONTools;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.Validate;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerListActivity extends BaseActivity {

	/** 默认值 未加载 */
	public static int httpStatus = -1;

	/** 標題欄 */
	private View title_bar;
	/** 右側按鈕 */
	private TextView rightButton = null;
	/** 標題按鈕 */
	private TextView title = null;
	/** 列表視圖 */
	private ListView listView = null;
	/** 列表數據 */
	private List<Customer> customers = null;
	/** 數據適配器 */
	private CustomerListAdapter customerAdapter = null;
	/** 过滤框 */
	private ClearEditText filter_edit = null;
	/**
	 * Built on the first title tap where entityViews passes Validate.isNotNull, then reused, so it
	 * keeps the view list it was given even after later loads replace entityViews.
	 */
	private ViewWindow viewWindow;
	/**
	 * Filters parsed from the server's "filters" array; written by the loader thread and read when
	 * the title is tapped.
	 */
	private List<EntityView> entityViews;

	private Context context = null;
	/** 處理消息 */
	private Handler handler;
	/** 點擊事件 */
	private View.OnClickListener onClickListener;
	/** 輸入變化監聽 */
	private TextChangeListener textChangeListener;

	/**
	 * View the user last chose; while null, loadData sends viewId=0.
	 */
	private EntityView entityView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		initLoadStatus();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Set first because the listeners built in initEvent and the loader thread started by
		// loadData both read context.
		context = this;

		// Must run before the calls below, which pass onClickListener and textChangeListener;
		// those fields stay null until initEvent assigns them.
		initEvent();

		// 顶部导航
		title_bar = findViewById(R.id.title_bar);
		View leftButton = findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText("新建");
		// Stays unclickable until the handler receives the first load result, whatever its status.
		rightButton.setClickable(false);// 初始为false

		// A stored value of "" or "0" hides the New button; any other value leaves it shown.
		String isAdd = PreferencesUtil.getString(context, "customer.add", "0");
		if (isAdd.equals("") || isAdd.equals("0")) {
			rightButton.setVisibility(View.GONE);
		}

		title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("我的客户");
		title.setOnClickListener(onClickListener);

		listView = (ListView) findViewById(R.id.list_view);
		customers = new ArrayList<Customer>();
		// The adapter is built on this same list object, which the handler later clears and
		// refills in place rather than replacing.
		customerAdapter = new CustomerListAdapter(context, customers);
		listView.setAdapter(customerAdapter);

		loadData();

		// 搜索框
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(textChangeListener);

		load_again.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on return to the screen only when httpStatus holds 0; loadData resets it to -1
		// at the start of each load.
		if (httpStatus == 0) {
			loadData();
		}
	}

	/**
	 * 初始化事件方法
	 */
	@SuppressLint("HandlerLeak")
	private void initEvent() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int returnStatus = msg.arg1;

				// The list parsed on the worker thread replaces the loaded customers here, on the
				// UI thread.
				if (msg.obj != null) {
					// obj is null when HttpService or the server reported a non-zero status, and
					// the previous list is then kept. When the server returned 0 but an empty
					// array, obj is an empty list, so the list is cleared and status 1 is shown.
					customers.clear();
					customers.addAll((List<Customer>) msg.obj);
				}

				rightButton.setClickable(true);

				switch (returnStatus) {
				case 0:// 成功
					loadStatusSuccess();
					// Re-applies the current search text, so a reload keeps the user's filter;
					// this branch is where a fresh load reaches the adapter.
					searchData(filter_edit.getText().toString());
					listView.setVisibility(View.VISIBLE);
					title.setClickable(true);
					break;
				case 1:// 无数据
					loadStatusNoData();
					break;
				case 2:// 请求失败
					loadStatusFail();
					break;
				case 3:// 无网络
					loadStatusNoNet();
					break;
				default:
					loadStatusFail();
					break;
				}
			}
		};
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_bar_left_button:// 返回
					onBackPressed();
					break;
				case R.id.title_bar_right_button:// 新建客户
					Intent intent = new Intent(context, CustomerEditActivity.class);
					startActivity(intent);
					break;
				case R.id.title_bar_title:
					if (Validate.isNotNull(entityViews)) {
						if (viewWindow == null) {
							viewWindow = new ViewWindow(context, entityViews);
							viewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// 选中视图后按该视图重新加载
									if (viewWindow.getViewId() != null) {
										// The chosen view is kept in entityView so the next
										// loadData sends its id; when getViewId returns null no
										// reload is made.
										entityView = viewWindow.getViewId();
										loadData();
									}
								}
							});
						}
						// Tapping the title while the drop-down is already open does nothing.
						if (!viewWindow.isShowing()) {
							viewWindow.showAsDropDown(title_bar);
						}
					}
					break;
				case R.id.load_again:// 重新加载
					loadData();
					break;
				default:
					break;
				}
			}
		};
		textChangeListener = new TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke refilters the in-memory list; no server request is made.
				searchData(s.toString());
			}
		};
	}

	private void loadData() {
		httpStatus = -1;
		loadStatusLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlStr = "/ymcrmapi/json/project-data/customer!getCustomerList";
				long userId = PreferencesUtil.getLong(context, "userId", 0);
				long companyId = PreferencesUtil.getLong(context, "companyId", 0);
				String tableName = "CRM_Customer";

				StringBuffer paramsBuffer = new StringBuffer();
				// Example: companyId 5, userId 9 and no chosen view give
				// "companyId=5&userId=9&viewId=0&tableName=CRM_Customer". Missing preferences
				// default both ids to 0.
				paramsBuffer.append("companyId=" + companyId);
				paramsBuffer.append("&userId=" + userId);
				if (entityView != null) {
					paramsBuffer.append("&viewId=" + entityView.getViewId());
				} else {
					paramsBuffer.append("&viewId=" + 0);// 默认为0
				}
				paramsBuffer.append("&tableName=" + tableName);

				ReturnModel returnModel = HttpService.doGet(context, urlStr, paramsBuffer.toString());

				// HttpService's status is kept unless it is 0, in which case the JSON's own
				// returnStatus replaces it.
				int returnStatus = returnModel.getReturnStatus();
				List<Customer> loaded = null;
				if (returnStatus == 0) {
					String json = returnModel.getJson();
					try {
						JSONObject jsonObject = new JSONObject(json);
						returnStatus = jsonObject.getInt("returnStatus");
						if (returnStatus == 0) {
							if (customers == null) {
								customers = new ArrayList<Customer>();
							}
							// The worker thread fills a separate list. The handler copies it into
							// the list the adapter holds, on the UI thread.
							loaded = new ArrayList<Customer>();
							JSONArray jsonArray = jsonObject.getJSONArray("customers");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									Customer customer = new Customer();
									customer.setName(JSONTools.getString(object, "customerName"));
									customer.setCustomerId(JSONTools.getLong(object, "customerId"));
									customer.setMobile(JSONTools.getString(object, "mobile"));
									loaded.add(customer);
								}
							} else {// 无数据
								// An empty customers array turns a server success into status 1.
								// loaded stays a non-null empty list, and the filters are still
								// read.
								returnStatus = 1;
							}

							// entityViews is replaced only when this array passes
							// Validate.isNotNull; otherwise the previous filters stay.
							JSONArray viewArray = jsonObject.getJSONArray("filters");
							if (Validate.isNotNull(viewArray)) {
								entityViews = new ArrayList<EntityView>();
								for (int i = 0; i < viewArray.length(); i++) {
									JSONObject viewObj = viewArray.getJSONObject(i);
									long viewId = JSONTools.getLong(viewObj, "viewId");
									String viewName = JSONTools.getString(viewObj, "viewName");
									boolean isDefault = JSONTools.getBoolean(viewObj, "isDefault");
									EntityView entityView = new EntityView(viewId, viewName, isDefault);
									entityViews.add(entityView);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any JSON error reports status 2, even if customers were parsed before
						// it; the message still carries whatever loaded holds.
						returnStatus = 2;
					}
				}
				// Always sends one message, whatever the outcome: 0 = loaded, 1 = parsed but
				// empty, 2 = the JSON failed to parse, other codes come from HttpService or the
				// server.
				handler.obtainMessage(0, returnStatus, 0, loaded).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("DefaultLocale")
	private void searchData(String searchStr) {
		List<Customer> list = new ArrayList<Customer>();
		if (null != searchStr && searchStr.length() > 0) {
			// Reads the loaded list, which is only replaced on the UI thread.
			for (Customer customer : customers) {
				String chineseName = customer.getName();
				// A case-insensitive prefix test on the name: "ab" matches "ABC Trading" but not
				// "The ABC". Only a name that fails it is tried against the string from
				// CharacterParser.getSelling.
				if (chineseName.toUpperCase().startsWith(searchStr.toString().toUpperCase())) {
					list.add(customer);
				} else {
					// 按拼音首字母匹配
					CharacterParser characterParser = new CharacterParser();
					String selling = characterParser.getSelling(chineseName);
					if (selling.toUpperCase().startsWith(searchStr.toString().toUpperCase())) {
						list.add(customer);
					}
				}
			}
		} else {
			// A null or empty search shows every loaded customer.
			list.addAll(customers);
		}
		// The adapter receives a new list each time, so filtering never changes customers itself.
		customerAdapter.updateAdapter(list);
	}

}
