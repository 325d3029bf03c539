/*
 * Groups an upload key and token with a message and the image details.
 */
package com.fenrivio.zhefan.api.result

data class ImageUploadInfo (
    val key: String,
    val token: String,
    val message: String,
    val image: ImageUploadImageInfo
)
