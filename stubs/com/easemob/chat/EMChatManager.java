// Stand-in for the chat service SDK (com.easemob): the chat service itself, kept in memory in the app's
// process. It holds the accounts, each user's conversations and messages, and the logged-in user with the
// registered listeners. EMGroupManager (groups) and EMContactManager (contacts, invitations) share its
// lock. A message sent to a user or group is stored at once in the sender's and every receiver's
// conversation; a user who logs in later in the same process finds it there, counted as unread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	/** Error codes of the stand-in; LoginActivity reads -1015 (account exists). No call here fails for want of a network. */
	static final int ERROR_INVALID_USER_OR_PASSWORD = -1005;
	static final int ERROR_NOT_LOGGED_IN = -1009;
	static final int ERROR_USER_ALREADY_EXISTS = -1015;
	static final int ERROR_NO_SUCH_GROUP = -1020;
	static final int ERROR_NO_INVITATION = -1021;
	static final int ERROR_ALREADY_CONTACT = -1022;

	/** Guards the whole in-memory service: this class, EMGroupManager and EMContactManager. */
	static final Object LOCK = new Object();

	private static EMChatManager instance;

	/** Account name to password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** Each user's conversations, keyed by the other user's name or the group id. */
	private final Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMChatRoom> chatRooms = new HashMap<String, EMChatRoom>();

	private String currentUser;
	/** The logged-in user's conversations, as loaded by loadAllConversations. */
	private Hashtable<String, EMConversation> conversations;

	private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new EMChatManager();
			}
			return instance;
		}
	}

	/** Makes the account; an existing name gives error -1015. */
	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (LOCK) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException(ERROR_USER_ALREADY_EXISTS, "user already exists: " + username);
			}
			accounts.put(username, password);
		}
	}

	/**
	 * For a known account and its password: the user becomes the logged-in user (replacing any other),
	 * their conversations and groups are loaded, then callback.onSuccess runs, the connection listeners
	 * are told, and the contact and group events kept for this user reach the registered listeners.
	 * Otherwise callback.onError.
	 */
	public void login(String username, String password, EMCallBack callback) {
		boolean known;
		synchronized (LOCK) {
			String stored = accounts.get(username);
			known = stored != null && stored.equals(password);
			if (known) {
				currentUser = username;
				conversations = conversationsOf(username);
			}
		}
		// On success, onSuccess, the connection listeners and the kept contact and group events
		// all run on the caller's thread before login returns, whereas the real SDK logs in in the
		// background and calls back from its own thread.
		if (!known) {
			callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "invalid user name or password");
			return;
		}
		EMGroupManager.getInstance().loadAllGroups();
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		EMContactManager.getInstance().deliverPendingEvents();
		EMGroupManager.getInstance().deliverPendingEvents();
	}

	/** Nobody is logged in afterwards; the listeners stay registered. The callback may be null. */
	public void logout(EMCallBack callback) {
		synchronized (LOCK) {
			currentUser = null;
			conversations = null;
		}
		EMGroupManager.getInstance().clearLoadedGroups();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in user, or null. */
	public String getCurrentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	public void loadAllConversations() {
		synchronized (LOCK) {
			conversations = currentUser == null ? null : conversationsOf(currentUser);
		}
	}

	/** A copy of the logged-in user's conversations, keyed by user name or group id; empty when logged out. */
	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (LOCK) {
			if (conversations == null) {
				return new Hashtable<String, EMConversation>();
			}
			return new Hashtable<String, EMConversation>(conversations);
		}
	}

	/**
	 * The logged-in user's conversation with that user, group or chat room, made (empty) when there is
	 * none yet. When nobody is logged in, an empty conversation that is not kept.
	 */
	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		synchronized (LOCK) {
			if (currentUser == null) {
				return new EMConversation(username, type);
			}
			return conversationOf(currentUser, username, type);
		}
	}

	/** The chat room, or null when there is none of that id. */
	public EMChatRoom getChatRoom(String roomId) {
		// No code here ever adds a chat room, so this always gives null, and every ChatRoom
		// message gets error -1020. In the real service, the rooms the user has joined are found.
		synchronized (LOCK) {
			return chatRooms.get(roomId);
		}
	}

	/**
	 * Removes the logged-in user's conversation of that name when its kind (group or not) matches, with
	 * its messages: the stand-in holds a single copy of them. True when one was removed.
	 */
	public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		synchronized (LOCK) {
			if (currentUser == null) {
				return false;
			}
			Hashtable<String, EMConversation> table = conversationsOf(currentUser);
			EMConversation conversation = table.get(username);
			if (conversation == null || conversation.isGroup() != isGroup) {
				return false;
			}
			table.remove(username);
			return true;
		}
	}

	/**
	 * Stores the message in the logged-in user's conversation (a received one counts as unread),
	 * without sending it. Nothing is stored when nobody is logged in.
	 */
	public void saveMessage(EMMessage message) {
		synchronized (LOCK) {
			if (currentUser == null) {
				return;
			}
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			conversationOf(currentUser, conversationName(message, received), EMConversation.typeOf(message.getChatType()))
					.addMessage(message, received);
		}
	}

	/**
	 * Sends the message from its sender (the logged-in user unless set otherwise) to its receiver: a
	 * user, or every other member of the group. It is stored in the sender's conversation and a copy in
	 * each receiver's, where it counts as unread. A receiver who is the logged-in user gets an
	 * EventNewMessage through the registered EMEventListeners. Then callback.onSuccess, or
	 * callback.onError when nobody is logged in or the group or chat room is unknown (or the sender is
	 * not in the group).
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		List<EMMessage> toCurrentUser = new ArrayList<EMMessage>();
		int error = 0;
		String errorText = null;
		synchronized (LOCK) {
			if (currentUser == null) {
				error = ERROR_NOT_LOGGED_IN;
				errorText = "not logged in";
			} else {
				if (message.getFrom() == null) {
					message.setFrom(currentUser);
				}
				String sender = message.getFrom();
				List<String> receivers = new ArrayList<String>();
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					EMGroup group = EMGroupManager.getInstance().groupOnServer(message.getTo());
					if (group == null || !group.getMembers().contains(sender)) {
						error = ERROR_NO_SUCH_GROUP;
						errorText = "no such group: " + message.getTo();
					} else {
						receivers.addAll(group.getMembers());
					}
				} else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
					if (!chatRooms.containsKey(message.getTo())) {
						error = ERROR_NO_SUCH_GROUP;
						errorText = "no such chat room: " + message.getTo();
					}
				} else {
					receivers.add(message.getTo());
				}
				if (error == 0) {
					message.direct = EMMessage.Direct.SEND;
					EMConversation.EMConversationType type = EMConversation.typeOf(message.getChatType());
					conversationOf(sender, conversationName(message, false), type).addMessage(message, false);
					for (String receiver : receivers) {
						if (receiver.equals(sender)) {
							continue;
						}
						EMMessage copy = message.copyForReceiver();
						conversationOf(receiver, conversationName(copy, true), type).addMessage(copy, true);
						if (receiver.equals(currentUser)) {
							toCurrentUser.add(copy);
						}
					}
				}
			}
		}
		// The onError, onSuccess and new-message events run on the caller's thread before
		// sendMessage returns, whereas the real SDK sends in the background and calls back from
		// its own thread.
		if (error != 0) {
			callback.onError(error, errorText);
			return;
		}
		callback.onSuccess();
		for (EMMessage received : toCurrentUser) {
			EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, received);
			for (EMEventListener listener : eventListeners) {
				listener.onEvent(event);
			}
		}
	}

	/** Accepts the logged-in user's pending invitation from that user: both become contacts. */
	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().acceptInvitation(username);
	}

	public void registerEventListener(EMEventListener listener) {
		if (listener != null && !eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** The group or chat room id, else the other user: the receiver for a sent message, the sender for a received one. */
	private static String conversationName(EMMessage message, boolean received) {
		if (message.getChatType() != EMMessage.ChatType.Chat) {
			return message.getTo();
		}
		return received ? message.getFrom() : message.getTo();
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> table = userConversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			userConversations.put(user, table);
		}
		return table;
	}

	private EMConversation conversationOf(String user, String name, EMConversation.EMConversationType type) {
		Hashtable<String, EMConversation> table = conversationsOf(user);
		EMConversation conversation = table.get(name);
		if (conversation == null) {
			conversation = new EMConversation(name, type);
			table.put(name, conversation);
		}
		return conversation;
	}
}
