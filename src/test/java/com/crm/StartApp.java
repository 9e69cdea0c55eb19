/*
 * Walks the app's start path under Robolectric and prints each screen. CrmServer is started and
 * the launcher intent comes from the package manager. Each screen that intent names is built and
 * given time to move on, then its visible texts are printed before the walk follows the intent it
 * started. The walk ends when a screen starts nothing, because the next started intent is then
 * null.
 */
package com.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the server stand-in, launches the manifest's launcher
 * activity and prints the visible texts of each screen it goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// At most five screens are visited, so screens that keep starting one another cannot loop
		// forever.
		for (int screens = 0; intent != null && screens < 5; screens++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Up to 20 rounds, each of 100 ms of looper time plus a real 50 ms sleep for the app's
			// threads. Peeking leaves the queued intent in place for the read after the texts are
			// printed.
			for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + type.getSimpleName() + ":" + texts);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with its whole subtree, so labels of
		// hidden parts stay out of the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
