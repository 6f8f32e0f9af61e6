/*
 * Shows one of two texts under a titled top bar, chosen by the "type" extra that start puts in;
 * the top bar's back button finishes the screen.
 */
package com.telmelio.puszz.pictu.activity

import android.content.Context
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.base.AppBaseActivity
import org.jetbrains.anko.startActivity

/**
 * Shows the privacy policy (type 0) or the user agreement (type 1).
 */
class PrivacyActivity : AppBaseActivity() {
    override val layoutId: Int get() = R.layout.activity_privacy

    override fun setupViews() {
        // Only 1 means the agreement; 0, a missing extra or any other number shows the privacy
        // policy.
        val agreement = intent.getIntExtra("type", 0) == 1
        findViewById<QMUITopBarLayout>(R.id.top_bar).apply {
            setTitle(getString(if (agreement) R.string.user_agreement_title else R.string.privacy_policy_title))
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_privacy_content)
            .setText(if (agreement) R.string.user_agreement else R.string.privacy_policy)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int) {
            // The key must match the one read in setupViews.
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
