// Stand-in for the CRM server: the SettingApi area of the server stand-in (see CrmServer).
package com.crm.stub.server;

class SettingApi {

	static void register(CrmServer server) {
		// filled by its area
	}
}
