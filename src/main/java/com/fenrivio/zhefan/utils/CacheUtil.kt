/*
 * Both methods use the same folder list from cacheDirs, so measuring and cleaning cover the same
 * places.
 */
package com.fenrivio.zhefan.utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * Size and cleaning of the app's internal and external cache folders.
 */
object CacheUtil {

    /**
     * listOfNotNull drops externalCacheDir when it is null, as it is while external storage is
     * unavailable.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        return Formatter.formatFileSize(context, size)
    }

    fun clearAllCache(context: Context) {
        // Only the contents are deleted and the folders themselves stay. A missing folder gives
        // null from listFiles and is skipped.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
