/*
 * Exercises activity records against the backing service. addNew creates records through the
 * social-news service call, and the tests then find them in ActivityRecordActivity's load-more
 * list, its detail screen and the customer social page. Rows are identified by the Long newsId
 * each row view carries as its tag: newsIds() lists them in order, position() finds one, and row()
 * inflates it. Posting is driven from CustomerSocialActivity with a picture, or with a voice clip
 * recorded through ShadowMicrophone. ShadowMicrophone gives the clip known bytes, so the test can
 * compare them with the file the detail screen later streams back.
 */
package com.crm;

import static com.crm.TestSupport.start;
import static com.crm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.ActivityRecordActivity;
import com.crm.activity.ActivityRecordDetailActivity;
import com.crm.activity.CustomerSocialActivity;
import com.crm.custom.dialog.RecordDialog;
import com.crm.custom.view.LoadMoreListView;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.torsadex.crm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Activity records (我的动态): browse and load more, a record's detail with comments, delete, posting. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Before
	public void logIn() {
		// Every test runs as this user. Records added for other users are seen through the
		// colleague strip, and comments are signed with this user's name.
		TestSupport.login("zhangsan@company.example", "zhangsan123");
	}

	@Test
	public void colleagueRecordsLoadTheNextPageBelow() throws Exception {
		// Collects the new ids in creation order, so index 11 is the newest of the twelve.
		List<Long> mine = new ArrayList<Long>();
		for (int i = 0; i < 12; i++) { // newer than any record of 赵敏's so far, so they lead her list
			// User 104, customer 1, type 0 and no file, so each record is a plain text record.
			mine.add(addNew(104, 1, 0, "拜访记录" + i, ""));
		}
		ActivityRecordActivity records = start(ActivityRecordActivity.class, new Intent());
		GridView strip = records.findViewById(R.id.user_imgs);
		LoadMoreListView list = records.findViewById(R.id.content_panel);
		// Waits for four users in the strip and for the list to become visible. The colleague is
		// the fourth entry, at index 3.
		waitFor(() -> strip.getAdapter().getCount() == 4 && list.getVisibility() == View.VISIBLE);
		assertEquals("赵敏", text(strip.getAdapter().getView(3, null, strip), R.id.user_name));

		// Selecting that strip entry switches the list to the colleague's records.
		strip.performItemClick(strip.getAdapter().getView(3, null, strip), 3, 3);
		// The first page holds ten rows. Since the twelve new records are the newest, the page is
		// mine[2]..mine[11], and the oldest two, mine[0] and mine[1], are left for the next page.
		waitFor(() -> newsIds(list).containsAll(mine.subList(2, 12)));
		assertEquals(10, newsIds(list).size());
		assertFalse(newsIds(list).contains(mine.get(0)));
		// A type-0 record shows the label "记录", and the object name is customer 1's name.
		View row = row(list, mine.get(11));
		assertEquals("记录", text(row, R.id.activity_type));
		assertEquals("华为技术", text(row, R.id.object_name));

		// scrolled to the end: the next page is added below the first
		list.setSelection(list.getCount() - 2); // the last record row (the footer cannot be selected)
		// Lets the selection settle before the scroll state is reported.
		shadowOf(Looper.getMainLooper()).idle();
		// Reports that scrolling has stopped while the last record row is selected. After this the
		// second page is expected below the first.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// All twelve are now present. The count may exceed 12 because older records of the same
		// user can follow.
		waitFor(() -> newsIds(list).containsAll(mine));
		assertTrue(newsIds(list).size() >= 12);

		// a row opens its record
		int position = position(list, mine.get(5));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent detail = shadowOf(records).getNextStartedActivity();
		assertEquals(ActivityRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the record's newsId as the long extra activityRecordId.
		assertEquals((long) mine.get(5), detail.getLongExtra("activityRecordId", 0));
	}

	@Test
	public void detailShowsPhotoLargeAndTakesAComment() throws Exception {
		// User 102, customer 5, type 4, with the PNG sent as Base64 text. Because fileTxt is not
		// empty, addNew also gives it a timestamped .jpg file name.
		long newsId = addNew(102, 5, 4, "样品照片", Base64.encodeToString(png(), Base64.DEFAULT));
		ActivityRecordDetailActivity detail = start(ActivityRecordDetailActivity.class,
				new Intent().putExtra("activityRecordId", newsId));
		// The content view turns visible once the record has been loaded.
		waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("王建国", text(detail, R.id.user_name));
		assertEquals("图片", text(detail, R.id.type));
		assertEquals("(华夏银行)", text(detail, R.id.activity_record_customer_name));
		assertEquals("来自客户", text(detail, R.id.activity_record_from));
		assertEquals("样品照片", text(detail, R.id.activity_record_content));
		ImageView photo = detail.findViewById(R.id.user_upload_image);
		// png() is 40 pixels wide, so a width of 40 means the uploaded picture came back and was
		// decoded. width() gives -1 for any other drawable.
		waitFor(() -> width(photo.getDrawable()) == 40);

		// Tapping the photo opens a dialog with the enlarged picture. Its left button closes that
		// dialog.
		photo.performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		ImageView bigImage = big.findViewById(R.id.big_image);
		waitFor(() -> width(bigImage.getDrawable()) == 40);
		big.findViewById(R.id.leftButton).performClick();
		assertFalse(big.isShowing());

		View send = detail.findViewById(R.id.message_send);
		// The send button stays disabled while the comment box is empty.
		assertFalse(send.isEnabled());
		EditText box = detail.findViewById(R.id.message_content);
		box.setText("照片很清楚");
		send.performClick();
		ListView comments = detail.findViewById(R.id.comment_list);
		// After sending, the comment list has one entry, the counter reads "1", the entry carries
		// the logged-in user's name and the box is cleared.
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("1", text(detail, R.id.comment_num));
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("照片很清楚", text(comment, R.id.comment_text));
		assertEquals("张三", text(comment, R.id.user_name));
		assertEquals("", box.getText().toString());

		// a visit's record (seeded, newsId 4) shows its place instead of a photo
		ActivityRecordDetailActivity visit = start(ActivityRecordDetailActivity.class, new Intent().putExtra("activityRecordId", 4L));
		// Seeded record 4 is a visit sign-in. Its detail shows the place's name and address in
		// place of a photo.
		waitFor(() -> visit.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("拜访签到", text(visit, R.id.type));
		assertEquals(View.VISIBLE, visit.findViewById(R.id.position_layout).getVisibility());
		assertEquals("腾讯滨海大厦", text(visit, R.id.location_name));
		assertEquals("深圳市南山区海天二路33号", text(visit, R.id.big_location_address));
	}

	@Test
	public void deletedRecordLeavesTheListAndItsDetailSaysSo() throws Exception {
		// User 101, customer 3, type 0. The test deletes this record from its detail screen.
		long newsId = addNew(101, 3, 0, "待删除的记录", "");
		// The controller is kept so the list can be paused while the detail is on top and resumed
		// afterwards, as when returning to it.
		ActivityController<ActivityRecordActivity> controller = Robolectric.buildActivity(ActivityRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityRecordActivity.class)).setup();
		LoadMoreListView list = controller.get().findViewById(R.id.content_panel);
		// The new record must be listed before it is deleted.
		waitFor(() -> newsIds(list).contains(newsId));

		controller.pause();
		ActivityRecordDetailActivity detail = start(ActivityRecordDetailActivity.class,
				new Intent().putExtra("activityRecordId", newsId));
		waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		// The title-bar button opens a menu, and clickText taps its entry whose text is "删除"
		// (delete).
		detail.findViewById(R.id.title_bar_right_button).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		// The detail screen finishes itself after a successful delete.
		waitFor(detail::isFinishing);
		controller.resume();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// Waits for the reloaded list, then checks that the deleted id is gone.
		waitFor(() -> list.getVisibility() == View.VISIBLE && !newsIds(list).isEmpty());
		assertFalse(newsIds(list).contains(newsId));

		// opened again (e.g. from an old list), the record is gone: the screen closes and the list says so
		controller.pause();
		ActivityRecordDetailActivity gone = start(ActivityRecordDetailActivity.class,
				new Intent().putExtra("activityRecordId", newsId));
		waitFor(gone::isFinishing);
		controller.resume();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_delete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postWithPhotoFromCustomerPageShowsInMyRecords() throws Exception {
		// External storage is reported mounted, with 100000 blocks for the total, free and
		// available counts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The social page of customer 4.
		CustomerSocialActivity page = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", 4L));
		ListView feed = page.findViewById(R.id.social_list);
		waitFor(() -> page.findViewById(R.id.content_panel).getVisibility() == View.VISIBLE);
		// The feed may have no adapter before the first post, so that case counts as zero rows.
		int before = feed.getAdapter() == null ? 0 : feed.getAdapter().getCount();
		page.findViewById(R.id.title_bar_right_button).performClick();
		// Opens the post composer from the title-bar menu. Idling lets the composer dialog be
		// shown.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布动态");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog composer = ShadowDialog.getLatestDialog();
		// Choosing a picture starts a picker activity. The test answers it with a PNG file it
		// wrote itself.
		composer.findViewById(R.id.choose_picture).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(png());
		out.close();
		// receiveResult delivers RESULT_OK and the file Uri as if the picker had returned them.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) composer.findViewById(R.id.social_new_text)).setText("机房现场");
		// Saving closes the composer and adds exactly one row to the feed.
		composer.findViewById(R.id.social_save_btn).performClick();
		waitFor(() -> !composer.isShowing());
		waitFor(() -> feed.getAdapter().getCount() == before + 1);

		ActivityRecordActivity records = start(ActivityRecordActivity.class, new Intent());
		LoadMoreListView list = records.findViewById(R.id.content_panel);
		waitFor(() -> list.getVisibility() == View.VISIBLE && !newsIds(list).isEmpty());
		// Scans every listed record without stopping early. At least one must be a picture record
		// ("图片") of customer 4.
		boolean shown = false;
		for (long newsId : newsIds(list)) {
			View row = row(list, newsId);
			shown |= text(row, R.id.object_name).equals("IBM中国") && text(row, R.id.activity_type).equals("图片");
		}
		assertTrue(shown);
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void voicePostFromCustomerPagePlaysInItsDetail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // every clip lasts 4 s
		// Collects every MediaPlayer created, so the last element is always the player most
		// recently started.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The social page of customer 3.
		CustomerSocialActivity page = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", 3L));
		ListView feed = page.findViewById(R.id.social_list);
		waitFor(() -> page.findViewById(R.id.content_panel).getVisibility() == View.VISIBLE);
		int before = feed.getAdapter() == null ? 0 : feed.getAdapter().getCount();
		page.findViewById(R.id.title_bar_right_button).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布动态");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog composer = ShadowDialog.getLatestDialog();
		// Switches the composer to voice input.
		composer.findViewById(R.id.choose_record_button).performClick();
		View button = composer.findViewById(R.id.record_button);
		// Pressing the record button starts recording and shows the RecordDialog.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecordDialog);
		Thread.sleep(1200); // held longer than the 1 s a recording needs to be kept
		// Runs whatever the record dialog posted to the main looper while the button was held.
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing the button stops the recorder, which makes ShadowMicrophone write VOICE into
		// the output file, and the post is then sent.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> !composer.isShowing());
		waitFor(() -> feed.getAdapter().getCount() == before + 1);

		// in the feed, the new post plays the recording kept on the phone (RecordPlayer) to its end
		feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.start_record_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The player's data source is a private field read by reflection. Its parent folder must
		// be the records folder on external storage.
		MediaPlayer local = players.get(players.size() - 1);
		assertTrue(local.isPlaying());
		assertEquals(Environment.getExternalStorageDirectory() + "/ymcrmtemp/records",
				new File(ReflectionHelpers.<String>getField(shadowOf(local).getDataSource(), "dataSource")).getParent());
		// Advancing 5 s passes the 4 s clip. END is the state after release(), so the player must
		// be released once playback finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(local).getState());

		// in 我的动态 it is a 录音 of 百度在线; its detail plays what the server kept
		ActivityRecordActivity records = start(ActivityRecordActivity.class, new Intent());
		LoadMoreListView list = records.findViewById(R.id.content_panel);
		waitFor(() -> list.getVisibility() == View.VISIBLE && !newsIds(list).isEmpty());
		// Takes the largest newsId, which the test treats as the newest post.
		long newsId = Collections.max(newsIds(list)); // the newest post
		assertEquals("录音", text(row(list, newsId), R.id.activity_type));
		assertEquals("百度在线", text(row(list, newsId), R.id.object_name));
		ActivityRecordDetailActivity detail = start(ActivityRecordDetailActivity.class,
				new Intent().putExtra("activityRecordId", newsId));
		waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("录音", text(detail, R.id.type));
		// The 4000 ms duration given to every clip is shown as "4″".
		assertEquals("4″", text(detail, R.id.record_text));
		// Tapping the record layout plays the clip from the URL the service returned, not from the
		// local file.
		detail.findViewById(R.id.record_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer remote = players.get(players.size() - 1);
		assertTrue(remote.isPlaying());
		String url = ReflectionHelpers.getField(shadowOf(remote).getDataSource(), "dataSource");
		// Downloads what the player was given and compares it byte by byte with VOICE. This shows
		// the uploaded recording is what is played back.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			played.write(b);
		}
		in.close();
		assertArrayEquals(ShadowMicrophone.VOICE, played.toByteArray());
		// As in the feed, the player reaches END once the 4 s clip has played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(remote).getState());
	}

	/** The microphone: the recording's file holds what was said once the recorder stops. */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		/**
		 * The bytes every stopped recording contains. The test later expects to download exactly
		 * these from the service.
		 */
		static final byte[] VOICE = "#!AMR\n说了四秒".getBytes();
		/**
		 * Set by setOutputFile. setOutputFile must come before stop(), otherwise stop() has no
		 * path to write to.
		 */
		private String path;

		@Implementation
		protected void setOutputFile(String path) {
			super.setOutputFile(path);
			this.path = path;
		}

		@Implementation
		protected void stop() {
			// Stops as the normal shadow does, then fills the file the app will upload.
			super.stop();
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(VOICE);
			} catch (IOException e) {
				// stop() cannot declare IOException, so a failed write is rethrown unchecked and
				// fails the test.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Posts a record as the social-news service's addNew does; returns its newsId. */
	private static long addNew(long userId, long customerId, int type, String content, String fileTxt) throws Exception {
		// Posts as company 1, group 10, with the record attached to the customer through module
		// "CRM_Customer" and moduleId.
		String params = new JSONObject().put("companyId", 1).put("userId", userId).put("groupId", 10).put("moduleId", customerId)
				.put("module", "CRM_Customer").put("content", content).put("type", type).put("fileTxt", fileTxt)
				.put("fileName", fileTxt.length() > 0 ? System.currentTimeMillis() + ".jpg" : "").toString();
		String answer = HttpService.webService(RuntimeEnvironment.getApplication(), "urn:http.service.operator.ebizwindow.com",
				"addNew", "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService", params);
		// Reads the id of the new record from the service's JSON answer.
		return new JSONObject(answer).getLong("newsId");
	}

	/** The newsIds of the record rows, in list order. */
	private static List<Long> newsIds(ListView list) {
		// A missing adapter gives an empty list.
		List<Long> ids = new ArrayList<Long>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Skips disabled positions such as the load-more footer, and keeps only rows whose tag
			// is a Long.
			if (adapter.isEnabled(i)) {
				Object tag = adapter.getView(i, null, list).getTag();
				if (tag instanceof Long) {
					ids.add((Long) tag);
				}
			}
		}
		return ids;
	}

	/**
	 * Looks for the same tag as newsIds() does, and returns the adapter position rather than an
	 * index among records.
	 */
	private static int position(ListView list, long newsId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isEnabled(i) && Long.valueOf(newsId).equals(adapter.getView(i, null, list).getTag())) {
				return i;
			}
		}
		// Fails the test with the wanted id when no row carries it.
		throw new AssertionError("no row " + newsId);
	}

	private static View row(ListView list, long newsId) {
		return list.getAdapter().getView(position(list, newsId), null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int width(Drawable drawable) {
		// Returns the bitmap's width, or -1 for null or a non-bitmap drawable, so waits fail until
		// a real picture is set.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/**
	 * Searches depth-first, clicks the first TextView whose text equals the given text, and
	 * reports whether it clicked anything.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A small picture (40 x 30) as PNG bytes. */
	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Creates a 40 x 30 ARGB bitmap. PNG is lossless, so the quality value 100 does not change
		// the bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}
}
