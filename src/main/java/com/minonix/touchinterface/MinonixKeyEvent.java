/*
 * Carries one key event as a Parcelable: key code, repeat count, action, and event and down times.
 * writeToParcel puts the values into the parcel in a fixed order, and the parcel constructor reads
 * them back in that same order.
 */
package com.minonix.touchinterface;

import android.os.Parcel;
import android.os.Parcelable;

public class MinonixKeyEvent implements Parcelable {
    private int keyCode;
    /**
     * MinonixGestureDetector compares this with its long press threshold to tell a tap from a long
     * press.
     */
    private int repeatCount;
    private int action;
    /**
     * MinonixGestureDetector times taps with its own clock rather than with this value.
     */
    private long eventTime;
    private long downTime;

    /**
     * Leaves every field zero, so the action reads as ACTION_DOWN.
     */
    public MinonixKeyEvent() {
    }

    public MinonixKeyEvent(int keyCode, int repeatCount, int action, long eventTime, long downTime) {
        this.keyCode = keyCode;
        this.repeatCount = repeatCount;
        this.action = action;
        this.eventTime = eventTime;
        this.downTime = downTime;
    }

    /**
     * Reads three ints (key code, repeat count, action), then two longs (event time, down time);
     * this must stay in step with writeToParcel.
     */
    protected MinonixKeyEvent(Parcel in) {
        keyCode = in.readInt();
        repeatCount = in.readInt();
        action = in.readInt();
        eventTime = in.readLong();
        downTime = in.readLong();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild events from a parcel.
     */
    public static final Creator<MinonixKeyEvent> CREATOR = new Creator<MinonixKeyEvent>() {
        @Override
        public MinonixKeyEvent createFromParcel(Parcel in) {
            return new MinonixKeyEvent(in);
        }

        @Override
        public MinonixKeyEvent[] newArray(int size) {
            return new MinonixKeyEvent[size];
        }
    };

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the parcel constructor.
        dest.writeInt(keyCode);
        dest.writeInt(repeatCount);
        dest.writeInt(action);
        dest.writeLong(eventTime);
        dest.writeLong(downTime);
    }

    /**
     * MinonixGestureDetector acts only on these two; any other action just becomes the last event.
     */
    public interface KeyAction {
        int ACTION_DOWN = 0;
        int ACTION_UP = 1;
    }

    @Override
    public String toString() {
        return "keyCode:" + keyCode + " repeatCount:" + repeatCount + " action:" + action
                + " eventTime:" + eventTime + " downTime:" + downTime;
    }
}
