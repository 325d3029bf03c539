/*
 * Single-field immutable data class carrying one uid string.
 */
package com.fenrivio.zhefan.api.result

data class ImageUploadImageInfo(val uid: String)
