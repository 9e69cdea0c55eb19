// Stand-in for the CRM server: the SignInApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class SignInApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
