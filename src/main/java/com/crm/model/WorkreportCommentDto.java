/*
 * Save-side counterpart of WRComment. It has the same report and reply ids and the reply flag, but
 * all as Strings, and it has no comment id, author name or portrait.
 */
package com.crm.model;

/**
 * 工作报告评论（保存用）
 * Every getter becomes a key of the saveWorkReportComment JSON, so all values are text.
 */
public class WorkreportCommentDto {

	private String companyId;// 公司ID
	/**
	 * Here the flag is text 0 or 1, where WRComment uses a boolean; converting between the two is
	 * left to the caller.
	 */
	private String isReply;// 是否回复：0/1
	private String content;// 评论内容
	private String replyEntityId;// 回复对象ID
	private String userId;// 评论人ID
	/**
	 * Being text, the ids are sent exactly as set, so an unset one stays null rather than 0.
	 */
	private String workReportId;// 工作报告ID

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyEntityId() {
		return replyEntityId;
	}

	public void setReplyEntityId(String replyEntityId) {
		this.replyEntityId = replyEntityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWorkReportId() {
		return workReportId;
	}

	public void setWorkReportId(String workReportId) {
		this.workReportId = workReportId;
	}

}
