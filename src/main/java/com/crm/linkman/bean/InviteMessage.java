/*
 * Holds one friend or group invitation row as InviteMessgeDao reads it from the invitation table
 * and writes it back. The status enum is stored by its ordinal, so the position of each constant
 * is part of the stored data. groupId tells a group invitation from a friend one. fromName exists
 * only in memory.
 */
package com.crm.linkman.bean;

/**
 * 好友邀请消息（InviteMessgeDao的NewFriend表）
 */
public class InviteMessage {

	/**
	 * 邀请状态，数据库里保存的是序号，所以只能在末尾增加
	 */
	public enum InviteMesageStatus {
		/** 对方邀请我，等待我同意 */
		BEINVITEED,
		/** 我的邀请对方已同意 */
		BEAGREED,
		/** 我已同意对方的邀请 */
		AGREED
	}

	/**
	 * Row key, set by InviteMessgeDao.saveMessage from the insert result and read back from the id
	 * column. It stays 0 on a message that was never saved.
	 */
	private int id;
	/** 邀请人的用户名 */
	private String from;
	/** 邀请人的名字，界面显示用，不保存 */
	private String fromName;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	/** 群邀请的群id，好友邀请为null */
	private String groupId;
	private String groupName;
	/** "Y"已读，"N"未读 */
	private String isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
