/*
 * Subclass of HXSDKHelper that owns the single profile holder for the logged-in user and reads
 * robot menu data from message attributes. Both menu methods go through getRobotMenu, so a message
 * counts as a menu exactly when its menu object can be read.
 */
package com.crm.linkman.utils;

import com.easemob.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本应用的环信帮助类：当前用户资料和机器人菜单消息
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 机器人菜单消息的扩展属性：JSON，其中"choice"为菜单，菜单的"title"为标题 */
	private static final String ATTR_ROBOT_MSGTYPE = "msgtype";

	private UserProfileManager userProfileManager = new UserProfileManager();

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/**
	 * 是否机器人菜单消息
	 */
	public boolean isRobotMenuMessage(EMMessage message) {
		return getRobotMenu(message) != null;
	}

	/**
	 * 机器人菜单消息的摘要：菜单标题
	 */
	public String getRobotMenuMessageDigest(EMMessage message) {
		JSONObject menu = getRobotMenu(message);
		return menu == null ? "" : menu.optString("title", "");
	}

	/**
	 * Returns null when the attribute is missing, is not valid JSON, or has no object under
	 * "choice". For example, {"choice":{"title":"T"}} gives a menu whose digest is T.
	 */
	private JSONObject getRobotMenu(EMMessage message) {
		String msgtype = message.getStringAttribute(ATTR_ROBOT_MSGTYPE, null);
		if (msgtype == null) {
			return null;
		}
		try {
			return new JSONObject(msgtype).optJSONObject("choice");
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 当前登录用户的资料
	 */
	public static class UserProfileManager {
		private String currentUserNick;

		/**
		 * 记下当前用户的昵称（登录成功时调用）
		 */
		public synchronized boolean updateParseNickName(String nickName) {
			// Always returns true. Both methods are synchronized, so a nickname stored on one
			// thread is seen by readers on another.
			currentUserNick = nickName;
			return true;
		}

		public synchronized String getCurrentUserNick() {
			return currentUserNick;
		}
	}
}
