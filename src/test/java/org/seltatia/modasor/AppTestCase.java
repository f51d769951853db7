/*
 * Base for the Robolectric app tests: before each test it makes sure one BackendServer is
 * listening on a fixed port for the whole JVM and empties its request log, and after each test it
 * resets Parse's static plugin state. Its static helpers let tests launch activities, drive the
 * main looper until a condition holds, read which requests the app made, fetch answers directly
 * and feed them to a screen on a background thread. The shadows in @Config swap Robolectric's
 * TabHost shadows for the real widget and make toasts and multi-activity starts observable.
 */
package org.seltatia.modasor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.seltatia.modasor.backend.BackendServer;
import org.seltatia.modasor.utils.AppConstants;

/**
 * Runs the app in Robolectric against the backend stand-in, as the app's host does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class, AppTestCase.StackInstrumentation.class,
		AppTestCase.TextToast.class })
public abstract class AppTestCase {

	private static final int PORT = 8642;
	private static BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// The server is static and kept across tests, so only the first test starts it; the class
		// lock keeps two threads from starting two servers.
		synchronized (AppTestCase.class) {
			if (backend == null)
				backend = BackendServer.start(PORT);
		}
		// Empties the log so requests() sees only what this test caused.
		backend.requests().clear();
		// Clears the static HttpProcessor instance so none survives from an earlier test's
		// Application.
		HttpProcessor.instance = null;
	}

	/** Parse keeps static state, while Robolectric makes a new Application for every test. */
	@After
	public void resetParse() throws Exception {
		// Parse's initialization runs on threads named Parse.initialize; each is joined for up to
		// ten seconds so the reset below does not race it.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Parse.initialize"))
				thread.join(10000);
		// Reached by reflection, with setAccessible letting the calls work even where the methods
		// are not public: the core plugins singleton is reset, then ParsePlugins' static reset
		// runs, so Parse can initialize again with the next test's Application.
		Class<?> core = Class.forName("com.parse.ParseCorePlugins");
		Method getInstance = core.getDeclaredMethod("getInstance");
		Method reset = core.getDeclaredMethod("reset");
		getInstance.setAccessible(true);
		reset.setAccessible(true);
		reset.invoke(getInstance.invoke(null));
		Method pluginsReset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		pluginsReset.setAccessible(true);
		pluginsReset.invoke(null);
	}

	/**
	 * Runs the step while the backend is down, as when the network fails, waits for the request tasks it started (they
	 * run one after another), then brings the backend back.
	 */
	static void whileBackendDown(Runnable step) throws Exception {
		backend.stop();
		try {
			step.run();
			// AsyncTask.execute runs tasks one after another on the serial executor, so this no-op
			// task only runs once every task queued before it has finished, and its latch reports
			// that moment.
			CountDownLatch done = new CountDownLatch(1);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... none) {
					done.countDown();
					return null;
				}
			}.execute();
			// Waits at most 15 seconds; the await result is not checked, so a timeout falls
			// through to restarting the backend.
			done.await(15, TimeUnit.SECONDS);
		} finally {
			// A new server on the same port replaces the stopped one, in finally so later tests
			// find it running even when the step throws.
			backend = BackendServer.start(PORT);
		}
	}

	/** Runs the main looper, where the app's callbacks land, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every message posted to the main looper so far, which is where results from
			// background threads land.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The deadline is checked after the condition, so a condition that holds on the last
			// pass still succeeds; the 20 ms sleep between passes gives background threads time to
			// post.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The API requests the backend served in this test whose path starts so. */
	static List<String> requests(String endpoint) {
		List<String> found = new ArrayList<String>();
		// Copies while holding the log's monitor; matching is by prefix, so requests("products?")
		// finds every products call whatever its query.
		synchronized (backend.requests()) {
			for (String request : backend.requests())
				if (request.startsWith(endpoint))
					found.add(request);
		}
		return found;
	}

	/** The backend's JSON answer to this API request. */
	static JSONObject fetch(String request) throws Exception {
		try (Scanner in = new Scanner(new URL(AppConstants.SERVER_URL + request).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Hands the answer to the screen on another thread, as a request task does, and waits for it. */
	static void answer(HttpRequestInterface screen, JSONObject json) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Throwables are caught on the worker thread and rethrown here after join, since an
		// exception on another thread would not fail the JUnit test by itself.
		Thread task = new Thread(() -> {
			try {
				screen.httpRequestFinished(null, "-1", json);
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		task.start();
		task.join();
		if (failure.get() != null)
			throw new AssertionError(failure.get());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the app started, or null. */
	static Intent nextStarted() {
		// Pops the oldest recorded start, so each call returns a different intent and a call with
		// no new start gives null.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the launcher activity as a launcher does. */
	static ModasorActivity launchMain() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// setup drives the activity through create, start, post-create, resume and becoming
		// visible.
		return Robolectric.buildActivity(ModasorActivity.class, launch).setup().get();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setClass changes the caller's intent in place to point at type before building.
		return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
	}

	/** Robolectric's TabHost shadow keeps the real tab widget empty; these let the real one run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, an @Implements with no body, so TabSpec's real code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** As for apps targeting below API 30, a text toast's view is a LinearLayout holding its text. */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, int resId, int duration) {
			// Resolves the resource text and goes through the CharSequence overload, so both kinds
			// of call get the text view.
			return makeText(context, context.getText(resId), duration);
		}

		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// ShadowToast records the toast for getTextOfLatestToast; the LinearLayout with one
			// TextView is attached so code reading the toast's view finds the message text.
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout layout = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			layout.addView(message);
			toast.setView(layout);
			return toast;
		}
	}

	/** Records the activities Parse starts through a task stack, as single starts are recorded. */
	@Implements(Instrumentation.class)
	public static class StackInstrumentation extends ShadowInstrumentation {
		@Implementation
		protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
				Intent[] intents, Bundle options, int userId) {
			// Forwards to the plain execStartActivities so every intent lands in the
			// started-activity queue; 0 is returned as the start result.
			execStartActivities(who, contextThread, token, target, intents, options);
			return 0;
		}
	}
}
