/*
 * Exercises the punch screen along each path: punching in and out at the office, punching out with
 * no punch in, and punching outside the office with a reason. Before opening PunchSignActivity,
 * the tests fake a GPS fix, a geocoder address and the Wi-Fi connection, then wait until the time
 * and the address show. After a save, the record is read back either from a reopened screen or
 * straight from the server with punchOfToday. The reason statics are cleared before each test and
 * the time zone is restored after it.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.crm.activity.PunchOutsideReasonActivity;
import com.crm.activity.PunchSignActivity;
import com.crm.json.JSONObject;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Punch (attendance). The app reads the wall clock, so each test sets the default time zone to
 * one where it is the hour the test needs (on the same date). Each test has its own user (a user
 * has one punch record a day).
 */
@RunWith(RobolectricTestRunner.class)
public class PunchTest {

	/**
	 * The address the screen builds from the geocoder fields set in open; both the location label
	 * and the saved signInAddress must equal it.
	 */
	private static final String PLACE = "广东省 深圳市 南山区科技园路1号";

	/**
	 * The time zone in force before the test, put back afterwards so clockAt does not carry over
	 * into other tests.
	 */
	private TimeZone zone;

	@Before
	public void freshProcess() {
		zone = TimeZone.getDefault();
		// the reason screen hands its answer over in statics; a new process starts with none
		PunchSignActivity.START_IS_SAVE = 0;
		PunchSignActivity.END_IS_SAVE = 0;
		PunchSignActivity.isOutside = "";
		PunchSignActivity.outsideReason = "";
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void punchInAtTheOfficeBeforeStartTime() {
		TestSupport.login("boss@company.example", "BOSS_PASSWORD_PLACEHOLDER");
		// 08:00 is before the 09:00:00 start time the screen shows.
		clockAt(8, 0);
		// On the office Wi-Fi the screen reports being inside the attendance range.
		PunchSignActivity punch = open("office-wifi");
		assertEquals("已进入考勤范围", text(punch, R.id.punch_fanwei));
		assertEquals("上班时间:09:00:00", text(punch, R.id.punch_start_time));
		punch.findViewById(R.id.punch_start_click).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// the screen shows the punch just made, with no second 上班打卡 button
		TestSupport.waitFor(() -> text(punch.findViewById(R.id.punch_start_view), R.id.punch_yidaka_time).startsWith("08:00"));
		// Once punched in, the punch-in button view is gone.
		assertEquals(View.GONE, punch.findViewById(R.id.punch_shangban_view).getVisibility());

		// Reopening must show the saved punch from the server: its time, PLACE, and a visible
		// punch-out view.
		PunchSignActivity later = open("office-wifi");
		assertEquals("已打卡", text(later.findViewById(R.id.punch_start_view), R.id.punch_yidaka));
		assertEquals("08:00", text(later.findViewById(R.id.punch_start_view), R.id.punch_yidaka_time).substring(0, 5));
		assertEquals(PLACE, text(later.findViewById(R.id.punch_start_view), R.id.punch_yidaka_address));
		assertEquals(View.VISIBLE, later.findViewById(R.id.punch_xiaban_view).getVisibility());
	}

	@Test
	public void punchOutAtTheOfficeAfterPunchingIn() {
		TestSupport.login("employee@company.example", "EMPLOYEE_PASSWORD_PLACEHOLDER");
		clockAt(8, 30);
		open("office-wifi").findViewById(R.id.punch_start_click).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the punch-out wait cannot match the punch-in toast.
		ShadowToast.reset();

		// Same date, later hour: only the zone offset changes.
		clockAt(18, 5);
		PunchSignActivity evening = open("office-wifi");
		assertEquals("已进入考勤范围", text(evening, R.id.punch_end_fanwei));
		evening.findViewById(R.id.punch_end_click).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		PunchSignActivity done = open("office-wifi");
		View end = done.findViewById(R.id.punch_end_view);
		assertEquals(View.VISIBLE, end.getVisibility());
		assertEquals("已打卡", text(end, R.id.punch_yidaka));
		assertEquals("18:05", text(end, R.id.punch_yidaka_time).substring(0, 5));
		// The morning punch still shows beside the evening one, so the punch out updated the same
		// day's record.
		assertEquals("08:30", text(done.findViewById(R.id.punch_start_view), R.id.punch_yidaka_time).substring(0, 5));
	}

	@Test
	public void punchOutAtTheOfficeWithoutPunchingIn() throws Exception {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		clockAt(14, 0);
		// Punch out works without a punch in; the saved record then has an empty realStartTime.
		open("office-wifi").findViewById(R.id.punch_end_click).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = punchOfToday().getJSONObject("punchSign");
		assertEquals("", saved.getString("realStartTime"));
		// realEndTime holds a date and a time; characters 11 to 16 are HH:mm, after the
		// ten-character yyyy-MM-dd date and one separator.
		assertEquals("14:00", saved.getString("realEndTime").substring(11, 16));
	}

	@Test
	public void punchOutsideTheOfficeAsksForAReasonAndSendsIt() throws Exception {
		TestSupport.login("zhaomin@company.example", "zhaomin123");
		clockAt(8, 15);
		// in the office a moment ago, where no reason is needed
		open("office-wifi");
		// A null ssid leaves the WifiInfo without a name, and the screen then reports being out of
		// range.
		PunchSignActivity punch = open(null);
		assertEquals("不在考勤范围内", text(punch, R.id.punch_fanwei));
		// Both buttons refuse with the same toast until a reason has been given.
		punch.findViewById(R.id.punch_start_click).performClick();
		assertEquals("请点击考勤范围，填写原因", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		punch.findViewById(R.id.punch_end_click).performClick();
		assertEquals("请点击考勤范围，填写原因", ShadowToast.getTextOfLatestToast());

		// Clicking the address starts the reason screen with the flag "start".
		punch.findViewById(R.id.punchSign_location_address).performClick();
		Intent asked = shadowOf(punch).getNextStartedActivity();
		assertEquals("start", asked.getStringExtra("flag"));
		// The reason screen is started from the captured intent; confirming it leaves the answer
		// in PunchSignActivity's statics.
		PunchOutsideReasonActivity reason = TestSupport.start(PunchOutsideReasonActivity.class, asked);
		assertEquals(PLACE, text(reason, R.id.punch_location_address));
		((EditText) reason.findViewById(R.id.punch_outside_reason)).setText("在客户处开会");
		reason.findViewById(R.id.title_bar_right_button).performClick();

		// The same punch screen, not a new one, now has the reason, so this punch is saved.
		punch.findViewById(R.id.punch_start_click).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = punchOfToday().getJSONObject("punchSign");
		assertEquals("Y", saved.getString("isOutside"));
		assertEquals("在客户处开会", saved.getString("outsideReason"));
		assertEquals(PLACE, saved.getString("signInAddress"));
	}

	/** Makes the wall clock of the app read hour:minute of today's UTC date. */
	private static void clockAt(int hour, int minute) {
		// offset = target time of day minus the current UTC time of day. Example: at 03:20 UTC
		// with a target of 08:00 the offset is +4h40m, so local time reads 08:00 on the same UTC
		// date. The offset lies within about one day either way, so it fits in int milliseconds.
		long day = 24 * 3600 * 1000L;
		long offset = hour * 3600 * 1000L + minute * 60 * 1000L - System.currentTimeMillis() % day;
		// SimpleTimeZone built without daylight rules applies the offset all year.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Punch"));
	}

	/** Opens the punch screen at the office place, on the Wi-Fi named (none when null), and waits for its state. */
	private static PunchSignActivity open(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		// A fixed GPS fix is set as the last known location, and the geocoder is given the single
		// address below as its answer.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.5431);
		location.setLongitude(113.9497);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		address.setThoroughfare("科技园路");
		address.setSubThoroughfare("1号");
		// The SDK is initialized before getGeocoder is called.
		SDKInitializer.initialize(app);
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address));

		org.robolectric.android.controller.ActivityController<PunchSignActivity> controller = Robolectric
				.buildActivity(PunchSignActivity.class, new Intent(app, PunchSignActivity.class));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(wifi).setSSID(ssid);
		}
		// The Wi-Fi info is set on the activity's own WifiManager before setup, so it is in place
		// when the screen starts.
		shadowOf((WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		PunchSignActivity punch = controller.setup().get();
		// Ready once the clock label is filled and the geocoded address has arrived.
		TestSupport.waitFor(() -> text(punch, R.id.punch_now_time).length() > 0
				&& PLACE.equals(text(punch, R.id.punch_location_address)));
		return punch;
	}

	/** The server's punch record of the logged-in user for the app's today. */
	private static JSONObject punchOfToday() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Uses the companyId and userId that login stored in preferences, and today's date in the
		// default zone, which clockAt keeps on the UTC date.
		String query = "companyId=" + PreferencesUtil.getString(app, "companyId", "")
				+ "&signInUserId=" + PreferencesUtil.getString(app, "userId", "")
				+ "&signInDate=" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		String url = "http://127.0.0.1:" + TestSupport.PORT + "/ymcrmapi/json/project-data/signIn!getPunchSignByDate?" + query;
		try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes next() return the whole response as one token.
			return new JSONObject(all.useDelimiter("\\A").next());
		}
	}

	private static String text(android.app.Activity activity, int id) {
		// Looks the view up through the window's decor view.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
