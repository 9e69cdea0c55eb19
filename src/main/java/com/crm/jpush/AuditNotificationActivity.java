/*
 * Shows audit reminders for the logged-in user by combining local and server data. Entity ids from
 * the user's SQLite rows of type "audit" are joined into a comma-separated string and sent on a
 * background thread to a server endpoint. AuditService.getAdapterData_ turns the response into a
 * map with "list" and "errors", which is posted to MyHandler and handled on the main thread by
 * setData. The adapter receives both the server records and the local rows. Opening the screen
 * clears notification 10004 and updates the stored status; the retry button, onCreate and onResume
 * all start the same load.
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
import com.crm.adapter.NotificationAuditAdapter;
import com.crm.model.AuditRecordsDto;
import com.crm.model.EntityRemind;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditNotificationActivity extends BaseActivity{
	
	private List<EntityRemind> list = null;
	private ListView listView;
	private NotificationAuditAdapter adapter;
	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the worker
	 * thread are handled there.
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
		initTitle();
		initView();
		initLoadStatus();
		NotificationManager manger = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// 10004 is the id ContextReceiver.setNotification posts for the "审核提醒" title.
		manger.cancel(10004);
		SQliteUtil.updateStatus(getApplicationContext(), PreferencesUtil.getString(getApplicationContext(), "userId", "0"), "audit");
		// load_again comes from BaseActivity. Tapping it reruns the whole load, including the
		// network request.
		load_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStatusLoading();
				initData();
			}
		});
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
		title_bar_title.setText("审核提醒");
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.content_panel);
	}
	
	private void initData() {
		
		// Falls back to "101" when no userId is stored, while onCreate falls back to "0" for the
		// status update.
		String userId = PreferencesUtil.getString(getApplicationContext(), "userId", "101");
		
		SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
        sqlUtil.open();
        list = new ArrayList<EntityRemind>();
        list = sqlUtil.fetchEntityByType("audit", userId);
        sqlUtil.close();
        
        // getIds returns null for a null or empty list, and the check below treats that like an
        // empty string.
        final String ids = getIds(list);
        
        // With no stored reminders nothing is posted, and the no-data state is shown directly.
        if (ids != null && !ids.equals("")) {
			// The network call runs off the main thread and hands its result back only through the
			// handler. Each call starts a new thread, so onCreate followed by onResume sends two
			// requests.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
					paramsMap.put("ids", ids);
					String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/audit!auditRecordsList_", paramsMap, getApplicationContext());
					Map<String, Object> map = AuditService.getAdapterData_(response);
					
					handler.obtainMessage(125001, map).sendToTarget();
					
				}
			}).start();
        } else {
			// Runs on the calling thread, which is the main thread for every caller in this class.
			loadStatusNoData();
        }
	}
	
	/**
	 * Joins entity ids with commas and no trailing comma: ids 7, 9 and 12 give "7,9,12". It
	 * returns null, not "", for a null or empty list.
	 */
	private String getIds(List<EntityRemind> list){
		
		StringBuffer buffer = new StringBuffer("");
		
		if (list != null && list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				// Only the last element is appended without a separator.
				if (i == (list.size()-1)) {
					buffer.append(list.get(i).getEntityId());
				}else{
					buffer.append(list.get(i).getEntityId()).append(",");
				}
			}
			return buffer.toString();
		}
		return null;
	}
	
	public void setData(Message msg){
		
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		
		if (map.get("errors") == null) {
			
			List<AuditRecordsDto> listRecords = (List<AuditRecordsDto>) map.get("list");
			
			// Passes the list field from the latest initData along with the server records, so the
			// adapter sees both sources.
			adapter = new NotificationAuditAdapter(getApplicationContext(),listRecords,list);
			listView.setAdapter(adapter);
			listView.setSelection(adapter.getCount() - 1);
			
			loadStatusSuccess();
		}else {
			
			// Error text is matched exactly. Any text other than the three known ones shows the
			// same failure state as "服务器异常".
			if (map.get("errors").toString().equals("没有数据")) {
				loadStatusNoData();//没有数据
			}else if(map.get("errors").toString().equals("服务器异常")){
				loadStatusFail();//服务器异常
			}else if(map.get("errors").toString().equals("没有网络连接")){
				loadStatusNoNet();//没有网络连接
			}else {
				loadStatusFail();//服务器异常
			}
		}
	}
	
	private static class MyHandler extends Handler{
		
		private final WeakReference<AuditNotificationActivity> activity;
		
		public MyHandler(AuditNotificationActivity activity) {
			this.activity = new WeakReference<AuditNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is ignored.
			AuditNotificationActivity theActivity = activity.get();
			super.handleMessage(msg);
			if (theActivity != null) {
				if (msg.what==125001) {
                    theActivity.setData(msg);
				}
			}
		}
	}
}
