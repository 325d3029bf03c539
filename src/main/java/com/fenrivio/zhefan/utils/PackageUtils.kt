/*
 * Reads this app's own package info with flags 0. getPackageInfo throws NameNotFoundException for
 * a package that is not installed.
 */
package com.fenrivio.zhefan.utils

import android.content.Context

object PackageUtils {

    /**
     * versionName of this app, "" when the manifest has none.
     */
    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
