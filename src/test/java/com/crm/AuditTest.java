/*
 * Drives the approval screens end to end under Robolectric. The tests log in as different users
 * and walk the list, detail, form, approver picker and decision screens against the preloaded
 * approval records. Each test starts screens with TestSupport.start, then polls with
 * TestSupport.waitFor until background loads have filled the views before asserting. The helpers
 * at the bottom read rows from the tabbed lists, whose adapters wrap a pull-down header at
 * position 0. They also hand results from the approver picker back to the screen that asked for
 * it.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.AuditAgreeActivity;
import com.crm.activity.AuditDetialActivity;
import com.crm.activity.AuditFormActivity;
import com.crm.activity.AuditListActivity;
import com.crm.activity.AuditListReceiveFragment;
import com.crm.activity.AuditListSubmitFragment;
import com.crm.activity.AuditPersonalActivity;
import com.crm.activity.AuditProcedureActivity;
import com.crm.activity.AuditRefuseActivity;
import com.crm.activity.relation.RelationAuditUsersActivity;
import com.crm.custom.sortlist.SortFrameLayout;
import com.crm.custom.view.RefreshListView;
import com.crm.service.AuditService;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Approvals against the server stand-in (stubs/data/audit.json): records 1 and 2 are closed, 3, 4 and 5
 * are pending on 张三 (101); record 3 is approved on to 王建国 (102) here, record 4 refused, 5 stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditTest {

	/**
	 * Login names of the requester and approver accounts used across the tests.
	 */
	private static final String ZHANGSAN = "zhangsan@company.example";
	private static final String ZHAOMIN = "zhaomin@company.example";

	@Test
	public void bothListsShowTheirRecordsAndRefresh() {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		// defaultSelected "0" opens the submitted tab and "1" the received tab, as the pager
		// positions asserted next show.
		AuditListActivity mine = openList("0");
		assertEquals(0, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
		RefreshListView submitted = waitForList(mine, AuditListSubmitFragment.class);
		assertEquals("审批完成[已拒绝]", rowStatus(row(submitted, "2")));
		assertEquals("张三的请假申请", text(row(submitted, "2"), R.id.formType));

		AuditListActivity toMe = openList("1");
		assertEquals(1, ((ViewPager) toMe.findViewById(R.id.pager)).getCurrentItem());
		RefreshListView received = waitForList(toMe, AuditListReceiveFragment.class);
		assertEquals("审批完成[已通过]", rowStatus(row(received, "1")));
		assertEquals("[待审批]", rowStatus(row(received, "5")));
		assertEquals("赵敏的请假申请", text(row(received, "5"), R.id.formType));
		// Record 2 appears in this user's submitted tab but never in the received one.
		assertNull(row(received, "2"));

		// A new application to 张三 arrives; pulling down shows it on top, and every row still opens.
		int before = wrapped(received).getCount();
		// Saves the application through the service instead of the screens, as user 104 asking
		// approver 101, the logged-in user. A null errors entry means the save was accepted.
		assertNull(AuditService.saveAudit(RuntimeEnvironment.getApplication(), "{\"formValues\":\"amount=66&mobile=13800000004&detail=打车&\","
				+ "\"formId\":\"2\",\"formName\":\"报销申请\",\"auditSettingsId\":\"3\",\"companyId\":\"1\",\"userId\":\"104\",\"groupId\":\"10\",\"auditUserId\":\"101\"}")
				.get("errors"));
		// Calls the fragment's pull-down handler directly instead of simulating a drag gesture.
		fragment(toMe, AuditListReceiveFragment.class).onDownPullRefresh();
		TestSupport.waitFor(() -> wrapped(received).getCount() == before + 1);
		// Position 1 is the first row after the header, so the new record is expected at the top.
		assertEquals("赵敏的报销申请", text(rowAt(received, 1), R.id.formType));
		int last = wrapped(received).getCount();
		// Clicks the last row, at position count because the header shifts positions by one. This
		// checks that clicks still map to the right record after the list grows.
		received.performItemClick(rowAt(received, last), last, last);
		Intent detail = shadowOf(toMe).getNextStartedActivity();
		assertEquals(text(rowAt(received, last), R.id.auditRecordsId), detail.getStringExtra("auditRecordsId"));
	}

	@Test
	public void newApplicationIsSubmittedAndSeenByTheApprover() throws Exception {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		ActivityController<AuditListActivity> opened = Robolectric.buildActivity(AuditListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AuditListActivity.class).putExtra("defaultSelected", "1")).setup();
		AuditListActivity list = opened.get();
		RefreshListView submitted = waitForList(list, AuditListSubmitFragment.class);
		// Remembers the id at the top of the submitted list, so the test can tell when the new
		// application appears there.
		String before = text(rowAt(submitted, 1), R.id.auditRecordsId);
		// Stops the list while the application is made. It is restarted after submission to check
		// that the single-task instance is the one that returns.
		opened.pause().stop();
		list.findViewById(R.id.title_bar_right_button).performClick();
		// The form choices open in a dialog whose entries load in the background, hence the wait
		// before clicking.
		Dialog forms = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> withText(forms.findViewById(R.id.audit_list_float), "请假申请") != null);
		withText(forms.findViewById(R.id.audit_list_float), "请假申请").performClick();

		// Each screen's next started intent is replayed into a new instance, because nothing here
		// starts the next activity by itself.
		AuditProcedureActivity procedure = TestSupport.start(AuditProcedureActivity.class, started(list));
		TestSupport.waitFor(() -> withText(procedure.findViewById(R.id.auditProcedure), "部门经理审批") != null);
		withText(procedure.findViewById(R.id.auditProcedure), "部门经理审批").performClick();

		AuditFormActivity form = openForm(started(procedure));
		field(form, "reason").setText("出差北京参加展会");
		field(form, "days").setText("3");
		// The kind field opens a choice dialog instead of taking typed text, and item 2 of
		// spinner_list is expected to read 年假.
		field(form, "kind").performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
		options.performItemClick(null, 2, 2);
		assertEquals("年假", field(form, "kind").getText().toString());
		field(form, "start").setText("2024-06-03");
		form.findViewById(R.id.title_bar_right_button).performClick();
		Intent next = started(form);
		// Form values are joined as column=value pairs in form order, each followed by &,
		// including the last.
		assertEquals("reason=出差北京参加展会&days=3&kind=年假&start=2024-06-03&", next.getStringExtra("formValues"));

		AuditPersonalActivity personal = TestSupport.start(AuditPersonalActivity.class, next);
		personal.findViewById(R.id.auditPersonal).performClick();
		// pickApprover checks that the picker is requested with code 8888 and answers with result
		// code 8889.
		pickApprover(personal, "赵敏");
		assertEquals("赵敏", text(personal.findViewById(R.id.auditPersonal), R.id.auditPersonalValue));
		personal.findViewById(R.id.title_bar_right_button).performClick();
		// Waits for the background submission to finish and start the list, then checks that the
		// approver screen finished itself.
		Intent after = waitForStart(personal, AuditListActivity.class);
		assertTrue(personal.isFinishing());

		// the list is one instance in the task: the one open before comes back, on my applications, the new one on top
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, list.getPackageManager().getActivityInfo(after.getComponent(), 0).launchMode);
		AuditListActivity mine = opened.restart().start().resume().get();
		assertEquals(0, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
		// The submitted list reloads on return, so the test waits until its top row differs from
		// the id noted before.
		TestSupport.waitFor(() -> !before.equals(text(rowAt(submitted, 1), R.id.auditRecordsId)));
		View top = rowAt(submitted, 1);
		assertEquals("张三的请假申请", text(top, R.id.formType));
		assertEquals("[待审批]", rowStatus(top));
		String id = text(top, R.id.auditRecordsId);

		// Logs in as the approver picked above; the same record must appear as pending in that
		// user's received tab.
		TestSupport.login(ZHAOMIN, "zhaomin123");
		RefreshListView toZhaomin = waitForList(openList("1"), AuditListReceiveFragment.class);
		assertEquals("张三的请假申请", text(row(toZhaomin, id), R.id.formType));
		assertEquals("[待审批]", rowStatus(row(toZhaomin, id)));
	}

	@Test
	public void detailShowsValuesAndLetsTheApproverDecide() {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		AuditListActivity list = openList("1");
		RefreshListView received = waitForList(list, AuditListReceiveFragment.class);
		// Finds the row by record id instead of assuming a position.
		int position = positionOf(received, "5");
		received.performItemClick(rowAt(received, position), position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The extras flag receive and status audit mark the detail as opened from the received
		// list. The requester case below passes flag submit instead.
		assertEquals("receive", intent.getStringExtra("flag"));
		assertEquals("audit", intent.getStringExtra("status"));

		AuditDetialActivity detail = openDetail(intent);
		assertEquals("赵敏的请假申请", text(detail, R.id.audit_detail_title));
		assertEquals("待审批", text(detail, R.id.audit_detail_status));
		assertEquals("审批流程：总经理审批", text(detail, R.id.audit_detail_settings_name));
		List<String> fields = texts(detail.findViewById(R.id.audit_detail_fields));
		assertTrue(fields.toString(), fields.contains("事由") && fields.contains("看病") && fields.contains("病假"));
		assertTrue(texts(detail.findViewById(R.id.audit_detail_records)).contains("暂无审批记录"));
		// The current approver of a pending record sees the decision buttons.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.audit_detail_buttons).getVisibility());

		// the requester sees the same application without the buttons
		TestSupport.login(ZHAOMIN, "zhaomin123");
		// Opens the same record as its requester with flag submit; here the buttons must be
		// hidden.
		AuditDetialActivity own = openDetail(new Intent().putExtra("auditRecordsId", "5").putExtra("flag", "submit").putExtra("status", "audit"));
		assertEquals("赵敏的请假申请", text(own, R.id.audit_detail_title));
		assertEquals(View.GONE, own.findViewById(R.id.audit_detail_buttons).getVisibility());
	}

	@Test
	public void approveSendsTheApplicationToTheNextApprover() {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		AuditDetialActivity detail = openDetail(receiveIntent("3"));
		detail.findViewById(R.id.audit_detail_agree).performClick();
		Intent intent = started(detail);
		assertEquals("pass", intent.getStringExtra("auditStatus"));
		// Ids travel as long extras here, while the list and detail intents carry them as strings.
		assertEquals(3L, intent.getLongExtra("auditRecordsId", 0));
		assertEquals(1L, intent.getLongExtra("auditSettingsItemId", 0));

		AuditAgreeActivity agree = TestSupport.start(AuditAgreeActivity.class, intent);
		View nextApprover = agree.findViewById(R.id.auditAgreePersonal);
		// The next-approver row only becomes visible after the screen has looked up the flow's
		// next step in the background.
		TestSupport.waitFor(() -> nextApprover.getVisibility() == View.VISIBLE);
		((EditText) agree.findViewById(R.id.audit_agree_reason)).setText("同意，请总经理审批");
		agree.findViewById(R.id.title_bar_right_button).performClick();
		// Submitting without a picked next approver is refused with this toast.
		assertEquals("请选择下一位审核人!", ShadowToast.getTextOfLatestToast());
		nextApprover.performClick();
		pickApprover(agree, "王建国");
		agree.findViewById(R.id.title_bar_right_button).performClick();
		Intent list = waitForStart(agree, AuditListActivity.class);
		// After a decision, the list opens on the received tab.
		assertEquals("1", list.getStringExtra("defaultSelected"));

		// 张三 no longer decides; 王建国 now has it, with 张三's opinion
		AuditDetialActivity again = openDetail(receiveIntent("3"));
		// Reopening as the same user shows the new current approver and no buttons, since this
		// user no longer decides.
		assertEquals("审批人：王建国", text(again, R.id.audit_detail_auditable_user));
		assertEquals(View.GONE, again.findViewById(R.id.audit_detail_buttons).getVisibility());
		// Logs in as the next approver, who must now see the record pending and the buttons shown.
		TestSupport.login("boss@company.example", "BOSS_PASSWORD_PLACEHOLDER");
		RefreshListView toBoss = waitForList(openList("1"), AuditListReceiveFragment.class);
		assertEquals("[待审批]", rowStatus(row(toBoss, "3")));
		AuditDetialActivity boss = openDetail(receiveIntent("3"));
		assertEquals(View.VISIBLE, boss.findViewById(R.id.audit_detail_buttons).getVisibility());
		// The texts are joined with | so the opinion can be found even when it is spread over
		// several text views.
		assertTrue(String.join("|", texts(boss.findViewById(R.id.audit_detail_records))).contains("意见：同意，请总经理审批"));
	}

	@Test
	public void refuseClosesTheApplicationInBothLists() {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		AuditDetialActivity detail = openDetail(receiveIntent("4"));
		detail.findViewById(R.id.audit_detail_refuse).performClick();
		Intent intent = started(detail);
		assertEquals("refuse", intent.getStringExtra("auditStatus"));

		AuditRefuseActivity refuse = TestSupport.start(AuditRefuseActivity.class, intent);
		// the next step is looked up: this is the flow's last, so there is no approver to pick
		TestSupport.waitFor(() -> refuse.findViewById(R.id.auditRefusePersonal).getVisibility() == View.INVISIBLE);
		((EditText) refuse.findViewById(R.id.audit_refuse_reason)).setText("票据不全");
		refuse.findViewById(R.id.title_bar_right_button).performClick();
		// Replays the intent the refuse screen starts, to check that the list opens on the
		// received tab, at pager position 1.
		AuditListActivity toMe = TestSupport.start(AuditListActivity.class, waitForStart(refuse, AuditListActivity.class));
		assertEquals(1, ((ViewPager) toMe.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("审批完成[已拒绝]", rowStatus(row(waitForList(toMe, AuditListReceiveFragment.class), "4")));

		TestSupport.login(ZHAOMIN, "zhaomin123");
		RefreshListView mine = waitForList(openList("0"), AuditListSubmitFragment.class);
		// The requester's submitted tab shows the same closed state, so both users see the
		// refusal.
		assertEquals("审批完成[已拒绝]", rowStatus(row(mine, "4")));
	}

	@Test
	public void formRefusesAMissingOrWrongValue() {
		TestSupport.login(ZHANGSAN, "zhangsan123");
		AuditFormActivity form = openForm(new Intent().putExtra("formId", "1").putExtra("formName", "请假申请").putExtra("auditSettingsId", "1"));
		View next = form.findViewById(R.id.title_bar_right_button);
		next.performClick();
		// Fields are checked in form order and only the first failure is shown, so each fix
		// reveals the next message.
		assertEquals("事由不能为空", ShadowToast.getTextOfLatestToast());
		field(form, "reason").setText("调休");
		field(form, "days").setText("两天");
		next.performClick();
		assertEquals("天数不是数字", ShadowToast.getTextOfLatestToast());
		field(form, "days").setText("2");
		// "2024-02-30" matches the date pattern but does not exist, so only the non-lenient parse
		// rejects it.
		field(form, "start").setText("2024-02-30");
		next.performClick();
		assertEquals("开始日期不是日期格式", ShadowToast.getTextOfLatestToast());
		// A failed check must not start the next screen.
		assertNull(shadowOf(form).getNextStartedActivity());
		field(form, "start").setText("2024-02-29");
		next.performClick();
		// kind was left empty and still passes, so it has no verifyType; an empty field with any
		// verifyType would fail the required check.
		assertEquals("reason=调休&days=2&kind=&start=2024-02-29&", started(form).getStringExtra("formValues"));

		AuditFormActivity claim = openForm(new Intent().putExtra("formId", "2").putExtra("formName", "报销申请").putExtra("auditSettingsId", "3"));
		field(claim, "amount").setText("66");
		field(claim, "mobile").setText("13800000004");
		// A phone number in the email field fails the email pattern. The toast is the display name
		// followed by the error text.
		field(claim, "email").setText("13800000004");
		claim.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals("邮箱不是邮箱", ShadowToast.getTextOfLatestToast());
		field(claim, "email").setText("someone@company.example");
		claim.findViewById(R.id.title_bar_right_button).performClick();
		// detail was left empty and passes too, so it appears as detail= in the values.
		assertEquals("amount=66&mobile=13800000004&detail=&email=someone@company.example&", started(claim).getStringExtra("formValues"));
	}

	// ---- steps through the app's screens

	private static AuditListActivity openList(String defaultSelected) {
		return TestSupport.start(AuditListActivity.class, new Intent().putExtra("defaultSelected", defaultSelected));
	}

	private static AuditFormActivity openForm(Intent intent) {
		AuditFormActivity form = TestSupport.start(AuditFormActivity.class, intent);
		// Waits until the form's fields, built after a background load, are in the auditForm
		// container.
		TestSupport.waitFor(() -> ((ViewGroup) form.findViewById(R.id.auditForm)).getChildCount() > 0);
		return form;
	}

	private static AuditDetialActivity openDetail(Intent intent) {
		AuditDetialActivity detail = TestSupport.start(AuditDetialActivity.class, intent);
		// The title is filled once the record has loaded, so an empty title means it is still
		// loading.
		TestSupport.waitFor(() -> text(detail, R.id.audit_detail_title).length() > 0);
		return detail;
	}

	private static Intent receiveIntent(String id) {
		return new Intent().putExtra("auditRecordsId", id).putExtra("flag", "receive").putExtra("status", "audit");
	}

	/** Opens the approver picker the screen asked for, taps the user and hands the result back. */
	private static void pickApprover(Activity screen, String name) {
		// Takes the for-result request, then checks that the same intent heads the plain started
		// queue and consumes it there. This way, later started(...) calls see the next screen
		// instead.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(8888, request.requestCode);
		assertEquals(request.intent, shadowOf(screen).getNextStartedActivity());
		RelationAuditUsersActivity picker = TestSupport.start(RelationAuditUsersActivity.class, request.intent);
		SortFrameLayout users = (SortFrameLayout) picker.findViewById(R.id.sortfl);
		TestSupport.waitFor(() -> users.getAdapter().getCount() > 0);
		View user = null;
		for (int i = 0; i < users.getAdapter().getCount() && user == null; i++) {
			// The user entry is taken as the row's last child, after anything else the row holds.
			LinearLayout row = (LinearLayout) users.getAdapter().getView(i, null, users);
			View item = row.getChildAt(row.getChildCount() - 1);
			if (name.equals(text(item, R.id.user_name))) {
				user = item;
			}
		}
		assertNotNull(name, user);
		user.performClick();
		assertEquals(8889, shadowOf(picker).getResultCode());
		// Delivers the picker's result to the asking screen's onActivityResult, since nothing
		// routes it there automatically.
		shadowOf(screen).receiveResult(request.intent, 8889, shadowOf(picker).getResultIntent());
	}

	private static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** The screen that activity starts once its background work is done. */
	private static Intent waitForStart(Activity activity, Class<?> type) {
		// Peeks without consuming until an intent for the wanted class heads the queue, then
		// consumes that intent.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Fragment> T fragment(AuditListActivity activity, Class<T> type) {
		// Returns the first attached fragment of the type, or throws AssertionError when none is
		// attached.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The tab's list once its first load has shown rows. */
	private static RefreshListView waitForList(AuditListActivity activity, Class<? extends Fragment> type) {
		TestSupport.waitFor(() -> {
			Fragment fragment = fragment(activity, type);
			// The list is ready once the fragment has a view and its list has an adapter. The
			// list's adapter is a HeaderViewListAdapter because of the pull-down header.
			return fragment.getView() != null && wrapped((RefreshListView) fragment.getView().findViewById(R.id.auditRecordsList)) != null;
		});
		return (RefreshListView) fragment(activity, type).getView().findViewById(R.id.auditRecordsList);
	}

	private static ListAdapter wrapped(RefreshListView list) {
		return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row at a list position (the pull-down header is position 0). */
	private static View rowAt(RefreshListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// off screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static int positionOf(RefreshListView list, String id) {
		// Scans positions 1 to count of the wrapped adapter, skipping the header at 0, and returns
		// -1 when no row carries the id.
		for (int position = 1; position <= wrapped(list).getCount(); position++) {
			if (id.equals(text(rowAt(list, position), R.id.auditRecordsId))) {
				return position;
			}
		}
		return -1;
	}

	private static View row(RefreshListView list, String id) {
		int position = positionOf(list, id);
		return position < 0 ? null : rowAt(list, position);
	}

	private static String rowStatus(View row) {
		return text(row, R.id.auditStatus);
	}

	private static EditText field(AuditFormActivity form, String columnName) {
		// Form fields are found by a tag equal to their column name.
		return (EditText) ((ViewGroup) form.findViewById(R.id.auditForm)).findViewWithTag(columnName);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first view under parent holding a TextView with this text, or null. */
	private static View withText(View parent, String text) {
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Matches on any TextView in the child's subtree, but returns the direct child so
				// that a click goes to the whole entry.
				if (texts(child).contains(text)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Collects every TextView's text depth-first, in child order.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
