/*
 * A parcelable event made of a type string and any Serializable value, passed from the service to
 * AsrEventCallback.onEvent. The parcel constructor and writeToParcel must handle the fields in the
 * same order, type first and then value. CREATOR is the factory Android uses to rebuild instances
 * from a parcel.
 */
package com.minonix.asr.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @description 描述一个asr事件
 */

public class AsrEvent implements Parcelable {

    // 事件的类型
    private String eventType;

    // 事件的值（内容）
    private Serializable eventValue;

    public AsrEvent() {
    }

    protected AsrEvent(Parcel in) {
        eventType = in.readString();
        // Deserializes with Java serialization, so the value's class must be loadable in the
        // receiving process.
        eventValue = in.readSerializable();
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventValue(Serializable eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventType() {
        return eventType;
    }

    public Serializable getEventValue() {
        return eventValue;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventType);
        dest.writeSerializable(eventValue);
    }

    @Override
    public int describeContents() {
        // Zero: the event holds no file descriptors.
        return 0;
    }

    public static final Creator<AsrEvent> CREATOR = new Creator<AsrEvent>() {
        @Override
        public AsrEvent createFromParcel(Parcel in) {
            return new AsrEvent(in);
        }

        @Override
        public AsrEvent[] newArray(int size) {
            return new AsrEvent[size];
        }
    };

    @Override
    public String toString() {
        return "AsrEvent{" +
                "eventType='" + eventType + '\'' +
                ", eventValue='" + eventValue + '\'' +
                '}';
    }
}
