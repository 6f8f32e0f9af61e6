/*
 * Lists four settings entries with a RecyclerView and SettingAdapter. A click is routed by its
 * position to the feedback screen, the about screen, or PrivacyActivity with argument 0 or 1. The
 * icon list and the position switch must stay in the same order.
 */
package com.telmelio.puszz.pictu.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.adapter.SettingAdapter
import com.telmelio.puszz.pictu.base.AppBaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class SettingActivity : AppBaseActivity() {
    private val cachedViews = mutableMapOf<Int, View?>()

    override fun setupViews() {
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitle("我的")
        (findCachedViewById(
            ViewIds.top_bar
        ) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { finish() }
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setBottomDividerAlpha(0)

        // Each index here is the position handled in onItemClick. For example, the third icon is
        // position 2, which opens PrivacyActivity with 0.
        val images = arrayListOf<Int>().apply {
            add(R.mipmap.icon_set_feedback)
            add(R.mipmap.icon_set_about_us)
            add(R.mipmap.icon_set_privacy_policy)
            add(R.mipmap.icon_set_user_agreement)
        }

        val adapter = SettingAdapter(images).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A position outside 0 to 3 falls through and does nothing.
                    when (position) {
                        0 -> startActivity<FeedbackActivity>()
                        1 -> startActivity<AboutUsActivity>()
                        2 -> PrivacyActivity.start(this@SettingActivity, 0)
                        3 -> PrivacyActivity.start(this@SettingActivity, 1)
                    }
                }
            })
        }

        (findCachedViewById(ViewIds.recycler_setting) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SettingActivity)
            // Inside apply, the bare name adapter resolves to the local val, because locals take
            // precedence over the receiver's property. this.adapter is the RecyclerView's own
            // property.
            this.adapter = adapter
        }
    }

    override val layoutId: Int get() = R.layout.activity_setting

    // Looks a view up once and keeps it by id.
    fun findCachedViewById(id: Int): View? {
        return cachedViews.getOrPut(id) { findViewById<View>(id) }
    }
}
