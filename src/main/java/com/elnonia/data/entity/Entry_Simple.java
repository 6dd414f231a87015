/*
 * Carries an entry's id, name, order and last-task position across Android parcels. writeToParcel
 * writes the four fields in a fixed order, and CREATOR reads them back in that same order into a
 * new instance.
 */
package com.elnonia.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry (task list) in short: its id, name, order and the position of its last task.
 */
public class Entry_Simple implements Parcelable {
    public String id;
    public String name;
    public int order;
    public int lastPosition;

    public Entry_Simple() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read these in exactly this order and with the same types, so a new
        // field has to be written and read at the same place in both.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeInt(lastPosition);
    }

    public static final Creator<Entry_Simple> CREATOR = new Creator<Entry_Simple>() {
        @Override
        public Entry_Simple createFromParcel(Parcel in) {
            Entry_Simple e = new Entry_Simple();
            e.id = in.readString();
            e.name = in.readString();
            e.order = in.readInt();
            e.lastPosition = in.readInt();
            return e;
        }

        @Override
        public Entry_Simple[] newArray(int size) {
            return new Entry_Simple[size];
        }
    };
}
