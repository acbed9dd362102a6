/*
 * Holds one poll: a StreamBean cue, a poll count, titles, an Integer-keyed asset-id map, a
 * category, background URL, description, privacy and national flags and coordinates. It is
 * Parcelable, but writeToParcel and readFromParcel carry only the cue, count, titles and asset-id
 * map, in that order, so every other field arrives as null, false or 0.0 after unparcelling.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class PollBean implements Parcelable{

	private StreamBean cueBean;

	private int mPollCount;

	private ArrayList<String> pollTitles;

	/**
	 * Nothing here ties these keys or the size of pollTitles to mPollCount; callers must keep them
	 * consistent.
	 */
	private HashMap<Integer, String> pollAssetIds;
	
	private String backgroundUrl;
	
	private String description;
	
	private boolean isPrivate;
	
	private boolean isNational;
	
	private CategoryBean category;
	
	private double latitude;
	
	private double longitude;
	
	public PollBean() {
	}

	public int getPollCount() {
		return mPollCount;
	}

	public void setPollCount(int pollCount) {
		this.mPollCount = pollCount;
	}

	public ArrayList<String> getPollTitles() {
		return pollTitles;
	}

	public void setPollTitles(ArrayList<String> pollTitles) {
		this.pollTitles = pollTitles;
	}

	public HashMap<Integer, String> getPollAssetIds() {
		return pollAssetIds;
	}

	public void setPollAssetIds(HashMap<Integer, String> pollAssetIds) {
		this.pollAssetIds = pollAssetIds;
	}

	public StreamBean getCueBean() {
		return cueBean;
	}

	public void setCueBean(StreamBean cueBean) {
		this.cueBean = cueBean;
	}

	public CategoryBean getCategory() {
		return category;
	}

	public void setCategory(CategoryBean category) {
		this.category = category;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The cue is written first, so readFromParcel must read it first; both collections go
		// through Java serialization, so their elements must be Serializable.
		dest.writeParcelable(cueBean, flags);
		dest.writeInt(mPollCount);
		dest.writeSerializable(pollTitles);
		dest.writeSerializable(pollAssetIds);			
	}
	
	private void readFromParcel(Parcel in){
		// Passing this class's loader lets the parcel resolve the StreamBean class written above.
		// The generic casts below are unchecked, so a collection holding other element types fails
		// only later, when an element is used.
		this.cueBean=(StreamBean) in.readParcelable(getClass().getClassLoader());
		this.mPollCount=in.readInt();
		this.pollTitles=(ArrayList<String>) in.readSerializable();
		this.pollAssetIds=(HashMap<Integer, String>) in.readSerializable();
	}

	@Override
	public int describeContents() {		
		return 0;
	}
	
	public static final Creator<PollBean> CREATOR=new Creator<PollBean>() {
			
		@Override
		public PollBean createFromParcel(Parcel source) {
			return new PollBean(source);
		}

		@Override
		public PollBean[] newArray(int size) {
			return new PollBean[size];
		}
	};
	
	/**
	 * Called by CREATOR; fields that writeToParcel does not write keep their Java defaults.
	 */
	public PollBean(Parcel in) {		
		readFromParcel(in);
	}

	@Override
	public String toString() {
		// Leaves out description, flags, category and coordinates, so two beans can print alike
		// yet differ.
		return "PollBean [cueBean=" + cueBean + ", mPollCount=" + mPollCount
				+ ", pollTitles=" + pollTitles + ", pollAssetIds="
				+ pollAssetIds + ", Backgroundurl="
				+  backgroundUrl+"]";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNational() {
		return isNational;
	}

	public void setNational(boolean isNational) {
		this.isNational = isNational;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
