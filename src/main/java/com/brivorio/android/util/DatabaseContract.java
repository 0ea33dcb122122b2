/*
 * Defines the saved_jobs table and column names in one place, so DatabaseHelper's CREATE statement
 * and its queries use the same strings.
 */
package com.brivorio.android.util;

import android.provider.BaseColumns;

public class DatabaseContract {

	/* Inner class that defines the table contents */
	public static abstract class SavedJobsEntry implements BaseColumns {
		public static final String TABLE_NAME = "saved_jobs";
		/**
		 * This column, not BaseColumns._ID, is the autoincrement primary key that DatabaseHelper
		 * creates, so the table has no _id column.
		 */
		public static final String COLUMN_ID = "row_id";
		public static final String COLUMN_JOB_ID = "jobid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_SHORT_DESC = "short_desc";
		public static final String COLUMN_LONG_DESC = "long_desc";
		public static final String COLUMN_CATEGORY = "category";
		public static final String COLUMN_PUBLISH_DATE = "publish_date";
		public static final String COLUMN_EXPIRY_DATE = "expiry_date";
		public static final String COLUMN_EXTERNAL_URL = "external_url";
		public static final String COLUMN_JOB_URL = "job_url";
	}

}
