/*
 * Draws each colour as an oval swatch and tracks one selected index; callers move it with
 * setSelectedPosition and read its colour back with getSelectedColor.
 */
package com.telmelio.puszz.pictu.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.util.DimenUtils

/**
 * The frame colours as round swatches; the selected one, the first at the start, has a thick ring.
 */
class FrameColorAdapter(colors: MutableList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_frame_color, colors) {
    /**
     * An adapter index, not a colour; it starts at 0, so the first colour is selected.
     */
    private var selected = 0

    fun setSelectedPosition(position: Int) {
        val old = selected
        selected = position
        // Both rows are rebound so the old ring thins and the new one thickens; selecting the same
        // row just rebinds it twice.
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    fun getSelectedColor(): Int = getItem(selected)

    override fun convert(holder: BaseViewHolder, item: Int) {
        val isSelected = holder.layoutPosition == selected
        holder.getView<View>(R.id.v_frame_color).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item)
            // Selected: a 3dp dark grey ring; others: a 1dp light grey ring.
            setStroke(
                DimenUtils.dp2px(context, if (isSelected) 3f else 1f),
                Color.parseColor(if (isSelected) "#888888" else "#DDDDDD")
            )
        }
    }
}
