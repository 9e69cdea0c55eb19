/*
 * Wraps the work-report web calls and turns their results into maps that callers read by key, with
 * "errors" holding a Chinese message on failure or null on success. Save and delete go through the
 * SOAP-style transportCall helpers, whose numeric result codes 2, 3, 4 and 6 are mapped to
 * messages and any other code counts as success. The four parsers take a raw response string, such
 * as one from getNetworkData. Each first lets isHttpException catch bare code strings and then
 * reads a JSON body whose "returnStatus" of 0, 1 or 2 selects the data, "no data" or "server
 * error" outcome.
 */
package com.crm.service;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.Parameter;
import com.crm.model.WRComment;
import com.crm.model.WorkreportCommentDto;
import com.crm.model.WorkreportDto;
import com.crm.utils.HttpService;
import com.crm.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 工作报告信息业务处理服务类<br>
 * 这里添加工作报告业务的相关辅助操作<br>
 */
public class WorkreportService {
	
	/**
	 * 以POST方式提交参数并返回响应
	 * @param url
	 * @param paramsMap
	 * @param context
	 * @return
	 */
	public static String getNetworkData(String url, Map<String, String> paramsMap, Context context) {
		// One Parameter is built per map entry, so the POST fields follow HashMap key order, not
		// insertion order.
		List<Parameter> params = new ArrayList<Parameter>();
		Set<String> set = paramsMap.keySet();
		for (String string : set) {
			Parameter parameter = new Parameter();
			parameter.setName(string);
			parameter.setValue(paramsMap.get(string));
			params.add(parameter);
		}
		// The response is returned unchanged, including bare code strings such as "3" or "6",
		// which the parsers below recognise through isHttpException.
		String response = HttpService.httpPost(context, url, params);
		return response;
	}
	
	
	
	
	
	public static Map<String,Object> saveWorkreport(Context context, String parameters){
		// Presetting "errors" means the key exists even before a branch runs, so callers can test
		// it uniformly.
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("errors", null);

		// The call yields an int code; 2, 3, 4 and 6 are treated as failures and every other value
		// falls into the success branch.
		int result = WebService.transportCall(context,"urn:http.service.build.oa.torsadex.com","saveWorkReport","/oa-portlet/api/axis/Plugin_OA_WorkReportService",parameters);
		
		if (result==2) {
			map.put("errors", "服务器异常");
			//服务器异常
		}else if (result==6) {
			map.put("errors", "连接超时");
			//连接超时
		}else if (result==4) {
			map.put("errors", "连接错误");
			//连接错误
		}else if (result==3) {
			map.put("errors", "本地连接错误");
			//本地连接错误
		}else {
			map.put("errors", null);
			// For example a result of 1 gives errors null and success 1, so the raw code is handed
			// back for the caller to inspect.
			map.put("success",result);
		}
		return map;
	}
	
	
	
	
	
	public static Map<String,Object> saveWorkreportComment(Context context, String parameters,WorkreportCommentDto comment){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("errors", null);

		// This variant returns the code as a String, so the same failure codes are matched with
		// equals instead of ==.
		String result = WebService_.transportCall(context,"urn:http.service.build.oa.torsadex.com","saveWorkReportComment","/oa-portlet/api/axis/Plugin_OA_WorkReportCommentService",parameters);
		
		if (result.equals("2")) {
			map.put("errors", "服务器异常");
			//服务器异常
		}else if (result.equals("6")) {
			map.put("errors", "连接超时");
			//连接超时
		}else if (result.equals("4")) {
			map.put("errors", "连接错误");
			//连接错误
		}else if (result.equals("3")) {
			map.put("errors", "本地连接错误");
			//本地连接错误
		}else {
			map.put("errors", null);
			// 返回结果从第三个字符起为评论id
			String comentid= result.substring(2, result.length());
			// The id stays a string, and the original comment object is returned with it on
			// success only.
			map.put("id", comentid);
			map.put("comment", comment);
		}
		return map;
	}
	
	
	/**
	 * 获取网络数据 转换为 WorkreportDto集合 失败 有异常信息
	 * @param response
	 * @return
	 */
	public static Map<String,Object> getAdapterData(String response){
		Map<String,Object> map=new HashMap<String, Object>();
		List<WorkreportDto> list_=new ArrayList<WorkreportDto>();
		// When the response is a bare code string, isHttpException has already filled "errors" and
		// JSON parsing is skipped.
		if(!isHttpException(response, map)){
			JSONObject json;
			try {
				json = new JSONObject(response);
				Object returnStatus = json.get("returnStatus");
				// Comparing through toString makes a numeric 0 and a string "0" match alike.
				if(returnStatus.toString().equals("0")){
					JSONArray results = json.getJSONArray("workReportList");
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						WorkreportDto Workreport=new WorkreportDto();
						Workreport.setCreateUserName(result.getString("createUserName"));
						Workreport.setAuditUserName(result.getString("auditUserName"));
						// The integer id is turned into a String by concatenation, e.g. 42 becomes
						// "42".
						Workreport.setWorkReportId(result.getInt("workReportId")+"");
						Workreport.setCreateDateHour(result.getString("createDate"));
						// Type 0 is labelled 日报 and any other value 周报.
						if (result.getInt("reportType")==0) {
							Workreport.setReportType("日报");
						}else {
							Workreport.setReportType("周报");
						}
						Workreport.setStatus(result.getBoolean("status"));
						list_.add(Workreport);
					}
					// "list" is only put after the whole array parses; an exception on any element
					// discards the partial list and leaves only the error.
					map.put("list", list_);
					map.put("errors", null);
				}else if (returnStatus.toString().equals("1")) {
					map.put("errors", "没有数据");
				}else if (returnStatus.toString().equals("2")) {
					map.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				map.put("errors", "服务器异常");
			}
		}
		return map;
	}
	
	
	
	/**
	 * 获取新建工作报告提交数据 
	 * @param response
	 * @return
	 */
	public static Map<String,Object> getAddData(String response){
		Map<String,Object> map=new HashMap<String, Object>();
		List<Map<String ,String >> list=new ArrayList<Map<String ,String>>();
		if(!isHttpException(response, map)){
			JSONObject json;
			try {
				json = new JSONObject(response);
				Object returnStatus = json.get("returnStatus");
				if(returnStatus.toString().equals("0")){
					JSONArray auditors = json.getJSONArray("auditors");
					for (int i = 0; i < auditors.length(); i++) {
						JSONObject result = auditors.getJSONObject(i);
						Map<String ,String > mapAudit=new HashMap<String, String>();
						
						// The JSON camelCase fields are copied under snake_case keys, one flat map
						// per auditor.
						mapAudit.put("audit_user_id", result.getString("auditUserId"));
						mapAudit.put("audit_user_name", result.getString("auditUserName"));
						mapAudit.put("audit_dept_name", result.getString("auditDept"));
						mapAudit.put("audit_user_posistion", result.getString("auditPosition"));
						mapAudit.put("audit_user_portrait", result.getString("auditUserPortrait"));
						
						list.add(mapAudit);
					}
					map.put("auditors", list);
					map.put("errors", null);
				}else if (returnStatus.toString().equals("1")) {
					map.put("errors", "没有数据");
				}else if (returnStatus.toString().equals("2")) {
					map.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				map.put("errors", "服务器异常");
			}
		}
		return map;
	}
	
	
	/**
	 * 获取编辑工作报告 参数
	 * @param response
	 * @return
	 */
	public static Map<String,Object> getEditData(String response){
		Map<String,Object> map=new HashMap<String, Object>();
		if(!isHttpException(response, map)){
			JSONObject json;
			try {
				json = new JSONObject(response);
				Object returnStatus = json.get("returnStatus");
				if(returnStatus.toString().equals("0")){
					// The report fields come from the nested "workReport" object, while
					// auditUserName below is read from the top level of the response.
					JSONObject workReport = json.getJSONObject("workReport");
					WorkreportDto workreportDto=new WorkreportDto();
					workreportDto.setWorkReportId(workReport.getInt("workReportId")+"");
					String date = workReport.getString("createDate");
					// Only the part before "T" is kept, so "yyyy-MM-ddTHH:mm:ss" becomes
					// "yyyy-MM-dd"; with no "T" the index is -1, substring throws and the catch
					// reports a server error.
					int length = date.indexOf("T");
					date = date.substring(0, length);
					workreportDto.setCreateDate(date);
					workreportDto.setAuditUserId(workReport.getInt("auditUserId")+"");
					workreportDto.setAuditUserName(json.get("auditUserName").toString());
					// Unlike the list and detail parsers, the report type stays a numeric string
					// here, e.g. "0" rather than a label.
					workreportDto.setReportType(workReport.getInt("reportType")+"");
					workreportDto.setWorkSummary(workReport.getString("workSummary"));
					workreportDto.setNestPlan(workReport.getString("nestPlan"));
					workreportDto.setEditAddress(workReport.getString("editAddress"));
					
					
					map.put("workreportDto", workreportDto);
					map.put("errors", null);
				}else if (returnStatus.toString().equals("1")) {
					map.put("errors", "没有数据");
				}else if (returnStatus.toString().equals("2")) {
					map.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				map.put("errors", "服务器异常");
			}
		}
		return map;
	}
	
	/**
	 * 获取网络 数据 转化为WorkreportDto对象 失败有 异常信息
	 * @param response
	 * @return
	 */
	public static Map<String,Object> getDetailData(String response){
		Map<String,Object> map=new HashMap<String, Object>();
		if(!isHttpException(response, map)){
			JSONObject json;
			try {
				json = new JSONObject(response);
				Object returnStatus = json.get("returnStatus");
				if(returnStatus.toString().equals("0")){
					JSONObject workReport = json.getJSONObject("workReport");
					WorkreportDto workreportDto=new WorkreportDto();
					// "T" becomes a space, the last three characters are cut and dashes become
					// dots, so "yyyy-MM-ddTHH:mm:ss" ends as "yyyy.MM.dd HH:mm".
					String creatdate=workReport.getString("createDate").replace("T", " ");
					creatdate=creatdate.substring(0, creatdate.length()-3).replace("-", ".");
					workreportDto.setCreateDate(creatdate);
					workreportDto.setAuditUserName(json.get("auditUserName").toString());
					workreportDto.setCreateUserToux(json.get("createUserToux").toString());
					// The creator name is optional: a missing key gives an empty name instead of
					// failing the whole parse.
					try {
						workreportDto.setCreateUserName(json.get("createUserName").toString());
					} catch (Exception e) {
						workreportDto.setCreateUserName("");
					}
					
					if (workReport.getInt("reportType")==0) {
						workreportDto.setReportType("日报");
					}else {
						workreportDto.setReportType("周报");
					}
					workreportDto.setEditAddress(workReport.getString("editAddress"));
					workreportDto.setWorkSummary(workReport.getString("workSummary"));
					workreportDto.setNestPlan(workReport.getString("nestPlan"));
					workreportDto.setCreateUserId(workReport.getInt("createUserId")+"");
					// Comments are read only when the marker field says "has data"; otherwise, or
					// for an empty array, setComments is never called.
					if (json.get("isCommentDtos").toString().trim().equals("has data")) {
						JSONArray commentDtos = json.getJSONArray("commentDtos");
						if (commentDtos!=null&&commentDtos.length()>0) {
							List<WRComment> comments=new ArrayList<WRComment>();
							for (int i = 0; i < commentDtos.length(); i++) {
								JSONObject commentDto = commentDtos.getJSONObject(i);
								WRComment comment=new WRComment();
								comment.setContent(commentDto.getString("content"));
								// Ids are read as long, while the report's own ids above are
								// turned into strings.
								comment.setCreateUserId(commentDto.getLong("createUserId"));
								comment.setCreateUserName(commentDto.getString("createUserName"));
								comment.setCreateDate(commentDto.getString("createDate"));
								comment.setIsReply(commentDto.getBoolean("isReply"));
								comment.setReplyEntityId(commentDto.getLong("replyEntityId"));
								comment.setWorkReportCommentId(commentDto.getLong("workReportCommentId"));
								comment.setWorkReportId(commentDto.getLong("workReportId"));
								comment.setPortrait(commentDto.getString("portrait"));
								comments.add(comment);
							}
							workreportDto.setComments(comments);
						}
					}
					map.put("workreportDto", workreportDto);
					map.put("errors", null);
				}else if (returnStatus.toString().equals("1")) {
					map.put("errors", "没有数据");
				}else if (returnStatus.toString().equals("2")) {
					map.put("errors", "服务器异常");
				}
			} catch (Exception e) {
				map.put("errors", "服务器异常");
				// String.valueOf keeps the log call from receiving a null when the exception has
				// no message.
				Log.e("Exception", String.valueOf(e.getMessage()));
			}
		}
		return map;
	}
	
	
	
	
	
	/**
	 * 删除工作报告
	 * @param context
	 * @param parameters
	 * @return
	 */
	public static Map<String,Object> deleteWorkreport(Context context, String parameters){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("errors", null);

		// Same code-to-message mapping as saveWorkreport, but a success adds nothing beyond the
		// null error.
		int result = WebService.transportCall(context,"urn:http.service.build.oa.torsadex.com","deleteWorkReport","/oa-portlet/api/axis/Plugin_OA_WorkReportService",parameters);
		
		if (result==2) {
			map.put("errors", "服务器异常");
			//服务器异常
		}else if (result==6) {
			map.put("errors", "连接超时");
			//连接超时
		}else if (result==4) {
			map.put("errors", "连接错误");
			//连接错误
		}else if (result==3) {
			map.put("errors", "本地连接错误");
			//本地连接错误
		}else {
			map.put("errors", null);
		}
		return map;
	}
	
	
	/**
	 * 删除评论
	 * @param context
	 * @param parameters
	 * @param commentid
	 * @return
	 */
	public static Map<String,Object> deleteWorkreportComment(Context context, String parameters,TextView commentid){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("errors", null);

		int result = WebService.transportCall(context,"urn:http.service.build.oa.torsadex.com","deleteWorkReportComment","/oa-portlet/api/axis/Plugin_OA_WorkReportCommentService",parameters);
		
		if (result==2) {
			map.put("errors", "服务器异常");
			//服务器异常
		}else if (result==6) {
			map.put("errors", "连接超时");
			//连接超时
		}else if (result==4) {
			map.put("errors", "连接错误");
			//连接错误
		}else if (result==3) {
			map.put("errors", "本地连接错误");
			//本地连接错误
		}else {
			map.put("errors", null);
			// The TextView passed in is returned unchanged under "commentid" on success only.
			map.put("commentid", commentid);
		}
		return map;
	}
	
	
	/**
	 * 判断响应是否为网络错误码，是则把错误信息放入map
	 * @param response
	 * @param map
	 * @return
	 */
	public static boolean isHttpException(String response,Map<String,Object> map){
		boolean isHttpException=false;
		// The codes are compared as strings, so any JSON body falls through and returns false. "1"
		// is treated as "no data" rather than a connection fault, and these messages differ from
		// the transportCall mappings, e.g. "3" yields 没有网络连接 here but 本地连接错误 there.
		if(response.equals(String.valueOf(3))){
			map.put("errors", "没有网络连接");
			isHttpException=true;
		}else if (response.equals(String.valueOf(6))) {
			map.put("errors", "连接超时");
			isHttpException=true;
		}else if (response.equals(String.valueOf(4))) {
			map.put("errors", "连接失败");
			isHttpException=true;
		}else if (response.equals(String.valueOf(1))) {
			map.put("errors", "没有数据");
			isHttpException=true;
		}
		return isHttpException;
	}
}
