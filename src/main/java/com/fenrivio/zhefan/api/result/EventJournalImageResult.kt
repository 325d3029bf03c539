/*
 * Holds a message and JournalImageBean photos, paged by a non-null cursor and has_more.
 */
package com.fenrivio.zhefan.api.result

data class EventJournalImageResult(
    val message: String,
    val cursor: String,
    val has_more: Boolean,
    var photos: ArrayList<JournalImageBean>
)
