/*
 * Replacement for the puzzle-layout library (not served here): a layout whose inner edges slant.
 */
package com.xiaopo.flying.puzzle.slant

import com.xiaopo.flying.puzzle.PuzzleLayout

class SlantPuzzleLayout(theme: Int, areas: List<FloatArray>) : PuzzleLayout(theme, areas)
