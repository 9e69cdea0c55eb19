// Stand-in for the CRM server: the push-reminder and chat calls of the server stand-in (see
// CrmServer): the names and portraits of chat users, and the announcement a reminder opens.
package com.crm.stub.server;

import com.crm.json.JSONObject;

import java.util.Map;

/**
 * POST /ymcrmapi/json/project-data/user!loadUserName, body "&amp;userIds=12&amp;userIds=15":
 * {"returnStatus":0,"operator":{"12":{"name":"..","portrait":"http://127.0.0.1:port/image/user_portrait?img_id=N"},..}}
 * with each requested id that is a user of the "users" table.<br>
 * GET /ymcrmapi/json/project-data/announcement!getOaAnnouncementmanager?oaannId=N: the record of
 * the "announcements" table, {"returnStatus":0,"oaann":{"announcementTitle","releaser",
 * "announcementCreateTime","announcementText"}}; {"returnStatus":1} when there is none (deleted).
 */
class PushChatApi {

	static void register(final CrmServer server) {
		server.http("/ymcrmapi/json/project-data/user!loadUserName",
				(store, params) -> loadUserName(server, store, params));
		server.http("/ymcrmapi/json/project-data/announcement!getOaAnnouncementmanager",
				PushChatApi::getOaAnnouncementmanager);
	}

	static String loadUserName(CrmServer server, Store store, Map<String, String> params) throws Exception {
		JSONObject operator = new JSONObject();
		String userIds = params.get("userIds");
		if (userIds != null) {
			for (String userId : userIds.split(",")) {
				JSONObject user = store.find("users", "userId", userId.trim());
				if (user == null) {
					continue;
				}
				JSONObject name = new JSONObject();
				name.put("name", user.getString("firstName"));
				name.put("portrait", server.url("/image/user_portrait?img_id=" + user.getLong("portraitId")));
				operator.put(userId.trim(), name);
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("returnStatus", 0);
		answer.put("operator", operator);
		return answer.toString();
	}

	static String getOaAnnouncementmanager(Store store, Map<String, String> params) throws Exception {
		JSONObject announcement = store.find("announcements", "oaannId", params.get("oaannId"));
		JSONObject answer = new JSONObject();
		if (announcement == null) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		JSONObject oaann = new JSONObject();
		oaann.put("announcementTitle", announcement.getString("announcementTitle"));
		oaann.put("releaser", announcement.getString("releaser"));
		oaann.put("announcementCreateTime", announcement.getString("announcementCreateTime"));
		oaann.put("announcementText", announcement.getString("announcementText"));
		answer.put("returnStatus", 0);
		answer.put("oaann", oaann);
		return answer.toString();
	}
}
