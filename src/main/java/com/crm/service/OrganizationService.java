/*
 * Turns JSON response strings from the organization endpoints into a map that the caller reads by
 * key. Both public methods take the same path. They pass the raw string to
 * WorkreportService.isHttpException first, then parse it and check "backstatus". They build lists
 * of DTOs and set "errors" to null on success or to a message otherwise. getUsers also fills
 * pinyin fields for each user, using one CharacterParser instance and getFirstLetter.
 */
package com.crm.service;

import com.crm.utils.CharacterParser;
import com.crm.json.JSONArray;
import com.crm.json.JSONObject;
import com.crm.model.DepartmentDto;
import com.crm.model.UserDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationService {

	/**
	 * 返回结果是json字符串的处理方法，异常的处理方法
	 * http接收有异常，json解析有异常
	 * 返回键值对错误信息*/
	public static Map<String,Object> getData(String val) {
		// The map gets an "errors" entry on every path except a backstatus other than "0", "1" or
		// "2", which leaves only the keys already put.
		Map<String,Object> map=new HashMap<String,Object>();
		//httpException的返回判定
		if(WorkreportService.isHttpException(val, map)){
			return map;
		}
		try {
			JSONObject json=new JSONObject(val);
			Object backstatus=json.get("backstatus");
			// Comparing with toString accepts backstatus as either a number or a string, since
			// both 0 and "0" print as "0".
			if(backstatus.toString().equals("0")){
				JSONArray users=json.getJSONArray("users");
				JSONArray departments=json.getJSONArray("departments");
				// An empty users array gives a null "users" value, not an empty list, so callers
				// must check for null.
				if(users!=null&&users.length()>0){
					List<UserDto> list=new ArrayList<UserDto>();
					for(int i=0;i<users.length();i++){
						JSONObject user=users.getJSONObject(i);
						String firstName=user.getString("firstName");
						String posistion=user.getString("posistion");
						String portrait=user.getString("portrait");
						String mobile=user.getString("mobile");
						int userId=user.getInt("userId");
						UserDto userDto=new UserDto();
						userDto.setFirstName(firstName);
						userDto.setPortrait(portrait);
						userDto.setMobile(mobile);
						userDto.setPosistion(posistion);
						userDto.setUserId(userId);
						list.add(userDto);
					}
					map.put("users", list);
				}else{
					map.put("users", null);
				}
				// Departments are handled independently of users, so one list can be null while
				// the other is filled.
				if(departments!=null&&departments.length()>0){
					List<DepartmentDto> list=new ArrayList<DepartmentDto>();
					for(int i=0;i<departments.length();i++){
						JSONObject department=departments.getJSONObject(i);
						int departmentId=department.getInt("departmentId");
						String departmentName=department.getString("departmentName");
						int userNum=department.getInt("userNum");
						DepartmentDto departmentDto=new DepartmentDto();
						departmentDto.setDepartmentId(departmentId);
						departmentDto.setName(departmentName);
						departmentDto.setStaffNumber(userNum);
						list.add(departmentDto);
					}
					map.put("departments", list);
				}else{
					map.put("departments", null);
				}
				map.put("errors", null);
			}else{
				if(backstatus.toString().equals("1")){
					map.put("errors", "没有数据");
				}else if(backstatus.toString().equals("2")){
					map.put("errors", "服务器异常");
				}
			}
		} catch (Exception e) {
			// A bad element in departments still leaves an already built "users" list in the map;
			// only "errors" changes to the server-exception message.
			map.put("errors", "服务器异常");
		}
		return map;
	}
	/**获取营业员数据*/
	public static Map<String,Object> getUsers(String val){
		CharacterParser characterParser = CharacterParser.getInstance();
		Map<String,Object> map=new HashMap<String,Object>();
		//httpException的返回判定
		if(WorkreportService.isHttpException(val, map)){
			return map;
		}
		try {
			JSONObject json=new JSONObject(val);
			Object backstatus=json.get("backstatus");
			if(backstatus.toString().equals("0")){
				JSONArray users=json.getJSONArray("users");
				if(users!=null&&users.length()>0){
					List<UserDto> list=new ArrayList<UserDto>();
					for(int i=0;i<users.length();i++){
						JSONObject user=users.getJSONObject(i);
						// The same UserDto setters take different keys here: operatorId, name,
						// roleName, departmentName and mobilePhone.
						int userId=user.getInt("operatorId");
						String firstName=user.getString("name");
						String posistion=user.getString("roleName");
						String departmentName=user.getString("departmentName");
						String mobile=user.getString("mobilePhone");
						UserDto userDto=new UserDto();
						userDto.setUserId(userId);
						userDto.setFirstName(firstName);
						userDto.setMobile(mobile);
						userDto.setPosistion(posistion);
						userDto.setDepartmentName(departmentName);
						userDto.setPinyinName(characterParser.getSelling(firstName));
						// The full spelling and its initials are both derived from firstName, so
						// they always describe the same name.
						userDto.setPinyinFirstLetter(getFirstLetter(characterParser,firstName));
						list.add(userDto);
					}
					map.put("users", list);
				}else{
					map.put("users", null);
				}
				map.put("errors", null);
			}else{
				if(backstatus.toString().equals("1")){
					map.put("errors", "没有数据");
				}else if(backstatus.toString().equals("2")){
					map.put("errors", "服务器异常");
				}
			}
		} catch (Exception e) {
			map.put("errors", "服务器异常");
		}
		return map;
	}
	/**根据用户姓名获得对应的名字的拼音首字母*/
	private static String getFirstLetter(CharacterParser characterParser,
			String firstName) {
		// Each character is converted on its own and only the first character of its spelling is
		// kept, so a three-character name yields a three-character string.
		int len = firstName.length();
		String strings = "";
		if (firstName != null) {
			for (int i = 0; i < len; i++) {
				String temp = characterParser.getSelling(firstName.substring(i, i + 1));
				strings += temp.substring(0, 1);
			}
			return strings;
		}else{
			return strings;
		}
	}

}
