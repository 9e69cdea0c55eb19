/*
 * Hosts the message, app and me tabs as three fragments that are added once and then switched by
 * hide and show. The push receiver and the chat, friend and group listeners all feed one
 * main-thread handler. That handler refreshes the message tab and recounts the unread badge from
 * the reminder database and the chat conversations. The static activity and ITEM fields outlive an
 * instance, so onCreate resets ITEM, and onDestroy removes everything registered in onCreate.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.SettingActivity;
import com.crm.activity.fragment.AptFragment;
import com.crm.activity.fragment.MeFragment;
import com.crm.activity.fragment.MsgFragment;
import com.crm.jpush.ContextReceiver;
import com.crm.linkman.listener.EMChatListener;
import com.crm.linkman.listener.FriendChangeListener;
import com.crm.linkman.listener.GroupChangeListener;
import com.crm.linkman.listener.OperationListener;
import com.crm.utils.JPushUtil;
import com.crm.utils.JsonCacheUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.torsadex.crm.R;

import java.util.Hashtable;

/**
 * 首页：消息、应用、我 三个标签
 */
public class HomeTabActivity extends FragmentActivity implements View.OnClickListener {

	/** 当前首页实例，设置页退出登录时结束它 */
	public static HomeTabActivity activity;
	/** 当前选中的标签：0 消息，1 应用，2 我 */
	public static int ITEM = 0;

	private MsgFragment msgFragment;
	private AptFragment aptFragment;
	private MeFragment meFragment;
	/**
	 * Uses the same indexes as tabs and ITEM: 0 message, 1 app, 2 me.
	 */
	private Fragment[] fragments;
	private TextView[] tabs;
	/** 消息标签上的未读条数 */
	private TextView unreadLabel;

	private ContextReceiver contextReceiver;
	private EMChatListener chatListener;
	private FriendChangeListener friendChangeListener;
	private GroupChangeListener groupChangeListener;

	/**
	 * The reminder types whose unread rows count toward the badge.
	 */
	private static final String[] REMIND_TYPES = { "workreport", "audit", "announcement", "contract", "customer" };

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏，各标签页的标题栏自己加上状态栏的高度
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// 三个标签页只有带Context的构造方法，系统无法重建，所以不恢复旧的状态
		super.onCreate(null);
		setContentView(R.layout.home_tab);
		activity = this;
		// The static value may still hold an earlier instance's tab. At 0, selectTab(0) in
		// initFragments sees the message tab as already shown and commits no extra transaction.
		ITEM = 0;
		JsonCacheUtil.loadProperties(this);
		// 登录页每次启动都会停止推送，按设置（默认开启）恢复
		if (JPushUtil.getJpushsettings(getApplicationContext(), "jpush") == 8) {
			// Resumed only when the stored jpush setting equals 8.
			JPushInterface.resumePush(getApplicationContext());
		}
		// 提示音设置：提醒和聊天消息按它响铃，启动时从保存的设置读取
		SettingActivity.isVoice = JPushUtil.getJpushsettings(getApplicationContext(), "jpushvoice") == 8;

		// initView must run before initFragments because selectTab colors the tabs array.
		initView();
		initFragments();
		initReceiver();
		initChatListeners();
	}

	private void initView() {
		unreadLabel = (TextView) findViewById(R.id.home_tab_unread_msg_number);
		tabs = new TextView[3];
		tabs[0] = (TextView) findViewById(R.id.home_tab_msg);
		tabs[1] = (TextView) findViewById(R.id.home_tab_apt);
		tabs[2] = (TextView) findViewById(R.id.home_tab_me);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	private void initFragments() {
		msgFragment = new MsgFragment(this);
		// 消息页在工作线程中读取数据，通过这个handler回到主线程绘制列表
		msgFragment.handler = handler;
		aptFragment = new AptFragment(this);
		meFragment = new MeFragment(this);
		fragments = new Fragment[] { msgFragment, aptFragment, meFragment };

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(R.id.home_tab_content, fragment);
		}
		// All three fragments are added in one transaction with the other two hidden, so later
		// switches only hide and show and do not recreate views.
		transaction.hide(aptFragment).hide(meFragment);
		transaction.commit();
		selectTab(0);
	}

	/**
	 * 应用在前台时，推送消息由ContextReceiver保存并提醒，收到1004后刷新消息页
	 */
	private void initReceiver() {
		contextReceiver = new ContextReceiver(this);
		// Shares the activity's handler, so a 1004 message from the receiver refreshes the message
		// tab on the main thread.
		contextReceiver.handler = handler;
		contextReceiver.registerMessageReceiver();
	}

	/**
	 * 注册环信的消息、好友和群组监听
	 */
	private void initChatListeners() {
		// One instance is given to all three chat listeners, so any of their events refreshes the
		// message tab.
		OperationListener operationListener = new OperationListener() {
			@Override
			public void onGpsStatusChanged(int event) {
				// 收到新消息、好友或群组有变化时刷新消息页
				msgFragment.refresh();
			}
		};
		chatListener = new EMChatListener();
		chatListener.setOperationListener(operationListener);
		friendChangeListener = new FriendChangeListener(this);
		friendChangeListener.setOperationListener(operationListener);
		groupChangeListener = new GroupChangeListener(this);
		groupChangeListener.setOperationListener(operationListener);

		EMChatManager.getInstance().registerEventListener(chatListener);
		EMContactManager.getInstance().setContactListener(friendChangeListener);
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1006 may arrive before the fragment's view exists; the list is drawn only when
			// getView is non-null, while the badge is updated either way.
			case 1006:
				// 消息页数据已准备好
				if (msgFragment.getView() != null) {
					msgFragment.addNotification(msgFragment);
				}
				updateUnreadLabel();
				break;
			case 1005:
				// 未读条数有变化
				updateUnreadLabel();
				break;
			case 1004:
				// 收到新的推送消息
				msgFragment.refresh();
				updateUnreadLabel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 未读的提醒条数加上环信会话的未读条数
	 */
	private void updateUnreadLabel() {
		// Example: two unread audit reminders, one unread announcement and three unread chat
		// messages give 6. A null conversation table adds nothing.
		int count = 0;
		String userId = PreferencesUtil.getString(this, "userId", "0");
		SQliteUtil sqliteUtil = new SQliteUtil(this);
		sqliteUtil.open();
		for (String type : REMIND_TYPES) {
			count += sqliteUtil.getCountByIsRead("no", type, userId);
		}
		sqliteUtil.close();
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		if (conversations != null) {
			for (EMConversation conversation : conversations.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home_tab_msg) {
			selectTab(0);
		} else if (id == R.id.home_tab_apt) {
			selectTab(1);
		} else if (id == R.id.home_tab_me) {
			selectTab(2);
		}
	}

	/**
	 * 切换标签
	 */
	private void selectTab(int index) {
		// A same-index call commits nothing but still refreshes selection and colors. index must
		// be 0 to 2.
		if (index != ITEM) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(fragments[ITEM]);
			transaction.show(fragments[index]);
			transaction.commit();
		}
		ITEM = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			tabs[i].setTextColor(i == index ? Color.parseColor("#3d9ae8") : Color.parseColor("#8a8a8a"));
		}
	}

	@Override
	protected void onDestroy() {
		// Removes each listener registered in onCreate. The contact listener was set rather than
		// added, so it is removed without an argument.
		contextReceiver.unregisterReceiver();
		EMChatManager.getInstance().unregisterEventListener(chatListener);
		EMContactManager.getInstance().removeContactListener();
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		super.onDestroy();
	}
}
