/*
 * Mutable record of a uuid, title, QR code image URL and photos, where photo_count is kept apart
 * from photos.size.
 */
package com.fenrivio.zhefan.api.result

data class SubEvent(
    var photo_count: Int,
    var photos: List<SubPhotoBean>,
    var qr_code_image_url: String,
    var uuid: String,
    var title: String)
