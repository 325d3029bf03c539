/*
 * Converts between date text and epoch milliseconds, with a new SimpleDateFormat per call in the
 * default locale and time zone.
 */
package com.fenrivio.zhefan.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Milliseconds of [date] read with [pattern]; 0 when it is null or does not match.
     */
    fun convertToLong(date: String?, pattern: String): Long {
        return try {
            // A null date throws at !! and a ParseException throws from parse; both end in the
            // catch. parse may accept text that only starts with a match.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(date!!)!!.time
        } catch (e: Exception) {
            0
        }
    }

    fun convertToString(pattern: String, millis: Long): String? {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
