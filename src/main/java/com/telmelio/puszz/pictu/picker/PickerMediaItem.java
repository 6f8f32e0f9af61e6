/*
 * Describes one media file (image, audio or video) found by the loader and carries it between
 * screens as a Parcelable. Identity is the file path alone: equals and hashCode both use only
 * path, which lets selection lists match items built separately. Parceling writes and reads the
 * ten fields in one fixed order.
 */
package com.telmelio.puszz.pictu.picker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class PickerMediaItem implements Parcelable {

    private String path;

    private String name;

    private String durationText;

    private String sizeText;

    private String format;

    private int width;

    private int height;

    private long size;

    /**
     * Milliseconds, as read from the media store; durationText holds its mm:ss form.
     */
    private long duration;

    // 0 = image, 1 = audio, 2 = video
    private int type;

    public PickerMediaItem() {
    }

    public int getType() {
        return type;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a
        // PickerMediaItem.
        if (null != obj && PickerMediaItem.class == obj.getClass()) {
            PickerMediaItem item = (PickerMediaItem) obj;
            return this.path.equals(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent for list
        // contains and remove and for hashed collections.
        return Objects.hash(path);
    }

    public void setFormat(String mime) {
        if (TextUtils.isEmpty(mime)) {
            this.format = "";
        } else {
            // Keeps the part after the last slash, upper-cased: "image/jpeg" gives index 6 and
            // "JPEG". A string with no slash gives index 0 and is upper-cased whole. A leading
            // slash gives index 1, so "/x" also stays whole as "/X".
            int index = mime.lastIndexOf("/") + 1;
            if (index > 1) {
                this.format = mime.substring(index).toUpperCase();
            } else {
                this.format = mime.toUpperCase();
            }
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(long duration, String text) {
        this.duration = duration;
        this.durationText = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten fields are written here; the Parcel constructor must read them in exactly this order
        // and with the same types, or every later field is misread.
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.durationText);
        dest.writeString(this.sizeText);
        dest.writeString(this.format);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeInt(this.type);
    }

    protected PickerMediaItem(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.durationText = in.readString();
        this.sizeText = in.readString();
        this.format = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<PickerMediaItem> CREATOR = new Parcelable.Creator<PickerMediaItem>() {
        @Override
        public PickerMediaItem createFromParcel(Parcel source) {
            return new PickerMediaItem(source);
        }

        @Override
        public PickerMediaItem[] newArray(int size) {
            return new PickerMediaItem[size];
        }
    };
}
