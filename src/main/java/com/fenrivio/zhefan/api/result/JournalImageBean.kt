/*
 * Serializable photo record with several URLs; photographer is the only mutable field and may be
 * null.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class JournalImageBean(
    val created_at: String,
    val photo_uuid: String,
    val url: String,
    val origin_url: String,
    val origin_url_with_watermark: String,
    var photographer: PhotographerBean?
):Serializable
