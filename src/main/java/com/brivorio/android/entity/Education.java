/*
 * Holds one education entry as six strings set only by the constructors and read through getters,
 * and flattens it into a Parcel so it can travel in an Intent or Bundle. CREATOR rebuilds an entry
 * through the Parcel constructor.
 */
package com.brivorio.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Education record, one item of the portal's education.php. Passed as a Parcelable; the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
public class Education implements Parcelable {

	private String id;
	private String school;
	private String qualification;
	private String course;
	private String startDate;
	private String endDate;

	public Education(String id, String school, String qualification, String course,
			String startDate, String endDate) {
		this.id = id;
		this.school = school;
		this.qualification = qualification;
		this.course = course;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Used by CREATOR. Each readString takes the next string in the parcel, so a field added in
	 * one place but not the other silently shifts every later value instead of failing.
	 */
	public Education(Parcel source) {
		this.id = source.readString();
		this.school = source.readString();
		this.qualification = source.readString();
		this.course = source.readString();
		this.startDate = source.readString();
		this.endDate = source.readString();
	}

	public String getId() {
		return id;
	}

	public String getSchool() {
		return school;
	}

	public String getQualification() {
		return qualification;
	}

	public String getCourse() {
		return course;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Android finds this public static field by the name CREATOR when unmarshalling; newArray
	 * serves typed arrays of entries.
	 */
	public static final Parcelable.Creator<Education> CREATOR = new Creator<Education>() {

		@Override
		public Education createFromParcel(Parcel source) {
			return new Education(source);
		}

		@Override
		public Education[] newArray(int size) {
			return new Education[size];
		}

	};

	@Override
	public int describeContents() {
		// 0 means none of the contents is a file descriptor.
		return 0;
	}

	/**
	 * The write order must match the read order in Education(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so null fields survive the round
		// trip.
		dest.writeString(id);
		dest.writeString(school);
		dest.writeString(qualification);
		dest.writeString(course);
		dest.writeString(startDate);
		dest.writeString(endDate);
	}

}
