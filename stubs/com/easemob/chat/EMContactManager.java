// Stand-in for the chat service SDK (com.easemob): contacts and contact invitations of the in-memory chat
// service (see EMChatManager). An invitation reaches the invitee's registered EMContactListener
// (onContactInvited) when the invitee is logged in, or when they next log in (events are kept until then).
// Accepting it (EMChatManager.acceptInvitation) makes both users contacts: the accepting user gets
// onContactAdded, the inviter onContactAgreed and onContactAdded.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	/** A contact event kept for one user until it reaches the listener. */
	private interface ContactEvent {
		void deliver(EMContactListener listener);
	}

	private static EMContactManager instance;

	/** Each user's contacts. */
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** Open invitations: invitee to (inviter to reason). */
	private final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	private final Map<String, List<ContactEvent>> pendingEvents = new HashMap<String, List<ContactEvent>>();
	private EMContactListener contactListener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		synchronized (EMChatManager.LOCK) {
			if (instance == null) {
				instance = new EMContactManager();
			}
			return instance;
		}
	}

	/** No call of the app puts anyone on a black list, so the stand-in keeps none: the list is empty. */
	public List<String> getBlackListUsernames() {
		return new ArrayList<String>();
	}

	/** Invites that user to become a contact of the logged-in user. */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			final String inviter = EMChatManager.getInstance().getCurrentUser();
			if (inviter == null) {
				throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
			}
			if (contactsOf(inviter).contains(toAddUsername)) {
				throw new EaseMobException(EMChatManager.ERROR_ALREADY_CONTACT, "already a contact: " + toAddUsername);
			}
			Map<String, String> received = invitations.get(toAddUsername);
			if (received == null) {
				received = new LinkedHashMap<String, String>();
				invitations.put(toAddUsername, received);
			}
			received.put(inviter, reason);
			final String text = reason;
			keep(toAddUsername, new ContactEvent() {
				@Override
				public void deliver(EMContactListener listener) {
					listener.onContactInvited(inviter, text);
				}
			});
		}
		deliverPendingEvents();
	}

	/** Replaces the listener of contact events. */
	public void setContactListener(EMContactListener listener) {
		synchronized (EMChatManager.LOCK) {
			contactListener = listener;
		}
		deliverPendingEvents();
	}

	public void removeContactListener() {
		synchronized (EMChatManager.LOCK) {
			contactListener = null;
		}
	}

	void acceptInvitation(String username) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			final String user = EMChatManager.getInstance().getCurrentUser();
			if (user == null) {
				throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
			}
			Map<String, String> received = invitations.get(user);
			if (received == null || !received.containsKey(username)) {
				throw new EaseMobException(EMChatManager.ERROR_NO_INVITATION, "no invitation from " + username);
			}
			received.remove(username);
			contactsOf(user).add(username);
			contactsOf(username).add(user);
			final String inviter = username;
			keep(user, new ContactEvent() {
				@Override
				public void deliver(EMContactListener listener) {
					listener.onContactAdded(Collections.singletonList(inviter));
				}
			});
			keep(inviter, new ContactEvent() {
				@Override
				public void deliver(EMContactListener listener) {
					listener.onContactAgreed(user);
				}
			});
			keep(inviter, new ContactEvent() {
				@Override
				public void deliver(EMContactListener listener) {
					listener.onContactAdded(Collections.singletonList(user));
				}
			});
		}
		deliverPendingEvents();
	}

	/** Hands the logged-in user's kept events to the listener, when one is set. */
	void deliverPendingEvents() {
		List<ContactEvent> events;
		EMContactListener listener;
		synchronized (EMChatManager.LOCK) {
			String user = EMChatManager.getInstance().getCurrentUser();
			listener = contactListener;
			if (user == null || listener == null) {
				return;
			}
			events = pendingEvents.remove(user);
		}
		if (events == null) {
			return;
		}
		// Contact events reach the listener on the thread of whatever call triggered delivery,
		// while that call is still running, whereas the real SDK reports them from its own
		// connection thread.
		for (ContactEvent event : events) {
			event.deliver(listener);
		}
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new HashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	private void keep(String user, ContactEvent event) {
		List<ContactEvent> events = pendingEvents.get(user);
		if (events == null) {
			events = new ArrayList<ContactEvent>();
			pendingEvents.put(user, events);
		}
		events.add(event);
	}
}
