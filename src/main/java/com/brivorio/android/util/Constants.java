/*
 * Gathers shared string keys, font codes, the log tag and preference key names in one class, which
 * has no behaviour of its own.
 */
package com.brivorio.android.util;

public class Constants {

	/**
	 * Only JOB_ID has the same text as its DatabaseContract column; the other JOB_* strings differ
	 * from the saved_jobs column names, so the two sets cannot be swapped.
	 */
	public static final String JOB_ID = "jobid";
	public static final String JOB_TITLE = "jobtitle";
	public static final String JOB_SHORT = "short_desc";
	public static final String JOB_LONG = "long_desc";
	public static final String JOB_CAT = "cat";
	public static final String JOB_PUBDATE = "pub_date";
	public static final String JOB_EXPIREDATE = "expire_date";
	public static final String JOB_EXTERNALURL = "external";
	public static final String JOB_URL = "joburl";

	/**
	 * The value differs from the constant's name, so both sides must use the constant rather than
	 * a literal.
	 */
	public static final String EXTRA_JOBITEM = "KEY_JOBITEM";
	public static final String EXTRA_SEARCH_JOB_LIST = "EXTRA_SEARCH_JOB_LIST";
	public static final String EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY";
	
	public static final String EXTRA_JOB_ORIGIN = "EXTRA_JOB_ORIGIN";
	public static final String EXTRA_JOB_ORIGIN_MAIN = "EXTRA_JOB_ORIGIN_MAIN";
	public static final String EXTRA_JOB_ORIGIN_SEARCH = "EXTRA_JOB_ORIGIN_SEARCH";
	public static final String EXTRA_JOB_ORIGIN_SAVED = "EXTRA_JOB_ORIGIN_SAVED";

	public static final String EXTRA_PROFILE = "EXTRA_PROFILE";

	public static final String EXTRA_EDUCATION = "EXTRA_EDUCATION";
	public static final String EXTRA_EDUCATION_ITEM = "EXTRA_EDUCATION_ITEM";
	public static final String EXTRA_EDUCATION_ADD = "EXTRA_EDUCATION_ADD";
	public static final String EXTRA_EDUCATION_EDIT = "EXTRA_EDUCATION_EDIT";

	public static final String EXTRA_WORK = "EXTRA_WORK";
	public static final String EXTRA_WORK_ITEM = "EXTRA_WORK_ITEM";
	public static final String EXTRA_WORK_ADD = "EXTRA_WORK_ADD";
	public static final String EXTRA_WORK_EDIT = "EXTRA_WORK_EDIT";

	public static final String EXTRA_NAME = "name";

	/**
	 * The fonts that both Util.setFont overloads know. Any other number passes a null typeface.
	 */
	public static final int FONT_LIGHT = 1111;
	/**
	 * These must stay distinct compile-time constants, because Util.setFont uses them as switch
	 * case labels and duplicate labels would not compile.
	 */
	public static final int FONT_MEDIUM = 1112;
	public static final int FONT_REGULAR = 1113;
	public static final int FONT_THIN = 1114;
	public static final int FONT_BOLD = 1115;

	/**
	 * This is the log tag for Util.log and for DatabaseHelper's direct Log.i calls.
	 */
	public static final String LOG = "com.brivorio.android.util";
	
	public static final String PREF_EMAIL = "PREF_EMAIL";
	public static final String PREF_FILE = "PREF_FILE";
	public static final String PREF_LOGINSTATUS = "PREF_LOGINSTATUS";
	public static final String PREF_NAME = "PREF_NAME";
	public static final String PREF_PICTURE = "PREF_PICTURE";
	public static final String PREF_USERID = "PREF_USERID";

}
