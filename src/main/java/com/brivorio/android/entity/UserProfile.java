/*
 * Carries a user's profile as fourteen strings set by the constructors and flattens it into a
 * Parcel so it can pass between components. Getters exist for eleven fields; userId, email and
 * contactNo are carried through the parcel but have no getter. CREATOR rebuilds a profile through
 * the Parcel constructor.
 */
package com.brivorio.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User profile as the portal's profile.php gives it. Passed as a Parcelable; the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
public class UserProfile implements Parcelable {

	private String userId;
	private String firstname;
	private String lastname;
	private String email;
	private String contactNo;
	private String yearsExperience;
	private String specialization;
	private String city;
	private String state;
	private String status;
	private String dateOfBirth;
	private String skills;
	private String gender;
	private String picture;

	/**
	 * The arguments follow the field order. Every value, including years of experience, date of
	 * birth and the picture, is kept as the string given, with no parsing or checks.
	 */
	public UserProfile(String userId, String firstname, String lastname, String email,
			String contactNo, String yearsExperience, String specialization, String city,
			String state, String status, String dateOfBirth, String skills,
			String gender, String picture) {
		this.userId = userId;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.contactNo = contactNo;
		this.yearsExperience = yearsExperience;
		this.specialization = specialization;
		this.city = city;
		this.state = state;
		this.status = status;
		this.dateOfBirth = dateOfBirth;
		this.skills = skills;
		this.gender = gender;
		this.picture = picture;
	}

	/**
	 * Reads the fourteen strings from userId to picture. A mismatch with writeToParcel raises no
	 * error; values just land in the wrong fields, for instance an e-mail in lastname once one
	 * earlier read is missing.
	 */
	public UserProfile(Parcel source) {
		this.userId = source.readString();
		this.firstname = source.readString();
		this.lastname = source.readString();
		this.email = source.readString();
		this.contactNo = source.readString();
		this.yearsExperience = source.readString();
		this.specialization = source.readString();
		this.city = source.readString();
		this.state = source.readString();
		this.status = source.readString();
		this.dateOfBirth = source.readString();
		this.skills = source.readString();
		this.gender = source.readString();
		this.picture = source.readString();
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getYearsExperience() {
		return yearsExperience;
	}

	public String getSpecialization() {
		return specialization;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getSkills() {
		return skills;
	}

	public String getGender() {
		return gender;
	}

	public String getPicture() {
		return picture;
	}

	/**
	 * Android looks up this public static field named CREATOR to unmarshal a profile; newArray
	 * serves typed arrays.
	 */
	public static final Parcelable.Creator<UserProfile> CREATOR = new Creator<UserProfile>() {

		@Override
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}

	};

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in UserProfile(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All fourteen fields are written as strings; a null field is written and read back as
		// null.
		dest.writeString(userId);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(email);
		dest.writeString(contactNo);
		dest.writeString(yearsExperience);
		dest.writeString(specialization);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(status);
		dest.writeString(dateOfBirth);
		dest.writeString(skills);
		dest.writeString(gender);
		dest.writeString(picture);
	}

}
