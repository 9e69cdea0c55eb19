/*
 * Reads and writes invitation rows in the table that UserDao.openDatabase creates, opening and
 * closing the database on every call. Rows map to InviteMessage field by field. status is stored
 * as its enum ordinal and read back by indexing InviteMesageStatus.values(). The display-only name
 * is never written.
 */
package com.crm.linkman.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crm.constants.DBConstant;
import com.crm.linkman.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请消息表（DBConstant.NEW_FRIEND_TABLE），表由UserDao.openDatabase建好
 */
public class InviteMessgeDao {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_GROUP_ID = "groupid";
	public static final String COLUMN_GROUP_NAME = "groupname";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_TIME = "time";
	/** 保存InviteMesageStatus的序号 */
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_IS_READ = "isRead";

	private Context context;

	public InviteMessgeDao(Context context) {
		this.context = context;
	}

	/**
	 * 保存邀请消息，返回新记录的id，并设到msg上
	 */
	public int saveMessage(InviteMessage msg) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERNAME, msg.getFrom());
		values.put(COLUMN_GROUP_ID, msg.getGroupId());
		values.put(COLUMN_GROUP_NAME, msg.getGroupName());
		values.put(COLUMN_REASON, msg.getReason());
		values.put(COLUMN_TIME, msg.getTime());
		// Status must be set: a null status throws here, before anything is written.
		values.put(COLUMN_STATUS, msg.getStatus().ordinal());
		values.put(COLUMN_IS_READ, msg.getIsRead());
		SQLiteDatabase db = UserDao.openDatabase(context);
		try {
			// The insert returns the new autoincrement key, or -1 if the row could not be
			// inserted. Either value is put on msg.
			int id = (int) db.insert(DBConstant.NEW_FRIEND_TABLE, null, values);
			msg.setId(id);
			return id;
		} finally {
			db.close();
		}
	}

	/**
	 * Updates the row with this id using whatever columns the caller puts in values. When no row
	 * matches, the table is unchanged.
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = UserDao.openDatabase(context);
		try {
			db.update(DBConstant.NEW_FRIEND_TABLE, values, COLUMN_ID + " = ?", new String[] { String.valueOf(msgId) });
		} finally {
			db.close();
		}
	}

	/**
	 * 所有邀请消息，最新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = UserDao.openDatabase(context);
		try {
			// Ordering by the autoincrement id puts the most recently saved row first, whatever
			// the time column holds.
			Cursor cursor = db.query(DBConstant.NEW_FRIEND_TABLE, null, null, null, null, null, COLUMN_ID + " DESC");
			try {
				while (cursor.moveToNext()) {
					InviteMessage msg = new InviteMessage();
					msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
					msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
					msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ID)));
					msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME)));
					msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_REASON)));
					msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
					// A stored number outside the enum's range makes this throw, which is why new
					// constants may only be appended.
					msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS))]);
					msg.setIsRead(cursor.getString(cursor.getColumnIndex(COLUMN_IS_READ)));
					msgs.add(msg);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return msgs;
	}

	/**
	 * 删除这个用户的所有邀请消息
	 */
	public void deleteMessage(String username) {
		SQLiteDatabase db = UserDao.openDatabase(context);
		try {
			// Removes every row whose sender is this user, group invitations included.
			db.delete(DBConstant.NEW_FRIEND_TABLE, COLUMN_USERNAME + " = ?", new String[] { username });
		} finally {
			db.close();
		}
	}
}
