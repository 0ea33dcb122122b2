/*
 * Searches for jobs by title text plus optional specialization and location filters, and hands the
 * results to SearchResultActivity. The button handler checks connectivity, and search builds a
 * query URL from the spinner positions. SearchTask then fetches a JSON array on a worker thread
 * and fills mJobList with one JobItem per valid entry. Once the task finishes, the list and the
 * query text are passed to the result screen.
 */
package com.brivorio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	private Context context;
	
	private EditText mSearch;
	private TextView hSpecialization, hLocation;
	private Spinner mSpecialization, mLocation;
	private Button mSearchBtn;
	private ProgressBar mProgress;
	/**
	 * Replaced with a new list by each search on the worker thread, then read on the UI thread in
	 * onPostExecute.
	 */
	public ArrayList<JobItem> mJobList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		context = this;
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mSearch = (EditText)findViewById(R.id.search_text);
		hSpecialization = (TextView)findViewById(R.id.search_hint_specialization);
		hLocation = (TextView)findViewById(R.id.search_hint_location);
		mSearchBtn = (Button)findViewById(R.id.search_btn);
		mSpecialization = (Spinner)findViewById(R.id.search_specialization);
		mLocation = (Spinner)findViewById(R.id.search_location);
		mProgress = (ProgressBar)findViewById(R.id.search_progress);
		
		setSpinnerAdapters();
		registerButtonListeners();
		
		Util.setFont(hSpecialization, Constants.FONT_REGULAR, context);
		Util.setFont(hLocation, Constants.FONT_REGULAR, context);
		Util.setFont(mSearchBtn, Constants.FONT_MEDIUM, context);
		Util.setFont(mSearch, Constants.FONT_REGULAR, context);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The Up arrow simply closes this screen and returns to whatever launched it.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setSpinnerAdapters() {
		
		// Create an ArrayAdapter using the string array and a default spinner layout
	     ArrayAdapter<CharSequence> specializationAdapter = ArrayAdapter.createFromResource(context,
	              R.array.spinner_specialization_array, android.R.layout.simple_spinner_dropdown_item);
	     
	     mSpecialization.setAdapter(specializationAdapter);
	     
	     ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter.createFromResource(context,
	    		 R.array.spinner_location_array, android.R.layout.simple_spinner_dropdown_item);
	     
	     mLocation.setAdapter(locationAdapter);
	     
	}
	
	private void registerButtonListeners() {
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Util.isConnected(context))
					search();
				else
					Util.toast(getString(R.string.no_network), context);
			}
		});
	}
	
	/*
	 * Search for jobs given the parameters
	 */
	protected void search() {
		StringBuilder url = new StringBuilder();
		String search = mSearch.getText().toString().trim();
		int specialization = mSpecialization.getSelectedItemPosition();
		int location = mLocation.getSelectedItemPosition();
		
		// Uri.encode escapes the typed text, and an empty search still sends an empty "title="
		// value.
		url.append("http://portal.example/api/search.php?title="+Uri.encode(search));
		// Position 0 omits the filter, and any other position is sent as the raw index, so the
		// third entry gives class=2.
		if(specialization > 0)
			url.append("&class="+specialization);
		if(location > 0)
			url.append("&location="+location);
		
		new SearchTask().execute(url.toString());
	}

	/*
	 * AsyncTask to perform search
	 */
	private class SearchTask extends AsyncTask<String, Void, Boolean> {
		
		private JsonParser parser;
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			String url = params[0];
			
			parser = new JsonParser();
			JSONArray obj = (JSONArray)parser.getJSONFromUrl(url, false);
			if(obj != null) {
				mJobList = new ArrayList<JobItem>();
				// An entry that is missing a field or has the wrong type is skipped and logged, so
				// the remaining jobs still load.
				for(int i = 0; i < obj.length(); i++) {
					try {
						JSONObject job = obj.getJSONObject(i);
						int id = job.getInt("jobid");
						String title = job.getString("jobtitle");
						String shortdesc = job.getString("short_desc");
						String longdesc = job.getString("long_desc");
						String pubdate = job.getString("pub_date");
						String cat = job.getString("cat");
						String expirydate = job.getString("expire_date");
						String externalurl = job.getString("external");
						String joburl = job.getString("joburl");
						
						JobItem mJobItem = new JobItem(id, title, shortdesc, longdesc, cat, pubdate, expirydate,
								externalurl, joburl);
						mJobList.add(mJobItem);
						
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				// Returns true even for an empty array, so the result screen opens and shows its
				// empty view.
				return true;
			}
			// The parser returns null on failure, which is reported to the user as having no
			// network connection.
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.INVISIBLE);
			
			if(!result)
				Util.toast("No Network Connection", context);
			else {
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putParcelableArrayListExtra("EXTRA_SEARCH_JOB_LIST", mJobList);
				// The raw, untrimmed text is passed along so the result screen can use it in its
				// title.
				intent.putExtra("EXTRA_SEARCH_QUERY", mSearch.getText().toString());
				startActivity(intent);
			}
		}
		
	}
}
