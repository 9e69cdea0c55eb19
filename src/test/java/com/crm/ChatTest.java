/*
 * Drives the chat screens end to end under Robolectric: the messages tab of the home screen, one
 * conversation, group creation and friend invitations. Each test logs in through TestSupport.login
 * and opens screens with open, which records them for closeScreens. Chat events arrive
 * asynchronously, so each test polls with TestSupport.waitFor. Messages from other users are
 * produced by sending with their id as the sender, and switching users is an HXSDKHelper logout
 * followed by another login.
 */
package com.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.activity.HomeTabActivity;
import com.crm.linkman.bean.UserBean;
import com.crm.linkman.listener.GroupChangeListener;
import com.crm.linkman.listener.OperationListener;
import com.crm.linkman.utils.ChatActivity;
import com.crm.linkman.utils.GroupPickContactsActivity;
import com.crm.linkman.utils.GroupsActivity;
import com.crm.linkman.utils.HXSDKHelper;
import com.crm.linkman.utils.InviteMessgeDao;
import com.crm.linkman.utils.NewFriendsMsgActivity;
import com.crm.linkman.utils.NewGroupActivity;
import com.crm.linkman.utils.UserDao;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chat: the conversations of the messages tab, a conversation, groups and friend invitations. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The chat password LoginActivity registers every account with. */
	private static final String HX_PASSWORD = "<hx-password>";

	private Application app;
	/**
	 * Controllers created by open in the current test, in creation order; the group test relies on
	 * index 0 being its first screen.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the chat service outlives a test: start from a logged-out device whose contact events
		// reach no home screen left open by an earlier test
		HXSDKHelper.getInstance().logout(true, null);
		// Removing the contact listener keeps contact events from reaching a home screen left over
		// from an earlier test.
		EMContactManager.getInstance().removeContactListener();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			// Takes each screen opened in the test through pause, stop and destroy before the next
			// test starts.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void newMessageShowsInTheTabWithTheSendersNameAndOpensTheConversation() {
		HomeTabActivity home = open(HomeTabActivity.class, TestSupport.login("zhangsan@company.example", "zhangsan123"));

		// 王建国 (102) writes from his own device
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// The message is addressed to 101, the user logged in above, and marked as sent by 102.
		message.setFrom("102");
		message.setTo("101");
		message.addBody(new TextMessageBody("下午三点开会"));
		EMChatManager.getInstance().sendMessage(message, callback());

		// The row must show the sender's display name rather than the id 102, with the text and an
		// unread count of 1.
		waitForRow(home, "王建国", "下午三点开会", "1");
		// a second message while the tab is shown refreshes it again
		message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom("102");
		message.setTo("101");
		message.addBody(new TextMessageBody("地点在三楼会议室"));
		EMChatManager.getInstance().sendMessage(message, callback());
		// The same row now has the newer text and an unread count of 2; it is the row clicked
		// next.
		View row = waitForRow(home, "王建国", "地点在三楼会议室", "2");
		row.performClick();
		// Under Robolectric the click only records the start intent, which must target
		// ChatActivity with 102 in its userId extra; the test then opens the screen itself.
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("102", chat.getStringExtra("userId"));

		ChatActivity conversation = open(ChatActivity.class, chat);
		assertEquals("王建国", text(conversation, R.id.chat_title));
		assertEquals("地点在三楼会议室", lastMessage(conversation));
	}

	@Test
	public void sentMessageShowsAtOnceAndReachesTheOtherUserAfterTheyLogIn() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		// as the profile screen opens it
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("homeType", "item_qiyeuser")
				.putExtra("linkmanUserId", "104").putExtra("userId", "104").putExtra("nick", "赵敏"));
		assertEquals("赵敏", text(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_input)).setText("方案已经发到你邮箱");
		chat.findViewById(R.id.chat_send).performClick();
		// The sent text is already the last row right after the click, with no wait on the server.
		assertEquals("方案已经发到你邮箱", lastMessage(chat));

		HXSDKHelper.getInstance().logout(true, null);
		// After the switch to user 104 on the same device, the message must show up as one unread
		// row under the sender's name.
		HomeTabActivity home = open(HomeTabActivity.class, TestSupport.login("zhaomin@company.example", "zhaomin123"));
		waitForRow(home, "张三", "方案已经发到你邮箱", "1");
	}

	@Test
	public void newGroupWithAPickedContactOpensItsChat() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
		UserBean contact = new UserBean();
		contact.setUserId("104");
		contact.setNickName("赵敏");
		contact.setHeader("Z");
		// Saving 104 to the local contact store makes it the one row the member picker is expected
		// to list.
		new UserDao(app).saveContact(contact);

		GroupsActivity groups = open(GroupsActivity.class, new Intent());
		groups.findViewById(R.id.add_group).performClick();
		NewGroupActivity newGroup = open(NewGroupActivity.class, shadowOf(groups).getNextStartedActivity());
		((EditText) newGroup.findViewById(R.id.new_group_name)).setText("华东项目组");
		newGroup.findViewById(R.id.new_group_save).performClick();
		// With a non-empty name, save starts the picker for a result; this intent is kept so the
		// result can be delivered against it.
		Intent pickIntent = shadowOf(newGroup).getNextStartedActivity();

		GroupPickContactsActivity pick = open(GroupPickContactsActivity.class, pickIntent);
		ListView contacts = (ListView) pick.findViewById(R.id.list);
		TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 1);
		View contactRow = contacts.getAdapter().getView(0, null, contacts);
		// Selects the single contact; the title bar's right button then ends the picker with the
		// selection.
		contacts.performItemClick(contactRow, 0, 0);
		pick.findViewById(R.id.title_bar_right_button).performClick();
		// The picker's result code and intent are delivered to NewGroupActivity by hand, and that
		// starts group creation.
		shadowOf(newGroup).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Group creation runs on a worker thread and finishes the screen only on success, so the
		// test waits for finishing before checking RESULT_OK.
		TestSupport.waitFor(newGroup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(newGroup).getResultCode());

		// The groups screen was opened first in this test; the test relies on pausing and resuming
		// it to bring the new group into its list.
		opened.get(0).pause().resume();
		ListView list = (ListView) groups.findViewById(R.id.list);
		int position = 1; // row 0 is the search bar
		while (!"华东项目组".equals(text(list.getAdapter().getView(position, null, list), R.id.name))) {
			position++;
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent chatIntent = shadowOf(groups).getNextStartedActivity();
		// A group conversation is opened with chatType 2; a missing extra reads as 0 and fails
		// here.
		assertEquals(2, chatIntent.getIntExtra("chatType", 0));

		ChatActivity chat = open(ChatActivity.class, chatIntent);
		assertEquals("华东项目组", text(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("大家好", lastMessage(chat));

		// the member hears of the group as an invitation when she logs in
		int[] event = { -1 };
		GroupChangeListener groupListener = new GroupChangeListener(app);
		groupListener.setOperationListener(new OperationListener() {
			@Override
			public void onGpsStatusChanged(int changed) {
				// The one-element array lets this inner class record the code it is given; -1
				// means nothing has arrived yet.
				event[0] = changed;
			}
		});
		// Registered before user 104 logs in, so the invitation delivered at login is caught;
		// removed afterwards so it does not outlive the test.
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);
		HXSDKHelper.getInstance().logout(true, null);
		TestSupport.login("zhaomin@company.example", "zhaomin123");
		TestSupport.waitFor(() -> event[0] != -1);
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		assertEquals(OperationListener.GROUP_YOU_HAVE_INVITED, event[0]);
	}

	@Test
	public void acceptedInvitationMakesTheInviterAContact() throws Exception {
		// 李四 (103) asks 张三 to become a contact from his own device
		try {
			// Creating account 103 may fail only with error code -1015; any other code fails the
			// test.
			EMChatManager.getInstance().createAccountOnServer("103", HX_PASSWORD);
		} catch (EaseMobException e) {
			assertEquals(-1015, e.getErrorCode());
		}
		// Logs in as 103 directly through the chat manager, without the app's login, so the
		// contact request is sent from that account.
		EMChatManager.getInstance().login("103", HX_PASSWORD, callback());
		EMContactManager.getInstance().addContact("101", "我是李四");
		HXSDKHelper.getInstance().logout(true, null);

		open(HomeTabActivity.class, TestSupport.login("zhangsan@company.example", "zhangsan123"));
		// With the home screen open, logging in as 101 must store exactly one pending invitation
		// locally.
		TestSupport.waitFor(() -> new InviteMessgeDao(app).getMessagesList().size() == 1);

		NewFriendsMsgActivity invitations = open(NewFriendsMsgActivity.class, new Intent());
		ListView list = (ListView) invitations.findViewById(R.id.list);
		// The list fills asynchronously; the first row must show the nickname rather than the id
		// 103.
		TestSupport.waitFor(() -> "李四".equals(text(list.getAdapter().getView(0, null, list), R.id.invite_msg_name)));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("我是李四", text(row, R.id.invite_msg_reason));
		row.findViewById(R.id.invite_msg_agree).performClick();

		// Agreeing adds 103 to the local contact store in the background; afterwards the agree
		// button is disabled.
		TestSupport.waitFor(() -> new UserDao(app).getUserBean("103") != null);
		assertEquals("李四", new UserDao(app).getUserBean("103").getNickName());
		assertEquals(false, list.getAdapter().getView(0, null, list).findViewById(R.id.invite_msg_agree).isEnabled());

		// another user on this phone sees neither 张三's invitations nor his contacts
		HXSDKHelper.getInstance().logout(true, null);
		// Once user 104 is logged in, both local stores must read empty even though 101's data was
		// saved on this device.
		TestSupport.login("zhaomin@company.example", "zhaomin123");
		assertEquals(0, new InviteMessgeDao(app).getMessagesList().size());
		assertEquals(0, new UserDao(app).getContactList().size());
	}

	/**
	 * Runs create, start and resume on the activity and records the controller for closeScreens;
	 * setClass points the caller's own intent at type.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
		opened.add(controller);
		return controller.get();
	}

	/**
	 * For chat calls that must succeed: onError turns the server message into an AssertionError,
	 * while success and progress are ignored.
	 */
	private static EMCallBack callback() {
		return new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
	}

	/**
	 * Text of the bottom row of the conversation, built through the list's own adapter; fails if
	 * no adapter has been set yet.
	 */
	private static String lastMessage(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertNotNull(list.getAdapter());
		return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.chat_row_content);
	}

	private static String text(Object parent, int id) {
		// The root may be an Activity or a View; anything else throws ClassCastException, and id
		// must name a TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Waits until the messages tab shows the conversation with that latest message and unread count. */
	private static View waitForRow(HomeTabActivity home, String title, String content, String unread) {
		// The one-element array carries the matching row out of the lambda.
		View[] row = new View[1];
		TestSupport.waitFor(() -> {
			// Looked up again on every poll because the rows can change between polls; title,
			// content and unread count must all match on the same row.
			ViewGroup rows = (ViewGroup) home.findViewById(R.id.home_tab_contetn_message_linear);
			for (int i = 0; i < rows.getChildCount(); i++) {
				View candidate = rows.getChildAt(i);
				if (title.equals(text(candidate, R.id.message_item_title))
						&& content.equals(text(candidate, R.id.message_item_content))
						&& unread.equals(text(candidate, R.id.message_item_count))) {
					row[0] = candidate;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}
}
