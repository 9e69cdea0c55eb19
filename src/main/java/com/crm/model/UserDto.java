/*
 * Bean for a person in the organisation tree. Alongside name, portrait, mobile, position and
 * department, it holds two pinyin forms of the name. Nothing here derives those from firstName, so
 * whoever fills the bean must keep them in step.
 */
package com.crm.model;

/**
 * 组织架构中的用户
 */
public class UserDto {

	/**
	 * The id is a primitive int, so an unset user reads as 0.
	 */
	private int userId;// 用户ID
	private String firstName;// 姓名
	private String portrait;// 头像
	private String mobile;// 手机
	/**
	 * The field and its accessors are spelled posistion, so any mapping by property name must use
	 * that spelling.
	 */
	private String posistion;// 职位
	private String departmentName;// 部门名称
	private String pinyinName;// 姓名拼音
	/**
	 * The first letter is held as a String, not a char, so it may be empty or null.
	 */
	private String pinyinFirstLetter;// 姓名拼音首字母

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPosistion() {
		return posistion;
	}

	public void setPosistion(String posistion) {
		this.posistion = posistion;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public String getPinyinFirstLetter() {
		return pinyinFirstLetter;
	}

	public void setPinyinFirstLetter(String pinyinFirstLetter) {
		this.pinyinFirstLetter = pinyinFirstLetter;
	}

}
