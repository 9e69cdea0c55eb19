// Stand-in for the CRM server: the PushChatApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class PushChatApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
