/*
 * Carries six image URL strings for different sizes and lets Android pass them between components
 * as a Parcelable. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same order.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {

	private String url;
	private String largeSnapUrl;
	private String xLargeSnapUrl;
	private String thumbnailUrl;
	private String normalSnapUrl;
	private String snapUrl;

	public ImageBean() {

	}

	/**
	 * Called by CREATOR; it fills every field from the parcel, so the parcel must be positioned at
	 * data written by writeToParcel.
	 */
	public ImageBean(Parcel parcel) {
		readFromParcel(parcel);
	}

	public String getSnapUrl() {
		return snapUrl;
	}

	public void setSnapUrl(String snapUrl) {
		this.snapUrl = snapUrl;
	}

	public String getNormalSnapUrl() {
		return normalSnapUrl;
	}

	public void setNormalSnapUrl(String normalSnapUrl) {
		this.normalSnapUrl = normalSnapUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getxLargeSnapUrl() {
		return xLargeSnapUrl;
	}

	public void setxLargeSnapUrl(String xLargeSnapUrl) {
		this.xLargeSnapUrl = xLargeSnapUrl;
	}

	public String getLargeSnapUrl() {
		return largeSnapUrl;
	}

	public void setLargeSnapUrl(String largeSnapUrl) {
		this.largeSnapUrl = largeSnapUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {

		// Zero signals that the flattened form holds no file descriptors, which fits since only
		// strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel exactly because a Parcel stores no field names;
		// swapping two lines here would swap those two URLs on the receiving side.
		dest.writeString(url);
		dest.writeString(largeSnapUrl);
		dest.writeString(xLargeSnapUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(normalSnapUrl);
		dest.writeString(snapUrl);

	}

	private void readFromParcel(Parcel in) {
		this.url = in.readString();
		this.largeSnapUrl = in.readString();
		this.xLargeSnapUrl = in.readString();
		this.thumbnailUrl = in.readString();
		this.normalSnapUrl = in.readString();
		this.snapUrl = in.readString();
	}

	/**
	 * Android looks up this static field by name to unparcel an ImageBean; newArray only
	 * allocates, leaving each slot null.
	 */
	public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
		@Override
		public ImageBean createFromParcel(Parcel source) {
			return new ImageBean(source);
		}

		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
	};
}
