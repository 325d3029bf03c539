/*
 * Uploads image files that arrive in batches over EventBus, one file at a time. For each file it
 * sends the file's modified time, EXIF GPS strings and image subtype to the API to get a storage
 * key and token, then puts the file with the Qiniu UploadManager and marks the returned record
 * with state "1". uploadFileList and filePos hold the queue, and every outcome ends in
 * uploadJudge, which starts the next file or resets the queue. onCreate must build the
 * UploadManager before any upload. uploadSevenCattle is a separate upload path that reports
 * progress as an Observable.
 */
package com.fenrivio.zhefan.service

import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.luck.picture.lib.tools.ToastUtils
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UploadStateResult
import com.fenrivio.zhefan.service.event.UploadEventBean
import com.fenrivio.zhefan.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadService : Service() {
    /**
     * Files of the current batch. An empty list means no upload chain is running, which
     * UploadEvent relies on to decide whether to start one.
     */
    var uploadFileList = arrayListOf<FileUUidBean>()
    /**
     * Index of the file being uploaded. Only uploadJudge advances it, and it goes back to 0 when
     * the batch finishes.
     */
    var filePos = 0
    /**
     * Built once in onCreate and reused for every put in this service.
     */
    var uploadManager: UploadManager? = null
    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before registering, so an event delivered right after registration already finds an
        // UploadManager.
        initSevenCattle()
        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        //注销订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initSevenCattle() {
        val builder = Configuration.Builder()
            .connectTimeout(10)// 链接超时
            .useHttps(true)// 是否使用https上传域名
            .responseTimeout(60) // 服务器响应超时
            .build()
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = UploadManager(builder)
    }

    /**
     * Callers reach this only with a non-empty list and filePos inside its range.
     */
    private fun uploadQueue() {
        //上传队列图片
        upLoadPhoto(uploadFileList[filePos])
    }

    //上传图片
    fun upLoadPhoto(fileUUidBean: FileUUidBean) {
        // The modified time is sent as formatted text together with the EXIF coordinates below.
        val fileLastModifiedTime = TimeUtils.convertToString(
            "yyyy-MM-dd HH:mm:ss",
            fileUUidBean.file.lastModified()
        )
        // 获取经纬信息
        val exif = ExifInterface(fileUUidBean.file.path)
        // Each value is null when the photo has no such tag and is passed on as the raw EXIF
        // string.
        val latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
        val longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
        // The unrecognised-type marker from getPhotoType is sent as an empty string instead.
        val photoType = getPhotoType(fileUUidBean.file)
        ApiModel.getInstance().getPhotoCertificate(
            fileUUidBean.event_uuid, fileLastModifiedTime!!, longitude, latitude, 0, 0,
            if (photoType == "未能识别的图片") "" else photoType
        )
            .doOnError { it ->
                uploadJudge()
                // The queue has already moved on before the error message is shown.
                ToastUtils.s(this, it.message)
            }
            .subscribe(BiConsumer { getPhotoResult, throwable ->
                // 请求失败时已在doOnError中处理
                if (getPhotoResult == null) return@BiConsumer
                // Progress is only logged on this path.
                val uploadOptions = UploadOptions(null, null, false,
                    UpProgressHandler { key, percent ->
                        Log.e("fdsfewfewfwe", "uploadManager上传进度：${percent}")
                    }, null)

                // The completion handler runs whatever the upload outcome; the state is set to "1"
                // only when the upload succeeded, and the queue advances either way.
                uploadManager?.put(fileUUidBean.file, getPhotoResult.photo_key, getPhotoResult.token,
                    UpCompletionHandler { key, info, response ->
                        if (!info.isOK) {
                            // A failed put skips the state update but still advances the queue.
                            uploadJudge()
                            return@UpCompletionHandler
                        }
                        // Both the success and the failure of this request advance the queue, so
                        // one failed update does not stall the batch.
                        ApiModel.getInstance()
                            .updatePhotoState(getPhotoResult.uuid, "1")
                            .subscribe(Consumer {
                                uploadJudge()
                            }, Consumer {
                                uploadJudge()
                            })
                    }, uploadOptions
                )
            })
    }


    /**
     * Example: with 3 files and filePos 1, 1 < 2 moves on to index 2. At filePos 2, 2 < 2 fails,
     * so the list is cleared and the next event starts a fresh chain.
     */
    internal fun uploadJudge() {
        if (filePos < uploadFileList.size - 1) {
            filePos++
            uploadQueue()
        } else {
            filePos = 0
            uploadFileList.clear()
        }
    }


    /**
     * 上传图片至云存储并获取progress
     */
    fun uploadSevenCattle(
        uuid: String,
        data: File,
        key: String,
        token: String
    ): Observable<UploadStateResult> {
        // Progress emits false with the percent, successful completion emits true with 100.0 and a
        // failed upload emits an error; onComplete is never called, so subscribers must finish on
        // the true item or the error.
        val observable = Observable.create(ObservableOnSubscribe<UploadStateResult> { it ->
            uploadManager!!.put(
                data,
                key,
                token,
                UpCompletionHandler { key, info, response ->
                    if (!info.isOK) {
                        // The error carries the response info's text as its message.
                        it.onError(Exception(info.toString()))
                        return@UpCompletionHandler
                    }
                    it.onNext(
                        UploadStateResult(
                            true,
                            100.0,
                            uuid,
                            400,
                            ""
                        )
                    )
                }, UploadOptions(
                    null, null, false,
                    UpProgressHandler { key, percent ->
                        it.onNext(
                            UploadStateResult(
                                false,
                                percent,
                                uuid,
                                400,
                                ""
                            )
                        )
                    }, null
                )
            )
        })
        // Observable.create is lazy, so nothing uploads until subscription, and each new
        // subscription starts another put.
        return observable
    }


    //获取图片类型
    fun getPhotoType(photo: File): String {
        val opts = BitmapFactory.Options()
        //设置这里为true，不会真实的分配bitmap的内存，只是获取这个bitmap的宽高信息，这样就避免了OOM
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photo.path, opts)//第一个参数是图片的路径
        // This is null when the bounds decode cannot identify the file, and TextUtils.isEmpty
        // treats null as empty.
        val photoType = opts.outMimeType
        if (TextUtils.isEmpty(photoType)) {
            return "未能识别的图片"
        } else {
            // Drops the first 6 characters, so "image/jpeg" becomes "jpeg".
            val photoPType = photoType.substring(6, photoType.length)
            return photoPType
        }
    }


    /**
     * Runs on the main thread, so new batches are appended there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UploadEvent(uploadEventBean: UploadEventBean) {
        // Checked before appending, so the new files alone decide nothing. Only an empty list
        // before the event starts a chain.
        val idle = uploadFileList.isEmpty()
        for (data in uploadEventBean.uploadFileList) {
            uploadFileList.add(data)
        }
        // Starts a chain only when none is running; an event arriving while an upload is in flight
        // just appends to the list, which the running chain picks up.
        if (idle) uploadQueue()
    }
}
