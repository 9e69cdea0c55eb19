// Stand-in for the CRM server: the customers of the server stand-in (see CrmServer): the list
// with its saved views, and the SOAP save and delete. The customer forms (loadColumns) are
// EntityApi's, over the "columns" records of stubs/data/customers.json.
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tables (stubs/data/customers.json):
 * <pre>
 * "customers": {"customerId":1, "companyId":1, "ownerId":101 (the user in charge),
 *               "customerName":"华为技术", "mobile":"13900000001" ("" when none),
 *               and one field per form column (see the "columns" records with tableName
 *               CRM_Customer): level, industry, address, upCustomerId + upCustomerIdName,
 *               contactId + contactIdName (pk: the id and the name, as EntityApi keeps them)}
 * "customerViews": {"viewId":1, "viewName":"我的客户", "isDefault":true,
 *               "field":"ownerId", "value":"@userId"}: the saved list views ("filters"); a view
 *               keeps the customers whose field has the value ("@userId" = the caller), a view
 *               without a field keeps all of the company's.
 * </pre>
 * <b>GET /ymcrmapi/json/project-data/customer!getCustomerList</b>?companyId&amp;userId&amp;viewId&amp;tableName:
 * the company's customers in the view (viewId 0 = the default view), newest first:
 * {"returnStatus":0,"customers":[{"customerId","customerName","mobile"}],"filters":[{"viewId","viewName","isDefault"}]}.
 * <p>
 * SOAP /crm-portlet/api/axis/Plugin_CRM_CustomerService (results read by WebService.transportCall,
 * so the text is the status):
 * <ul>
 * <li>saveCustomer {"userId","companyId","customerId":"0"|"42","groupId","values":[{"name","value"}]}:
 * "0" saved (customerId "0" creates one owned by userId); "1" when the customer to edit is gone.</li>
 * <li>removeCustomer {"companyId","customerId":"42"}: "0" removed (with its social news, see
 * SocialApi); "1" when it is already gone.</li>
 * </ul>
 */
class CustomerApi {

	static final String END_POINT = "/crm-portlet/api/axis/Plugin_CRM_CustomerService";

	static void register(CrmServer server) {
		server.http("/ymcrmapi/json/project-data/customer!getCustomerList", CustomerApi::getCustomerList);
		server.soap(END_POINT, "saveCustomer", CustomerApi::saveCustomer);
		server.soap(END_POINT, "removeCustomer", CustomerApi::removeCustomer);
	}

	static String getCustomerList(Store store, Map<String, String> params) throws Exception {
		String companyId = params.get("companyId");
		String userId = params.get("userId");
		long viewId = EntityApi.parseLong(params.get("viewId"));
		JSONObject view = null;
		JSONArray filters = new JSONArray();
		for (JSONObject record : store.list("customerViews")) {
			JSONObject filter = new JSONObject();
			filter.put("viewId", record.getLong("viewId"));
			filter.put("viewName", record.getString("viewName"));
			filter.put("isDefault", record.optString("isDefault").equals("true"));
			filters.put(filter);
			if (viewId == 0 ? record.optString("isDefault").equals("true") : record.getLong("viewId") == viewId) {
				view = record;
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject customer : store.list("customers")) {
			if (!customer.optString("companyId").equals(companyId)) {
				continue;
			}
			if (view != null && view.has("field")) {
				String value = view.optString("value").equals("@userId") ? userId : view.optString("value");
				if (!customer.optString(view.optString("field")).equals(value)) {
					continue;
				}
			}
			found.add(0, customer);
		}
		JSONArray customers = new JSONArray();
		for (JSONObject customer : found) {
			JSONObject item = new JSONObject();
			item.put("customerId", customer.getLong("customerId"));
			item.put("customerName", customer.optString("customerName"));
			item.put("mobile", customer.optString("mobile"));
			customers.put(item);
		}
		JSONObject answer = new JSONObject();
		answer.put("returnStatus", 0);
		answer.put("customers", customers);
		answer.put("filters", filters);
		return answer.toString();
	}

	static String saveCustomer(Store store, Map<String, String> params) throws Exception {
		JSONObject save = new JSONObject(params.get("params"));
		long customerId = EntityApi.parseLong(save.optString("customerId"));
		JSONObject record;
		if (customerId > 0) {
			record = store.find("customers", "customerId", customerId);
			if (record == null || !record.optString("companyId").equals(save.optString("companyId"))) {
				return "1";
			}
		} else {
			record = new JSONObject();
			record.put("companyId", save.getLong("companyId"));
			record.put("ownerId", save.getLong("userId"));
		}
		EntityApi.applyValues(store, "CRM_Customer", record, save.getJSONArray("values"));
		if (customerId == 0) {
			store.add("customers", "customerId", record);
		}
		return "0";
	}

	static String removeCustomer(Store store, Map<String, String> params) throws Exception {
		JSONObject remove = new JSONObject(params.get("params"));
		JSONObject record = store.find("customers", "customerId", remove.optString("customerId"));
		if (record == null || !record.optString("companyId").equals(remove.optString("companyId"))) {
			return "1";
		}
		store.list("customers").remove(record);
		for (Iterator<JSONObject> news = store.list("news").iterator(); news.hasNext();) {
			JSONObject item = news.next();
			if (item.optString("module").equals("CRM_Customer")
					&& item.optString("moduleId").equals(record.optString("customerId"))) {
				news.remove();
				SocialApi.removeComments(store, item.optString("newsId"));
			}
		}
		return "0";
	}
}
