/*
 * Shows the login screen and signs the user in against a remote careers API, with a Facebook login
 * set up alongside it. A valid email and password are encoded into a login URL, and LoginTask runs
 * two requests in order on a background thread: the first yields a userid, which the second uses
 * to fetch a profile. On success the user's details go into the private preferences file
 * "PREF_FILE" and MainActivity replaces this screen. Email suggestions come from device accounts
 * on a worker thread and are handed back to the UI thread. The Facebook configuration is set in
 * onCreate, the instance is taken in onResume, and a profile request follows each activity result.
 */
package com.brivorio.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Login Activity
 * 
 */
public class LoginActivity extends Activity {

	/**
	 * Context
	 */
	private Context context;
	/**
	 * TextView
	 */
	private AutoCompleteTextView emailText;
	/**
	 * EditText
	 */
	private EditText passwordText;
	/**
	 * Button
	 */
	private Button loginBtn, forgotBtn, signupBtn, fbBtn;
	/**
	 * SharedPreferences
	 */
	private SharedPreferences mPref = null;
	/**
	 * Facebook App Id
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * App Namespace
	 */
	private static final String APP_NAMESPACE = "com.brivorio.android";
	/**
	 * SimpleFacebook
	 */
	private SimpleFacebook mSimpleFacebook;
	/**
	 * OnLoginListener
	 */
	private OnLoginListener onLoginListener;
	/**
	 * OnProfileListener
	 */
	private OnProfileListener onProfileListener;

	/**
	 * Binds the views, attaches the button listeners and sets the Facebook configuration before
	 * onResume asks SimpleFacebook for its instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// init
		context = this;

		// ids
		loginBtn = (Button) findViewById(R.id.login_loginBtn);
		forgotBtn = (Button) findViewById(R.id.login_forgotBtn);
		signupBtn = (Button) findViewById(R.id.login_signupBtn);
		emailText = (AutoCompleteTextView) findViewById(R.id.login_emailText);
		passwordText = (EditText) findViewById(R.id.login_passwordText);

		/**
		 * Register button listeners
		 */
		registerButtonListeners();
		setupFacebookLogin();
		// setup email suggestion
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread because reading device accounts can block;
				// setupEmailSuggestion posts its result back to the view itself.
				setupEmailSuggestion();
			}
		}).start();

	}

	/**
	 * Register button listeners
	 */
	private void registerButtonListeners() {
		// A login request goes out only when the device is online and doValidate passes; otherwise
		// a toast or a field error is the only result.
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Util.isConnected(context)) {
					/**
					 * Check validation
					 */
					if (doValidate()) {
						String email = emailText.getText().toString();
						String password = passwordText.getText().toString();
						// Both values are passed through Uri.encode so reserved characters stay
						// inside their parameter, e.g. a password "a&b" is sent as "a%26b" rather
						// than starting a new parameter.
						String url = "http://careers-portal.example/api/login.php?"
								+ "username=" + Uri.encode(email) + "&password="
								+ Uri.encode(password);
						new LoginTask().execute(url);
					}
				} else
					Toast.makeText(context, "No Network Connection",
							Toast.LENGTH_SHORT).show();
			}
		});
		// Hands the reset page to whatever app handles ACTION_VIEW for an http URI, usually a
		// browser.
		forgotBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// opens forgot page in useragent
				String url = "http://careers-portal.example/user/forgot.php";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		signupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						SignupActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Do Validate user's credentials
	 */
	private boolean doValidate() {
		// Checks run in a fixed order and only the first failing field gets an error. An empty
		// email stops at the first check, so the password is not examined. A true result requires
		// a non-blank email that matches Patterns.EMAIL_ADDRESS and a non-blank password.
		boolean status = false;
		// get text
		String email = emailText.getText().toString();
		String password = passwordText.getText().toString();

		if (email.trim().equals(""))
			emailText.setError("Enter e-mail address");
		else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			emailText.setError("That's not an e-mail address :)");
		else if (password.trim().equals(""))
			passwordText.setError("Enter password");
		else if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
			status = true;

		return status;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
		 * No menu for login
		 */
		return true;
	}

	/**
	 * Suggest account email address
	 */
	private void setupEmailSuggestion() {
		final ArrayList<String> emailList = new ArrayList<String>();
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				boolean exist = false;
				for (String addy : emailList) {
					if (addy.equals(possibleEmail))
						exist = true;
				}
				if (!exist)
					emailList.add(possibleEmail);
			}
		}

		// The adapter has to be attached on the UI thread, so the work is posted to the view's
		// queue. showDropDown opens the list straight away instead of waiting for typing.
		emailText.post(new Runnable() {
			@Override
			public void run() {
				ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_list_item_1, emailList);
				emailText.setAdapter(emailAdapter);
				emailText.showDropDown();
			}
		});
	}

	private void setupFacebookLogin() {
		Permission[] permissions = new Permission[] { Permission.USER_PHOTOS,
				Permission.EMAIL, Permission.PUBLISH_ACTION,
				Permission.PUBLIC_PROFILE };

		/*
		 * Setup facebook configuration
		 */
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(APP_ID).setNamespace(APP_NAMESPACE)
				.setPermissions(permissions).build();
		// The configuration is global and must be in place before SimpleFacebook.getInstance runs
		// in onResume.
		SimpleFacebook.setConfiguration(configuration);

		// Only a successful login and refused permissions give feedback, as a log line plus a
		// toast. The fail, exception and thinking callbacks do nothing.
		onLoginListener = new OnLoginListener() {

			@Override
			public void onLogin() {
				Log.i("com.brivorio.android.util", "Logged in");
				Util.toast("Logged In", context);
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				Log.w("com.brivorio.android.util",
						String.format(
								"You didn't accept %s permissions", type.name()));
				Util.toast(String.format(
						"You didn't accept %s permissions", type.name()), context);
			}

			@Override
			public void onFail(String reason) {

			}

			@Override
			public void onException(Throwable throwable) {

			}

			@Override
			public void onThinking() {

			}
		};

		// pDialog is shared by the two callbacks: onThinking shows it and onComplete dismisses it
		// after logging the profile fields.
		onProfileListener = new OnProfileListener() {
			ProgressDialog pDialog;

			@Override
			public void onComplete(Profile profile) {
				Log.i("com.brivorio.android.util", "My profile id = " + profile.getId());
				Log.i("com.brivorio.android.util", "My first name = " + profile.getFirstName());
				Log.i("com.brivorio.android.util", "My last name = " + profile.getLastName());
				Log.i("com.brivorio.android.util", "My email = " + profile.getEmail());
				if (!isDestroyed()) pDialog.dismiss();
			}

			@Override
			public void onThinking() {
				super.onThinking();
				// showing the ProgressDialog
				pDialog = ProgressDialog.show(context, "", "Loading...");
			};

		};
	}

	/**
	 * Login using facebook details
	 */
	private void loginWithFacebook() {
		// Relies on mSimpleFacebook having been set in onResume.
		mSimpleFacebook.getProfile(onProfileListener);
	}

	/**
	 * Login AsyncTask
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		/**
		 * The parser and the two JSON results are kept in fields so that doInBackground can fill
		 * them and onPostExecute can read them on the UI thread.
		 */
		private JsonParser mParser = new JsonParser();
		private ProgressDialog pDialog;
		private JSONObject loginJson, profileJson;

		@Override
		protected Void doInBackground(String... params) {
			// A null loginJson means the login request produced no object, so the profile request
			// is skipped and profileJson stays null.
			loginJson = (JSONObject) mParser.getJSONFromUrl(params[0], true);
			if (loginJson != null)
				try {
					String userId = loginJson.getString("userid");
					String url = "http://careers-portal.example/api/profile.php?userid="
							+ userId;
					profileJson = (JSONObject) mParser.getJSONFromUrl(url, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// showing the ProgressDialog
			pDialog = ProgressDialog.show(LoginActivity.this, "", "Loading...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// ends the ProgressDialog
			if (!isDestroyed()) pDialog.dismiss();
			// Both responses must be present. A login response that carries a "result" key is
			// treated as wrong credentials, and only one without it goes on to login.
			if (loginJson != null && profileJson != null) {
				if (loginJson.has("result"))
					Toast.makeText(context,
							"Wrong username/password combination",
							Toast.LENGTH_SHORT).show();
				else
					try {
						login(loginJson, profileJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} else
				Toast.makeText(context,
						"Cannot Login at this time, something went wrong",
						Toast.LENGTH_SHORT).show();
		}

		private void login(JSONObject loginJson, JSONObject profileJSON)
				throws JSONException {
			// All four reads come before the editor is opened, so a missing key throws before
			// anything is written to preferences.
			String userid = loginJson.getString("userid");
			String name = loginJson.getString("name");
			String email = loginJson.getString("email");
			String picture = profileJSON.getString("picture");

			// getting preferences and storing user info
			mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
			SharedPreferences.Editor editPref = mPref.edit();
			editPref.putString("PREF_USERID", userid);
			editPref.putString("PREF_NAME", name);
			editPref.putString("PREF_EMAIL", email);
			editPref.putString("PREF_PICTURE", picture);
			editPref.putBoolean("PREF_LOGINSTATUS", true);
			// commit writes synchronously, so the values are stored before the next activity
			// starts.
			editPref.commit();

			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			// finish removes the login screen, so Back from MainActivity does not return to it.
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taken again on every resume so that it is bound to the current activity instance.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * Getting back the result
		 */
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		// Runs after every activity result, whatever the request code, and asks Facebook for the
		// current profile.
		loginWithFacebook();
	}

}
