/*
 * Shared base for the app's Robolectric tests. A static block starts one server per loaded copy of
 * this class and points the JVM-wide http.proxyHost and http.proxyPort at it, so the app's plain
 * HTTP requests reach that server. With the looper paused, posted work runs only when a test idles
 * the main looper, which waitFor does in a loop. loggedIn prepares a stored user, and rows tells
 * when a list is ready for taps.
 */
package com.briledex.dakewenxue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stub.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, which it reaches as its HTTP proxy. All test classes
 * share one sandbox configuration: a class with another (a @Config or graphics mode of its own) gets its own sandbox,
 * and with it a second server that takes over the JVM-wide proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected static StandInServer server;

	static {
		try {
			server = StandInServer.start();
		} catch (Exception e) {
			// A failed start aborts class initialisation, so no test of this class runs without
			// the server.
			throw new IllegalStateException(e);
		}
		// Only the http.* properties are set, so only plain HTTP requests are routed to the
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** A device has an ANDROID_ID, which Robolectric leaves unset. */
	@Before
	public void deviceId() {
		// A fixed value, written before each test, gives every run the same ANDROID_ID.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Stores a logged-in user in prefs userData, as Allactivity.baocunuserdata does after a log-in. */
	protected static void loggedIn(String userid, String name, String isvip, String vipendtime) throws Exception {
		// utime holds the user id in Base64, encrypted with Basekeyaes and then hex encoded.
		String utime = com.briledex.dakewenxue.tools.Basekeyaes.bytesToHex(new com.briledex.dakewenxue.tools.Basekeyaes()
				.encrypt(android.util.Base64.encodeToString(userid.getBytes(), android.util.Base64.DEFAULT)));
		RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit()
				.putString("username", android.util.Base64.encodeToString(name.getBytes(), android.util.Base64.DEFAULT))
				.putString("utime", utime).putString("isvip", isvip).putString("vipendtime", vipendtime)
				.putString("jine", "100.00").putString("updatetime", String.valueOf(System.currentTimeMillis()))
				.putBoolean("loginok", true).commit();
	}

	/** A list that shows n rows and takes taps: its rows may arrive before its screen sets the tap listener. */
	protected static Callable<Boolean> rows(final android.widget.ListView list, final int n) {
		// All three must hold: an adapter, exactly n rows and a tap listener. A tap made before
		// the listener is set would do nothing.
		return () -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getOnItemClickListener() != null;
	}

	/** Lets the main looper run until the condition holds (answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 seconds. Each round idles the main looper so posted callbacks run,
		// checks the condition, then sleeps 20 ms so worker threads can progress. At the deadline
		// it throws AssertionError, which fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}
}
