/*
 * Runs once per process at app start; its only work is to hand this application to a new helper's
 * onInit.
 */
package com.crm.model;

import android.app.Application;

import com.crm.linkman.utils.DemoHXSDKHelper;

/**
 * 应用（清单中的application），启动时初始化环信帮助类，之后HXSDKHelper.getInstance()可用。
 * 环信的消息、好友、群组监听由HomeTabActivity注册
 */
public class ApplicationData extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new DemoHXSDKHelper().onInit(this);
	}
}
