/*
 * Converts between four corner names and codes 1 to 4, using the same numbering MoveViewLayout
 * gives its quarters and corner points.
 */
package com.fenrivio.zhefan.live.task.view

import android.text.TextUtils

object ImageMarkGravityUtils {
    fun getGravityType(typeStr: String?): Int {
        // Null, empty, unlisted or differently cased names all yield 4, SouthEast.
        if (TextUtils.isEmpty(typeStr)) {
            return 4
        }
        when (typeStr) {
            "NorthEast" -> {
                return 2
            }
            "NorthWest" -> {
                return 1
            }
            "SouthWest" -> {
                return 3
            }
            "SouthEast" -> {
                return 4
            }
        }
        return 4
    }

    fun getGravityStr(type:Int):String{
        var  string="SouthEast"
        // Any code outside 1 to 3 maps to SouthEast.
        when (type) {
            1 -> string = "NorthWest"
            2 -> string = "NorthEast"
            3 -> string = "SouthWest"
        }
        return string
    }
}
