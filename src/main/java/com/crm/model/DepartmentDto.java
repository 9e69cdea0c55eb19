/*
 * Bean for a department: its id, its name and its head count, all set and read through plain
 * accessors.
 */
package com.crm.model;

/**
 * 部门
 */
public class DepartmentDto {

	private int departmentId;// 部门ID
	private String name;// 部门名称
	/**
	 * The count is stored as given; nothing here derives it from any list of users.
	 */
	private int staffNumber;// 部门人数

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStaffNumber() {
		return staffNumber;
	}

	public void setStaffNumber(int staffNumber) {
		this.staffNumber = staffNumber;
	}

}
