/*
 * Shows the fields of one contract whose id arrives in the launching intent as contractId.
 * initView starts ContractAsyncTask, which runs getDate in the background to fetch that contract's
 * column groups and convert them with FormFactory.fzData. On success, onPostExecute has
 * DynamicDetailEntity build the views into content. On statuses 1, 2, 3, 4 and 6 it shows a toast
 * and closes the screen. On status 1 it also deletes the matching contract entry through
 * SQliteUtil before closing.
 */
package com.crm.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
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
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 合同明细
 * 
 */
public class ContractDetailActivity extends BaseActivity {

	private View title_bar_left_button = null;
	private TextView filter_text = null;
	private View title_bar_right_button = null;
	private LinearLayout content = null;
	/**
	 * Filled by getDate on the background thread and read by onPostExecute on the main thread; a
	 * repeat load clears and refills the same list.
	 */
	private List<ColumnGroup> columnGroups;

	/**
	 * Stays 0 when the intent carries no id, and getDate then returns 2 without any request.
	 */
	private long contractId = 0;// 合同ID

	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_details);
		initLoadStatus();
		initView();
		// Sets the list screen's static flag to 0, so ContractActivity does not reload when the
		// user returns to it.
		ContractActivity.httpStatus = 0;
	}

	/* 初始化控件 */
	private void initView() {
		context = this;
		title_bar_left_button = findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);

		filter_text = (TextView) findViewById(R.id.title_bar_title);
		filter_text.setText("合同明细");

		title_bar_right_button = findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);

		/* 内容 */
		content = (LinearLayout) findViewById(R.id.content);

		contractId = getIntent().getLongExtra("contractId", 0);
		ContractAsyncTask contractAsyncTask = new ContractAsyncTask();
		// doInBackground ignores these arguments.
		contractAsyncTask.execute(false, false);
	}

	/**
	 * 获取网络数据
	 */
	private int getDate() {
		// 再去请求后台
		try {
			int status;
			// An id of 0 or less skips the network call and reports 2, which closes the screen
			// with the exception toast.
			if (contractId > 0) {
				/* 公司ID */
				long companyId = PreferencesUtil.getLong(context, "companyId", 0);
				// 接口
				String url = "/ymcrmapi/system-common/loadColumns";
				// 参数
				StringBuffer params = new StringBuffer("");
				// For example entityId=7&companyId=5&tableName=CRM_Contract&groupType=2.
				params.append("entityId=").append(contractId).append("&companyId=").append(companyId).append("&tableName=").append("CRM_Contract").append("&groupType=").append(2);

				ReturnModel returnModel = HttpService.doGet(context, url, params.toString());
				// A non-zero transport status from doGet is returned unchanged; on 0 it is
				// replaced by the server's returnStatus.
				status = returnModel.getReturnStatus();
				if (status == 0) {
					JSONObject jsonObject = new JSONObject(returnModel.getJson());
					status = jsonObject.getInt("returnStatus");
					if (status == 0) {// 如果成功了
						// 获取values
						JSONArray jsonArray = jsonObject.getJSONArray("values");
						if (columnGroups == null) {
							columnGroups = new ArrayList<ColumnGroup>();
						} else {
							columnGroups.clear();
						}
						columnGroups.addAll(FormFactory.fzData(jsonArray));
					}
				}
			} else {
				// 合同ID错误
				status = 2;
			}
			return status;
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
	}

	/* 监听事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			}
		}
	};

	/* 访问网络 */
	private class ContractAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getDate();
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// A status with no case, such as 5, leaves the loading state on screen and the
			// activity open.
			switch (integer) {
			case 0:// 0 成功
				DynamicDetailEntity entityDetails = new DynamicDetailEntity();
				// 获取视图
				entityDetails.getContractView(context, content, columnGroups);
				loadStatusSuccess();
				break;
			case 1:// 1数据返回为空
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_NO_DATA, Toast.LENGTH_LONG).show();
				SQliteUtil sqliteUtil = new SQliteUtil(getApplicationContext());
				sqliteUtil.open();
				// Removes this contract's entry, keyed by type, user id and contract id, before
				// closing, so a contract the server reports as empty is dropped locally as well.
				sqliteUtil.deleteEntityByTypeAndClassPk("contract", PreferencesUtil.getString(getApplicationContext(), "userId", "0"), String.valueOf(contractId));
				sqliteUtil.close();
				finish();
				break;
			case 2:// 2 异常，没有获取到数据
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_EXCEPTION, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:// 3本地连接错误
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 4:// 4服务器连接错误
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:// 6网络链接超时
				Toast.makeText(getApplicationContext(), R.string.HttpRequestStatus_STATUS_TIMEOUT, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	}
}
