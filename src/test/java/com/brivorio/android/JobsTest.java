/*
 * Robolectric tests for the latest jobs list, job details, sharing, saving and deleting, applying
 * and searching, run against the portal loaded with the three jobs in AppTestBase.JOBS. Helpers
 * reach the list inside the pull-to-refresh widget, take the device offline, tap a row and build
 * the details activity from the intent it started, or build details directly from a JobItem with a
 * chosen origin. Background loads are awaited with waitFor, and saved-list changes are made
 * visible by pausing and resuming the activity.
 */
package com.brivorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Latest jobs, details, share, saved jobs, apply, search.
 */
public class JobsTest extends AppTestBase {

	private static ListView latestList(Activity main) {
		// The pull-to-refresh widget wraps a ListView; its adapter counts header and footer views
		// as well as job rows.
		return ((PullToRefreshListView) main.findViewById(R.id.main_pull_refresh_list)).getRefreshableView();
	}

	/** Takes the device off every network, and returns the network it was on. */
	private static NetworkInfo disconnect() {
		// Clearing the active network and both the Wi-Fi and mobile entries leaves nothing to find
		// whichever way the app asks; the old active network is returned so a test can put it
		// back.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		return active;
	}

	/** Taps the listed job at index, as a user taps its row, and opens the details it starts. */
	private static JobDetailsActivity open(Activity from, ListView list, int index) {
		// The header count is added so index 0 means the first job; getView builds a row for the
		// click, and the position doubles as the id.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The started intent is used to build the details activity, so the test checks what the
		// tap actually passed.
		return (JobDetailsActivity) Robolectric.buildActivity(JobDetailsActivity.class, waitForStarted(from)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void latestJobsAreListedNewestFirst() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = latestList(main);
		// Three jobs plus any header and footer rows.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The newest pub_date in JOBS is March for Software Developer, then February for Sales
		// Developer, then January for Accountant, so Software Developer comes first.
		assertEquals("Software Developer", ((TextView) row.findViewById(R.id.main_list_title)).getText().toString());
		assertEquals("Software Development", ((TextView) row.findViewById(R.id.main_list_category)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.main_list_date)).getText().toString().endsWith(" ago"));
	}

	@Test
	public void pullToRefreshAndRetryReload() throws Exception {
		// With the portal stopped, the first load fails and the retry text shows.
		stopPortal();
		Activity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = latestList(main);
		TextView retry = main.findViewById(R.id.main_nonetwork);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);

		// the portal comes back: a pull reloads the list
		startPortal();
		((PullToRefreshListView) main.findViewById(R.id.main_pull_refresh_list)).setRefreshing();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		// the app started anew with no network: the retry text shows; a tap on it with the network back reloads
		startLikeANewProcess();
		NetworkInfo network = disconnect();
		main = Robolectric.setupActivity(MainActivity.class);
		TextView noNetwork = main.findViewById(R.id.main_nonetwork);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		// Only the previous network is restored as active; the Wi-Fi and mobile entries stay
		// cleared.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		noNetwork.performClick();
		ListView reloaded = latestList(main);
		// More than three entries means job rows were added on top of any header and footer.
		waitFor(() -> noNetwork.getVisibility() != View.VISIBLE && reloaded.getAdapter().getCount() > 3);
	}

	@Test
	public void tappedJobShowsItsDetails() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = latestList(main);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);

		// Index 1 is Sales Developer, whose category is empty in JOBS and is expected to show as
		// Other; its HTML paragraph is expected as plain text.
		JobDetailsActivity details = open(main, list, 1);
		assertEquals("Sales Developer", text(details, R.id.job_detail_title));
		assertEquals("Other", text(details, R.id.job_detail_category));
		assertTrue(text(details, R.id.job_detail_date).endsWith(" ago"));
		assertEquals("Sell", text(details, R.id.job_detail_desc).trim());

		details = open(main, list, 2);
		assertEquals("Accountant", text(details, R.id.job_detail_title));
		assertEquals("Accounting/Finance", text(details, R.id.job_detail_category));
		// The tags around Keep the books are dropped, bold included.
		assertEquals("Keep the books", text(details, R.id.job_detail_desc).trim());
	}

	/**
	 * The JobItem is built directly, without the portal list; an external value of the string null
	 * is what the apply test uses for jobs applied for through the portal.
	 */
	private static JobDetailsActivity details(int id, String title, String external, String origin) {
		Intent intent = new Intent(context(), JobDetailsActivity.class)
				.putExtra("KEY_JOBITEM", new JobItem(id, title, "s", "<p>d</p>", "Legal", "2026-01-01 09:00:00", "null", external, "u"))
				.putExtra("EXTRA_JOB_ORIGIN", origin);
		return (JobDetailsActivity) Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void shareStartsAChooserWithTheJobsLink() {
		JobDetailsActivity details = details(7, "Head Chef", "null", "EXTRA_JOB_ORIGIN_MAIN");
		shadowOf(details).clickMenuItem(R.id.menu_job_details_share);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The link is built from the id and the title with its space turned into a hyphen: 7 and
		// Head Chef give 7/Head-Chef.html.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://vacancy-board.example/7/Head-Chef.html"));
	}

	@Test
	public void savedJobsAreListedNewestFirstAndDeleted() {
		// Jobs are saved from two different origins; both end up in the same local list.
		shadowOf(details(5, "First Saved", "null", "EXTRA_JOB_ORIGIN_MAIN")).clickMenuItem(R.id.menu_job_details_save);
		shadowOf(details(6, "Second Saved", "null", "EXTRA_JOB_ORIGIN_SEARCH")).clickMenuItem(R.id.menu_job_details_save);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Drawer position 1 is the saved jobs entry in selectItem.
		drawer.performItemClick(null, 1, 1);
		// The fragment transaction is committed asynchronously, so the saved list appears only
		// after the looper runs.
		waitFor(() -> main.findViewById(R.id.saved_list) != null);
		ListView saved = main.findViewById(R.id.saved_list);
		assertEquals(2, saved.getAdapter().getCount());
		// The later save, Second Saved, is listed first.
		assertEquals("Second Saved", ((JobItem) saved.getAdapter().getItem(0)).getTitle());

		JobDetailsActivity details = open(main, saved, 0);
		// Opened from the saved list, the details menu has no save item.
		assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.menu_job_details_save));
		shadowOf(details).clickMenuItem(R.id.menu_job_details_delete);
		// Pausing and resuming runs SavedJobsFragment.onResume, which reloads the list after the
		// delete.
		controller.pause().resume();
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals("First Saved", ((JobItem) saved.getAdapter().getItem(0)).getTitle());

		// A fresh details screen with the saved origin can delete the remaining job too.
		shadowOf(details(5, "First Saved", "null", "EXTRA_JOB_ORIGIN_SAVED")).clickMenuItem(R.id.menu_job_details_delete);
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.saved_empty).getVisibility());
		DatabaseHelper database = new DatabaseHelper(context()).open();
		// The database no longer holds job 5, and the empty view is shown instead of the list.
		assertNull(database.getJob(5));
		database.close();
	}

	@Test
	public void applyReachesThePortalOrTheExternalAddress() throws Exception {
		// Applying through the portal needs the user id that a login stores.
		registerAndLogIn("Ada", "ada@example.com");
		JobDetailsActivity details = details(1, "Accountant", "null", "EXTRA_JOB_ORIGIN_MAIN");
		click(details, R.id.job_details_apply);
		waitFor(() -> "Succesfully applied for job".equals(ShadowToast.getTextOfLatestToast()));
		click(details, R.id.job_details_apply);
		// A second application for the same job is refused by the portal with its own toast.
		waitFor(() -> "You have already applied for this job".equals(ShadowToast.getTextOfLatestToast()));

		details = details(2, "Software Developer", "jobs@example.com", "EXTRA_JOB_ORIGIN_MAIN");
		click(details, R.id.job_details_apply);
		// An e-mail address as external opens a chooser wrapping a SENDTO intent whose
		// scheme-specific part is that address.
		Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("jobs@example.com", mail.getData().getSchemeSpecificPart());

		details = details(3, "Sales Developer", "http://careers.example.com/apply", "EXTRA_JOB_ORIGIN_MAIN");
		click(details, R.id.job_details_apply);
		// A web address as external opens it directly with a VIEW intent.
		Intent web = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://careers.example.com/apply", web.getDataString());

		// a bare web address opens over http
		details = details(3, "Sales Developer", "careers.example.com/apply", "EXTRA_JOB_ORIGIN_MAIN");
		click(details, R.id.job_details_apply);
		assertEquals("http://careers.example.com/apply", shadowOf(details).getNextStartedActivity().getDataString());

		// the portal does not answer
		stopPortal();
		details = details(1, "Accountant", "null", "EXTRA_JOB_ORIGIN_MAIN");
		click(details, R.id.job_details_apply);
		// With the portal stopped, the portal application fails and the generic error toast shows.
		waitFor(() -> "Something went wrong, try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens search from MainActivity's menu, sets the title text and the two spinner indexes, and
	 * builds the results activity from the intent the search button started.
	 */
	private static SearchResultActivity search(String title, int specialization, int location) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_main_search);
		SearchActivity search = (SearchActivity) Robolectric
				.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText(title);
		((Spinner) search.findViewById(R.id.search_specialization)).setSelection(specialization);
		((Spinner) search.findViewById(R.id.search_location)).setSelection(location);
		click(search, R.id.search_btn);
		return (SearchResultActivity) Robolectric.buildActivity(SearchResultActivity.class, waitForStarted(search)).setup().get();
	}

	@Test
	public void searchListsTheMatchesAndOpensThem() {
		// With both spinners at index 0, the title developer matches two of the three jobs.
		SearchResultActivity results = search("developer", 0, 0);
		assertEquals("Search for developer", results.getActionBar().getTitle());
		ListView list = results.findViewById(R.id.search_result_list);
		assertEquals(2, list.getAdapter().getCount());

		// Location index 25 leaves only Sales Developer.
		results = search("developer", 0, 25);
		list = results.findViewById(R.id.search_result_list);
		assertEquals(1, list.getAdapter().getCount());
		JobDetailsActivity details = open(results, list, 0);
		assertEquals("Sales Developer", text(details, R.id.job_detail_title));
		// Opened from search results, the details menu has no delete item.
		assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.menu_job_details_delete));

		// Adding specialization index 36 leaves no match, and the empty view is shown.
		results = search("developer", 36, 25);
		assertEquals(0, ((ListView) results.findViewById(R.id.search_result_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, results.findViewById(R.id.search_result_empty).getVisibility());
	}
}
