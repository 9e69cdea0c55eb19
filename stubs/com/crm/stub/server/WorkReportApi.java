// Stand-in for the CRM server: work reports (workReport!getWorkReportList_, workReport!editWorkReport_,
// Plugin_OA_WorkReportService, Plugin_OA_WorkReportCommentService) of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Work reports and their comments. Tables (seeded from stubs/data/workreports.json):
 * <pre>
 * "workreports": {"workReportId":1, "companyId":1, "groupId":10, "createUserId":101, "auditUserId":102,
 *                 "reportType":0 (0 day, 1 week), "workSummary":"..", "nestPlan":"..", "editAddress":"..",
 *                 "createDate":"2024-05-06T18:02:11", "status":false (true once the auditor commented)}
 * "workreportcomments": {"workReportCommentId":1, "workReportId":2, "companyId":1, "createUserId":102,
 *                 "content":"..", "createDate":"2024-05-06 19:00", "isReply":false, "replyEntityId":0}
 * </pre>
 * Names and portraits come from "users" (userId, firstName, portraitId, departmentName, posistion).
 * <ul>
 * <li>GET workReport!getWorkReportList_ (flag, start, limit, companyId, createUserId): flag myWorkReport
 * lists the reports createUserId wrote (createUserName "nobody", so the row shows the auditor),
 * auditToMeWorkReport those it audits; newest first, a page of limit from start. An empty page answers
 * {"returnStatus":1}.</li>
 * <li>GET workReport!editWorkReport_: flag detail / edit (workReportId, companyId) answers the report
 * with the auditor's and creator's names, the creator's portrait and the comments (newest first), or
 * {"returnStatus":1} when there is no such report; flag add (companyId, userId) answers the company's
 * other users as the auditors to pick from.</li>
 * <li>SOAP saveWorkReport, deleteWorkReport (Plugin_OA_WorkReportService) and saveWorkReportComment,
 * deleteWorkReportComment (Plugin_OA_WorkReportCommentService): params is the app's JSON.</li>
 * </ul>
 */
class WorkReportApi {

	static final String WORK_REPORT_SERVICE = "/oa-portlet/api/axis/Plugin_OA_WorkReportService";
	static final String WORK_REPORT_COMMENT_SERVICE = "/oa-portlet/api/axis/Plugin_OA_WorkReportCommentService";
	private static final String REPORTS = "workreports";
	private static final String COMMENTS = "workreportcomments";

	static void register(final CrmServer server) {
		server.http("/ymcrmapi/json/project-data/workReport!getWorkReportList_", WorkReportApi::getWorkReportList);
		server.http("/ymcrmapi/json/project-data/workReport!editWorkReport_",
				(store, params) -> editWorkReport(server, store, params));
		server.soap(WORK_REPORT_SERVICE, "saveWorkReport", WorkReportApi::saveWorkReport);
		server.soap(WORK_REPORT_SERVICE, "deleteWorkReport", WorkReportApi::deleteWorkReport);
		server.soap(WORK_REPORT_COMMENT_SERVICE, "saveWorkReportComment", WorkReportApi::saveWorkReportComment);
		server.soap(WORK_REPORT_COMMENT_SERVICE, "deleteWorkReportComment", WorkReportApi::deleteWorkReportComment);
	}

	/**
	 * SOAP saveWorkReport. The params JSON is the app's WorkreportDto: workReportId ("0" = new),
	 * companyId, groupId, createUserId, workSummary, nestPlan, auditUserId, reportType ("0" day,
	 * "1" week), editAddress, createDate (yyyy-MM-dd, left out when no date was picked) (strings). A
	 * new report is added to table "workreports" with the next workReportId, createDate
	 * (yyyy-MM-dd'T'HH:mm:ss: the day sent, else today, at the time of the save) and status false
	 * (not yet replied); an existing one gets the new texts, auditor, type and the day sent (its time
	 * kept). Answers "0", or "1" when the report to edit does not exist.
	 */
	static String saveWorkReport(Store store, Map<String, String> params) throws Exception {
		JSONObject dto = new JSONObject(params.get("params"));
		JSONObject report = new JSONObject();
		report.put("workSummary", dto.getString("workSummary"));
		report.put("nestPlan", dto.getString("nestPlan"));
		report.put("auditUserId", dto.getLong("auditUserId"));
		report.put("reportType", dto.getInt("reportType"));
		report.put("editAddress", dto.optString("editAddress"));
		long workReportId = dto.getLong("workReportId");
		JSONObject old = store.find(REPORTS, "workReportId", workReportId);
		String date = old != null ? old.getString("createDate") : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		report.put("createDate", dto.optString("createDate", date.substring(0, 10)) + date.substring(10));
		if (workReportId > 0) {
			return store.update(REPORTS, "workReportId", workReportId, report) == null ? "1" : "0";
		}
		report.put("companyId", dto.getLong("companyId"));
		report.put("groupId", dto.getLong("groupId"));
		report.put("createUserId", dto.getLong("createUserId"));
		report.put("status", false);
		store.add(REPORTS, "workReportId", report);
		return "0";
	}

	/**
	 * SOAP deleteWorkReport {"companyId":"1","workReportId":"31"}: removes the report and its
	 * comments. Answers "0", or "1" when the company has no such report.
	 */
	static String deleteWorkReport(Store store, Map<String, String> params) throws Exception {
		JSONObject dto = new JSONObject(params.get("params"));
		JSONObject report = findReport(store, dto.getString("workReportId"), dto.getString("companyId"));
		if (report == null) {
			return "1";
		}
		store.list(REPORTS).remove(report);
		while (store.remove(COMMENTS, "workReportId", report.get("workReportId")) != null) {
			// every comment of the report goes with it
		}
		return "0";
	}

	/**
	 * SOAP saveWorkReportComment {"companyId","isReply","content","replyEntityId","userId","workReportId"}:
	 * adds the comment; a comment of the report's auditor marks the report replied (status true).
	 * Answers "0:" + the new workReportCommentId (the app takes the id from the third character on),
	 * or "2" when the company has no such report.
	 */
	static String saveWorkReportComment(Store store, Map<String, String> params) throws Exception {
		JSONObject dto = new JSONObject(params.get("params"));
		JSONObject report = findReport(store, dto.getString("workReportId"), dto.getString("companyId"));
		if (report == null) {
			return "2";
		}
		JSONObject comment = new JSONObject();
		comment.put("workReportId", report.getLong("workReportId"));
		comment.put("companyId", report.getLong("companyId"));
		comment.put("createUserId", dto.getLong("userId"));
		comment.put("content", dto.getString("content"));
		comment.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comment.put("isReply", "1".equals(dto.optString("isReply")));
		comment.put("replyEntityId", dto.optLong("replyEntityId", 0));
		long id = store.add(COMMENTS, "workReportCommentId", comment);
		if (report.getString("auditUserId").equals(dto.getString("userId"))) {
			report.put("status", true);
		}
		return "0:" + id;
	}

	/**
	 * SOAP deleteWorkReportComment {"workReportCommentId":"57"}: answers "0", or "1" when there is
	 * no such comment.
	 */
	static String deleteWorkReportComment(Store store, Map<String, String> params) throws Exception {
		JSONObject dto = new JSONObject(params.get("params"));
		return store.remove(COMMENTS, "workReportCommentId", dto.getString("workReportCommentId")) == null ? "1" : "0";
	}

	/**
	 * GET workReport!getWorkReportList_: one page of the user's own reports or of those sent to the
	 * user, newest first.
	 */
	static String getWorkReportList(Store store, Map<String, String> params) throws Exception {
		boolean mine = "myWorkReport".equals(params.get("flag"));
		String userId = params.get("createUserId");
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (JSONObject report : store.list(REPORTS)) {
			if (report.getString("companyId").equals(params.get("companyId"))
					&& report.getString(mine ? "createUserId" : "auditUserId").equals(userId)) {
				reports.add(report);
			}
		}
		Collections.sort(reports, (a, b) -> {
			int byDate = b.optString("createDate").compareTo(a.optString("createDate"));
			return byDate != 0 ? byDate : Long.compare(b.optLong("workReportId", 0), a.optLong("workReportId", 0));
		});
		int start = Integer.parseInt(params.get("start"));
		int end = Math.min(reports.size(), start + Integer.parseInt(params.get("limit")));
		JSONObject answer = new JSONObject();
		if (start >= end) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		JSONArray list = new JSONArray();
		for (JSONObject report : reports.subList(start, end)) {
			JSONObject row = new JSONObject();
			row.put("workReportId", report.getLong("workReportId"));
			row.put("createUserName", mine ? "nobody" : userName(store, report.get("createUserId")));
			row.put("auditUserName", userName(store, report.get("auditUserId")));
			// yyyy-MM-dd'T'HH:mm:ss shown as yyyy-MM-dd HH:mm
			row.put("createDate", report.getString("createDate").replace('T', ' ').substring(0, 16));
			row.put("reportType", report.getInt("reportType"));
			row.put("status", report.getBoolean("status"));
			list.put(row);
		}
		answer.put("returnStatus", 0);
		answer.put("workReportList", list);
		return answer.toString();
	}

	/**
	 * GET workReport!editWorkReport_: flag add answers the auditors; detail and edit answer the report.
	 */
	static String editWorkReport(CrmServer server, Store store, Map<String, String> params) throws Exception {
		JSONObject answer = new JSONObject();
		if ("add".equals(params.get("flag"))) {
			JSONArray auditors = new JSONArray();
			for (JSONObject user : store.list("users")) {
				if (user.getString("companyId").equals(params.get("companyId"))
						&& !user.getString("userId").equals(params.get("userId"))) {
					JSONObject auditor = new JSONObject();
					auditor.put("auditUserId", user.getString("userId"));
					auditor.put("auditUserName", user.getString("firstName"));
					auditor.put("auditDept", user.getString("departmentName"));
					auditor.put("auditPosition", user.getString("posistion"));
					auditor.put("auditUserPortrait", portrait(server, user));
					auditors.put(auditor);
				}
			}
			answer.put("returnStatus", auditors.length() > 0 ? 0 : 1);
			answer.put("auditors", auditors);
			return answer.toString();
		}
		JSONObject report = findReport(store, params.get("workReportId"), params.get("companyId"));
		if (report == null) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		JSONObject creator = store.find("users", "userId", report.get("createUserId"));
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject comment : store.list(COMMENTS)) {
			if (comment.getString("workReportId").equals(report.getString("workReportId"))) {
				comments.add(comment);
			}
		}
		Collections.sort(comments, (a, b) -> Long.compare(b.optLong("workReportCommentId", 0),
				a.optLong("workReportCommentId", 0)));
		JSONArray commentDtos = new JSONArray();
		for (JSONObject comment : comments) {
			JSONObject commenter = store.find("users", "userId", comment.get("createUserId"));
			JSONObject dto = new JSONObject();
			dto.put("workReportCommentId", comment.getLong("workReportCommentId"));
			dto.put("workReportId", comment.getLong("workReportId"));
			dto.put("content", comment.getString("content"));
			dto.put("createUserId", comment.getLong("createUserId"));
			dto.put("createUserName", commenter == null ? "" : commenter.getString("firstName"));
			dto.put("createDate", comment.getString("createDate"));
			dto.put("isReply", comment.getBoolean("isReply"));
			dto.put("replyEntityId", comment.getLong("replyEntityId"));
			dto.put("portrait", portrait(server, commenter));
			commentDtos.put(dto);
		}
		JSONObject workReport = new JSONObject();
		for (String field : new String[] { "workReportId", "createUserId", "auditUserId", "reportType" }) {
			workReport.put(field, report.getLong(field));
		}
		for (String field : new String[] { "createDate", "editAddress", "workSummary", "nestPlan" }) {
			workReport.put(field, report.optString(field, ""));
		}
		answer.put("returnStatus", 0);
		answer.put("auditUserName", userName(store, report.get("auditUserId")));
		answer.put("createUserName", creator == null ? "" : creator.getString("firstName"));
		answer.put("createUserToux", portrait(server, creator));
		answer.put("isCommentDtos", commentDtos.length() > 0 ? "has data" : "no data");
		answer.put("commentDtos", commentDtos);
		answer.put("workReport", workReport);
		return answer.toString();
	}

	/** The company's report with that id, or null. */
	private static JSONObject findReport(Store store, String workReportId, String companyId) throws Exception {
		JSONObject report = store.find(REPORTS, "workReportId", workReportId);
		return report != null && report.getString("companyId").equals(companyId) ? report : null;
	}

	private static String userName(Store store, Object userId) throws Exception {
		JSONObject user = store.find("users", "userId", userId);
		return user == null ? "" : user.getString("firstName");
	}

	/** The user's portrait address, as LoginApi gives it (img_id=0 for none). */
	private static String portrait(CrmServer server, JSONObject user) throws Exception {
		return server.url("/image/user_portrait?img_id=" + (user == null ? 0 : user.getLong("portraitId")));
	}
}
