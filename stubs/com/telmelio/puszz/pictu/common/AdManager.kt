/*
 * Stand-in for the ad SDK's manager (ad services are not rebuilt here): it shows no ad, and a
 * banner's place is left empty and hidden.
 */
package com.telmelio.puszz.pictu.common

import android.app.Activity
import android.view.View
import android.view.ViewGroup

class AdManager private constructor() {
    /** Whether the manager's own banner is on. */
    var isShowBanner = true

    fun init(activity: Activity) {
        // No ad network to start.
    }

    fun loadBanner(anchor: ViewGroup, container: ViewGroup) {
        container.removeAllViews()
        anchor.visibility = View.GONE
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
