package com.telmelio.puszz.pictu.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Uses default options, so each file is decoded at its full pixel size.
 */
object BitmapLoader {
    /** Decodes the picture file at [path]. */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap = BitmapFactory.decodeFile(path)
}
