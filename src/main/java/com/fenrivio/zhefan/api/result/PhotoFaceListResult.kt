/*
 * One page of faces with a message, a has_more flag and a nullable cursor.
 */
package com.fenrivio.zhefan.api.result

data class PhotoFaceListResult(var message: String, var has_more: Boolean, var cursor: String?, var faces: List<PhotoFaceBean>)
