/*
 * Collects a first name, last name, e-mail and password, checks them, and registers the user with
 * a remote API by sending them as URL-encoded query parameters. A background SignupTask first
 * fetches the registration reply and then uses its "userid" to fetch the profile. Only when both
 * replies parse does it store the profile and a logged-in flag in the private "PREF_FILE"
 * preferences and open MainActivity. The fields fname, lname, email and password are filled by
 * doValidate, and the click handler and the task read them afterwards. E-mail suggestions come
 * from the device's accounts on a worker thread and are handed back to the field on the UI thread.
 */
package com.brivorio.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {
	private Context context;
	private EditText fnameText, lnameText, passwordText;
	private AutoCompleteTextView emailText;
	private Button signupBtn;
	private TextView agree;
	/**
	 * Refilled by doValidate on every click; the click handler builds the URL from them, and
	 * onPostExecute passes fname on to MainActivity.
	 */
	String fname, lname, email, password;
	private SharedPreferences mPref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity);
		
		context = this;
		fnameText = (EditText)findViewById(R.id.signup_fname);
		lnameText = (EditText)findViewById(R.id.signup_lname);
		passwordText = (EditText)findViewById(R.id.signup_password);
		emailText = (AutoCompleteTextView)findViewById(R.id.signup_email);
		signupBtn = (Button)findViewById(R.id.signup_signupbtn);
		agree = (TextView)findViewById(R.id.signup_agree);
		
		registerButtonListeners();
		//Customizes the action bar to enable the home back button
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Get e-mail addresses registered with in the device
		new Thread(new Runnable() { 
			@Override
			public void run() {
				// Reading the accounts runs off the UI thread; setupEmailSuggestion posts its own
				// adapter back to the view.
				setupEmailSuggestion();
			}
		}).start();
		
		Util.setFont(agree, Constants.FONT_REGULAR, context);
	}
	
  	 /**
	   * Listens to click of the up button in the action bar
	   */
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		  	case android.R.id.home : this.finish(); break;
	    }
	 	// The home item still reaches the superclass call after finish(), so the return value is
	 	// whatever the superclass reports.
	 	return super.onOptionsItemSelected(item);
	 }

	
	private void registerButtonListeners() {
		signupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//On click of the signup button, do validations and then signup if condition meets
				if(doValidate()) {
					String url;
					try {
						// Each value is encoded as UTF-8 so that spaces or "&" cannot break the
						// query; for example "Ann Lee" becomes "Ann+Lee".
						url = "http://jobs-portal.example/api/register.php?"
								+ "firstname="+URLEncoder.encode(fname, "UTF-8")
								+ "&lastname="+URLEncoder.encode(lname, "UTF-8")
								+ "&email="+URLEncoder.encode(email, "UTF-8")
								+ "&password="+URLEncoder.encode(password, "UTF-8")
								+ "&provider=android";
						SignupTask task = new SignupTask();
						task.execute(url);
					} catch (UnsupportedEncodingException e) {
						// Java platforms must support UTF-8, so this branch is not expected; if it
						// is reached, no request is sent and the user sees nothing.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private boolean doValidate() {
		boolean flag = false;
		//get entered items
		fname = fnameText.getText().toString();
		lname = lnameText.getText().toString();
		password = passwordText.getText().toString();
		email = emailText.getText().toString();
		
		// A field holding only spaces counts as empty, but the untrimmed text is what gets sent.
		if(fname.trim().equals("") || lname.trim().equals("") || password.trim().equals("") || email.trim().equals("")) {
			//One of the fields is empty
			Toast.makeText(context, "You left out some things", Toast.LENGTH_SHORT).show();
		}else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			//e-mail isn't a valid one
			emailText.setError("That's not an e-mail address :)");
		}else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()){
			// Reached only when all four fields are filled and the e-mail matches the platform
			// address pattern; every other outcome has already shown a toast or a field error.
			flag = true;
		}
		return flag;
	}
	
	private void setupEmailSuggestion() {
		final ArrayList<String> emailList = new ArrayList<String>();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        String possibleEmail = account.name;
		        boolean present = false;
		        for(String e: emailList){
		        	if(e.equals(possibleEmail)){
		        		present = true;
		        	}
		        }
		        if(!present){
		        	emailList.add(possibleEmail);
		        }
		    }
		}
		// The adapter and dropdown touch views, so they are posted to the field's UI thread;
		// emailList is final so that the runnable can read it.
		emailText.post(new Runnable() { 
			@Override
			public void run() {
				//This code needs to run on the main thread
				ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(context,
			            android.R.layout.simple_list_item_1, emailList);
				emailText.setAdapter(emailAdapter);
				emailText.showDropDown();
			}
		});
	}
	
	/**
	 * Makes two requests in sequence on a background thread and keeps both replies in fields for
	 * onPostExecute to inspect.
	 */
	private class SignupTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog pDialog;
		private JSONObject signupJson, profileJson;
		private JsonParser mParser = new JsonParser();
			
		@Override
		protected Void doInBackground(String... params) {
			// A null reply skips the profile request, which makes onPostExecute show the signup
			// error.
			signupJson = (JSONObject) mParser.getJSONFromUrl(params[0], true);
			if(signupJson != null){
				try {
					// If "userid" is missing, getString throws, the exception is caught, and
					// profileJson stays null, which leads to the login error toast.
					String userId = signupJson.getString("userid");
					String url = "http://jobs-portal.example/api/profile.php?userid="+userId;
					profileJson = (JSONObject) mParser.getJSONFromUrl(url, true);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts and dismissed in onPostExecute.
			pDialog = ProgressDialog.show(SignupActivity.this, "", "Loading...");
		}
			
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is alive, because its window goes
			// away once the activity is destroyed.
			if (!isDestroyed()) pDialog.dismiss();
			if(signupJson == null){
				Toast.makeText(context, "Cannot Signup at this time, something went wrong", Toast.LENGTH_SHORT).show();
			}else if(profileJson == null){
				Toast.makeText(context, "Cannot Login at this time, something went wrong", Toast.LENGTH_SHORT).show();
			}else{	
				try {
					String jsonresult = signupJson.getString("result");
					Log.i("tag", jsonresult);
					// An exact string match on the registration reply; the profile was already
					// fetched in the background, but this branch ignores it.
					if(jsonresult.equals("user already exist")) {
						//This user already exists and cannot be registered
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("User Exits");
						builder.setCancelable(true);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage("This user already exits and cannot be Registered again");
						builder.show();
					} else {
						String userid = profileJson.getString("userid");
						String name = profileJson.getString("fname")+" "+profileJson.getString("lname");
						String email = profileJson.getString("email");
						String picture = profileJson.getString("picture");
						
						// Save login data
						mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = mPref.edit();
						prefEditor.putString("PREF_USERID", userid); 
						prefEditor.putString("PREF_NAME", name);
						prefEditor.putString("PREF_EMAIL", email);
						prefEditor.putString("PREF_PICTURE", picture);
						prefEditor.putBoolean("PREF_LOGINSTATUS", true);
						// commit writes synchronously, so the login data is stored before
						// MainActivity starts.
						prefEditor.commit();
						
						Intent intent = new Intent(context, MainActivity.class);
						// If MainActivity is already in the task, the activities above it are
						// cleared, and finish() then removes this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Passes the first name the user typed, not the one from the profile.
						intent.putExtra("name", fname);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
