/*
 * Replacement for the puzzle-layout library (not served here): a layout is a set of areas, each
 * a polygon whose corners are fractions of the layout's width and height; together the areas
 * cover the layout without overlapping.
 */
package com.xiaopo.flying.puzzle

import android.graphics.Path

abstract class PuzzleLayout(
    /** This layout's index among the layouts of its kind and size, as PuzzleUtils gives them. */
    val theme: Int,
    /** Each area's corners, x and y in turn. */
    private val areas: List<FloatArray>
) {
    val areaCount: Int get() = areas.size

    /** The outline of area [index] in a [width] x [height] box. */
    fun getAreaPath(index: Int, width: Float, height: Float): Path = Path().apply {
        val corners = areas[index]
        moveTo(corners[0] * width, corners[1] * height)
        for (i in 2 until corners.size step 2) lineTo(corners[i] * width, corners[i + 1] * height)
        close()
    }
}
