/*
 * Bean for one approval form field, with getters and setters only. displayIndex orders the fields
 * and options carries the drop-down choices.
 */
package com.crm.model;

import java.util.List;

/**
 * 审核表单字段
 * One field of an approval form; options is filled only for formType "select".
 */
public class ColumnDto {

	private String columnName;// 字段名
	/**
	 * This is a primitive int, so a field whose order was never set reads as 0.
	 */
	private int displayIndex;// 显示顺序
	private String displayName;// 显示名称
	private String verifyType;// 校验类型
	private String verifyTips;// 校验提示
	private String formType;// 表单类型
	/**
	 * The setter stores the caller's list itself, not a copy, and the field stays null until it is
	 * set.
	 */
	private List<String> options;// 下拉选项

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getVerifyTips() {
		return verifyTips;
	}

	public void setVerifyTips(String verifyTips) {
		this.verifyTips = verifyTips;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

}
