/*
 * Shows a fixed about screen with a top bar and back button, the launcher icon drawn with rounded
 * corners by Glide, and a fixed text in the version view. Every view is reached through
 * findCachedViewById, so each id calls findViewById at most once while it resolves to a view, and
 * later lookups reuse the map entry.
 */
package com.telmelio.puszz.pictu.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.base.AppBaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class AboutUsActivity : AppBaseActivity() {
    private val cachedViews = mutableMapOf<Int, View?>()

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitle("关于我们")
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // RoundedCorners takes its radius in pixels, so the corner size stays at 15 px whatever
        // the screen density.
        Glide.with(this).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findCachedViewById(ViewIds.iv_app_icon) as ImageView)

        (findCachedViewById(ViewIds.tv_app_version) as TextView).setText("V1.6")
    }

    override val layoutId: Int get() = R.layout.activity_about_us

    // Looks a view up once and keeps it by id.
    fun findCachedViewById(id: Int): View? {
        // getOrPut treats a stored null as absent, so an id with no view in the layout is looked
        // up again on every call.
        return cachedViews.getOrPut(id) { findViewById<View>(id) }
    }
}
