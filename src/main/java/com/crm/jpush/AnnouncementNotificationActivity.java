/*
 * Shows the logged-in user's stored "announcement" reminders as a list. onCreate clears system
 * notification 10003, which is the id ContextReceiver.setNotification posts for the "公告提醒" title.
 * It then updates the stored status of the user's announcement rows. initData reads the rows from
 * SQLite on the main thread, wraps them in a map with "list" and "errors" keys, and posts that map
 * to MyHandler, which calls setData to bind the adapter or show the failure state. onResume runs
 * the same load, so on a fresh start the rows are read twice: once from onCreate, once from
 * onResume.
 */
package com.crm.jpush;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.NotificationAnnouncementAdapter;
import com.crm.model.EntityRemind;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementNotificationActivity extends BaseActivity{
	
	private ListView listView;
	private NotificationAnnouncementAdapter adapter;
	private List<EntityRemind> list = null;
	/**
	 * Holds the activity only weakly. It acts only on what == 125001, the code initData posts.
	 */
	private MyHandler handler = new MyHandler(this);
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT>=19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_notitfication);
		NotificationManager manger = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification as soon as its list is opened. If this id is changed, it must
		// still match the one ContextReceiver uses for announcements.
		manger.cancel(10003);
		initTitle();
		initView();
		initLoadStatus();
		// The user id falls back to "0" when none is stored, the same fallback initData uses, so
		// both touch the same user's rows.
		SQliteUtil.updateStatus(getApplicationContext(), PreferencesUtil.getString(getApplicationContext(), "userId", "0"), "announcement");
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
		// Reloads each time the screen returns to the foreground, so rows inserted by
		// ContextReceiver in the meantime appear.
		loadStatusLoading();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	// 点击返回
	private class ReturnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/** 初始化标题栏 **/
	private void initTitle(){
		LinearLayout title_bar_left_button = (LinearLayout) findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());
		TextView title_bar_title = (TextView) findViewById(R.id.title_bar_title);
		title_bar_title.setText("通知公告");
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.content_panel);
	}

	/**
	 * Runs synchronously, but the result still goes through the handler queue, so setData runs on
	 * a later pass of the main looper, not inside this call.
	 */
	private void initData() {
		
		String userId = PreferencesUtil.getString(
				getApplicationContext(), "userId", "0");
		
		SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
        sqlUtil.open();
        // This empty list is replaced at once by the query result, which may be null.
        list = new ArrayList<EntityRemind>();
        list = sqlUtil.fetchEntityByType("announcement", userId);
        sqlUtil.close();
        
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		// A null "errors" entry means there is data. Any text, including "没有数据" for a null or
		// empty list, sends setData to its failure branch.
		if (list != null && list.size()>0) {
			map.put("errors", null);
		}else {
			map.put("errors", "没有数据");
		}
		handler.obtainMessage(125001, map).sendToTarget();
		
	}
	
	public void setData(Message msg){
		
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		
		if (map.get("errors") == null) {
			
			List<EntityRemind> entityReminds = (List<EntityRemind>) map.get("list");
			
			adapter = new NotificationAnnouncementAdapter(getApplicationContext(), entityReminds);
			listView.setAdapter(adapter);
			// Scrolls to the last row. At least one row exists here, so for 5 rows the position is
			// 4.
			listView.setSelection(adapter.getCount() - 1);
			
			loadStatusSuccess();
		}else{
			// An empty result shows the same state as a failed load.
			loadStatusFail();
		}
	}

	private static class MyHandler extends Handler{
		
		private final WeakReference<AnnouncementNotificationActivity> activity;
		
		public MyHandler(AnnouncementNotificationActivity activity) {
			this.activity = new WeakReference<AnnouncementNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is fetched before anything else; if it has been collected, the message
			// is dropped.
			AnnouncementNotificationActivity theActivity = activity.get();
			super.handleMessage(msg);
			if (theActivity != null) {
				if (msg.what==125001) {
	                theActivity.setData(msg);
				}
			}
		}
	}
	
}
