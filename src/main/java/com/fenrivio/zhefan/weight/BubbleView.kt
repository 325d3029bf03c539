/*
 * A TextView styled entirely in code as a badge, so it needs no drawable or layout attributes.
 */
package com.fenrivio.zhefan.weight

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Red round badge showing a count; hidden while the count is 0.
 */
class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        background = GradientDrawable().apply {
            setColor(Color.RED)
            // A corner radius of 100 dp fully rounds badges up to 200 dp tall, which makes them a
            // circle or a pill.
            cornerRadius = 100 * resources.displayMetrics.density
        }
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    fun setNumText(num: Int) {
        text = num.toString()
        // Counts of 0 or below hide the badge, but the text is still updated.
        visibility = if (num > 0) View.VISIBLE else View.GONE
    }
}
