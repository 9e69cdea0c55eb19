/*
 * Exercises the customer screens while logged in as user 101: the list with its filter and view
 * menu, the customer page with its feed and saved tab, the edit form with its two pickers, the
 * detail page and deletion. Screens are started with TestSupport.start or Robolectric controllers.
 * Loads are awaited with waitFor, and results between screens are delivered by hand with
 * receiveResult. After each action the helpers read the server's state back through HttpService or
 * WebService, so a change is checked where it is stored as well as on screen.
 */
package com.crm;

import static com.crm.TestSupport.start;
import static com.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.CustomerDetailActivity;
import com.crm.activity.CustomerEditActivity;
import com.crm.activity.CustomerListActivity;
import com.crm.activity.CustomerSocialActivity;
import com.crm.activity.relation.RelationContactListActivity;
import com.crm.activity.relation.RelationCustomerListActivity;
import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.Customer;
import com.crm.utils.HttpService;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Customers: list and search, the customer page and its feed, create, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Before
	public void logIn() {
		// Every test runs as user 101, the user the server helpers below query for.
		TestSupport.login("zhangsan@company.example", "zhangsan123");
	}

	@Test
	public void listFiltersByNameOrPinyinAndShowsAllAgain() {
		CustomerListActivity list = start(CustomerListActivity.class, new Intent());
		ListView listView = list.findViewById(R.id.list_view);
		// The list loads asynchronously, so the test waits for the first rows before reading
		// names.
		waitFor(() -> listView.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_bar_right_button).getVisibility());
		List<String> all = names(listView);
		assertTrue(all.contains("华为技术") && all.contains("华夏银行") && all.contains("IBM中国"));
		assertFalse(all.contains("腾讯科技")); // another user's customer

		EditText filter = list.findViewById(R.id.filter_edit);
		// Lowercase pinyin matches Chinese names: hua keeps the two names that start with that
		// syllable and drops the Latin-letter one.
		filter.setText("hua");
		List<String> found = names(listView);
		assertTrue(found.contains("华为技术") && found.contains("华夏银行"));
		assertFalse(found.contains("IBM中国"));
		// The match ignores case for Latin letters, so the lowercase query finds the upper-case
		// name.
		filter.setText("ibm");
		assertTrue(names(listView).contains("IBM中国"));
		filter.setText("");
		// Clearing the filter must restore the full list in the same order, since the lists are
		// compared element by element.
		assertEquals(all, names(listView));

		// a row opens the customer page
		int row = all.indexOf("华为技术");
		listView.getAdapter().getView(row, null, listView).performClick();
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomerSocialActivity.class.getName(), page.getComponent().getClassName());
		// The row passes its id as the long extra customerId; a missing extra reads as 0 and fails
		// the check.
		assertEquals(1L, page.getLongExtra("customerId", 0));

		// the list views of the title: 全部客户 shows the other users' customers too
		list.findViewById(R.id.title_bar_title).performClick();
		// The view menu is a popup window, found as the application's latest one and clicked by
		// its label.
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全部客户");
		waitFor(() -> names(listView).contains("腾讯科技"));
	}

	@Test
	public void feedLikesSavesRepliesPublishesAndDeletes() throws Exception {
		CustomerSocialActivity page = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", 2L));
		ListView feed = page.findViewById(R.id.social_list);
		ListView saved = page.findViewById(R.id.enshrine_list);
		// Customer 2 starts with two posts in the feed, one of them already in the saved list.
		waitFor(() -> feed.getAdapter().getCount() == 2);
		assertEquals(1, saved.getAdapter().getCount());
		View visit = row(feed, "上门拜访，客户有采购意向");
		// The delete icon is hidden on this post, while the user's own post below shows it.
		assertEquals(View.GONE, visit.findViewById(R.id.delete_icon).getVisibility());

		// like, then unlike
		visit.findViewById(R.id.praise_btn).performClick();
		// The count goes from 1 to 2 on screen at once; the server is then polled until news 1 has
		// praise 2 and isPraise set.
		assertEquals("2", ((TextView) visit.findViewById(R.id.praise_number)).getText().toString());
		waitFor(() -> praise(1) == 2 && flag(1, "isPraise"));
		visit.findViewById(R.id.praise_btn).performClick();
		// A second click undoes the like, and the server count returns to 1.
		waitFor(() -> praise(1) == 1);

		// save from the feed, unsave from the 收藏 tab
		visit.findViewById(R.id.enshrine_btn).performClick();
		// Saving adds the row to the saved list at once, while the server flag for news 1 follows
		// later.
		assertEquals(2, saved.getAdapter().getCount());
		waitFor(() -> flag(1, "isEnshrine"));
		row(saved, "报价单已发出").findViewById(R.id.enshrine_btn).performClick();
		assertEquals(1, saved.getAdapter().getCount());
		// Unsaving from the saved tab removes the row there and clears the flag on news 2 on the
		// server.
		waitFor(() -> !flag(2, "isEnshrine"));

		// reply
		visit.findViewById(R.id.reply_btn).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		reply.findViewById(R.id.social_save_btn).performClick();
		// An empty reply is refused with a toast, and the dialog stays open for the text.
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.social_new_text)).setText("已约好下周见面");
		reply.findViewById(R.id.social_save_btn).performClick();
		LinearLayout replies = visit.findViewById(R.id.reply_layout);
		// The reply layout then has two children; the second child's second view holds the new
		// text.
		waitFor(() -> replies.getChildCount() == 2);
		assertEquals("已约好下周见面", ((TextView) ((ViewGroup) replies.getChildAt(1)).getChildAt(1)).getText().toString());

		// publish a post with a photo
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A post with a photo needs mounted external storage with free space, so both are faked
		// before the composer opens.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		page.findViewById(R.id.title_bar_right_button).performClick();
		// The title bar button opens a menu dialog, and its entry is clicked by label.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布动态");
		Dialog composer = ShadowDialog.getLatestDialog();
		composer.findViewById(R.id.choose_picture).performClick();
		// Choosing a picture starts a picker; its result is delivered by hand as a file Uri.
		Intent pick = shadowOf(page).getNextStartedActivity();
		Intent picked = new Intent().setData(Uri.fromFile(photo()));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, picked);
		composer.findViewById(R.id.delete_icon).performClick(); // with the photo removed and no text, nothing is posted
		composer.findViewById(R.id.social_save_btn).performClick();
		assertEquals("请输入发表内容，图片或文字！", ShadowToast.getTextOfLatestToast());
		// Delivering the same pick again puts the photo back before posting with text.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, picked);
		((EditText) composer.findViewById(R.id.social_new_text)).setText("现场照片");
		composer.findViewById(R.id.social_save_btn).performClick();
		// The new post is shown first in the feed.
		waitFor(() -> feed.getAdapter().getCount() == 3);
		View post = feed.getAdapter().getView(0, null, feed);
		assertEquals("现场照片", ((TextView) post.findViewById(R.id.social_content)).getText().toString());
		assertNotNull(((ImageView) post.findViewById(R.id.social_image)).getDrawable());
		JSONObject published = socials().getJSONObject(0).getJSONObject("social");
		assertEquals("现场照片", published.getString("content"));
		// The server keeps the post as type 4, with an attachment path that refers to its news id.
		assertEquals(4, published.getInt("type"));
		assertTrue(published.getJSONObject("attachment").getString("attachmentPath").contains("/files/news?newsId="));

		// delete one's own post
		assertEquals(View.VISIBLE, post.findViewById(R.id.delete_icon).getVisibility());
		post.findViewById(R.id.delete_icon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog must remove the post from both the feed and the server's answer.
		waitFor(() -> feed.getAdapter().getCount() == 2 && socials().length() == 2);

		// the next load shows every change
		CustomerSocialActivity again = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", 2L));
		ListView feed2 = again.findViewById(R.id.social_list);
		// A fresh screen loads everything from the server: the like count back at 1, two replies
		// and only the visited post saved.
		waitFor(() -> feed2.getAdapter().getCount() == 2);
		View visit2 = row(feed2, "上门拜访，客户有采购意向");
		assertEquals("1", ((TextView) visit2.findViewById(R.id.praise_number)).getText().toString());
		assertEquals(2, ((LinearLayout) visit2.findViewById(R.id.reply_layout)).getChildCount());
		ListView saved2 = again.findViewById(R.id.enshrine_list);
		assertEquals(1, saved2.getAdapter().getCount());
		assertNotNull(row(saved2, "上门拜访，客户有采购意向"));
	}

	@Test
	public void createRefusesInvalidFormThenSaves() {
		// The list is kept as a controller so it can be paused and resumed once the save is done.
		ActivityController<CustomerListActivity> controller = Robolectric.buildActivity(CustomerListActivity.class).setup();
		ListView listView = controller.get().findViewById(R.id.list_view);
		waitFor(() -> listView.getAdapter().getCount() > 0);
		((EditText) controller.get().findViewById(R.id.filter_edit)).setText("星河");
		// The list was searched for the name about to be created, so after the save it should show
		// only that customer.
		CustomerEditActivity edit = start(CustomerEditActivity.class, new Intent());
		waitFor(() -> edit.findViewById(R.id.customer_customerName) != null);
		View save = edit.findViewById(R.id.title_bar_right_button);
		save.performClick();
		// The required name is checked first.
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.customer_customerName)).setText("星河电子");
		((EditText) edit.findViewById(R.id.customer_mobile)).setText("12345");
		save.performClick();
		// A five-digit mobile is refused as not a mobile number.
		assertEquals("手机不是手机号", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.customer_mobile)).setText("13911112222");

		// the parent customer comes from the customer picker
		edit.findViewById(R.id.customer_upCustomerIdName).performClick();
		Intent pickIntent = shadowOf(edit).getNextStartedActivity();
		RelationCustomerListActivity picker = Robolectric.buildActivity(RelationCustomerListActivity.class, pickIntent).setup().get();
		ListView rows = picker.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		((EditText) picker.findViewById(R.id.filter_edit)).setText("IBM中");
		assertEquals(1, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).performClick();
		// Clicking a row ends the picker with its choice; the result is then handed to the form by
		// hand.
		assertTrue(picker.isFinishing());
		shadowOf(edit).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("IBM中国", ((EditText) edit.findViewById(R.id.customer_upCustomerIdName)).getText().toString());
		// The picker fills both the visible name and a separate id field, here 4.
		assertEquals("4", ((EditText) edit.findViewById(R.id.customer_upCustomerId)).getText().toString());

		// the contact comes from the contact picker
		edit.findViewById(R.id.customer_contactIdName).performClick();
		Intent contactIntent = shadowOf(edit).getNextStartedActivity();
		RelationContactListActivity contacts = Robolectric.buildActivity(RelationContactListActivity.class, contactIntent).setup().get();
		ListView contactRows = contacts.findViewById(R.id.list_view);
		waitFor(() -> contactRows.getAdapter().getCount() > 0);
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("关羽");
		contactRows.getAdapter().getView(0, null, contactRows).performClick();
		shadowOf(edit).receiveResult(contactIntent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("关羽", ((EditText) edit.findViewById(R.id.customer_contactIdName)).getText().toString());

		save.performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// After the save, the list screen's static httpStatus must be 0.
		assertEquals(0, CustomerListActivity.httpStatus);
		controller.pause().resume(); // back on the list: it reloads, still searched
		waitFor(() -> names(listView).contains("星河电子"));
		assertEquals("[星河电子]", names(listView).toString());
		// Column group 2 of the saved customer, read straight from the server.
		JSONObject detail = form(customerId("星河电子"), 2);
		// Each picked value is stored as name and id joined by a hyphen: the parent customer ends
		// in -4 and the contact in -1002.
		assertTrue(detail.toString().contains("\"columnValue\":\"IBM中国-4\""));
		assertTrue(detail.toString().contains("\"columnValue\":\"关羽-1002\""));
	}

	@Test
	public void pickersShowTheLoadedRowsThroughASearchTypedWhileLoading() {
		// Only create is run, so the search is in place while the first load may still be running;
		// the rows that arrive must still be filtered down to one.
		RelationCustomerListActivity customers = Robolectric.buildActivity(RelationCustomerListActivity.class).create().get();
		((EditText) customers.findViewById(R.id.filter_edit)).setText("IBM中");
		ListView rows = customers.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		assertEquals(1, rows.getAdapter().getCount());

		RelationContactListActivity contacts = Robolectric.buildActivity(RelationContactListActivity.class).create().get();
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("关羽");
		ListView contactRows = contacts.findViewById(R.id.list_view);
		waitFor(() -> contactRows.getAdapter().getCount() > 0);
		assertEquals(1, contactRows.getAdapter().getCount());
	}

	@Test
	public void detailOpensEditAndTheSaveShows() {
		// The customer is created through the server first, so the test starts from known fields.
		long id = createCustomer("远航物流", "13922223333");
		CustomerDetailActivity detail = start(CustomerDetailActivity.class, new Intent().putExtra("customerId", id));
		waitFor(() -> texts(detail.findViewById(R.id.content)).contains("远航物流"));
		detail.findViewById(R.id.title_bar_right_button).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑");
		Intent editIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(id, editIntent.getLongExtra("customerId", 0));
		// Choosing edit starts the edit screen with the same id and finishes the detail page.
		assertTrue(detail.isFinishing());

		CustomerEditActivity edit = Robolectric.buildActivity(CustomerEditActivity.class, editIntent).setup().get();
		waitFor(() -> edit.findViewById(R.id.customer_customerName) != null);
		EditText name = edit.findViewById(R.id.customer_customerName);
		assertEquals("远航物流", name.getText().toString());
		name.setText("远航国际物流");
		((EditText) edit.findViewById(R.id.customer_industry)).setText("运输");
		edit.findViewById(R.id.title_bar_right_button).performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// A successful save sets the customer page's static isReload flag.
		assertTrue(CustomerSocialActivity.isReload);

		CustomerSocialActivity page = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", id));
		waitFor(() -> texts(page.findViewById(R.id.column_layout)).contains("运输"));
		assertTrue(texts(page.findViewById(R.id.column_layout)).contains("远航国际物流"));
		// no posts yet: both tabs say so; the button that texts the customer says 短信
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_social_layout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_enshrine_layout).getVisibility());
		assertEquals("短信", ((TextView) page.findViewById(R.id.position)).getText().toString());
	}

	@Test
	public void deleteFromCustomerPage() {
		long id = createCustomer("临时客户", "13933334444");
		CustomerSocialActivity page = start(CustomerSocialActivity.class, new Intent().putExtra("customerId", id));
		waitFor(() -> texts(page.findViewById(R.id.column_layout)).contains("临时客户"));
		// Set to -1 first, so reading 0 afterwards shows the delete set it.
		CustomerListActivity.httpStatus = -1;
		page.findViewById(R.id.title_bar_right_button).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		waitFor(page::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CustomerListActivity.httpStatus);
		// customerId gives -1 once no customer of that name is left.
		assertEquals(-1, customerId("临时客户"));
	}

	// ---- helpers ----

	private static List<String> names(ListView listView) {
		// Reads the Customer items behind the adapter rather than row views, so the result follows
		// the current filter.
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Customer) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** A feed row, built by the list's own adapter, whose text is content. */
	private static View row(ListView list, String content) {
		// Builds each row through the adapter, so rows outside the visible area are found too;
		// null when no row's text matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (content.equals(((TextView) row.findViewById(R.id.social_content)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static void clickText(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		view.performClick();
		// Drains the main looper so dialogs and screens posted by the click are in place before
		// the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals text
	 * exactly, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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
		return null;
	}

	/**
	 * Texts of all TextViews under view, one per line in depth-first order, for contains checks.
	 */
	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** The feed of customer 2 as the server answers it to user 101. */
	private static JSONArray socials() {
		try {
			// Fetches customer 2's feed as user 101 straight from the server, so the checks see
			// what was stored.
			String json = HttpService.doGet(RuntimeEnvironment.getApplication(), "/ymcrmapi/system-common/loadSocialColumns",
					"entityId=2&companyId=1&tableName=CRM_Customer&groupType=2&userId=101").getJson();
			return new JSONObject(json).getJSONArray("socials");
		} catch (Exception e) {
			// Any network or parse error is rethrown as an AssertionError and fails the test.
			throw new AssertionError(e);
		}
	}

	/**
	 * Looks the news id up in a fresh fetch of the feed; an id that is not there throws an
	 * AssertionError.
	 */
	private static JSONObject social(long newsId) {
		try {
			JSONArray socials = socials();
			for (int i = 0; i < socials.length(); i++) {
				if (socials.getJSONObject(i).getJSONObject("social").getLong("newsId") == newsId) {
					return socials.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no news " + newsId);
	}

	private static int praise(long newsId) {
		try {
			// The like count sits on the feed entry, next to its social object.
			return social(newsId).getInt("praise");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean flag(long newsId, String name) {
		try {
			// Flags such as isPraise and isEnshrine sit inside the social object.
			return social(newsId).getJSONObject("social").getBoolean(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject form(long customerId, int groupType) {
		try {
			return new JSONObject(HttpService.doGet(RuntimeEnvironment.getApplication(), "/ymcrmapi/system-common/loadColumns",
					"entityId=" + customerId + "&companyId=1&tableName=CRM_Customer&groupType=" + groupType).getJson());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The id of user 101's customer of that name in 全部客户, or -1. */
	private static long customerId(String name) {
		try {
			JSONArray customers = new JSONObject(HttpService.doGet(RuntimeEnvironment.getApplication(),
					"/ymcrmapi/json/project-data/customer!getCustomerList", "companyId=1&userId=101&viewId=2&tableName=CRM_Customer")
					.getJson()).getJSONArray("customers");
			// The first customer whose name matches exactly gives the id.
			for (int i = 0; i < customers.length(); i++) {
				if (customers.getJSONObject(i).getString("customerName").equals(name)) {
					return customers.getJSONObject(i).getLong("customerId");
				}
			}
			return -1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Creates a customer of user 101 with the app's own SOAP call, as the edit screen saves it. */
	private static long createCustomer(String name, String mobile) {
		// name and mobile are inserted into the JSON unescaped, so they must contain no quotes or
		// backslashes.
		String params = "{\"userId\":101,\"companyId\":1,\"customerId\":\"0\",\"groupId\":\"10\",\"values\":["
				+ "{\"name\":\"customerName\",\"value\":\"" + name + "\"},{\"name\":\"mobile\",\"value\":\"" + mobile + "\"}]}";
		// transportCall must return 0; the new id is then found by name, so each test uses a name
		// of its own.
		assertEquals(0, WebService.transportCall(RuntimeEnvironment.getApplication(), "urn:http.service.crm.ebizwindow.com",
				"saveCustomer", "/crm-portlet/api/axis/Plugin_CRM_CustomerService", params));
		return customerId(name);
	}

	/** A small picture in a file, as the gallery would give it. */
	private static File photo() throws Exception {
		// A 40 by 30 bitmap saved as PNG at quality 100 into a temp file; the stream is closed so
		// the file is complete before the composer reads it.
		File file = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
