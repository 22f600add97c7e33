/*
 * Wraps a single Serializable so it can cross a Parcel: writeToParcel writes it with
 * writeSerializable, and the Parcel constructor, used by CREATOR, reads it back.
 */
package com.minonix.core.scene;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 *类说明 : 支持序列化的类型
 */
@SuppressWarnings("ParcelCreator")
public class ParcelableValue implements Parcelable {
    private Serializable mData = null;

    public ParcelableValue(Serializable data) {
        mData = data;
    }

    /**
     * Reads the one value writeToParcel wrote; a null value comes back as null.
     */
    protected ParcelableValue(Parcel in) {
        mData = in.readSerializable();
    }

    public static final Creator<ParcelableValue> CREATOR = new Creator<ParcelableValue>() {
        @Override
        public ParcelableValue createFromParcel(Parcel in) {
            return new ParcelableValue(in);
        }

        @Override
        public ParcelableValue[] newArray(int size) {
            return new ParcelableValue[size];
        }
    };

    public Serializable getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mData);
    }
}
