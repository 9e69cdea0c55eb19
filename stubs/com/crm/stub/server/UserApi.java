// Stand-in for the CRM server: the UserApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class UserApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
