/*
 * A Parcelable value holding a date string, a float value and an int id, so it can travel in
 * Intents or Bundles. writeToParcel and the Parcel constructor handle the fields in the same
 * order, and CREATOR rebuilds single objects and arrays.
 */
package com.talviren.akt.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class LineData implements Parcelable {

    private String date;
    private float data;
    private int id;

    public LineData() {
    }

    /**
     * The read order here (string, float, int) must match the write order in writeToParcel
     * exactly. Changing one without the other makes every field come back wrong.
     */
    protected LineData(Parcel in) {
        date = in.readString();
        data = in.readFloat();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeFloat(data);
        dest.writeInt(id);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances, and typed arrays of them, from
     * a Parcel.
     */
    public static final Creator<LineData> CREATOR = new Creator<LineData>() {
        @Override
        public LineData createFromParcel(Parcel in) {
            return new LineData(in);
        }

        @Override
        public LineData[] newArray(int size) {
            return new LineData[size];
        }
    };

    public float getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public void setData(float data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "LineData{" +
                "date='" + date + '\'' +
                ", data=" + data +
                ", id=" + id +
                '}';
    }
}
