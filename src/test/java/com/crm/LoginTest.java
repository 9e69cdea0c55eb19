package com.crm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.crm.activity.HomeTabActivity;
import com.crm.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void rightPasswordStoresUserAndOpensHome() {
		Intent home = TestSupport.login("zhangsan@company.example", "zhangsan123");
		assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("101", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "userId", ""));
		assertEquals("张三", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "userName", ""));
	}
}
