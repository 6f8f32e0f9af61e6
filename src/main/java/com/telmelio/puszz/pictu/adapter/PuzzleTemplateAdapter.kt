package com.telmelio.puszz.pictu.adapter

import android.graphics.Bitmap
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telmelio.puszz.pictu.R
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleView

/**
 * The puzzle layouts as cells, each drawing its layout's areas; a tap hands the layout and its
 * theme to the listener.
 */
class PuzzleTemplateAdapter : BaseQuickAdapter<PuzzleLayout, BaseViewHolder>(R.layout.item_puzzle_template) {
    interface OnTemplateSelectedListener {
        fun onTemplateSelected(layout: PuzzleLayout, themeId: Int)
    }

    private var pieces: List<Bitmap> = emptyList()
    private var listener: OnTemplateSelectedListener? = null

    init {
        // Taps before a listener is set are ignored.
        setOnItemClickListener { _, _, position ->
            listener?.onTemplateSelected(getItem(position), getItem(position).theme)
        }
    }

    /** Shows [layouts]; with [bitmaps], every cell draws them into its areas. */
    fun setTemplates(layouts: List<PuzzleLayout>, bitmaps: List<Bitmap>?) {
        // Null bitmaps leave each cell showing only its layout's areas.
        pieces = bitmaps ?: emptyList()
        setList(layouts)
    }

    fun setOnTemplateSelectedListener(listener: OnTemplateSelectedListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: PuzzleLayout) {
        holder.getView<PuzzleView>(R.id.puzzle_view).apply {
            puzzleLayout = item
            // Every cell gets the same list, so each layout shows the same pictures in its own
            // areas.
            setPieces(pieces)
        }
    }
}
