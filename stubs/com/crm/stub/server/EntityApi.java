// Stand-in for the CRM server: the dynamic entity forms (system-common/loadColumns) and the
// contacts, opportunities and contracts of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>GET /ymcrmapi/system-common/loadColumns</b>?entityId=..&amp;companyId=..&amp;tableName=CRM_X&amp;groupType=2|3
 * (any order), generic over the entity named by tableName:
 * <pre>
 * tableName        store table      id field
 * CRM_Customer     customers        customerId
 * CRM_Contact      contacts         contactId
 * CRM_Opportunity  opportunities    opportunityId
 * CRM_Contract     contracts        contractId
 * </pre>
 * The form is built from the "columns" table: one record per column, per tableName and groupType
 * (2 = detail, 3 = edit):
 * <pre>
 * {"tableName":"CRM_Contact","groupType":3,"groupName":"基本信息","groupIndex":1,
 *  "columnName":"chineseName","displayName":"姓名","formType":"text","verifyType":"not-null",
 *  "verifyTips":"","displayIndex":1}
 * </pre>
 * <ul>
 * <li>groupName/groupIndex: the group the column shows in and the group's displayIndex; columns
 * with the same groupName make one group.</li>
 * <li>formType: pk, date, select, integer, float, text, ...; verifyType: "", not-null, digit,
 * mobile, email, ... (as the app's DynamicEditEntity and ValidatorForm read them).</li>
 * <li>formType "select" also has "selects":[{"optionValue":"..","defaultSelected":true},...],
 * passed on as is; the record holds the chosen option text.</li>
 * <li>formType "pk" also has "pkTable" and "pkName": the store table of the entity it points to
 * and that entity's name field, e.g. "pkTable":"customers","pkName":"customerName" (its id field
 * is the columnName's, e.g. customerId, unless "pkId" names another, e.g. upContactId with
 * "pkId":"contactId"). The entity's record holds the id under columnName and the name under
 * columnName + "Name" (e.g. customerId 301, customerIdName "华东公司"); the form shows
 * "华东公司-301" (what the app splits on "-").</li>
 * <li>Every other column's value is the text of the entity record's field named columnName.</li>
 * </ul>
 * Each groupType 3 column needs the app id R.id.&lt;entity&gt;_&lt;columnName&gt; (and a pk also
 * &lt;entity&gt;_&lt;columnName&gt;Name), declared in res/values/ids_&lt;area&gt;.xml: the edit form reads
 * and checks its values by these names.
 * <p>
 * entityId 0 (a new record): every columnValue is "". entityId &gt; 0: the values of the record
 * with that id and the request's companyId, or {"returnStatus":1} when there is none. An unknown
 * tableName also gives 1. Answer: {"returnStatus":0,"values":[{"groupName","displayIndex",
 * "columns":[{columnName, displayName, formType, verifyType, verifyTips, displayIndex,
 * columnValue[, selects]}]}]}.
 * <p>
 * A save sends the form as "values":[{"name":columnName,"value":".."}] (FormFactory.getParameters;
 * a pk sends the id): {@link #applyValues} copies them into a record, pk names looked up.
 * <p>
 * Records: contacts {contactId, companyId, ownerId, chineseName, mobile, ...}, opportunities
 * {opportunityId, companyId, ownerId, topic, customerId, customerIdName, stage, amount, ...},
 * contracts {contractId, companyId, ownerId, customerChineseName, startDate, endDate, amount, ...}
 * (every field a string but the ids).
 * <ul>
 * <li>GET /ymcrmapi/json/project-data/contact!getContactList?companyId&amp;userId&amp;viewId&amp;tableName:
 * the user's contacts, {"returnStatus":0,"contacts":[{contactId, chineseName, mobile}]}.</li>
 * <li>GET /ymcrmapi/json/project-data/opportunity!getOpportunities?companyId&amp;userId&amp;viewId&amp;tableName:
 * the user's opportunities by stage (in the order of the stage column's options, stages without
 * one left out), {"return":0,"opportunityList":[{stage, totalAmount, "opportunityDtos":[{opportunityId,
 * companyId, topic, customerName, amount}]}]}.</li>
 * <li>GET /ymcrmapi/json/project-data/contract!getContractUserIdListA?companyId&amp;ownerId: the owner's
 * contracts, {"backstatus":0,"contracts":[{contractId, customerChineseName, startDate, endDate, amount}]}.</li>
 * <li>SOAP saveContact (Plugin_CRM_ContactService) and saveOpportunity (Plugin_CRM_OpportunityService):
 * {userId, companyId, contactId|opportunityId ("0" = new), groupId, values}; 0 saved (a new record
 * is owned by userId), 1 no such record.</li>
 * <li>SOAP removeOpportunity: {companyId, opportunityId}; 0 removed, 1 no such record.</li>
 * </ul>
 */
class EntityApi {

	/** tableName → {store table, id field}. */
	static final Map<String, String[]> ENTITIES = new HashMap<String, String[]>();
	static {
		ENTITIES.put("CRM_Customer", new String[] { "customers", "customerId" });
		ENTITIES.put("CRM_Contact", new String[] { "contacts", "contactId" });
		ENTITIES.put("CRM_Opportunity", new String[] { "opportunities", "opportunityId" });
		ENTITIES.put("CRM_Contract", new String[] { "contracts", "contractId" });
	}

	static void register(CrmServer server) {
		server.http("/ymcrmapi/system-common/loadColumns", EntityApi::loadColumns);
		server.http("/ymcrmapi/json/project-data/contact!getContactList", EntityApi::getContactList);
		server.http("/ymcrmapi/json/project-data/opportunity!getOpportunities", EntityApi::getOpportunities);
		server.http("/ymcrmapi/json/project-data/contract!getContractUserIdListA", EntityApi::getContracts);
		server.soap("/crm-portlet/api/axis/Plugin_CRM_ContactService", "saveContact",
				(store, params) -> save(store, "CRM_Contact", new JSONObject(params.get("params"))));
		server.soap("/crm-portlet/api/axis/Plugin_CRM_OpportunityService", "saveOpportunity",
				(store, params) -> save(store, "CRM_Opportunity", new JSONObject(params.get("params"))));
		server.soap("/crm-portlet/api/axis/Plugin_CRM_OpportunityService", "removeOpportunity",
				EntityApi::removeOpportunity);
	}

	static String getContactList(Store store, Map<String, String> params) {
		JSONArray contacts = new JSONArray();
		for (JSONObject record : owned(store, "contacts", params.get("companyId"), params.get("userId"))) {
			JSONObject contact = new JSONObject();
			contact.put("contactId", record.optLong("contactId", 0));
			contact.put("chineseName", record.optString("chineseName"));
			contact.put("mobile", record.optString("mobile"));
			contacts.put(contact);
		}
		JSONObject answer = new JSONObject();
		answer.put("returnStatus", 0);
		answer.put("contacts", contacts);
		return answer.toString();
	}

	static String getOpportunities(Store store, Map<String, String> params) throws Exception {
		List<String> stages = new ArrayList<String>();
		for (JSONObject column : store.list("columns")) {
			if (column.optString("tableName").equals("CRM_Opportunity") && column.optString("groupType").equals("3")
					&& column.optString("columnName").equals("stage") && column.has("selects")) {
				JSONArray options = column.getJSONArray("selects");
				for (int i = 0; i < options.length(); i++) {
					stages.add(options.getJSONObject(i).optString("optionValue"));
				}
			}
		}
		List<JSONObject> opportunities = owned(store, "opportunities", params.get("companyId"), params.get("userId"));
		for (JSONObject record : opportunities) {
			if (!stages.contains(record.optString("stage"))) {
				stages.add(record.optString("stage"));
			}
		}
		JSONArray opportunityList = new JSONArray();
		for (String stage : stages) {
			JSONArray dtos = new JSONArray();
			double totalAmount = 0;
			for (JSONObject record : opportunities) {
				if (record.optString("stage").equals(stage)) {
					double amount = parseDouble(record.optString("amount"));
					JSONObject dto = new JSONObject();
					dto.put("opportunityId", record.optLong("opportunityId", 0));
					dto.put("companyId", record.optLong("companyId", 0));
					dto.put("topic", record.optString("topic"));
					dto.put("customerName", record.optString("customerIdName"));
					dto.put("amount", amount);
					dtos.put(dto);
					totalAmount += amount;
				}
			}
			if (dtos.length() > 0) {
				JSONObject group = new JSONObject();
				group.put("stage", stage);
				group.put("totalAmount", totalAmount);
				group.put("opportunityDtos", dtos);
				opportunityList.put(group);
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("return", 0);
		answer.put("opportunityList", opportunityList);
		return answer.toString();
	}

	static String getContracts(Store store, Map<String, String> params) {
		JSONArray contracts = new JSONArray();
		for (JSONObject record : owned(store, "contracts", params.get("companyId"), params.get("ownerId"))) {
			JSONObject contract = new JSONObject();
			contract.put("contractId", record.optLong("contractId", 0));
			for (String key : new String[] { "customerChineseName", "startDate", "endDate", "amount" }) {
				contract.put(key, record.optString(key));
			}
			contracts.put(contract);
		}
		JSONObject answer = new JSONObject();
		answer.put("backstatus", 0);
		answer.put("contracts", contracts);
		return answer.toString();
	}

	/**
	 * saveContact / saveOpportunity: creates (id "0") or updates the record of the company.
	 */
	static String save(Store store, String tableName, JSONObject params) throws Exception {
		String[] entity = ENTITIES.get(tableName);
		long id = parseLong(params.optString(entity[1]));
		String companyId = params.optString("companyId");
		JSONObject record;
		if (id > 0) {
			record = store.find(entity[0], entity[1], id);
			if (record == null || !record.optString("companyId").equals(companyId)) {
				return "1";
			}
		} else {
			record = new JSONObject();
			record.put("companyId", parseLong(companyId));
			record.put("ownerId", parseLong(params.optString("userId")));
		}
		applyValues(store, tableName, record, params.getJSONArray("values"));
		if (id == 0) {
			store.add(entity[0], entity[1], record);
		}
		return "0";
	}

	static String removeOpportunity(Store store, Map<String, String> params) throws Exception {
		JSONObject request = new JSONObject(params.get("params"));
		JSONObject record = store.find("opportunities", "opportunityId", request.optString("opportunityId"));
		if (record == null || !record.optString("companyId").equals(request.optString("companyId"))) {
			return "1";
		}
		store.list("opportunities").remove(record);
		return "0";
	}

	/**
	 * The records of a table with the company and owner given.
	 */
	static List<JSONObject> owned(Store store, String table, String companyId, String ownerId) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : store.list(table)) {
			if (record.optString("companyId").equals(companyId) && record.optString("ownerId").equals(ownerId)) {
				records.add(record);
			}
		}
		return records;
	}

	static String loadColumns(Store store, Map<String, String> params) throws Exception {
		String tableName = params.get("tableName");
		String[] entity = ENTITIES.get(tableName);
		long entityId = parseLong(params.get("entityId"));
		JSONObject record = null;
		if (entity != null && entityId > 0) {
			record = store.find(entity[0], entity[1], entityId);
			if (record != null && !record.optString("companyId").equals(params.get("companyId"))) {
				record = null;
			}
		}
		JSONObject answer = new JSONObject();
		if (entity == null || (entityId > 0 && record == null)) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject column : store.list("columns")) {
			if (!column.optString("tableName").equals(tableName)
					|| !column.optString("groupType").equals(params.get("groupType"))) {
				continue;
			}
			String groupName = column.optString("groupName");
			JSONObject group = groups.get(groupName);
			if (group == null) {
				group = new JSONObject();
				group.put("groupName", groupName);
				group.put("displayIndex", column.optLong("groupIndex", 0));
				group.put("columns", new JSONArray());
				groups.put(groupName, group);
			}
			JSONObject field = new JSONObject();
			for (String key : new String[] { "columnName", "displayName", "formType", "verifyType", "verifyTips" }) {
				field.put(key, column.optString(key));
			}
			field.put("displayIndex", column.optLong("displayIndex", 0));
			field.put("columnValue", record == null ? "" : columnValue(column, record));
			if (column.has("selects")) {
				field.put("selects", column.getJSONArray("selects"));
			}
			group.getJSONArray("columns").put(field);
		}
		answer.put("returnStatus", 0);
		answer.put("values", new JSONArray(groups.values()));
		return answer.toString();
	}

	/**
	 * The text a form shows for a column of a record: "name-id" for a pk, else the field's text.
	 */
	static String columnValue(JSONObject column, JSONObject record) {
		String columnName = column.optString("columnName");
		String value = record.optString(columnName);
		if (column.optString("formType").equals("pk")) {
			return value.length() == 0 || value.equals("0") ? "" : record.optString(columnName + "Name") + "-" + value;
		}
		return value;
	}

	/**
	 * Copies a save's "values" ([{name, value}]) into the record; for a pk column of the edit form
	 * (groupType 3) of tableName, also columnName + "Name" from the entity it points to.
	 */
	static void applyValues(Store store, String tableName, JSONObject record, JSONArray values) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			JSONObject value = values.getJSONObject(i);
			String name = value.optString("name");
			String text = value.optString("value");
			record.put(name, text);
			for (JSONObject column : store.list("columns")) {
				if (column.optString("tableName").equals(tableName) && column.optString("groupType").equals("3")
						&& column.optString("columnName").equals(name) && column.optString("formType").equals("pk")) {
					JSONObject target = text.length() == 0 ? null
							: store.find(column.optString("pkTable"), column.optString("pkId", name), text);
					record.put(name + "Name", target == null ? "" : target.optString(column.optString("pkName")));
				}
			}
		}
	}

	static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
