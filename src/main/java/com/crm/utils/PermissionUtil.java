/*
 * Checks one runtime permission and, when it is missing, starts the system request under
 * REQUEST_CODE_PERMISSION.
 */
package com.crm.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtil {

	/**
	 * The user's answer reaches the activity's onRequestPermissionsResult with this request code.
	 */
	public static final int REQUEST_CODE_PERMISSION = 1001;

	/**
	 * 检查权限
	 * True when the permission is granted. Otherwise it asks the user for it and returns false, so
	 * the caller's action can be tried again once the user has allowed it.
	 */
	public static boolean checkPermission(Activity activity, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The request is asynchronous, so this returns false before the user has answered.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_CODE_PERMISSION);
		return false;
	}
}
