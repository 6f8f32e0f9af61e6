/*
 * Binds each settings row by setting the item, a drawable resource id, into iv_setting; the list
 * holds resource ids, not images.
 */
package com.telmelio.puszz.pictu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telmelio.puszz.pictu.R

/**
 * The settings rows, each drawn by its own image.
 */
class SettingAdapter(images: MutableList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_setting, images) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_setting, item)
    }
}
