/*
 * A ViewPager that changes only touch interception; all paging behaviour comes from the
 * superclass.
 */
package com.fenrivio.zhefan.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager for zoomable photo pages: a pinch on a PhotoView can make ViewPager's intercept throw
 * "pointerIndex out of range", which is swallowed here.
 */
class HackyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false leaves the event with the child, so the PhotoView keeps the gesture
            // and the pager does not take it.
            false
        }
    }
}
