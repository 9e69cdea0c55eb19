/*
 * Base page for this module that adds a back handler closing the current page.
 */
package com.crm.linkman.utils;

import android.view.View;

/**
 * 联系人模块页面的基类，标题栏返回按钮在布局中以android:onClick="back"调用back
 */
public class BaseActivity extends com.crm.activity.base.BaseActivity {

	public void back(View view) {
		finish();
	}
}
