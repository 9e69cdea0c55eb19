/*
 * Holds the single app-wide chat helper. onInit makes the instance reachable through getInstance,
 * creates the notifier and registers a connection listener. Each successful connect starts
 * LinkmanList's group fetch, whose worker thread reports back through notifyGroupSyncListeners;
 * that call sets the synced flag and calls the registered HXSyncListeners. logout clears the flag
 * and the local invitation and contact tables before logging out of the SDK.
 */
package com.crm.linkman.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.crm.activity.base.SettingActivity;
import com.crm.activity.fragment.MsgFragment;
import com.crm.constants.DBConstant;
import com.crm.utils.VibratorUtil;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信的初始化、登录状态、群组同步状态和新消息提醒。应用启动时（ApplicationData）创建并onInit
 */
public abstract class HXSDKHelper {

	/**
	 * 群组与服务器同步结束的回调
	 */
	public interface HXSyncListener {
		void onSyncSucess(boolean success);
	}

	/**
	 * Null until onInit runs, so getInstance must not be used before application start-up.
	 */
	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;
	private List<HXSyncListener> syncGroupsListeners = new ArrayList<HXSyncListener>();
	private boolean isGroupsSyncedWithServer = false;

	/**
	 * 每次登录环信成功后，从服务器同步一次群组
	 */
	private EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
			LinkmanList.asyncFetchGroupsFromServer();
		}
	};

	protected HXSDKHelper() {
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化，之后getInstance()返回这个实例
	 */
	public synchronized void onInit(Context context) {
		// Removing the previous instance's listener stops a second onInit from leaving two
		// listeners that would each start a group fetch.
		if (me != null) {
			EMChatManager.getInstance().removeConnectionListener(me.connectionListener);
		}
		me = this;
		appContext = context.getApplicationContext();
		notifier = new HXNotifier(appContext);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * 是否已登录环信
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * 退出环信，群组回到未同步状态；清空本机的好友邀请和联系人表，下一个登录的用户看不到
	 * 
	 * @param unbindToken 是否解除推送token；替身服务没有设备token，无需解除
	 * @param callback 可以为null
	 */
	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			// Resetting first means isGroupsSyncedWithServer reports false until the next
			// successful fetch.
			isGroupsSyncedWithServer = false;
		}
		// Both tables are emptied before the SDK logout, and the database is closed even if a
		// delete throws.
		SQLiteDatabase db = UserDao.openDatabase(appContext);
		try {
			db.delete(DBConstant.NEW_FRIEND_TABLE, null, null);
			db.delete(DBConstant.FRIEND_TABLE, null, null);
		} finally {
			db.close();
		}
		EMChatManager.getInstance().logout(callback);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public synchronized void addSyncGroupListener(HXSyncListener listener) {
		// Null and duplicate listeners are ignored, so each listener is called once per sync.
		if (listener != null && !syncGroupsListeners.contains(listener)) {
			syncGroupsListeners.add(listener);
		}
	}

	public synchronized void removeSyncGroupListener(HXSyncListener listener) {
		syncGroupsListeners.remove(listener);
	}

	public synchronized boolean isGroupsSyncedWithServer() {
		return isGroupsSyncedWithServer;
	}

	/**
	 * 群组同步结束：成功时记为已同步，并通知所有监听
	 */
	public void notifyGroupSyncListeners(boolean success) {
		List<HXSyncListener> listeners;
		// A failed sync never clears an earlier success. The list is copied under the lock and the
		// listeners are called outside it, so a listener may add or remove listeners during its
		// callback. Callbacks run on the caller's thread, which for LinkmanList is its worker
		// thread.
		synchronized (this) {
			if (success) {
				isGroupsSyncedWithServer = true;
			}
			listeners = new ArrayList<HXSyncListener>(syncGroupsListeners);
		}
		for (HXSyncListener listener : listeners) {
			listener.onSyncSucess(success);
		}
	}

	/**
	 * 新消息提醒：震动，开启声音时（SettingActivity.isVoice）播放通知铃声
	 */
	public static class HXNotifier {
		/** 两次提醒至少间隔的毫秒数 */
		private static final long MIN_INTERVAL = 1000;
		private Context appContext;
		private long lastNotifyTime;

		HXNotifier(Context appContext) {
			this.appContext = appContext;
		}

		/**
		 * 收到新消息：消息页下次显示时刷新，并提醒
		 */
		public void onNewMsg(EMMessage message) {
			if (message == null) {
				return;
			}
			MsgFragment.isRefresh = true;
			viberateAndPlayTone(message);
		}

		public void viberateAndPlayTone(EMMessage message) {
			synchronized (this) {
				// An alert within MIN_INTERVAL of the last one that fired is dropped: with events
				// at 0, 500 and 1200 ms, only the first and third alert. The check and the update
				// share the lock, so two threads cannot both pass.
				long now = System.currentTimeMillis();
				if (now - lastNotifyTime < MIN_INTERVAL) {
					return;
				}
				lastNotifyTime = now;
			}
			VibratorUtil.Vibrate(appContext, new long[] { 0, 180, 80, 120 }, false);
			if (SettingActivity.isVoice) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(appContext, uri);
				if (ringtone != null) {
					ringtone.play();
				}
			}
		}
	}
}
