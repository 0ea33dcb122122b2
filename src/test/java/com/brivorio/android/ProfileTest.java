package com.brivorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile, edit profile, work experience, education, profile picture.
 */
public class ProfileTest extends AppTestBase {

	private String userId;

	/** Opens the profile from MainActivity's drawer, as a user does, and waits for it to load. */
	private ProfileActivity openProfile() throws Exception {
		if (userId == null)
			userId = registerAndLogIn("Ada", "ada@example.com");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		ProfileActivity profile = (ProfileActivity) Robolectric
				.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitForLoaded(profile);
		return profile;
	}

	private static void waitForLoaded(ProfileActivity profile) {
		waitFor(() -> profile.findViewById(R.id.profile_progress).getVisibility() != View.VISIBLE
				&& ((ViewGroup) profile.findViewById(R.id.profile_education_items)).getChildCount() > 0);
	}

	/** Opens what a tap on the view starts for a result, and hands that activity's result back. */
	private static <T extends Activity> T openForResult(ProfileActivity profile, View view, Class<T> type) {
		view.performClick();
		return Robolectric.buildActivity(type, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
	}

	private static void returnResult(ProfileActivity profile, Activity edit) {
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, null);
		waitForLoaded(profile);
	}

	private static void done(Activity edit) {
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static ViewGroup cards(ProfileActivity profile, int items) {
		return (ViewGroup) profile.findViewById(items);
	}

	@Test
	public void profileShowsThePortalsProfileOrEmptyTexts() throws Exception {
		ProfileActivity profile = openProfile();
		assertEquals("Ada Doe", text(profile, R.id.profile_fullname));
		assertEquals("", text(profile, R.id.profile_location));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_work_empty).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_education_empty).getVisibility());
		// only the add cards
		assertEquals(1, cards(profile, R.id.profile_work_items).getChildCount());

		call("http://jobs-portal.example/api/update.php?userid=" + userId + "&experiencebtn=yes&employer=Acme&title=Clerk&from=2020-1-1&to=2021-1-1");
		call("http://jobs-portal.example/api/update.php?userid=" + userId + "&token=ada@example.com&personalbtn=profile&fname=Ada&lname=Eze"
				+ "&status=Single&state=Lagos&gender=F&city=Ikeja&dob=1990-1-2&exp=3&spec=1&summary=x");
		profile = openProfile();
		assertEquals("Ada Eze", text(profile, R.id.profile_fullname));
		assertEquals("Lagos", text(profile, R.id.profile_location));
		assertEquals(View.GONE, profile.findViewById(R.id.profile_work_empty).getVisibility());
		View card = cards(profile, R.id.profile_work_items).getChildAt(0);
		assertEquals("Acme", ((TextView) card.findViewById(R.id.profile_work_item_employer)).getText().toString());
		assertEquals("Clerk", ((TextView) card.findViewById(R.id.profile_work_item_title)).getText().toString());

		// a profile that did not load is not opened for editing
		startLikeANewProcess();
		stopPortal();
		ProfileActivity unloaded = Robolectric.setupActivity(ProfileActivity.class);
		waitFor(() -> unloaded.findViewById(R.id.profile_progress).getVisibility() != View.VISIBLE);
		click(unloaded, R.id.profile_editbtn);
		assertNull(shadowOf(unloaded).getNextStartedActivity());
	}

	@Test
	public void editProfileLoadsAndSavesEveryField() throws Exception {
		ProfileActivity profile = openProfile();
		call("http://jobs-portal.example/api/update.php?userid=" + userId + "&token=ada@example.com&personalbtn=profile&fname=Ada&lname=Doe"
				+ "&status=Married&state=Kano&gender=F&city=Kano&dob=1990-1-2&exp=3&spec=50&summary=Books");
		profile = openProfile();
		ProfileEditActivity edit = openForResult(profile, profile.findViewById(R.id.profile_editbtn), ProfileEditActivity.class);
		assertEquals("Kano", text(edit, R.id.profile_edit_city));
		assertEquals("1990-1-2", text(edit, R.id.profile_edit_dob));
		assertEquals("3", text(edit, R.id.profile_edit_experience));
		assertEquals("Books", text(edit, R.id.profile_edit_summary));
		assertEquals(R.id.profile_edit_gender_female, ((RadioGroup) edit.findViewById(R.id.profile_edit_gender_group)).getCheckedRadioButtonId());
		assertEquals("Married", ((Spinner) edit.findViewById(R.id.profile_edit_marital_status)).getSelectedItem());
		assertEquals("Kano", ((Spinner) edit.findViewById(R.id.profile_edit_state)).getSelectedItem());
		assertEquals(48, ((Spinner) edit.findViewById(R.id.profile_edit_specialization)).getSelectedItemPosition());

		type(edit, R.id.profile_edit_firstname, "Adaeze");
		((Spinner) edit.findViewById(R.id.profile_edit_state)).setSelection(3); // Akwa Ibom
		((Spinner) edit.findViewById(R.id.profile_edit_specialization)).setSelection(40);
		edit.findViewById(R.id.profile_edit_gender_male).performClick();
		edit.findViewById(R.id.profile_edit_dob).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1985, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985-5-17", text(edit, R.id.profile_edit_dob));
		done(edit);
		returnResult(profile, edit);

		assertEquals("Adaeze Doe", text(profile, R.id.profile_fullname));
		assertEquals("Akwa Ibom", text(profile, R.id.profile_location));
		JSONObject saved = call("http://careerboard.example/api/profile.php?userid=" + userId);
		assertEquals("M", saved.getString("gender"));
		assertEquals("1985-5-17", saved.getString("dob"));
		assertEquals("Transportation", saved.getString("specialization"));
	}

	@Test
	public void workIsAddedEditedAndRemoved() throws Exception {
		ProfileActivity profile = openProfile();
		ViewGroup work = cards(profile, R.id.profile_work_items);
		WorkEditActivity edit = openForResult(profile, work.getChildAt(work.getChildCount() - 1), WorkEditActivity.class);
		type(edit, R.id.work_edit_employer, "Acme Ltd");
		done(edit);
		assertEquals("Did you leave out some things?", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.work_edit_job_title, "Clerk");
		type(edit, R.id.work_edit_start, "2020-1-1");
		type(edit, R.id.work_edit_end, "2021-1-1");
		done(edit);
		returnResult(profile, edit);
		assertEquals(2, work.getChildCount());

		edit = openForResult(profile, work.getChildAt(0), WorkEditActivity.class);
		assertEquals("Acme Ltd", text(edit, R.id.work_edit_employer));
		type(edit, R.id.work_edit_job_title, "Head Clerk");
		done(edit);
		returnResult(profile, edit);
		assertEquals("Head Clerk", ((TextView) work.getChildAt(0).findViewById(R.id.profile_work_item_title)).getText().toString());

		edit = openForResult(profile, work.getChildAt(0), WorkEditActivity.class);
		click(edit, R.id.work_edit_remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		returnResult(profile, edit);
		assertEquals(1, work.getChildCount());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_work_empty).getVisibility());
	}

	@Test
	public void educationIsAddedEditedAndRemoved() throws Exception {
		ProfileActivity profile = openProfile();
		ViewGroup schools = cards(profile, R.id.profile_education_items);
		EducationEditActivity edit = openForResult(profile, schools.getChildAt(0), EducationEditActivity.class);
		type(edit, R.id.education_edit_school, "Unilag");
		type(edit, R.id.education_edit_course, "Law");
		type(edit, R.id.education_edit_start, "2010-1-1");
		type(edit, R.id.education_edit_end, "2014-1-1");
		done(edit);
		assertEquals("Did you leave out some things?", ShadowToast.getTextOfLatestToast());
		((Spinner) edit.findViewById(R.id.education_edit_qualification)).setSelection(4);
		done(edit);
		returnResult(profile, edit);
		assertEquals(2, schools.getChildCount());
		assertEquals("Unilag", ((TextView) schools.getChildAt(0).findViewById(R.id.profile_education_item_school)).getText().toString());

		edit = openForResult(profile, schools.getChildAt(0), EducationEditActivity.class);
		assertEquals(4, ((Spinner) edit.findViewById(R.id.education_edit_qualification)).getSelectedItemPosition());
		type(edit, R.id.education_edit_course, "Civil Law");
		done(edit);
		returnResult(profile, edit);
		assertEquals("Civil Law", ((TextView) schools.getChildAt(0).findViewById(R.id.profile_education_item_course)).getText().toString());

		edit = openForResult(profile, schools.getChildAt(0), EducationEditActivity.class);
		click(edit, R.id.education_edit_remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		returnResult(profile, edit);
		assertEquals(1, schools.getChildCount());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_education_empty).getVisibility());

		// the portal does not answer
		stopPortal();
		edit = openForResult(profile, schools.getChildAt(0), EducationEditActivity.class);
		type(edit, R.id.education_edit_school, "Unilag");
		type(edit, R.id.education_edit_course, "Law");
		type(edit, R.id.education_edit_start, "2010-1-1");
		type(edit, R.id.education_edit_end, "2014-1-1");
		((Spinner) edit.findViewById(R.id.education_edit_qualification)).setSelection(4);
		done(edit);
		waitFor(() -> "Error during update!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pictureIsPickedCroppedUploadedAndShown() throws Exception {
		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.profile_img).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor(() -> "Successfully uploaded image".equals(ShadowToast.getTextOfLatestToast()));
		String picture = call("http://careerboard.example/api/profile.php?userid=" + userId).getString("picture");
		assertNotEquals("null", picture);
		waitForLoaded(profile);
		waitFor(() -> picture.equals(context().getSharedPreferences("PREF_FILE", 0).getString("PREF_PICTURE", "")));
		assertTrue(new URL("http://careerboard.example/user/uploads/" + picture).openStream().readAllBytes().length > 0);
		// the reloaded profile shows the uploaded picture, fetched from the portal
		ImageView image = profile.findViewById(R.id.profile_img);
		waitFor(() -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
	}
}
