// Stand-in for the chat service SDK (com.easemob): the listener that EMChatManager.registerEventListener takes.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
