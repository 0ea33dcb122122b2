package com.brivorio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.Portal;

/**
 * Runs each test against a portal stand-in of its own, started with jobs that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String JOBS = "jobid\tjobtitle\tcat\tlocation\tpub_date\texpire_date\texternal\tjoburl\tshort_desc\tlong_desc\n"
			+ "1\tAccountant\tAccounting/Finance\tLagos\t2026-01-01 09:00:00\t\t\tu1\ts1\t<p>Keep the <b>books</b></p>\n"
			+ "2\tSoftware Developer\tSoftware Development\tKano\t2026-03-01 09:00:00\t\tjobs@example.com\tu2\ts2\t<p>Code</p>\n"
			+ "3\tSales Developer\t\tLagos\t2026-02-01 09:00:00\t\thttp://careers.example.com/apply\tu3\ts3\t<p>Sell</p>\n";

	private Portal portal;

	@Before
	public void startPortal() throws Exception {
		File jobs = File.createTempFile("jobs", ".tsv");
		Files.write(jobs.toPath(), JOBS.getBytes(StandardCharsets.UTF_8));
		portal = Portal.start(jobs.getPath(), "src/main/res/values/arrays.xml");
	}

	/** Each test starts as a new process does, with no jobs or profile kept from another. */
	@Before
	public void startLikeANewProcess() throws Exception {
		Field list = MainFragment.class.getDeclaredField("mList");
		list.setAccessible(true);
		list.set(null, null);
		Field profile = ProfileActivity.class.getDeclaredField("profile");
		profile.setAccessible(true);
		profile.set(null, null);
	}

	@After
	public void stopPortal() {
		if (portal != null)
			portal.stop();
		portal = null;
	}

	/** Sends a request to the portal as another client would, and returns its JSON answer. */
	protected static JSONObject call(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers a user with the portal and stores the prefs that a login stores. */
	protected String registerAndLogIn(String first, String email) throws Exception {
		String id = call("http://jobs-portal.example/api/register.php?firstname=" + first
				+ "&lastname=Doe&email=" + email + "&password=pw&provider=android").getString("userid");
		context().getSharedPreferences("PREF_FILE", 0).edit().putString("PREF_USERID", id)
				.putString("PREF_EMAIL", email).putString("PREF_NAME", first + " Doe")
				.putBoolean("PREF_LOGINSTATUS", true).commit();
		return id;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets time pass on the device's clock, running the main looper, until the condition holds, as
	 * the app's background work comes back.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the activity to start another, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
