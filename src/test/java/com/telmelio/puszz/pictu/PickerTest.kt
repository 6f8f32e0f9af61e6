/*
 * Robolectric tests of the picture picker. Each test stocks a media store with generated PNGs,
 * opens the picker the way the home screen's vertical button does or directly, and then checks the
 * grid, the denied and empty views, the loader's filtering and the selection limits by tapping
 * grid children. Loading is asynchronous, so tests wait on the grid's child count before tapping.
 */
package com.telmelio.puszz.pictu

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmelio.puszz.pictu.activity.MainActivity
import com.telmelio.puszz.pictu.activity.SplicingVerticalActivity
import com.telmelio.puszz.pictu.picker.PickerMediaActivity
import com.telmelio.puszz.pictu.picker.PickerMediaContract
import com.telmelio.puszz.pictu.picker.PickerMediaItem
import com.telmelio.puszz.pictu.picker.PickerMediaLoader
import com.telmelio.puszz.pictu.picker.PickerMediaOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Generated pictures live under the app's files folder.
     */
    private val dir = File(app.filesDir, "pictures")

    private fun storeOf(count: Int): List<String> {
        // Pictures are 40 by 30 and cycle through four colours, e.g. the fifth reuses the first
        // colour; all are entered as image/png.
        val paths = (0 until count).map { picture(dir, "p$it.png", 40, 30, PICTURE_COLORS[it % 4]) }
        MediaStoreProvider.with(*paths.map { it to "image/png" }.toTypedArray())
        return paths
    }

    /** The picker as the home screen's vertical button opens it: 2 to 9 pictures. */
    private fun openFromHome(): Pair<MainActivity, PickerMediaActivity> {
        val home = start(MainActivity::class.java)
        home.findViewById<View>(R.id.btn_splicing_vertical).performClick()
        // The picker is started with the intent the home screen fired, so its options are the ones
        // the vertical button asks for.
        return home to start(PickerMediaActivity::class.java, started(home))
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(R.id.recycler_picker_media)

    private fun tap(picker: Activity, position: Int) {
        // Grid children are indexed in layout order, which matches item positions while every item
        // is on screen, as with these small stores.
        grid(picker).getChildAt(position).performClick()
        idle()
    }

    private fun checked(picker: Activity, position: Int) =
        grid(picker).getChildAt(position).findViewById<CheckBox>(R.id.cb_item).isChecked

    private fun submit(picker: Activity) = picker.findViewById<View>(R.id.qmui_dialog_edit_right_icon).performClick()

    @Test
    fun pickingThreeFromHomeOpensVerticalSplicingWithThem() {
        shareStorage(true)
        val paths = storeOf(4)
        val (home, picker) = openFromHome()
        // Tapping before the asynchronous load fills the grid would miss children.
        waitUntil { grid(picker).childCount == 4 }
        assertTrue(texts(picker.window.decorView).containsAll(listOf("选择图片", "确定")))
        (0 until 3).forEach { tap(picker, it) }
        submit(picker)
        assertTrue(picker.isFinishing)
        // Feeds the picker's result back to the home screen by hand; the home screen then starts
        // the next screen.
        shadowOf(home).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val next = started(home)!!
        assertEquals(SplicingVerticalActivity::class.java.name, next.component!!.className)
        // The grid lists newest first, so tapping children 0 to 2 of p0 to p3 picks p3, p2, p1,
        // which is paths.reversed().take(3).
        assertEquals(paths.reversed().take(3), next.getStringArrayListExtra("paths"))
    }

    @Test
    fun withoutStorageAccessTheDeniedViewOpensTheGrantPage_andComingBackGrantedLoads() {
        // Storage access is withheld, so the picker shows its denied view instead of the grid.
        shareStorage(false)
        storeOf(2)
        val controller = Robolectric.buildActivity(PickerMediaActivity::class.java,
            PickerMediaContract().createIntent(app, PickerMediaOptions())).setup()
        val picker = controller.get()
        idle()
        val empty = picker.findViewById<View>(R.id.emptyView)
        assertTrue(texts(empty).contains("未授予访问存储权限，无法访问本地图片！"))
        viewWithText(empty, "去授权")!!.performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started(picker)!!.action)

        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Pausing and resuming makes the picker check access again and load, as it would on
        // returning from the settings page.
        controller.pause().resume()
        waitUntil { grid(picker).childCount == 2 }
        assertEquals(View.VISIBLE, grid(picker).visibility)
        assertFalse(empty.isShown)
        // The grid keeps four columns.
        assertEquals(4, (grid(picker).layoutManager as GridLayoutManager).spanCount)
        waitUntil { grid(picker).getChildAt(0).findViewById<ImageView>(R.id.qiv2_item).drawable != null }
    }

    @Test
    fun anEmptyStoreSaysSo() {
        shareStorage(true)
        storeOf(0)
        val (_, picker) = openFromHome()
        waitUntil { texts(picker.findViewById(R.id.emptyView)).contains("暂无图片") }
    }

    @Test
    fun loaderKeepsExistingNonEmptyImagesOfTheListedTypes_newestFirst() {
        shareStorage(true)
        val old = picture(dir, "old.png", 4, 4, PICTURE_COLORS[0])
        val empty = File(dir, "empty.jpg").apply { createNewFile() }.path
        val gif = picture(dir, "anim.gif", 4, 4, PICTURE_COLORS[1])
        val new = picture(dir, "new.jpg", 4, 4, PICTURE_COLORS[2])
        // Of five entries, the missing file, the empty file and the GIF are dropped, leaving new
        // before old.
        MediaStoreProvider.with(old to "image/png", "$dir/gone.png" to "image/png", empty to "image/jpeg", gif to "image/gif", new to "image/jpeg")
        var loaded: List<PickerMediaItem>? = null
        // The loader needs a started activity and answers through a callback, so the test polls
        // for the result.
        PickerMediaLoader.loadImages(Robolectric.buildActivity(Activity::class.java).setup().get()) { loaded = it }
        waitUntil { loaded != null }
        assertEquals(listOf(new, old), loaded!!.map { it.path })
    }

    @Test
    fun selectionFollowsTaps_andSubmitKeepsToTheLimits() {
        shareStorage(true)
        storeOf(10)
        val (_, picker) = openFromHome()
        waitUntil { grid(picker).childCount == 10 }

        // With nothing picked, submit only shows a prompt; with one picture it shows the
        // minimum-two message and the picker stays open.
        submit(picker)
        assertTrue(latestDialogTexts().contains("请选择图片"))
        tap(picker, 0)
        assertTrue(checked(picker, 0))
        submit(picker)
        assertTrue(latestDialogTexts().contains("最少2张图片"))
        assertFalse(picker.isFinishing)
        tap(picker, 0)
        assertFalse(checked(picker, 0))

        (0 until 10).forEach { tap(picker, it) }
        // Of the ten taps the tenth is refused with the maximum-nine message, so items 0 to 8 end
        // up checked and item 9 does not.
        assertTrue(latestDialogTexts().contains("最多9张图片"))
        assertTrue(checked(picker, 8))
        assertFalse(checked(picker, 9))
        submit(picker)
        // 1000 is the result code the contract parses; SplicingTest feeds the same code to the
        // home screen.
        assertEquals(1000, shadowOf(picker).resultCode)
        val picked = PickerMediaContract().parseResult(1000, shadowOf(picker).resultIntent)
        assertEquals(9, picked.items.size)
    }
}
