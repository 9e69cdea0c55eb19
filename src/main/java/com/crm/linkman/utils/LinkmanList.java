/*
 * Runs the server group fetch on a new thread and always reports the outcome to the helper: true
 * on success, false when the SDK throws. Listeners therefore hear about every attempt.
 */
package com.crm.linkman.utils;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

/**
 * 联系人和群组的同步
 */
public class LinkmanList {
	private static final String TAG = "LinkmanList";

	/**
	 * 在工作线程中从服务器取群组，结束后通过HXSDKHelper通知HXSyncListener
	 */
	public static void asyncFetchGroupsFromServer() {
		new Thread(new Runnable() {
			public void run() {
				boolean success;
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
					success = true;
				} catch (EaseMobException e) {
					EMLog.d(TAG, "fetch groups failed: " + e.getErrorCode());
					success = false;
				}
				HXSDKHelper.getInstance().notifyGroupSyncListeners(success);
			}
		}).start();
	}
}
