/*
 * Holds an amount, session, sign and timestamp; every field is required and mutable.
 */
package com.fenrivio.zhefan.api.request

data class GetMoneyRequest(
    var amount: Long,
    var session: String,
    var sign: String,
    var timestamp: Long
)
