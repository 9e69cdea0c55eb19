// Stand-in for the chat service SDK (com.easemob): the groups of the in-memory chat service (see
// EMChatManager). Groups made here are kept for the process; the logged-in user's groups are loaded into
// a local list that getAllGroups and getGroup read. Making a group invites its members: each gets
// onInvitationReceived through the registered EMGroupChangeListeners when logged in, or when they next log
// in (the events are kept until then).
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	/** A group event kept for one user until it reaches the listeners. */
	private interface GroupEvent {
		void deliver(EMGroupChangeListener listener);
	}

	private static EMGroupManager instance;

	/** Every group of the service, by id, in the order they were made. */
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** The logged-in user's groups, as loaded. */
	private final List<EMGroup> loadedGroups = new ArrayList<EMGroup>();
	private final Map<String, List<GroupEvent>> pendingEvents = new HashMap<String, List<GroupEvent>>();
	private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
	private long lastGroupId;

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		synchronized (EMChatManager.LOCK) {
			if (instance == null) {
				instance = new EMGroupManager();
			}
			return instance;
		}
	}

	/** Loads the groups the logged-in user belongs to. */
	public void loadAllGroups() {
		synchronized (EMChatManager.LOCK) {
			loadedGroups.clear();
			String user = EMChatManager.getInstance().getCurrentUser();
			if (user == null) {
				return;
			}
			for (EMGroup group : groups.values()) {
				if (group.getMembers().contains(user)) {
					loadedGroups.add(group);
				}
			}
		}
	}

	/** A copy of the loaded groups. */
	public List<EMGroup> getAllGroups() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<EMGroup>(loadedGroups);
		}
	}

	/** The loaded group of that id, or null. */
	public EMGroup getGroup(String groupId) {
		synchronized (EMChatManager.LOCK) {
			for (EMGroup group : loadedGroups) {
				if (group.getGroupId().equals(groupId)) {
					return group;
				}
			}
			return null;
		}
	}

	/** Reloads the logged-in user's groups from the service and returns them. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			if (EMChatManager.getInstance().getCurrentUser() == null) {
				throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
			}
			loadAllGroups();
			return getAllGroups();
		}
	}

	/**
	 * Makes a group owned by the logged-in user, whose members are the owner and the given users, adds it
	 * to the loaded groups, and invites each member (onInvitationReceived with the owner as inviter).
	 */
	public EMGroup createPrivateGroup(String groupName, String[] members) throws EaseMobException {
		EMGroup group;
		synchronized (EMChatManager.LOCK) {
			String owner = EMChatManager.getInstance().getCurrentUser();
			if (owner == null) {
				throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
			}
			List<String> memberList = new ArrayList<String>();
			memberList.add(owner);
			if (members != null) {
				for (String member : members) {
					if (member != null && !memberList.contains(member)) {
						memberList.add(member);
					}
				}
			}
			lastGroupId = Math.max(System.currentTimeMillis(), lastGroupId + 1);
			group = new EMGroup(String.valueOf(lastGroupId), groupName, owner, memberList);
			groups.put(group.getGroupId(), group);
			loadedGroups.add(group);
			final String groupId = group.getGroupId();
			final String name = group.getGroupName();
			final String inviter = owner;
			for (String member : memberList) {
				if (member.equals(owner)) {
					continue;
				}
				keep(member, new GroupEvent() {
					@Override
					public void deliver(EMGroupChangeListener listener) {
						listener.onInvitationReceived(groupId, name, inviter, null);
					}
				});
			}
		}
		deliverPendingEvents();
		return group;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		deliverPendingEvents();
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The group of that id among all groups of the service, or null. Call with EMChatManager.LOCK held. */
	EMGroup groupOnServer(String groupId) {
		return groups.get(groupId);
	}

	void clearLoadedGroups() {
		synchronized (EMChatManager.LOCK) {
			loadedGroups.clear();
		}
	}

	/** Hands the logged-in user's kept events to the listeners, when there are any listeners. */
	void deliverPendingEvents() {
		List<GroupEvent> events;
		synchronized (EMChatManager.LOCK) {
			String user = EMChatManager.getInstance().getCurrentUser();
			if (user == null || listeners.isEmpty()) {
				return;
			}
			events = pendingEvents.remove(user);
		}
		if (events == null) {
			return;
		}
		for (GroupEvent event : events) {
			for (EMGroupChangeListener listener : listeners) {
				event.deliver(listener);
			}
		}
	}

	private void keep(String user, GroupEvent event) {
		List<GroupEvent> events = pendingEvents.get(user);
		if (events == null) {
			events = new ArrayList<GroupEvent>();
			pendingEvents.put(user, events);
		}
		events.add(event);
	}
}
