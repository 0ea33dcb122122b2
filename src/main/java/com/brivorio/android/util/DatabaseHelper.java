/*
 * Stores saved JobItem records in a local SQLite table and reads them back. Callers construct the
 * helper, call open() to build the Helper and get a writable database, then use the save, get and
 * delete methods, and finally call close(). The data methods use mDatabase, which stays null until
 * open() runs. Helper creates the table from CREATE_TABLE_SAVED_JOBS on first use, and drops and
 * recreates it when DATABASE_VERSION rises. Each JobItem field maps to one TEXT column, with the
 * int id stored as its decimal string.
 */
package com.brivorio.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.DatabaseContract.SavedJobsEntry;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

   /**
    * Both are set only by open(). Closing the SQLiteOpenHelper also closes the database it opened.
    */
   private Helper mHelper;
   private SQLiteDatabase mDatabase;
   private Context context;
   private SharedPreferences mPref;

   private static final String COMMA = ", ";
   private static final String TYPE_TEXT = " TEXT";
   /**
    * Expands to CREATE TABLE saved_jobs (row_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid TEXT,
    * title TEXT, … job_url TEXT );. AUTOINCREMENT makes row_id grow with each insert, and
    * getAllJobs relies on that for its newest-first order.
    */
   private static final String CREATE_TABLE_SAVED_JOBS = "CREATE TABLE "
         + SavedJobsEntry.TABLE_NAME + " ("
         + SavedJobsEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
         + COMMA + SavedJobsEntry.COLUMN_JOB_ID + TYPE_TEXT + COMMA + SavedJobsEntry.COLUMN_TITLE
         + TYPE_TEXT + COMMA + SavedJobsEntry.COLUMN_SHORT_DESC + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_LONG_DESC + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_CATEGORY + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_PUBLISH_DATE + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_EXPIRY_DATE + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_EXTERNAL_URL + TYPE_TEXT + COMMA
         + SavedJobsEntry.COLUMN_JOB_URL + TYPE_TEXT + " );";

   private static final String DELETE_ENTRIES = "DROP TABLE IF EXISTS "
         + SavedJobsEntry.TABLE_NAME;

   public DatabaseHelper(Context context) {
      this.context = context;
   }

   /**
    * Returns this so that construction and opening can be chained. getWritableDatabase may create
    * or upgrade the file, which triggers Helper.onCreate or onUpgrade.
    */
   public DatabaseHelper open() throws SQLException {
      mHelper = new Helper(context);
      mDatabase = mHelper.getWritableDatabase();
      return this;
   }

   public void close() {
      mHelper.close();
   }

   /**
    * Each call inserts a new row even when the same job id is already stored, because jobid has no
    * uniqueness constraint.
    */
   public long saveJob(JobItem job) {
      ContentValues values = new ContentValues();
      values.put(SavedJobsEntry.COLUMN_JOB_ID, String.valueOf(job.getId()));
      values.put(SavedJobsEntry.COLUMN_TITLE, job.getTitle());
      values.put(SavedJobsEntry.COLUMN_SHORT_DESC, job.getShortDesc());
      values.put(SavedJobsEntry.COLUMN_LONG_DESC, job.getLongDesc());
      values.put(SavedJobsEntry.COLUMN_CATEGORY, job.getCategory());
      values.put(SavedJobsEntry.COLUMN_PUBLISH_DATE, job.getPublishDate());
      values.put(SavedJobsEntry.COLUMN_EXPIRY_DATE, job.getExpirydate());
      values.put(SavedJobsEntry.COLUMN_EXTERNAL_URL, job.getExternalUrl());
      values.put(SavedJobsEntry.COLUMN_JOB_URL, job.getJoburl());

      // insert returns the new row_id, or -1 if the row could not be inserted; that value is
      // logged and returned unchanged.
      long rowId = mDatabase.insert(SavedJobsEntry.TABLE_NAME, null, values);
      Util.log("Job (" + rowId + ") saved in database ");
      return rowId;
   }

   public JobItem getJob(int jobId) {
      // The TEXT column is compared with an unquoted integer. SQLite applies the column's text
      // affinity to the number, so 42 matches the stored "42".
      String query = "SELECT * FROM " + SavedJobsEntry.TABLE_NAME + " WHERE "
         + SavedJobsEntry.COLUMN_JOB_ID + " = " + String.valueOf(jobId);
      Cursor cursor = mDatabase.rawQuery(query, null);
      if (!cursor.moveToFirst()) {
         // No saved job has this id
         cursor.close();
         return null;
      }

      // When the id was saved more than once, only the first matching row is read.
      String jobid = cursor
            .getString(cursor.getColumnIndex(SavedJobsEntry.COLUMN_JOB_ID));
      String title = cursor
            .getString(cursor.getColumnIndex(SavedJobsEntry.COLUMN_TITLE));
      String shortDesc = cursor
            .getString(cursor.getColumnIndex(SavedJobsEntry.COLUMN_SHORT_DESC));
      String longDesc = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_LONG_DESC));
      String cat = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_CATEGORY));
      String publishDate = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_PUBLISH_DATE));
      String expiryDate = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_EXPIRY_DATE));
      String externalUrl = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_EXTERNAL_URL));
      String jobUrl = cursor.getString(cursor
            .getColumnIndex(SavedJobsEntry.COLUMN_JOB_URL));
      cursor.close();

      // parseInt reverses the String.valueOf used in saveJob.
      JobItem job = new JobItem(Integer.parseInt(jobid), title, shortDesc,
            longDesc, cat, publishDate, expiryDate, externalUrl, jobUrl);

      return job;
   }

   public List<JobItem> getAllJobs() {
      List<JobItem> jobList = new ArrayList<JobItem>();

      // Rows come newest first, since row_id only grows with each insert.
      String query = "SELECT * FROM " + SavedJobsEntry.TABLE_NAME
            + " ORDER BY " + SavedJobsEntry.COLUMN_ID + " DESC;";
      Cursor cursor = mDatabase.rawQuery(query, null);

      // On an empty table, moveToFirst fails and the cursor already counts as after the last row,
      // so the loop is skipped and an empty list is returned.
      cursor.moveToFirst();
      try {
         while (!cursor.isAfterLast()) {
            String jobId = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_JOB_ID));
            String title = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_TITLE));
            String shortDesc = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_SHORT_DESC));
            String longDesc = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_LONG_DESC));
            String cat = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_CATEGORY));
            String publishDate = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_PUBLISH_DATE));
            String expiryDate = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_EXPIRY_DATE));
            String externalUrl = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_EXTERNAL_URL));
            String jobUrl = cursor.getString(cursor
                  .getColumnIndex(SavedJobsEntry.COLUMN_JOB_URL));

            JobItem job = new JobItem(Integer.parseInt(jobId), title,
                  shortDesc, longDesc, cat, publishDate, expiryDate,
                  externalUrl, jobUrl);
            jobList.add(job);
            Log.i(Constants.LOG, "Job : " + job.getTitle());
            cursor.moveToNext();
         }
      } catch (IndexOutOfBoundsException e) {
         Log.i(Constants.LOG, "No Saved Jobs");
         // In this case the caller receives null rather than a list, so the result can be either
         // null or empty.
         return null;
      }

      cursor.close();
      return jobList;
   }

   /**
    * Removes every row with this job id, including duplicates left by repeated saveJob calls.
    */
   public void deleteJob(JobItem job) {
      String whereClause = SavedJobsEntry.COLUMN_JOB_ID + " = "
            + job.getId();
      int deleted = mDatabase.delete(SavedJobsEntry.TABLE_NAME,
            whereClause, null);
      Util.log(deleted + " entries was deleted from database");
   }

   public void deleteAllJobs() {
      // A null where clause deletes every row of the table.
      int deleted = mDatabase.delete(SavedJobsEntry.TABLE_NAME, null, null);
      Util.log(deleted + " entries was deleted from database");
   }

   /**
    * Opens BrivoRio.db. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when
    * its stored version is lower than DATABASE_VERSION.
    */
   private static class Helper extends SQLiteOpenHelper {

      // If you change the database schema, you must increment the database
      // version.
      private static final int DATABASE_VERSION = 1;
      private static final String DATABASE_NAME = "BrivoRio.db";

      public Helper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         db.execSQL(CREATE_TABLE_SAVED_JOBS);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // An upgrade discards every saved job, because the table is dropped and rebuilt empty.
         db.execSQL(DELETE_ENTRIES);
         onCreate(db);
      }
   }
}
