/*
 * Read-only photo count for a period, with its start and end times kept as strings.
 */
package com.fenrivio.zhefan.api.result

data class PhotoTimeBean(
    val period: String,
    val start_time: String,
    val end_time: String,
    val count: Int
) {

}
