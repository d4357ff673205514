// Stand-in for Google Play Services Drive API (not available from Maven Central).
package com.google.android.gms.drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a Uri, parcelled as its string, instead of a Drive resource id.
 */
public final class DriveId implements Parcelable {
    final Uri uri;

    public DriveId(Uri uri) {
        this.uri = uri;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri.toString());
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(Uri.parse(in.readString()));
        }

        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
