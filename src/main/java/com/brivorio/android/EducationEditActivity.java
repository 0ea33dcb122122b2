/*
 * Lets the user add, edit or remove one education entry and send the change to the remote profile
 * API. onCreate reads the mode from the launching intent and, in edit mode, fills the fields from
 * the Education passed in. The action bar's done button sends the form as an add or an edit. The
 * remove button asks for confirmation and then sends a delete. The start and end fields are filled
 * only through a date picker dialog, which writes back through the static setDate using the shared
 * static fields. Every request runs through UpdateTask, which closes the screen with RESULT_OK
 * only when the server reports success.
 */
package com.brivorio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.android.entity.Education;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationEditActivity extends Activity {

	private Context context;

	private EditText mSchool;
	private EditText mCourse;
	/**
	 * Static so that the static setDate, called from the static DatePickerFragment, can write into
	 * them; they hold the views of the most recently created instance of this activity.
	 */
	private static EditText mStart;
	private static EditText mEnd;
	private Spinner mQualification;
	private Button mRemoveBtn;

	/**
	 * Read from preferences in onCreate; email is sent as the token parameter of add and edit
	 * requests and as the user parameter of the remove request.
	 */
	private static String userId , email;
	private SharedPreferences mPref;

	/**
	 * "EXTRA_EDUCATION_ADD" selects add mode and any other value selects edit mode; both onCreate
	 * and the done button branch on it.
	 */
	private String editType;
	/**
	 * Set only in edit mode; editSchool and removeSchool read its id, so they depend on onCreate
	 * having loaded it.
	 */
	private Education education;
	/**
	 * Set to "start" or "end" by the field's click handler just before the picker opens; setDate
	 * writes to the end field for any value other than "start".
	 */
	private static String activeDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.education_edit_activity);
		context = this;

		// Initialize
		setUpActionBarButtons();
		mSchool = (EditText) findViewById(R.id.education_edit_school);
		mCourse = (EditText) findViewById(R.id.education_edit_course);
		mStart = (EditText) findViewById(R.id.education_edit_start);
		mEnd = (EditText) findViewById(R.id.education_edit_end);
		mQualification = (Spinner) findViewById(R.id.education_edit_qualification);
		mRemoveBtn = (Button) findViewById(R.id.education_edit_remove);

		setUpDatePickers();

		mPref = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
		userId = mPref.getString("PREF_USERID", "");
		email = mPref.getString("PREF_EMAIL", "");

		// Listeners
		mRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Remove School");
				dialog.setMessage("Are you sure you want to Remove this school?");
				dialog.setCancelable(true);
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request is sent only after the user confirms; "No" just
						// closes the dialog.
						removeSchool();
					}
				});
				dialog.setNegativeButton("No", null);
				dialog.show();
			}
		});

		// Setup adapters
		ArrayAdapter<CharSequence> qAdapter = ArrayAdapter
				.createFromResource(context, R.array.spinner_degree, android.R.layout.simple_spinner_item);
		// Spinner positions follow the order of the spinner_degree array, and the position itself
		// is what gets sent as qua; addNewSchool treats position 0 as nothing chosen.
		qAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mQualification.setAdapter(qAdapter);

		// Initialize the Views with received values
		Intent intent = getIntent();
		editType = intent.getStringExtra("EXTRA_EDUCATION");
		if (editType.equals("EXTRA_EDUCATION_ADD")) {
			// A new entry has no server id yet, so removal is disabled in add mode.
			mRemoveBtn.setEnabled(false);
		} else {
			education = intent.getParcelableExtra("EXTRA_EDUCATION_ITEM");
			loadEducation(education);
		}

	}

	private void setUpActionBarButtons() {
		LayoutInflater mActionBarInflater = LayoutInflater.from(getActionBar().getThemedContext());
		View customActionBarView = mActionBarInflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
		customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add mode posts a new record without an eid; edit mode posts the same fields plus
				// the existing eid.
				if (editType.equals("EXTRA_EDUCATION_ADD")) {
					addNewSchool();
				} else {
					editSchool();
				}
			}
		});

		// Show the custom action bar view and hide the normal Home icon and title.
		final ActionBar actionBar = getActionBar();
		// The mask covers the custom, home and title flags, but only the custom flag is set, so
		// home and title are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));

		Util.setFont((TextView)customActionBarView.findViewById(R.id.actionbar_cancel_text), Constants.FONT_MEDIUM, context);
		Util.setFont((TextView)customActionBarView.findViewById(R.id.actionbar_done_text), Constants.FONT_MEDIUM, context);
	}

	private void setUpDatePickers() {
		// Disable keyboard popup
		mStart.setKeyListener(null);
		mStart.setFocusable(false);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDate = "start";
				showDatePickerDialog(v);
			}
		});

		// Disable keyboard popup
		mEnd.setKeyListener(null);
		mEnd.setFocusable(false);
		mEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDate = "end";
				showDatePickerDialog(v);
			}
		});
	}

	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * A static nested class can be recreated by the framework without an enclosing activity, so it
	 * reports the chosen date through the static setDate.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			setDate(year, month, day);
		}
	}

	public static void setDate(int year, int month, int day) {
		// The picker reports months starting at 0
		if (activeDate.equals("start")) {
			// DatePicker months start at 0 and nothing is zero-padded, so month index 0 with day 5
			// is written as "-1-5" after the year.
			mStart.setText(year + "-" + (month + 1) + "-" + day);
		} else {
			mEnd.setText(year + "-" + (month + 1) + "-" + day);
		}
	}

	private void loadEducation(Education education) {
		mSchool.setText(education.getSchool());
		mCourse.setText(education.getCourse());
		mStart.setText(education.getStartDate());
		mEnd.setText(education.getEndDate());

		String[] degreeArray = getResources().getStringArray(R.array.spinner_degree);
		// Maps the stored qualification text back to its spinner position, using the same array
		// the adapter was built from.
		int degreeindex = Arrays.asList(degreeArray).indexOf(education.getQualification());
		Util.log("Qualification : " + education.getQualification());
		Util.log("Index : " + degreeindex);
		mQualification.setSelection(degreeindex);
	}

	private void addNewSchool() {
		String school = mSchool.getText().toString().trim();
		String course = mCourse.getText().toString().trim();
		String start = mStart.getText().toString().trim();
		String end = mEnd.getText().toString().trim();
		int qual = mQualification.getSelectedItemPosition();

		// Any empty field or the placeholder qualification at position 0 stops the request and
		// only shows a toast.
		if (school.isEmpty() || course.isEmpty() || start.isEmpty() || end.isEmpty() || (qual == 0)) {
			Util.toast("Did you leave out some things?", context);
		} else {

			StringBuilder url;
			try {
				url = new StringBuilder();
				// Text values are URL-encoded so spaces or ampersands in them cannot split the
				// query string; qua is an int and is appended as it is.
				url.append("http://vacancy-board.example/api/update.php?token=" + URLEncoder.encode(email, "UTF-8"));
				url.append("&educationbtn=yes");
				url.append("&school=" + URLEncoder.encode(school, "UTF-8"));
				url.append("&qua=" + qual);
				url.append("&course=" + URLEncoder.encode(course, "UTF-8"));
				url.append("&edufrom=" + URLEncoder.encode(start, "UTF-8"));
				url.append("&eduto=" + URLEncoder.encode(end, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

			new UpdateTask().execute(url.toString());
		}
	}

	/**
	 * Sends the form fields as they are, without the empty-field check that addNewSchool applies.
	 */
	private void editSchool() {
		StringBuilder url;
		try {
			url = new StringBuilder();
			url.append("http://vacancy-board.example/api/update.php?token=" + URLEncoder.encode(email, "UTF-8"));
			url.append("&educationbtn=yes");
			url.append("&eid=" + education.getId());
			url.append("&school=" + URLEncoder.encode(mSchool.getText().toString().trim(), "UTF-8"));
			url.append("&qua=" + mQualification.getSelectedItemPosition());
			url.append("&course=" + URLEncoder.encode(mCourse.getText().toString().trim(), "UTF-8"));
			url.append("&edufrom=" + URLEncoder.encode(mStart.getText().toString().trim(), "UTF-8"));
			url.append("&eduto=" + URLEncoder.encode(mEnd.getText().toString().trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		new UpdateTask().execute(url.toString());

	}

	private void removeSchool() {
		// Removal goes to a different endpoint and identifies the entry by its id and the user by
		// the encoded email.
		String url = "http://vacancy-board.example/api/delprofile.php?ref=" + education.getId() + "&user=" + Uri.encode(email);
		new UpdateTask().execute(url);
	}

	/**
	 * Shared by add, edit and remove. A progress dialog stays up while the request runs. On
	 * success the activity closes with RESULT_OK; on failure it stays open so the user can try
	 * again.
	 */
	private class UpdateTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog pDialog;
		private JSONObject jObj;
		private JsonParser parser = new JsonParser();

		@Override
		protected Boolean doInBackground(String... params) {

			// Get JSON from URL
			jObj = (JSONObject) parser.getJSONFromUrl(params[0], true);

			// Error
			boolean success = false;

			// Parse JSON data
			if (jObj != null && jObj.has("result")) {
				try {
					String result = jObj.getString("result");
					if (result.equals("success")) {
						success = true;
					} else {
						success = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}

			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(context, "", "Updating...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity still exists, because the request
			// can finish after the screen has been destroyed.
			if (!isDestroyed()) pDialog.dismiss();
			if (result) {
				Toast.makeText(context, "Update successful", Toast.LENGTH_SHORT).show();
				// Returns RESULT_OK to the activity that started this one for a result, then
				// closes.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(context, "Error during update!", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
