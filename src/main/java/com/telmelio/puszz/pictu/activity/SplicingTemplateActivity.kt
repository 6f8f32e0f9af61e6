/*
 * Shows every puzzle layout in a three-column grid. Picking one stores its piece count, slant or
 * straight type, and theme id. It then opens the picker asking for exactly that many images. When
 * the picker returns, the handler passes those three values and the image paths to
 * SplicingTemplateNextActivity and closes this screen. The fields live in the saved state, so they
 * are still set when the result arrives after the activity is recreated.
 */
package com.telmelio.puszz.pictu.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.adapter.PuzzleTemplateAdapter
import com.telmelio.puszz.pictu.base.AppBaseActivity
import com.telmelio.puszz.pictu.picker.PickerMediaContract
import com.telmelio.puszz.pictu.picker.PickerMediaOptions
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleUtils
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class SplicingTemplateActivity : AppBaseActivity() {
    private var pickerLauncher: ActivityResultLauncher<PickerMediaOptions>? = null

    /**
     * Hold the last chosen template so the picker result can pass them on, kept in the saved state
     * while the picker is open; -1 means none chosen yet.
     */
    private var pieceSize: Int = -1
    private var splicingType: Int = -1
    private var themeId: Int = -1

    private val cachedViews = mutableMapOf<Int, View?>()

    /**
     * Overrides the base hook with false. This screen still calls loadBannerAd itself below.
     */
    override fun shouldShowBanner(): Boolean {
        return false
    }

    override fun setupViews() {
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitle("选择模板").setTextColor(Color.WHITE)
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
            setOnClickListener { finish() }
        }
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setBottomDividerAlpha(0)
        val adapter = PuzzleTemplateAdapter()

        (findCachedViewById(ViewIds.recycler_splicing_template) as RecyclerView).apply {
            // The grid has three templates per row.
            layoutManager = GridLayoutManager(this@SplicingTemplateActivity, 3)
            this.adapter = adapter
        }

        // The full list of layouts is passed, with null as the second argument.
        adapter.setTemplates(PuzzleUtils.getAllPuzzleLayouts(), null)
        adapter.setOnTemplateSelectedListener(object : PuzzleTemplateAdapter.OnTemplateSelectedListener {
            override fun onTemplateSelected(layout: PuzzleLayout, themeId: Int) {
                // The area count becomes the exact image count. For example, a four-area layout
                // makes the picker require 4 images, since launchPicker sets both minCount and
                // maxCount to it.
                pieceSize = layout.areaCount
                // Type 0 marks a SlantPuzzleLayout, and type 1 any other layout.
                splicingType = if (layout is SlantPuzzleLayout) 0 else 1
                // The class prefix is needed because the themeId parameter shadows the field.
                this@SplicingTemplateActivity.themeId = themeId
                launchPicker(pieceSize, splicingType, themeId)
            }
        })

        loadBannerAd(findCachedViewById(ViewIds.ad_container) as FrameLayout, findCachedViewById(ViewIds.banner_container) as FrameLayout)

        // The request code is not checked here; every loaded result starts the next screen.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) {
            if (it.isLoaded) {
                ArrayList<String>().apply {
                    it.items.forEach {
                        add(it.path)
                    }
                }.let { paths ->
                    startActivity<SplicingTemplateNextActivity>(
                        "type" to splicingType, "piece_size" to pieceSize, "theme_id" to themeId, "imgs" to paths
                    )
                    // finish() removes this screen after starting the next one, so going back from
                    // that screen skips the template list.
                    finish()
                }
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_splicing_template

    /**
     * The fields are saved under the same keys used as extras for the next screen.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", splicingType)
        outState.putInt("piece_size", pieceSize)
        outState.putInt("theme_id", themeId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key falls back to -1, the same value meaning no template chosen.
        splicingType = savedInstanceState.getInt("type", -1)
        pieceSize = savedInstanceState.getInt("piece_size", -1)
        themeId = savedInstanceState.getInt("theme_id", -1)
    }

    // Looks a view up once and keeps it by id.
    fun findCachedViewById(id: Int): View? {
        // A null lookup is not stored, so it repeats on the next call.
        return cachedViews.getOrPut(id) { findViewById<View>(id) }
    }

    /**
     * The parameters shadow the fields of the same names. The callers pass the field values just
     * assigned.
     */
    private fun launchPicker(count: Int, splicingType: Int, themeId: Int) {
        this@SplicingTemplateActivity.pickerLauncher?.let { l ->
            with(PickerMediaOptions()) {
                resetMode()
                minCount = count
                maxCount = count
                // The fixed request code 1 is not used to route the result on this screen.
                requestCode = 1
                l.launch(this)
            }
        }
    }
}
