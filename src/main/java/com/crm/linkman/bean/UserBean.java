/*
 * Plain holder for one row of the local contact table, which UserDao fills and saves column by
 * column. userId is that table's primary key, so saving a bean with an existing id replaces the
 * row.
 */
package com.crm.linkman.bean;

/**
 * 本地联系人（UserDao的User表）
 */
public class UserBean {
	/** 环信用户名，即CRM的用户id */
	private String userId;
	private String nickName;
	private String avatar;
	/** 昵称拼音首字母，A-Z或# */
	private String header;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
