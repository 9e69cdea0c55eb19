/*
 * Drives the work report screens under Robolectric against seeded reports, acting on the views the
 * way a user would. Each test logs in, opens WorkreportList, WorkreportDetail or WorkreportEdit,
 * clicks or types into views, and then polls with TestSupport.waitFor until the app's asynchronous
 * loads and saves reach the views. List rows are rebuilt from the adapter that the
 * RefreshListView's HeaderViewListAdapter wraps, and each row is matched by the text of its
 * workreportId view. Screens started for a result are replayed by hand: the started intent is
 * taken from the shadow, the target is opened, and its result is fed back. A change is confirmed
 * by opening a fresh detail screen, so stored data must outlive the activity that changed it.
 */
package com.crm;

import static com.crm.TestSupport.start;
import static com.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.crm.activity.WorkreportDetail;
import com.crm.activity.WorkreportEdit;
import com.crm.activity.WorkreportFragmentReceive;
import com.crm.activity.WorkreportFragmentSubmit;
import com.crm.activity.WorkreportList;
import com.crm.activity.relation.RelationUserManagerList;
import com.crm.custom.sortlist.SortAdapter;
import com.crm.custom.sortlist.SortFrameLayout;
import com.crm.custom.view.RefreshListView;
import com.torsadex.crm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work reports: the two tabs, reading and commenting, writing, editing and deleting (seed: stubs/data/workreports.json). */
@RunWith(RobolectricTestRunner.class)
public class WorkreportTest {

	private Application app;

	@Before
	public void logIn() {
		// Runs before every test; menuDeleteRemovesReport logs in again as another user, and that
		// login replaces this one for the rest of the test.
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		// Used for system services, for the application-level queue of started activities, and as
		// the context when form builds its intents.
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void tabsListSubmittedAndReceivedReportsAndRowOpensReport() {
		WorkreportList list = start(WorkreportList.class, new Intent());
		// listOf polls because the ViewPager attaches the fragment's view only after setup, so the
		// view is not there as soon as start returns.
		RefreshListView submitted = listOf(list, WorkreportFragmentSubmit.class);
		// The rows come from an asynchronous load, so row returns null until report 1 has arrived.
		waitFor(() -> row(submitted, "1") != null);
		View mine = row(submitted, "1");
		assertEquals("日报", text(mine, R.id.workreportType));
		assertEquals("【2024-05-06 18:02】", text(mine, R.id.createDate));
		// The label and the name sit in two separate views, so the two texts are joined before
		// comparing.
		assertEquals("批阅人：王建国", text(mine, R.id.auditOrSubmit) + text(mine, R.id.auditUserName));
		assertEquals("[未批复]", text(mine, R.id.workreportStatus));

		// The first child of the tabs view holds one view per tab; index 1 is the received tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("提交给我的", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		RefreshListView received = listOf(list, WorkreportFragmentReceive.class);
		waitFor(() -> row(received, "4") != null);
		View sent = row(received, "4");
		assertEquals("周报", text(sent, R.id.workreportType));
		assertEquals("提交人：李四", text(sent, R.id.auditOrSubmit) + text(sent, R.id.auditUserName));
		assertEquals("[已批复]", text(sent, R.id.workreportStatus));

		// Click positions count the list's header rows, while rowAt indexes only the wrapped
		// adapter; the extras asserted below show which report was opened.
		received.performItemClick(sent, 1, 0);
		// getNextStartedActivity removes the intent from the shadow's queue, so it can be read
		// only once.
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(WorkreportDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("4", opened.getStringExtra("workreportId"));
		// The received tab passes this listType, while the detail of one's own report is opened
		// below with myWorkReport.
		assertEquals("auditToMeWorkReport", opened.getStringExtra("listType"));
	}

	@Test
	public void detailShowsReportAndAddsAndDeletesComment() {
		WorkreportDetail detail = detail("7", "auditToMeWorkReport");
		waitFor(() -> text(detail, R.id.workreportSummary).equals("拜访渠道商一家"));
		assertEquals("赵敏", text(detail, R.id.workreport_detail_create));
		assertEquals("2024.05.09 18:20", text(detail, R.id.workreport_detail_date));
		assertEquals("审核人：张三", text(detail, R.id.workreport_detail_audit));
		assertEquals("今日总结", text(detail, R.id.wr_summary_label));

		((EditText) detail.findViewById(R.id.work_report_comment_text)).setText("收到，周五前给我报价");
		detail.findViewById(R.id.work_report_comment_button).performClick();
		// Posting a comment is asynchronous, so the count label going to one marks that the reply
		// has arrived.
		waitFor(() -> text(detail, R.id.comment_num).equals("评论(1)"));
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.comment_layout);
		View added = comments.getChildAt(0);
		assertEquals("收到，周五前给我报价", text(added, R.id.comment_content));
		assertEquals("刚刚", text(added, R.id.comment_time));

		// A second, separate detail screen proves the comment was stored and not only added to the
		// first screen's layout.
		WorkreportDetail reloaded = detail("7", "auditToMeWorkReport");
		waitFor(() -> ((LinearLayout) reloaded.findViewById(R.id.comment_layout)).getChildCount() == 1);
		assertEquals("收到，周五前给我报价", text(reloaded, R.id.comment_content));
		assertEquals("张三", text(reloaded, R.id.comment_username));

		// The delete button belongs to the first screen's row, so it is that screen's comment
		// layout that must empty.
		added.findViewById(R.id.comment_delete).performClick();
		waitFor(() -> comments.getChildCount() == 0);
		assertEquals("评论(0)", text(detail, R.id.comment_num));
		WorkreportDetail afterDelete = detail("7", "auditToMeWorkReport");
		waitFor(() -> text(afterDelete, R.id.workreportSummary).equals("拜访渠道商一家"));
		assertEquals(0, ((LinearLayout) afterDelete.findViewById(R.id.comment_layout)).getChildCount());
	}

	@Test
	public void newDayReportIsSavedAndShownInSubmittedTab() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		// LocationClient reads only the last known GPS fix when GPS is open, so a fix is placed on
		// the shadow LocationManager before the form starts.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// initialize must run before the Geocoder is shadowed: it keeps one Geocoder per
		// application, so LocationClient later gets this same instance with the address set on it.
		SDKInitializer.initialize(app);
		// The form joins these five parts in order with no separator, which is the text the
		// address assertion below expects.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setSubLocality("海淀区");
		address.setThoroughfare("中关村大街");
		address.setSubThoroughfare("27号");
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));

		Calendar picked = Calendar.getInstance();
		// Three days back gives a date different from the current day, so the new row can only
		// match if the picked date was saved.
		picked.add(Calendar.DAY_OF_MONTH, -3);
		// The same pattern is shown in the date field and begins the row's createDate after the
		// opening bracket.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(picked.getTime());
		// Built through a controller rather than start so the list can be paused, stopped and
		// later restarted, as Android does with the singleTask instance.
		ActivityController<WorkreportList> opened = Robolectric.buildActivity(WorkreportList.class, new Intent(app, WorkreportList.class)).setup();
		WorkreportList list = opened.get();
		RefreshListView submitted = listOf(list, WorkreportFragmentSubmit.class);
		waitFor(() -> rows(submitted) > 0);
		((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
		list.findViewById(R.id.title_bar_right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.workreport_dialog_write_day).performClick();
		// The form covers the list, so the list is paused and stopped by hand as Android would do.
		opened.pause().stop();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals("add", add.getStringExtra("flag"));
		ActivityController<WorkreportEdit> form = form(add);
		WorkreportEdit edit = form.get();
		assertEquals("日报", text(edit, R.id.spinnerDialog));
		// The address arrives through LocationClient and the Geocoder lookup on a background
		// thread, so it is polled for.
		waitFor(() -> text(edit, R.id.workreport_edit_address).equals("北京市北京市海淀区中关村大街27号"));

		edit.findViewById(R.id.title_bar_right_button).performClick();
		// With no auditor chosen, saving only shows this toast and leaves the form open.
		assertEquals("审核人不能为空", ShadowToast.getTextOfLatestToast());

		pickAuditor(form, "赵敏");
		edit.findViewById(R.id.workreport_edit_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		// updateDate alone changes nothing in the form; the positive button sends the date to its
		// listener.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(edit, R.id.workreport_edit_date).equals(day));

		((EditText) edit.findViewById(R.id.workreport_edit_todaySummary)).setText("走访两家新客户");
		((EditText) edit.findViewById(R.id.workreport_edit_nextPlan)).setText("整理客户需求");
		edit.findViewById(R.id.title_bar_right_button).performClick();
		// A one-element array lets the lambda keep the intent, because getNextStartedActivity
		// empties the queue and cannot be called again to read the same start.
		Intent[] shown = new Intent[1];
		waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WorkreportList.class.getName(), shown[0].getComponent().getClassName());
		assertTrue(edit.isFinishing());

		// the list is one instance in the task: the one open before comes back on the submitted tab and reloads
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(shown[0].getComponent(), 0).launchMode);
		// Restart, start and resume replay the return of the existing list instance after the form
		// has finished.
		opened.restart().start().resume();
		assertEquals(0, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
		// The newest report is expected first; the row check uses the date prefix because the time
		// part is not known.
		waitFor(() -> rows(submitted) > 0 && text(rowAt(submitted, 0), R.id.createDate).startsWith("【" + day));
		View saved = rowAt(submitted, 0);
		assertEquals("日报", text(saved, R.id.workreportType));
		assertEquals("批阅人：赵敏", text(saved, R.id.auditOrSubmit) + text(saved, R.id.auditUserName));
		// The id is read from the saved row, since the new report's id comes from the save.
		WorkreportDetail detail = detail(text(saved, R.id.workreportId), "myWorkReport");
		waitFor(() -> text(detail, R.id.workreportSummary).equals("走访两家新客户"));
		assertEquals("整理客户需求", text(detail, R.id.workreportNextPlan));
	}

	@Test
	public void menuEditSavesChangedReport() {
		WorkreportDetail detail = detail("5", "myWorkReport");
		waitFor(() -> text(detail, R.id.workreportSummary).equals("参加市场部协调会"));
		chooseMenu(detail, "修改报告");
		// Choosing the edit item starts the form from the detail, so the intent is found on the
		// detail's shadow.
		Intent editIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals("edit", editIntent.getStringExtra("flag"));
		ActivityController<WorkreportEdit> form = form(editIntent);
		WorkreportEdit edit = form.get();
		EditText summary = (EditText) edit.findViewById(R.id.workreport_edit_todaySummary);
		// The form fills its fields from an asynchronous load of report 5.
		waitFor(() -> summary.getText().toString().equals("参加市场部协调会"));
		assertEquals("编辑报告", text(edit, R.id.title_bar_title));
		assertEquals("2024-05-08", text(edit, R.id.workreport_edit_date));
		assertEquals("赵敏", text(edit, R.id.workreport_edit_audit_text));

		summary.setText("参加市场部协调会，确定活动预算");
		pickAuditor(form, "王建国");
		// Waits after picking so that a late reply of the report load, which would put the old
		// auditor back, shows up before the name is checked again.
		idle();
		assertEquals("王建国", text(edit, R.id.workreport_edit_audit_text));
		edit.findViewById(R.id.title_bar_right_button).performClick();
		// Saving is asynchronous; the form finishes only after the reply.
		waitFor(edit::isFinishing);
		WorkreportDetail changed = detail("5", "myWorkReport");
		waitFor(() -> text(changed, R.id.workreportSummary).equals("参加市场部协调会，确定活动预算"));
		assertEquals("审核人：王建国", text(changed, R.id.workreport_detail_audit));
	}

	@Test
	public void editedWeekReportShowsWeekLabels() {
		// Opened directly with the edit flag and an id, with no list or detail in front.
		WorkreportEdit edit = form(new Intent().putExtra("flag", "edit").putExtra("workreportId", "2")).get();
		waitFor(() -> text(edit, R.id.workreport_edit_todaySummary).equals("本周签约一家客户"));
		assertEquals("周报", text(edit, R.id.spinnerDialog));
		// A week report relabels the summary and plan fields; a day report shows the day labels.
		assertEquals("本周总结", text(edit, R.id.workreport_edit_todaySummary_text));
		assertEquals("下周计划", text(edit, R.id.workreport_edit_nextPlan_text));
	}

	/** 赵敏 has no customer rights; the menu of her own report works all the same. */
	@Test
	public void menuDeleteRemovesReport() {
		// Replaces the login made in logIn for this test only.
		TestSupport.login("zhaomin@company.example", "zhaomin123");
		WorkreportDetail detail = detail("3", "myWorkReport");
		waitFor(() -> text(detail, R.id.workreportSummary).equals("完成市场活动方案初稿"));
		chooseMenu(detail, "删除");
		waitFor(detail::isFinishing);
		// The result code is checked as the value the detail sets when it finishes after a delete.
		assertEquals(1112, shadowOf(detail).getResultCode());

		WorkreportDetail gone = detail("3", "myWorkReport");
		// Opening an id that no longer exists makes the detail finish itself and show a toast.
		waitFor(gone::isFinishing);
		assertEquals("该报告已删除", ShadowToast.getTextOfLatestToast());
	}

	private ActivityController<WorkreportEdit> form(Intent intent) {
		// setClass changes the intent that is passed in, and setup runs create, start and resume.
		return Robolectric.buildActivity(WorkreportEdit.class, intent.setClass(app, WorkreportEdit.class)).setup();
	}

	/** Opens the auditor picker from the form, taps the user and hands the answer back as Android would. */
	private static void pickAuditor(ActivityController<WorkreportEdit> form, String name) {
		WorkreportEdit edit = form.get();
		edit.findViewById(R.id.workreport_edit_audit_text).performClick();
		// The request code kept in pick is what receiveResult needs to address the answer.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).getNextStartedActivity(); // the same start, also kept in the plain list
		// The form is hidden while the picker is in front, as Android would stop it.
		form.pause().stop();
		RelationUserManagerList picker = start(RelationUserManagerList.class, pick.intent);
		SortAdapter users = ((SortFrameLayout) picker.findViewById(R.id.sortfl)).getAdapter();
		waitFor(() -> users.getCount() > 0);
		for (int i = 0; i < users.getCount(); i++) {
			// getView with no convertView builds a new row each time; the user entry is read from
			// the row's last child.
			ViewGroup item = (ViewGroup) users.getView(i, null, null);
			View userView = item.getChildAt(item.getChildCount() - 1);
			if (text(userView, R.id.user_name).equals(name)) {
				// There is no break, so every user with that name is clicked.
				userView.performClick();
			}
		}
		// The picker sets this result code when a user is tapped; the same code is handed back to
		// the form below.
		assertEquals(8889, shadowOf(picker).getResultCode());
		// Android delivers onActivityResult after restart and before onResume, so the result is
		// fed in between the two.
		form.restart();
		shadowOf(edit).receiveResult(pick.intent, 8889, shadowOf(picker).getResultIntent());
		form.resume();
		assertEquals(name, text(edit, R.id.workreport_edit_audit_text));
	}

	/** Lets the app's threads answer for a moment (what a late reply would overwrite shows up). */
	private static void idle() {
		// 500 ms of wall-clock time; the condition turns true only once that time has passed.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private WorkreportDetail detail(String workreportId, String listType) {
		return start(WorkreportDetail.class, new Intent().putExtra("workreportId", workreportId).putExtra("listType", listType));
	}

	/** Opens the detail's menu and taps the item with that text. */
	private static void chooseMenu(WorkreportDetail detail, String item) {
		detail.findViewById(R.id.title_bar_right_button).performClick();
		// The menu is taken to be the latest dialog shown, which is why it is read right after the
		// click.
		Dialog menu = ShadowDialog.getLatestDialog();
		View found = find(menu.getWindow().getDecorView(), item);
		// The item text is the failure message, so a missing menu entry is named in the error.
		assertNotNull(item, found);
		found.performClick();
		// Waits for the dismissal, so the next step sees the activity the item started or the
		// finish it caused.
		waitFor(() -> !menu.isShowing());
	}

	private static View find(View view, String text) {
		// Any TextView subclass, such as a Button, also matches; the search is depth-first and
		// returns the first hit.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no view in the tree has exactly that text.
		return null;
	}

	private static RefreshListView listOf(WorkreportList list, Class<? extends Fragment> type) {
		RefreshListView[] found = new RefreshListView[1];
		waitFor(() -> {
			for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
				// Fragments whose view is not yet created are skipped, so the poll keeps going
				// until the tab's view exists.
				if (type.isInstance(fragment) && fragment.getView() != null) {
					found[0] = (RefreshListView) fragment.getView().findViewById(R.id.workreport_list);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static int rows(RefreshListView list) {
		ListAdapter adapter = list.getAdapter();
		// Before the first load the list has no adapter and counts as empty; otherwise header and
		// footer rows are left out of the count.
		return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	private static View rowAt(RefreshListView list, int position) {
		// Returns a newly built view, not the one on screen, so it reflects the adapter's data at
		// the moment of the call.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** The row of the report with that id, or null. */
	private static View row(RefreshListView list, String workreportId) {
		// rows is read again on each pass and every row is rebuilt while searching.
		for (int i = 0; i < rows(list); i++) {
			View row = rowAt(list, i);
			if (text(row, R.id.workreportId).equals(workreportId)) {
				return row;
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		// Throws a NullPointerException when no view has that id, and a ClassCastException when
		// the view is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
