/*
 * Turns server reply strings into maps that callers read by the keys list, errors and success, and
 * sends audit data to a web service. Each parser builds a fresh HashMap and first passes the raw
 * reply to WorkreportService.isHttpException. It then reads returnStatus: 0 fills list with parsed
 * objects and sets errors to null, 1 and 2 set an error message, and any parse failure also sets
 * the server-error message. saveAudit instead calls WebService.transportCall and maps its integer
 * result to a message. Every method is static, and no state is shared between calls.
 */
package com.crm.service;

import android.content.Context;
import android.util.Log;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.AuditRecordsDto;
import com.crm.model.ColumnDto;
import com.crm.model.Parameter;
import com.crm.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditService {

	/**
	 * 获取新增履历数据
	 * 
	 * @param httpString
	 * @return
	 */
	public static Map<String, Object> getAdapterData(String httpString) {
		// A returnStatus other than 0, 1 or 2 adds neither list nor errors to the map. Callers
		// should therefore treat success as errors being present and null with list set.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		List<AuditRecordsDto> dtos = new ArrayList<AuditRecordsDto>();
		// Parsing is skipped when isHttpException returns true; the map then holds only whatever
		// that call put into it.
		if (!WorkreportService.isHttpException(httpString, returnMap)) {
			try {
				JSONObject jsonObject = new JSONObject(httpString);
				Object returnStatus = jsonObject.get("returnStatus");
				if (returnStatus.toString().equals("0")) {
					JSONArray dtoArray = jsonObject
							.getJSONArray("auditRecordsDtos");
					// Each entry must supply all nine keys. If any field cannot be read, the
					// exception discards the partly built list and errors becomes the server-error
					// message, so two good entries followed by one bad entry yield no list at all.
					for (int i = 0; i < dtoArray.length(); i++) {
						JSONObject dj = dtoArray.getJSONObject(i);
						AuditRecordsDto dto = new AuditRecordsDto();
						dto.setAuditRecordsId(dj.getLong("auditRecordsId"));
						dto.setAuditSettingsName(dj.getString("auditSettingsName"));
						dto.setCreateDate(dj.getString("createDate"));
						dto.setRequestUserName(dj.getString("requestUserName"));
						dto.setAuditStatus(dj.getString("auditStatus"));
						dto.setAuditableUserName(dj.getString("auditableUserName"));
						dto.setFormType(dj.getString("formType"));
						dto.setRequestUserId(dj.getLong("requestUserId"));
						dto.setProtrait(dj.getString("protrait"));
						dtos.add(dto);
					}
					returnMap.put("list", dtos);
					returnMap.put("errors", null);
				} else if (returnStatus.toString().equals("1")) {
					// Status 1 sets errors to 没有数据 (no data) and adds no list key, so callers get
					// no empty list to read.
					returnMap.put("errors", "没有数据");
				} else if (returnStatus.toString().equals("2")) {
					returnMap.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				// Only this parser logs the exception before reporting it.
				Log.e("JSONException", e.toString());
				returnMap.put("errors", "服务器异常");
			}
		}
		return returnMap;
	}

	/**
	 * 获取审核履历数据
	 * 
	 * @param httpString
	 * @return
	 */
	public static Map<String, Object> getAdapterData_(String httpString) {
		// Follows the same flow as getAdapterData. It reads content and entity fields that depend
		// on the form type, where getAdapterData reads the auditable user name, request user id
		// and portrait, and it does not log failures.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		List<AuditRecordsDto> dtos = new ArrayList<AuditRecordsDto>();
		if (!WorkreportService.isHttpException(httpString, returnMap)) {
			try {
				JSONObject jsonObject = new JSONObject(httpString);
				Object returnStatus = jsonObject.get("returnStatus");
				if (returnStatus.toString().equals("0")) {
					JSONArray dtoArray = jsonObject
							.getJSONArray("auditRecordsDtos");
					for (int i = 0; i < dtoArray.length(); i++) {
						JSONObject dj = dtoArray.getJSONObject(i);
						AuditRecordsDto dto = new AuditRecordsDto();
						dto.setAuditRecordsId(dj.getLong("auditRecordsId"));
						dto.setAuditSettingsName(dj
								.getString("auditSettingsName"));
						dto.setCreateDate(dj.getString("createDate"));
						dto.setRequestUserName(dj.getString("requestUserName"));
						dto.setAuditStatus(dj.getString("auditStatus"));
						dto.setContent(dj.getString("content"));
						String formType = dj.getString("formType");
						dto.setFormType(formType);
						// formType decides which extra keys are read: 合同 (contract) adds the
						// contract start and end dates, 客户 (customer) adds the customer mobile and
						// work, and any other value reads entityName alone. entityName is required
						// in every branch.
						if (formType.equals("合同")) {
							dto.setEntityName(dj.getString("entityName"));
							dto.setContractStartDate(dj.getString("contractStartDate"));
							dto.setContractEndDate(dj.getString("contractEndDate"));
						} else if (formType.equals("客户")) {
							dto.setEntityName(dj.getString("entityName"));dto.setCustomerMobile(dj.getString("customerMobile"));
							dto.setCustomerWork(dj.getString("customerWork"));
						}else{
							dto.setEntityName(dj.getString("entityName"));
						}
						
						dtos.add(dto);
					}
					returnMap.put("list", dtos);
					returnMap.put("errors", null);
				} else if (returnStatus.toString().equals("1")) {
					returnMap.put("errors", "没有数据");
				} else if (returnStatus.toString().equals("2")) {
					returnMap.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				returnMap.put("errors", "服务器异常");
			}
		}
		return returnMap;
	}

	/**
	 * 获取审核表单类型数据
	 * 
	 * @param httpString
	 * @return
	 */
	public static Map<String, Object> getFormLIst(String httpString) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (!WorkreportService.isHttpException(httpString, returnMap)) {
			try {
				JSONObject jsonObject = new JSONObject(httpString);
				Object returnStatus = jsonObject.get("returnStatus");
				if (returnStatus.toString().equals("0")) {
					JSONArray dtoArray = jsonObject.getJSONArray("forms");
					for (int i = 0; i < dtoArray.length(); i++) {
						JSONObject dj = dtoArray.getJSONObject(i);
						Parameter parameter = new Parameter();
						parameter.setName(dj.getString("title"));
						// formId is read as a long and stored as its decimal text, so an id of 12
						// becomes the value "12", paired with the form title as the name.
						parameter.setValue(String.valueOf(dj.getLong("formId")));
						parameters.add(parameter);
					}
					returnMap.put("list", parameters);
					returnMap.put("errors", null);
				} else if (returnStatus.toString().equals("1")) {
					returnMap.put("errors", "没有数据");
				} else if (returnStatus.toString().equals("2")) {
					returnMap.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				returnMap.put("errors", "服务器异常");
			}
		}
		return returnMap;
	}

	/**
	 * 获取审核设置类型数据
	 * 
	 * @param httpString
	 * @return
	 */
	public static Map<String, Object> getAuditSettingsLIst(String httpString) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (!WorkreportService.isHttpException(httpString, returnMap)) {
			try {
				JSONObject jsonObject = new JSONObject(httpString);
				Object returnStatus = jsonObject.get("returnStatus");
				if (returnStatus.toString().equals("0")) {
					JSONArray dtoArray = jsonObject
							.getJSONArray("auditSettings");
					for (int i = 0; i < dtoArray.length(); i++) {
						JSONObject dj = dtoArray.getJSONObject(i);
						Parameter parameter = new Parameter();
						parameter.setName(dj.getString("auditPathName"));
						// Uses the same pairing as the form list: auditPathName becomes the name,
						// and auditSettingsId, read as a long, becomes decimal text.
						parameter.setValue(String.valueOf(dj
								.getLong("auditSettingsId")));
						parameters.add(parameter);
					}
					returnMap.put("list", parameters);
					returnMap.put("errors", null);
				} else if (returnStatus.toString().equals("1")) {
					returnMap.put("errors", "没有数据");
				} else if (returnStatus.toString().equals("2")) {
					returnMap.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				returnMap.put("errors", "服务器异常");
			}
		}
		return returnMap;
	}

	/**
	 * 获取审核表单值数据
	 * 
	 * @param httpString
	 * @return
	 */
	public static Map<String, Object> getFormValue(String httpString) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		List<ColumnDto> dtos = new ArrayList<ColumnDto>();
		if (!WorkreportService.isHttpException(httpString, returnMap)) {
			try {
				JSONObject jsonObject = new JSONObject(httpString);
				Object returnStatus = jsonObject.get("returnStatus");
				if (returnStatus.toString().equals("0")) {
					JSONArray dtoArray = jsonObject.getJSONArray("columnDtos");
					for (int i = 0; i < dtoArray.length(); i++) {
						JSONObject dj = dtoArray.getJSONObject(i);
						ColumnDto dto = new ColumnDto();
						dto.setColumnName(dj.getString("columnName"));
						// displayIndex is read as an int and stored as given; this method does not
						// sort the columns by it.
						dto.setDisplayIndex(dj.getInt("displayIndex"));
						dto.setDisplayName(dj.getString("displayName"));
						dto.setVerifyType(dj.getString("verifyType"));
						dto.setVerifyTips(dj.getString("verifyTips"));
						String formType = dj.getString("formType");
						dto.setFormType(formType);
						// 若formType = select,就要加入options选项数据
						if (formType.equals("select")) {
							JSONArray array = dj.getJSONArray("options");
							List<String> options = new ArrayList<String>();
							for (int j = 0; j < array.length(); j++) {
								options.add(array.getString(j));
							}
							dto.setOptions(options);
						} else {
							// Columns that are not select get a null options list rather than an
							// empty one, so readers must check for null.
							dto.setOptions(null);
						}
						dtos.add(dto);
					}
					returnMap.put("list", dtos);
					returnMap.put("errors", null);
				} else if (returnStatus.toString().equals("1")) {
					returnMap.put("errors", "没有数据");
				} else if (returnStatus.toString().equals("2")) {
					returnMap.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				returnMap.put("errors", "服务器异常");
			}
		}
		return returnMap;
	}

	/**
	 * 保存审核数据
	 * 
	 * @param context
	 * @param parameter
	 *            存放向服务器传递的审核字符串数据
	 * @return
	 */
	public static Map<String, Object> saveAudit(Context context,
			String parameter) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		String targetNameSpace = "urn:http.service.crm.vendor.example";
		String targetOperation = "saveAudit";

		// Only the integer code returned by transportCall is inspected here; no reply body is
		// parsed.
		int code = WebService.transportCall(context, targetNameSpace,
				targetOperation,
				"/crm-portlet/api/axis/Plugin_CRM_AuditRecordsService",
				parameter);

		// For example, code 6 puts 连接超时 (connection timeout) into errors, while code 0 or any
		// other unlisted value sets errors to null and stores the code itself under success.
		if (code == 2) {
			returnMap.put("errors", "服务器异常");
		} else if (code == 6) {
			returnMap.put("errors", "连接超时");
		} else if (code == 4) {
			returnMap.put("errors", "连接错误");
		} else if (code == 3) {
			returnMap.put("errors", "本地连接错误");
		} else {
			returnMap.put("errors", null);
			returnMap.put("success", code);
		}
		return returnMap;
	}
	
	/**
	 * Returns the headPortrait value as text when returnStatus is 0. Any other status, or a reply
	 * that fails to parse, falls through to the empty-string return, because the catch swallows
	 * the exception.
	 */
	public static String getHeadPortrait(String httpString) {
		try {
			JSONObject jsonObject = new JSONObject(httpString);
			Object returnStatus = jsonObject.get("returnStatus");
			if (returnStatus.toString().equals("0")) {
					Object headPortrait =  jsonObject.get("headPortrait");
					return headPortrait.toString();	
			} 
		} catch (Exception e) {
		}
		return "";
		
	}
}
