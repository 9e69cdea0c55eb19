// Stand-in for the CRM server: the EntityApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class EntityApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
