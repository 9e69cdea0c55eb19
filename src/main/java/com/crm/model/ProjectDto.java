/*
 * Carries one project's details as eleven text fields, each with a getter and setter and no other
 * logic. Values are stored exactly as given, so fields named for income, periods and dates stay
 * strings and are never parsed here.
 */
package com.crm.model;

public class ProjectDto {
	/**
	 * Every field is a String, the id included, so an instance whose fields were never set returns
	 * null for all of them rather than zero.
	 */
	private String projectId;
	private String projectName;
	private String projectYearIncome;
	private String projectClosurePeriod;
	private String projectInvestStartPoint;
	private String projectSaleStatus;
	private String projectRepayType;
	/**
	 * The start year and start month are kept as separate strings. Nothing here combines or checks
	 * them, so a caller that joins them must handle either one being null.
	 */
	private String projectStartDateYear;
	private String projectStartDateMonth;
	private String projectSchedule;
	private String projectDescription;
	
	
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectYearIncome() {
		return projectYearIncome;
	}
	public void setProjectYearIncome(String projectYearIncome) {
		this.projectYearIncome = projectYearIncome;
	}
	public String getProjectClosurePeriod() {
		return projectClosurePeriod;
	}
	public void setProjectClosurePeriod(String projectClosurePeriod) {
		this.projectClosurePeriod = projectClosurePeriod;
	}
	public String getProjectInvestStartPoint() {
		return projectInvestStartPoint;
	}
	public void setProjectInvestStartPoint(String projectInvestStartPoint) {
		this.projectInvestStartPoint = projectInvestStartPoint;
	}
	public String getProjectSaleStatus() {
		return projectSaleStatus;
	}
	public void setProjectSaleStatus(String projectSaleStatus) {
		this.projectSaleStatus = projectSaleStatus;
	}
	public String getProjectRepayType() {
		return projectRepayType;
	}
	public void setProjectRepayType(String projectRepayType) {
		this.projectRepayType = projectRepayType;
	}
	public String getProjectStartDateYear() {
		return projectStartDateYear;
	}
	public void setProjectStartDateYear(String projectStartDateYear) {
		this.projectStartDateYear = projectStartDateYear;
	}
	public String getProjectStartDateMonth() {
		return projectStartDateMonth;
	}
	public void setProjectStartDateMonth(String projectStartDateMonth) {
		this.projectStartDateMonth = projectStartDateMonth;
	}
	public String getProjectSchedule() {
		return projectSchedule;
	}
	public void setProjectSchedule(String projectSchedule) {
		this.projectSchedule = projectSchedule;
	}
	/**
	 * The description, like every other field, is stored without trimming and without any length
	 * limit.
	 */
	public String getProjectDescription() {
		return projectDescription;
	}
	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
	}
	
	
	
}
