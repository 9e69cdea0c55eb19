/*
 * Tells whether the app's own process is in the foreground by scanning the running-process list
 * from ActivityManager.
 */
package com.crm.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用状态判断
 */
public class JudgeUtil {

	/**
	 * 判断本应用是否在前台
	 * True when this app's process runs with foreground importance (an activity of it is shown).
	 */
	public static boolean isAppForground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null list counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly like the package is checked, so separately named
			// processes of the app are ignored.
			if (process.processName.equals(packageName)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
