/*
 * Holds two int values, a title and details, and lets Android pass them between components by
 * writing them into a Parcel and rebuilding a Restaurant from it through CREATOR.
 */
package com.obverix.dotit.carthageland.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Restaurant implements Parcelable {

    private int mTitle;
    private int mDetails;

    /**
     * Reads the ints in the same order writeToParcel writes them, so swapping either order would
     * put the title into mDetails and the details into mTitle.
     */
    protected Restaurant(Parcel in) {
        mTitle = in.readInt();
        mDetails = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTitle);
        dest.writeInt(mDetails);
    }

    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because both fields are plain ints and carry no file descriptors.
        return 0;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public int getDetails() {
        return mDetails;
    }

    public void setDetails(int details) {
        mDetails = details;
    }

    public Restaurant(int title, int details) {
        this.mTitle = title;
        this.mDetails = details;
    }
}
