/*
 * Wraps a single uuid string, the element type of DeletePhotoResult.photos.
 */
package com.fenrivio.zhefan.api.result

data class DeletePhotoUuid(
    val uuid: String
)
