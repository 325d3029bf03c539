/*
 * Mutable holder for an upload's state, progress, uuid, result code and nullable message.
 */
package com.fenrivio.zhefan.api.result

class UploadStateResult(
    mState: Boolean,
    mProgress: Double,
    mUuid: String,
    code: Int,
    message: String?
) {
    var state = mState
    var uuid = mUuid
    var progress = mProgress
    /**
     * Keeps the constructor's code parameter under the name resultCode.
     */
    var resultCode = code
    var message = message
}
