/*
 * Bean for one feed post: author, time, text, like state and replies, with SocialReply as a nested
 * bean for each reply. Unlike most beans here, createDate is a java.util.Date. The getter returns
 * the same Date object, so changing it changes the post.
 */
package com.crm.model;

import java.util.Date;
import java.util.List;

/**
 * 用户动态
 * One post of the social feed with its replies. socialType 0 is a text post.
 */
public class UserSocial {

	private long newsId;// 动态ID
	private int socialType;// 动态类型
	private long ownerId;// 发布人ID
	private String userName;// 发布人
	private String userPortrait;// 发布人头像
	private Date createDate;// 发布时间
	private String content;// 内容
	/**
	 * The like flag and the like count are separate fields; toggling a like means updating both.
	 */
	private boolean isPraise;// 当前用户是否已赞
	private int praise;// 赞数
	/**
	 * The list is stored and returned by reference, so adding to the returned list changes this
	 * post; it is null until set.
	 */
	private List<SocialReply> socialReplies;// 回复

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public int getSocialType() {
		return socialType;
	}

	public void setSocialType(int socialType) {
		this.socialType = socialType;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPortrait() {
		return userPortrait;
	}

	public void setUserPortrait(String userPortrait) {
		this.userPortrait = userPortrait;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The getter is named getIsPraise, so bean-style mapping sees a property called isPraise.
	 */
	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public List<SocialReply> getSocialReplies() {
		return socialReplies;
	}

	public void setSocialReplies(List<SocialReply> socialReplies) {
		this.socialReplies = socialReplies;
	}

	/**
	 * 动态的回复
	 */
	public static class SocialReply {

		/**
		 * SocialReply is static, so a reply keeps no link back to its post; it carries only the
		 * author name and the text.
		 */
		private String userName;// 回复人
		private String content;// 回复内容

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
