/*
 * Mutable data class holding a photo list, a more flag and a cursor that may be null.
 */
package com.fenrivio.zhefan.api.result

data class FaceSearchPhotoList(
    var message: String,
    var has_more: Boolean,
    var cursor: String?,
    var photos: ArrayList<Photo>
)
