/*
 * Holds a message and JournalDayBean entries, paged by a non-null cursor and has_more.
 */
package com.fenrivio.zhefan.api.result

data class EventJournalDayResult(
    val message: String,
    val cursor: String,
    val has_more: Boolean,
    var journals: ArrayList<JournalDayBean>
)
