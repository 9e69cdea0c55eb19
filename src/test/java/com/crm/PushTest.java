/*
 * Checks how the app handles pushed reminders. Each test builds a message-received intent with
 * push() and broadcasts it, then looks at three things: the reminder rows stored for user 103
 * (read back by reminders()), the notification posted for that reminder's type, and the screens
 * those notifications or the home tab open. Notification ids are fixed per type: 10001 for
 * contract, 10002 customer, 10003 announcement, 10004 audit and 10005 work report. A test that
 * builds the home tab keeps its controller in a field, so that closeHome() can take it down
 * afterwards. waitForRow and firstItem poll, because the tab rows and the list adapters are filled
 * asynchronously.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.ContractDetailActivity;
import com.crm.activity.CustomerDetailActivity;
import com.crm.activity.HomeTabActivity;
import com.crm.activity.LectureActivity;
import com.crm.activity.WorkreportDetail;
import com.crm.activity.base.SettingActivity;
import com.crm.jpush.AnnouncementNotificationActivity;
import com.crm.jpush.AuditNotificationActivity;
import com.crm.jpush.ContractNotificationActivity;
import com.crm.jpush.CustomerNotificationActivity;
import com.crm.jpush.WorkreportNotificationActivity;
import com.crm.linkman.utils.HXSDKHelper;
import com.crm.model.EntityRemind;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Push reminders (MyReceiver, ContextReceiver), the messages tab and the five reminder screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Fresh per test. Every helper that reaches system services or the reminder database goes
	 * through this application.
	 */
	private Application app;
	/**
	 * Intent returned by login. home() later retargets this same object at HomeTabActivity with
	 * setClass.
	 */
	private Intent homeIntent;
	/**
	 * Stays null unless a test calls home(). JUnit makes a new instance per test, so a test that
	 * never shows the tab skips the teardown.
	 */
	private ActivityController<HomeTabActivity> home;

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		// 李四 (103): no test chats as him, so his messages tab starts with no conversation; the
		// chat service outlives a test, so the device logs out of it first
		HXSDKHelper.getInstance().logout(true, null);
		// Logs in as the user whose id, 103, is the owner that reminders() filters on.
		homeIntent = TestSupport.login("employee@company.example", "EMPLOYEE_PASSWORD_PLACEHOLDER");
	}

	@After
	public void closeHome() {
		// Only a tab that was actually built has lifecycle steps left to run.
		if (home != null) {
			// Runs the rest of the lifecycle in order. The activity is destroyed only after it is
			// paused and stopped, as a real teardown would do it.
			home.pause().stop().destroy();
		}
	}

	@Test
	public void backgroundReminderIsStoredOnceForItsOwnerAndNotified() {
		// The first two pushes are identical, so they also share message id "9501". Only one row
		// for contract A may result from them.
		push("合同到期提醒", "合同A将于三天后到期", "contract", "501", "合同A", "103");
		push("合同到期提醒", "合同A将于三天后到期", "contract", "501", "合同A", "103");
		// Owner 104 is not the logged-in user, so contract B must not be stored for 103.
		push("合同到期提醒", "合同B将于三天后到期", "contract", "502", "合同B", "104");
		// Owner "1030" begins with "103" but is a different id. Contract C must not match, so
		// owners are compared as whole ids and not as prefixes.
		push("合同到期提醒", "合同C将于三天后到期", "contract", "503", "合同C", "1030");
		// A comma-separated owner list that includes 103 counts. Worked result: stored rows are A
		// (from the first push) and D, so the size is 2.
		push("合同到期提醒", "合同D将于三天后到期", "contract", "504", "合同D", "102,103");

		// reminders() filters by both type and owner 103. The two rows come back in push order, A
		// first, then D.
		List<EntityRemind> stored = reminders("contract");
		assertEquals(2, stored.size());
		assertEquals("合同A", stored.get(0).getEntityName());
		assertEquals("合同D", stored.get(1).getEntityName());
		// A freshly stored reminder starts unread ("no"). Opening its screen later flips it to
		// "yes".
		assertEquals("no", stored.get(0).getIsRead());
		// A contract reminder's notification is posted under id 10001. Its title is the push
		// title, and its PendingIntent targets the contract reminder screen.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(10001);
		assertEquals("合同到期提醒", shadowOf(notification).getContentTitle().toString());
		assertEquals(ContractNotificationActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void foregroundReminderVibratesAndRefreshesTheTab() {
		// The local activity hides the controller field, which home() has already set. Later
		// lifecycle calls go through this.home.
		HomeTabActivity home = home();
		// The shadow ActivityManager is told the home tab is the top task. The receiver therefore
		// sees the app as being in the foreground.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeTabActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// Only this push belongs to 103. The "1030" push after it is ignored, so the row count
		// must end at 1, not 2.
		push("工作报告", "赵敏提交了工作报告", "workreport", "701", "日报", "103");
		push("工作报告", "赵敏提交了周报", "workreport", "702", "周报", "1030");

		// Polls, because the tab row is added some time after the broadcast has been handled.
		View row = waitForRow(home, "工作报告");
		assertEquals("1", ((TextView) row.findViewById(R.id.message_item_count)).getText().toString());
		assertEquals("赵敏提交了工作报告", ((TextView) row.findViewById(R.id.message_item_content)).getText().toString());
		// In the foreground a reminder vibrates the device as well as updating the tab.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(1, reminders("workreport").size());
	}

	@Test
	public void reminderStoredWhileSettingsIsInFrontShowsBackOnTheTab() {
		// Stored before the tab exists, so the announcement row must come from what was already
		// saved when the tab was set up.
		push("公告提醒", "国庆放假通知", "announcement", "301", "国庆放假通知", "103");
		HomeTabActivity home = home();
		waitForRow(home, "通知公告");
		// Moves the tab to the background, and the next lines report the settings screen as the
		// top task. The following push arrives while another screen is in front.
		this.home.pause().stop();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, SettingActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		push("工作报告", "赵敏提交了工作报告", "workreport", "701", "日报", "103");
		// Brings the tab back. The work-report row stored while the settings screen was on top
		// must appear after this resume.
		this.home.restart().start().resume();
		waitForRow(home, "工作报告");
	}

	@Test
	public void tabListsTheCategoriesAndLongPressDeletesOne() {
		push("公告提醒", "国庆放假通知", "announcement", "301", "国庆放假通知", "103");
		push("客户生日提醒", "客户王五今天生日", "customer", "601", "王五", "103");
		HomeTabActivity home = home();
		waitForRow(home, "通知公告");
		View customerRow = waitForRow(home, "客户生日提醒");

		// A long press opens a dialog. Its delete entry is found by the "deleteType" tag, and the
		// click is sent to that tagged view's parent.
		customerRow.performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((View) dialog.getWindow().getDecorView().findViewWithTag("deleteType").getParent()).performClick();

		// Only the long-pressed category disappears. The check covers both the tab row and the
		// stored rows, while the announcement stays in both.
		assertEquals(null, findRow(home, "客户生日提醒"));
		assertNotNull(findRow(home, "通知公告"));
		assertEquals(0, reminders("customer").size());
		assertEquals(1, reminders("announcement").size());
	}

	@Test
	public void contractReminderOpensFromTheTabAndOpensTheContract() {
		push("合同到期提醒", "合同A将于三天后到期", "contract", "501", "合同A", "103");
		HomeTabActivity home = home();
		// Opening a category from the tab starts the contract reminder screen and marks that
		// type's stored reminders read ("yes").
		waitForRow(home, "合同到期提醒").performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ContractNotificationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("yes", reminders("contract").get(0).getIsRead());

		// Starts the reminder screen with exactly the intent the tab produced.
		Activity screen = TestSupport.start(ContractNotificationActivity.class, opened);
		View item = firstItem(screen);
		assertEquals("合同A", ((TextView) item.findViewById(R.id.push_notification_contract_title)).getText().toString());
		// The entity_id string "501" from the push arrives at the contract detail as the long
		// extra 501.
		item.findViewById(R.id.push_notification_contract_click).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501L, detail.getLongExtra("contractId", 0));
	}

	@Test
	public void birthdayReminderListsTheCustomerAndOpensIt() {
		push("客户生日提醒", "客户王五今天生日", "customer", "601", "王五", "103");
		// Starts the birthday screen with the intent of notification 10002, as if the user had
		// tapped that notification.
		Activity screen = TestSupport.start(CustomerNotificationActivity.class, notificationIntent(10002));
		// This screen adds rows as children of a plain layout rather than a ListView, so the test
		// waits for one child view.
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.push_notification_customer_layout);
		TestSupport.waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("王五", ((TextView) row.findViewById(R.id.notification_customer_name)).getText().toString());
		// Just showing the screen marks the customer reminder read. No row click is needed for
		// that.
		assertEquals("yes", reminders("customer").get(0).getIsRead());
		row.performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// entity_id "601" becomes the long customerId extra.
		assertEquals(601L, detail.getLongExtra("customerId", 0));
	}

	@Test
	public void announcementReminderOpensTheAnnouncement() {
		push("公告提醒", "国庆放假通知", "announcement", "301", "国庆放假通知", "103");
		// The announcement's notification (10003) opens a list whose item leads to
		// LectureActivity.
		Activity screen = TestSupport.start(AnnouncementNotificationActivity.class, notificationIntent(10003));
		firstItem(screen).findViewById(R.id.push_notification_announcement_click).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LectureActivity.class.getName(), opened.getComponent().getClassName());

		Activity lecture = TestSupport.start(LectureActivity.class, opened);
		TextView title = (TextView) lecture.findViewById(R.id.lecture_title);
		// The title is filled in once the announcement is loaded, so the test waits for non-empty
		// text before comparing.
		TestSupport.waitFor(() -> title.getText().length() > 0);
		assertEquals("国庆放假通知", title.getText().toString());
		assertEquals("发布人：王建国", ((TextView) lecture.findViewById(R.id.lecture_releace_user)).getText().toString());
	}

	@Test
	public void auditReminderListsTheRecordFromTheServer() {
		// Audit record id "1" has to exist on the server side, since the screen lists the record
		// it fetches rather than the pushed text.
		push("审核提醒", "赵敏提交了报销申请", "audit", "1", "报销申请", "103");
		Activity screen = TestSupport.start(AuditNotificationActivity.class, notificationIntent(10004));
		View item = firstItem(screen);
		assertEquals("1", ((TextView) item.findViewById(R.id.push_notification_audit_id)).getText().toString());
		item.findViewById(R.id.push_notification_audit_click).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		// Unlike contract and customer ids, the audit id travels as a string extra, along with
		// flag "receive".
		assertEquals("1", detail.getStringExtra("auditRecordsId"));
		assertEquals("receive", detail.getStringExtra("flag"));
	}

	@Test
	public void auditRemindersWithNoneStoredShowNoData() {
		// With nothing pushed and an empty intent, the audit screen has no records and shows its
		// no-data view.
		Activity screen = TestSupport.start(AuditNotificationActivity.class, new Intent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.status_no_data).getVisibility());
	}

	@Test
	public void workReportReminderOpensTheReport() {
		push("工作报告", "赵敏提交了工作报告", "workreport", "701", "日报", "103");
		// Notification 10005. The work-report id is passed on as the string "701" rather than as a
		// long.
		Activity screen = TestSupport.start(WorkreportNotificationActivity.class, notificationIntent(10005));
		firstItem(screen).findViewById(R.id.push_notification_workreport_click).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(WorkreportDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("701", detail.getStringExtra("workreportId"));
	}

	/** The home screen, closed after the test so that its chat listeners leave with it. */
	private HomeTabActivity home() {
		// setup() runs create, start, resume and visible. The controller goes into the field so
		// that closeHome() can finish it.
		home = Robolectric.buildActivity(HomeTabActivity.class, homeIntent.setClass(app, HomeTabActivity.class)).setup();
		return home.get();
	}

	/** Delivers a pushed message as the push service does. */
	private void push(String title, String message, String type, String entityId, String entityName, String ownerIds) {
		// Arguments are put into the JSON text as they are, with no escaping, so callers pass
		// values free of quotes and backslashes.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		// entity_own_id carries one owner id or a comma-separated list. type selects the reminder
		// category.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"entity_id\":\"" + entityId + "\",\"entity_name\":\"" + entityName
				+ "\",\"entity_own_id\":\"" + ownerIds + "\",\"type\":\"" + type + "\"}");
		// The id is derived from the entity, so pushing the same entity twice repeats the same
		// message id.
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "9" + entityId);
		// The broadcast is only queued here. Idling the main looper delivers it, so the receiver
		// has run before push() returns.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent the posted notification opens. */
	private Intent notificationIntent(int id) {
		// getNotification returns null when nothing was posted under that id, and the next line
		// then fails with an exception.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
		// The saved intent is the one wrapped by the notification's PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private List<EntityRemind> reminders(String type) {
		// Opens its own database handle for each call and closes it before returning, so the app's
		// own handles are left as they were.
		SQliteUtil sqliteUtil = new SQliteUtil(app);
		sqliteUtil.open();
		// Owner "103" restricts the result to the logged-in user's reminders of that type.
		List<EntityRemind> list = sqliteUtil.fetchEntityByType(type, "103");
		sqliteUtil.close();
		return list;
	}

	private static View firstItem(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.content_panel);
		// Waits until the adapter exists and holds at least one item.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Inflates a fresh view for position 0 rather than reading an on-screen child, so it works
		// before layout has happened.
		return list.getAdapter().getView(0, null, list);
	}

	private static View waitForRow(HomeTabActivity home, String title) {
		// A lambda cannot assign a local variable, so a one-slot array carries the found row out
		// of it.
		View[] row = new View[1];
		TestSupport.waitFor(() -> (row[0] = findRow(home, title)) != null);
		return row[0];
	}

	private static View findRow(HomeTabActivity home, String title) {
		// Every child of this container must have a message_item_title view. A child without one
		// would throw here.
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.home_tab_contetn_message_linear);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView rowTitle = (TextView) rows.getChildAt(i).findViewById(R.id.message_item_title);
			if (title.equals(rowTitle.getText().toString())) {
				// Returns the first row whose title matches exactly. findRow returns null when no
				// row matches, which the delete test relies on.
				return rows.getChildAt(i);
			}
		}
		return null;
	}
}
