package com.brivorio.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Work experience record, one item of the portal's experience.php. Passed as a Parcelable; the
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
public class Work implements Parcelable {

	private String id;
	private String employer;
	private String designation;
	private String startDate;
	private String endDate;
	private String jobProfile;

	public Work(String id, String employer, String designation, String startDate,
			String endDate, String jobProfile) {
		this.id = id;
		this.employer = employer;
		this.designation = designation;
		this.startDate = startDate;
		this.endDate = endDate;
		this.jobProfile = jobProfile;
	}

	public Work(Parcel source) {
		this.id = source.readString();
		this.employer = source.readString();
		this.designation = source.readString();
		this.startDate = source.readString();
		this.endDate = source.readString();
		this.jobProfile = source.readString();
	}

	public String getId() {
		return id;
	}

	public String getEmployer() {
		return employer;
	}

	public String getDesignation() {
		return designation;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public static final Parcelable.Creator<Work> CREATOR = new Creator<Work>() {

		@Override
		public Work createFromParcel(Parcel source) {
			return new Work(source);
		}

		@Override
		public Work[] newArray(int size) {
			return new Work[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in Work(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(employer);
		dest.writeString(designation);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(jobProfile);
	}

}
