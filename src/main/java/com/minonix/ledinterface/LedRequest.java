/*
 * Carries one LED command across a Parcel as five ints: area, id, color, brightness and time.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, so adding or reordering a field means changing both together. The setters let a
 * request be filled in field by field after the empty constructor.
 */
package com.minonix.ledinterface;

import android.os.Parcel;
import android.os.Parcelable;

public class LedRequest implements Parcelable {

    /**
     * Area code; LedConstant.LedArea defines 1 for the left area and 2 for the right area.
     */
    private int area;
    private int id;
    private int color;
    private int brightness;
    private int time;

    public LedRequest() {
    }

    public LedRequest(int area, int id, int color, int brightness, int time) {
        this.area = area;
        this.id = id;
        this.color = color;
        this.brightness = brightness;
        this.time = time;
    }

    /**
     * Reads the ints in exactly the order writeToParcel wrote them. Any mismatch would silently
     * move values between fields, for example a color landing in brightness.
     */
    protected LedRequest(Parcel in) {
        area = in.readInt();
        id = in.readInt();
        color = in.readInt();
        brightness = in.readInt();
        time = in.readInt();

    }

    /**
     * Used by Parcel to rebuild requests passed one at a time or in a list, as setLeds does.
     */
    public static final Creator<LedRequest> CREATOR = new Creator<LedRequest>() {
        @Override
        public LedRequest createFromParcel(Parcel in) {
            return new LedRequest(in);
        }

        @Override
        public LedRequest[] newArray(int size) {
            return new LedRequest[size];
        }
    };

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the request holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(area);
        dest.writeInt(id);
        dest.writeInt(color);
        dest.writeInt(brightness);
        dest.writeInt(time);
    }

    /**
     * Used by the MinonixLedManager debug logs, e.g. "area:1 id:0 color:255 brightness:10 time:500".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("area").append(":").append(area)
                .append(" ").append("id").append(":").append(id)
                .append(" ").append("color").append(":").append(color)
                .append(" ").append("brightness").append(":").append(brightness)
                .append(" ").append("time").append(":").append(time);
        return sb.toString();
    }
}
