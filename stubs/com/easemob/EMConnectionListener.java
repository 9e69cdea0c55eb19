// Stand-in for the chat service SDK (com.easemob): told when a login to the chat service has succeeded.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();
}
