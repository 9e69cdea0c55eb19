/*
 * Bean for one stored reminder. Every field is text, including the ids and the read flag, so
 * readers compare isRead as a string and must parse createDate themselves.
 */
package com.crm.model;

/**
 * 推送提醒
 * One push reminder as SQliteUtil stores it; isRead is "no" until the reminder is read.
 */
public class EntityRemind {

	private String entityId;// 实体ID
	private String notificationId;// 通知ID
	private String entityContent;// 提醒内容
	private String entityName;// 实体名称
	/**
	 * Month, day and minute are not zero-padded, so these strings do not sort by time as text:
	 * month 10 sorts before month 9.
	 */
	private String createDate;// 提醒时间，格式yyyy-M-d HH:m
	/**
	 * The flag is a String, not a boolean; any value other than yes or no is kept exactly as it
	 * was set.
	 */
	private String isRead;// 是否已读：no/yes

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getEntityContent() {
		return entityContent;
	}

	public void setEntityContent(String entityContent) {
		this.entityContent = entityContent;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

}
