// Stand-in for the chat service SDK (com.easemob): its log helper, handing on to android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
