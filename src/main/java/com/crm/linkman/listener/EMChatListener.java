/*
 * Receives chat SDK events. For a new message it raises a notification and forwards NEW_MESSAGE
 * through the OperationListener's onGpsStatusChanged, so setOperationListener must be called
 * before a new message arrives.
 */
package com.crm.linkman.listener;

import android.content.BroadcastReceiver;

import com.crm.linkman.utils.HXSDKHelper;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;

/**
 * 聊天消息listener
 */
public class EMChatListener implements EMEventListener {
	private OperationListener operationListener;
	private BroadcastReceiver broadCastReceiver = null;
	public EMChatListener() {
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = null;
		// message stays null when the event data is not an EMMessage, and that null is passed on
		// to the notifier.
		if (event.getData() instanceof EMMessage) {
			message = (EMMessage) event.getData();
		}
		
		switch (event.getEvent()) {
		case EventNewMessage: // 接收到新消息
		{
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			operationListener.onGpsStatusChanged(OperationListener.NEW_MESSAGE);
			break;
		}

		default:
			break;
		}
	}
	/**
	 * @return the operationListener
	 */
	public OperationListener getOperationListener() {
		return operationListener;
	}

	/**
	 * @param operationListener the operationListener to set
	 */
	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}
}
