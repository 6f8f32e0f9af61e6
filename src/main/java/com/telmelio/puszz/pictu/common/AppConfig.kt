package com.telmelio.puszz.pictu.common

/**
 * The build's settings.
 */
object AppConfig {
    /** True leaves the ad manager and every banner out. */
    const val adsDisabled = false

    /** 2 starts the shared ad manager with its own banner off; 1 leaves the manager alone. */
    const val adType = 1
}
