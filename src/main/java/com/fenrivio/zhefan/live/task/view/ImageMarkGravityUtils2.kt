/*
 * Converts between nine position names and codes 1 to 9, numbered row by row over a 3x3 grid (1
 * NorthWest, 2 North, 3 NorthEast, through 9 SouthEast), matching the regions and anchor points of
 * MoveViewLayout2. Matching is exact and case-sensitive.
 */
package com.fenrivio.zhefan.live.task.view

import android.text.TextUtils

object ImageMarkGravityUtils2 {
    fun getGravityType(typeStr: String?): Int {
        // Null, empty or unmatched names all fall back to 9.
        if (TextUtils.isEmpty(typeStr)) {
            return 9
        }
        when (typeStr) {
            "NorthEast" -> {
                return 3
            }
            "NorthWest" -> {
                return 1
            }
            "SouthWest" -> {
                return 7
            }
            "SouthEast" -> {
                return 9
            }
            "South" -> {
                return 8
            }
            "West" -> {
                return 4
            }
            "North" -> {
                return 2
            }
            "East" -> {
                return 6
            }
            "Center" -> {
                return 5
            }
        }
        return 9
    }

    fun getGravityStr(type:Int):String{
        var  string="SouthEast"
        // Codes outside 1 to 8, including 9, leave the SouthEast default.
        when (type) {
            1 -> string = "NorthWest"
            2 -> string = "North"
            3 -> string = "NorthEast"
            4 -> string = "West"
            5 -> string = "Center"
            6 -> string = "East"
            7 -> string = "SouthWest"
            8 -> string = "South"
        }
        return string
    }
}
