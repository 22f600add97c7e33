/*
 * Carries a scene's name across processes as a Parcelable, writing and reading that one string and
 * nothing else.
 */
package com.minonix.core.sceneManager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scene on the scene manager's stack, named as it was given to SceneHelper.startScene.
 */
public class SceneRecord implements Parcelable {

    private String name;

    public SceneRecord(String name) {
        this.name = name;
    }

    /**
     * Reads back the single string that writeToParcel writes; a record written with a null name
     * comes back with null.
     */
    protected SceneRecord(Parcel in) {
        name = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild records, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<SceneRecord> CREATOR = new Creator<SceneRecord>() {
        @Override
        public SceneRecord createFromParcel(Parcel in) {
            return new SceneRecord(in);
        }

        @Override
        public SceneRecord[] newArray(int size) {
            return new SceneRecord[size];
        }
    };

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
