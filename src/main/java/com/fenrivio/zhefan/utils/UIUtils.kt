/*
 * Checks the top activity through ActivityManager.getRunningTasks, which is deprecated and on
 * newer Android lists only the caller's own tasks.
 */
package com.fenrivio.zhefan.utils

import android.app.ActivityManager
import android.content.Context

object UIUtils {

    /**
     * Whether the activity named [className] is on top of this app's running task.
     */
    @JvmStatic
    fun isTopActivity(context: Context, className: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.getRunningTasks(1)
        // className must be the fully qualified name to match.
        return tasks.isNotEmpty() && tasks[0].topActivity?.className == className
    }
}
