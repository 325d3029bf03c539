/*
 * Holds a read-only list of PhotoTimeBean periods together with a message string.
 */
package com.fenrivio.zhefan.api.result

data class PhotoTimeResult(
    val periods: List<PhotoTimeBean>,
    val message: String
)
