/*
 * A mutable item for the player service that crosses processes as a Parcelable, writing url and
 * then position in one fixed order.
 */
package com.minonix.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item the player service works on: what to play and where playback stands (ms).
 */
public class MediaInfo implements Parcelable {

    private String url;
    /**
     * Milliseconds in an int reach about 24.8 days (2^31 - 1 ms) before overflowing.
     */
    private int position;

    /**
     * Leaves url null and position 0 until the setters are called.
     */
    public MediaInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MediaInfo(Parcel in) {
        url = in.readString();
        position = in.readInt();
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor; a new field has to be added in the same
        // place in both.
        dest.writeString(url);
        dest.writeInt(position);
    }
}
