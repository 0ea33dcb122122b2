/*
 * Robolectric tests that drive LoginActivity and SignupActivity through their views against the
 * portal that AppTestBase starts for each test. They check field errors, toasts, dialogs, the
 * stored login preferences and which activity starts next. The login and signup helpers fill the
 * fields and click, and the answers that arrive later are awaited through waitFor or
 * waitForStarted.
 */
package com.brivorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, forgot password, sign up, e-mail suggestions, Facebook sign-in.
 */
public class AccountTest extends AppTestBase {

	/**
	 * Every call builds a fresh LoginActivity, so any error read afterwards comes from this
	 * attempt alone.
	 */
	private LoginActivity login(String email, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.login_emailText)).setText(email);
		((EditText) activity.findViewById(R.id.login_passwordText)).setText(password);
		// The click returns at once; a network answer arrives later, so callers must wait before
		// checking a result.
		click(activity, R.id.login_loginBtn);
		return activity;
	}

	@Test
	public void loginStoresPrefsAndOpensMain() throws Exception {
		String id = registerAndLogIn("Ada", "ada@example.com");
		// registerAndLogIn writes the same preferences, so clearing them ensures the checks below
		// see only what the login wrote.
		context().getSharedPreferences("PREF_FILE", 0).edit().clear().commit();

		LoginActivity activity = login("ada@example.com", "pw");
		assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		SharedPreferences prefs = context().getSharedPreferences("PREF_FILE", 0);
		assertEquals(id, prefs.getString("PREF_USERID", ""));
		// The stored name is the first name plus the fixed last name that registerAndLogIn sends
		// to the portal.
		assertEquals("Ada Doe", prefs.getString("PREF_NAME", ""));
		assertEquals("ada@example.com", prefs.getString("PREF_EMAIL", ""));
		assertTrue(prefs.getBoolean("PREF_LOGINSTATUS", false));
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		registerAndLogIn("Ada", "ada@example.com");

		// The empty e-mail, the malformed e-mail and the empty password are each tried on a fresh
		// activity, and each sets its error on the field without a request.
		LoginActivity activity = login("", "pw");
		assertEquals("Enter e-mail address", ((EditText) activity.findViewById(R.id.login_emailText)).getError().toString());
		activity = login("ada", "pw");
		assertEquals("That's not an e-mail address :)", ((EditText) activity.findViewById(R.id.login_emailText)).getError().toString());
		activity = login("ada@example.com", "");
		assertEquals("Enter password", ((EditText) activity.findViewById(R.id.login_passwordText)).getError().toString());

		// A wrong password is refused only by the portal, so its toast is awaited and no activity
		// may have started.
		activity = login("ada@example.com", "wrong");
		waitFor(() -> "Wrong username/password combination".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotOpensThePortalsForgotPage() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		click(activity, R.id.login_forgotBtn);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://careers-portal.example/user/forgot.php", intent.getDataString());
	}

	/**
	 * Goes through the login screen's sign-up button so SignupActivity is built from the intent
	 * that login really started; the last name and password are fixed.
	 */
	private SignupActivity signup(String first, String email) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_signupBtn);
		SignupActivity activity = (SignupActivity) Robolectric
				.buildActivity(SignupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.signup_fname)).setText(first);
		((EditText) activity.findViewById(R.id.signup_lname)).setText("Obi");
		((EditText) activity.findViewById(R.id.signup_email)).setText(email);
		((EditText) activity.findViewById(R.id.signup_password)).setText("secret");
		click(activity, R.id.signup_signupbtn);
		return activity;
	}

	@Test
	public void signupRegistersLogsInAndGreets() throws Exception {
		SignupActivity activity = signup("Chidi", "chidi@example.com");
		Intent main = waitForStarted(activity);
		assertTrue(context().getSharedPreferences("PREF_FILE", 0).getBoolean("PREF_LOGINSTATUS", false));
		assertEquals("Chidi Obi", context().getSharedPreferences("PREF_FILE", 0).getString("PREF_NAME", ""));
		// Logging in at the portal with the new credentials proves the account was created there,
		// not just stored locally.
		assertTrue(call("http://portal.example/api/login.php?username=chidi@example.com&password=secret").has("name"));

		// The greeting toast shows once MainActivity is started from the intent that sign-up
		// produced.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		waitFor(() -> "Welcome Chidi".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signupRefusesEmptyFieldsAndKnownEmail() throws Exception {
		SignupActivity activity = signup("", "chidi@example.com");
		// An empty first name is refused before any request, so the toast is checked at once
		// without waiting.
		assertEquals("You left out some things", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		registerAndLogIn("Ada", "ada@example.com");
		activity = signup("Ada", "ada@example.com");
		// A known e-mail is refused by the portal through an alert dialog whose title is awaited.
		waitFor(() -> "User Exits".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emailFieldsSuggestTheDeviceAccounts() {
		shadowOf(AccountManager.get(context())).addAccount(new Account("ada@example.com", "com.google"));
		// Of the two device accounts, only the one whose name is an e-mail address is expected in
		// the suggestions.
		shadowOf(AccountManager.get(context())).addAccount(new Account("not an email", "com.other"));
		AutoCompleteTextView login = Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_emailText);
		AutoCompleteTextView signup = Robolectric.setupActivity(SignupActivity.class).findViewById(R.id.signup_email);
		for (AutoCompleteTextView field : new AutoCompleteTextView[] { login, signup }) {
			// The suggestion adapter is set after background work, so each field waits for it
			// first.
			waitFor(() -> field.getAdapter() != null);
			assertEquals(1, field.getAdapter().getCount());
			assertEquals("ada@example.com", field.getAdapter().getItem(0));
		}
	}

	@Test
	public void facebookSignInRunsAgainstTheStandIn() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// Delivers an OK result with request code 64206 and an empty intent; idling the main
		// looper runs any posted work, after which the activity must neither start another nor
		// finish.
		shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
