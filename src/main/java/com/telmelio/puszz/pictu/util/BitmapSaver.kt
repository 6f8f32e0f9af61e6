package com.telmelio.puszz.pictu.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import java.io.File
import java.io.FileOutputStream

object BitmapSaver {
    /** Draws [view] as it is laid out, padding and background included, into a bitmap of its size. */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        // createBitmap rejects a width or height of 0, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Writes [bitmap] as a PNG file under the shared Pictures folder and has the media scanner add
     * it to the gallery.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Splicing")
        // mkdirs returns false when the folder already exists, and that result is not needed.
        dir.mkdirs()
        // Names look like splicing_<millis>.png. Two saves in the same millisecond would share one
        // file.
        val file = File(dir, "splicing_${System.currentTimeMillis()}.png")
        // PNG is lossless, so the quality of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/png"), null)
        return file
    }
}
