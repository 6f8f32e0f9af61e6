/*
 * Runs the launcher entry under Robolectric with native graphics, so drawing yields real pixels;
 * the screen and any showing dialog are painted into one bitmap before their texts are listed.
 */
package com.telmelio.puszz.pictu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as a launcher would, draws its first screen (with any dialog over it) into
 * target/start-screen.png and prints the texts that show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The class comes from the manifest's launcher entry, so the test follows whatever
        // activity is declared there; !! fails when there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        // Running the main looper's queued work lets posted tasks, such as a dialog shown after
        // creation, happen before drawing.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        val views = mutableListOf(screen)
        // Only the most recent dialog is drawn, and only while it is still showing; the screen
        // under it is first dimmed with a black wash of alpha 0x99.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.drawARGB(0x99, 0, 0, 0)
            // Centres the dialog, e.g. a 300-pixel-wide dialog on a 480-pixel screen starts at x
            // 90.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
            views += dialog
        }
        // The path is relative to the test's working directory.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activityClass.simpleName}; screen drawn to ${file.absolutePath}")
        views.flatMap { texts(it) }.filter { it.isNotBlank() }.forEach { println(it) }
    }
}
