/*
 * Holds one job posting: an int id plus title, descriptions, category, publish and expiry dates
 * and two URLs, all as strings. There are no setters, so the fields change only through the
 * constructors. Parcelable support lets the object be passed between Android components:
 * writeToParcel writes the id followed by eight strings, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. getTimeSincePublish turns the publish date
 * into a short relative label for list rows.
 */
package com.brivorio.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JobItem implements Parcelable {

	private int id;
	private String title;
	private String shortDesc;
	private String longDesc;
	private String category;
	private String publishDate;
	private String expirydate;
	private String externalUrl;
	private String joburl;

	public JobItem(int id, String title, String shortDesc, String longDesc,
			String cat, String publishDate, String expirydate,
			String externalUrl, String joburl) {
		this.id = id;
		this.title = title;
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		this.category = cat;
		this.publishDate = publishDate;
		this.expirydate = expirydate;
		this.externalUrl = externalUrl;
		this.joburl = joburl;
	}

	/**
	 * The reads must mirror writeToParcel exactly; swapping two lines would silently move values
	 * into the wrong fields.
	 */
	public JobItem(Parcel jobItem) {
		this.id = jobItem.readInt();
		this.title = jobItem.readString();
		this.shortDesc = jobItem.readString();
		this.longDesc = jobItem.readString();
		this.category = jobItem.readString();
		this.publishDate = jobItem.readString();
		this.expirydate = jobItem.readString();
		this.externalUrl = jobItem.readString();
		this.joburl = jobItem.readString();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public String getCategory() {
		return category;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getExpirydate() {
		return expirydate;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public String getJoburl() {
		return joburl;
	}

	public String getTimeSincePublish() {
		long time = 0;
		// The pattern is applied in the device's default time zone, so a stored date is read as
		// local time.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateOne = df.parse(this.publishDate);
			Date dateTwo = Calendar.getInstance().getTime();
			// Math.abs counts a future date the same as a past one. If parsing fails, time stays 0
			// and the label becomes "0m ago".
			time = Math.abs(dateTwo.getTime() - dateOne.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Each unit is truncated, not rounded. For example, 90 minutes is 5,400,000 ms, giving
		// mins 90 and hours 1, so the label is "1h ago". Forty-five days gives weeks 6 and "6wks
		// ago". Weeks appear only from 30 days on, which shows as "4wks ago". The largest divisor,
		// 604,800,000, still fits in an int.
		int mins = (int) (time / (1000 * 60));
		int hours = (int) (time / (1000 * 60 * 60));
		int days = (int) (time / (1000 * 60 * 60 * 24));
		int weeks = (int) (time / (1000 * 60 * 60 * 24 * 7));

		String timeString = null;
		if (mins < 60) {
			timeString = mins + "m ago";
		} else if (hours < 24) {
			timeString = hours + "h ago";
		} else if (days < 30) {
			timeString = days + "d ago";
		} else {
			timeString = weeks + "wks ago";
		}

		return timeString;
	}

	/**
	 * Android rebuilds instances of a Parcelable through this public static field, which must be
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<JobItem> CREATOR = new Creator<JobItem>() {

		@Override
		public JobItem createFromParcel(Parcel source) {
			return new JobItem(source);
		}

		@Override
		public JobItem[] newArray(int size) {
			return new JobItem[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero means the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(shortDesc);
		dest.writeString(longDesc);
		dest.writeString(category);
		dest.writeString(publishDate);
		dest.writeString(expirydate);
		dest.writeString(externalUrl);
		dest.writeString(joburl);
	}

}
