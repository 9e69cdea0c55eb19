// Stand-in for the CRM server: login (user!vilidateUser) of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONObject;

import java.util.Map;

/**
 * GET /ymcrmapi/json/project-data/user!vilidateUser?userEmail=..&amp;userPassword=..<br>
 * A right e-mail and password: {"result":0,"companyId":..,"userId":..,"userName":"..",
 * "companyName":"..","groupId":..,"portrait":"http://127.0.0.1:port/image/user_portrait?img_id=N",
 * "permissions":"{\"permissions\":[{\"permission\":\"customer.add\",\"isTrue\":\"1\"},...]}",
 * "mobile":"..","roleName":"..","deptName":".."}; otherwise {"result":1}. Always HTTP 200.
 */
class LoginApi {

	static void register(final CrmServer server) {
		server.http("/ymcrmapi/json/project-data/user!vilidateUser",
				(store, params) -> vilidateUser(server, store, params));
	}

	static String vilidateUser(CrmServer server, Store store, Map<String, String> params) throws Exception {
		JSONObject user = store.find("users", "emailAddress", params.get("userEmail"));
		JSONObject answer = new JSONObject();
		if (user == null || !user.getString("password").equals(params.get("userPassword"))) {
			answer.put("result", 1);
			return answer.toString();
		}
		JSONObject permissions = new JSONObject();
		permissions.put("permissions", user.getJSONArray("permissions"));
		answer.put("result", 0);
		answer.put("companyId", user.getLong("companyId"));
		answer.put("userId", user.getLong("userId"));
		answer.put("userName", user.getString("firstName"));
		answer.put("companyName", user.getString("companyName"));
		answer.put("groupId", user.getLong("groupId"));
		answer.put("portrait", server.url("/image/user_portrait?img_id=" + user.getLong("portraitId")));
		answer.put("permissions", permissions.toString());
		answer.put("mobile", user.getString("mobile"));
		answer.put("roleName", user.getString("roleName"));
		answer.put("deptName", user.getString("departmentName"));
		return answer.toString();
	}
}
