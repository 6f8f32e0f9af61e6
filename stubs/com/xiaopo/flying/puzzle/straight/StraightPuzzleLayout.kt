/*
 * Replacement for the puzzle-layout library (not served here): a layout of upright rectangles.
 */
package com.xiaopo.flying.puzzle.straight

import com.xiaopo.flying.puzzle.PuzzleLayout

class StraightPuzzleLayout(theme: Int, areas: List<FloatArray>) : PuzzleLayout(theme, areas)
