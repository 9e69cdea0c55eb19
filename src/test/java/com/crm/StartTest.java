/*
 * Walks the app's start-up screens under Robolectric, one scenario per test, by building
 * activities with the TestSupport helpers and then following the intents each screen starts. A
 * LoginActivity started without extras hides its form and later hands over: to the guide on a
 * first run, or straight to the home screen when a login is stored. With "isLogin" set, it shows
 * the form at once. Results are read through shadows (the next started activity and the latest
 * toast), through stored preferences and through the static HomeTabActivity.ITEM index of the
 * selected tab. Anything that waits on a server answer is checked after polling with
 * TestSupport.waitFor.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.ActivityRecordActivity;
import com.crm.activity.AuditListActivity;
import com.crm.activity.ContractActivity;
import com.crm.activity.CustomerListActivity;
import com.crm.activity.HomeTabActivity;
import com.crm.activity.OpportunityListActivity;
import com.crm.activity.PunchSignActivity;
import com.crm.activity.RapidExperienceActivity;
import com.crm.activity.WorkreportList;
import com.crm.activity.base.GuideActivity;
import com.crm.activity.base.LoginActivity;
import com.crm.baidumap.SignInActivity;
import com.crm.utils.PreferencesUtil;
import com.easemob.chat.EMChatManager;
import com.torsadex.crm.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: first run, the login form, auto-login, the demo login, the home screen and its apps tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsGuideThenLoginForm() {
		TestSupport.startServer();
		// setup() runs the activity through create, start and resume. On this welcome path the
		// login form stays hidden.
		LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, welcome.findViewById(R.id.login).getVisibility());
		// The hand-over only shows up after the main looper's clock has moved 500 ms, so nothing
		// is started before this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent guide = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The welcome screen finishes as it hands over, rather than staying below the guide.
		assertTrue(welcome.isFinishing());

		// The captured intent is passed on, so the guide gets whatever extras the welcome screen
		// put in.
		GuideActivity guideActivity = TestSupport.start(GuideActivity.class, guide);
		guideActivity.findViewById(R.id.guide_start_button).performClick();
		// The form reached from the guide's start button is visible at once and starts nothing by
		// itself, unlike the welcome path.
		LoginActivity form = TestSupport.start(LoginActivity.class, shadowOf(guideActivity).getNextStartedActivity());
		assertEquals(View.VISIBLE, form.findViewById(R.id.login).getVisibility());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		TestSupport.startServer();
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent().putExtra("isLogin", true));
		Button button = (Button) login.findViewById(R.id.login_button);
		// With both fields empty, only the email is checked. The password message appears only
		// once an email is present.
		button.performClick();
		assertEquals(login.getString(R.string.input_email), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.user_email)).setText("zhangsan@company.example");
		button.performClick();
		assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.user_password)).setText("wrong");
		button.performClick();
		// The button is made unclickable while the request runs. It becomes clickable again only
		// when the answer arrives, which is what waitFor polls for.
		assertFalse(button.isClickable());
		TestSupport.waitFor(() -> button.isClickable());
		assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		// After a refused login, the button's label is set back to login_now.
		assertEquals(login.getString(R.string.login_now), button.getText().toString());
		// a reserved character is sent as part of the password, not as the start of another parameter
		((EditText) login.findViewById(R.id.user_password)).setText("zhangsan123&x");
		// Worked case: this is the right password followed by "&x". Sent unencoded, a form body
		// split at "&" would yield the right password plus a stray parameter "x", and the login
		// would wrongly succeed.
		button.performClick();
		TestSupport.waitFor(() -> button.isClickable());
		assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordStoresUserLogsInToChatAndOpensHome() {
		Application app = RuntimeEnvironment.getApplication();
		// Logging out first means the current chat user checked below can only come from this
		// login.
		EMChatManager.getInstance().logout(null);
		Intent home = TestSupport.login("zhangsan@company.example", "zhangsan123");
		assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("张三", home.getStringExtra("userName"));
		// The login answer is kept in preferences. "customer.del" is read with the default "0", so
		// "1" proves it was written.
		assertEquals("101", PreferencesUtil.getString(app, "userId", ""));
		assertEquals("销售部", PreferencesUtil.getString(app, "deptName", ""));
		assertEquals("1", PreferencesUtil.getString(app, "customer.del", "0"));
		assertEquals("zhangsan123", PreferencesUtil.getString(app, "password", ""));
		// The chat login uses the user id (101) as its user name.
		assertEquals("101", EMChatManager.getInstance().getCurrentUser());

		// Push stays stopped after login and is only resumed once HomeTabActivity starts.
		assertTrue(JPushInterface.isPushStopped(app));
		HomeTabActivity homeTab = TestSupport.start(HomeTabActivity.class, home);
		assertFalse(JPushInterface.isPushStopped(app));
		// ITEM is static: 0 is the first tab, 1 the apps tab, 2 the "me" tab. Starting the home
		// screen sets it to 0, as the demo test also checks.
		assertEquals(0, HomeTabActivity.ITEM);
		homeTab.findViewById(R.id.home_tab_me).performClick();
		assertEquals(2, HomeTabActivity.ITEM);
	}

	@Test
	public void laterStartWithStoredLoginGoesStraightHome() {
		TestSupport.login("zhaomin@company.example", "zhaomin123");
		// A fresh welcome screen without extras now finds the stored login and goes home instead
		// of to the guide.
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, start.findViewById(R.id.login).getVisibility());
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		assertEquals(HomeTabActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("赵敏", next[0].getStringExtra("userName"));
	}

	@Test
	public void demoLoginWithChosenRoleOpensHome() {
		TestSupport.startServer();
		GuideActivity guide = TestSupport.start(GuideActivity.class, new Intent());
		guide.findViewById(R.id.guide_experience_button).performClick();
		RapidExperienceActivity rapid = TestSupport.start(RapidExperienceActivity.class,
				shadowOf(guide).getNextStartedActivity());
		// Picking the employee role before the experience button decides which demo account is
		// signed in.
		rapid.findViewById(R.id.role_exployee_layout).performClick();
		rapid.findViewById(R.id.experience_button).performClick();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(rapid).getNextStartedActivity()) != null);
		assertEquals(HomeTabActivity.class.getName(), next[0].getComponent().getClassName());
		// the employee's account (李四), not the boss's
		assertEquals("李四", next[0].getStringExtra("userName"));
		// remembered for the next start, which reads it decrypted
		assertEquals("employee@company.example", PreferencesUtil.getString(rapid, "userEmain", ""));
		assertTrue(rapid.isFinishing());
		TestSupport.start(HomeTabActivity.class, next[0]);
		assertEquals(0, HomeTabActivity.ITEM);
	}

	/**
	 * The server address is read once per class loader (URLConst.IP_HTTP from crm.http). The extra
	 * instrumented package gives this test a sandbox of its own, so the app here starts with
	 * crm.http naming a port where nothing listens: the server is down.
	 */
	@Test
	@Config(instrumentedPackages = "com.crm.constants")
	public void serverDownShowsConnectionErrorOnTheForm() throws Exception {
		// The current value is kept so the finally block can put it back.
		String http = System.getProperty("crm.http");
		int closedPort;
		// Binding port 0 yields a free port. Closing the socket leaves that port with nothing
		// listening, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// This is set before any activity starts, so the sandbox reads it when it first loads the
		// address.
		System.setProperty("crm.http", "http://127.0.0.1:" + closedPort);
		try {
			LoginActivity login = TestSupport.start(LoginActivity.class, new Intent().putExtra("isLogin", true));
			((EditText) login.findViewById(R.id.user_email)).setText("zhangsan@company.example");
			((EditText) login.findViewById(R.id.user_password)).setText("zhangsan123");
			Button button = (Button) login.findViewById(R.id.login_button);
			button.performClick();
			TestSupport.waitFor(() -> button.isClickable());
			// A refused connection shows server_conn_error, re-enables the button and leaves the
			// form on screen.
			assertEquals(login.getString(R.string.server_conn_error), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			// The property is restored, or cleared if it was unset, so later tests in the same JVM
			// see the original address.
			if (http == null) {
				System.clearProperty("crm.http");
			} else {
				System.setProperty("crm.http", http);
			}
		}
	}

	@Test
	public void appsTabOpensEachModule() {
		TestSupport.startServer();
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class, new Intent());
		// The apps tab sets ITEM to 1, and its tiles are then clickable.
		home.findViewById(R.id.home_tab_apt).performClick();
		assertEquals(1, HomeTabActivity.ITEM);
		// Each pair maps a tile's view id to the activity class it must start. Object[][] holds
		// both, so the loop casts them back.
		Object[][] tiles = { { R.id.tab_apt_item_signin, SignInActivity.class },
				{ R.id.tab_apt_item_punch, PunchSignActivity.class }, { R.id.tab_apt_item_workreport, WorkreportList.class },
				{ R.id.tab_apt_item_audit, AuditListActivity.class }, { R.id.tab_crm_item_records, ActivityRecordActivity.class },
				{ R.id.tab_crm_item_customer, CustomerListActivity.class }, { R.id.tab_crm_item_contract, ContractActivity.class },
				{ R.id.tab_crm_item_opportunity, OpportunityListActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
			// Of all the tiles, only the audit tile is also checked for its "defaultSelected"
			// extra, which must be "0".
			if (tile[1] == AuditListActivity.class) {
				assertEquals("0", started.getStringExtra("defaultSelected"));
			}
		}
	}
}
