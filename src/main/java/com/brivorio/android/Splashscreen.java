package com.brivorio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class Splashscreen extends Activity {

	private Context context;
	private static int SPLASH_TIME_OUT = 1500;
	private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen_activity);

		context = this;

		//Hold screen on for a number of seconds using a Handler
		new Handler().postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 //Check if user is logged in from the shared preferences
				 mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
				if (mPref != null) {
					boolean isLoggedIn = mPref.getBoolean("PREF_LOGINSTATUS", false);
					if (isLoggedIn) {
						//User is logged in so go to the main screen
						Intent intent = new Intent(Splashscreen.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						//User not logged in yet
						Intent intent = new Intent(Splashscreen.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					//No preferences available, so show the login screen
					Intent intent = new Intent(Splashscreen.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			 }
		}, SPLASH_TIME_OUT);
	}
}
