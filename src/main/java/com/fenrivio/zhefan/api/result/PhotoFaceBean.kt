/*
 * Pairs a face's id, uuid and url with a mutable isSelect selection flag.
 */
package com.fenrivio.zhefan.api.result

data class PhotoFaceBean(var id: Long, var uuid: String, var url: String, var isSelect: Boolean)
