/*
 * When the Single is subscribed, it starts a Qiniu upload of the file under the given key and
 * token. UploadCoverCompletion later finishes the Single with this object's uuid or an error.
 */
package com.fenrivio.zhefan.api

import com.qiniu.android.storage.UploadManager
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File

internal class UploadCoverSubscriber(private val model: ApiModel,
                                     private val file: File,
                                     private val key: String,
                                     private val token: String,
                                     val uuid: String) : SingleOnSubscribe<String> {
    override fun subscribe(it: SingleEmitter<String>) {
        // The ?. call skips the upload when uploadManager is null, and then nothing signals the
        // emitter.
        model.uploadManager?.put(file, key, token, UploadCoverCompletion(this, it), null)
    }
}
