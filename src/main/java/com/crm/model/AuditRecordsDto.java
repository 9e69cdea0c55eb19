/*
 * A mutable bean with one getter and setter per field and no other logic. String fields stay null
 * and the two ids stay 0 until a setter runs, so readers must handle unset values. Every date,
 * status and contract value is kept as plain text exactly as it was set.
 */
package com.crm.model;

/**
 * 审核履历
 * One approval record as the audit lists and the audit reminders show it.
 */
public class AuditRecordsDto {

	private long auditRecordsId;// 审核履历ID
	private long requestUserId;// 申请人ID
	private String auditSettingsName;// 审核设置名称
	private String createDate;// 申请日期
	private String requestUserName;// 申请人
	/**
	 * The status is free text; nothing here restricts it to the four listed values, so comparisons
	 * must match the exact spelling.
	 */
	private String auditStatus;// 审核状态：audit/noAudit/pass/refuse
	private String auditableUserName;// 审核人
	private String formType;// 表单类型
	/**
	 * The field and its accessors are spelled protrait, so any mapping by property name must use
	 * that spelling, not portrait.
	 */
	private String protrait;// 申请人头像
	private String content;// 内容
	private String entityName;// 实体名称
	/**
	 * Both contract dates are plain strings; no format or start-before-end order is checked here.
	 */
	private String contractStartDate;// 合同开始日期
	private String contractEndDate;// 合同结束日期
	private String customerMobile;// 客户手机
	private String customerWork;// 客户工作

	/**
	 * The ids are primitive longs, so an id that was never set reads as 0 rather than null.
	 */
	public long getAuditRecordsId() {
		return auditRecordsId;
	}

	public void setAuditRecordsId(long auditRecordsId) {
		this.auditRecordsId = auditRecordsId;
	}

	public long getRequestUserId() {
		return requestUserId;
	}

	public void setRequestUserId(long requestUserId) {
		this.requestUserId = requestUserId;
	}

	public String getAuditSettingsName() {
		return auditSettingsName;
	}

	public void setAuditSettingsName(String auditSettingsName) {
		this.auditSettingsName = auditSettingsName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRequestUserName() {
		return requestUserName;
	}

	public void setRequestUserName(String requestUserName) {
		this.requestUserName = requestUserName;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getAuditableUserName() {
		return auditableUserName;
	}

	public void setAuditableUserName(String auditableUserName) {
		this.auditableUserName = auditableUserName;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getProtrait() {
		return protrait;
	}

	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getContractStartDate() {
		return contractStartDate;
	}

	public void setContractStartDate(String contractStartDate) {
		this.contractStartDate = contractStartDate;
	}

	public String getContractEndDate() {
		return contractEndDate;
	}

	public void setContractEndDate(String contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public String getCustomerWork() {
		return customerWork;
	}

	public void setCustomerWork(String customerWork) {
		this.customerWork = customerWork;
	}

}
