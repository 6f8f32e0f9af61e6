package com.telmelio.puszz.pictu.base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.common.AdManager

/**
 * Base of the screens that name their layout by [layoutId]: shows it, reads the extras, lets the
 * screen set its views up and then loads the base's own banner into R.id.bannerView2, where the
 * layout has one and the screen does not turn it off.
 */
abstract class AppBaseActivity : AppCompatActivity() {
    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Extras are read before setupViews, so the views can use them.
        onLoadExtra()
        setupViews()
        if (shouldShowBanner()) {
            // A layout without bannerView2 gets no banner. The one view serves as both anchor and
            // container.
            findViewById<ViewGroup>(R.id.bannerView2)?.let { loadBannerAd(it, it) }
        }
    }

    open fun onLoadExtra() {}

    abstract fun setupViews()

    open fun shouldShowBanner(): Boolean = true

    fun loadBannerAd(anchor: ViewGroup, container: ViewGroup) {
        AdManager.getInstance().loadBanner(anchor, container)
    }
}
