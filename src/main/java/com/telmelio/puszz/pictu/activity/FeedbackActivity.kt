/*
 * Shows a feedback screen whose back button and submit button both close it; submitting only shows
 * a thank-you toast. Views are reached through the same per-id cache as the other screens.
 */
package com.telmelio.puszz.pictu.activity

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.base.AppBaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FeedbackActivity : AppBaseActivity() {
    private val cachedViews = mutableMapOf<Int, View?>()

    override fun setupViews() {
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitle("给点意见")
        (findCachedViewById(
            ViewIds.top_bar
        ) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { finish() }

        (findCachedViewById(ViewIds.tv_submit) as TextView).setOnClickListener {
            // No input is read here. The toast is shown with the activity as its context just
            // before finish() closes the screen.
            Toast.makeText(this@FeedbackActivity, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override val layoutId: Int get() = R.layout.activity_feedback

    // Looks a view up once and keeps it by id.
    fun findCachedViewById(id: Int): View? {
        // A stored null is not kept, so a missing id is looked up again each time.
        return cachedViews.getOrPut(id) { findViewById<View>(id) }
    }
}
