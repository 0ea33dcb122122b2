/*
 * Provides static helpers shared by the adapters and the data code. These cover a network check,
 * font assignment for a TextView or Button from bundled OTF assets keyed by the Constants.FONT_*
 * codes, and thin wrappers for info logging under Constants.LOG and for short toasts. No state is
 * kept between calls.
 */
package com.brivorio.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Util {

	/**
	 * Checks Wi-Fi, then mobile data, then the active network, and returns true at the first one
	 * that is connected or still connecting. It returns false only when none of the three
	 * qualifies. getNetworkInfo returns null for a network type the device lacks, hence the null
	 * checks.
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
			return true;
		}

		NetworkInfo mobileInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
			return true;
		}

		NetworkInfo active = manager.getActiveNetworkInfo();
		if (active != null && active.isConnectedOrConnecting()) {
			return true;
		}

		return false;

	}

	/**
	 * font must be one of the Constants.FONT_* values. Any other value passes a null typeface. A
	 * new Typeface is built from assets on each call.
	 */
	public static void setFont(TextView textView, int font, Context context) {
		Typeface type = null;
		switch (font) {
		case Constants.FONT_LIGHT:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Light.otf");
			break;
		case Constants.FONT_MEDIUM:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Medium.otf");
			break;
		case Constants.FONT_REGULAR:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Regular.otf");
			break;
		case Constants.FONT_THIN:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Thin.otf");
			break;
		case Constants.FONT_BOLD:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Bold.otf");
			break;
		default:
			break;
		}

		// An exception here is printed and swallowed, so the caller never sees it.
		try {
			textView.setTypeface(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same mapping as the TextView overload. Keep the two in step with each other.
	 */
	public static void setFont(Button btn, int font, Context context) {
		Typeface type = null;
		switch (font) {
		case Constants.FONT_LIGHT:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Light.otf");
			break;
		case Constants.FONT_MEDIUM:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Medium.otf");
			break;
		case Constants.FONT_REGULAR:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Regular.otf");
			break;
		case Constants.FONT_THIN:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Thin.otf");
			break;
		case Constants.FONT_BOLD:
			type = Typeface.createFromAsset(context.getAssets(),
					"BentonSans-Bold.otf");
			break;
		default:
			break;
		}

		// As in the TextView overload, a failure to set the typeface is only printed.
		try {
			btn.setTypeface(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void log(String string) {
		// Logs at info level under the same tag as DatabaseHelper's direct Log.i calls.
		Log.i(Constants.LOG, string);
	}
	
	public static void toast(String string, Context context) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

}
