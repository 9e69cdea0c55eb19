/*
 * Exercises the user directory, a colleague's profile, editing one's own profile and the
 * department tree. Each test signs in as a given user, which decides for example whether a profile
 * shows its edit button, then starts an activity. It polls with waitFor until background loads
 * have filled the views before checking them. Rows are read by asking adapters for fresh views.
 * The private helpers read texts, click a dialog item by its label and write a small PNG to return
 * as a gallery result. The edit test keeps the profile alive through its ActivityController,
 * pausing it during the edit and resuming it so the saved values are shown on return.
 */
package com.crm;

import static com.crm.TestSupport.start;
import static com.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.OrganizationActivity;
import com.crm.activity.UserCommentActivity;
import com.crm.activity.UserDetailsActivity;
import com.crm.activity.UserEditActivity;
import com.crm.activity.UserListActivity;
import com.crm.custom.sortlist.SortFrameLayout;
import com.crm.json.JSONObject;
import com.crm.linkman.utils.ChatActivity;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Users and organization: the directory, a profile, editing one's own profile, the department tree. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

	/**
	 * The directory is loaded for the companyId in preferences, which the login provides; the
	 * empty-directory test swaps it for a company with no users.
	 */
	@Test
	public void directoryIsInPinyinOrderWithLettersAndFilters() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		UserListActivity users = start(UserListActivity.class, new Intent());
		SortFrameLayout sorted = users.findViewById(R.id.sortfl);
		// Loading is asynchronous, so this polls until all four users are in the adapter.
		waitFor(() -> sorted.getAdapter().getCount() == 4);
		assertEquals(listOf("李四", "王建国", "张三", "赵敏"), names(sorted));
		// The order follows each name's pinyin initial (L, W, Z, Z). A row carries a letter header
		// only when its letter differs from the row above, so the fourth row, also Z, has none.
		assertEquals("L", letter(sorted, 0));
		assertEquals("W", letter(sorted, 1));
		assertEquals("Z", letter(sorted, 2));
		assertEquals(null, letter(sorted, 3));

		EditText filter = users.findViewById(R.id.filter_edit);
		// "zh" matches by pinyin and keeps the two Z names, while a Chinese character matches the
		// name itself. An empty filter brings back all four.
		filter.setText("zh");
		assertEquals(listOf("张三", "赵敏"), names(sorted));
		filter.setText("李");
		assertEquals(listOf("李四"), names(sorted));
		filter.setText("");
		assertEquals(4, sorted.getAdapter().getCount());

		// a row's call icon lies clear of the letter side bar
		ListView list = users.findViewById(R.id.sort_list_listview);
		// This waits until the list has laid out at least one data row after its header views.
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		View icon = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.user_mobile);
		int[] iconAt = new int[2];
		int[] barAt = new int[2];
		icon.getLocationInWindow(iconAt);
		users.findViewById(R.id.sort_list_sidebar).getLocationInWindow(barAt);
		// The icon's right edge (x + width) must not pass the side bar's left x. The width > 0
		// check stops a collapsed icon from passing trivially.
		assertTrue(icon.getWidth() > 0 && iconAt[0] + icon.getWidth() <= barAt[0]);

		// a row calls or opens the colleague's profile
		ViewGroup row = row(sorted, 1); // 王建国 (李四's profile is edited in another test)
		row.findViewById(R.id.user_mobile).performClick();
		Intent call = shadowOf(users).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		// The row's last child is its clickable body whether or not a letter header comes first.
		// It opens the profile with the user id as an extra.
		row.getChildAt(row.getChildCount() - 1).performClick();
		Intent profile = shadowOf(users).getNextStartedActivity();
		assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("102", profile.getStringExtra("userId"));
	}

	@Test
	public void searchInADirectoryWithNoUsersShowsNoRows() {
		TestSupport.startServer();
		PreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "companyId", "99"); // a company with no users
		UserListActivity users = start(UserListActivity.class, new Intent());
		// With no users, the empty-state view is shown. Typing and then clearing the filter must
		// still leave zero rows.
		waitFor(() -> users.findViewById(R.id.status_no_data).getVisibility() == View.VISIBLE);
		EditText filter = users.findViewById(R.id.filter_edit);
		filter.setText("zh");
		filter.setText("");
		assertEquals(0, ((SortFrameLayout) users.findViewById(R.id.sortfl)).getAdapter().getCount());
	}

	@Test
	public void colleagueProfileShowsDetailsCallsAndChats() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		UserDetailsActivity profile = start(UserDetailsActivity.class, new Intent().putExtra("userId", "102"));
		// Both the panel being visible and the name being filled are required before the fields
		// are read.
		waitFor(() -> profile.findViewById(R.id.content_panel).getVisibility() == View.VISIBLE
				&& text(profile.findViewById(R.id.user_name)).length() > 0);
		assertEquals("王建国", text(profile.findViewById(R.id.user_name)));
		assertEquals("总经办", text(profile.findViewById(R.id.dept_name)));
		assertEquals("示例科技有限公司", text(profile.findViewById(R.id.company_name)));
		assertEquals("总经理", text(profile.findViewById(R.id.role_name)));
		assertEquals("boss@company.example", value(profile, R.id.email));
		assertEquals("010-88886662", value(profile, R.id.phone_no));
		assertEquals("13800000002", value(profile, R.id.mobile));
		assertEquals("公司创始人", value(profile, R.id.comment));
		assertEquals("企业管理", value(profile, R.id.address));
		// The edit button is hidden on a colleague's profile (101 viewing 102), while the
		// add-buddy button shows.
		assertEquals(View.GONE, profile.findViewById(R.id.right_button).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.user_buddy_btn).getVisibility());
		// the name label in place of a portrait has a size of its own
		ImageView avatar = profile.findViewById(R.id.user_avatar);
		// With no portrait drawable, the name label takes its place. After layout it must have a
		// nonzero size.
		waitFor(() -> avatar.getDrawable() == null && !avatar.isLayoutRequested());
		assertTrue(avatar.getWidth() > 0 && avatar.getHeight() > 0);

		// Each value cell starts an intent built from its text: tel: for the mobile number,
		// mailto: for the email.
		profile.findViewById(R.id.mobile).findViewById(R.id.column_value).performClick();
		assertEquals("tel:13800000002", shadowOf(profile).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.email).findViewById(R.id.column_value).performClick();
		assertEquals("mailto:boss@company.example", shadowOf(profile).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.user_send_message).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("102", chat.getStringExtra("linkmanUserId"));
		assertEquals("王建国", chat.getStringExtra("nick"));
		profile.findViewById(R.id.user_add_buddy).performClick();
		String sent = RuntimeEnvironment.getApplication().getString(R.string.send_successful);
		// The add-buddy request answers in the background, so the success toast is awaited rather
		// than read at once.
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownProfileEditIsSavedAndShown() throws Exception {
		// Signing in as user 103 makes the profile below the user's own, so the edit button is
		// shown.
		TestSupport.login("employee@company.example", "EMPLOYEE_PASSWORD_PLACEHOLDER");
		// An ActivityController is kept so the profile can be paused while editing and resumed
		// afterwards.
		ActivityController<UserDetailsActivity> controller = Robolectric.buildActivity(UserDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userId", "103")).setup();
		UserDetailsActivity profile = controller.get();
		waitFor(() -> "李四".equals(text(profile.findViewById(R.id.user_name))));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.right_button).getVisibility());
		profile.findViewById(R.id.right_button).performClick();
		controller.pause();
		UserEditActivity edit = start(UserEditActivity.class, shadowOf(profile).getNextStartedActivity());

		EditText phone = edit.findViewById(R.id.phone_no).findViewById(R.id.column_value_edit);
		EditText mobile = edit.findViewById(R.id.mobile).findViewById(R.id.column_value_edit);
		assertEquals("13800000003", mobile.getText().toString());
		// A seven-digit mobile number is refused with user_mobile_false, and nothing is saved. An
		// eleven-digit number passes.
		mobile.setText("1380000");
		edit.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_mobile_false), ShadowToast.getTextOfLatestToast());
		mobile.setText("13912345678");
		phone.setText("010-66668888");

		// the self-introduction through its own screen
		edit.findViewById(R.id.comment).performClick();
		// The comment row opens UserCommentActivity with status "1" and the current text.
		// Confirming there finishes it, and the new text later shows on the profile.
		Intent commentIntent = shadowOf(edit).getNextStartedActivity();
		assertEquals("1", commentIntent.getStringExtra("status"));
		UserCommentActivity comment = start(UserCommentActivity.class, commentIntent);
		assertEquals("三年销售经验", ((EditText) comment.findViewById(R.id.user_comment_edit)).getText().toString());
		((EditText) comment.findViewById(R.id.user_comment_edit)).setText("五年大客户销售经验");
		comment.findViewById(R.id.title_bar_right_button).performClick();
		assertTrue(comment.isFinishing());

		// a portrait picked from the gallery
		edit.findViewById(R.id.avatar_content).performClick();
		// The choice dialog's items are found by walking its decor view for the choose_photo
		// label. Idling the looper then lets the pick intent be started.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.choose_photo));
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// receiveResult hands the edit screen the file URI as if the gallery had returned it.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

		edit.findViewById(R.id.title_bar_right_button).performClick();
		waitFor(edit::isFinishing);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

		// back on the profile: the saved fields, and the new portrait in the settings
		controller.resume();
		// This waits for both the reloaded phone number and a stored portrait URL that no longer
		// contains "img_id=0", meaning the upload was saved.
		waitFor(() -> "010-66668888".equals(value(profile, R.id.phone_no))
				&& !PreferencesUtil.getString(profile, "portrait", "").contains("img_id=0"));
		assertEquals("13912345678", value(profile, R.id.mobile));
		assertEquals("五年大客户销售经验", value(profile, R.id.comment));
		assertEquals("客户拓展", value(profile, R.id.address));
		// The server's own user record is fetched, and its portrait URL must equal the one kept in
		// preferences. The image downloaded from it is 40 px wide, like the 40 x 30 photo that was
		// sent.
		String portrait = new JSONObject(HttpService.doGet(profile, "/ymcrmapi/json/project-data/user!getUserInfo", "userId=103")
				.getJson()).getJSONObject("user").getString("portrait");
		assertEquals(portrait, PreferencesUtil.getString(profile, "portrait", ""));
		Bitmap uploaded = ImageUtil.getUserPortrait(profile, portrait);
		assertNotNull(uploaded);
		assertEquals(40, uploaded.getWidth());

		// the department tree loads the new portrait into 李四's row (its loader reads the image's stream)
		OrganizationActivity organization = start(OrganizationActivity.class, new Intent());
		LinearLayout departments = organization.findViewById(R.id.deparment_list);
		// The top level holds three departments. Opening the second one adds a third breadcrumb
		// entry, and its third row is this user.
		waitFor(() -> departments.getChildCount() == 3);
		departments.getChildAt(1).performClick();
		LinearLayout header = organization.findViewById(R.id.deparment_list_header);
		waitFor(() -> header.getChildCount() == 3);
		assertEquals("李四-销售代表", text(departments.getChildAt(2).findViewById(R.id.user_name_position)));
		ImageView lisi = departments.getChildAt(2).findViewById(R.id.user_toux);
		waitFor(() -> lisi.getDrawable() == null); // the default face gives way to the portrait
	}

	@Test
	public void organizationTreeExpandsDepartmentsAndSearchesColleagues() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		OrganizationActivity organization = start(OrganizationActivity.class, new Intent());
		LinearLayout departments = organization.findViewById(R.id.deparment_list);
		waitFor(() -> departments.getChildCount() == 3);
		assertEquals("总经办", text(departments.getChildAt(0).findViewById(R.id.organization_name)));
		// The number label shows the department's head count in parentheses.
		assertEquals("(2)", text(departments.getChildAt(1).findViewById(R.id.organization_number)));

		// a department without sub-departments shows its people in place
		View market = departments.getChildAt(2);
		// A department without sub-departments expands its people inside its own row instead of
		// opening a level.
		market.performClick();
		LinearLayout inline = market.findViewById(R.id.organization_deparment_user);
		waitFor(() -> inline.getVisibility() == View.VISIBLE);
		assertEquals("赵敏-市场专员", text(inline.getChildAt(0).findViewById(R.id.user_name_position)));

		// one with sub-departments opens a level with a breadcrumb
		departments.getChildAt(1).performClick();
		LinearLayout header = organization.findViewById(R.id.deparment_list_header);
		// Opening a level adds a breadcrumb entry. The list then shows sub-departments first (row
		// 0), followed by people.
		waitFor(() -> header.getChildCount() == 3);
		assertEquals("销售部", text(header.getChildAt(2).findViewById(R.id.deparment_list_header_name)));
		assertEquals("大客户组", text(departments.getChildAt(0).findViewById(R.id.organization_name)));
		assertEquals("张三-销售经理", text(departments.getChildAt(1).findViewById(R.id.user_name_position)));
		departments.getChildAt(2).performClick();
		Intent chat = shadowOf(organization).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("103", chat.getStringExtra("linkmanUserId"));
		// Back pops one level: the breadcrumb returns to two entries and the list to three top
		// departments.
		organization.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> header.getChildCount() == 2 && departments.getChildCount() == 3);

		// search by pinyin or by name
		organization.findViewById(R.id.layout_search_click).performClick();
		waitFor(() -> organization.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		EditText search = organization.findViewById(R.id.search_title_edit);
		ListView results = organization.findViewById(R.id.layout_layout_listview);
		search.setText("zh");
		// The filter result is only applied after the main looper runs its posted work.
		shadowOf(Looper.getMainLooper()).idle();
		// Search results are labelled with role names, which differ from the position titles shown
		// in the tree.
		assertEquals(listOf("张三-经理", "赵敏-员工"), resultNames(results)); // the search list's role names
		search.setText("赵");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listOf("赵敏-员工"), resultNames(results));
		// A freshly made view for position 0 is passed as the clicked item, and the chat is opened
		// for user 104.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Intent chatFound = shadowOf(organization).getNextStartedActivity();
		assertEquals("104", chatFound.getStringExtra("linkmanUserId"));
		assertEquals("赵敏", chatFound.getStringExtra("nick"));
		// Tapping the search title closes the search and shows the department list again.
		organization.findViewById(R.id.search_title_text).performClick();
		assertEquals(View.VISIBLE, organization.findViewById(R.id.layout_list).getVisibility());
	}

	private static List<String> listOf(String... names) {
		List<String> list = new ArrayList<String>();
		for (String name : names) {
			list.add(name);
		}
		return list;
	}

	/**
	 * The view is made with no convertView and no parent, so each call builds a new row that is
	 * never laid out.
	 */
	private static ViewGroup row(SortFrameLayout sorted, int position) {
		return (ViewGroup) sorted.getAdapter().getView(position, null, null);
	}

	private static String nameAt(SortFrameLayout sorted, int position) {
		return text(row(sorted, position).findViewById(R.id.user_name));
	}

	private static List<String> names(SortFrameLayout sorted) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < sorted.getAdapter().getCount(); i++) {
			names.add(nameAt(sorted, i));
		}
		return names;
	}

	/** The letter header above the row, or null when the row has none. */
	private static String letter(SortFrameLayout sorted, int position) {
		ViewGroup row = row(sorted, position);
		// Relies on the row layout: two children are letter header plus body, one child means no
		// header.
		return row.getChildCount() == 2 ? text(row.getChildAt(0)) : null;
	}

	private static List<String> resultNames(ListView results) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// Each label is read from a newly built view per position, not from the list's
			// on-screen children.
			names.add(text(results.getAdapter().getView(i, null, results).findViewById(R.id.user_name_position_leader)));
		}
		return names;
	}

	private static String value(Activity activity, int row) {
		// The field rows share one layout, so each value sits in that row's column_value.
		return text(activity.findViewById(row).findViewById(R.id.column_value));
	}

	private static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	private static boolean clickText(View view, String text) {
		// Depth-first search: the first TextView whose text equals the label is clicked and the
		// search stops. It returns false if none matched.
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

	/** A small picture (40 x 30) in a file, as the gallery would give it. */
	private static File photo() throws Exception {
		// A temp file stands for the gallery's file. PNG is lossless, so the quality argument of
		// 100 does not change the pixels, and the 40 x 30 size survives the upload.
		File file = File.createTempFile("portrait", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
