/*
 * Holds the photo uuids returned for a delete along with a message.
 */
package com.fenrivio.zhefan.api.result

data class DeletePhotoResult(
    val photos: List<DeletePhotoUuid>,
    val message: String
)
