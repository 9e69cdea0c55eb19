/*
 * Plain data holder for one linkman group: four text fields with matching getters and setters, and
 * a toString that prints every field in declaration order. Nothing is validated, so any field may
 * be null.
 */
package com.crm.model;

public class LinkmanGroupDto {
	private String linkmanGroupId;
	private String linkmanGroupName;
	private String linkmanGroupAvatar;
	private String header;
	
	
	public String getLinkmanGroupId() {
		return linkmanGroupId;
	}
	public void setLinkmanGroupId(String linkmanGroupId) {
		this.linkmanGroupId = linkmanGroupId;
	}
	public String getLinkmanGroupName() {
		return linkmanGroupName;
	}
	public void setLinkmanGroupName(String linkmanGroupName) {
		this.linkmanGroupName = linkmanGroupName;
	}
	public String getLinkmanGroupAvatar() {
		return linkmanGroupAvatar;
	}
	public void setLinkmanGroupAvatar(String linkmanGroupAvatar) {
		this.linkmanGroupAvatar = linkmanGroupAvatar;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * Fields are joined by plain concatenation, so a null field prints as the word null rather
	 * than failing.
	 */
	@Override
	public String toString() {
		return "LinkmanGroupDto [linkmanGroupId=" + linkmanGroupId
				+ ", linkmanGroupName=" + linkmanGroupName
				+ ", linkmanGroupAvatar=" + linkmanGroupAvatar + ", header="
				+ header + "]";
	}
	
	
}
