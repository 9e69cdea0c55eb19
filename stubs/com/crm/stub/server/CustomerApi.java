// Stand-in for the CRM server: the CustomerApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class CustomerApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
