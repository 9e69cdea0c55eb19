/*
 * Shows the user's customers, loaded from the server, and lets the user pick one; picking returns
 * that customer's name and id to the caller with result code 2. The flow matches the contact
 * picker: initView starts CustomerAsync, and getDateSource runs in the background to read rows
 * into dataList and return a status. onPostExecute then maps that status to a load-status view and
 * reapplies the filter through searchData. Unlike the contact picker, the reply comes wrapped in a
 * ReturnModel whose transport status is checked before the JSON. A pick is accepted only when the
 * id is all digits, and the hidden right button opens CustomerEditActivity.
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

import com.crm.activity.CustomerEditActivity;
import com.crm.activity.base.BaseActivity;
import com.crm.custom.listener.TextChangeListener;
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

/**
 * [客户选择页面]
 */
public class RelationCustomerListActivity extends BaseActivity {

	/**
	 * The field is static, so all instances share it; this class only sets it to -1, at the start
	 * of each load.
	 */
	public static int httpStatus = -1;
	
	/** 列表 **/
    private ListView listView = null;

	/** 标题栏左按钮 **/
	private View leftButton = null;

	/** 标题栏右按钮 **/
	private TextView rightButton = null;

	/** 标题栏标题 **/
	private TextView title = null;

	/** 数据加载 **/
	private List<Map<String, String>> dataList = null;

	/** 适配器 **/
	private CustomerAdapter customerAdapter = null;

	/** 查找编辑框 **/
	private ClearEditText filter_edit = null;

	/** 上下文 **/
	private Context context = null;


	/** 异步 **/
	private CustomerAsync async;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		initLoadStatus();
		initView();
	}

	private void initView() {
		// The activity itself serves as the context for the preference reads and the HTTP call.
		context = this;

		// 标题栏
		leftButton = findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText("新建");
		// The button stays unclickable until the first load finishes, even though it is also
		// hidden.
		rightButton.setClickable(false);
		rightButton.setVisibility(View.GONE);

		// Unlike the contact page, the title goes into the title bar's own title view.
		title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("我的客户");

		listView = (ListView) findViewById(R.id.list_view);

		dataList = new ArrayList<Map<String, String>>();
		customerAdapter = new CustomerAdapter(dataList);
		listView.setAdapter(customerAdapter);
		load_again.setOnClickListener(onClickListener);

		// dataList and customerAdapter must exist before this starts; the task replaces dataList
		// with the rows it reads.
		async = new CustomerAsync();
		// The three false values only fill the varargs; doInBackground ignores them.
		async.execute(false,false,false);

		// 筛选编辑框
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextChangeListener() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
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
		// This local list shadows the field, so the full loaded set survives each filter pass.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		if (filter != null && filter.length() > 0) {
			for (Map<String, String> map : this.dataList) {
				String name = map.get("chineseName");

				// The name and the filter are both upper-cased before the prefix test, so "ab"
				// matches "Abc".
				if (name.toUpperCase().startsWith(filter.toString().toUpperCase())
						|| new CharacterParser().getSelling(name).toUpperCase().startsWith(filter.toString().toUpperCase())) {
					dataList.add(map);
				}
			}
		} else {
			// A null or empty filter shows a copy of every loaded row.
			dataList.addAll(this.dataList);
		}

		customerAdapter.updateAdapter(dataList);
	}

	/**
	 * 加载数据
	 *
	 * @return 加载状态
	 */
	private int getDateSource() {

			// When no id is stored, 0 is sent.
			long userId = PreferencesUtil.getLong(
					context, "userId", 0l);
			long companyId = PreferencesUtil.getLong(
					context, "companyId", 0l);
			String tableName = "CRM_Customer";
			String reqUrl = "/ymcrmapi/json/project-data/customer!getCustomerList";

			StringBuffer params = new StringBuffer();
			params.append("companyId=" + companyId);
			params.append("&userId=" + userId);
			params.append("&viewId=0");
			params.append("&tableName=" + tableName);

			ReturnModel responseModel = HttpService.doGet(context, reqUrl, params.toString());

		    // A nonzero status from the ReturnModel is returned as is; for example, 3 leads to the
		    // no-network view.
		    int status = responseModel.getReturnStatus();
		    try {
                if (responseModel.getReturnStatus() == 0) {
                    JSONObject jsonline = new JSONObject(responseModel.getJson());
                    // On transport success, the returnStatus inside the JSON replaces the
                    // transport status, and rows are read only when that value is 0.
                    status = jsonline.getInt("returnStatus");
                    if (status == 0) {
                        JSONArray array = jsonline.getJSONArray("customers");
                        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
                        // This fills a new list on the background thread; onPostExecute then hands
                        // it to the adapter through the search box's filter.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            // customerName is stored under the key "chineseName", which is the key
                            // searchData and getView read.
                            map.put("chineseName", obj.getString("customerName"));
                            // The id is stored as its decimal string, so the digits check in the
                            // click handler passes.
                            map.put("customerId", String.valueOf(obj.getLong("customerId")));
                            map.put("mobile", obj.getString("mobile"));
                            newList.add(map);
                        }
                        // dataList is replaced only when the server returns 0. An empty array
                        // still gives status 0, so an empty list is shown with the success view.
                        dataList = newList;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing key gives status 2, which is shown as a failure.
                status = 2;
            }

			return status;
	}

	/**
	 * 适配器
	 */
	private class CustomerAdapter extends BaseAdapter {

		/** 数据列表 **/
		private List<Map<String, String>> data = null;

		/**
		 * 构造函数
		 *
		 * @param data 数据列表
		 */
		public CustomerAdapter(List<Map<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// The count comes from the list last passed in, which after a filter pass is the
			// filtered copy.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, so it shifts whenever the filter changes.
			return position;
		}

		/**
		 * 更新适配器数据
		 *
		 * @param data 数据列表
		 */
		public void updateAdapter(List<Map<String, String>> data) {
			this.data = data;
			// notifyDataSetChanged makes the ListView re-read its rows; it is called from the text
			// listener and from onPostExecute, both on the main thread.
			notifyDataSetChanged();
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = data.get(position);
			// A new row is inflated on every call, and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.customer_list_item,
					null);
			// 获取控件引用
			TextView chineseName = (TextView) view
					.findViewById(R.id.customerChineseName);
			TextView mobile = (TextView) view.findViewById(R.id.customerMobile);
			ImageView callPhoneIcon = (ImageView) view
					.findViewById(R.id.call_phone);

			TextView customerId = (TextView) view.findViewById(R.id.customerId);

			// 客户名称
			final String chineseNameStr = map.get("chineseName");
			// 电话号码
			String mobileStr = map.get("mobile");
			final String customerIdStr = map.get("customerId");

			callPhoneIcon.setVisibility(View.GONE);
			chineseName.setText(chineseNameStr);
			StringBuffer sb = new StringBuffer();
			sb.append("手机      ").append(mobileStr);
			mobile.setText(sb.toString());
			customerId.setText(customerIdStr);

			// 设置客户项可点击
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (customerIdStr != null && customerIdStr.length() > 0) {

						// Since the id is known to be non-empty here, "[0-9]*" accepts only
						// digits: "123" is returned, while "12a" shows the toast.
						if(customerIdStr.matches("[0-9]*")){
							Intent intent = new Intent();
							intent.putExtra("entityName", chineseNameStr);
							intent.putExtra("entityId", customerIdStr);

							// The caller receives result code 2 with the extras entityName and
							// entityId.
							setResult(2, intent);
							finish();
						}else{
							Toast.makeText(getApplicationContext(), "未找到对象！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "未找到对象！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return view;
		}

	}

	/**
	 * 客户列表异步
	 */
	private class CustomerAsync extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			httpStatus = -1;
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getDateSource();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("TVG", "result = " + result);
			// The right button becomes clickable after any result, success or not.
			rightButton.setClickable(true);
			switch (result) {

				case 0:
					// Reapplying the current filter text moves the freshly loaded dataList into
					// the adapter.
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
				case R.id.load_again:
					// Each reload creates a new task, because an AsyncTask instance can be
					// executed only once.
					async = new CustomerAsync();
					async.execute(false,false,false);
					break;
				case R.id.title_bar_right_button:
					// The edit page is opened with startActivity, so no result comes back to this
					// page.
					Intent intent = new Intent(getApplicationContext(),CustomerEditActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

}
