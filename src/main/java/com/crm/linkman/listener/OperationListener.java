/*
 * Defines the integer event codes that the contact, group and chat listeners pass to
 * onGpsStatusChanged, plus arg1 for extra data. The method body here is empty, so a code only has
 * an effect through a subclass that overrides it.
 */
package com.crm.linkman.listener;

import android.location.GpsStatus;

/**
 * 联系人及群组操作事件监听，事件码见下方常量
 */
public class OperationListener implements GpsStatus.Listener{
	public static final int ACCOUNT_LOGIN_BY_OTHER=0;
	public static final int ACCOUNT_REMOVED = 1;
	public static final int CHAT_SERVICE_ERROR = 2;
	public static final int LOCAL_NET_ERROR = 3;
	public static final int CONTACT_ADDED = 4;
	public static final int CONTACT_REMOVED = 5;
	public static final int REQUEST_ADD_FRIEND = 6;
	public static final int AGREE_ADD_NEW_FRIEND = 7;
	public static final int LOAD_FRIEND_SUCCESS = 8;
	public static final int GROUP_REMOVEED_YOU=9;
	public static final int GROUP_YOU_HAVE_INVITED=10;
	public static final int GROUP_HAVE_DISSOLVE=11;
	public static final int NEW_MESSAGE=12;
	public String arg1;
	@Override
	public void onGpsStatusChanged(int event) {

		
	}

}
