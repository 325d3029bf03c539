/*
 * A new DecimalFormat is built per call with the default locale's symbols, so some locales print a
 * comma as the decimal separator.
 */
package com.fenrivio.zhefan.utils

import java.math.RoundingMode
import java.text.DecimalFormat

object NumberUtils2 {

    /**
     * At most two decimals, rounded half up, no trailing zeros: 25.0 gives "25", 33.335 gives "33.34".
     */
    fun formatGoldNum(num: Double): String {
        val df = DecimalFormat("0.##")
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(num)
    }
}
