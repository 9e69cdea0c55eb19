// Stand-in for the chat service SDK (com.easemob): a group with its owner and members (the owner is a member).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private final String groupName;
	private final String owner;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** A copy: changing it does not change the group. */
	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	@Override
	public String toString() {
		return groupName;
	}
}
