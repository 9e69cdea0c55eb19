// Stand-in for the chat service SDK (com.easemob): an event passed to the registered EMEventListeners.
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		/** A message reached the logged-in user; the data is the received EMMessage. */
		EventNewMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
