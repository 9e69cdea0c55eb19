/*
 * Fetches the user's contracts, shows them in a list, filters them by customer name as the user
 * types, and opens a contract's detail screen on tap. A plain Thread runs runnable, which calls
 * getContractList and posts the resulting status to handler on the main thread. On success,
 * handler copies listMaps into searchMaps, builds a SimpleAdapter over searchMaps and sets the
 * load state. listMaps keeps every downloaded contract, while searchMaps is the list the adapter
 * shows, and filterDate refills it in place. The static httpStatus decides whether onResume starts
 * a load, and ContractDetailActivity sets it to 0.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.view.ClearEditText;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.CharacterParser;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 我的合同Activity 用于展示一个我的合同列表
 * 
 */
public class ContractActivity extends BaseActivity {

	private LinearLayout titleLeftButton;
	private TextView titleRightButton;
	private TextView titleText;
	private ListView contractListView;// 我的合同列表
	/**
	 * Message code that marks a list result; runnable sends it with the status as the message's
	 * obj.
	 */
	private static final int MSG_LIST = 0x75;
	private SimpleAdapter simpleAdapter;
	/**
	 * Endpoint path, assigned by getContractList before each request.
	 */
	String path = "";
	List<Map<String, String>> listMaps = null;
	// 合同过滤列表
	List<Map<String, String>> searchMaps = new ArrayList<Map<String, String>>();
	private ClearEditText searchEdit;
	private int status;
	private int msgStatus;
	// -1默认状态， 0表示不需要刷新(第一次可以访问网络的时，初始化为0，按返回键的回来不需要刷新)
	public static int httpStatus = -1;
	private View table_view;
	private Context context = null;
	/* 处理其他线程 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LIST:
				// obj is the int status that runnable boxed; it is unboxed here.
				msgStatus = (Integer) msg.obj;
				// Undoes the GONE set before each load, so the table is shown again whatever the
				// outcome.
				table_view.setVisibility(View.VISIBLE);
				Log.i("TVG", "msgStatus = " + msgStatus);
				if (msgStatus == 0) {// 成功
					if (searchMaps != null)
						searchMaps.clear();
					// Copies every contract regardless of the text in the search box; the filter
					// is applied again only on the next text change.
					searchMaps.addAll(listMaps);
					if (searchMaps.size() > 0) {
						// A new adapter is made on each successful load, mapping
						// customerChineseName, startDate, endDate and amount, in that order, onto
						// the four row TextViews.
						simpleAdapter = new SimpleAdapter(ContractActivity.this, searchMaps, R.layout.contract_item_list, new String[] { "customerChineseName", "startDate", "endDate", "amount" }, new int[] { R.id.customerName, R.id.startDate, R.id.endDate, R.id.amount });
						contractListView.setAdapter(simpleAdapter);
						// 设置数据加载成功
						loadStatusSuccess();
					} else {
						// 没有数据
						loadStatusNoData();
					}
				} else if (msgStatus == 1) {

					loadStatusNoData();

				} else if (msgStatus == 3) {

					loadStatusNoNet();

				} else {

					loadStatusFail();
				}
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int s = getContractList();
			// 发布消息
			handler.obtainMessage(MSG_LIST, s).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_list);
		initLoadStatus();
		initView();
	}

	/*
	 * 初始化界面控件
	 */

	public void initView() {
		context = this;
		table_view = findViewById(R.id.table_view);
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = (LinearLayout) findViewById(R.id.title_bar_left_button);
		titleText.setText("我的合同");
		titleRightButton.setVisibility(View.GONE);
		titleLeftButton.setOnClickListener(listener);
		searchEdit = (ClearEditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(watcher);
		contractListView = (ListView) findViewById(R.id.contractList);
		listMaps = new ArrayList<Map<String, String>>();
		// 合同列表的点击事件
		contractListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ContractActivity.this, ContractDetailActivity.class);
				// position indexes searchMaps, the list the adapter displays, so the tap opens the
				// right contract even while filtered.
				intent.putExtra("contractId", Long.valueOf(searchMaps.get(position).get("contractId")));
				startActivity(intent);
			}
		});
		load_again.setOnClickListener(listener);
	}

	// -----------------------------------------------------------匿名方法---------------------------------------------------------
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.load_again:
				// Shows the loading state and hides the table before the worker thread starts;
				// handler shows the table again when the result arrives.
				loadStatusLoading();
				table_view.setVisibility(View.GONE);
				Thread thread = new Thread(runnable);
				thread.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 获取我的合同列表
	 * 
	 */
	public int getContractList() {
		// Runs on the worker thread and fills listMaps from the server reply. It returns
		// backstatus 0 to 4 as is, 1 for an empty array or an unknown backstatus, and 3, 4 or 6
		// when httpGet returns that digit as its whole text. Other short replies and unreadable
		// JSON give 2. The stored userId is sent as ownerId.
		try {
			long companyId = PreferencesUtil.getLong(context, "companyId", 0);
			long ownerId = PreferencesUtil.getLong(context, "userId", 0);
			// 接口
			path = "/ymcrmapi/json/project-data/contract!getContractUserIdListA";
			// 参数
			StringBuffer params = new StringBuffer("");
			// Produces for example companyId=5&ownerId=12.
			params.append("companyId=" + companyId).append("&ownerId=").append(ownerId);

			// 调用HTTPServers的httpGet方法，返回联网状态和请求返回状态，以及返回数据
			String jsonString = HttpService.httpGet(context, path, params.toString());
			Log.i("contract", jsonString);
			// A reply of one character or less is treated as a status digit from httpGet rather
			// than JSON; for example the text "3" takes the else branch and yields status 3.
			if (jsonString != null && jsonString.length() > 1) {
				JSONObject jsonObject = new JSONObject(jsonString);
				int backstatus = jsonObject.getInt("backstatus");
				if (backstatus == 0) {
					if (listMaps != null) {
						listMaps.clear();
					}
					JSONArray jsonArray = jsonObject.getJSONArray("contracts");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Map<String, String> mapContract = new HashMap<String, String>();
							mapContract.put("amount", object.getString("amount"));
							mapContract.put("customerChineseName", object.getString("customerChineseName"));
							mapContract.put("endDate", object.getString("endDate"));
							mapContract.put("startDate", object.getString("startDate"));
							mapContract.put("contractId", String.valueOf(object.getLong("contractId")));
							listMaps.add(mapContract);
						}
						// status is a field, so every branch sets it; a JSON error sets it to 2 in
						// the catch, so a partly filled list is not shown as loaded.
						status = backstatus;
						Log.i("contract", "listMaps=" + listMaps.toString());
					} else {
						status = 1;
					}
				} else if (backstatus == 1) {
					status = backstatus;
				} else if (backstatus == 2) {
					status = backstatus;
				} else if (backstatus == 3) {
					status = backstatus;
				} else if (backstatus == 4) {
					status = backstatus;
				} else {
					status = 1;
				}
			} else {
				if (jsonString.equals(String.valueOf(3))) {
					status = 3;
				} else if (jsonString.equals(String.valueOf(4))) {
					status = 4;
				} else if (jsonString.equals(String.valueOf(6))) {
					status = 6;
				} else {
					status = 2;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status = 2;
		}
		return status;
	}

	private TextWatcher watcher = new TextWatcher() {

		@SuppressLint("ShowToast")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			filterDate(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 
	 * 合同列表过滤搜索
	 * 
	 * @param str
	 */

	@SuppressLint("DefaultLocale")
	public void filterDate(String str) {
		// Does nothing until a successful load has created simpleAdapter, so typing before then
		// changes nothing.
		if (simpleAdapter != null) {
			searchMaps.clear();
			if (TextUtils.isEmpty(str)) {
				searchMaps.addAll(listMaps);
			} else {
				if (listMaps != null && listMaps.size() > 0) {
					for (int i = 0; i < listMaps.size(); i++) {
						String chineseName = listMaps.get(i).get("customerChineseName");
						// Keeps rows whose customerChineseName passes either prefix test. The
						// second test uppercases both getSelling(name) and the search text, so
						// "zh" keeps a row whose result begins "ZH".
						if (chineseName.toUpperCase().startsWith(str.toString().toLowerCase()) || new CharacterParser().getSelling(chineseName).toUpperCase().startsWith(str.toString().toUpperCase())) {
							searchMaps.add(listMaps.get(i));
						}
					}
				}
			}
			// The adapter holds searchMaps itself, so notifying it is enough to redraw the
			// filtered rows.
			simpleAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while httpStatus is -1. Setting it to 0 before starting the thread stops
		// later resumes from fetching again, which leaves the reload view as the way to refresh.
		if (httpStatus == -1) {
			loadStatusLoading();
			table_view.setVisibility(View.GONE);
			httpStatus = 0;
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
