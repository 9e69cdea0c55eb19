// Stand-in for the CRM server: users, their profiles and portraits, and the departments of the
// server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Tables: "users" (see users.json: userId, firstName, companyId, departmentId, departmentName,
 * posistion, roleName, mobile, emailAddress, businessPhone, homePhone, homeAddress, portraitId),
 * "departments" {departmentId, departmentName, parentDepartmentId (0 for the top), companyId},
 * "portraits" {portraitId, userId, fileTxt (Base64 of the image)}. A portraitId of 0 means none.
 * <ul>
 * <li>GET /image/user_portrait?img_id=N: the portrait's bytes (404 for 0 or an unknown id).</li>
 * <li>GET .../user!getUserList?companyId: {"return":0,"users":[{"userId":"101","firstName",
 * "mobile","departmentName","posistion","portrait":url}]} (all strings); {"return":1,"users":[]}
 * when the company has none.</li>
 * <li>GET .../user!getUserInfo?userId: {"return":0,"user":{"userId":"101","firstName",
 * "departmentName","posistion","mobile","emailAddress","businessPhone","homePhone","homeAddress",
 * "portrait":url}}; {"return":1} for an unknown user.</li>
 * <li>GET .../user!loadPersonalInfo?userId: {"returnStatus":0,"userInfo":{"userName","portrait"}};
 * {"returnStatus":1} for an unknown user.</li>
 * <li>GET .../audit!getHeadPortrait?companyId&amp;userId: {"returnStatus":0,"headPortrait":url}.</li>
 * <li>GET .../department!getDepartmentList?parentDepartmentId&amp;companyId: {"backstatus":0,
 * "departments":[{"departmentId","departmentName","userNum" (users in it and below it)}],
 * "users":[{"userId" (a number),"firstName","posistion","mobile","portrait"}]}: the departments
 * under the parent and the users directly in it (both may be empty).</li>
 * <li>GET .../department!getUserList?companyId: {"backstatus":0,"users":[{"operatorId","name",
 * "roleName","departmentName","mobilePhone"}]}; {"backstatus":1} when there are none.</li>
 * <li>SOAP Plugin_OPERATOR_OperatorService saveOperator {"userId":"101","name","phone","mobile",
 * "comment","address","imgFileTxt"}: name, businessPhone, mobile, homeAddress (comment) and
 * homePhone (address) are saved; a non-empty imgFileTxt becomes a new portrait. "0", "1" for an
 * unknown user.</li>
 * </ul>
 */
class UserApi {

	static final String PATH = "/ymcrmapi/json/project-data/";

	static void register(final CrmServer server) {
		server.file("/image/user_portrait", "image/jpeg", UserApi::portraitFile);
		server.http(PATH + "user!getUserList", (store, params) -> getUserList(server, store, params));
		server.http(PATH + "user!getUserInfo", (store, params) -> getUserInfo(server, store, params));
		server.http(PATH + "user!loadPersonalInfo", (store, params) -> loadPersonalInfo(server, store, params));
		server.http(PATH + "audit!getHeadPortrait", (store, params) -> new JSONObject().put("returnStatus", 0)
				.put("headPortrait", portrait(server, store.find("users", "userId", params.get("userId")))).toString());
		server.http(PATH + "department!getDepartmentList", (store, params) -> getDepartmentList(server, store, params));
		server.http(PATH + "department!getUserList", UserApi::getDepartmentUsers);
		server.soap("/operator-portlet/api/axis/Plugin_OPERATOR_OperatorService", "saveOperator", UserApi::saveOperator);
	}

	/**
	 * The user's portrait URL ("?img_id=0" when there is none or no user).
	 */
	static String portrait(CrmServer server, JSONObject user) {
		return server.url("/image/user_portrait?img_id=" + (user == null ? 0 : user.optLong("portraitId", 0)));
	}

	static byte[] portraitFile(Store store, Map<String, String> params) {
		JSONObject portrait = store.find("portraits", "portraitId", params.get("img_id"));
		return portrait == null ? null : Base64.getMimeDecoder().decode(portrait.optString("fileTxt"));
	}

	/**
	 * The company's users, by userId.
	 */
	static List<JSONObject> users(Store store, String companyId) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject user : store.list("users")) {
			if (user.optString("companyId").equals(companyId)) {
				users.add(user);
			}
		}
		Collections.sort(users, Comparator.comparingLong(user -> user.optLong("userId", 0)));
		return users;
	}

	static String getUserList(CrmServer server, Store store, Map<String, String> params) {
		JSONArray users = new JSONArray();
		for (JSONObject user : users(store, params.get("companyId"))) {
			users.put(new JSONObject().put("userId", user.optString("userId")).put("firstName", user.optString("firstName"))
					.put("mobile", user.optString("mobile")).put("departmentName", user.optString("departmentName"))
					.put("posistion", user.optString("posistion")).put("portrait", portrait(server, user)));
		}
		return new JSONObject().put("return", users.length() == 0 ? 1 : 0).put("users", users).toString();
	}

	static String getUserInfo(CrmServer server, Store store, Map<String, String> params) {
		JSONObject user = store.find("users", "userId", params.get("userId"));
		if (user == null) {
			return new JSONObject().put("return", 1).toString();
		}
		JSONObject info = new JSONObject();
		for (String field : new String[] { "userId", "firstName", "departmentName", "posistion", "mobile", "emailAddress",
				"businessPhone", "homePhone", "homeAddress" }) {
			info.put(field, user.optString(field));
		}
		info.put("portrait", portrait(server, user));
		return new JSONObject().put("return", 0).put("user", info).toString();
	}

	static String loadPersonalInfo(CrmServer server, Store store, Map<String, String> params) {
		JSONObject user = store.find("users", "userId", params.get("userId"));
		if (user == null) {
			return new JSONObject().put("returnStatus", 1).toString();
		}
		return new JSONObject().put("returnStatus", 0).put("userInfo", new JSONObject()
				.put("userName", user.optString("firstName")).put("portrait", portrait(server, user))).toString();
	}

	static String getDepartmentList(CrmServer server, Store store, Map<String, String> params) {
		String companyId = params.get("companyId");
		String parentId = params.get("parentDepartmentId");
		JSONArray departments = new JSONArray();
		for (JSONObject department : store.list("departments")) {
			if (department.optString("companyId").equals(companyId)
					&& department.optString("parentDepartmentId").equals(parentId)) {
				departments.put(new JSONObject().put("departmentId", department.optLong("departmentId", 0))
						.put("departmentName", department.optString("departmentName"))
						.put("userNum", userNum(store, companyId, department.optString("departmentId"))));
			}
		}
		JSONArray users = new JSONArray();
		for (JSONObject user : users(store, companyId)) {
			if (user.optString("departmentId").equals(parentId)) {
				users.put(new JSONObject().put("userId", user.optLong("userId", 0)).put("firstName", user.optString("firstName"))
						.put("posistion", user.optString("posistion")).put("mobile", user.optString("mobile"))
						.put("portrait", portrait(server, user)));
			}
		}
		return new JSONObject().put("backstatus", 0).put("departments", departments).put("users", users).toString();
	}

	/**
	 * The users of the department and of the departments below it.
	 */
	static int userNum(Store store, String companyId, String departmentId) {
		int count = 0;
		for (JSONObject user : users(store, companyId)) {
			if (user.optString("departmentId").equals(departmentId)) {
				count++;
			}
		}
		for (JSONObject department : store.list("departments")) {
			if (department.optString("parentDepartmentId").equals(departmentId)) {
				count += userNum(store, companyId, department.optString("departmentId"));
			}
		}
		return count;
	}

	static String getDepartmentUsers(Store store, Map<String, String> params) {
		JSONArray users = new JSONArray();
		for (JSONObject user : users(store, params.get("companyId"))) {
			users.put(new JSONObject().put("operatorId", user.optLong("userId", 0)).put("name", user.optString("firstName"))
					.put("roleName", user.optString("roleName")).put("departmentName", user.optString("departmentName"))
					.put("mobilePhone", user.optString("mobile")));
		}
		if (users.length() == 0) {
			return new JSONObject().put("backstatus", 1).toString();
		}
		return new JSONObject().put("backstatus", 0).put("users", users).toString();
	}

	static String saveOperator(Store store, Map<String, String> params) throws Exception {
		JSONObject save = new JSONObject(params.get("params"));
		JSONObject user = store.find("users", "userId", save.optString("userId"));
		if (user == null) {
			return "1";
		}
		user.put("firstName", save.optString("name"));
		user.put("businessPhone", save.optString("phone"));
		user.put("mobile", save.optString("mobile"));
		user.put("homeAddress", save.optString("comment"));
		user.put("homePhone", save.optString("address"));
		String image = save.optString("imgFileTxt");
		if (image.length() > 0) {
			JSONObject portrait = new JSONObject().put("userId", user.optLong("userId", 0)).put("fileTxt", image);
			user.put("portraitId", store.add("portraits", "portraitId", portrait));
		}
		return "0";
	}
}
