/*
 * Shows the logged-in user's stored "contract" reminders as a list. It follows the same flow as
 * the announcement screen, with different ids. Opening it clears notification 10001 and updates
 * the contract rows' status. initData reads the rows synchronously from SQLite and posts them with
 * what 125002 to MyHandler, and setData then binds NotificationContractAdapter or shows the
 * failure state. onResume repeats the load each time the screen is shown.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.NotificationContractAdapter;
import com.crm.model.EntityRemind;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractNotificationActivity extends BaseActivity{
	
	private ListView listView;
	private List<EntityRemind> list = null;
	private NotificationContractAdapter adapter;
	/**
	 * Holds the activity weakly and acts only on what == 125002.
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
		// 10001 is the id ContextReceiver.setNotification posts for the "合同到期提醒" title.
		manger.cancel(10001);
		initTitle();
		initView();
		initLoadStatus();
		// Uses the same "0" fallback user id as initData, so both touch the same rows.
		SQliteUtil.updateStatus(getApplicationContext(), PreferencesUtil.getString(getApplicationContext(), "userId", "0"), "contract");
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
		// Reloads on each return to the foreground, picking up rows the receiver stored meanwhile.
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
		title_bar_title.setText("合同到期提醒");
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.content_panel);
	}
	
	/**
	 * Runs on the main thread; the map still reaches setData through the handler queue.
	 */
	private void initData(){
		
		String userId = PreferencesUtil.getString(
				getApplicationContext(), "userId", "0");

		SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
        sqlUtil.open();
        list = new ArrayList<EntityRemind>();
        list = sqlUtil.fetchEntityByType("contract", userId);
        // A null result is only logged. It then flows on as "没有数据" and shows the failure state.
        if (list==null) {
        	Log.i("MyReceiver", "list == null");
		}
        sqlUtil.close();
        
        Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		if (list != null && list.size()>0) {
			map.put("errors", null);
		}else {
			map.put("errors", "没有数据");
		}
		// This code must equal the what value checked in MyHandler, or setData never runs.
		handler.obtainMessage(125002, map).sendToTarget();
	}
	
	public void setData(Message msg){
	
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		
		if (map.get("errors") == null) {
			
			List<EntityRemind> listRecords = (List<EntityRemind>) map.get("list");
			
			adapter = new NotificationContractAdapter(getApplicationContext(),listRecords);
			listView.setAdapter(adapter);
			// At least one row exists here, so the list scrolls to the last one; for 3 rows the
			// position is 2.
			listView.setSelection(adapter.getCount() - 1);
			
			loadStatusSuccess();
		}else {
			// Both an empty list and a null list end here.
			loadStatusFail();
		}
	}
	
	private static class MyHandler extends Handler{
		
		private final WeakReference<ContractNotificationActivity> activity;
		
		public MyHandler(ContractNotificationActivity activity) {
			this.activity = new WeakReference<ContractNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped.
			ContractNotificationActivity theActivity = activity.get();
			super.handleMessage(msg);
			if (theActivity != null) {
				if (msg.what==125002) {
	                theActivity.setData(msg);
				}
			}
		}
	}
	
}
