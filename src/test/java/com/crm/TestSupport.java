/*
 * Holds the steps the tests share: starting CrmServer on one port, polling the main looper until a
 * condition holds, logging in through the real form, and building an activity from a given intent.
 * login starts the server itself, so a test that calls it needs no separate startServer call.
 */
package com.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.crm.activity.base.LoginActivity;
import com.crm.stub.server.CrmServer;
import com.torsadex.crm.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the server stand-in, waiting on the app's threads, logging in. */
public final class TestSupport {

	/** The port that surefire's crm.http and crm.ws name. */
	public static final int PORT = Integer.getInteger("crm.port", 18888);

	private TestSupport() {
	}

	public static void startServer() {
		CrmServer.start(PORT);
	}

	/** Runs the main looper until the condition holds (the app's threads post their results there). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds. Each round first runs every ready main-looper task and then
		// tests the condition, so results posted by the app's threads are seen.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms sleep gives the app's background threads real time to finish and post.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through the login form; returns the intent of the screen it opens. */
	public static Intent login(String email, String password) {
		startServer();
		// The isLogin extra makes the activity show the form at once, so the fields can be filled
		// without going through the start path.
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isLogin", true)).setup().get();
		((EditText) login.findViewById(R.id.user_email)).setText(email);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		final Intent[] started = new Intent[1];
		// The array carries the consumed intent out of the lambda, because getNextStartedActivity
		// removes it from the queue.
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts an activity as the host would, with the intent given. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass replaces whatever component the intent named, so an intent taken from another
		// screen can be replayed into the given type. The caller's intent object is changed in
		// place.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}
}
