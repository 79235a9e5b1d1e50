/*
 * Immutable pair of a username and a picture URL that can travel inside an Intent as a Parcelable.
 * MainActivity builds these from search results and passes one to PreviewActivity.
 */
package com.evberel.instazoom;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {
    private final String username;
    private final String profile_pic_url;

    public Profile(String username, String profile_pic_url) {
        this.username = username;
        this.profile_pic_url = profile_pic_url;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: username first, then picture URL.
        dest.writeString(username);
        dest.writeString(profile_pic_url);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes the
            // username.
            return new Profile(in.readString(), in.readString());
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
