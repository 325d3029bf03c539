/*
 * Mutable pair of non-null url and uuid strings.
 */
package com.fenrivio.zhefan.api.result

data class SubPhotoBean(
    var url: String,
    var uuid: String
)
