/*
 * Shows a contact's detail fields, built from server column definitions for the contactId passed
 * in the Intent. initView wires the title bar and starts ContactAsyncTask. The task's
 * doInBackground calls getDate, which fills columnGroups and returns a status code. onPostExecute,
 * on the main thread, either renders the groups through DynamicDetailEntity or shows a toast for
 * the status and closes the screen.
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
import com.crm.utils.ConversionUtil;
import com.crm.utils.DynamicDetailEntity;
import com.crm.utils.FormFactory;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends BaseActivity {

	/**
	 * Written by getDate on the worker thread and read in onPostExecute after it returns. On a
	 * reload the existing list is cleared and refilled rather than replaced.
	 */
	private List<ColumnGroup> columnGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_details);
		initLoadStatus();
		initView();
	}

	private TextView title_bar_left_button = null;

	private TextView filter_text = null;

	// entity_details' title_bar_right_button is a LinearLayout (CustomerDetailActivity casts it so).
	private View title_bar_right_button = null;

	private LinearLayout content = null;

	private long contactId = 0;

	private Context context = null;

	private void initView() {

		context = this;

		title_bar_left_button = (TextView) findViewById(R.id.title_bar_left_button);

		title_bar_left_button.setOnClickListener(onClickListener);

		filter_text = (TextView) findViewById(R.id.filter_text);

		filter_text.setText("联系人明细");
		title_bar_right_button = findViewById(R.id.title_bar_right_button);

		// Sizes the right title button to 25dp by 25dp, converted to pixels for this screen's
		// density.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ConversionUtil.dipToPx(
				getApplicationContext(), 25.0F), ConversionUtil.dipToPx(
				getApplicationContext(), 25.0F));

		title_bar_right_button.setLayoutParams(layoutParams);

		title_bar_right_button.setBackgroundResource(R.drawable.edit_icon);

		// The edit icon is set up but stays hidden on this screen.
		title_bar_right_button.setVisibility(View.GONE);

		content = (LinearLayout) findViewById(R.id.content);

		// A missing extra gives 0. getDate then returns status 2 without making any request.
		contactId = getIntent().getLongExtra("contactId", 0);

		ContactAsyncTask asyncTask = new ContactAsyncTask();

		// The two arguments are ignored by doInBackground.
		asyncTask.execute(false, false);

	}

	private class ContactAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			return getDate();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Status 0 renders the detail. Statuses 1, 2, 3, 4 and 6 each toast their matching
			// message and close the screen. Any other code changes nothing, so the loading view
			// remains.
			switch (result) {
			case 0:
				DynamicDetailEntity detailEntity = new DynamicDetailEntity();
				detailEntity.getContactView(context, content, columnGroups);
				loadStatusSuccess();
				break;
			case 1:

				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_NO_DATA,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:

				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_EXCEPTION,
						Toast.LENGTH_LONG).show();
				finish();
				break;

			case 3:

				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				finish();
				break;

			case 4:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(getApplicationContext(),
						R.string.HttpRequestStatus_STATUS_TIMEOUT,
						Toast.LENGTH_LONG).show();

				finish();
				break;

			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:// 返回
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * 加载联系人明细数据
	 * 
	 * @return
	 */

	private int getDate() {
		try {

			// Only a positive id leads to a request.
			if (contactId > 0) {

				long companyId = PreferencesUtil.getLong(context, "companyId",
						0);
				// Example query with contactId 42 and companyId 7:
				// "entityId=42&companyId=7&tableName=CRM_Contact&groupType=2". The edit screen
				// asks for groupType 3.
				String url = "/ymcrmapi/system-common/loadColumns";
				StringBuffer params = new StringBuffer("");
				params.append("entityId=").append(contactId);
				params.append("&companyId=").append(companyId);
				params.append("&tableName=").append("CRM_Contact");
				params.append("&groupType=").append(2);
				ReturnModel returnModel = HttpService.doGet(context, url,
						params.toString());
				// A non-zero transport status is returned as is. For 0, the body's own
				// returnStatus becomes the result, so both layers share the codes that
				// onPostExecute switches on.
				int returnStatus = returnModel.getReturnStatus();
				if (returnStatus == 0) {
					JSONObject jsonObject = new JSONObject(returnModel.getJson());
					returnStatus = jsonObject.getInt("returnStatus");
					if (returnStatus == 0) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("values");
						if (columnGroups == null) {
							columnGroups = new ArrayList<ColumnGroup>();
						} else {
							columnGroups.clear();
						}
						// fzData turns the "values" array into the ColumnGroup list that
						// DynamicDetailEntity renders.
						columnGroups.addAll(FormFactory.fzData(jsonArray));
					}
				}
				return returnStatus;
			}

			return 2;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 2;
	}
}
