/*
 * Loads one announcement by the id passed in the intent and shows its title, releaser, date and
 * body. onCreate sets up the title bar and views, then initView starts LectureAsyncTask, whose
 * doInBackground calls loadNewLecture to do an HTTP GET and parse the JSON reply into hashMap.
 * onPostExecute runs on the main thread and either copies the hashMap values through getMapValue
 * into four TextViews or switches the load status by the returned code. hashMap carries the data
 * from the background step to the UI step.
 */
package com.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.Map;

public class LectureActivity extends BaseActivity {

	private TextView lecture_title = null, lecture_releace_user = null,
			lecture_releace_date = null, lecture_content = null;

	/**
	 * Announcement id from the "announcementId" extra, or 0 when the extra is absent; in that case
	 * loadNewLecture sends no request.
	 */
	private long oaannId;
	
	private Context context;

	/**
	 * Filled by loadNewLecture on the background thread and read by getMapValue in onPostExecute;
	 * it stays null until a parse succeeds, so the text fields fall back to empty.
	 */
	private Map<String, String> hashMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent-status flag is added only on API 19 and up, and before super.onCreate
		// and setContentView.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecture);
		context=this;
		// initBundle must run before initView, because initView starts the task that reads
		// oaannId; initLoadStatus also comes first because onPreExecute calls loadStatusLoading
		// straight away.
		initBundle(getIntent());
		initTitle();
		initLoadStatus();
		initView();
	}
	
	/**
	 * 初始化参数
	 * @param intent
	 */
	private void initBundle(Intent intent){
		oaannId=intent.getLongExtra("announcementId", 0);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		TextView title_bar_title=(TextView)findViewById(R.id.title_bar_title);
		title_bar_title.setText("公告");
		View title_bar_left_button=findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(onClickListener);
		View title_bar_right_button=findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				// 返回
				onBackPressed();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		lecture_title=(TextView)findViewById(R.id.lecture_title);
		lecture_releace_user=(TextView)findViewById(R.id.lecture_releace_user);
		lecture_releace_date=(TextView)findViewById(R.id.lecture_releace_date);
		lecture_content=(TextView)findViewById(R.id.lecture_content);
		
		LectureAsyncTask asyncTask=new LectureAsyncTask();
		// doInBackground ignores the Boolean argument.
		asyncTask.execute(false);
		
	}

	/**
	 * 异步加载公告内容
	 */
	private class LectureAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return loadNewLecture();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// result comes from loadNewLecture: 0 for success, 3, 4 or 6 passed through from
			// HttpService, 2 for any exception, and any other server returnStatus as it is.
			switch (result) {
			case 0:
				lecture_title.setText(getMapValue("announcementTitle"));
				lecture_releace_user.setText(getMapValue("releaser"));
				lecture_releace_date.setText(getMapValue("releaserDate"));
				lecture_content.setText(getMapValue("announcementText"));
				loadStatusSuccess();
				break;
			// A returnStatus of 1 deletes the locally stored announcement row for this user and id
			// and then closes the screen; userId falls back to "0" when it is not stored.
			case 1:
				loadStatusNoData();
				SQliteUtil sqlUtil=new SQliteUtil(context);
				sqlUtil.open();
				sqlUtil.deleteEntityByTypeAndClassPk("announcement", PreferencesUtil.getString(getApplicationContext(), "userId", "0"), String.valueOf(oaannId));
				sqlUtil.close();
				Toast.makeText(context, "改公告已被删除", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				loadStatusNoNet();
				break;
			case 4:
				loadStatusFail();
				break;
			case 6:
				loadStatusFail();
				break;
			default:
				loadStatusFail();
				break;
			}
		}

	}

	/**
	 * 加载新公告
	 * 
	 * @return
	 */
	private int loadNewLecture() {
		try {
			// With oaannId 0 nothing is fetched and 0 is returned, so onPostExecute sets four
			// empty texts through getMapValue and still reports success.
			if (oaannId > 0) {
				String url = "/ymcrmapi/json/project-data/announcement!getOaAnnouncementmanager";
				StringBuffer paramsBuffer = new StringBuffer();
				paramsBuffer.append("oaannId=").append(oaannId);
				String result = HttpService.httpGet(
						getApplicationContext(), url, paramsBuffer.toString());
				// HttpService.httpGet reports failures as the strings "3", "4" or "6" in place of
				// a body, so these are checked before the text is parsed as JSON.
				if (result.equals(String.valueOf(3))) {
					return 3;
				} else if (result.equals(String.valueOf(4))) {
					return 4;
				} else if (result.equals(String.valueOf(6))) {
					return 6;
				} else {
					JSONObject jsonObject = new JSONObject(result);
					int returnCode = jsonObject.getInt("returnStatus");
					if (returnCode == 0) {
						hashMap = new HashMap<String, String>();
						JSONObject announcement = jsonObject
								.getJSONObject("oaann");
						// 公告主题
						String announcementTitle = announcement
								.getString("announcementTitle");
						hashMap.put("announcementTitle", announcementTitle);
						// 发布人
						String releaser = announcement.getString("releaser");
						// 发布日期
						String releaseDate = announcement
								.get("announcementCreateTime") == null ? ""
								: announcement.get("announcementCreateTime")
										.toString();
						StringBuffer sb = new StringBuffer();
						sb.append("发布人：").append(releaser);
						hashMap.put("releaser", sb.toString());
						hashMap.put("releaserDate", releaseDate);
						// 公告内容
						String announcementText = announcement
								.getString("announcementText");
						StringBuffer content = new StringBuffer("");
						// Two full-width spaces indent the first line of the body text.
						content.append("　　").append(announcementText);
						hashMap.put("announcementText", content.toString());
					} else {
						return returnCode;
					}
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Returns "" instead of null for a missing key or a null or empty map, so the TextViews never
	 * receive null.
	 */
	private String getMapValue(String key) {
		String value = null;
		if (hashMap != null && !hashMap.isEmpty()) {
			value = hashMap.get(key);
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

}
