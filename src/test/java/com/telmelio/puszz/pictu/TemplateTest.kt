/*
 * Tests the template grid, the screen that draws chosen pictures into a template, and the layout
 * library that both use. Layout geometry is checked in pixels: area turns one area's path into a
 * Region, clipped to a square. The same Region locates each area's centre in a saved picture, and
 * checks that the areas cover the whole square and do not overlap. The extras type, piece_size and
 * theme_id pass the chosen layout between screens, and PuzzleUtils.getPuzzleLayout rebuilds it
 * from them.
 */
package com.telmelio.puszz.pictu

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Region
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmelio.puszz.pictu.activity.SplicingTemplateActivity
import com.telmelio.puszz.pictu.activity.SplicingTemplateNextActivity
import com.telmelio.puszz.pictu.picker.PickerMediaItem
import com.telmelio.puszz.pictu.picker.PickerMediaOptions
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleUtils
import com.xiaopo.flying.puzzle.PuzzleView
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplateTest {
    /** Area [index] of [layout] drawn in a [size] square, as pixels. */
    private fun area(layout: PuzzleLayout, index: Int, size: Int) =
        Region().apply { setPath(layout.getAreaPath(index, size.toFloat(), size.toFloat()), Region(0, 0, size, size)) }

    /**
     * The type code used in extras and by getPuzzleLayout: slant layouts give 0, all others give
     * 1.
     */
    private fun PuzzleLayout.type() = if (this is SlantPuzzleLayout) 0 else 1

    @Test
    fun choosingAFourAreaLayoutAndFourPicturesSavesThemInItsRegions() {
        val grid = start(SplicingTemplateActivity::class.java)
        assertTrue(texts(grid.window.decorView).contains("选择模板"))
        val list = grid.findViewById<RecyclerView>(R.id.recycler_splicing_template)
        val layouts = PuzzleUtils.getAllPuzzleLayouts()
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(layouts.size, list.adapter!!.itemCount)
        // Picks the first straight four-area layout whose theme is above 0, so theme_id must pass
        // a non-zero value through.
        val position = layouts.indexOfFirst { it.areaCount == 4 && it.type() == 1 && it.theme > 0 }
        list.scrollToPosition(position)
        // Running the queue after the scroll lays out the cell, so its view holder can be found.
        idle()
        val cell = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals(4, cell.findViewById<PuzzleView>(R.id.puzzle_view).puzzleLayout!!.areaCount)
        cell.performClick()

        val pick = started(grid)!!
        val options = pick.getParcelableExtra<PickerMediaOptions>("PickerMediaOptions")!!
        // The picker must ask for exactly as many pictures as the layout has areas.
        assertEquals(4 to 4, options.minCount to options.maxCount)
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "pictures")
        // The four pictures are 30, 40, 50 and 60 pixels wide, 40 high, and each has its own
        // colour.
        val items = (0 until 4).map { PickerMediaItem().apply { path = picture(dir, "p$it.png", 30 + 10 * it, 40, PICTURE_COLORS[it]) } }
        shadowOf(grid).receiveResult(pick, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", ArrayList(items)))
        val open = started(grid)!!
        // The next screen gets type 1 (straight), piece_size 4, and the theme of the chosen
        // layout.
        assertEquals(listOf(1, 4, layouts[position].theme), listOf("type", "piece_size", "theme_id").map { open.getIntExtra(it, -1) })
        assertTrue(grid.isFinishing)

        val next = start(SplicingTemplateNextActivity::class.java, open)
        next.findViewById<View>(R.id.top_bar_right_image).performClick()
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
        assertTrue(next.isFinishing)
        // single() requires exactly one picture in the gallery folder after the save.
        val saved = BitmapFactory.decodeFile(savedPictures().single().path)
        assertEquals(saved.width, saved.height)
        for (i in 0 until 4) {
            // Each area's bounding-box centre is sampled at the saved picture's size. For example,
            // a four-column layout at width 360 gives area 1 the bounds 90 to 180, so x is 135.
            // Picture i's colour there shows that the pictures kept their order.
            val centre = area(layouts[position], i, saved.width).bounds.let { it.centerX() to it.centerY() }
            assertEquals(PICTURE_COLORS[i], saved.getPixel(centre.first, centre.second))
        }
    }

    @Test
    fun theChosenLayoutOutlivesTheGridsRecreationWhileThePickerIsOpen() {
        // The controller is kept so the activity can be recreated while the picker request is
        // still open.
        val grid = Robolectric.buildActivity(SplicingTemplateActivity::class.java).setup()
        idle()
        val layout = PuzzleUtils.getAllPuzzleLayouts()[0]
        grid.get().findViewById<RecyclerView>(R.id.recycler_splicing_template).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        started(grid.get())
        val request = shadowOf(grid.get()).nextStartedActivityForResult
        // The grid is destroyed and rebuilt. The result then goes to the new instance under the
        // old request code, so the chosen layout must survive the rebuild.
        grid.recreate()
        // The paths need not exist, since only the extras of the next launch are checked.
        val items = (0 until layout.areaCount).map { PickerMediaItem().apply { path = "p$it.png" } }
        grid.get().activityResultRegistry.dispatchResult(request.requestCode, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", ArrayList(items)))
        val open = started(grid.get())!!
        // The layout at index 0 is the two-area slant layout with theme 0, so the launch must
        // carry 0, 2 and 0.
        assertEquals(listOf(layout.type(), layout.areaCount, layout.theme), listOf("type", "piece_size", "theme_id").map { open.getIntExtra(it, -1) })
    }

    @Test
    fun everyLayoutsAreasCoverItWithoutOverlap_forTwoToNinePicturesOfBothKinds() {
        val layouts = PuzzleUtils.getAllPuzzleLayouts()
        // Between them, the layouts must offer every picture count from 2 to 9.
        assertEquals((2..9).toSet(), layouts.map { it.areaCount }.toSet())
        assertEquals(setOf(0, 1), layouts.map { it.type() }.toSet())
        for (layout in layouts) {
            val covered = Region()
            for (i in 0 until layout.areaCount) {
                val area = area(layout, i, 360)
                assertFalse(area.isEmpty)
                // Region.op returns whether its result is non-empty. Intersecting a copy leaves
                // covered unchanged and fails the test on any overlap.
                assertFalse(Region(covered).op(area, Region.Op.INTERSECT))
                covered.op(area, Region.Op.UNION)
            }
            // A union that is one rectangle with the full bounds leaves no gaps.
            assertTrue(covered.isRect)
            assertEquals(Rect(0, 0, 360, 360), covered.bounds)
        }
    }

    @Test
    fun typePieceSizeAndThemeGiveBackTheLayoutThatWasChosen() {
        val layouts = PuzzleUtils.getAllPuzzleLayouts()
        for (layout in layouts) {
            val rebuilt = PuzzleUtils.getPuzzleLayout(layout.type(), layout.areaCount, layout.theme)
            assertEquals(layout.javaClass, rebuilt.javaClass)
            // The rebuilt layout must match area by area, compared by bounds in a 100 square.
            for (i in 0 until layout.areaCount) assertEquals(area(layout, i, 100).bounds, area(rebuilt, i, 100).bounds)
        }
        // Every (type, areaCount, theme) triple is unique, so the three extras always name exactly
        // one layout.
        assertEquals(layouts.size, layouts.map { Triple(it.type(), it.areaCount, it.theme) }.toSet().size)
    }
}
