/*
 * Adds, edits or removes one work-experience entry for the logged-in user through a remote API.
 * The intent extra "EXTRA_WORK" sets the mode. "EXTRA_WORK_ADD" starts with empty fields and a
 * disabled remove button, and any other value loads the Work parcel for editing or removal. Dates
 * are picked in DatePickerFragment, which writes back through the static setDate using the static
 * mStart, mEnd and activeDate, so an activity must have set these before a picker opens. Every
 * save or removal builds a GET URL and runs UpdateTask, which returns RESULT_OK only when the
 * server's "result" is "success".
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.android.entity.Work;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkEditActivity extends Activity {
	private EditText mEmployer, mJobTitle;
	/**
	 * Static so that the static setDate can reach them from the fragment; each onCreate replaces
	 * them with the newest activity's views.
	 */
	private static EditText mStart, mEnd;
	private static String email, userId;
	private Work work;
	private Context context;
	private Button mRemoveBtn;
	private SharedPreferences mPref;
	/**
	 * editType holds the mode from the intent; activeDate is "start" or "end", depending on which
	 * date field was tapped last.
	 */
	public static String editType, activeDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_edit_activity);
        context = this;
        
        setUpActionBarButtons();

        mEmployer = (EditText) findViewById(R.id.work_edit_employer); 
        mJobTitle = (EditText) findViewById(R.id.work_edit_job_title);
        mStart = (EditText) findViewById(R.id.work_edit_start);
        mEnd = (EditText) findViewById(R.id.work_edit_end);
        mRemoveBtn = (Button) findViewById(R.id.work_edit_remove);
        // Without a key listener or focus the field cannot be typed in, so a tap fires the click
        // listener and dates come only from the picker.
        mStart.setKeyListener(null);
        mStart.setFocusable(false);
        mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before the picker opens, because setDate reads it only when the user
				// confirms a date.
				activeDate = "start";
				showDatePickerDialog(v);
			}
		});
        mEnd.setKeyListener(null);
        mEnd.setFocusable(false);
        mEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDate = "end";
				showDatePickerDialog(v);
			}
		});
        
        mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
    	// Falls back to "" when no login data has been saved, in which case the update URL carries
    	// an empty userid.
    	userId = mPref.getString("PREF_USERID", "");
    	email = mPref.getString("PREF_EMAIL", "");
        
        Intent intent = this.getIntent();
        editType = intent.getStringExtra("EXTRA_WORK");
        // The caller must supply EXTRA_WORK; any value other than EXTRA_WORK_ADD is treated as an
        // edit and needs EXTRA_WORK_ITEM.
        if(editType.equals("EXTRA_WORK_ADD")){
        	mRemoveBtn.setEnabled(false);
        }else{
        	// Kept in a field because editJob and removeJob read its id later.
        	work = intent.getParcelableExtra("EXTRA_WORK_ITEM");
        	loadWork(work);
        }
        
        mRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Remove Job");
				dialog.setMessage("Are you sure you want to Remove this job?");
				dialog.setCancelable(true);
				// Removal runs only after confirmation; "No" just closes the dialog.
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeJob();
					}
				});
				dialog.setNegativeButton("No", null);
				dialog.show();
			}
		});
    }
    
    private void setUpActionBarButtons(){
    	// The inflater comes from the action bar's themed context so that the custom view matches
    	// the bar's styling.
    	LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext().getSystemService
                	(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        
        // cancel action
        customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
        	@Override 
            public void onClick(View v) {
        		// Cancel leaves with RESULT_CANCELED and sends no request.
        		setResult(RESULT_CANCELED);
        		finish();
            }
        });

        // done action 
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Done dispatches by mode; success or failure is reported later by UpdateTask.
        		if(editType.equals("EXTRA_WORK_ADD")){
        			addNewJob();
        		}else{
        			editJob();
        		}        		
            }
        });

        // Show the custom action bar view and hide the normal Home icon and title.
        final ActionBar actionBar = getActionBar();
        // The second argument is the mask: of the three masked bits, only DISPLAY_SHOW_CUSTOM is
        // turned on, so home and title are hidden.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                		ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));

        //Set font to texts on the action bar
        Util.setFont((TextView) customActionBarView.findViewById(R.id.actionbar_cancel_text), Constants.FONT_MEDIUM, context);
        Util.setFont((TextView) customActionBarView.findViewById(R.id.actionbar_done_text), Constants.FONT_MEDIUM, context);
    }
    
    private void loadWork(Work work){
    	mEmployer.setText(work.getEmployer());
    	mJobTitle.setText(work.getDesignation());
    	mStart.setText(work.getStartDate());
    	mEnd.setText(work.getEndDate());
    }
      
    public void showDatePickerDialog(View v) {
	    DialogFragment df = new DatePickerFragment();
	    df.show(getFragmentManager(), "datePicker");     
    }
    
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker always opens on today's date, not on the date already in the field.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			//Create dialog instance
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Delegates to the static method because the fragment holds no reference to the
			// activity's fields.
			setDate(year, month, day);
		}
    }
    
    public static void setDate(int year, int month, int day) {
    	//DatePicker months are zero-based
    	if(activeDate.equals("start")){
    		// Months are not zero-padded: month 0 and day 5 give "year-1-5".
    		mStart.setText(year+"-"+(month+1)+"-"+day);
    	} else {
    		mEnd.setText(year+"-"+(month+1)+"-"+day);
    	}
	}
    
    private void addNewJob(){
    	String url, employer, jobTitle, start, end;
    	employer = mEmployer.getText().toString().trim();
    	jobTitle = mJobTitle.getText().toString().trim();
    	start = mStart.getText().toString();
    	end = mEnd.getText().toString();
    	// Employer and title are trimmed before the check; the date fields stay empty until a date
    	// is picked.
    	if(employer.isEmpty() || jobTitle.isEmpty() || start.isEmpty() || end.isEmpty()){
    		Util.toast("Did you leave out some things?", context);
    		return;
    	}
    	try {
			// Employer and title are encoded as ISO-8859-1, while userId and the dates go in
			// unencoded; the dates hold only digits and hyphens from setDate.
			url = "http://jobs-portal.example/api/update.php?"
			+"userid="+userId
			+"&experiencebtn=yes"
			+"&employer="+URLEncoder.encode(employer, "ISO-8859-1")
			+"&title="+URLEncoder.encode(jobTitle, "ISO-8859-1")
			+"&from="+start
			+"&to="+end;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
    	UpdateTask task = new UpdateTask();
    	task.execute(url);
    }
    
    private void editJob(){
    	String url;
    	try {
    		// Unlike addNewJob, this sends untrimmed text without an empty-field check, and it
    		// adds empid from the loaded Work.
    		url = "http://jobs-portal.example/api/update.php?"
			+"userid="+userId
			+"&experiencebtn=yes"
			+"&empid="+work.getId()
			+"&employer="+URLEncoder.encode(mEmployer.getText().toString(), "ISO-8859-1")
			+"&title="+URLEncoder.encode(mJobTitle.getText().toString(), "ISO-8859-1")
			+"&from="+mStart.getText().toString()
			+"&to="+mEnd.getText().toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
    	UpdateTask task = new UpdateTask();
    	task.execute(url);
    }
    
    private void removeJob(){
    	// The entry to delete is identified only by the Work id, sent as refme.
    	String url = "http://jobs-portal.example/api/delprofile.php?refme="+work.getId();
    	UpdateTask task = new UpdateTask();
    	task.execute(url);
    }
    
    private class UpdateTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog pDialog;
        private JSONObject jObj;
        private JsonParser parser = new JsonParser();
        
        @Override
        protected Boolean doInBackground(String... params) {
        	// A null reply or a reply without a "result" key leaves result false, so the user sees
        	// the error toast.
        	jObj = (JSONObject) parser.getJSONFromUrl(params[0], true);
        	boolean result = false;
        	if(jObj != null && jObj.has("result")){
        		try {
					String status = jObj.getString("result");
					if(status.equals("success")){
						result = true;
					}else{
						result = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A "result" value that cannot be read is treated as a failed update.
					return false;
				}
        	}
			return result;
        }

        @Override
        protected void onPreExecute() {
           super.onPreExecute();
           pDialog = ProgressDialog.show(context, "", "Updating...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
	        if (!isDestroyed()) pDialog.dismiss();
	        // On success, RESULT_OK and finish() let the caller know to refresh; on failure the
	        // screen stays open so the user can retry.
	        if(result){
	        	Toast.makeText(context, "Update successful", Toast.LENGTH_SHORT).show();
	        	setResult(RESULT_OK);
	        	finish();
	        }else{
	        	Toast.makeText(context, "Error during update!", Toast.LENGTH_SHORT).show();
	        }
        }
    }
}
