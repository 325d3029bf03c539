/*
 * Holds one photo file queued for upload with its progress, state, source, task and id keys; it is
 * Serializable and toString returns id.
 */
package com.fenrivio.zhefan.service

import java.io.File
import java.io.Serializable

/***
 *上传进度
 *
 */
class FileUUidBean : Serializable {
    var loadingIndex: Double = 0.0
    var uploadState = UploadState.WAIT
    var photoType = PhotoType.Phone
    /**
     * Reading file before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var file: File
    var event_uuid = ""
    var photo_uuid = ""
    var id = ""
    var sdkKey = ""
    fun isSameKey(key: String): Boolean {
        return key == sdkKey
    }

    override fun toString(): String {
        return id
    }
}
