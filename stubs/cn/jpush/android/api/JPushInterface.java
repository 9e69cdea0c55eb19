// Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), which no
// registry serves: the broadcast actions and extras the app's receivers read, and the calls the
// screens make. It opens no connection. A pushed message reaches the app as the push service
// delivers it: a broadcast of ACTION_MESSAGE_RECEIVED carrying the EXTRA_* extras, which the
// receiver declared in the manifest (com.crm.jpush.MyReceiver) handles.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	/** The service keeps its state in the app's own storage, so it outlives the process. */
	private static final String PREFS = "cn.jpush.android";
	private static final String KEY_STOPPED = "push_stopped";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stops the push service: it stays stopped until resumePush. */
	public static void stopPush(Context context) {
		// This only writes a flag; the real JPush SDK's stopPush also halts its running push
		// service, which this stub never has.
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	/** Whether stopPush was called last (and not resumePush). */
	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** The vendor counts screen visits for its statistics; the stand-in keeps no statistics. */
	public static void onResume(Context context) {
	}

	/** See onResume: no statistics are kept. */
	public static void onPause(Context context) {
	}

	/**
	 * Limits the days and hours in which the service shows notifications. The stand-in shows no
	 * notification itself (a message arrives as a broadcast that the app handles), so there is
	 * nothing to limit.
	 */
	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
	}

	/**
	 * Caps how many of the service's own notifications stay in the status bar. As with
	 * setPushTime, the stand-in posts none.
	 */
	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}
}
