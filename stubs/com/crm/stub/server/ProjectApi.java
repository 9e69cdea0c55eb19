// Stand-in for the CRM server: the investment projects of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables (projects.json): "projects" {projectId, companyId, projectName, projectYearIncome ("8.5%"),
 * projectClosurePeriod, projectInvestStartPoint, projectSaleStatus (已售罄, 还款中, 投资中 or 即将开始),
 * projectRepayType, projectStartDateYear, projectStartDateMonth ("05-06"), projectSchedule
 * ("45.00", percent with a decimal point), projectDescription}; "investRecords" {projectId,
 * createUserName, investAmountMoney, investDate ("yyyy-MM-dd HH:mm:ss")}.
 * <ul>
 * <li>GET .../project!getProjectList_?start&amp;limit&amp;companyId: the company's projects by
 * projectId from row start: {"returnStatus":0,"projects":[{"projectId","projectName",
 * "projectYearIncome","projectClosurePeriod","projectInvestStartPoint","projectSaleStatus"}]};
 * {"returnStatus":1} when no row is left.</li>
 * <li>GET .../project!getProjectInfo_?projectId&amp;companyId: {"returnStatus":0,"projectDto":{...
 * the project's fields as strings},"inverstrecordDtos":[{"createUserName","investAmountMoney",
 * "investDate"}]}; {"returnStatus":1} for a project that is not the company's.</li>
 * </ul>
 */
class ProjectApi {

	static void register(CrmServer server) {
		server.http(UserApi.PATH + "project!getProjectList_", ProjectApi::getProjectList);
		server.http(UserApi.PATH + "project!getProjectInfo_", ProjectApi::getProjectInfo);
	}

	static String getProjectList(Store store, Map<String, String> params) {
		List<JSONObject> projects = new ArrayList<JSONObject>();
		for (JSONObject project : store.list("projects")) {
			if (project.optString("companyId").equals(params.get("companyId"))) {
				projects.add(project);
			}
		}
		projects.sort((a, b) -> Long.compare(a.optLong("projectId", 0), b.optLong("projectId", 0)));
		int start = Integer.parseInt(params.get("start"));
		int limit = Integer.parseInt(params.get("limit"));
		JSONArray rows = new JSONArray();
		for (int i = start; i < projects.size() && i < start + limit; i++) {
			JSONObject project = projects.get(i);
			JSONObject row = new JSONObject();
			for (String field : new String[] { "projectId", "projectName", "projectYearIncome", "projectClosurePeriod",
					"projectInvestStartPoint", "projectSaleStatus" }) {
				row.put(field, project.optString(field));
			}
			rows.put(row);
		}
		if (rows.length() == 0) {
			return new JSONObject().put("returnStatus", 1).toString();
		}
		return new JSONObject().put("returnStatus", 0).put("projects", rows).toString();
	}

	static String getProjectInfo(Store store, Map<String, String> params) {
		JSONObject project = store.find("projects", "projectId", params.get("projectId"));
		if (project == null || !project.optString("companyId").equals(params.get("companyId"))) {
			return new JSONObject().put("returnStatus", 1).toString();
		}
		JSONObject projectDto = new JSONObject();
		for (String field : new String[] { "projectName", "projectYearIncome", "projectClosurePeriod", "projectRepayType",
				"projectStartDateYear", "projectStartDateMonth", "projectSchedule", "projectDescription" }) {
			projectDto.put(field, project.optString(field));
		}
		JSONArray records = new JSONArray();
		for (JSONObject record : store.list("investRecords")) {
			if (record.optString("projectId").equals(project.optString("projectId"))) {
				records.put(new JSONObject().put("createUserName", record.optString("createUserName"))
						.put("investAmountMoney", record.optString("investAmountMoney"))
						.put("investDate", record.optString("investDate")));
			}
		}
		return new JSONObject().put("returnStatus", 0).put("projectDto", projectDto).put("inverstrecordDtos", records)
				.toString();
	}
}
