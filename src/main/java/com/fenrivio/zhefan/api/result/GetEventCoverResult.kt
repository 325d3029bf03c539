/*
 * Immutable data class of four non-null strings: message, key, token and uuid.
 */
package com.fenrivio.zhefan.api.result

data class GetEventCoverResult(
    val message: String,
    val key: String,
    val token: String,
    val uuid: String
)
