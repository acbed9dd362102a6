/*
 * Plain holder for one poll option and its vote count that can be written to and read from a
 * Parcel. writeToParcel and the Parcel constructor share one field order. CREATOR lets Android
 * rebuild the option, or an array of options, on the receiving side.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a poll with its vote count, as the "poll_results" array of a cue carries it.
 * Parcelable because StreamBean writes a typed list of them.
 */
public class PollResultsBean implements Parcelable {

    private String id;
    /**
     * Votes for this option, 0 when never set.
     */
    private int count;
    private String description;
    /**
     * An AssetType name, e.g. "TEXT" or "IMAGE".
     */
    private String type;
    /**
     * Either URL may be null, and writeString and readString carry a null through the Parcel
     * unchanged.
     */
    private String thumbnailUrl;
    private String normalSnapUrl;
    private String text;

    public PollResultsBean() {
    }

    public PollResultsBean(Parcel source) {
        readFromParcel(source);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalSnapUrl() {
        return normalSnapUrl;
    }

    public void setNormalSnapUrl(String normalSnapUrl) {
        this.normalSnapUrl = normalSnapUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        // The count sits second, between id and description; moving it on one side only shifts
        // every later field.
        out.writeInt(count);
        out.writeString(description);
        out.writeString(type);
        out.writeString(thumbnailUrl);
        out.writeString(normalSnapUrl);
        out.writeString(text);
    }

    /**
     * Called only from the Parcel constructor, which reads the fields back in write order.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        count = in.readInt();
        description = in.readString();
        type = in.readString();
        thumbnailUrl = in.readString();
        normalSnapUrl = in.readString();
        text = in.readString();
    }

    public static final Parcelable.Creator<PollResultsBean> CREATOR = new Parcelable.Creator<PollResultsBean>() {
        public PollResultsBean createFromParcel(Parcel in) {
            return new PollResultsBean(in);
        }

        // Lets Android size an array when it reads a typed list of options.
        public PollResultsBean[] newArray(int size) {
            return new PollResultsBean[size];
        }
    };
}
