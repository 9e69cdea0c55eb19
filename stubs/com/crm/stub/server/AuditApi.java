// Stand-in for the CRM server: the AuditApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class AuditApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
