/*
 * Shows the job list produced by SearchActivity and opens JobDetailsActivity for the tapped job.
 * The action bar title comes from the query text.
 */
package com.brivorio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivorio.android.adapter.SearchResultAdapter;
import com.brivorio.android.entity.JobItem;

import java.util.ArrayList;

public class SearchResultActivity extends Activity {

	private Context context;
	
	private ListView mList;
	private TextView mEmpty;
	private ArrayList<JobItem> mJobList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.search_result_activity);
		
		mList = (ListView)findViewById(R.id.search_result_list);
		mEmpty = (TextView)findViewById(R.id.search_result_empty);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("EXTRA_SEARCH_QUERY");
		
		mJobList = intent.getParcelableArrayListExtra("EXTRA_SEARCH_JOB_LIST");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// An empty query gives the title "Search for Jobs", and "java" gives "Search for java".
		getActionBar().setTitle("Search for " + (title.equals("") ? "Jobs" : title));
		
		// Set Adapter
		mList.setAdapter(new SearchResultAdapter(mJobList, context));
		// Shown instead of the list when the adapter has no items, such as after a search with no
		// matches.
		mList.setEmptyView(mEmpty);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter was given this same list, so a row's position indexes directly into
				// it.
				JobItem job = mJobList.get(position);
				Intent intent = new Intent(context, JobDetailsActivity.class);
				intent.putExtra("KEY_JOBITEM", job);
				// Tells JobDetailsActivity that the job was opened from search results.
				intent.putExtra("EXTRA_JOB_ORIGIN", "EXTRA_JOB_ORIGIN_SEARCH");
				startActivity(intent);
			}
			
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
