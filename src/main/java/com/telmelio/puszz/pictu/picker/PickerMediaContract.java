/*
 * Starts the picker screen with the options and preselected items as extras, and turns its reply
 * into a PickerMediaResult. The request code read from the options in createIntent is kept in a
 * field and stamped on the result in parseResult. createIntent must therefore run first for the
 * code to carry over; otherwise the default 1001 is used.
 */
package com.telmelio.puszz.pictu.picker;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaOptions, PickerMediaResult> {

    private int requestCode = 1001;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerMediaOptions input) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if (null != input) {
            requestCode = input.getRequestCode();
            // The options parcel does not carry the items, so they travel as a separate extra.
            intent.putExtra("PickerMediaOptions", input);
            intent.putExtra("PickerMedia", input.getItems());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, @Nullable Intent intent) {
        PickerMediaResult result = new PickerMediaResult(requestCode);
        // Only result code 1000 with a non-empty list fills the result; any other reply yields an
        // empty result whose isLoaded stays false.
        if (resultCode == 1000 && null != intent) {
            ArrayList<PickerMediaItem> list = intent.getParcelableArrayListExtra("PickerMediaOptions");
            if (null != list && list.size() > 0) {
                result.setItems(list);
            }
        }
        return result;
    }

}
