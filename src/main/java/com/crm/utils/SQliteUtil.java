/*
 * Every instance method works through the db field, so open must come before any query and close
 * releases the connection. Rows are added by insertEntity, and isIn lets a caller skip an entity
 * that is already stored. fetch reads them back in either order, and they are counted and marked
 * read by type and user. Rows are removed per type or per entity.
 */
package com.crm.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crm.constants.DBConstant;
import com.crm.model.EntityRemind;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送提醒本地存储
 * Keeps the push reminders (contract, customer, announcement, audit, workreport) in the table
 * EntityRemind of the app database DBConstant.DB_NAME, which the chat DAOs share. Every query is
 * filtered by type and user; a reminder is unread ("no") until its category is opened.
 * Usage: new SQliteUtil(context), open(), the queries, close().
 */
public class SQliteUtil {

	private static final String TAG = "SQliteUtil";

	// 提醒表
	public static final String TABLE_NAME = "EntityRemind";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ENTITY_ID = "entity_id";// 实体ID
	public static final String COLUMN_NOTIFICATION_ID = "notification_id";// 通知ID
	public static final String COLUMN_ENTITY_CONTENT = "entity_content";// 提醒内容
	public static final String COLUMN_ENTITY_NAME = "entity_name";// 实体名称
	public static final String COLUMN_TYPE = "type";// 实体类型
	public static final String COLUMN_CREATE_DATE = "create_date";// 提醒时间
	public static final String COLUMN_ENTITY_OWN_ID = "entity_own_id";// 实体拥有者ID
	public static final String COLUMN_USER_ID = "user_id";// 登录人ID
	public static final String COLUMN_IS_READ = "is_read";// 是否已读：no/yes

	public static final String READ_NO = "no";
	public static final String READ_YES = "yes";

	/**
	 * is_read defaults to "no", so a row starts unread; the AUTOINCREMENT _id records insertion
	 * order, which the fetch methods sort by.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_ENTITY_ID + " TEXT, "
			+ COLUMN_NOTIFICATION_ID + " TEXT, "
			+ COLUMN_ENTITY_CONTENT + " TEXT, "
			+ COLUMN_ENTITY_NAME + " TEXT, "
			+ COLUMN_TYPE + " TEXT, "
			+ COLUMN_CREATE_DATE + " TEXT, "
			+ COLUMN_ENTITY_OWN_ID + " TEXT, "
			+ COLUMN_USER_ID + " TEXT, "
			+ COLUMN_IS_READ + " TEXT DEFAULT '" + READ_NO + "')";

	private Context context;
	private SQLiteDatabase db;

	public SQliteUtil(Context context) {
		// Holding the application context keeps a long-lived instance from pinning an activity;
		// the given context is used when there is none.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 打开数据库
	 * The database is opened without a version so that the chat DAOs, which keep their own tables
	 * in the same file, are not disturbed; the reminder table is created when missing.
	 */
	public void open() {
		// openOrCreateDatabase creates the file when it is missing.
		db = context.openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run on every open without touching existing rows.
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Clearing the field lets close be called again without effect.
		db = null;
	}

	/**
	 * 判断该提醒是否已存储
	 * 
	 * @param entityId 实体ID
	 * @param ownerId 实体拥有者ID
	 * @param type 实体类型
	 * @return 已有同一实体、拥有者和类型的记录时为true
	 */
	public boolean isIn(String entityId, String ownerId, String type) {
		// queryNumEntries counts the rows that match; unlike the other queries, this one matches
		// the owner column and not user_id.
		long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME,
				COLUMN_ENTITY_ID + "=? AND " + COLUMN_ENTITY_OWN_ID + "=? AND " + COLUMN_TYPE + "=?",
				new String[] { entityId, ownerId, type });
		return count > 0;
	}

	/**
	 * 插入一条提醒，状态为未读
	 */
	public void insertEntity(String entityId, String notificationId, String content, String entityName, String type,
			String createDate, String entityOwnId, String userId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ENTITY_ID, entityId);
		values.put(COLUMN_NOTIFICATION_ID, notificationId);
		values.put(COLUMN_ENTITY_CONTENT, content);
		values.put(COLUMN_ENTITY_NAME, entityName);
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_CREATE_DATE, createDate);
		values.put(COLUMN_ENTITY_OWN_ID, entityOwnId);
		values.put(COLUMN_USER_ID, userId);
		// This sets is_read explicitly, although the column default has the same value.
		values.put(COLUMN_IS_READ, READ_NO);
		// insert reports failure by returning -1 instead of throwing, so a failed insert raises
		// nothing here.
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 获取某类型的提醒，最新的在前
	 * Index 0 is the latest reminder (the preview of the category); an empty list when there are none.
	 */
	public List<EntityRemind> fetchEntityFirstByType(String type, String userId) {
		// Sorting by _id follows insertion order, not the create_date text.
		return fetch(type, userId, COLUMN_ID + " DESC");
	}

	/**
	 * 获取某类型的全部提醒，按时间先后
	 */
	public List<EntityRemind> fetchEntityByType(String type, String userId) {
		return fetch(type, userId, COLUMN_ID + " ASC");
	}

	/**
	 * 按已读状态统计某类型的提醒数
	 * 
	 * @param isRead "no"为未读
	 */
	public int getCountByIsRead(String isRead, String type, String userId) {
		// For example, READ_NO gives the number of this user's reminders of that type that are
		// still unread.
		return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME,
				COLUMN_IS_READ + "=? AND " + COLUMN_TYPE + "=? AND " + COLUMN_USER_ID + "=?",
				new String[] { isRead, type, userId });
	}

	/**
	 * 将某类型的提醒全部设为已读
	 */
	public void updateReadStatusByType(String type, String userId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_READ, READ_YES);
		// Only unread rows match, so only the rows that actually change are written.
		db.update(TABLE_NAME, values, COLUMN_TYPE + "=? AND " + COLUMN_USER_ID + "=? AND " + COLUMN_IS_READ + "=?",
				new String[] { type, userId, READ_NO });
	}

	/**
	 * 将某类型的提醒全部设为已读，自行打开和关闭数据库
	 * Note the argument order: user before type, the reverse of updateReadStatusByType.
	 */
	public static void updateStatus(Context context, String userId, String type) {
		// A separate instance and connection mean the caller needs no open SQliteUtil; finally
		// closes it even when the update throws.
		SQliteUtil sqliteUtil = new SQliteUtil(context);
		sqliteUtil.open();
		try {
			sqliteUtil.updateReadStatusByType(type, userId);
		} finally {
			sqliteUtil.close();
		}
	}

	/**
	 * 删除某类型的全部提醒
	 * 
	 * @return 删除成功为true
	 */
	public boolean deleteEntityByType(String type, String userId) {
		try {
			// true means the statement ran, even if no row matched.
			db.delete(TABLE_NAME, COLUMN_TYPE + "=? AND " + COLUMN_USER_ID + "=?", new String[] { type, userId });
			return true;
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * 删除某一实体的提醒（实体已在服务器上删除时）
	 * 
	 * @param classPk 实体ID
	 * @return 删除成功为true
	 */
	public boolean deleteEntityByTypeAndClassPk(String type, String userId, String classPk) {
		try {
			db.delete(TABLE_NAME, COLUMN_TYPE + "=? AND " + COLUMN_USER_ID + "=? AND " + COLUMN_ENTITY_ID + "=?",
					new String[] { type, userId, classPk });
			return true;
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Shared by both fetch methods; only the sort order differs.
	 */
	private List<EntityRemind> fetch(String type, String userId, String orderBy) {
		List<EntityRemind> list = new ArrayList<EntityRemind>();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_TYPE + "=? AND " + COLUMN_USER_ID + "=?",
				new String[] { type, userId }, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				EntityRemind remind = new EntityRemind();
				// The type, owner and user columns are not copied into EntityRemind; createDate
				// gets null as its default where the text columns get "" and is_read gets READ_NO.
				remind.setEntityId(DBUtil.getString(cursor, COLUMN_ENTITY_ID, ""));
				remind.setNotificationId(DBUtil.getString(cursor, COLUMN_NOTIFICATION_ID, ""));
				remind.setEntityContent(DBUtil.getString(cursor, COLUMN_ENTITY_CONTENT, ""));
				remind.setEntityName(DBUtil.getString(cursor, COLUMN_ENTITY_NAME, ""));
				remind.setCreateDate(DBUtil.getString(cursor, COLUMN_CREATE_DATE, null));
				remind.setIsRead(DBUtil.getString(cursor, COLUMN_IS_READ, READ_NO));
				list.add(remind);
			}
		} finally {
			// The cursor is closed even when building an entry throws.
			cursor.close();
		}
		return list;
	}
}
