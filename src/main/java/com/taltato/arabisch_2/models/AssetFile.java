/*
 * Holds a title and a path that Android can flatten into a Parcel and rebuild later.
 */
package com.taltato.arabisch_2.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetFile implements Parcelable {
    private String title;
    private String path;

    public AssetFile(String title, String path) {
        this.title = title;
        this.path = path;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them, so swapping either order
     * would swap title and path.
     */
    private AssetFile(Parcel parcel) {
        title = parcel.readString();
        path = parcel.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(path);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<AssetFile> CREATOR
            = new Parcelable.Creator<AssetFile>() {
        @Override
        public AssetFile createFromParcel(Parcel parcel) {
            return new AssetFile(parcel);
        }

        @Override
        public AssetFile[] newArray(int size) {
            return new AssetFile[size];
        }
    };
}
