/*
 * Hosts a left drawer whose entries either swap the fragment in content_frame (latest jobs at
 * position 0, saved jobs at 1) or open ProfileActivity, plus an options menu whose search item
 * opens SearchActivity. onCreate fills the drawer from a string array resource and routes every
 * tap through selectItem, which also shows the first entry on a fresh start.
 */
package com.brivorio.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main activity: the latest jobs, the saved jobs and the profile are
 * reached from its left drawer list
 * 
 */
public class MainActivity extends Activity {

	/**
	 * ListView
	 */
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
				R.id.drawer_title, getResources().getStringArray(R.array.drawer_array)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectItem(position);
			}
		});

		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already in content_frame, and replacing it here would throw that restored fragment away.
		if (savedInstanceState == null)
			selectItem(0);
	}

	/**
	 * Shows the drawer entry at position: latest jobs, saved jobs or profile
	 */
	private void selectItem(int position) {
		Fragment fragment;
		// Any position other than 0 or 1 opens ProfileActivity and returns before the check mark
		// moves, so the highlighted entry stays on the fragment that is still shown.
		switch (position) {
		case 0:
			fragment = new MainFragment();
			break;
		case 1:
			fragment = new SavedJobsFragment();
			break;
		default:
			startActivity(new Intent(this, ProfileActivity.class));
			return;
		}
		// Nothing is added to the back stack, so Back leaves the activity instead of returning to
		// the earlier fragment.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		mDrawerList.setItemChecked(position, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_main_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
