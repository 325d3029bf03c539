/*
 * Upload stages of a FileUUidBean; CameraService creates beans in WAIT.
 */
package com.fenrivio.zhefan.service

/***
 *文件上传状态
 *
 */
enum class UploadState {
    WAIT, UPLOAD, ERROR, SUCCESS
}
