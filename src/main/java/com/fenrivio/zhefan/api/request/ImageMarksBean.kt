package com.fenrivio.zhefan.api.request

import java.io.Serializable

/**
 * Image watermark: the uploaded image (uid/url, or localPath before upload), its corner
 * (gravity, e.g. "SouthEast"), offset dx/dy, scale and dissolve (opacity in percent).
 */
data class ImageMarksBean(
    var uid: String? = null,
    var url: String? = null,
    var localPath: String? = null,
    var gravity: String? = null,
    var dx: Float = 0f,
    var dy: Float = 0f,
    var scale: Float = 1f,
    var dissolve: Int = 100
) : Serializable
