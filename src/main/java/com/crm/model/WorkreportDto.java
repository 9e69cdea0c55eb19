/*
 * One bean serves the report list, the report detail and the edit and save form, so some fields
 * matter only in some of those uses, such as createDateHour for the list. All ids are text, status
 * is a primitive boolean, and comments is a list of WRComment held by reference.
 */
package com.crm.model;

import java.util.List;

/**
 * 工作报告
 * Every getter becomes a key of the saveWorkReport JSON. reportType is "日报"/"周报" in the list and the
 * detail, "0"/"1" in the edit form and the save.
 */
public class WorkreportDto {

	private String workReportId;// 工作报告ID
	private String companyId;// 公司ID
	private String groupId;// 组ID
	private String createUserId;// 创建人ID
	private String createUserName;// 创建人
	private String auditUserId;// 审核人ID
	private String auditUserName;// 审核人
	private String createDate;// 创建日期
	private String createDateHour;// 创建时间（列表）
	/**
	 * Because this holds labels in one use and codes in another, compare it only against the form
	 * the current screen loaded.
	 */
	private String reportType;// 报告类型
	private String workSummary;// 工作总结
	/**
	 * The accessors keep the spelling nestPlan, so that is also the key name in the saved JSON.
	 */
	private String nestPlan;// 工作计划
	private String editAddress;// 填写地址
	/**
	 * The accessors keep the name createUserToux, so that is its key in the saved JSON too.
	 */
	private String createUserToux;// 创建人头像
	/**
	 * This is primitive, so a report that was never set reads as not approved.
	 */
	private boolean status;// 是否已批复
	/**
	 * This also has a getter, so by the rule above it becomes a key of the saved JSON too, holding
	 * the nested WRComment values.
	 */
	private List<WRComment> comments;// 评论

	public String getWorkReportId() {
		return workReportId;
	}

	public void setWorkReportId(String workReportId) {
		this.workReportId = workReportId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getAuditUserId() {
		return auditUserId;
	}

	public void setAuditUserId(String auditUserId) {
		this.auditUserId = auditUserId;
	}

	public String getAuditUserName() {
		return auditUserName;
	}

	public void setAuditUserName(String auditUserName) {
		this.auditUserName = auditUserName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDateHour() {
		return createDateHour;
	}

	public void setCreateDateHour(String createDateHour) {
		this.createDateHour = createDateHour;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getWorkSummary() {
		return workSummary;
	}

	public void setWorkSummary(String workSummary) {
		this.workSummary = workSummary;
	}

	public String getNestPlan() {
		return nestPlan;
	}

	public void setNestPlan(String nestPlan) {
		this.nestPlan = nestPlan;
	}

	public String getEditAddress() {
		return editAddress;
	}

	public void setEditAddress(String editAddress) {
		this.editAddress = editAddress;
	}

	public String getCreateUserToux() {
		return createUserToux;
	}

	public void setCreateUserToux(String createUserToux) {
		this.createUserToux = createUserToux;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public List<WRComment> getComments() {
		return comments;
	}

	public void setComments(List<WRComment> comments) {
		this.comments = comments;
	}

}
