/*
 * Immutable data class; warning is its only nullable field, so callers must check it before use.
 */
package com.fenrivio.zhefan.api.result

data class GetPhotoResult(
    val message: String,
    val photo_key: String,
    val token: String,
    val uuid: String,
    val event: PhotoLimitEvent,//当前图片所在的赛事信息
    val warning: WarringBean? //后台返回的警告信息，可能为空
)
