/*
 * Holds a message and a JournalMonthBean list, with no paging fields, like the all-journal result.
 */
package com.fenrivio.zhefan.api.result

data class EventJournalMonthResult(
    val message: String,
    var journals: ArrayList<JournalMonthBean>
)
