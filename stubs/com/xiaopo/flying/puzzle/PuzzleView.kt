/*
 * Replacement for the puzzle-layout library (not served here): a square view that draws a
 * PuzzleLayout, each area filled with its picture (scaled to cover it and clipped to it) or grey
 * while it has none, with white lines between the areas.
 */
package com.xiaopo.flying.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class PuzzleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var puzzleLayout: PuzzleLayout? = null
        set(value) {
            field = value
            invalidate()
        }
    private var pieces: List<Bitmap> = emptyList()
    private val emptyPaint = Paint().apply { color = Color.LTGRAY }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** The pictures, the first for the first area and so on. */
    fun setPieces(bitmaps: List<Bitmap>) {
        pieces = bitmaps
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        val layout = puzzleLayout ?: return
        for (i in 0 until layout.areaCount) {
            val path = layout.getAreaPath(i, width.toFloat(), height.toFloat())
            val piece = pieces.getOrNull(i)
            if (piece == null) {
                canvas.drawPath(path, emptyPaint)
            } else {
                val bounds = RectF().also { path.computeBounds(it, true) }
                val scale = max(bounds.width() / piece.width, bounds.height() / piece.height)
                canvas.save()
                canvas.clipPath(path)
                canvas.translate(bounds.centerX() - piece.width * scale / 2, bounds.centerY() - piece.height * scale / 2)
                canvas.scale(scale, scale)
                canvas.drawBitmap(piece, 0f, 0f, bitmapPaint)
                canvas.restore()
            }
            canvas.drawPath(path, linePaint)
        }
    }
}
