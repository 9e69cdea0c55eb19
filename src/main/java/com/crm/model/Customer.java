/*
 * Bean holding a customer's id, name and mobile number; it has no logic, and customerId reads 0
 * until it is set.
 */
package com.crm.model;

/**
 * 客户
 * A row of the customer list.
 */
public class Customer {

	private long customerId;// 客户ID
	private String name;// 客户名称
	private String mobile;// 手机

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
