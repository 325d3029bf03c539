/*
 * A custom View that draws a faint full track with a white arc over it, both sized from the
 * current view size on each draw.
 */
package com.fenrivio.zhefan.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring filled clockwise from the top by [progress] percent.
 */
class RoundProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    var progress: Int = 0
        set(value) {
            // Values outside 0 to 100 are clamped, so 150 shows a full ring and -5 an empty one.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        // Insetting by half the stroke keeps the line inside the view: a 100×100 view gets a
        // stroke of 10 and an oval from 5 to 95.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = 0x66FFFFFF
        canvas.drawOval(oval, paint)
        paint.color = Color.WHITE
        // -90 starts the arc at the top, and 3.6 maps 100 percent to 360 degrees, so 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
