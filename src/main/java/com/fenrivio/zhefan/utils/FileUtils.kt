/*
 * deleteRecursively returns true for a missing path and false if anything could not be removed.
 */
package com.fenrivio.zhefan.utils

import java.io.File

object FileUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    fun delete(path: String): Boolean {
        return File(path).deleteRecursively()
    }
}
