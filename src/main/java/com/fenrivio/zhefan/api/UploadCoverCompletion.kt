/*
 * Bridges a Qiniu upload callback to an RxJava Single. A successful upload emits the uuid held by
 * the UploadCoverSubscriber that started it; any other result emits an error.
 */
package com.fenrivio.zhefan.api

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import io.reactivex.SingleEmitter
import org.json.JSONObject

internal class UploadCoverCompletion(private val subscriber: UploadCoverSubscriber, private val emitter: SingleEmitter<String>) : UpCompletionHandler {
    override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
        if (info.isOK) {
            // The caller gets the uuid chosen before the upload, not the storage key or the
            // response JSON.
            emitter.onSuccess(subscriber.uuid)
        } else {
            emitter.onError(Throwable("七牛上传失败"))
        }
    }
}
