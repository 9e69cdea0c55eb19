/*
 * Chat screen for one conversation with a single user, a group or a chat room. onCreate works out
 * the peer or group id and a title from the intent extras, opens the SDK conversation and fills
 * the list. sendText sends a message, and refresh reloads every message of the conversation into
 * MessageAdapter and scrolls to the end. Between onResume and onPause, eventListener receives
 * new-message events; events for this conversation mark it read and refresh the list on the UI
 * thread.
 */
package com.crm.linkman.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.fragment.MsgFragment;
import com.crm.linkman.bean.UserBean;
import com.crm.utils.JPushUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面。
 * extras：chatType（int，1单聊（默认），2群聊，3聊天室）；单聊时userId（对方用户id，没有时取linkmanUserId），
 * 对方名字userName（消息页传）或nick（个人资料、组织结构传）；群聊、聊天室时groupId
 */
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	/**
	 * Values other than 1 and 3 take the group branch in onCreate.
	 */
	private int chatType;
	/** 单聊为对方用户id，群聊、聊天室为群id */
	private String toChatUsername;
	/** 单聊对方的名字，群聊、聊天室的名称 */
	private String displayName;
	private EMConversation conversation;
	private ListView listView;
	private EditText input;
	private MessageAdapter adapter;
	private UserDao userDao;

	/**
	 * 页面显示时收到这个会话的新消息，刷新列表并记为已读
	 */
	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// The SDK calls this off the UI thread, so the list work is posted with runOnUiThread.
			// Other event types and messages for other conversations are ignored.
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && event.getData() instanceof EMMessage
					&& isOfThisConversation((EMMessage) event.getData())) {
				runOnUiThread(new Runnable() {
					public void run() {
						conversation.resetUnreadMsgCount();
						refresh();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman_activity_chat);
		userDao = new UserDao(this);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		EMConversationType conversationType;
		if (chatType == CHATTYPE_SINGLE) {
			conversationType = EMConversationType.Chat;
			// The peer id comes from userId, and from linkmanUserId only when userId is absent.
			toChatUsername = getIntent().getStringExtra("userId");
			if (toChatUsername == null) {
				toChatUsername = getIntent().getStringExtra("linkmanUserId");
			}
			// The title falls back from userName to nick, then to the local contact's nickname,
			// and finally to the id itself. With no name extras and no contact row, the title is
			// just the id.
			displayName = getIntent().getStringExtra("userName");
			if (isBlank(displayName)) {
				displayName = getIntent().getStringExtra("nick");
			}
			if (isBlank(displayName)) {
				UserBean user = userDao.getUserBean(toChatUsername);
				if (user != null) {
					displayName = user.getNickName();
				}
			}
			if (isBlank(displayName)) {
				displayName = toChatUsername;
			}
			// A chat with the logged-in user is refused before the conversation is opened, so
			// conversation stays null.
			if (toChatUsername != null && toChatUsername.equals(EMChatManager.getInstance().getCurrentUser())) {
				Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} else {
			// For a group or chat room the id comes from groupId. The title is the name the SDK
			// knows, or the id when the SDK has no such room or group.
			toChatUsername = getIntent().getStringExtra("groupId");
			if (chatType == CHATTYPE_CHATROOM) {
				conversationType = EMConversationType.ChatRoom;
				EMChatRoom chatRoom = EMChatManager.getInstance().getChatRoom(toChatUsername);
				displayName = chatRoom != null ? chatRoom.getName() : toChatUsername;
			} else {
				conversationType = EMConversationType.GroupChat;
				EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
				displayName = group != null ? group.getGroupName() : toChatUsername;
			}
		}
		((TextView) findViewById(R.id.chat_title)).setText(displayName);

		// Clearing the unread count on open marks every message already received as read.
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername, conversationType);
		conversation.resetUnreadMsgCount();

		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		input = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// conversation is null here only when onCreate finished early on a self-chat, and then
		// nothing is registered.
		if (conversation == null) {
			return;
		}
		// The listener is registered only while the page is visible and removed in onPause, so
		// events that arrive in the background do not touch this activity.
		EMChatManager.getInstance().registerEventListener(eventListener);
		conversation.resetUnreadMsgCount();
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		// 发出的消息和已读状态要在消息页上显示
		MsgFragment.isRefresh = true;
		super.onPause();
	}

	/**
	 * 发送输入框中的文字，发出后立即显示在列表中
	 */
	private void sendText() {
		String content = input.getText().toString();
		// Whitespace-only input is ignored. Other text is sent exactly as typed, including leading
		// and trailing spaces.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only group and chat room messages get an explicit chat type; a single-chat message keeps
		// the type it was created with.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		message.setTo(toChatUsername);
		message.addBody(new TextMessageBody(content));
		// Callbacks arrive off the UI thread. The input is cleared only on success, so after a
		// failure the text stays in the box for another try.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						input.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refresh() {
		// The adapter takes the conversation's message list as it is. The list then jumps to the
		// last row so the newest message is visible; an empty conversation skips the scroll.
		adapter.setMessages(conversation.getAllMessages());
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	private boolean isOfThisConversation(EMMessage message) {
		// Incoming single-chat messages match by sender, and group or chat room messages match by
		// recipient id. For example, in a chat with u1, a message from u1 to the current user
		// matches, but a group message from u1 does not.
		if (chatType == CHATTYPE_SINGLE) {
			return message.getChatType() == EMMessage.ChatType.Chat && toChatUsername.equals(message.getFrom());
		}
		return message.getChatType() != EMMessage.ChatType.Chat && toChatUsername.equals(message.getTo());
	}

	private static boolean isBlank(String value) {
		// Whitespace-only strings count as not blank here.
		return value == null || value.length() == 0;
	}

	/**
	 * 消息列表：发出的消息靠右，收到的靠左，每条显示时间、发送人和内容
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<EMMessage> messages = new ArrayList<EMMessage>();
		/** 群成员id到名字，避免每行都查库 */
		private Map<String, String> memberNames = new HashMap<String, String>();

		MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void setMessages(List<EMMessage> messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.linkman_row_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			// The ListView reuses rows, so alignment, time, sender, content and background are all
			// set again on every call.
			boolean sent = message.direct == EMMessage.Direct.SEND;
			((LinearLayout) convertView.findViewById(R.id.chat_row)).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.chat_row_time)).setText(JPushUtil.getDateMilliSeconds(message.getMsgTime()));
			((TextView) convertView.findViewById(R.id.chat_row_from)).setText(getSenderName(message, sent));
			TextView content = (TextView) convertView.findViewById(R.id.chat_row_content);
			content.setText(SmileUtils.getSmiledText(ChatActivity.this, getContent(message)), TextView.BufferType.SPANNABLE);
			content.setBackgroundColor(sent ? 0xffa0d8f7 : 0xffffffff);
			return convertView;
		}

		private String getSenderName(EMMessage message, boolean sent) {
			if (sent) {
				// The cast requires the helper created in onInit to be a DemoHXSDKHelper. Sent
				// messages show the current user's nickname, or "我" when none is recorded.
				String nick = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserNick();
				return isBlank(nick) ? "我" : nick;
			}
			// In a single chat every incoming message comes from the peer, so the title is reused.
			if (chatType == CHATTYPE_SINGLE) {
				return displayName;
			}
			String from = message.getFrom();
			// Names are cached for the adapter's lifetime, so a nickname changed in the contact
			// table shows only after the page is reopened. A sender with no contact row or no
			// nickname is shown and cached by id.
			String name = memberNames.get(from);
			if (name == null) {
				UserBean user = userDao.getUserBean(from);
				name = user != null && !isBlank(user.getNickName()) ? user.getNickName() : from;
				memberNames.put(from, name);
			}
			return name;
		}

		private String getContent(EMMessage message) {
			// Only text messages show their body. Other known types show a bracketed label, and
			// unknown types show an empty string.
			switch (message.getType()) {
			case TXT:
				return ((TextMessageBody) message.getBody()).getMessage();
			case IMAGE:
				return "[图片]";
			case VOICE:
				return "[语音]";
			case VIDEO:
				return "[视频]";
			case LOCATION:
				return "[位置]";
			case FILE:
				return "[文件]";
			default:
				return "";
			}
		}
	}
}
