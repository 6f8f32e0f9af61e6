/*
 * Binds picker grid cells for media items and keeps the user's selection in a list capped at a
 * maximum count. Each cell shows an audio icon or a Glide-loaded thumbnail, a checkbox showing
 * whether the item is in the selection, and a duration label for anything that is not an image.
 * Taps go to the adapter's own click handler, which adds or removes the item and rebinds the
 * touched cells. When the cap is reached, a listener set from outside is told instead.
 */
package com.telmelio.puszz.pictu.picker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telmelio.puszz.pictu.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<PickerMediaItem, BaseViewHolder> implements OnItemClickListener {

    /**
     * Membership is tested with PickerMediaItem.equals, which compares paths only, so an item from
     * another list with the same path counts as selected.
     */
    private final ArrayList<PickerMediaItem> selectedItems = new ArrayList<>();
    private final int maxCount;

    private SelectionLimitListener limitListener;

    public interface SelectionLimitListener {
        void onLimitReached();
    }

    public PickerMediaAdapter(List<PickerMediaItem> list, int max) {
        super(R.layout.item_picker_media, list);
        this.setOnItemClickListener(this);
        this.maxCount = max;
    }

    /**
     * Seeds the selection by copying the given list, so items chosen earlier show as checked on
     * first bind.
     */
    public PickerMediaAdapter(List<PickerMediaItem> list, int max, ArrayList<PickerMediaItem> selected) {
        super(R.layout.item_picker_media, list);
        this.setOnItemClickListener(this);
        this.maxCount = max;
        this.selectedItems.clear();
        this.selectedItems.addAll(selected);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, @NonNull PickerMediaItem item) {
        QMUIRadiusImageView2 ivItem = helper.getView(R.id.qiv2_item);
        if (item.getType() == 1) {
            ivItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivItem.setImageResource(R.drawable.icon_audio);
        } else {
            ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(item.getPath())
                    .into(ivItem);
        }
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        // Set on every bind because a recycled view keeps the checked state of the item it showed
        // before.
        checkBox.setChecked(selectedItems.contains(item));
        TextView tvItem = helper.getView(R.id.tv_item);
        if (item.getType() == 0) {
            tvItem.setVisibility(View.GONE);
        } else {
            tvItem.setVisibility(View.VISIBLE);
            tvItem.setText(item.getDurationText());
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what convert shows.
     */
    public ArrayList<PickerMediaItem> getSelectedItems() {
        return selectedItems;
    }

    public void setLimitListener(SelectionLimitListener listener) {
        this.limitListener = listener;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        PickerMediaItem item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            notifyItemChanged(position);
        } else if (maxCount == 1 && selectedItems.size() == maxCount) {
            // Single selection: replace the previously selected item
            int index = getItemPosition(selectedItems.get(0));
            // The old item's position was looked up before this clear so its cell can be redrawn
            // unchecked; with maxCount 1, a second distinct tap swaps the choice instead of
            // hitting the limit.
            selectedItems.clear();
            notifyItemChanged(index);

            selectedItems.add(item);
            notifyItemChanged(position);
        } else {
            // Reached when the item is new and either maxCount is not 1 or nothing is selected
            // yet; with maxCount 9, a tenth distinct tap only calls onLimitReached, if a listener
            // is set, and nothing is added.
            if (selectedItems.size() == maxCount) {
                if (limitListener != null) {
                    limitListener.onLimitReached();
                }
            } else {
                selectedItems.add(item);
                notifyItemChanged(position);
            }
        }
    }
}
