/*
 * Covers sign-in with location. placeAt() sets the device's last known GPS position through the
 * shadow LocationManager, and hands the map SDK's geocoder an Address for that point.
 * SignInActivity then shows that address and how often the user signed in there this month, and
 * submitting saves the sign-in and opens SignInListActivity. listOfDay() picks a day in the list's
 * date dialog, and rows open SignInDetailActivity. Screens fill in asynchronously, so the helpers
 * poll through TestSupport.waitFor, and text() normalises spaces before every comparison.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.crm.activity.PunchSignActivity;
import com.crm.activity.SignActivity;
import com.crm.activity.SignInDetailActivity;
import com.crm.activity.SignInListActivity;
import com.crm.baidumap.BMapActivity;
import com.crm.baidumap.BaiduMapActivity;
import com.crm.baidumap.SignInActivity;
import com.torsadex.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with location: signing in, the day's sign-ins, a sign-in's detail, the map screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void logIn() {
		// Every sign-in made or listed here belongs to this user, whose name appears on list rows
		// and details.
		TestSupport.login("zhangsan@company.example", "zhangsan123");
	}

	@Test
	public void signInSavesAndTheCountAtThePlaceGrows() throws IOException {
		// Places the device at this point, with an address made of the parts that follow.
		placeAt(23.1375, 113.3245, "广东省", "广州市", "天河区", "体育西路", "191号");
		SignInActivity signIn = TestSupport.start(SignInActivity.class, new Intent());
		// The address line joins province, city and district with spaces, and street and number
		// with none between them.
		waitForText(signIn, R.id.mapLocationAddress, "广东省 广州市 天河区体育西路191号");
		// No sign-in at this place yet this month, so the count starts at 0.
		waitForText(signIn, R.id.signInTimes, "本月在这个位置签到 0 次");
		((EditText) signIn.findViewById(R.id.contentSignIn)).setText("到访<客户>&洽谈");
		pickPhoto(signIn);
		// The picked album file is decoded into the camera image view as a BitmapDrawable.
		assertTrue(((ImageView) signIn.findViewById(R.id.imageCamera)).getDrawable() instanceof BitmapDrawable);
		signIn.findViewById(R.id.signInSubmit).performClick();
		// Waits for the list screen to be started, which happens after the save toast.
		Intent next = nextStarted(signIn);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(SignInListActivity.class.getName(), next.getComponent().getClassName());

		// A new sign-in screen at the same place now counts 1.
		SignInActivity again = TestSupport.start(SignInActivity.class, new Intent());
		waitForText(again, R.id.signInTimes, "本月在这个位置签到 1 次");
		SignInListActivity list = TestSupport.start(SignInListActivity.class, next);
		ListView rows = rowsShown(list);
		View row = rows.getAdapter().getView(0, null, rows);
		// Worked result: "到访<客户>&洽谈" is listed as "到访客户洽谈".
		assertEquals("到访客户洽谈", text(row, R.id.signInContentList));
		// The list address is the city, then " • ", then district, street and number run together.
		assertEquals("广州市 • 天河区体育西路191号", text(row, R.id.signInAddressList));
		// the photo went with the sign-in: its detail shows it
		rows.performItemClick(row, 0, 0);
		SignInDetailActivity detail = TestSupport.start(SignInDetailActivity.class, nextStarted(list));
		TestSupport.waitFor(() -> detail.findViewById(R.id.imageCameraDetail).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theListShowsTheSignInsOfTheChosenDay() {
		SignInListActivity list = listOfDay(2024, 5, 6);
		// The week bar names the weekday of the chosen day.
		assertEquals("星期一", text(list.getWindow().getDecorView(), R.id.weekBar));
		ListView rows = rowsShown(list);
		// The chosen day has two sign-ins, listed newest first: 15:10 before 09:31.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("15:10", text(first, R.id.signInTimeList));
		assertEquals("送合同", text(first, R.id.signInContentList));
		assertEquals("深圳市 • 福田区深南大道100号", text(first, R.id.signInAddressList));
		assertEquals("张三", text(first, R.id.signInUserNameList));
		assertEquals("09:31", text(rows.getAdapter().getView(1, null, rows), R.id.signInTimeList));
	}

	@Test
	public void aRowOpensTheDetailWithTheCountOfItsMonthAtItsPlace() {
		SignInListActivity list = listOfDay(2024, 5, 6);
		ListView rows = rowsShown(list);
		// Opens the second row, the 09:31 sign-in, which has no photo.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		SignInDetailActivity detail = TestSupport.start(SignInDetailActivity.class, nextStarted(list));
		// Two sign-ins at that place fall in its month.
		waitForText(detail, R.id.signInTimesDetail, "本月在这个位置签到 2 次");
		assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.userNameDetail));
		assertEquals("拜访客户，洽谈报价", text(detail.getWindow().getDecorView(), R.id.signInContentDetail));
		assertEquals("09:31", text(detail.getWindow().getDecorView(), R.id.signInTimeDetail));
		// The detail location is a short address, a comma, then the full address.
		assertEquals("南山区科技园路1号,广东省深圳市南山区科技园路1号",
				text(detail.getWindow().getDecorView(), R.id.signInLocationDetail));
		// The image view stays GONE when the sign-in has no photo.
		assertEquals(View.GONE, detail.findViewById(R.id.imageCameraDetail).getVisibility());
	}

	@Test
	public void theMapScreensTakeAClickAndAGeocode() {
		SignActivity menu = TestSupport.start(SignActivity.class, new Intent());
		// The outside entry opens sign-in with location, and the inside entry opens the
		// punch-clock screen.
		menu.findViewById(R.id.sign_outside).performClick();
		assertEquals(SignInActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		menu.findViewById(R.id.sign_inside).performClick();
		assertEquals(PunchSignActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

		BaiduMapActivity map = TestSupport.start(BaiduMapActivity.class, new Intent().putExtra("address", "示例区示例路1号"));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bMapView)).getMap();
		// The map screen opens at zoom level 15 for an address passed in the intent.
		assertEquals(15.0f, baiduMap.getMapStatus().zoom, 0f);
		// Tapping a point of interest is not handled (false). A plain map tap must simply run
		// without error.
		assertFalse(baiduMap.getOnMapClickListener().onMapPoiClick(null));
		baiduMap.getOnMapClickListener().onMapClick(new LatLng(34.75, 113.62));

		// After the device is placed, BMapActivity adds exactly one marker at the device's
		// coordinates, matched to within 1e-9.
		placeAt(34.753251, 113.64371, "示例省", "示例市", "示例区", "示例路", "1号");
		BMapActivity geocoded = TestSupport.start(BMapActivity.class, new Intent());
		BaiduMap bMap = ((MapView) geocoded.findViewById(R.id.bMapView)).getMap();
		TestSupport.waitFor(() -> bMap.getOverlays().size() == 1);
		LatLng marker = ((MarkerOptions) bMap.getOverlays().get(0)).getPosition();
		assertEquals(34.753251, marker.latitude, 1e-9);
		assertEquals(113.64371, marker.longitude, 1e-9);
	}

	/** The device is at the point, and the geocoder gives the address for it. */
	private static void placeAt(double lat, double lng, String province, String city, String district,
			String street, String number) {
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Accuracy of 20 m, with a fix time of now, so the location is a current one.
		location.setAccuracy(20f);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		address.setAddressLine(0, province + city + district + street + number);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// The SDK is initialised before its geocoder is fetched and given the address.
		SDKInitializer.initialize(app);
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address));
	}

	/** Picks a small picture through the photo menu's "从相册选择" (the album answers a file). */
	private static void pickPhoto(Activity activity) throws IOException {
		// External storage is reported mounted before the photo menu is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.imageCamera).performClick();
		// Clicks every touchable TextView whose text is "从相册选择" (choose from album).
		for (View item : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
			if (item instanceof TextView && "从相册选择".equals(((TextView) item).getText().toString())) {
				item.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The album start is taken from the for-result list, so that its intent can be answered.
		IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity(); // the same start, also kept in the plain list
		// Writes an 8 x 8 PNG into the cache folder and returns its Uri as the album's RESULT_OK
		// data.
		File picture = new File(activity.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** The list screen after picking the day in its date dialog. */
	private static SignInListActivity listOfDay(int year, int month, int day) {
		SignInListActivity list = TestSupport.start(SignInListActivity.class, new Intent());
		// Waits for the list's first load before the date dialog is opened.
		rowsShown(list);
		list.findViewById(R.id.dateButton).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 5 is passed as 4.
		dialog.getDatePicker().updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		// The date bar must read year-month-day with two-digit month and day. Locale.ROOT keeps
		// the digits ASCII.
		assertEquals(String.format(Locale.ROOT, "%d-%02d-%02d", year, month, day),
				text(list.getWindow().getDecorView(), R.id.dateBar));
		return list;
	}

	private static ListView rowsShown(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.signInList);
		// Only the adapter's presence is awaited, so callers may get an empty list.
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	private static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so each call uses up one start. Polling
		// covers starts that happen after asynchronous work.
		TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void waitForText(Activity activity, int id, String expected) {
		// Compares after text() has normalised the text, and keeps polling until it matches.
		TestSupport.waitFor(() -> expected.equals(text(activity.getWindow().getDecorView(), id)));
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// Fails the assertion clearly when the id is not in this view tree, rather than throwing a
		// cast or null error.
		assertNotNull(view);
		// Turns non-breaking spaces (U+00A0) into plain spaces and trims, so expected strings can
		// be written with ordinary spaces.
		return view.getText().toString().replace('\u00a0', ' ').trim();
	}
}
