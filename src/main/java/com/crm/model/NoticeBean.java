/*
 * Holds one entry of a notice list: either a reminder carrying EntityRemind records or a chat item
 * carrying an EMConversation, told apart by an integer type code. Instances order by their time
 * value through compareTo, so a list sorted with it runs from the earliest time to the latest.
 */
package com.crm.model;

import com.easemob.chat.EMConversation;

import java.util.List;

public class NoticeBean implements Comparable<NoticeBean> {

	/**
	 * Type codes run from 0 to 6. Codes 0 to 4 are reminders, and 5 and 6 are single and group
	 * chats. setType accepts any int without checking it.
	 */
	public static final int NOTICE_TYPE_AUDIT = 0;// 审核提醒
	public static final int NOTICE_TYPE_WORKREPORT = 1;// 工作报告提醒
	public static final int NOTICE_TYPE_ANNOUNCEMENT = 2;// 公告提醒
	public static final int NOTICE_TYPE_CONTRACT = 3;// 合同有效期提醒
	public static final int NOTICE_TYPE_CUSTOMER = 4;// 客户预计成交时间提醒
	public static final int NOTICE_TYPE_SINGLE_CHAT = 5;// 单聊会话
	public static final int NOTICE_TYPE_GROUP_CHAT = 6;// 群聊会话

	private String noticeTitle;
	private long time;
	private int type;
	private int unReadNo;// 未读数
	private String portrait;// 头像
	private List<EntityRemind> entityReminds;
	private EMConversation conversation;

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}


	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<EntityRemind> getEntityReminds() {
		return entityReminds;
	}

	public void setEntityReminds(List<EntityRemind> entityReminds) {
		this.entityReminds = entityReminds;
	}

	/**
	 * Compares the two times rather than subtracting them, so large longs cannot overflow the int
	 * result. Equal times, such as 500 against 500, give 0.
	 */
	@Override
	public int compareTo(NoticeBean another) {
		int flag = 0;
		if (this.getTime() > another.getTime()) {
			flag = 1;
		} else if (this.getTime() < another.getTime()) {
			flag = -1;
		}
		return flag;
	}

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getUnReadNo() {
		return unReadNo;
	}

	public void setUnReadNo(int unReadNo) {
		this.unReadNo = unReadNo;
	}

}
