// Stand-in for the CRM server: the approvals (audit) area of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Approvals, from the tables of stubs/data/audit.json (auditForms, auditSettings, auditSettingsItems,
 * auditRecords) and the users table. Every JSON answer has returnStatus: 0 data, 1 none, 2 a bad request.
 * <ul>
 * <li>audit!listForm?companyId: {"forms":[{formId,title}]}</li>
 * <li>audit!listAuditSettingsItem?formId&amp;companyId: the form's flows {"auditSettings":[{auditSettingsId,auditPathName}]}</li>
 * <li>audit!editForm?formId&amp;companyId: the form's fields {"columnDtos":[{columnName,displayIndex,displayName,verifyType,
 * verifyTips,formType[,options]}]}</li>
 * <li>audit!listFormAudit?companyId&amp;auditSettingsId&amp;auditRecordsId: the company's users who can approve
 * {"portraitPrefix":url,"users":[{operatorId,name,departmentName,roleName,portraitId}]}</li>
 * <li>audit!getAuditSettingsItem?auditSettingsItemId: the flow's next step {"auditSettingsItem":{auditSettingsItemId}},
 * 1 after the last step</li>
 * <li>audit!auditRecordsList?start&amp;limit&amp;flag&amp;companyId&amp;userId: newest first; flag submit = the user's
 * applications, receive = those sent to the user; {"auditRecordsDtos":[...]}, 1 past the end</li>
 * <li>audit!auditRecordsList_?companyId&amp;ids=5,8: one record per known id, in the order of ids</li>
 * <li>audit!getauditDetailTitle?auditRecordsId&amp;companyId&amp;userId: {"auditRecords":{...},"auditOpinions":[...]}</li>
 * <li>audit!getAuditDetail?auditRecordsId&amp;companyId: the values by the form's fields
 * {"columnGroups":[{groupName,columns:[{columnName,formType,displayName,columnValue}]}]}</li>
 * <li>SOAP saveAudit (params: formValues "a=1&amp;b=2&amp;", formId, formName, auditSettingsId, companyId, userId,
 * groupId, auditUserId): a new application at the flow's first step, answers 0.</li>
 * <li>SOAP saveAuditRecords (params: userId, auditRecordsId, auditStatus, auditOpinion, isFinal, and with a next
 * approver auditSettingsItemId, auditUserId, groupId): records the opinion; isFinal "true" sends the record on to
 * auditUserId at auditSettingsItemId, "false" closes it with auditStatus. Answers 0, or 2 when the record is not
 * pending on userId.</li>
 * </ul>
 */
class AuditApi {

	private static final String PATH = "/ymcrmapi/json/project-data/audit!";
	private static final String END_POINT = "/crm-portlet/api/axis/Plugin_CRM_AuditRecordsService";

	static void register(final CrmServer server) {
		server.http(PATH + "listForm", (store, params) -> listForm(store, params));
		server.http(PATH + "listAuditSettingsItem", (store, params) -> listAuditSettingsItem(store, params));
		server.http(PATH + "editForm", (store, params) -> editForm(store, params));
		server.http(PATH + "listFormAudit", (store, params) -> listFormAudit(server, store, params));
		server.http(PATH + "getAuditSettingsItem", (store, params) -> getAuditSettingsItem(store, params));
		server.http(PATH + "auditRecordsList", (store, params) -> auditRecordsList(server, store, params));
		server.http(PATH + "auditRecordsList_", (store, params) -> auditRecordsList_(store, params));
		server.http(PATH + "getauditDetailTitle", (store, params) -> getauditDetailTitle(server, store, params));
		server.http(PATH + "getAuditDetail", (store, params) -> getAuditDetail(store, params));
		// saveAudit comes in namespace urn:http.service.crm.vendor.example and saveAuditRecords in
		// urn:http.service.crm.ebizwindow.com, both at this end point: the method name decides.
		server.soap(END_POINT, "saveAudit", (store, params) -> saveAudit(store, new JSONObject(params.get("params"))));
		server.soap(END_POINT, "saveAuditRecords",
				(store, params) -> saveAuditRecords(store, new JSONObject(params.get("params"))));
	}

	static String listForm(Store store, Map<String, String> params) throws Exception {
		JSONArray forms = new JSONArray();
		for (JSONObject form : store.list("auditForms")) {
			if (same(form.opt("companyId"), params.get("companyId"))) {
				forms.put(new JSONObject().put("formId", form.getLong("formId")).put("title", form.getString("title")));
			}
		}
		return answer("forms", forms);
	}

	static String listAuditSettingsItem(Store store, Map<String, String> params) throws Exception {
		JSONArray settings = new JSONArray();
		for (JSONObject setting : store.list("auditSettings")) {
			if (same(setting.opt("formId"), params.get("formId")) && same(setting.opt("companyId"), params.get("companyId"))) {
				settings.put(new JSONObject().put("auditSettingsId", setting.getLong("auditSettingsId"))
						.put("auditPathName", setting.getString("auditPathName")));
			}
		}
		return answer("auditSettings", settings);
	}

	static String editForm(Store store, Map<String, String> params) throws Exception {
		JSONObject form = store.find("auditForms", "formId", params.get("formId"));
		if (form == null || !same(form.opt("companyId"), params.get("companyId"))) {
			return status(1);
		}
		return answer("columnDtos", form.getJSONArray("columns"));
	}

	static String listFormAudit(CrmServer server, Store store, Map<String, String> params) throws Exception {
		if (store.find("auditSettings", "auditSettingsId", params.get("auditSettingsId")) == null) {
			return status(2);
		}
		JSONArray users = new JSONArray();
		for (JSONObject user : store.list("users")) {
			if (same(user.opt("companyId"), params.get("companyId"))) {
				users.put(new JSONObject().put("operatorId", user.getLong("userId")).put("name", user.getString("firstName"))
						.put("departmentName", user.getString("departmentName")).put("roleName", user.getString("roleName"))
						.put("portraitId", user.getLong("portraitId")));
			}
		}
		if (users.length() == 0) {
			return status(1);
		}
		return new JSONObject().put("returnStatus", 0).put("portraitPrefix", server.url("/image/user_portrait?img_id="))
				.put("users", users).toString();
	}

	static String getAuditSettingsItem(Store store, Map<String, String> params) throws Exception {
		JSONObject item = store.find("auditSettingsItems", "auditSettingsItemId", params.get("auditSettingsItemId"));
		if (item == null) {
			return status(2);
		}
		JSONObject next = nextItem(store, item);
		if (next == null) {
			return status(1);
		}
		return new JSONObject().put("returnStatus", 0)
				.put("auditSettingsItem", new JSONObject().put("auditSettingsItemId", next.getLong("auditSettingsItemId")))
				.toString();
	}

	static String auditRecordsList(CrmServer server, Store store, Map<String, String> params) throws Exception {
		String userId = params.get("userId");
		boolean submit = "submit".equals(params.get("flag"));
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : store.list("auditRecords")) {
			if (!same(record.opt("companyId"), params.get("companyId"))) {
				continue;
			}
			if (submit ? same(record.opt("requestUserId"), userId) : contains(record.getJSONArray("approverIds"), userId)) {
				records.add(record);
			}
		}
		records.sort((a, b) -> Long.compare(b.optLong("auditRecordsId", 0), a.optLong("auditRecordsId", 0)));
		int start = Integer.parseInt(params.get("start"));
		int limit = Integer.parseInt(params.get("limit"));
		JSONArray dtos = new JSONArray();
		for (int i = start; i < records.size() && i < start + limit; i++) {
			JSONObject record = records.get(i);
			JSONObject requester = user(store, record.opt("requestUserId"));
			dtos.put(new JSONObject().put("auditRecordsId", record.getLong("auditRecordsId"))
					.put("auditSettingsName", record.getString("auditSettingsName"))
					.put("createDate", record.getString("createDate"))
					.put("requestUserName", requester.getString("firstName"))
					.put("auditStatus", record.getString("auditStatus"))
					.put("auditableUserName", userName(store, record.opt("auditUserId")))
					.put("formType", record.getString("formType"))
					.put("requestUserId", requester.getLong("userId"))
					.put("protrait", server.url("/image/user_portrait?img_id=" + requester.getLong("portraitId"))));
		}
		return answer("auditRecordsDtos", dtos);
	}

	static String auditRecordsList_(Store store, Map<String, String> params) throws Exception {
		JSONArray dtos = new JSONArray();
		String ids = params.get("ids");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			JSONObject record = store.find("auditRecords", "auditRecordsId", id.trim());
			if (record == null || !same(record.opt("companyId"), params.get("companyId"))) {
				continue;
			}
			String requester = userName(store, record.opt("requestUserId"));
			// A form made by the company is a 自定义审批: its name is the entity.
			dtos.put(new JSONObject().put("auditRecordsId", record.getLong("auditRecordsId"))
					.put("auditSettingsName", record.getString("auditSettingsName"))
					.put("createDate", record.getString("createDate"))
					.put("requestUserName", requester)
					.put("auditStatus", record.getString("auditStatus"))
					.put("content", requester + "提交了" + record.getString("formType"))
					.put("formType", "自定义审批")
					.put("entityName", record.getString("formType")));
		}
		return answer("auditRecordsDtos", dtos);
	}

	static String getauditDetailTitle(CrmServer server, Store store, Map<String, String> params) throws Exception {
		JSONObject record = store.find("auditRecords", "auditRecordsId", params.get("auditRecordsId"));
		if (record == null || !same(record.opt("companyId"), params.get("companyId"))) {
			return status(1);
		}
		JSONObject requester = user(store, record.opt("requestUserId"));
		JSONObject title = new JSONObject().put("auditRecordsId", record.getLong("auditRecordsId"))
				.put("requestUserName", requester.getString("firstName"))
				.put("requestUserId", requester.getLong("userId"))
				.put("protrait", server.url("/image/user_portrait?img_id=" + requester.getLong("portraitId")))
				.put("formType", record.getString("formType"))
				.put("auditSettingsName", record.getString("auditSettingsName"))
				.put("createDate", record.getString("createDate"))
				.put("auditStatus", record.getString("auditStatus"))
				.put("auditableUserName", userName(store, record.opt("auditUserId")))
				.put("auditUserId", record.getLong("auditUserId"))
				.put("auditSettingsId", record.getLong("auditSettingsId"))
				.put("auditSettingsItemId", record.getLong("auditSettingsItemId"));
		JSONArray opinions = new JSONArray();
		JSONArray saved = record.getJSONArray("opinions");
		for (int i = 0; i < saved.length(); i++) {
			JSONObject opinion = saved.getJSONObject(i);
			opinions.put(new JSONObject().put("auditUserName", userName(store, opinion.opt("auditUserId")))
					.put("auditStatus", opinion.getString("auditStatus"))
					.put("auditOpinion", opinion.getString("auditOpinion"))
					.put("auditDate", opinion.getString("auditDate")));
		}
		return new JSONObject().put("returnStatus", 0).put("auditRecords", title).put("auditOpinions", opinions).toString();
	}

	static String getAuditDetail(Store store, Map<String, String> params) throws Exception {
		JSONObject record = store.find("auditRecords", "auditRecordsId", params.get("auditRecordsId"));
		if (record == null || !same(record.opt("companyId"), params.get("companyId"))) {
			return status(1);
		}
		JSONObject form = store.find("auditForms", "formId", record.opt("formId"));
		JSONObject values = record.getJSONObject("formValues");
		JSONArray columns = new JSONArray();
		JSONArray fields = form == null ? new JSONArray() : form.getJSONArray("columns");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			String columnName = field.getString("columnName");
			columns.put(new JSONObject().put("columnName", columnName).put("formType", field.getString("formType"))
					.put("displayName", field.getString("displayName"))
					.put("columnValue", values.optString(columnName, "")));
		}
		JSONArray groups = new JSONArray();
		groups.put(new JSONObject().put("groupName", record.getString("formType")).put("columns", columns));
		return new JSONObject().put("returnStatus", 0).put("columnGroups", groups).toString();
	}

	static String saveAudit(Store store, JSONObject params) throws Exception {
		JSONObject setting = store.find("auditSettings", "auditSettingsId", text(params, "auditSettingsId"));
		JSONObject first = null;
		if (setting != null) {
			for (JSONObject item : store.list("auditSettingsItems")) {
				if (same(item.opt("auditSettingsId"), text(params, "auditSettingsId"))
						&& (first == null || item.getInt("step") < first.getInt("step"))) {
					first = item;
				}
			}
		}
		if (first == null || user(store, text(params, "userId")) == null || user(store, text(params, "auditUserId")) == null) {
			return "2";
		}
		JSONObject values = new JSONObject();
		for (String pair : text(params, "formValues").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		long auditUserId = Long.parseLong(text(params, "auditUserId"));
		JSONObject record = new JSONObject().put("companyId", Long.parseLong(text(params, "companyId")))
				.put("formId", Long.parseLong(text(params, "formId")))
				.put("formType", text(params, "formName"))
				.put("auditSettingsId", setting.getLong("auditSettingsId"))
				.put("auditSettingsName", setting.getString("auditPathName"))
				.put("auditSettingsItemId", first.getLong("auditSettingsItemId"))
				.put("requestUserId", Long.parseLong(text(params, "userId")))
				.put("auditUserId", auditUserId)
				.put("auditStatus", "audit")
				.put("createDate", now())
				.put("formValues", values)
				.put("approverIds", new JSONArray().put(auditUserId))
				.put("opinions", new JSONArray());
		store.add("auditRecords", "auditRecordsId", record);
		return "0";
	}

	static String saveAuditRecords(Store store, JSONObject params) throws Exception {
		JSONObject record = store.find("auditRecords", "auditRecordsId", text(params, "auditRecordsId"));
		String userId = text(params, "userId");
		if (record == null || !"audit".equals(record.getString("auditStatus")) && !"noAudit".equals(record.getString("auditStatus"))
				|| !same(record.opt("auditUserId"), userId)) {
			return "2";
		}
		String auditStatus = text(params, "auditStatus");
		record.getJSONArray("opinions").put(new JSONObject().put("auditUserId", Long.parseLong(userId))
				.put("auditStatus", auditStatus).put("auditOpinion", text(params, "auditOpinion")).put("auditDate", now()));
		if ("true".equals(text(params, "isFinal"))) {
			// sent on to the next approver: the record stays pending at the next step
			JSONObject item = store.find("auditSettingsItems", "auditSettingsItemId", text(params, "auditSettingsItemId"));
			if (item == null || user(store, text(params, "auditUserId")) == null) {
				return "2";
			}
			long next = Long.parseLong(text(params, "auditUserId"));
			record.put("auditSettingsItemId", item.getLong("auditSettingsItemId"));
			record.put("auditUserId", next);
			record.put("auditStatus", "audit");
			if (!contains(record.getJSONArray("approverIds"), String.valueOf(next))) {
				record.getJSONArray("approverIds").put(next);
			}
		} else {
			record.put("auditStatus", auditStatus);
		}
		return "0";
	}

	/** The next step of the item's flow, or null after the last. */
	private static JSONObject nextItem(Store store, JSONObject item) throws Exception {
		JSONObject next = null;
		for (JSONObject other : store.list("auditSettingsItems")) {
			if (same(other.opt("auditSettingsId"), item.opt("auditSettingsId")) && other.getInt("step") > item.getInt("step")
					&& (next == null || other.getInt("step") < next.getInt("step"))) {
				next = other;
			}
		}
		return next;
	}

	private static JSONObject user(Store store, Object userId) {
		return store.find("users", "userId", userId);
	}

	private static String userName(Store store, Object userId) throws Exception {
		JSONObject user = user(store, userId);
		return user == null ? "" : user.getString("firstName");
	}

	/** A value the app sends as a string or a number, as text ("" when absent). */
	private static String text(JSONObject params, String name) {
		Object value = params.opt(name);
		return value == null ? "" : value.toString();
	}

	private static boolean same(Object value, Object other) {
		return value != null && other != null && value.toString().equals(other.toString());
	}

	private static boolean contains(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.get(i).toString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private static String answer(String name, JSONArray list) {
		if (list.length() == 0) {
			return status(1);
		}
		return new JSONObject().put("returnStatus", 0).put(name, list).toString();
	}

	private static String status(int returnStatus) {
		return new JSONObject().put("returnStatus", returnStatus).toString();
	}
}
