/*
 * Shows the current user's locally stored customer birthday reminders as a stack of cards.
 * onCreate caches four decorative bitmaps and clears the status-bar notification with id 10002,
 * which MyReceiver posts for this reminder type. It also marks the stored "customer" rows through
 * SQliteUtil.updateStatus. initData reads the reminders from SQLite and posts them through
 * MyHandler, whose handleMessage calls setData; setData builds the cards in setList and scrolls to
 * the last one. Both onCreate and onResume call initData, so a first launch loads the list twice,
 * and setList clears the container each time.
 */
package com.crm.jpush;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.CustomerDetailActivity;
import com.crm.activity.base.BaseActivity;
import com.crm.model.EntityRemind;
import com.crm.utils.MemoryLruCache;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户生日提醒推送
 * 
 */
public class CustomerNotificationActivity extends BaseActivity {

	/** 自定义数据源对象 */
	private List<EntityRemind> list = null;

	/** 消息Item容器 */
	private LinearLayout customerLayout;

	/**
	 * Holds only a weak reference to the activity, so messages queued by initData or
	 * scrollToBottom do not keep a finished activity alive.
	 */
	private MyHandler handler = new MyHandler(this);
	
	/**
	 * Shared singleton cache. The four bitmaps stored here in onCreate are looked up by key in
	 * setList, so the keys must match in both places.
	 */
	MemoryLruCache memoryLruCache = MemoryLruCache.getInstance();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status flag exists from API 19, hence the version check. It is added
		// before super.onCreate and setContentView.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_notitfication_customer);
		
		// Each image is decoded from a raw resource stream on every onCreate and stored under a
		// fixed key that setList picks from at random.
		memoryLruCache.addBitmapToMemoryCache("dangao1", BitmapFactory.decodeStream(getApplicationContext().getResources().openRawResource(R.drawable.content_img_dangao_remind_birth_06)));
		memoryLruCache.addBitmapToMemoryCache("dangao2", BitmapFactory.decodeStream(getApplicationContext().getResources().openRawResource(R.drawable.content_img_dangao02_remind_birth_10)));
		memoryLruCache.addBitmapToMemoryCache("liwu1", BitmapFactory.decodeStream(getApplicationContext().getResources().openRawResource(R.drawable.content_img_liwu_remind_birth_03)));
		memoryLruCache.addBitmapToMemoryCache("liwu2", BitmapFactory.decodeStream(getApplicationContext().getResources().openRawResource(R.drawable.content_img_liwu02_remind_birth_08)));
		
		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification MyReceiver.sendNotification posted with id 10002 for a customer
		// birthday reminder, since the user is now viewing these reminders.
		nm.cancel(10002);
		initTitle();
		initView();
		initLoadStatus();
		// 本地存储消息状态更新
		SQliteUtil.updateStatus(getApplicationContext(), PreferencesUtil.getString(getApplicationContext(), "userId", "0"), "customer");
		// Shows the loading state before the synchronous database read. setData later switches it
		// to success or failure.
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
		// Reporting resume and pause to JPush keeps its session calls paired, and onPause makes
		// the matching call.
		JPushInterface.onResume(this);
		// Reloads on every resume so reminders saved while the screen was in the background
		// appear. On first start this repeats the load done in onCreate.
		loadStatusLoading();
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
		title_bar_title.setText("生日提醒");

		// 导航“右侧”按钮
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}

	private void initView() {

		/** 消息Item容器 */
		customerLayout = (LinearLayout) findViewById(R.id.push_notification_customer_layout);
	}

	private void initData() {
		String userId = PreferencesUtil.getString(getApplicationContext(), "userId", "101");
		SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
		sqlUtil.open();
		list = new ArrayList<EntityRemind>();
		// The empty list created above is replaced by the query result, which may be null. The
		// check below treats null and empty alike.
		list = sqlUtil.fetchEntityByType("customer", userId);
		sqlUtil.close();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		// A null errors entry is the success signal that setData tests. Any other value, here a
		// fixed message, leads to the failure state.
		if (list != null && list.size() > 0) {
			map.put("errors", null);
		} else {
			map.put("errors", "没有数据");
		}
		// Sending through the handler defers rendering to a later pass of the main looper. The
		// what code 125003 is the one MyHandler accepts.
		handler.obtainMessage(125003, map).sendToTarget();
	}

	// 消息加载成功处理函数
	public void setData(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<EntityRemind> listRecords = (List<EntityRemind>) map.get("list");
			setList(listRecords);
			ScrollView scrollView = (ScrollView) findViewById(R.id.content_panel);
			LinearLayout layout = (LinearLayout) findViewById(R.id.content_panel_layout);
			// scrollToBottom posts its work, so it runs only after this message has finished
			// adding the new cards.
			scrollToBottom(scrollView, layout);
			loadStatusSuccess();
		} else {
			loadStatusFail();
		}
	}

	public void scrollToBottom(final View scroll, final View inner) {

		handler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				// Scrolls so the bottom of the inner content lines up with the bottom of the
				// scroll view. Inner 1200 px in an 800 px view gives 400. Inner 500 gives -300,
				// which is clamped to 0, so short lists stay at the top.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void setList(List<EntityRemind> listRecords) {
		// Clearing first keeps the repeated loads from onResume from stacking duplicate cards.
		customerLayout.removeAllViews();
		if (listRecords != null && listRecords.size() > 0) {
			int len = listRecords.size();
			for (int i = 0; i < len; i++) {
				// The throwaway LinearLayout parent lets the item's layout params be resolved.
				// attachToRoot false leaves the attaching to addView below.
				final View view_message = getLayoutInflater().inflate(R.layout.jpush_notitfication_customer_item, new LinearLayout(this), false);
				view_message.setOnClickListener(new ClickListener());

				TextView customerName = (TextView) view_message.findViewById(R.id.notification_customer_name);
				TextView customerContent = (TextView) view_message.findViewById(R.id.notification_customer_content);
				// The entity id is written into a text view inside the card so ClickListener can
				// read it back from the clicked view.
				TextView customerId = (TextView) view_message.findViewById(R.id.notification_customer_id);
				ImageView customerImage = (ImageView) view_message.findViewById(R.id.notification_customer_image);
				EntityRemind entityRemind = listRecords.get(i);
				customerName.setText(entityRemind.getEntityName());
				customerContent.setText(entityRemind.getEntityContent());
				customerId.setText(entityRemind.getEntityId());
				// Only the last record sets the shared date header to its create date, and only
				// the last card hides its bottom border.
				if (len == (i + 1)) {
					TextView date = (TextView) findViewById(R.id.push_notification_customer_date);
					date.setText(entityRemind.getCreateDate());
					view_message.findViewById(R.id.notification_customer_border).setVisibility(View.GONE);
				}
				
				// 随机选择一张配图
				int index = (int) (Math.random()*4+1);
				// Math.random() is in [0,1), so random*4+1 lies in [1,5) and the cast gives 1 to
				// 4. For example, 0.62 becomes 3.48, then 3, which picks liwu1.
				if(index==1){
					customerImage.setImageBitmap(memoryLruCache.getBitmapFromMemCache("dangao1"));
				}else if(index==2){
					customerImage.setImageBitmap(memoryLruCache.getBitmapFromMemCache("dangao2"));
				}else if(index==3){
					customerImage.setImageBitmap(memoryLruCache.getBitmapFromMemCache("liwu1"));
				}else if(index==4){
					customerImage.setImageBitmap(memoryLruCache.getBitmapFromMemCache("liwu2"));
				}
				
				customerLayout.addView(view_message);
				
			}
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
	 * 消息Item监听事件
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView customerId = (TextView) v.findViewById(R.id.notification_customer_id);
			Intent intent = new Intent();
			// The id text must parse as a long. Otherwise Long.valueOf throws
			// NumberFormatException when the card is tapped.
			intent.putExtra("customerId", Long.valueOf(customerId.getText().toString()));
			intent.setClass(getApplicationContext(), CustomerDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 静态Handler，防止内存泄漏
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<CustomerNotificationActivity> activity;

		public MyHandler(CustomerNotificationActivity activity) {
			this.activity = new WeakReference<CustomerNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is cleared once the activity is collected, and then the message is
			// dropped instead of touching views.
			CustomerNotificationActivity activity = this.activity.get();
			super.handleMessage(msg);
			// Only code 125003 from initData is handled. Other messages are ignored.
			if (activity != null && msg.what == 125003) {
				activity.setData(msg);
			}
		}
	}

}
