/*
 * JournalBean subtype that pairs a date string with a Double receipt total.
 */
package com.fenrivio.zhefan.api.result

data class JournalAllBean(
    val date: String,
    val receipt: Double
):JournalBean()
