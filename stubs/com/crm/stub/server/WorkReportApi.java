// Stand-in for the CRM server: work reports (Plugin_OA_WorkReportService) of the server
// stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * SOAP saveWorkReport at /oa-portlet/api/axis/Plugin_OA_WorkReportService. The params JSON is
 * the app's WorkreportDto: workReportId ("0" = new), companyId, groupId, createUserId,
 * workSummary, nestPlan, auditUserId, reportType ("0" day, "1" week), editAddress (strings).
 * A new report is added to table "workreports" with the next workReportId, createDate
 * (yyyy-MM-dd'T'HH:mm:ss) and status false (not yet replied); an existing one gets the new
 * texts, auditor and type. Answers "0", or "1" when the report to edit does not exist.
 */
class WorkReportApi {

	static final String WORK_REPORT_SERVICE = "/oa-portlet/api/axis/Plugin_OA_WorkReportService";

	static void register(CrmServer server) {
		server.soap(WORK_REPORT_SERVICE, "saveWorkReport", WorkReportApi::saveWorkReport);
	}

	static String saveWorkReport(Store store, Map<String, String> params) throws Exception {
		JSONObject dto = new JSONObject(params.get("params"));
		JSONObject report = new JSONObject();
		report.put("workSummary", dto.getString("workSummary"));
		report.put("nestPlan", dto.getString("nestPlan"));
		report.put("auditUserId", dto.getLong("auditUserId"));
		report.put("reportType", dto.getInt("reportType"));
		report.put("editAddress", dto.optString("editAddress"));
		long workReportId = dto.getLong("workReportId");
		if (workReportId > 0) {
			return store.update("workreports", "workReportId", workReportId, report) == null ? "1" : "0";
		}
		report.put("companyId", dto.getLong("companyId"));
		report.put("groupId", dto.getLong("groupId"));
		report.put("createUserId", dto.getLong("createUserId"));
		report.put("createDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		report.put("status", false);
		store.add("workreports", "workReportId", report);
		return "0";
	}
}
