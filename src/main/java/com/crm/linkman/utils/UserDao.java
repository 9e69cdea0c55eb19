/*
 * Owns the local contact table and the schema of both contact tables. Every DAO call goes through
 * openDatabase, which opens the shared database file, runs both CREATE TABLE IF NOT EXISTS
 * statements and returns a connection that the caller closes in a finally block. Rows map to
 * UserBean through toUserBean.
 */
package com.crm.linkman.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crm.constants.DBConstant;
import com.crm.linkman.bean.UserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地联系人表（DBConstant.FRIEND_TABLE），与提醒表同在DBConstant.DB_NAME库中
 */
public class UserDao {
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_NICK_NAME = "nickName";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_HEADER = "header";

	/**
	 * userId is the primary key, so there is at most one row per user and replace overwrites by
	 * id.
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + DBConstant.FRIEND_TABLE + " ("
			+ COLUMN_USER_ID + " TEXT PRIMARY KEY, "
			+ COLUMN_NICK_NAME + " TEXT, "
			+ COLUMN_AVATAR + " TEXT, "
			+ COLUMN_HEADER + " TEXT)";

	/**
	 * The invitation table's columns come from InviteMessgeDao's constants, so the two classes
	 * must change together. The autoincrement key never reuses ids, which keeps newest-first
	 * ordering by id correct.
	 */
	private static final String CREATE_NEW_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS " + DBConstant.NEW_FRIEND_TABLE + " ("
			+ InviteMessgeDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_USERNAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_GROUP_NAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_TIME + " INTEGER, "
			+ InviteMessgeDao.COLUMN_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_IS_READ + " TEXT)";

	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库并建好两张联系人表。不带版本打开，与SQliteUtil共用同一个库文件，谁先打开都可以
	 */
	static SQLiteDatabase openDatabase(Context context) {
		// Re-running the create statements on every open is harmless because of IF NOT EXISTS. It
		// means both tables exist whichever code created the file first.
		SQLiteDatabase db = context.openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_NEW_FRIEND_TABLE);
		return db;
	}

	/**
	 * 按用户id取联系人，没有返回null
	 */
	public UserBean getUserBean(String userId) {
		// A null id returns null without opening the database, so callers may pass an id taken
		// from a missing extra.
		if (userId == null) {
			return null;
		}
		SQLiteDatabase db = openDatabase(context);
		try {
			Cursor cursor = db.query(DBConstant.FRIEND_TABLE, null, COLUMN_USER_ID + " = ?", new String[] { userId }, null, null, null);
			try {
				return cursor.moveToFirst() ? toUserBean(cursor) : null;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 所有联系人，以用户id为键
	 */
	public Map<String, UserBean> getContactList() {
		Map<String, UserBean> users = new HashMap<String, UserBean>();
		SQLiteDatabase db = openDatabase(context);
		try {
			Cursor cursor = db.query(DBConstant.FRIEND_TABLE, null, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					UserBean user = toUserBean(cursor);
					users.put(user.getUserId(), user);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return users;
	}

	/**
	 * 保存联系人，已有的同id联系人被替换
	 */
	public void saveContact(UserBean user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, user.getUserId());
		values.put(COLUMN_NICK_NAME, user.getNickName());
		values.put(COLUMN_AVATAR, user.getAvatar());
		values.put(COLUMN_HEADER, user.getHeader());
		SQLiteDatabase db = openDatabase(context);
		try {
			// replace removes any row with the same userId before inserting, so fields left unset
			// on the bean are stored as null instead of keeping their old values.
			db.replace(DBConstant.FRIEND_TABLE, null, values);
		} finally {
			db.close();
		}
	}

	public void deleteContact(String userId) {
		SQLiteDatabase db = openDatabase(context);
		try {
			// Deleting an id that is not stored changes nothing.
			db.delete(DBConstant.FRIEND_TABLE, COLUMN_USER_ID + " = ?", new String[] { userId });
		} finally {
			db.close();
		}
	}

	private UserBean toUserBean(Cursor cursor) {
		UserBean user = new UserBean();
		user.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		user.setNickName(cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME)));
		user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR)));
		user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_HEADER)));
		return user;
	}
}
