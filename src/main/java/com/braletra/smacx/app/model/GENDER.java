/*
 * Two genders, written to a Parcel by name and rebuilt with valueOf. Renaming a constant breaks
 * reading parcels written earlier, while reordering the constants does not.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gender of a user. Parcelable so UserBean can write it with writeParcelable; the constant travels
 * by name.
 */
public enum GENDER implements Parcelable {
    MALE, FEMALE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name());
    }

    public static final Parcelable.Creator<GENDER> CREATOR = new Parcelable.Creator<GENDER>() {
        public GENDER createFromParcel(Parcel in) {
            // An unknown or null name makes valueOf throw, so only names written by writeToParcel
            // read back.
            return GENDER.valueOf(in.readString());
        }

        public GENDER[] newArray(int size) {
            return new GENDER[size];
        }
    };
}
