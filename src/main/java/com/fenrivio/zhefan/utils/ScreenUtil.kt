/*
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which
 * gives 28.
 */
package com.fenrivio.zhefan.utils

import android.content.res.Resources

/**
 * Screen figures from the system resources, so no Context is needed.
 */
object ScreenUtil {

    @JvmStatic
    fun dip2px(dpValue: Float): Int {
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels
}
