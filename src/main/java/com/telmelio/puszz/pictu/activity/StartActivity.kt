/*
 * Shows the privacy dialog at start. Accepting opens LauncherActivity and declining closes this
 * screen. When showPrivacy returns false, the launcher opens directly instead.
 */
package com.telmelio.puszz.pictu.activity

import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun setupViews() {
        var show = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener{
            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                finish()
            }

            override fun onNegativeClick() {
                finish()
            }

        })
        // A false result takes the same path as the positive click, and finish() keeps this screen
        // off the back stack.
        if (!show) {
            startActivity<LauncherActivity>()
            finish()
        }
    }

}
