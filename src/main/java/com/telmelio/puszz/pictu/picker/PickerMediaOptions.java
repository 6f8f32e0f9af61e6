/*
 * Carries picker settings from the caller to the picker screen: mode, minimum and maximum
 * selection counts, a request code and a list of preselected items. Only part of this state
 * crosses a Parcel, so a copy rebuilt on the receiving side keeps the default request code 1001
 * and an empty item list. The contract sends the items as their own extra.
 */
package com.telmelio.puszz.pictu.picker;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Holds the defaults mode 1, maxCount 1, minCount 1 and requestCode 1001, and the setters chain.
 */
public class PickerMediaOptions implements Parcelable {
    private int mode = 1;

    private int maxCount = 1;
    
    private int minCount = 1;

    private int requestCode = 1001;

    /**
     * Final and created empty in both constructors; callers add preselected items through
     * getItems, which returns the list itself.
     */
    private final ArrayList<PickerMediaItem> items;

    public PickerMediaOptions() {
        this.items = new ArrayList<>();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public ArrayList<PickerMediaItem> getItems() {
        return items;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMode() {
        return mode;
    }

    public PickerMediaOptions setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerMediaOptions setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /**
     * The only way to change mode after construction, and it can only set mode back to 1.
     */
    public PickerMediaOptions resetMode() {
        this.mode = 1;
        return this;
    }

    /**
     * The contract reads this value when it builds its intent, not from the parcel, since the
     * parcel leaves it out.
     */
    public PickerMediaOptions setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only mode, minCount and maxCount are written. The write order must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeInt(this.minCount);
        dest.writeInt(this.maxCount);
    }

    protected PickerMediaOptions(@NonNull Parcel in) {
        this.mode = in.readInt();
        this.minCount = in.readInt();
        this.maxCount = in.readInt();
        // Not read from the parcel, so the list is always empty here, and requestCode keeps its
        // field default.
        this.items = new ArrayList<>();
    }

    public static final Parcelable.Creator<PickerMediaOptions> CREATOR = new Parcelable.Creator<PickerMediaOptions>() {
        @Override
        public PickerMediaOptions createFromParcel(Parcel source) {
            return new PickerMediaOptions(source);
        }

        @Override
        public PickerMediaOptions[] newArray(int size) {
            return new PickerMediaOptions[size];
        }
    };
}
