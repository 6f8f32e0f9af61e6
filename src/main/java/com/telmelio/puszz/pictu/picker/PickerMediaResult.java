/*
 * Holds what the picker returned for one launch: the request code it was started with and a copy
 * of the chosen items. loaded becomes true only through setItems, which the contract calls only
 * for a non-empty reply with result code 1000.
 */
package com.telmelio.puszz.pictu.picker;

import java.util.ArrayList;

public class PickerMediaResult {

    private final int requestCode;

    private boolean loaded = false;

    private final ArrayList<PickerMediaItem> items = new ArrayList<>();

    public PickerMediaResult(int code) {
        this.requestCode = code;
    }

    public void setItems(ArrayList<PickerMediaItem> items) {
        this.loaded = true;
        this.items.clear();
        this.items.addAll(items);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<PickerMediaItem> getItems() {
        return items;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
