/*
 * Robolectric tests of the vertical and horizontal splicing screens, each reached from the home
 * screen with three generated pictures handed back as the picker's result. A Screen record holds
 * what differs between the two: the home button, the pair of cut handles, and whether pictures are
 * stacked, which picks the axis (x and width when stacked, y and height otherwise). The tests then
 * drive the frame panel, the cut panel and the save button, checking padding, background colour,
 * picture sizes and the saved file's pixels.
 */
package com.telmelio.puszz.pictu

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.telmelio.puszz.pictu.activity.MainActivity
import com.telmelio.puszz.pictu.activity.SplicingHorizontalActivity
import com.telmelio.puszz.pictu.activity.SplicingVerticalActivity
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.picker.PickerMediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Native graphics mode gives real bitmaps, so pixel reads such as getPixel return the drawn
 * colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplicingTest {
    /** A splicing screen: its home button, its cut handles, and whether it stacks the pictures. */
    private class Screen(val button: Int, val cls: Class<out BaseActivity>, val handles: Pair<Int, Int>, val stacked: Boolean)

    /**
     * Vertical splicing stacks pictures top to bottom, so its cut trims left and right and is
     * measured along x.
     */
    private val vertical = Screen(R.id.btn_splicing_vertical, SplicingVerticalActivity::class.java,
        R.id.iv_frame_cut_left to R.id.iv_frame_cut_right, true)
    /**
     * Horizontal splicing lays pictures side by side, so its cut trims top and bottom and is
     * measured along y.
     */
    private val horizontal = Screen(R.id.btn_splicing_horizontal, SplicingHorizontalActivity::class.java,
        R.id.iv_frame_cut_top to R.id.iv_frame_cut_bottom, false)

    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "pictures")
    /**
     * Three differently shaped pictures, one wide, one square and one tall, so scaling them to one
     * common size is exercised.
     */
    private val sizes = listOf(80 to 60, 60 to 60, 40 to 80)

    /** Picks three pictures on the home screen's [screen] button and opens the screen it leads to. */
    private fun openFromHome(screen: Screen): BaseActivity {
        val home = start(MainActivity::class.java)
        home.findViewById<View>(screen.button).performClick()
        val pick = started(home)
        val items = sizes.mapIndexed { i, (w, h) -> PickerMediaItem().apply { path = picture(dir, "p$i.png", w, h, PICTURE_COLORS[i]) } }
        /**
         * Delivers the picker's answer directly: result code 1000 with the three items under the
         * PickerMediaOptions key.
         */
        shadowOf(home).receiveResult(pick, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", ArrayList(items)))
        val activity = start(screen.cls, started(home))
        /**
         * Pictures load asynchronously; the strip's child count shows when all three are in.
         */
        waitUntil { strip(activity).childCount == 3 }
        return activity
    }

    private fun strip(activity: BaseActivity) = activity.findViewById<LinearLayout>(R.id.ll_splicing)

    private fun pictures(activity: BaseActivity) = (0 until 3).map { ((strip(activity).getChildAt(it) as ImageView).drawable as BitmapDrawable).bitmap }

    private fun click(activity: BaseActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling the main looper for a second lets delayed work started by the click finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Drags [handle] by [distance] pixels along the screen's cut axis. */
    private fun drag(handle: View, distance: Float) {
        val time = SystemClock.uptimeMillis()
        // Only a down and a move are sent, with no up after them; the move carries the same
        // distance on both axes, so one helper serves either screen.
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, distance, distance, 0))
    }

    private fun position(activity: BaseActivity, stacked: Boolean, id: Int) =
        activity.findViewById<View>(id).let { if (stacked) it.x else it.y }

    /** Opens the cut, moves the handles in by [first] and [second], confirms; the fractions cut off each side. */
    private fun cut(activity: BaseActivity, screen: Screen, first: Float, second: Float): Pair<Float, Float> {
        // Handle positions are read before and after; their span turns the moves into fractions,
        // e.g. handles at 0 and 600 with the first ending at 60 give 0.1 cut from the first side.
        click(activity, R.id.btn_frame_cut)
        val start = position(activity, screen.stacked, screen.handles.first)
        val end = position(activity, screen.stacked, screen.handles.second)
        drag(activity.findViewById(screen.handles.first), first)
        drag(activity.findViewById(screen.handles.second), -second)
        click(activity, R.id.btn_frame_cut_confirm)
        return (position(activity, screen.stacked, screen.handles.first) - start) / (end - start) to
            (end - position(activity, screen.stacked, screen.handles.second)) / (end - start)
    }

    private fun spliceFromHome(screen: Screen) {
        val activity = openFromHome(screen)
        val metrics = activity.resources.displayMetrics
        // The expected picture size across the strip: half the screen width when stacked, a third
        // of the height otherwise, e.g. a 1080-wide screen gives 540.
        val across = Math.round(if (screen.stacked) metrics.widthPixels / 2f else metrics.heightPixels / 3f)
        pictures(activity).forEachIndexed { i, picture ->
            assertEquals(across, if (screen.stacked) picture.width else picture.height)
            // A pixel near the corner keeps each picture's own colour, showing the pictures stayed
            // in order through scaling.
            assertEquals(PICTURE_COLORS[i], picture.getPixel(1, 1))
        }

        click(activity, R.id.btn_frame)
        // The third frame radio gives a padding of 10 and colour index 2 is #44D7B6; confirming
        // hides the frame panel.
        click(activity, R.id.rb_frame3)
        activity.findViewById<RecyclerView>(R.id.recycler_frame_color).getChildAt(2).performClick()
        click(activity, R.id.btn_frame_confirm)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_splicing_frame).visibility)
        assertEquals(10, strip(activity).paddingLeft)
        assertEquals(Color.parseColor("#44D7B6"), (strip(activity).background as ColorDrawable).color)

        val before = pictures(activity)
        // Only the first handle moves, by 20, yet every picture must shrink along the cut axis,
        // and the frame padding must survive the cut.
        cut(activity, screen, 20f, 0f)
        pictures(activity).zip(before).forEach { (after, old) ->
            assertTrue(if (screen.stacked) after.width < old.width else after.height < old.height)
        }
        assertEquals(10, strip(activity).paddingLeft)

        // The top bar's right image is the save button; saving finishes the screen when done.
        click(activity, R.id.top_bar_right_image)
        waitUntil { activity.isFinishing }
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
        val saved = BitmapFactory.decodeFile(savedPictures().single().path)
        // The saved file is the strip as drawn: its size equals the strip's, its corner falls
        // inside the 10-pixel frame and shows the frame colour, and the first picture's centre
        // shows that picture's colour.
        assertEquals(strip(activity).width to strip(activity).height, saved.width to saved.height)
        assertEquals(Color.parseColor("#44D7B6"), saved.getPixel(0, 0))
        val first = strip(activity).getChildAt(0)
        assertEquals(PICTURE_COLORS[0], saved.getPixel(first.left + first.width / 2, first.top + first.height / 2))
    }

    @Test
    fun verticalSplicingFromHomeShowsFramesCutsAndSaves() = spliceFromHome(vertical)

    @Test
    fun horizontalSplicingFromHomeShowsFramesCutsAndSaves() = spliceFromHome(horizontal)

    @Test
    fun frameWidthsFollowTheRadios_andAColourTakesOnlyWithAFrame() {
        for (screen in listOf(vertical, horizontal)) {
            val activity = openFromHome(screen)
            click(activity, R.id.btn_frame)
            val colours = activity.findViewById<RecyclerView>(R.id.recycler_frame_color)
            assertEquals(16, colours.adapter!!.itemCount)
            // Picking colour 1 before any frame width is set leaves the strip without a
            // background.
            colours.getChildAt(1).performClick()
            assertEquals(null, strip(activity).background)
            // Radio to padding: frame2 gives 5, frame3 gives 10 and frame1 gives 0.
            for ((radio, padding) in listOf(R.id.rb_frame2 to 5, R.id.rb_frame3 to 10, R.id.rb_frame1 to 0)) {
                click(activity, radio)
                assertEquals(padding, strip(activity).paddingTop)
            }
            // With no frame width the background is transparent although a colour was picked;
            // setting a width again brings back the picked colour, black.
            assertEquals(Color.TRANSPARENT, (strip(activity).background as ColorDrawable).color)
            click(activity, R.id.rb_frame2)
            assertEquals(Color.BLACK, (strip(activity).background as ColorDrawable).color)
            click(activity, R.id.btn_frame_close)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_splicing_frame).visibility)
        }
    }

    @Test
    fun cutCropsEveryPictureByTheHandlesFractions_unmovedHandlesLeaveThem_dragsAreClamped() {
        for (screen in listOf(vertical, horizontal)) {
            val activity = openFromHome(screen)
            val before = pictures(activity)
            // Dragging both handles outward, the first by -30 and the second by +30, is clamped:
            // no fraction is cut and the pictures stay as they were.
            assertEquals(0f to 0f, cut(activity, screen, -30f, -30f))
            assertEquals(before, pictures(activity))

            val (first, second) = cut(activity, screen, 40f, 25f)
            assertTrue(first > 0 && second > 0)
            pictures(activity).zip(before).forEachIndexed { i, (after, old) ->
                val size = if (screen.stacked) old.width else old.height
                // The first cut is truncated on its own, then the rest, e.g. a size of 540 with
                // fractions 0.1 and 0.05 keeps 540 - 54 - 27 = 459.
                val kept = (size - (size * first).toInt() - size * second).toInt()
                assertEquals(kept, if (screen.stacked) after.width else after.height)
                // The image view in the strip must match its cropped bitmap's size.
                assertEquals(kept, strip(activity).getChildAt(i).let { if (screen.stacked) it.width else it.height })
            }

            click(activity, R.id.btn_frame_cut)
            val handle = activity.findViewById<View>(screen.handles.first)
            // An overlong drag stops the first handle one handle-length before the second, so the
            // handles do not cross.
            drag(handle, 10_000f)
            val other = position(activity, screen.stacked, screen.handles.second)
            assertEquals(other - (if (screen.stacked) handle.width else handle.height), position(activity, screen.stacked, screen.handles.first))
        }
    }

    @Test
    fun withoutPicturesTheScreensClose() {
        // An intent with no pictures makes each screen finish during creation.
        for (screen in listOf(vertical, horizontal)) assertTrue(start(screen.cls, Intent()).isFinishing)
    }
}
