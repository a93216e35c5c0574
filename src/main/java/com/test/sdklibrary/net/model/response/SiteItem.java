/*
 * Site entry from the login response, handed to the site list screen as a Parcelable. Only
 * ownerSiteName, employeeCode and id cross the parcel, in that order. isChecked is never written,
 * so it is false after unparceling.
 */
package com.test.sdklibrary.net.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SiteItem implements Parcelable {
    public String ownerSiteName;
    public String employeeCode;
    public long id;
    public boolean isChecked;

    public SiteItem() {
    }

    /**
     * Reads must follow the exact order used in writeToParcel, or fields receive each other's
     * values.
     */
    protected SiteItem(Parcel in) {
        ownerSiteName = in.readString();
        employeeCode = in.readString();
        id = in.readLong();
    }

    public static final Creator<SiteItem> CREATOR = new Creator<SiteItem>() {
        @Override
        public SiteItem createFromParcel(Parcel in) {
            return new SiteItem(in);
        }

        @Override
        public SiteItem[] newArray(int size) {
            return new SiteItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownerSiteName);
        dest.writeString(employeeCode);
        dest.writeLong(id);
    }
}
