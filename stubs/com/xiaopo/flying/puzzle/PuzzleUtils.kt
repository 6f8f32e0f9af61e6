/*
 * Replacement for the puzzle-layout library (not served here): makes the layouts for 2 to 9
 * pictures. Straight ones are rows of cells (one, two or three rows) and the same turned into
 * columns; slant ones are bands whose inner edges tilt, across or down.
 */
package com.xiaopo.flying.puzzle

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout

object PuzzleUtils {
    @JvmStatic
    fun getAllPuzzleLayouts(): List<PuzzleLayout> = (2..9).flatMap { slantLayouts(it) + straightLayouts(it) }

    /** The layout of [type] (0 slant, 1 straight) with [pieceSize] areas and theme [themeId]. */
    @JvmStatic
    fun getPuzzleLayout(type: Int, pieceSize: Int, themeId: Int): PuzzleLayout =
        (if (type == 0) slantLayouts(pieceSize) else straightLayouts(pieceSize))[themeId]

    private fun straightLayouts(pieces: Int): List<PuzzleLayout> =
        listOf(listOf(pieces), listOf(pieces / 2, pieces - pieces / 2), listOf(pieces / 3, pieces / 3, pieces - 2 * (pieces / 3)))
            .filter { 0 !in it }
            .map(::rows)
            .flatMap { listOf(it, turned(it)) }
            .distinctBy { areas -> areas.map { it.toList() } }
            .mapIndexed { theme, areas -> StraightPuzzleLayout(theme, areas) }

    /** counts[r] equal cells side by side in row r of equal rows. */
    private fun rows(counts: List<Int>): List<FloatArray> = counts.flatMapIndexed { row, cells ->
        val top = row.toFloat() / counts.size
        val bottom = (row + 1f) / counts.size
        (0 until cells).map { i ->
            val left = i.toFloat() / cells
            val right = (i + 1f) / cells
            floatArrayOf(left, top, right, top, right, bottom, left, bottom)
        }
    }

    private fun slantLayouts(pieces: Int): List<PuzzleLayout> {
        val tilt = 0.25f / pieces
        // Inner edge k runs from tilt below its place on the left to tilt above it on the right.
        fun edge(k: Int, x: Int) = k.toFloat() / pieces + if (k in 1 until pieces) tilt * (1 - 2 * x) else 0f
        val bands = (0 until pieces).map { k ->
            floatArrayOf(0f, edge(k, 0), 1f, edge(k, 1), 1f, edge(k + 1, 1), 0f, edge(k + 1, 0))
        }
        return listOf(bands, turned(bands)).mapIndexed { theme, areas -> SlantPuzzleLayout(theme, areas) }
    }

    /** Swaps x and y of every corner, so rows become columns. */
    private fun turned(areas: List<FloatArray>): List<FloatArray> =
        areas.map { corners -> FloatArray(corners.size) { corners[it xor 1] } }
}
