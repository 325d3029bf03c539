/*
 * Holds a message and a list of JournalAllBean entries, with no cursor or paging fields.
 */
package com.fenrivio.zhefan.api.result

data class EventJournalAllResult(
    val message: String,
    var journals: ArrayList<JournalAllBean>
)
