/*
 * Drives the me tab, the settings screen and the feedback screen, checking what each row starts,
 * what the sound and push switches keep across new starts, the update check against the local HTTP
 * server, logout and the feedback mail. Tests use TestSupport to log in, start activities and poll
 * with waitFor, so work that finishes after a click is awaited rather than asserted at once. The
 * helpers fetch and tag read the server's version file directly, so the update test follows
 * whatever the server offers instead of copied constants.
 */
package com.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.AuditListActivity;
import com.crm.activity.FeedbookActivity;
import com.crm.activity.HomeTabActivity;
import com.crm.activity.UserDetailsActivity;
import com.crm.activity.WorkreportList;
import com.crm.activity.base.LoginActivity;
import com.crm.activity.base.SettingActivity;
import com.crm.utils.JPushUtil;
import com.crm.utils.PreferencesUtil;
import com.easemob.chat.EMChatManager;
import com.torsadex.crm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The me tab, the settings screen and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Test
	public void meTabShowsProfileAndOpensItsRows() {
		// Logging in first gives the home tab a user whose profile the me tab then shows.
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class,
				TestSupport.login("zhaomin@company.example", "zhaomin123"));
		home.findViewById(R.id.home_tab_me).performClick();
		assertEquals("赵敏", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals("市场部/员工", ((TextView) home.findViewById(R.id.dept_role_name)).getText().toString());
		// no portrait stored for this user ("?img_id=0"): the name label stands in for it
		assertEquals("赵敏", ((TextView) home.findViewById(R.id.portrait_label)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.portrait_label).getVisibility());

		// Each row holds the view to click, the activity it must start, and an optional extra name
		// with its expected string value. A null name means only the target class is checked. A
		// new row needs all four entries because the loop indexes them directly.
		Object[][] rows = { { R.id.my_audit_layout, AuditListActivity.class, "defaultSelected", "1" },
				{ R.id.my_apply_layout, AuditListActivity.class, "defaultSelected", "0" },
				{ R.id.user_info_layout, UserDetailsActivity.class, "userId", "104" },
				{ R.id.my_work_report_layout, WorkreportList.class, null, null },
				{ R.id.setting, SettingActivity.class, null, null },
				{ R.id.msg_reply_layout, FeedbookActivity.class, null, null } };
		for (Object[] row : rows) {
			home.findViewById((Integer) row[0]).performClick();
			// getNextStartedActivity hands back the oldest intent not yet read, so each click
			// pairs with its own intent only while every click starts exactly one activity.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
			if (row[2] != null) {
				assertEquals(row[3], started.getStringExtra((String) row[2]));
			}
		}
	}

	@Test
	public void soundSwitchIsKept() {
		// The state lives in the static SettingActivity.isVoice. The screen is started again after
		// every click, so each start must show the icon of the value chosen before.
		SettingActivity settings = TestSupport.start(SettingActivity.class, new Intent());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.smg_voice_open_image).getVisibility());
		settings.findViewById(R.id.voice_kaiguan).performClick();
		assertFalse(SettingActivity.isVoice);

		// Second start: the off state from the click above must show the closed icon, and clicking
		// again turns sound back on.
		settings = TestSupport.start(SettingActivity.class, new Intent());
		assertFalse(SettingActivity.isVoice);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.smg_voice_close_image).getVisibility());
		settings.findViewById(R.id.voice_kaiguan).performClick();
		assertTrue(SettingActivity.isVoice);

		settings = TestSupport.start(SettingActivity.class, new Intent());
		assertTrue(SettingActivity.isVoice);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.smg_voice_open_image).getVisibility());
	}

	@Test
	public void soundStoredOffIsOffAfterANewStart() {
		// Stores sound off in the push settings, then forces the static flag on, so only reading
		// that stored value while the home tab starts can make it false.
		JPushUtil.setJpushsettings(RuntimeEnvironment.getApplication(), "jpushvoice", 0);
		SettingActivity.isVoice = true; // as a new process has it
		TestSupport.start(HomeTabActivity.class, TestSupport.login("zhaomin@company.example", "zhaomin123"));
		assertFalse(SettingActivity.isVoice);
	}

	@Test
	public void pushSwitchStopsAndResumesPush() {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = TestSupport.start(SettingActivity.class, new Intent());
		// The stop is checked through JPushInterface itself; a restart must then show the closed
		// icon, and clicking again resumes push.
		settings.findViewById(R.id.smg_kaiguan).performClick();
		assertTrue(JPushInterface.isPushStopped(app));
		settings = TestSupport.start(SettingActivity.class, new Intent());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.smg_slipbutton_close_image).getVisibility());
		settings.findViewById(R.id.smg_kaiguan).performClick();
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void updateCheckOffersAndDownloadsANewerVersionElseSaysLatest() throws Exception {
		TestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The download needs mounted external storage; registerStats gives its directory 8192
		// total, free and available blocks, so a free-space check sees room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8192, 8192, 8192);
		// The version file is fetched with GET and read with tag, so the version, name and url
		// compared below are whatever the server serves.
		String versionFile = new String(fetch("/ymcrmapi/version.xml", "GET"), "UTF-8");
		int offered = Integer.parseInt(tag(versionFile, "version"));
		// Precondition: the server's version must be higher than the installed versionCode, or the
		// first half of the test has nothing newer to offer.
		assertTrue(offered > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);

		SettingActivity settings = TestSupport.start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.home_tab_content_item_updated).performClick();
		// The dialog appears some time after the click, so the test polls for it instead of
		// asserting right away.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains(tag(versionFile, "name")));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast is the fixed prefix followed by the saved file's path. The path is cut off
		// after the prefix and the file compared byte for byte with a POST of the url from the
		// version file.
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("新版本已下载到"));
		File apk = new File(ShadowToast.getTextOfLatestToast().substring("新版本已下载到".length()));
		assertArrayEquals(fetch(tag(versionFile, "url"), "POST"), Files.readAllBytes(apk.toPath()));

		// the offered version installed: checking again finds nothing newer
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = offered;
		// Reset so the wait below cannot match the download toast left from before.
		ShadowToast.reset();
		settings.findViewById(R.id.home_tab_content_item_updated).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutShowsTheLoginForm() {
		Application app = RuntimeEnvironment.getApplication();
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class,
				TestSupport.login("zhaomin@company.example", "zhaomin123"));
		SettingActivity settings = TestSupport.start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.system_out).performClick();
		// Confirms logout through the okBtn of the latest dialog, then waits for the settings
		// screen to finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		TestSupport.waitFor(() -> settings.isFinishing());

		// Logout must clear the stored password, the chat login and push, and finish the home tab
		// started first.
		assertEquals("", PreferencesUtil.getString(app, "password", ""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(JPushInterface.isPushStopped(app));
		assertTrue(home.isFinishing());
		// The intent that settings started is used to start LoginActivity for real, so the form is
		// checked as logout opens it, with the email still filled in.
		LoginActivity login = TestSupport.start(LoginActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
		assertEquals("zhaomin@company.example", ((EditText) login.findViewById(R.id.user_email)).getText().toString());
	}

	@Test
	public void feedbackRefusedWhenEmptyAndMailedWhenNot() {
		FeedbookActivity feedbook = TestSupport.start(FeedbookActivity.class, new Intent());
		// Sending with an empty box must only toast and start nothing.
		feedbook.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedbook).getNextStartedActivity());

		((EditText) feedbook.findViewById(R.id.feedbook_content)).setText("希望增加日程提醒");
		feedbook.findViewById(R.id.title_bar_right_button).performClick();
		// With text, sending starts a SENDTO intent with a mailto address, carrying the typed text
		// as EXTRA_TEXT.
		Intent mail = shadowOf(feedbook).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("希望增加日程提醒", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The body of a request to the server stand-in. */
	private static byte[] fetch(String path, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + path).openConnection();
		conn.setRequestMethod(method);
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream; len counts
			// the bytes actually filled, which may be fewer than the buffer holds.
			for (int len; (len = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, len);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the text between the first <name> and its </name>. The lazy .*? stops at the first
	 * closing tag, and the dot does not cross line breaks, so the value must sit on one line. For
	 * example tag("<version>7</version>", "version") gives "7". A missing tag fails the test with
	 * the tag name as its message; the name goes into the regex unquoted.
	 */
	private static String tag(String xml, String name) {
		Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		assertTrue(name, matcher.find());
		return matcher.group(1);
	}
}
