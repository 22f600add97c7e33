/*
 * A statistics record that stamps its creation time and crosses processes as a Parcelable. The
 * shorter constructors pass null for a missing status or desc.
 */
package com.minonix.statistics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One statistics record sent to StatisticsService. The type is 1 (key only), 2 (key with status)
 * or 4 (error); the date is the time the event was made.
 */
public class Event implements Parcelable {

    private int type;
    private String key;
    private String status;
    private String desc;
    private long date;

    public Event(int type, String key) {
        this(type, key, null, null);
    }

    public Event(int type, String key, String status) {
        this(type, key, status, null);
    }

    public Event(int type, String key, String status, String desc) {
        this.type = type;
        this.key = key;
        this.status = status;
        this.desc = desc;
        // The time is taken when the event is built, not when it is sent.
        this.date = System.currentTimeMillis();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Event(Parcel in) {
        // Order: int, three strings, long, mirroring writeToParcel; the sender's date is read
        // back, not stamped again, so it survives the crossing.
        type = in.readInt();
        key = in.readString();
        status = in.readString();
        desc = in.readString();
        date = in.readLong();
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        // A null status or desc is written as null and read back as null.
        dest.writeString(status);
        dest.writeString(desc);
        dest.writeLong(date);
    }
}
