/*
 * Shows the signed-in user's profile screen. onCreate shows the name cached in shared preferences,
 * then LoadTask fetches profile, work and education JSON in the background, and onPostExecute
 * fills the header and builds the work and education cards. The edit button, each card and the add
 * rows open editor activities under PROFILE_CHANGED; an OK result clears the card containers and
 * runs LoadTask again. Tapping the photo starts a pick, then a square crop, then upload posts the
 * cropped bitmap as a file and reloads on success. The static profile and the two list fields are
 * written on the background thread and read by the UI methods, so cards are built only after a
 * load has finished.
 */
package com.brivorio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.android.entity.Education;
import com.brivorio.android.entity.UserProfile;
import com.brivorio.android.entity.Work;
import com.brivorio.android.util.CircularImageView;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnovik.android.jsonparser.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

	/**
	 * Request code shared by the edit button, every work and education card and both add rows, so
	 * any OK result from those editors leads to one full reload.
	 */
	private static final int PROFILE_CHANGED = 10;

	/**
	 * Replaced by each LoadTask run once all three fetches return, and null until then.
	 * showWorkCard and showEducationCard read them.
	 */
	private ArrayList<Work> mWorkList;
	private ArrayList<Education> mEducationList;
	private TextView mName, mWork, mEducation, mLocation;
	private ViewGroup mWorkContainer, mEducationContainer;
	private ViewGroup mWorkItems, mEducationItems;
	private CircularImageView mImage;
	private ProgressBar mProgress;

	private Context context;

	private SharedPreferences mPref;

	private String fullname, userId, email;
	/**
	 * Gates the edit button. It is cleared when a load starts and set only when a profile was
	 * parsed.
	 */
	private boolean mIsLoaded = false;
	private Button mEdit;

	/**
	 * Static, so every instance of this activity shares it. It is written on the background thread
	 * in doInBackground and read on the UI thread in onPostExecute and the edit click handler.
	 */
	private static UserProfile profile;

	/**
	 * Pick and crop request codes differ from PROFILE_CHANGED (10), so onActivityResult can tell
	 * all three flows apart.
	 */
	private static final int IMAGE_SELECTED = 11;
	private Uri mSelectedImageUri;
	private static final int IMAGE_CROP = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);

		context = this;

		// Initializing views
		mName = (TextView) findViewById(R.id.profile_fullname);
		mWork = (TextView) findViewById(R.id.profile_work);
		mEducation = (TextView) findViewById(R.id.profile_education);
		mLocation = (TextView) findViewById(R.id.profile_location);
		mEdit = (Button) findViewById(R.id.profile_editbtn);
		mWorkContainer = (ViewGroup) findViewById(R.id.profile_work_container);
		mEducationContainer = (ViewGroup) findViewById(R.id.profile_education_container);
		mWorkItems = (ViewGroup) findViewById(R.id.profile_work_items);
		mEducationItems = (ViewGroup) findViewById(R.id.profile_education_items);
		mImage = (CircularImageView) findViewById(R.id.profile_img);
		mProgress = (ProgressBar) findViewById(R.id.profile_progress);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Keys default to an empty string when absent; an empty userId or email is still encoded
		// and sent in LoadTask's URLs. LoadTask writes PREF_NAME back, so the next onCreate shows
		// the server's name.
		mPref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);

		fullname = mPref.getString("PREF_NAME", "");
		userId = mPref.getString("PREF_USERID", "");
		email = mPref.getString("PREF_EMAIL", "");

		registerButtonListeners();

		// Shows the cached name at once; onPostExecute replaces it with the server's first and
		// last name when the profile parses.
		mName.setText(fullname);

		Util.setFont(mName, Constants.FONT_REGULAR, context);
		Util.setFont(mWork, Constants.FONT_MEDIUM, context);
		Util.setFont(mEducation, Constants.FONT_MEDIUM, context);

		// Without a connection no load runs, so no cards are built and the edit button stays inert
		// because mIsLoaded stays false.
		if (Util.isConnected(context)) {
			new LoadTask().execute();
		} else {
			Util.toast(getString(R.string.no_network), context);
		}

		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image's content Uri comes back in data.getData() under IMAGE_SELECTED
				// and is passed on to performCrop.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, IMAGE_SELECTED);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Home closes the screen but still falls through to the superclass, whose return value is
		// passed back.
		return super.onOptionsItemSelected(item);
	}

	private void registerButtonListeners() {
		mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until a load has produced a non-null profile. The shared
				// static profile is sent, so UserProfile must be Parcelable or Serializable for
				// this putExtra overload to compile.
				if (mIsLoaded) {
					Intent intent = new Intent(context, ProfileEditActivity.class);
					intent.putExtra("EXTRA_PROFILE", profile);
					startActivityForResult(intent, PROFILE_CHANGED);
				}
			}
		});
	}

	/**
	 * Adds a card list of the user's work experience inside the work items container
	 */
	private void showWorkCard() {
		// Get LayoutInflater from context
		LayoutInflater inflater = LayoutInflater.from(context);

		// Checking if there is any work experience
		if (!mWorkList.isEmpty()) {

			// Looping through each item of work
			for (int i = 0; i < mWorkList.size(); i++) {
				// Held final so each card's listener opens the editor for its own item rather than
				// the loop's last one.
				final Work work = mWorkList.get(i);

				// Inflating work item UI card
				final View workView = inflater.inflate(R.layout.profile_work_item, mWorkItems, false);

				// Find work employer TextView inside work card
				TextView workEmployer = (TextView) workView.findViewById(R.id.profile_work_item_employer);
				// Find job title inside work card
				TextView workTitle = (TextView) workView.findViewById(R.id.profile_work_item_title);

				// Set employer and designation
				workEmployer.setText(work.getEmployer());
				workTitle.setText(work.getDesignation());

				workView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WorkEditActivity.class);
						// The "EXTRA_WORK_EDIT" mode plus the item separates this launch from the
						// add row's, which sends "EXTRA_WORK_ADD" and no item.
						intent.putExtra("EXTRA_WORK", "EXTRA_WORK_EDIT");
						intent.putExtra("EXTRA_WORK_ITEM", work);
						startActivityForResult(intent, PROFILE_CHANGED);
					}
				});

				// Setting fonts from assets
				Util.setFont(workEmployer, Constants.FONT_MEDIUM, context);
				Util.setFont(workTitle, Constants.FONT_REGULAR, context);

				// Add work card to the container
				mWorkItems.addView(workView);
			}

			// Make work container visible and hide the empty text view
			mWorkContainer.setVisibility(View.VISIBLE);
			// The container is made visible in both branches; only the empty label's visibility
			// differs.
			mWorkContainer.findViewById(R.id.profile_work_empty).setVisibility(View.GONE);
		} else {
			// Make work container visible and display the "No work experience"
			// TextView
			mWorkContainer.setVisibility(View.VISIBLE);
			mWorkContainer.findViewById(R.id.profile_work_empty).setVisibility(View.VISIBLE);
			Util.setFont((TextView) mWorkContainer.findViewById(R.id.profile_work_empty), Constants.FONT_REGULAR,
					context);
		}

		// The add row always follows the cards. Because views are only appended, calling this
		// twice without removePreviousItems would duplicate every card and the add row.
		View addView = inflater.inflate(R.layout.profile_work_add, mWorkItems, false);
		mWorkItems.addView(addView);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WorkEditActivity.class);
				intent.putExtra("EXTRA_WORK", "EXTRA_WORK_ADD");
				startActivityForResult(intent, PROFILE_CHANGED);
			}
		});
	}

	/**
	 * Adds a card list of the user's education inside the education items container
	 */
	private void showEducationCard() {
		// Get LayoutInflater from context
		LayoutInflater inflater = LayoutInflater.from(context);

		// Checking if there is any education
		if (!mEducationList.isEmpty()) {
			// Looping through each item of education
			for (int i = 0; i < mEducationList.size(); i++) {
				final Education education = mEducationList.get(i);
				// org.json returns the text "null" for a JSON null, so such entries are skipped.
				// If every entry is skipped, the list is still non-empty, so the empty label stays
				// hidden and only the add row shows.
				if (!education.getSchool().equals("null")) {
					// Inflating education item UI card
					final View educationView = inflater.inflate(R.layout.profile_education_item, mEducationItems,
							false);

					// Find school TextView inside education card
					TextView educationSchool = (TextView) educationView
							.findViewById(R.id.profile_education_item_school);
					// Find course inside education card
					TextView educationCourse = (TextView) educationView
							.findViewById(R.id.profile_education_item_course);

					// Set school and course
					educationSchool.setText(education.getSchool());
					educationCourse.setText(education.getCourse());

					educationView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, EducationEditActivity.class);
							intent.putExtra("EXTRA_EDUCATION", "EXTRA_EDUCATION_EDIT");
							intent.putExtra("EXTRA_EDUCATION_ITEM", education);
							startActivityForResult(intent, PROFILE_CHANGED);
						}
					});

					// Setting fonts from assets
					Util.setFont(educationSchool, Constants.FONT_MEDIUM, context);
					Util.setFont(educationCourse, Constants.FONT_REGULAR, context);

					// Add education card to the container
					mEducationItems.addView(educationView);
				}
			}
			// Make education container visible and hide the empty text view
			mEducationContainer.setVisibility(View.VISIBLE);
			mEducationContainer.findViewById(R.id.profile_education_empty).setVisibility(View.GONE);
		} else {
			// Make education container visible and display the empty
			// TextView
			mEducationContainer.setVisibility(View.VISIBLE);
			mEducationContainer.findViewById(R.id.profile_education_empty).setVisibility(View.VISIBLE);
			Util.setFont((TextView) mEducationContainer.findViewById(R.id.profile_education_empty),
					Constants.FONT_REGULAR, context);
		}

		View addView = inflater.inflate(R.layout.profile_education_add, mEducationItems, false);
		mEducationItems.addView(addView);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EducationEditActivity.class);
				intent.putExtra("EXTRA_EDUCATION", "EXTRA_EDUCATION_ADD");
				startActivityForResult(intent, PROFILE_CHANGED);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results act; a cancelled editor, pick or crop leaves the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PROFILE_CHANGED) {
				// Something has changed in profile.
				// Update list.
				if (Util.isConnected(context)) {
					// Clearing comes first because the show methods append cards rather than
					// replacing them.
					removePreviousItems();
					new LoadTask().execute();
				} else {
					Util.toast(getString(R.string.no_network), context);
				}
			} else if (requestCode == IMAGE_SELECTED) {
				Util.log("Image Selected");
				mSelectedImageUri = data.getData();
				performCrop(mSelectedImageUri);

			} else if (requestCode == IMAGE_CROP) {
				if (data != null) {
					Util.log("Image Cropped");
					// The crop result carries the bitmap in the "data" extra because performCrop
					// set return-data. It is shown at once and set again by upload on success.
					Bitmap selectedBitmap = data.getExtras().getParcelable("data");
					mImage.setImageBitmap(selectedBitmap);
					upload(selectedBitmap);
				}
			}
		}
	}

	/**
	 * Removes the items that are already added in this activity.
	 */
	private void removePreviousItems() {
		try {
			mWorkItems.removeAllViews();
			mEducationItems.removeAllViews();
		} catch (NullPointerException e) {
			Log.e("com.brivorio.android.util", "Cannot remove null children");
		}
	}

	private void performCrop(Uri picUri) {
		try {
			// Not every device handles this crop action, hence the ActivityNotFoundException
			// branch below.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", "true");
			// aspectX and aspectY of 1 request a square crop, matching the circular image view.
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("return-data", true);

			// Creating the file the cropped image is written to
			File pictureFile = new File(context.getCacheDir(), "photoimg");
			try {
				pictureFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			Uri uri = Uri.fromFile(pictureFile);
			// The crop target is handed over as the "output" Uri alongside the return-data bitmap.
			cropIntent.putExtra("output", uri);

			startActivityForResult(cropIntent, IMAGE_CROP);
		}
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Uploads the chosen image to the server
	 * 
	 * @param selectedBitmap the cropped image
	 */
	private void upload(final Bitmap selectedBitmap) {
		String url = "http://careerboard.example/api/adpic2.php";
		// Same cache path that performCrop created; if it is missing, nothing is posted.
		File picture = new File(context.getCacheDir(), "photoimg");

		if (!picture.exists()) {
			// No image exists to upload
			Util.log("Could not find cropped image");
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 JPEG is written over the file, so the posted file holds exactly the
			// bitmap shown, whatever the crop wrote there.
			selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(picture);
				fos.write(bitmapdata);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			RequestParams rparams = new RequestParams();
			rparams.put("userid", userId);
			try {
				// Attaches the file as the "photoimg" part next to "userid"; put with a File
				// declares FileNotFoundException.
				rparams.put("photoimg", picture);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Util.log("Parameters: " + rparams.toString());
			Util.log("Uploading : [" + picture.getName() + "] " + picture.getAbsolutePath());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, rparams, new AsyncHttpResponseHandler() {
				
				// Created in onStart and dismissed in both outcome callbacks. The isDestroyed
				// check skips dismissal once the activity is gone.
				private ProgressDialog progress;

				@Override
				public void onStart() {
					super.onStart();
					progress = ProgressDialog.show(context, null, "Uploading Image");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!isDestroyed()) progress.dismiss();
					mImage.setImageBitmap(selectedBitmap);
					Util.log("Successfully uploaded image");
					Util.toast("Successfully uploaded image", context);
					Util.log("Status code : " + statusCode);
					try {
						Util.log("Response body : " + new String(responseBody, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					if (Util.isConnected(context)) {
						removePreviousItems();
						new LoadTask().execute();
						// Reports RESULT_OK to whoever started this screen, but only after a
						// successful upload while connected.
						setResult(RESULT_OK);
					} else {
						Util.toast(getString(R.string.no_network), context);
					}
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!isDestroyed()) progress.dismiss();
					Util.log("Failed to upload image");
					Util.toast("Failed to upload image", context);
				}
			});
		}
	}

	/**
	 * Runs the three GETs in order on a background thread. If any returns null, it returns early,
	 * so profile and both lists keep their previous values.
	 */
	public class LoadTask extends AsyncTask<Void, Void, Void> {

		private JSONObject profileJson;
		private JSONObject workJson;
		private JSONArray educationJson;

		private JsonParser jParser = new JsonParser();

		@Override
		protected Void doInBackground(Void... params) {

			String url_user = "http://careerboard.example/api/profile.php?userid=" + Uri.encode(userId);
			String url_work = "http://careerboard.example/api/experience.php?userid=" + Uri.encode(userId);
			String url_education = "http://careerboard.example/api/education.php?ref=" + Uri.encode(email);

			// The casts expect objects from the first two URLs and an array from the third; any
			// other shape throws ClassCastException.
			profileJson = (JSONObject) jParser.getJSONFromUrl(url_user, true);
			workJson = (JSONObject) jParser.getJSONFromUrl(url_work, true);
			educationJson = (JSONArray) jParser.getJSONFromUrl(url_education, false);

			if (profileJson == null || workJson == null || educationJson == null) {
				return null;
			}

			try {
				// Any missing key throws JSONException and leaves profile null, so the header
				// keeps the cached name and editing stays disabled.
				profile = new UserProfile(profileJson.getString("userid"), profileJson.getString("fname"),
						profileJson.getString("lname"), profileJson.getString("email"),
						profileJson.getString("contactno"), profileJson.getString("exp"),
						profileJson.getString("specialization"), profileJson.getString("city"),
						profileJson.getString("state"), profileJson.getString("status"), profileJson.getString("dob"),
						profileJson.getString("skill_summary"), profileJson.getString("gender"),
						profileJson.getString("picture"));
			} catch (JSONException e) {
				Log.e("com.brivorio.android.util", "Error creating User Profile : " + e.getMessage());
				profile = null;
			}

			try {
				// Each list is created before parsing, so a bad item keeps the ones before it. For
				// example, if the third of five work items lacks "designation", the list holds
				// two.
				mWorkList = new ArrayList<Work>();
				JSONArray workitems = workJson.getJSONArray("items");
				for (int i = 0; i < workitems.length(); i++) {
					JSONObject workobj = workitems.getJSONObject(i);
					Work work = new Work(workobj.getString("id"), workobj.getString("prev_employer"),
							workobj.getString("designation"), workobj.getString("from_date"),
							workobj.getString("to_date"), workobj.getString("job_profile"));
					mWorkList.add(work);
				}
			} catch (JSONException e) {
				Log.e("com.brivorio.android.util", "Error creating User Profile : " + e.getMessage());
			}

			try {
				// Education follows the same rule: items parsed before a JSONException stay in the
				// list.
				mEducationList = new ArrayList<Education>();
				for (int i = 0; i < educationJson.length(); i++) {
					JSONObject educationobj = educationJson.getJSONObject(i);
					Education education = new Education(educationobj.getString("rowid"), educationobj.getString("school"),
							educationobj.getString("qualification"), educationobj.getString("course"),
							educationobj.getString("from"), educationobj.getString("to"));
					mEducationList.add(education);
				}
			} catch (JSONException e) {
				Log.e("com.brivorio.android.util", "Error creating User Profile : " + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the edit button while a reload is in progress.
			mIsLoaded = false;
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgress.setVisibility(View.INVISIBLE);

			if (profile != null) {
				// The state field is used as the location line; the text "null" is shown as empty.
				mLocation.setText(profile.getState().equals("null") ? "" : profile.getState());
				mIsLoaded = true;

				mName.setText(profile.getFirstname() + " " + profile.getLastname());

				SharedPreferences.Editor editor = mPref.edit();
				// Writes the fresh name and picture back so the next onCreate starts with them;
				// commit writes synchronously.
				editor.putString("PREF_NAME", profile.getFirstname() + " " + profile.getLastname());
				editor.putString("PREF_PICTURE", profile.getPicture());
				editor.commit();

				// The picture name is appended to the uploads base URL. The placeholder shows
				// until the image loads, and the result is resized to 90x90 and centre-cropped.
				Picasso.with(context).load("http://careerboard.example/user/uploads/" + profile.getPicture())
						.placeholder(R.drawable.no_img).resize(90, 90).centerCrop().into(mImage);
			}

			// Both lists are assigned together once all three fetches return, so they are either
			// both null (no fetch has reached that point) or both set. After a failed reload, the
			// old lists are rendered again into the cleared containers.
			if (mEducationList != null || mWorkList != null) {
				showWorkCard();
				showEducationCard();
			}

			// Recomputed after the cards are built; false whenever no profile was parsed.
			mIsLoaded = profile != null;
		}
	}
}
