package com.telmelio.puszz.pictu

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Creates [cls] through onResume, as the system starts it, and runs what it posted. */
fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
    // setup() takes the activity through create, start and resume; idle() then runs what those
    // posted.
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    idle()
    return activity
}

/** Runs the main thread's queue, with time moved on so that delayed work runs too. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main thread's queue until [done] holds, while the app's own threads work. */
fun waitUntil(done: () -> Boolean) {
    // 500 rounds of 10 ms sleep give the app's threads about 5 seconds before the test fails.
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * The shared storage that the app sees, with all-files access to it when [granted]: as on a
 * device, the access follows the permission that the user grants.
 */
fun shareStorage(granted: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    ShadowEnvironment.addExternalDir("shared")
    shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
}

/** The activity that [activity] started last, as an intent, or null. */
fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/** The texts that show in [view]'s tree, top bar titles included. */
fun texts(view: View): List<String> = when {
    // A hidden view adds nothing, and neither do its children.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    view is QMUIQQFaceView -> listOf(view.text.toString())
    else -> emptyList()
}

/** The first view in [view]'s tree that shows [text]. */
fun viewWithText(view: View, text: String): View? = when {
    // Unlike texts(), this also finds hidden views, and the whole text must match.
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
    else -> null
}

/** The texts of the dialog shown last, as a tip. */
fun latestDialogTexts(): List<String> = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)

/** A [width] x [height] PNG of one [color] in [dir]; its path. */
fun picture(dir: File, name: String, width: Int, height: Int, color: Int): String {
    val file = File(dir.apply { mkdirs() }, name)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // PNG keeps every pixel exact, so the colours can be compared exactly later.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}

/**
 * One colour for each area of the four-area layout test.
 */
val PICTURE_COLORS = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)

/** The pictures that the gallery folder holds. */
fun savedPictures(): List<File> =
    File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Splicing")
        .listFiles()?.toList() ?: emptyList()

/**
 * The media store as the tests fill it: images in a SQLite table with MediaStore's column names,
 * queried with the caller's selection and order.
 */
class MediaStoreProvider : ContentProvider() {
    // An in-memory database, so each new provider starts empty.
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("create table images (_data text, mime_type text, width integer, height integer, date_modified integer)")
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        db.query("images", projection, selection?.ifEmpty { null }, args, null, null, order)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        db.insert("images", null, values)
        // Returns the table's uri as given, not a uri for the new row.
        return uri
    }

    override fun getType(uri: Uri): String? = null
    // Delete and update change nothing and report 0 rows.
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Registers a new store and adds each picture to it, the later ones the newer. */
        fun with(vararg pictures: Pair<String, String>): MediaStoreProvider {
            // Registered under MediaStore's authority, so the app's media queries reach this
            // store.
            val provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
            pictures.forEachIndexed { i, (path, mime) ->
                provider.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, path)
                    put(MediaStore.Images.Media.MIME_TYPE, mime)
                    // Every picture is recorded as 40 wide and 30 high, whatever the file holds.
                    put(MediaStore.Images.Media.WIDTH, 40)
                    put(MediaStore.Images.Media.HEIGHT, 30)
                    // The date is the index (0, 1, 2 ...), so the last picture given is the
                    // newest.
                    put(MediaStore.Images.Media.DATE_MODIFIED, i)
                })
            }
            return provider
        }
    }
}
