/*
 * Runs the contact, opportunity and contract screens under Robolectric after logging in, and
 * checks lists, searches, details, saves and deletes against the seeded server data. Every screen
 * is awaited with loaded, which polls until its content_panel turns visible, so no check reads a
 * half-loaded view. Create and edit flows keep the list under an ActivityController or restart it,
 * start the edit screen from the intent that was recorded, fill fields, and pick related records
 * through pickCustomer. The list is then resumed or reopened to see the change. Static flags
 * shared by the screens, such as ContactListActivity.isLoadAgain and the isReload fields, are set
 * before a test or checked after a save.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.ContactDetailActivity;
import com.crm.activity.ContactEditActivity;
import com.crm.activity.ContactListActivity;
import com.crm.activity.ContractActivity;
import com.crm.activity.ContractDetailActivity;
import com.crm.activity.OpportunityDetailActivity;
import com.crm.activity.OpportunityEditActivity;
import com.crm.activity.OpportunityListActivity;
import com.crm.activity.relation.RelationCustomerListActivity;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, opportunities and contracts against the server stand-in (seed data: stubs/data/entities.json). */
@RunWith(RobolectricTestRunner.class)
public class EntityTest {

	@Before
	public void logIn() {
		// Every test starts logged in as the same user, whose records are the only ones the
		// default lists show.
		TestSupport.login("zhangsan@company.example", "zhangsan123");
	}

	@Test
	public void contactListShowsMyContactsWithSearchAndCall() {
		// The static flag is set before starting, so the list fetches its data rather than
		// depending on state left by another test.
		ContactListActivity.isLoadAgain = true;
		ContactListActivity list = TestSupport.start(ContactListActivity.class, new Intent());
		ListView listView = loaded(list).findViewById(R.id.list_view);
		List<String> names = column(listView, R.id.contactChineseName);
		assertTrue(names.contains("刘备") && names.contains("诸葛亮"));
		assertFalse(names.contains("曹操")); // another user's contact
		((EditText) list.findViewById(R.id.filter_edit)).setText("zhu");
		// Pinyin search works here too: "zhu" leaves a single contact.
		assertEquals("[诸葛亮]", column(listView, R.id.contactChineseName).toString());
		// This row's call button is hidden, while the row checked next, which has a mobile, shows
		// one and dials it.
		assertEquals(View.GONE, row(listView, 0).findViewById(R.id.call_phone).getVisibility());
		((EditText) list.findViewById(R.id.filter_edit)).setText("liu");
		View liubei = row(listView, 0);
		// The mobile is shown with its label and a fixed run of spaces, so the comparison includes
		// them.
		assertEquals("手机      13912340001", ((TextView) liubei.findViewById(R.id.contactMobile)).getText().toString());
		liubei.findViewById(R.id.call_phone).performClick();
		// The call button starts an ACTION_CALL intent with a tel: URI built from the mobile
		// number. Robolectric only records it.
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912340001", call.getDataString());
	}

	@Test
	public void contactDetailShowsItsForm() {
		// Contact 1002 is seeded with a parent contact, whose name the form shows in place of the
		// raw id.
		ContactDetailActivity detail = TestSupport.start(ContactDetailActivity.class, new Intent().putExtra("contactId", 1002L));
		List<String> texts = texts(loaded(detail).findViewById(R.id.content));
		assertTrue(texts.toString(), texts.contains("关羽") && texts.contains("采购经理"));
		assertTrue(texts.contains("上级联系人") && texts.contains("刘备")); // a pk shows the name
	}

	@Test
	public void contactSaveShowsInTheList() {
		ContactListActivity.isLoadAgain = true;
		ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
		// The search is typed before opening the edit screen, so the reload after the save can be
		// checked to keep it.
		ContactListActivity list = loaded(controller.get());
		((EditText) list.findViewById(R.id.filter_edit)).setText("孙尚香");
		list.findViewById(R.id.title_bar_right_button).performClick(); // 新建
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), editIntent.getComponent().getClassName());
		ContactEditActivity edit = TestSupport.start(ContactEditActivity.class, editIntent);
		// The empty form is refused with the name toast, and the edit screen stays open.
		loaded(edit).findViewById(R.id.title_bar_right_button).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.contact_chineseName)).setText("孙尚香");
		((EditText) edit.findViewById(R.id.contact_mobile)).setText("13712345678");
		// The picked customer's name is kept so the detail can be checked for it later.
		String customerName = pickCustomer(edit, R.id.contact_customerIdName);
		edit.findViewById(R.id.title_bar_right_button).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// The save leaves the shared static flag true before the list is resumed below.
		assertTrue(ContactListActivity.isLoadAgain);
		controller.pause().resume(); // back on the list: it reloads, still searched
		ListView listView = loaded(list).findViewById(R.id.list_view);
		assertEquals("[孙尚香]", column(listView, R.id.contactChineseName).toString());
		listView.performItemClick(row(listView, 0), 0, 0);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		// The new contact's id is not known to the test, so it is read from the row's hidden
		// contactId text and compared with the detail intent's extra.
		assertEquals(Long.parseLong(text(row(listView, 0), R.id.contactId)), detailIntent.getLongExtra("contactId", 0));
		ContactDetailActivity detail = TestSupport.start(ContactDetailActivity.class, detailIntent);
		List<String> texts = texts(loaded(detail).findViewById(R.id.content));
		assertTrue(texts.toString(), texts.contains("13712345678") && texts.contains(customerName));
	}

	@Test
	public void opportunityListGroupsByStageAndOpensTheDetail() {
		OpportunityListActivity list = TestSupport.start(OpportunityListActivity.class, new Intent());
		ExpandableListView view = loaded(list).findViewById(R.id.content);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		View first = adapter.getGroupView(0, true, null, view);
		// A group label is the stage name followed by its count in parentheses. The money field is
		// the stage total printed as a double, here 128000.0, of which the first child contributes
		// 120000.0 plus the 元 suffix.
		assertEquals("初步接洽(2)", text(first, R.id.opp_stage_name));
		assertEquals("128000.0", text(first, R.id.opp_stage_money));
		assertEquals("办公设备采购", text(adapter.getChildView(0, 0, false, null, view), R.id.opp_list_name));
		assertEquals("120000.0元", text(adapter.getChildView(0, 0, false, null, view), R.id.opp_list_money));
		// An ExpandableListView item click needs the flat position, which is derived from the
		// packed position of group 0, child 0, together with the adapter's child id.
		view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), adapter.getChildId(0, 0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OpportunityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2001L, detail.getLongExtra("opportunityId", 0));
	}

	@Test
	public void opportunityCreateShowsInTheList() {
		// A controller keeps the list alive so it can be paused and resumed after the save.
		ActivityController<OpportunityListActivity> controller = Robolectric.buildActivity(OpportunityListActivity.class).setup();
		OpportunityListActivity list = loaded(controller.get());
		list.findViewById(R.id.title_bar_right_button).performClick();
		OpportunityEditActivity edit = TestSupport.start(OpportunityEditActivity.class, shadowOf(list).getNextStartedActivity());
		((EditText) loaded(edit).findViewById(R.id.opportunity_topic)).setText("培训服务");
		String customerName = pickCustomer(edit, R.id.opportunity_customerIdName);
		// the stage through its option list
		edit.findViewById(R.id.opportunity_stage).performClick();
		// The stage field opens a dialog holding a list of options.
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Option 3 is clicked with its view, position and id. Idling the looper lets the dialog's
		// listener fill the field.
		options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
		idle();
		assertEquals("谈判审核", text(edit, R.id.opportunity_stage));
		((EditText) edit.findViewById(R.id.opportunity_amount)).setText("9000");
		edit.findViewById(R.id.title_bar_right_button).performClick();
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		controller.pause().resume(); // back on the list: it reloads
		ExpandableListAdapter adapter = ((ExpandableListView) loaded(list).findViewById(R.id.content)).getExpandableListAdapter();
		// The group is found by its stage label rather than by a fixed index.
		int group = group(list, adapter, "谈判审核");
		View child = adapter.getChildView(group, 0, false, null, null);
		assertEquals("谈判审核(1)", text(adapter.getGroupView(group, false, null, null), R.id.opp_stage_name));
		assertEquals("培训服务", text(child, R.id.opp_list_name));
		assertEquals("9000.0元", text(child, R.id.opp_list_money));
		// The child row's owner field shows the picked customer's name.
		assertEquals(customerName, text(child, R.id.opp_list_owner));
	}

	@Test
	public void opportunityEditFromTheDetailShowsInTheList() {
		OpportunityDetailActivity detail = TestSupport.start(OpportunityDetailActivity.class, new Intent().putExtra("opportunityId", 2002L));
		assertTrue(texts(loaded(detail).findViewById(R.id.content)).contains("年度软件维护"));
		menu(detail, "修改机会");
		Intent editIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(2002L, editIntent.getLongExtra("opportunityId", 0));
		OpportunityEditActivity edit = TestSupport.start(OpportunityEditActivity.class, editIntent);
		// The edit screen starts filled with the stored stage and contact name.
		assertEquals("方案报价", text(loaded(edit), R.id.opportunity_stage));
		assertEquals("关羽", text(edit, R.id.opportunity_contactIdName));
		((EditText) edit.findViewById(R.id.opportunity_topic)).setText("年度软件维护二期");
		((EditText) edit.findViewById(R.id.opportunity_amount)).setText("4万");
		edit.findViewById(R.id.title_bar_right_button).performClick();
		// "4万" is not a number, so the save is refused with this toast and the screen stays open.
		assertEquals("金额不是数字", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.opportunity_amount)).setText("40000");
		edit.findViewById(R.id.opportunity_expectedDate).performClick();
		// The clear button in the date dialog empties the expected-date field.
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_bt).performClick();
		idle();
		assertEquals("", text(edit, R.id.opportunity_expectedDate));
		edit.findViewById(R.id.title_bar_right_button).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// One save sets both static reload flags, the detail screen's and the list's.
		assertTrue(OpportunityDetailActivity.isReload && OpportunityListActivity.isReload);

		OpportunityListActivity list = TestSupport.start(OpportunityListActivity.class, new Intent());
		ExpandableListAdapter adapter = ((ExpandableListView) loaded(list).findViewById(R.id.content)).getExpandableListAdapter();
		int group = group(list, adapter, "方案报价");
		// The stage total now reads 40000.0, which shows the list reloaded with the new amount.
		assertEquals("40000.0", text(adapter.getGroupView(group, false, null, null), R.id.opp_stage_money));
		assertEquals("年度软件维护二期", text(adapter.getChildView(group, 0, false, null, null), R.id.opp_list_name));
	}

	@Test
	public void opportunityDeleteFromTheDetailMenu() {
		OpportunityDetailActivity detail = TestSupport.start(OpportunityDetailActivity.class, new Intent().putExtra("opportunityId", 2005L));
		loaded(detail);
		menu(detail, "删除");
		// Deleting asks for confirmation, and only the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		OpportunityListActivity list = TestSupport.start(OpportunityListActivity.class, new Intent());
		ExpandableListAdapter adapter = ((ExpandableListView) loaded(list).findViewById(R.id.content)).getExpandableListAdapter();
		// Once the opportunity is deleted, no 输单 group is listed.
		assertEquals(-1, group(list, adapter, "输单"));
		// the detail of a deleted opportunity closes
		OpportunityDetailActivity gone = TestSupport.start(OpportunityDetailActivity.class, new Intent().putExtra("opportunityId", 2005L));
		TestSupport.waitFor(gone::isFinishing);
	}

	@Test
	public void contractListSearchesAndOpensTheDetail() {
		// httpStatus is static and shared, so it is reset before the list starts.
		ContractActivity.httpStatus = -1;
		ContractActivity list = TestSupport.start(ContractActivity.class, new Intent());
		ListView listView = loaded(list).findViewById(R.id.contractList);
		List<String> names = column(listView, R.id.customerName);
		assertTrue(names.contains("华为技术") && names.contains("阿里巴巴"));
		assertFalse(names.contains("小米科技")); // another user's contract
		((EditText) list.findViewById(R.id.filter_edit)).setText("ali");
		assertEquals("[阿里巴巴]", column(listView, R.id.customerName).toString());
		// The end date is shown as year-month-day.
		assertEquals("2026-01-31", text(row(listView, 0), R.id.endDate));
		listView.performItemClick(row(listView, 0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The filtered row opens contract 3002.
		assertEquals(3002L, detail.getLongExtra("contractId", 0));
	}

	@Test
	public void contractDetailShowsItsForm() {
		// Contract 3001's form is checked for its title, its number and its end date.
		ContractDetailActivity detail = TestSupport.start(ContractDetailActivity.class, new Intent().putExtra("contractId", 3001L));
		List<String> texts = texts(loaded(detail).findViewById(R.id.content));
		assertTrue(texts.toString(), texts.contains("办公设备供货合同") && texts.contains("HT-2025-001"));
		assertTrue(texts.contains("2025-12-31"));
	}

	/**
	 * Runs the tasks posted to the main looper, such as click listeners queued by dialogs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen's load shows its content, and returns the screen. */
	private static <T extends Activity> T loaded(T activity) {
		// Polls through TestSupport.waitFor. The generic return lets callers chain findViewById on
		// the same screen.
		TestSupport.waitFor(() -> activity.findViewById(R.id.content_panel).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Picks the first customer of the customer picker that the field opens; returns its name. */
	private static String pickCustomer(Activity edit, int field) {
		edit.findViewById(field).performClick();
		// The field starts the picker for a result. getNextStartedActivityForResult takes the
		// recorded intent together with its request code.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(RelationCustomerListActivity.class.getName(), pick.intent.getComponent().getClassName());
		RelationCustomerListActivity picker = TestSupport.start(RelationCustomerListActivity.class, pick.intent);
		ListView customers = loaded(picker).findViewById(R.id.list_view);
		String customerName = text(row(customers, 0), R.id.customerChineseName);
		// Clicking the row finishes the picker with a result, which is then returned to the edit
		// screen by hand.
		row(customers, 0).performClick();
		shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(customerName, text(edit, field));
		return customerName;
	}

	/** The index of the stage's group, or -1. */
	private static int group(Activity list, ExpandableListAdapter adapter, String stage) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Matching on the stage name plus "(" means a stage never matches another stage whose
			// name merely starts with it, as in "谈判审核(1)". Group views are built without a convert
			// view or parent.
			if (text(adapter.getGroupView(i, false, null, null), R.id.opp_stage_name).startsWith(stage + "(")) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the detail's menu and taps the item. */
	private static void menu(Activity detail, String item) {
		detail.findViewById(R.id.title_bar_right_button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The menu dialog's views are walked in pre-order, and the first TextView with the item's
		// exact text is used.
		for (View view : views(menu.getWindow().getDecorView())) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(item)) {
				View clickable = view;
				// The click listener may sit on a container around the text, so the walk climbs
				// parents until it finds a view that has one.
				while (!clickable.hasOnClickListeners()) {
					clickable = (View) clickable.getParent();
				}
				clickable.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	private static View row(ListView listView, int position) {
		// Builds a fresh row through the adapter with no recycled view, so it reflects the
		// adapter's current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static List<String> column(ListView listView, int id) {
		List<String> values = new ArrayList<String>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each value is read from a freshly built row, so the list follows the adapter's
			// current filtered order.
			values.add(text(adapter.getView(i, null, listView), id));
		}
		return values;
	}

	/**
	 * The id must belong to a TextView; any other view type fails the cast.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the texts as separate list entries, so contains checks compare whole texts rather
	 * than substrings.
	 */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(root)) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Collects the root and all its descendants in pre-order.
	 */
	private static List<View> views(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return views;
	}
}
