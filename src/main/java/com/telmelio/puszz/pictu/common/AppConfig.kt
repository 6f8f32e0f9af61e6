package com.telmelio.puszz.pictu.common

import com.telmelio.puszz.pictu.App
import com.telmelio.puszz.pictu.R

/**
 * The build's settings.
 */
object AppConfig {
    /** The store channel this build is for, as R.string.channel names it. */
    val channel: String get() = App.getInstance().getString(R.string.channel)

    /** True leaves the ad manager and every banner out. */
    const val adsDisabled = false

    /** 2 starts the shared ad manager with its own banner off; 1 leaves the manager alone. */
    const val adType = 1
}
