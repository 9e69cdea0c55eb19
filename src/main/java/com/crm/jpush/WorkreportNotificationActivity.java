/*
 * Shows the current user's stored work-report reminders in a ListView. onCreate clears
 * notification 10005, which MyReceiver posts for this type, marks the stored "workreport" rows
 * through SQliteUtil.updateStatus, and loads the data. onResume loads again, so a first start
 * reads the database twice. initData queries SQLite and posts the result through MyHandler, whose
 * handleMessage passes it to setData, which installs a new NotificationWorkreportAdapter and
 * selects the last row.
 */
package com.crm.jpush;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.NotificationWorkreportAdapter;
import com.crm.model.EntityRemind;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作报告推送
 */
public class WorkreportNotificationActivity extends BaseActivity {

	private ListView listView;
	
	/** 自定义数据源对象 */
	private List<EntityRemind> list = null;
	
	private NotificationWorkreportAdapter adapter;

	/**
	 * The handler keeps a weak reference, so queued load messages cannot hold the activity after
	 * it finishes.
	 */
	private MyHandler handler = new MyHandler(this);

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_notitfication);
		
		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Removes MyReceiver's work-report notification, id 10005, when this screen opens.
		nm.cancel(10005);
		initTitle();
		initView();
		initLoadStatus();
		// 本地存储消息状态更新
		SQliteUtil.updateStatus(getApplicationContext(), PreferencesUtil.getString(getApplicationContext(), "userId", "0"), "workreport");
		// The loading state is shown before the synchronous read, and setData replaces it with
		// success or failure.
		loadStatusLoading();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		loadStatusLoading();
		// Reloading on resume picks up reminders MyReceiver stored while this screen was hidden.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 初始化Title部分按钮
	 */
	private void initTitle() {

		// “返回”单击事件
		LinearLayout title_bar_left_button = (LinearLayout) findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());

		// 标题
		TextView title_bar_title = (TextView) findViewById(R.id.title_bar_title);
		title_bar_title.setText("工作报告");

		// 导航“右侧”按钮
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.content_panel);
	}
	
	private void initData() {
		String userId = PreferencesUtil.getString(getApplicationContext(), "userId", "0");
		SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
		sqlUtil.open();
		list = new ArrayList<EntityRemind>();
		// The query result, possibly null, replaces the empty list above. Null and empty both lead
		// to the failure state.
		list = sqlUtil.fetchEntityByType("workreport", userId);
		sqlUtil.close();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		if (list != null && list.size() > 0) {
			map.put("errors", null);
		} else {
			map.put("errors", "没有数据");
		}
		// 125001 is the what code MyHandler checks. Posting defers setData to a later pass of the
		// main looper.
		handler.obtainMessage(125001, map).sendToTarget();
	}

	// 消息加载成功处理函数
	public void setData(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<EntityRemind> entityReminds = (List<EntityRemind>) map.get("list");
			// A new adapter is built on every load instead of updating the old one.
			adapter = new NotificationWorkreportAdapter(getApplicationContext(), entityReminds);
			listView.setAdapter(adapter);
			// This line is reached only with at least one record, so the index is never negative.
			// For example, three rows select position 2.
			listView.setSelection(adapter.getCount() - 1);
			loadStatusSuccess();
		} else {
			loadStatusFail();
		}
	}

	/**
	 * 导航“返回”单击事件
	 */
	private class ReturnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 静态Handler，防止内存泄漏
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<WorkreportNotificationActivity> activity;

		public MyHandler(WorkreportNotificationActivity activity) {
			this.activity = new WeakReference<WorkreportNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A collected activity yields null, and the message is then dropped. Only what code
			// 125001 reaches setData.
			WorkreportNotificationActivity activity = this.activity.get();
			super.handleMessage(msg);
			if (activity != null && msg.what == 125001) {
				activity.setData(msg);
			}
		}
	}

}
