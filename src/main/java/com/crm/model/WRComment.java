/*
 * Bean for one report comment. The two ids tie it to its report and to itself, and isReply with
 * replyEntityId says whether it answers another entry. Ids are longs here, while
 * WorkreportCommentDto carries the same ids as text for saving.
 */
package com.crm.model;

/**
 * 工作报告评论
 * A comment as the report detail reads it from the server.
 */
public class WRComment {

	private String content;// 评论内容
	private long createUserId;// 评论人ID
	private String createUserName;// 评论人
	/**
	 * The time is kept as text exactly as it was set; no format is checked.
	 */
	private String createDate;// 评论时间
	/**
	 * When isReply is false, replyEntityId is just whatever was set, 0 by default.
	 */
	private boolean isReply;// 是否回复
	private long replyEntityId;// 回复对象ID
	private long workReportCommentId;// 评论ID
	private long workReportId;// 工作报告ID
	private String portrait;// 评论人头像

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * The getter is named getIsReply, so bean-style mapping sees a property called isReply.
	 */
	public boolean getIsReply() {
		return isReply;
	}

	public void setIsReply(boolean isReply) {
		this.isReply = isReply;
	}

	public long getReplyEntityId() {
		return replyEntityId;
	}

	public void setReplyEntityId(long replyEntityId) {
		this.replyEntityId = replyEntityId;
	}

	public long getWorkReportCommentId() {
		return workReportCommentId;
	}

	public void setWorkReportCommentId(long workReportCommentId) {
		this.workReportCommentId = workReportCommentId;
	}

	public long getWorkReportId() {
		return workReportId;
	}

	public void setWorkReportId(long workReportId) {
		this.workReportId = workReportId;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
