/*
 * Holds one sign-in record: three numeric ids, a date and an address kept as text, free-text
 * content, and an attachment id that is also text. The accessors only store and return values.
 */
package com.crm.model;

/**
 * 签到信息
 * */
public class SignIn {
	/**
	 * The ids are primitive longs that default to 0, while signInDate is a plain string with no
	 * parsing or format check.
	 */
	private long signInId;
	private long companyId;
	private long signInUserId;
	private String signInDate;
	private String signInAddress;
	private String content;
	private String attachmentId;
	
	public long getSignInId() {
		return signInId;
	}
	public void setSignInId(long signInId) {
		this.signInId = signInId;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public long getSignInUserId() {
		return signInUserId;
	}
	public void setSignInUserId(long signInUserId) {
		this.signInUserId = signInUserId;
	}
	public String getSignInDate() {
		return signInDate;
	}
	public void setSignInDate(String signInDate) {
		this.signInDate = signInDate;
	}
	public String getSignInAddress() {
		return signInAddress;
	}
	public void setSignInAddress(String signInAddress) {
		this.signInAddress = signInAddress;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}
	
	/**
	 * The output starts with a bare bracket and leaves out the class name, unlike toString in the
	 * other model classes; null fields print as null.
	 */
	@Override
	public String toString() {
		return "[signInId=" + signInId + ", companyId=" + companyId
				+ ", signInUserId=" + signInUserId + ", signInDate="
				+ signInDate + ", signInAddress=" + signInAddress
				+ ", content=" + content + ", attachmentId=" + attachmentId
				+ "]";
	}
	
	
}
