/*
 * Lists the jobs kept in the local database and opens a tapped one in JobDetailsActivity, marked
 * as coming from the saved list. onCreateView sets up the list, its empty view and the click
 * listener once. onResume rebuilds mJobList and the adapter each time the fragment comes back, so
 * the click handler always indexes the same list the adapter shows.
 */
package com.brivorio.android;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivorio.android.adapter.SavedJobsAdapter;
import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.DatabaseHelper;

import java.util.List;

/**
 * The saved jobs fragment
 * 
 */
public class SavedJobsFragment extends Fragment {

	/**
	 * ListView
	 */
	private ListView mListView;
	/**
	 * List<JobItem>
	 */
	private List<JobItem> mJobList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.saved_fragment, container, false);
		mListView = (ListView) rootView.findViewById(R.id.saved_list);
		mListView.setEmptyView(rootView.findViewById(R.id.saved_empty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
				// The tapped position indexes mJobList directly; this holds because onResume
				// replaces mJobList and the adapter together.
				intent.putExtra("KEY_JOBITEM", mJobList.get(position));
				// With this origin the details screen offers delete instead of save, as JobsTest
				// expects.
				intent.putExtra("EXTRA_JOB_ORIGIN", "EXTRA_JOB_ORIGIN_SAVED");
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Show the saved jobs anew, so a job deleted in its details is gone
		DatabaseHelper databaseHelper = new DatabaseHelper(getActivity()).open();
		mJobList = databaseHelper.getAllJobs();
		// The database is opened and closed on every resume; only the returned list outlives it,
		// handed to the new adapter.
		databaseHelper.close();
		mListView.setAdapter(new SavedJobsAdapter(mJobList, getActivity()));
	}
}
