// Stand-in for the CRM server: the ProjectApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class ProjectApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
