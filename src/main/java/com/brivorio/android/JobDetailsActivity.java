/*
 * Shows one job passed in the intent and lets the user share it, save it to or delete it from
 * local storage, and apply for it. The origin extra decides which of save and delete the options
 * menu keeps. Applying follows the job's external target: an email address opens a mail composer,
 * a web address opens a browser, and any other value, or none, sends an application request to the
 * API through ApplyTask. ApplyTask reports one of three outcomes as a toast.
 */
package com.brivorio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.DatabaseHelper;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailsActivity extends Activity {

	private ActionBar mActionBar;
	private JobItem mJob;
	private SharedPreferences mPref;
	/**
	 * Read from the intent in onCreate; onCreateOptionsMenu depends on it to choose which menu
	 * items to remove.
	 */
	private String origin;
	private Context context;

	private TextView title;
	private TextView category;
	private TextView date;
	private TextView desc;
	private Button applyBtn;

	/**
	 * Kept so that the delete handler can remove the delete item after the job has been deleted.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail_activity);
		context = this;

		// Initialize
		title = (TextView) findViewById(R.id.job_detail_title);
		category = (TextView) findViewById(R.id.job_detail_category);
		date = (TextView) findViewById(R.id.job_detail_date);
		desc = (TextView) findViewById(R.id.job_detail_desc);
		applyBtn = (Button) findViewById(R.id.job_details_apply);

		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Load content
		Intent intent = getIntent();
		mJob = intent.getParcelableExtra("KEY_JOBITEM");
		origin = intent.getStringExtra("EXTRA_JOB_ORIGIN");

		title.setText(mJob.getTitle());
		// A missing category arrives as the literal string "null" and is shown as "Other".
		category.setText((mJob.getCategory().equals("null")) ? "Other" : mJob.getCategory());
		date.setText(mJob.getTimeSincePublish());
		// The long description holds HTML markup, so it is rendered rather than shown as plain
		// text.
		desc.setText(Html.fromHtml(mJob.getLongDesc()));

		registerButtonListeners();

		Util.setFont(title, Constants.FONT_REGULAR, context);
		Util.setFont(category, Constants.FONT_REGULAR, context);
		Util.setFont(date, Constants.FONT_REGULAR, context);
		Util.setFont(desc, Constants.FONT_REGULAR, context);
		Util.setFont(applyBtn, Constants.FONT_REGULAR, context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = new MenuInflater(context);
		mInflater.inflate(R.menu.job_detail, menu);

		// Jobs opened from the main list or from search can be saved but not deleted; saved jobs
		// can be deleted but not saved again; any other origin keeps both items.
		if (origin.equals("EXTRA_JOB_ORIGIN_MAIN")) {
			menu.removeItem(R.id.menu_job_details_delete);
		} else if (origin.equals("EXTRA_JOB_ORIGIN_SAVED")) {
			menu.removeItem(R.id.menu_job_details_save);
		} else if (origin.equals("EXTRA_JOB_ORIGIN_SEARCH")) {
			menu.removeItem(R.id.menu_job_details_delete);
		}

		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_job_details_share:

			// Spaces in the title become hyphens, so a job with id 42 titled "Senior Nurse" links
			// to the path "/42/Senior-Nurse.html".
			String text = "http://vacancy-board.example/" + mJob.getId() + "/"
					+ mJob.getTitle().replace(" ", "-") + ".html";
			text = mJob.getTitle() + ". Apply here :\n" + text;

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Jobs in Nigeria");
			intent.putExtra(Intent.EXTRA_TEXT, "Just found this and I think you might be interested.\n" + text);
			startActivity(Intent.createChooser(intent, "Share Job"));

			break;
		case R.id.menu_job_details_save:
			// Each save or delete opens its own helper and closes it right after the one
			// operation.
			DatabaseHelper databaseHelper = new DatabaseHelper(context).open();
			databaseHelper.saveJob(mJob);
			databaseHelper.close();
			Util.toast("Job Saved", context);

			break;
		case R.id.menu_job_details_delete:

			DatabaseHelper databaseHelper2 = new DatabaseHelper(context).open();
			databaseHelper2.deleteJob(mJob);
			databaseHelper2.close();
			Util.toast("Job Deleted", context);

			if (menu != null) {
				// Removing the item stops the same saved job from being deleted twice from this
				// screen.
				menu.removeItem(R.id.menu_job_details_delete);
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void registerButtonListeners() {
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	private void apply() {
		mPref = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
		String userId = mPref.getString("PREF_USERID", "");
		// The literal string "null" means the job has no external apply target.
		boolean hasExternal = !mJob.getExternalUrl().equals("null");

		if (hasExternal) {
			// The email check runs before the web-URL check, so an address that matches the email
			// pattern opens a mail composer.
			if (Patterns.EMAIL_ADDRESS.matcher(mJob.getExternalUrl())
					.matches()) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", mJob.getExternalUrl(), null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Application for the position of " + mJob.getTitle());
				startActivity(Intent.createChooser(emailIntent,
						"Send Email Application"));
			} else if (Patterns.WEB_URL.matcher(mJob.getExternalUrl()).matches()) {
				String url = mJob.getExternalUrl();

				Uri uri = Uri.parse(url);
				if (uri.getScheme() == null) {
					// A bare web address: open it over http
					uri = Uri.parse("http://" + url);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				// An external value that is neither an email nor a web address falls back to the
				// API application, the same as having none.
				String url = "http://vacancy-board.example/api/apply.php?jobid=" + mJob.getId() + "&userid=" + userId;
				executeApplyTask(url);
			}
		} else {
			String url = "http://vacancy-board.example/api/apply.php?jobid=" + mJob.getId() + "&userid=" + userId;
			executeApplyTask(url);
		}
	}

	private void executeApplyTask(String url) {
		// When there is no connection the request is not started and only a toast is shown.
		if (Util.isConnected(context)) {
			new ApplyTask().execute(url);
		} else {
			Util.toast("No Network Connection", context);
		}
	}

	private class ApplyTask extends AsyncTask<String, Void, Boolean> {

		private JsonParser parser;
		private ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... params) {

			String url = params[0];

			parser = new JsonParser();
			JSONObject json = (JSONObject) parser.getJSONFromUrl(url, true);
			// Null stands for "request failed", which is different from false, meaning "already
			// applied".
			if (json == null) {
				// Error
				return null;
			}
			Boolean result;
			try {
				// Only "1" counts as a new application; a missing "result" key throws and is
				// treated as a failure.
				result = json.getString("result").equals("1");
			} catch (JSONException e) {
				e.printStackTrace();
				// Error
				result = null;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog
					.show(context, "", "Loading...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismisses the dialog only while the activity still exists, since the request can
			// outlive the screen.
			if (!isDestroyed()) dialog.dismiss();
			if (result == null) {
				Util.toast("Something went wrong, try again", context);
			} else {
				if (result) {
					Util.toast("Succesfully applied for job", context);
				} else {
					// A well-formed response whose result is not "1" is reported as a duplicate
					// application.
					Util.toast("You have already applied for this job", context);
				}
			}
		}
	}
}
