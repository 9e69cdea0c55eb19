// Stand-in for the CRM server: the SocialApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class SocialApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
