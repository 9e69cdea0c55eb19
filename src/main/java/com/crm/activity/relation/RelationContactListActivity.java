/*
 * Shows the user's contacts, loaded from the server, and lets the user pick one; picking returns
 * that contact's name and id to the caller and closes the page. initView builds the list and
 * adapter, then starts ContactAsync. ContactAsync's background step, getDateSource, fetches and
 * parses the reply into a status code. onPostExecute then picks a load-status view and, on
 * success, reapplies the current filter text so the new rows appear. The filter box and the reload
 * button feed into the same pair: searchData filters the full dataList into a fresh list for the
 * adapter, and reload starts a new task.
 */
package com.crm.activity.relation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.listener.TextChangeListener;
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
 * [客户相关的联系人选择页面]
 */
public class RelationContactListActivity extends BaseActivity {

	/** 列表 **/
	private ListView listView = null;

	/** 标题栏左按钮 **/
	private TextView leftButton = null;

	/** 标题栏右按钮 **/
	private TextView rightButton = null;

	/** 标题栏标题 **/
	private TextView title = null;

	/** 数据加载 **/
	private List<Map<String, String>> dataList = null;

	/** 适配器 **/
	private ContactAdapter contactAdapter = null;

	/** 异步 **/
	private ContactAsync contactAsync = null;

	/** 查找编辑框 **/
	private ClearEditText filter_edit = null;

	/** 上下文 **/
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		// initLoadStatus runs before initView, which attaches a listener to load_again and starts
		// a task that calls the loadStatus methods.
		initLoadStatus();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// getDateSource uses this context for the preference reads and the HTTP call, which run on
		// the task's background thread.
		context = getApplicationContext();

		// 标题栏
		leftButton = (TextView) findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText("新建");
		// The button gets a listener and text but stays hidden, and its click case does nothing.
		rightButton.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.filter_text);
		// On this page the title text goes into the filter_text view.
		title.setText("我的联系人");

		listView = (ListView) findViewById(R.id.list_view);

		dataList = new ArrayList<Map<String, String>>();
		contactAdapter = new ContactAdapter(dataList);
		listView.setAdapter(contactAdapter);

		load_again.setOnClickListener(onClickListener);

		// dataList and contactAdapter must exist before the task starts, because getDateSource
		// replaces dataList and onPostExecute refreshes the adapter.
		contactAsync = new ContactAsync();
		// The three nulls only fill the varargs; doInBackground ignores its parameters.
		contactAsync.execute(null, null, null);

		// 筛选编辑框
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextChangeListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each text change refilters the rows already loaded; no request is made.
				searchData(s.toString());
			}
		});
	}

	/**
	 * 搜索数据
	 *
	 * @param filter 名称或拼音前缀
	 */
	@SuppressLint("DefaultLocale")
	private void searchData(String filter) {
		// This local list shadows the field, so the field keeps the full loaded set and clearing
		// the filter can show every row again.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		if (filter != null && filter.length() > 0) {
			for (Map<String, String> map : this.dataList) {
				String name = map.get("chineseName");

				if (name.toUpperCase().startsWith(filter.toString().toLowerCase())
						|| new CharacterParser().getSelling(name).toUpperCase().startsWith(filter.toString().toUpperCase())) {
					dataList.add(map);
				}
			}
		} else {
			// A null or empty filter shows a copy of every loaded row.
			dataList.addAll(this.dataList);
		}

		// The adapter receives the new list, not dataList, so a later reload changes nothing on
		// screen until searchData runs again.
		contactAdapter.updateAdapter(dataList);
	}

	/**
	 * 加载数据
	 *
	 * @return 加载状态
	 */
	private int getDateSource() {
		// Status codes: 0 means rows were read, 1 means no data, and 2 means a parse error or an
		// unknown short reply. onPostExecute shows 3 as no network and every code other than 0, 1
		// and 3 as a failure.
		int status = 0;
		try {
			// When no id is stored, 0 is sent.
			long userId = PreferencesUtil
					.getLong(context, "userId", 0l);
			long companyId = PreferencesUtil.getLong(
					context, "companyId", 0l);
			String tableName = "CRM_Contact";
			String reqUrl = "/ymcrmapi/json/project-data/contact!getContactList";

			StringBuffer params = new StringBuffer();
			params.append("companyId=" + companyId);
			params.append("&userId=" + userId);
			params.append("&viewId=0");
			params.append("&tableName=" + tableName);

			String json = HttpService.httpGet(context, reqUrl, params.toString());

			// A reply of one character or less is treated as a bare code rather than JSON.
			if (json != null && json.length() > 1){
				JSONObject jsonObject = new JSONObject(json);
				int returnCode = jsonObject.getInt("returnStatus");

				if (returnCode == 0) {
					// The old rows are replaced only after a successful reply, so a failed reload
					// keeps the previous list.
					List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
					JSONArray array = jsonObject.getJSONArray("contacts");

					// An empty array gives status 1, but dataList is still replaced by the empty
					// list.
					if (array.length() > 0) {
						// This runs on a background thread and fills a new list; the adapter is
						// given it only in onPostExecute, on the main thread.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("chineseName",
									obj.getString("chineseName"));
							map.put("contactId",
									String.valueOf(obj.getLong("contactId")));
							map.put("mobile", obj.getString("mobile"));

							newList.add(map);
						}
					} else {
						status = 1;
					}
					dataList = newList;

				} else if (returnCode == 1) {
					status = returnCode;
				} else if (returnCode == 2) {
					status = returnCode;
				} else if (returnCode == 3) {
					status = returnCode;
				} else if (returnCode == 4) {
					status = returnCode;
				}else {
					// Server codes 1 to 4 pass through unchanged, while any other nonzero code
					// becomes 1; for example, 7 leads to the no-data view.
					status = 1;
				}
			} else {

				// A short reply "3" gives status 3, "4" gives 4, "6" gives 6, and any other short
				// reply gives 2.
				if (json.equals(String.valueOf(3))) {
					status = 3;
				}else if (json.equals(String.valueOf(4))){
					status = 4;

				}else if (json.equals(String.valueOf(6))){
					status = 6;
				} else {
					status = 2;
				}
			}
		} catch (JSONException e) {
			Log.i("TVG", e.toString());
			e.printStackTrace();
			// Malformed JSON or a missing key ends as status 2, which is shown as a failure.
			status = 2;
		}
		return status;
	}

	/**
	 * 适配器
	 */
	private class ContactAdapter extends BaseAdapter {

		/** 数据列表 **/
		private List<Map<String, String>> data = null;

		/**
		 * 构造函数
		 *
		 * @param data 数据列表
		 */
		public ContactAdapter(List<Map<String, String>> data) {
			// The adapter keeps the caller's list reference rather than a copy.
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, so it changes whenever the filter changes.
			return position;
		}

		/**
		 * 更新适配器数据
		 * 
		 * @param data 数据列表
		 */
		public void updateAdapter(List<Map<String, String>> data) {
			this.data = data;
			// notifyDataSetChanged makes the ListView re-read getCount and getView; both callers
			// of updateAdapter run on the main thread.
			notifyDataSetChanged();
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = data.get(position);
			// A new row is inflated on every call, and convertView is not reused.
			View view = getLayoutInflater().inflate(
					R.layout.contact_list_item, null);
			// 获取控件引用
			TextView chineseName = (TextView) view
					.findViewById(R.id.contactChineseName);
			TextView mobile = (TextView) view.findViewById(R.id.contactMobile);
			ImageView callPhoneIcon = (ImageView) view
					.findViewById(R.id.call_phone);

			TextView contactId = (TextView) view.findViewById(R.id.contactId);

			// 联系人名称
			final String chineseNameStr = map.get("chineseName");
			// 电话号码
			String mobileStr = map.get("mobile");
			final String contactIdStr = map.get("contactId");

			callPhoneIcon.setVisibility(View.GONE);
			chineseName.setText(chineseNameStr);
			StringBuffer sb = new StringBuffer();
			sb.append("手机      ").append(mobileStr);
			mobile.setText(sb.toString());
			contactId.setText(contactIdStr);

			// 设置联系人项可点击
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row without an id shows a toast instead of returning a result.
					if (contactIdStr != null && contactIdStr.length() > 0) {
						Intent intent = new Intent();
						intent.putExtra("entityName", chineseNameStr);
						intent.putExtra("entityId", contactIdStr);

						// The caller receives result code 2 with the extras entityName and
						// entityId; finish then closes this page.
						setResult(2, intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "未找到对象！",Toast.LENGTH_SHORT).show();
					}
				}
			});
			return view;
		}

	}

	/**
	 * 联系人列表异步
	 */
	private class ContactAsync extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// This runs on the main thread before the background step starts.
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getDateSource();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("TVG", "result = " + result);
			switch (result) {

			case 0:
				// Reapplying the current filter text moves the freshly loaded dataList into the
				// adapter.
				searchData(filter_edit.getText().toString());
				loadStatusSuccess();
				break;
			case 1:
				loadStatusNoData();
				break;
			case 3:
				loadStatusNoNet();
				break;
			default:
				loadStatusFail();
				break;
			}
		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				break;
			case R.id.load_again:
				// Each reload creates a new task, because an AsyncTask instance can be executed
				// only once.
				contactAsync = new ContactAsync();
				contactAsync.execute(null, null, null);
			default:
				break;
			}
		}
	};
}
