/*
 * Fetches the user's contacts from the server, shows them in a list, and filters them by name as
 * the user types. A tap on a row opens the contact's detail screen, and the right title button
 * opens the edit screen. onResume starts a ContactAsync when the static isLoadAgain flag is set,
 * and the reload view starts one on demand. The task runs getDateSource off the main thread and
 * maps its integer status onto the loading, success, no-data, fail and no-network states. dataList
 * keeps the full downloaded list, while the adapter shows only the subset that searchData hands
 * it.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.ContactListAdapter;
import com.crm.custom.view.ClearEditText;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.ReturnModel;
import com.crm.utils.CharacterParser;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity {
	/** 是否需要重新加载的标志，避免某些情况下重复加载 */
	public static boolean isLoadAgain = true;
	/** 列表 */
	private ListView listView = null;

	/** 左边按钮 */
	private TextView leftButton = null;
	/** 右边按钮 */
	private TextView rightButton = null;
	/** 标题 */
	private TextView title = null;

	/* 数据列表 */
	private List<Map<String, String>> dataList = null;
	/* 适配器 */
	private ContactListAdapter contactAdapter = null;

	/* 异步任务 */
	private ContactAsync contactAsync = null;

	/* 输入框 */
	private ClearEditText filter_edit = null;

	/**
	 * Set to this activity in initView and used for intents, preferences and the HTTP call, so
	 * initView has to run before any load starts.
	 */
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		initLoadStatus();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		context = this;
		/* 左边按钮 */
		leftButton = (TextView) findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);
		/* 右边按钮 */
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText("新建");
		/* 标题 */
		title = (TextView) findViewById(R.id.filter_text);
		title.setText("我的紧急联系人");
		/* 重新加载 */
		load_again.setOnClickListener(onClickListener);

		/* 列表 */
		listView = (ListView) findViewById(R.id.list_view);
		// The adapter starts on this empty list. getDateSource later replaces dataList with a new
		// list object, so the adapter sees new rows only through the updateAdapter call in
		// searchData.
		dataList = new ArrayList<Map<String, String>>();
		contactAdapter = new ContactListAdapter(this, dataList);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ContactDetailActivity.class);
				// The id is read back from the tapped row's contactId TextView rather than from
				// dataList by position, so it matches the row even while the list is filtered; the
				// text must parse as a long or parseLong throws.
				intent.putExtra("contactId", Long.parseLong(((TextView) view.findViewById(R.id.contactId)).getText().toString()));
				startActivity(intent);
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				searchData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/* 监听事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				startActivity(new Intent(context, ContactEditActivity.class));
				break;
			case R.id.load_again:
				// AsyncTask 只能执行一次，每次重新加载都新建
				contactAsync = new ContactAsync();
				contactAsync.execute(null, null, null);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag right after starting the task limits the fetch to one per time the
		// flag is set, instead of one per resume.
		if (isLoadAgain) {
			contactAsync = new ContactAsync();
			contactAsync.execute(null, null, null);
			isLoadAgain = false;
		}
	}

	@SuppressLint("DefaultLocale")
	private void searchData(String searchStr) {
		List<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
		if (searchStr != null && searchStr.length() > 0) {
			for (Map<String, String> dataMap : dataList) {
				String chineseName = dataMap.get("chineseName");
				if (chineseName.toUpperCase().startsWith(searchStr.toString().toLowerCase()) || new CharacterParser().getSelling(chineseName).toUpperCase().startsWith(searchStr.toString().toUpperCase())) {
					filteredList.add(dataMap);
				}
			}
		} else {
			filteredList.addAll(dataList);
		}
		contactAdapter.updateAdapter(filteredList);
	}

	/**
	 * 跟进到相应的模块去获取数据源
	 */
	private int getDateSource() {
		/* 获取用户 ID */
		long userId = PreferencesUtil.getLong(context, "userId", 0);
		/* 获取公司ID */
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		/** 表名 */
		String tableName = "CRM_Contact";// //我的联系人的表名
		String urlStr = "/ymcrmapi/json/project-data/contact!getContactList";

		StringBuffer paramsBuffer = new StringBuffer();
		// Parameters are joined by hand into a query string, for example
		// companyId=5&userId=12&viewId=0&tableName=CRM_Contact; a missing preference sends 0 for
		// that id.
		paramsBuffer.append("companyId=" + companyId);
		paramsBuffer.append("&userId=" + userId);
		paramsBuffer.append("&viewId=0");
		paramsBuffer.append("&tableName=" + tableName);
		ReturnModel returnModel = HttpService.doGet(context, urlStr, paramsBuffer.toString());
		int status = returnModel.getReturnStatus();
		if (status == 0) {
			try {
				JSONObject jsonObject = new JSONObject(returnModel.getJson());
				status = jsonObject.getInt("returnStatus");
				if (status == 0) {
					// The old contacts are replaced only after the server reports success, so a
					// failed reload keeps the previous list on screen.
					List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
					JSONArray jsonArray = jsonObject.getJSONArray("contacts");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("chineseName", jsonObj.getString("chineseName"));
							dataMap.put("contactId", String.valueOf(jsonObj.getLong("contactId")));
							dataMap.put("mobile", jsonObj.getString("mobile"));
							newList.add(dataMap);
						}
					} else {
						// An empty array is reported as status 1. dataList is still replaced by
						// the empty list below, but the adapter keeps its old rows, because
						// onPostExecute calls searchData only on status 0.
						status = 1;
					}
					dataList = newList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply or a missing field gives status 2 and leaves dataList as it
				// was, since it is assigned only after the loop completes.
				status = 2;
			}
		}
		return status;
	}

	/**
	 * 封装的异步 异步任务加载数据
	 * 
	 */
	private class ContactAsync extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the loading state is on screen for
			// the whole request.
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... inter) {
			return getDateSource();
		}

		@Override
		protected void onPostExecute(Integer integer) {
			Log.i("TVG", "result = " + integer);
			// Codes 0 to 3 each map to a screen state; any other value from getDateSource falls
			// through to the fail state.
			switch (integer) {
			case 0:// 加载成功
				// dataList is changed on the background thread and the adapter is given it only
				// here, on the main thread, through the search box's filter.
				searchData(filter_edit.getText().toString());
				loadStatusSuccess();
				break;
			case 1:// 没有数据
				loadStatusNoData();
				break;
			case 2:// 异常
				loadStatusFail();
				break;
			case 3:// 本地错误
				loadStatusNoNet();
				break;
			default:
				loadStatusFail();
				break;
			}
		}
	}
}
