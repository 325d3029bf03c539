/*
 * Photo entry with id, uuid, time strings, two URLs and status.
 */
package com.fenrivio.zhefan.api.result

data class FaceSearchPhoto(
    var id: Long,
    var uuid: String,
    var captured_at: String,
    var expired_in: String,
    var url: String,
    var origin_url: String,
    var status: Int
)
