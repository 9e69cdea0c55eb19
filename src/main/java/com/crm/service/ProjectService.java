/*
 * Parses JSON responses for a project list and for one project's details into maps keyed for the
 * caller, using "returnStatus" as the outcome flag. getAdapterData flattens each project into a
 * map of strings. getIntroData builds a ProjectDto and an optional list of investment records. It
 * normalises the yearly income through filterYearInCome and trims the schedule and the dates. Both
 * methods run WorkreportService.isHttpException before parsing and report failures through the
 * "errors" key.
 */
package com.crm.service;

import android.util.Log;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.InverstrecordDto;
import com.crm.model.ProjectDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectService {
	/**
	 * 查询项目
	 */
	public static Map<String, Object> getAdapterData(String json) {
		Map<String,Object> map=new HashMap<String,Object>();
		// The list is put into the map only on success, so a failure in any one project discards
		// the whole list.
		List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		String error;
		//httpException的返回判定
		if(WorkreportService.isHttpException(json, map)){
			return map;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			Object returnStatus = jsonobj.get("returnStatus");
			// The success path returns straight away; the status "1" and "2" branches and the
			// catch fall through to the final return.
			if(returnStatus.toString().equals("0")){//请求成功
				JSONArray jobj = jsonobj.getJSONArray("projects");
				for (int i = 0; i < jobj.length(); i++) {
					JSONObject job = jobj.getJSONObject(i);
					// Each entry copies the raw strings, renaming camelCase keys to the underscore
					// keys the caller reads.
					HashMap<String, String> _map = new HashMap<String, String>();
					_map.put("project_id", job.getString("projectId"));
					_map.put("project_name", job.getString("projectName"));
					_map.put("project_yearIncome", job.getString("projectYearIncome"));
					_map.put("project_closurePeriod", job.getString("projectClosurePeriod"));
					_map.put("project_investStartPoint", job.getString("projectInvestStartPoint"));
					_map.put("project_saleStatus", job.getString("projectSaleStatus"));
					list.add(_map);
				}
				map.put("list", list);
				error=null;
				map.put("errors", error);
				return map;
			}else{
				if(returnStatus.toString().equals("1")){
					error="没有数据";
					map.put("errors", error);
				}else if(returnStatus.toString().equals("2")){
					error="服务器异常";
					map.put("errors", error);
				}
			}
		}catch (Exception e) {
			error="服务器异常";
			map.put("errors", error);
		}
		return map;
	}
	/**
	 * 查询项目具体信息
	 */
	public static Map<String, Object> getIntroData(String ret) {
		Map<String,Object> map=new HashMap<String,Object>();
		String error;
		//httpException的返回判定
		if(WorkreportService.isHttpException(ret, map)){
			return map;
		}
		try {
			//返回状态和原因
			JSONObject jsonobj = new JSONObject(ret);
			Object returnStatus = jsonobj.get("returnStatus");
			if(returnStatus.toString().equals("0")){//请求成功
				//项目基本信息
				JSONObject jobj = jsonobj.getJSONObject("projectDto");
				ProjectDto projectDto=new ProjectDto();
				projectDto.setProjectName(jobj.getString("projectName"));
				String projectYearIncome = jobj.getString("projectYearIncome");
				// The income is parsed and printed again: "8.5%" becomes 8.5 and then "8.5", while
				// "8" becomes 8.0, "8.0" and then "8" after the trim below.
				double yearIncome = filterYearInCome(projectYearIncome);
				projectYearIncome = String.valueOf(yearIncome);
				if(projectYearIncome.endsWith(".0")){
					projectYearIncome = projectYearIncome.substring(0, projectYearIncome.lastIndexOf(".0"));
				}
				if(projectYearIncome.endsWith(".00")){
					projectYearIncome = projectYearIncome.substring(0, projectYearIncome.lastIndexOf(".00"));
				}
				projectDto.setProjectYearIncome(projectYearIncome);
				projectDto.setProjectClosurePeriod(jobj.getString("projectClosurePeriod"));
				projectDto.setProjectRepayType(jobj.getString("projectRepayType"));
				projectDto.setProjectStartDateYear(jobj.getString("projectStartDateYear"));
				projectDto.setProjectStartDateMonth(jobj.getString("projectStartDateMonth"));
				String schedule=jobj.getString("projectSchedule");
				// A schedule such as "45.6" is cut to "45"; an empty value or one containing "-"
				// is stored as "0".
				if(!schedule.equals("")&&!schedule.contains("-")){
					if(schedule.contains(".")){
					    int index=schedule.indexOf(".");
					    schedule=schedule.substring(0, index);
					}
				    projectDto.setProjectSchedule(schedule);
				}else{
					  projectDto.setProjectSchedule("0");
				}
				projectDto.setProjectDescription(jobj.getString("projectDescription"));
				map.put("projectDto", projectDto);
				//新的投资记录
				JSONArray inverstrecordDtos=null;
			    // A missing investment array is not treated as an error; it is logged and the
			    // details still succeed with a null listDto.
			    try {
			    	inverstrecordDtos=jsonobj.getJSONArray("inverstrecordDtos");
				} catch (Exception e) {
					Log.e("JSONException", e.toString());
					inverstrecordDtos=null;
				}
			    List<InverstrecordDto> listDto=null;
			    // An empty array also leaves listDto null, so callers cannot tell empty from
			    // absent.
			    if(inverstrecordDtos!=null&&inverstrecordDtos.length()>0){
			    	listDto=new ArrayList<InverstrecordDto>();
			    	for(int i=0;i<inverstrecordDtos.length();i++){
			    		JSONObject obj=inverstrecordDtos.getJSONObject(i);
			    		InverstrecordDto inverstrecordDto=new InverstrecordDto();
			    		inverstrecordDto.setCreateUserName(obj.getString("createUserName"));
			    		inverstrecordDto.setInvestAmountMoney(obj.getString("investAmountMoney"));
			    		String createDate=obj.getString("investDate");
			    		// Keeps the first ten characters of the date. A shorter value throws, and
			    		// the outer catch then sets "errors", although projectDto is already in
			    		// the map.
			    		inverstrecordDto.setInvestDate(createDate.substring(0, 10));
			    		listDto.add(inverstrecordDto);
			    	}
			    }
			    map.put("listDto", listDto);
				error=null;
				map.put("errors", error);
			}else if(returnStatus.toString().equals("1")){
					error="没有数据";
					map.put("errors", error);
			}else if(returnStatus.toString().equals("2")){
					error="服务器异常";
					map.put("errors", error);
			}
		}catch (Exception e) {
			// The whole-response catch logs the exception before reporting the server-exception
			// message.
			Log.e("JSONException", e.toString());
			error="服务器异常";
			map.put("errors", error);
		}
		return map;
	}
	
	/**
	 * 过滤年收益
	 */
	public static double filterYearInCome(String projectYearIncome){
		// Returns 0 for null or empty input.
		double im=0;
		if(projectYearIncome!=null&&!projectYearIncome.equals("")){
			// Digits with an optional trailing dot parse directly, so "12." gives 12.0.
			if(projectYearIncome.matches("[0-9]+[.]?")){
				im=Double.valueOf(projectYearIncome);
			}else{
				// Otherwise keeps the leading run of digits and dots and stops at the first other
				// character: "6.5%" gives 6.5, and "%6" keeps nothing and gives 0.
				char[] ca = projectYearIncome.toCharArray();
				StringBuffer sb=new StringBuffer("");
				for (char c : ca) {
					if(String.valueOf(c).matches("[0-9]+")||String.valueOf(c).matches("[.]?")){
						sb.append(String.valueOf(c));
						continue;
					}else{
						break;
					}
				}
				if(sb.length()>0){
					im = Double.valueOf(sb.toString());
				}
			}
		}
		return im;
	}
}
