/*
 * Pairs an integer type with a message that may be null.
 */
package com.fenrivio.zhefan.api.result

data class WarringBean(
    val type: Int,
    val message: String?
)
