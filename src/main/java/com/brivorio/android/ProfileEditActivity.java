/*
 * Edits the signed-in user's profile, which arrives as a parcelable in the launching intent. The
 * form is filled from that profile, and tapping Done URL-encodes the edited values into a server
 * update request that runs in a background task. The activity finishes with RESULT_OK only after
 * the server reports success, and Cancel finishes with RESULT_CANCELED. mGender is set both by
 * loadProfile and by the radio button handler. The static mDob field is written by the static date
 * picker fragment through setDate. Spinner adapters must be installed before loadProfile selects
 * items in them.
 */
package com.brivorio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.android.entity.UserProfile;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends Activity {

	private Context context;

	private EditText mFirstName;
	private EditText mLastName;
	private EditText mCity;
	private EditText mExperience;
	private EditText mSummary;
	private UserProfile mProfile;
	private Spinner mMaritalStatus;
	private Spinner mLocation;
	private Spinner mSpecialization;
	private RadioGroup mGenderGroup;
	private RadioButton mMale;
	private RadioButton mFemale;
	/**
	 * Static so that the static setDate, called from the static DatePickerFragment, can reach it;
	 * it refers to the field of whichever instance ran onCreate most recently.
	 */
	private static EditText mDob;
	
	/**
	 * Holds "M", "F" or an empty string, and is sent unencoded as the gender query value; it stays
	 * empty when the loaded profile's gender is neither letter and no button is clicked.
	 */
	private String mGender = "";
	
	private TextView _basic, _gender, _maritalStatus, _location, _dob, _experience, _summary;
	private SharedPreferences mPref;
	
	private static final int DATE_DIALOG_ID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setUpActionBarButtons();
		
		setContentView(R.layout.profile_edit_activity);
		
		// loadProfile calls getters on this object right away, so the caller must put a profile
		// under "EXTRA_PROFILE".
		mProfile = getIntent().getParcelableExtra("EXTRA_PROFILE");

		mFirstName = (EditText)findViewById(R.id.profile_edit_firstname);
		mLastName = (EditText)findViewById(R.id.profile_edit_lastname);
		mCity = (EditText)findViewById(R.id.profile_edit_city);
		mExperience = (EditText)findViewById(R.id.profile_edit_experience);
		mSummary = (EditText)findViewById(R.id.profile_edit_summary);
		mGenderGroup = (RadioGroup)findViewById(R.id.profile_edit_gender_group);
		mMale = (RadioButton)findViewById(R.id.profile_edit_gender_male);
		mFemale = (RadioButton)findViewById(R.id.profile_edit_gender_female);
		mMaritalStatus = (Spinner)findViewById(R.id.profile_edit_marital_status);
		mLocation = (Spinner)findViewById(R.id.profile_edit_state);
		mSpecialization = (Spinner)findViewById(R.id.profile_edit_specialization);
		mDob = (EditText)findViewById(R.id.profile_edit_dob);
		_basic = (TextView)findViewById(R.id.profile_edit_text_basicinfo);
		_gender = (TextView)findViewById(R.id.profile_edit_text_gender);
		_maritalStatus = (TextView)findViewById(R.id.profile_edit_text_marital_status);
		_location = (TextView)findViewById(R.id.profile_edit_text_location);
		_dob = (TextView)findViewById(R.id.profile_edit_text_dob);
		_experience = (TextView)findViewById(R.id.profile_edit_text_experience);
		_summary = (TextView)findViewById(R.id.profile_edit_text_summary);
		
		// Adapters go in before loadProfile, because its setSelection calls index into the spinner
		// items these adapters supply.
		setSpinnerAdapters();
		setFonts();
		
		loadProfile();
		
		mDob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);				
			}
		});
		
		mSpecialization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Util.log("Item selected: "+position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// With no key listener and no focus, the date can't be typed in, so the text changes only
		// through loadProfile or the picker, which writes year-month-day.
		mDob.setKeyListener(null);
		mDob.setFocusable(false);
		
	}

	private void setUpActionBarButtons() {
		// Inflate a "Done/Cancel" custom action bar view
		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done_cancel, null);
		customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "Cancel"
						ProfileEditActivity.this.setResult(Activity.RESULT_CANCELED);
						ProfileEditActivity.this.finish();
					}
				});
		// Done does not finish here; save finishes the activity only after the background request
		// succeeds.
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Done"
				save();
			}
		});

		// Show the custom action bar view and hide the normal Home icon and title.
		final ActionBar actionBar = getActionBar();
		// The second argument is a mask, so only the three listed flags change: custom view on,
		// home icon and title off.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		
		Util.setFont((TextView)customActionBarView.findViewById(R.id.actionbar_cancel_text), 
				Constants.FONT_MEDIUM, context);
		
		Util.setFont((TextView)customActionBarView.findViewById(R.id.actionbar_done_text), 
				Constants.FONT_MEDIUM, context);
		
	}

	private void setSpinnerAdapters() {
		 
		// Create an ArrayAdapter using the string array and a default spinner layout
	     ArrayAdapter<CharSequence> specializationAdapter = ArrayAdapter.createFromResource(context,
	              R.array.spinner_specialization_array, android.R.layout.simple_spinner_dropdown_item);
	     
	     ArrayAdapter<CharSequence> maritalAdapter = ArrayAdapter.createFromResource(context,
	    		 R.array.spinner_marital_status, android.R.layout.simple_spinner_dropdown_item);
	     
	     ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter.createFromResource(context,
	    		 R.array.spinner_location_array, android.R.layout.simple_spinner_dropdown_item);
	     
	     mSpecialization.setAdapter(specializationAdapter);
	     mMaritalStatus.setAdapter(maritalAdapter);
	     mLocation.setAdapter(locationAdapter);
	     
	}
	
	private void setFonts() {
		Util.setFont(mFirstName, Constants.FONT_REGULAR, context);
		Util.setFont(mLastName, Constants.FONT_REGULAR, context);
		Util.setFont(mCity, Constants.FONT_REGULAR, context);
		Util.setFont(mExperience, Constants.FONT_REGULAR, context);
		Util.setFont(mSummary, Constants.FONT_REGULAR, context);
		Util.setFont(mMale, Constants.FONT_REGULAR, context);
		Util.setFont(mFemale, Constants.FONT_REGULAR, context);
		
		Util.setFont(_basic, Constants.FONT_REGULAR, context);
		Util.setFont(_dob, Constants.FONT_REGULAR, context);
		Util.setFont(_experience, Constants.FONT_REGULAR, context);
		Util.setFont(_gender, Constants.FONT_REGULAR, context);
		Util.setFont(_location, Constants.FONT_REGULAR, context);
		Util.setFont(_maritalStatus, Constants.FONT_REGULAR, context);
		Util.setFont(_summary, Constants.FONT_REGULAR, context);
	}
	
	// When radiobuttons are selected
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // Only a button that is now checked updates mGender, so a click event for a button
	        // being unchecked leaves the earlier value in place.
	        case R.id.profile_edit_gender_male:
	            if (checked)
	            	mGender = "M";
	            break;
	        case R.id.profile_edit_gender_female:
	            if (checked)
	            	mGender = "F";
	            break;
	    }
	}
	
	/**
	 * Opens a picker that starts at today's date, and on confirmation writes the chosen date into
	 * the shared static mDob through setDate.
	 */
	public static class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so the
	        // value is passed on unchanged.
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }
	
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Show the chosen date in the date of birth field
	    	setDate(year, month, day);
	    }
	}
	
	public void showDatePickerDialog(View v) {
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * For example, year 1990, month 0 and day 5 give "1990-1-5"; the month and day are not
	 * zero-padded.
	 */
	public static void setDate(int year, int month, int day) {
		// The picker's month is zero-based
		mDob.setText(new StringBuilder().append(year).append("-")
				.append(month + 1) .append("-").append(day));
	}
	
	private void loadProfile() {
		// Each getter's value is compared with the literal text "null", and a match is shown as an
		// empty field instead of that word.
		mFirstName.setText(mProfile.getFirstname().equals("null") ? "" : mProfile.getFirstname());
		mLastName.setText(mProfile.getLastname().equals("null") ? "" : mProfile.getLastname());
		mCity.setText(mProfile.getCity().equals("null") ? "" : mProfile.getCity());
		mDob.setText(mProfile.getDateOfBirth().equals("null") ? "" : mProfile.getDateOfBirth());
		mExperience.setText(mProfile.getYearsExperience().equals("null") ? "" : mProfile.getYearsExperience());
		mSummary.setText(mProfile.getSkills().equals("null") ? "" : mProfile.getSkills());
		
		String gender = mProfile.getGender();
		if(gender.equals("M")) {
			// The group is set in code here, which does not fire onRadioButtonClicked, so mGender
			// has to be assigned directly alongside the check.
			mGenderGroup.clearCheck();
			mGenderGroup.check(R.id.profile_edit_gender_male);
			mGender = "M";
		}
		else if(gender.equals("F")) {
			mGenderGroup.clearCheck();
			mGenderGroup.check(R.id.profile_edit_gender_female);
			mGender = "F";
		}
		else
			mGenderGroup.clearCheck();
		
		/*
		 * Load Marital Status in the View
		 */
		String mStatus = mProfile.getStatus();
		String[] mStatusArray = getResources().getStringArray(R.array.spinner_marital_status);
		// The spinner's adapter is built from this same array, so the index of an exact string
		// match is also the spinner position to select.
		int mStatusIndex = java.util.Arrays.asList(mStatusArray).indexOf(mStatus);
		mMaritalStatus.setSelection(mStatusIndex);
		
		/*
		 * Load location and set spinner value
		 */
		String location = mProfile.getState();
		String[] locationArray = getResources().getStringArray(R.array.spinner_location_array);
		int locationIndex = java.util.Arrays.asList(locationArray).indexOf(location);
		mLocation.setSelection(locationIndex);
		
		/*
		 * Load specialization and set spinner value
		 */
		String specialization = mProfile.getSpecialization();
		String[] specializationArray = getResources().getStringArray(R.array.spinner_specialization_array);
		int specializationIndex = java.util.Arrays.asList(specializationArray).indexOf(specialization);
		mSpecialization.setSelection(specializationIndex);
		
		
	}
	
	@SuppressWarnings("deprecation")
	public void save() {
		// The user id and email come from preferences written elsewhere; each defaults to an empty
		// string when absent.
		mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
		
		String userId = mPref.getString("PREF_USERID", "");
		String email = mPref.getString("PREF_EMAIL", "");
		
		/*
		 * Specialization
		 */
		
		int spec = mSpecialization.getSelectedItemPosition();
		/*
		 * Map the spinner position to the server's specialization id
		 */
		if( spec == 48 )
			spec = 50;
		else if( spec == 49 )
			spec = 23;
		else if( spec >= 42 && spec <= 47 )
			spec+=11;
		else if( spec >= 36 && spec <= 41 )
			spec+=8;
		else if( spec >= 23 && spec <= 35 )
			spec+=1;
		
		// At this point spec holds the mapped value, for example 48 becomes 50, 49 becomes 23, 42
		// becomes 53, 36 becomes 44 and 23 becomes 24, while positions below 23 are sent as they
		// are.
		Util.log("Specialization : "+spec);
		
		try {
			StringBuilder url = new StringBuilder();
			// Free-text and spinner values are URL-encoded as UTF-8, so spaces or '&' in them
			// can't split the query; userId, gender and spec are appended as they are.
			url.append("http://portal.example/api/update.php?userid="+userId);
			url.append("&token="+URLEncoder.encode(email, "UTF-8"));
			url.append("&personalbtn=profile");
			url.append("&fname="+URLEncoder.encode(mFirstName.getText().toString().trim(),"UTF-8"));
			url.append("&lname="+URLEncoder.encode(mLastName.getText().toString().trim(),"UTF-8"));
			url.append("&status="+URLEncoder.encode(mMaritalStatus.getSelectedItem().toString(), "UTF-8"));
			url.append("&state="+URLEncoder.encode(mLocation.getSelectedItem().toString(), "UTF-8"));
			url.append("&gender="+mGender);
			url.append("&city="+URLEncoder.encode(mCity.getText().toString().trim(), "UTF-8"));
			url.append("&dob="+URLEncoder.encode(mDob.getText().toString(), "UTF-8"));
			url.append("&exp="+URLEncoder.encode(mExperience.getText().toString(), "UTF-8"));
			url.append("&spec="+spec);
			url.append("&summary="+URLEncoder.encode(mSummary.getText().toString(), "UTF-8"));
			
			// Without a connection the user only gets a toast and stays on the form with their
			// edits intact.
			if(Util.isConnected(context)) {
				new SaveTask().execute(url.toString());
			} else {
				Util.toast("No Network Connection", context);
			}
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run in practice.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The parsed response passes from the worker to the UI thread through the obj field.
	 */
	public class SaveTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog pDialog;
		
		private JsonParser parser;
		private JSONObject obj;
		
		@Override
		protected Void doInBackground(String... params) {
			parser = new JsonParser();
			// The cast requires this call to return a JSONObject, whereas SearchActivity passes
			// false and casts the result to a JSONArray.
			obj = (JSONObject)parser.getJSONFromUrl(params[0], true);
			return null;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(ProfileEditActivity.this, "", "Loading...");
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissal is skipped once the activity is destroyed, since the dialog's window no
			// longer exists then.
			if (!isDestroyed()) pDialog.dismiss();
			
			// A null response shows one message, while a "result" other than "success" or a
			// missing key shows another; in both cases the form stays open so the user can retry.
			if( obj != null) {
				try {
					if( obj.getString("result").equals("success")) {
						Toast.makeText(context, "Profile Updated", Toast.LENGTH_LONG).show();
						// RESULT_OK tells the launching activity that the server accepted the
						// update.
						ProfileEditActivity.this.setResult(Activity.RESULT_OK);
						ProfileEditActivity.this.finish();
					} else {
						Toast.makeText(context, "Oops! Something went wrong. Try again later", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "Oops! Something went wrong. Try again later", Toast.LENGTH_LONG).show();
				}
			} else {
				Util.toast("Cannot Update Profile at this time", context);
			}
		}
		
		
	}
}
