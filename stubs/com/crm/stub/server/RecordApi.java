// Stand-in for the CRM server: the RecordApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class RecordApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
