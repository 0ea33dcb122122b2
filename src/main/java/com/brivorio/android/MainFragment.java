/*
 * Lists the latest job postings from a remote API, with pull-to-refresh, a tap-to-retry message
 * when offline, and item taps that open a details screen. The item list is static, so the last
 * loaded jobs outlive the fragment and the adapter shows them while a reload runs. LoadTask
 * fetches and parses on a background thread into a temporary list. It then replaces the shared
 * list's contents on the UI thread and notifies the adapter.
 */
package com.brivorio.android;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivorio.android.adapter.MainFragmentAdapter;
import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.telnovik.android.jsonparser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main fragment
 * 
 */
public class MainFragment extends Fragment {

	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView mPtrListView;
	/**
	 * MainFragmentAdapter
	 */
	private MainFragmentAdapter adapter;
	/**
	 * ArrayList<JobItem>
	 */
	private static ArrayList<JobItem> mList;
	/**
	 * ListView
	 */
	private ListView actualListView;
	/**
	 * Context
	 */
	private Context context;
	/**
	 * View
	 */
	private View rootView;
	/**
	 * TextView
	 */
	private TextView noNetworkView;
	/**
	 * ProgressBar
	 */
	private ProgressBar progressView;
	/**
	 * boolean
	 */
	private static boolean isLoaded = false;

	/**
	 * Loads the jobs each time the view is created and shows a welcome toast when the hosting
	 * activity's intent carries a "name" extra.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.main_fragment, container, false);
		progressView = (ProgressBar) rootView.findViewById(R.id.main_progress);
		noNetworkView = (TextView) rootView.findViewById(R.id.main_nonetwork);

		// init pull to refresh
		initPullToRefresh(rootView);

		// get intent
		Intent mIntent = getActivity().getIntent();
		if (mIntent != null) {
			String name = mIntent.getStringExtra("name");
			if (name != null)
				Toast.makeText(context, "Welcome " + name, Toast.LENGTH_SHORT)
						.show();
		}

		noNetworkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the no-network message starts a fresh load as a retry.
				new LoadTask().execute();
			}
		});
		new LoadTask().execute();

		// set font
		Util.setFont(noNetworkView, Constants.FONT_MEDIUM, context);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Init pull to refresh
	 * 
	 * @param view
	 */
	private void initPullToRefresh(final View view) {
		mPtrListView = (PullToRefreshListView) view
				.findViewById(R.id.main_pull_refresh_list);
		mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadTask().execute();
			}
		});
		// Created only once because the field is static; later instances reuse the same list and
		// its items.
		if (mList == null)
			mList = new ArrayList<JobItem>();
		adapter = new MainFragmentAdapter(mList, context);
		actualListView = mPtrListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// the pull-to-refresh header takes position 0
				JobItem mJobItem = mList.get(position - 1);

				// Send and start details activity
				Intent intent = new Intent(getActivity(),
						JobDetailsActivity.class);
				// JobItem travels as an intent extra under "KEY_JOBITEM", together with a marker
				// naming the main list as its origin.
				intent.putExtra("KEY_JOBITEM", mJobItem);
				intent.putExtra("EXTRA_JOB_ORIGIN",
						"EXTRA_JOB_ORIGIN_MAIN");
				MainFragment.this.startActivity(intent);
			}
		});
	}

	/**
	 * Load Latest Task
	 * 
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the device is offline or the request returns no array, and onPostExecute
		 * reads that as a failed load.
		 */
		private ArrayList<JobItem> mJobTempList;

		@Override
		protected Void doInBackground(Void... arg0) {
			if (Util.isConnected(context)) {
				String url = "http://careers-portal.example/api/latestjobs.php";
				JsonParser parser = new JsonParser();
				JSONArray jsonArray = (JSONArray) parser.getJSONFromUrl(url,
						false);
				if (jsonArray != null) {
					mJobTempList = new ArrayList<JobItem>();
					// Each array element becomes one JobItem, and every listed key must be present
					// or getInt and getString throw.
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject object = jsonArray.getJSONObject(i);
							int id = object.getInt("jobid");
							String title = object.getString("jobtitle");
							String shortdesc = object.getString("short_desc");
							String longdesc = object.getString("long_desc");
							String pubdate = object.getString("pub_date");
							String cat = object.getString("cat");
							String expirydate = object.getString("expire_date");
							String externalurl = object.getString("external");
							String joburl = object.getString("joburl");

							// Set Job Item
							JobItem mJobItem = new JobItem(id, title, shortdesc,
									longdesc, cat, pubdate, expirydate,
									externalurl, joburl);

							// add to list
							mJobTempList.add(mJobItem);
						} catch (JSONException e) {
							e.printStackTrace();
							// The loop stops at the first malformed element, but the items already
							// parsed stay in mJobTempList and are shown. With ten jobs and the
							// fourth missing "cat", three are displayed.
							return null;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// While loading, the progress bar stands in as the empty view, so it shows only when
			// the list has no items.
			mPtrListView.setEmptyView(progressView);
			noNetworkView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Util.isConnected(context))
				noNetworkView.setVisibility(View.INVISIBLE);
			else
				mPtrListView.setEmptyView(noNetworkView);
			// The shared list is cleared and refilled in place rather than replaced, because the
			// adapter holds a reference to this same object.
			if (mJobTempList != null) {
				mList.clear();
				for (JobItem item : mJobTempList)
					mList.add(item);
			} else {
				progressView.setVisibility(View.INVISIBLE);
				// On failure the old items stay in the list, and the no-network message shows only
				// if the list is empty.
				mPtrListView.setEmptyView(noNetworkView);
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPtrListView.onRefreshComplete();

			// updating
			adapter.notifyDataSetChanged();
			isLoaded = true;
			super.onPostExecute(result);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
