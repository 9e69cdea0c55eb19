/*
 * Base Handler that delivers messages on the given activity's main looper and keeps that activity
 * in a protected field for subclasses to read.
 */
package com.crm.custom.async;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 持有Activity弱引用的Handler
 * Runs on the activity's main thread and holds the activity only weakly, so a message that
 * arrives after the activity is gone finds weakReference.get() == null instead of leaking it.
 */
public class OSHandler extends Handler {

	protected WeakReference<Activity> weakReference;

	public OSHandler(Activity activity) {
		super(activity.getMainLooper());
		this.weakReference = new WeakReference<Activity>(activity);
	}
}
