/*
 * Plain data holder for one linkman user, pairing two numeric ids with four text fields; each
 * field has a getter and setter, and nothing is checked or derived.
 */
package com.crm.model;

public class LinkmanUserDto {
	/**
	 * Both ids are primitive longs, so an instance whose ids were never set reports 0 for them,
	 * while its text fields stay null.
	 */
	private long linkmanUserId;
	private long companyId;
	private String linkmanUserName;
	private String linkmanUserMobile;
	private String linkmanUserAvatar;
	private String header;
	
	public long getLinkmanUserId() {
		return linkmanUserId;
	}
	public void setLinkmanUserId(long linkmanUserId) {
		this.linkmanUserId = linkmanUserId;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public String getLinkmanUserName() {
		return linkmanUserName;
	}
	public void setLinkmanUserName(String linkmanUserName) {
		this.linkmanUserName = linkmanUserName;
	}
	public String getLinkmanUserMobile() {
		return linkmanUserMobile;
	}
	public void setLinkmanUserMobile(String linkmanUserMobile) {
		this.linkmanUserMobile = linkmanUserMobile;
	}
	public String getLinkmanUserAvatar() {
		return linkmanUserAvatar;
	}
	public void setLinkmanUserAvatar(String linkmanUserAvatar) {
		this.linkmanUserAvatar = linkmanUserAvatar;
	}
	public String getHeader() {
		return header;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * Prints all six fields in declaration order; null text fields appear as null, and the ids
	 * always print as numbers.
	 */
	@Override
	public String toString() {
		return "LinkmanUserDto [linkmanUserId=" + linkmanUserId + ", companyId="
				+ companyId + ", linkmanUserName=" + linkmanUserName
				+ ", linkmanUserMobile=" + linkmanUserMobile
				+ ", linkmanUserAvatar=" + linkmanUserAvatar + ", header="
				+ header + "]";
	}
	
}
