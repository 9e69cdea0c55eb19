// Stand-in for the chat service SDK (com.easemob): a chat room (EMChatManager.getChatRoom finds it by id).
package com.easemob.chat;

public class EMChatRoom {

	private final String name;

	EMChatRoom(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
