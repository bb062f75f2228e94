/*
 * Provides the shared harness for the Robolectric tests. One lazily started StubServer on port 0
 * serves every test class in the JVM, and fresh resets the app's static state between tests. home
 * and next build activities from the Intents the app really sends, and waitFor pumps the main
 * looper while worker threads finish. signedIn makes an account through the REST call without
 * touching any screen. Tests call fresh first, and the other helpers rely on the server address it
 * saves.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.utility.Utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app as a user does under Robolectric: against the server stand-in started once on a
 * free port of this machine, from Home's launcher Intent, one started screen after another.
 */
public final class AppRun {
	/**
	 * Shared by all tests in the JVM, so accounts and data made by one test stay visible to the
	 * next.
	 */
	private static StubServer server;

	/**
	 * synchronized so two callers cannot start two servers. Port 0 lets the system choose a free
	 * port, which is read back with getPort.
	 */
	public static synchronized StubServer server() {
		try {
			if (server == null)
				server = new StubServer(0).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric gives each test a new application, but the app's static state outlives it:
	 * this clears what would point at the previous test's application, then saves the
	 * stand-in's address as the Setting screen does.
	 */
	public static void fresh() {
		// Waits for the previous test's sync and for any AsyncTask work to stop before resetting
		// the state they use.
		waitFor(() -> !SendDataToServer.sIsRunning
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Swapped in one step: a worker of the previous test still finishing never meets null.
		try {
			// DatabaseHelper is a private nested class, so reflection builds one on the new
			// application and stores it in Database's static field.
			Constructor<?> helper = Class.forName(Database.class.getName() + "$DatabaseHelper")
					.getDeclaredConstructor(Context.class);
			helper.setAccessible(true);
			setStatic(Database.class, "DBHelper", helper.newInstance(app()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The toast is dropped so the next one is made from the new application's context.
		setStatic(Utility.class, "toast", null);
		setStatic(Home.class, "thisActivity", null);
		Home.flagSyncSet = false;
		Home.setFlagSyncStart(false);
		// Saved last, so Urls and the screens see this server's address.
		PreferenceData.setServerUrl(app(), "localhost:" + server().getPort());
	}

	/** Home, started from the launcher Intent. */
	public static Home home() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// setup() runs create, start and resume, so Home is fully on screen when it is returned.
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		// Home's crash handler ends the process; in the test JVM a stray worker exception would
		// end every test, so it is left to fail its own test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		return home;
	}

	/** Starts the screen that `from` asked for last, with its Intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			fail("no screen started, expected " + screen.getSimpleName());
		// Checks the class of the started screen, then builds it with that same Intent, extras
		// included.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper, where worker threads post their results, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		// The limit is thirty seconds, and the 10 ms sleep gives worker threads time between
		// looper runs.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs whatever was posted together with the result, so the caller sees the
		// settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the running sync has ended and told the screens. */
	public static void waitForSync() {
		waitFor(() -> !Home.isFlagSyncStart());
	}

	/** A new account on the stand-in, made and stored as the SignUp screen does it. */
	public static int signedIn(String email) {
		try {
			// The POST carries the same parameters SignUp sends. The reply's authentication_token
			// object supplies the token and user id, which are stored as a real sign-in stores
			// them.
			RestClient client = new RestClient("https://localhost:" + server().getPort() + "/api/v2/users");
			client.addParam("user[first_name]", "Test");
			client.addParam("user[last_name]", "User");
			client.addParam("user[email]", email);
			client.addParam("user[password]", "secret1");
			client.addParam("user[password_confirmation]", "secret1");
			client.execute(RequestMethod.POST);
			JSONObject session = new JSONObject(client.getResponse()).getJSONObject("authentication_token");
			PreferenceData.setAuthenticationToken(app(), session.getString("token"));
			PreferenceData.setUserId(app(), session.getInt("user_id"));
			PreferenceData.setLoggedInUserEmail(app(), email);
			return session.getInt("user_id");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets a static field by name, private ones included. Any lookup or access failure becomes an
	 * unchecked exception that fails the test.
	 */
	static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
