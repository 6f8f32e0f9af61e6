/*
 * Converts screen sizes: reads the display metrics' pixel width and height, and turns dp into
 * pixels rounding half up, e.g. 3dp at density 2.75 gives 8.
 */
package com.telmelio.puszz.pictu.util

import android.content.Context

object DimenUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** [dp] in pixels of this screen, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
