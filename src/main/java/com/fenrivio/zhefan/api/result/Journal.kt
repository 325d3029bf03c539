/*
 * Mutable journal record: an integer amount, a creation time string, and numeric purpose, type and
 * status codes.
 */
package com.fenrivio.zhefan.api.result

data class Journal(
        var amount: Int,
        var created_at: String,
        var purpose_type: Int,
        var type: Int,
        var status: Int
)
