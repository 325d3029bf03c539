/*
 * Uploads photo files one at a time from a queue. For each entry it reads the file's modification
 * time, EXIF GPS tags, MIME subtype and pixel size, and asks the app API for a photo key, token
 * and uuid. It then uploads the file with the Qiniu UploadManager and reports the uuid back to the
 * API. uploadFileList holds the queue, filePos indexes the entry in flight and isLoading marks a
 * running chain. The add methods start the chain only when idle, and each success or error calls
 * next(), which removes the finished entry and starts the one that shifts into its place. Bound
 * clients reach the service through UploadImageBind and get state changes through
 * UploadServiceListener.
 */
package com.fenrivio.zhefan.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.result.GetPhotoResult;
import com.fenrivio.zhefan.utils.TimeUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadImageService1 extends Service {

    /**
     * Returned by onBind; getService hands the bound client this service instance.
     */
    private final IBinder mBinder = new UploadImageBind();
    private UploadManager uploadManager;
    /**
     * Because next() removes the finished entry, the following entry moves into the same index, so
     * this normally stays 0.
     */
    private int filePos = 0;
    /**
     * getUploadFileList returns this live list itself, so callers see the queue as it changes.
     */
    private List<FileUUidBean> uploadFileList = new ArrayList<>();
    private boolean isLoading = false;
    private UploadServiceListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        initSevenCattle();

    }

    public List<FileUUidBean> getUploadFileList() {
        return uploadFileList;
    }

    public void setListener(UploadServiceListener mListener) {
        this.listener = mListener;
    }

    /**
     * Called from onCreate and again from uploadSdk if uploadManager is null.
     */
    private void initSevenCattle() {
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addFileUuid(FileUUidBean mFile) {
        if (mFile == null) {
            return;
        }
        uploadFileList.add(mFile);
        // Only one upload runs at a time; while one is running the new file waits in the list.
        if (!isLoading) {
            // Restarting at index 0 when idle.
            filePos = 0;
            uploadQueue();
        }
    }

    public void addFileUuidList(List<FileUUidBean> mFile) {
        // A null or empty batch is ignored.
        if (mFile == null || mFile.isEmpty()) {
            return;
        }
        uploadFileList.addAll(mFile);
        if (!isLoading) {
            filePos = 0;
            uploadQueue();
        }
    }

    public class UploadImageBind extends Binder {
        public UploadImageService1 getService() {
            return UploadImageService1.this;
        }
    }

    /**
     * 获取图片类型
     */
    private String getPhotoType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outMimeType is then a value
        // such as "image/jpeg".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        String mimeType = options.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            return "未能识别的图片";
        } else {
            // Drops the "image/" prefix, e.g. "image/jpeg" gives "jpeg".
            return mimeType.substring(6);
        }
    }

    /**
     * 上传照片信息
     */
    private void upLoadPhoto(FileUUidBean mFile) {
        // The capture time sent to the API is the file's last-modified time.
        String timeStr = TimeUtils.INSTANCE.convertToString(
                "yyyy-MM-dd HH:mm:ss",
                mFile.file.lastModified());
        // Raw EXIF strings; both stay null if the file cannot be read. gpsleo holds latitude and
        // gpsvat longitude, and they are passed to the API longitude first.
        String gpsleo = null;
        String gpsvat = null;
        try {
            ExifInterface exif = new ExifInterface(mFile.file.getPath());
            gpsleo = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            gpsvat = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String photoType = getPhotoType(mFile.file);

        long photoWidth = 0;
        long photoHeight = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFile.file.getPath(), options);
            // If the header cannot be decoded, BitmapFactory sets these to -1.
            photoWidth = options.outWidth;
            photoHeight = options.outHeight;
        } catch (Exception e) {

        }

        // retry(3) resubscribes after an error up to three times, so up to four requests are made
        // before onError runs.
        ApiModel.Companion.getInstance().getPhotoCertificate(
                mFile.getEvent_uuid(),
                timeStr,
                gpsvat,
                gpsleo,
                photoWidth,
                photoHeight,
                "未能识别的图片".equals(photoType) ? "" : photoType)
                .retry(3)
                .subscribe(new SingleObserver<GetPhotoResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Marks the current entry as uploading before the API replies.
                        onListenerStart();
                    }

                    @Override
                    public void onSuccess(final GetPhotoResult result) {
                        // A reply missing any of key, token or uuid is handled as a failure and
                        // the queue moves on.
                        if (result == null ||
                                TextUtils.isEmpty(result.getPhoto_key()) ||
                                TextUtils.isEmpty(result.getToken()) ||
                                TextUtils.isEmpty(result.getUuid())) {
                            onListenerError();
                            return;
                        }
                        // Matches by identity and stores the photo key on the entry so
                        // findBeanFormKey can match later progress reports to it via isSameKey.
                        if (uploadFileList.contains(mFile)) {//如果队列中包含当前图片，更新当前图片key
                            for (FileUUidBean item : uploadFileList) {
                                if (item == mFile) {
                                    item.setSdkKey(result.getPhoto_key());
                                    break;
                                }
                            }
                        }
                        uploadSdk(mFile.file, result.getPhoto_key(), result.getToken(), result.getUuid());
                    }

                    @Override
                    public void onError(Throwable e) {
                        onListenerError();
                    }
                });
    }

    /**
     * 上传图片到七牛
     */
    private void uploadSdk(File file, String key, String token, final String uuid) {
        if (uploadManager == null) {
            initSevenCattle();
        }

        // Uploads under the key and token from the API; only a successful completion goes on to
        // report the uuid.
        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A failed transfer is reported as an error and the photo is not marked
                        // as uploaded.
                        if (info == null || !info.isOK()) {
                            onListenerError();
                            return;
                        }
                        updatePhotoState(uuid);
                    }
                }, new UploadOptions(
                        null,
                        null,
                        false,
                        new UpProgressHandler() {
                            // Progress is identified by upload key, not by queue position.
                            public void progress(String key, double percent) {
                                onListenerLoad(key, percent);
                            }
                        }
                        , null));
    }

    private void updatePhotoState(String uuid) {
        // Reports the uuid with state value "1" after the file transfer, retried like the first
        // request; only its success counts the entry as done.
        ApiModel.Companion.getInstance().updatePhotoState(uuid, "1")
                .retry(3)
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<String> s) {
                        onListenerSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onListenerError();
                    }
                });
    }

    /**
     * 上传失败
     */
    private void onListenerError() {

        // Bounds are checked before marking the current entry ERROR and notifying the listener.
        if (filePos >= 0 && filePos < uploadFileList.size() && uploadFileList.get(filePos) != null) {
            uploadFileList.get(filePos).setUploadState(UploadState.ERROR);
            if (listener != null) {
                listener.onError(uploadFileList.get(filePos));
            }
        }
        // Advancing happens only while filePos is inside the list.
        if (filePos >= 0 && filePos < uploadFileList.size()) {
            next(uploadFileList.get(filePos));
        }
    }

    /**
     * 开始上传
     */
    public void onListenerStart() {
        if (filePos >= 0 && filePos < uploadFileList.size() && uploadFileList.get(filePos) != null) {
            uploadFileList.get(filePos).setUploadState(UploadState.UPLOAD);
            if (listener != null) {
                listener.onStart(uploadFileList.get(filePos));
            }
        }
    }

    /**
     * 进度改变
     */
    public void onListenerLoad(String key, double percent) {
        // A progress report is dropped, with no state change, if no entry matches the key or no
        // listener is set.
        FileUUidBean bean = findBeanFormKey(key);
        if (bean != null && listener != null) {
            bean.setUploadState(UploadState.UPLOAD);
            listener.onUpload(bean, percent);
        }
    }

    public void onListenerSuccess() {
        // Marks the current entry SUCCESS and notifies the listener, then advances.
        if (filePos >= 0 && filePos < uploadFileList.size() && uploadFileList.get(filePos) != null) {
            uploadFileList.get(filePos).setUploadState(UploadState.SUCCESS);
            if (listener != null) {
                listener.onSuccess(uploadFileList.get(filePos));
            }
        }
        if (filePos >= 0 && filePos < uploadFileList.size()) {
            next(uploadFileList.get(filePos));
        }
    }

    private FileUUidBean findBeanFormKey(String key) {
        for (FileUUidBean item : uploadFileList) {
            if (item.isSameKey(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Example: with [A, B] and filePos 0, finishing A leaves [B] and 0 < 1 starts B; finishing B
     * leaves [] and the state resets to idle.
     */
    private void next(FileUUidBean mUpload) {
        if (uploadFileList.contains(mUpload)) {
            uploadFileList.remove(mUpload);
            if (filePos < uploadFileList.size()) {
                uploadQueue();
            } else {
                filePos = 0;
                uploadFileList.clear();
                isLoading = false;
            }
        } else {
            // If the entry is no longer in the list, the index advances instead; running past the
            // end resets the queue.
            if (filePos < uploadFileList.size()) {
                filePos++;
                uploadQueue();
            } else {
                filePos = 0;
                uploadFileList.clear();
                isLoading = false;
            }
        }
    }

    /**
     * 上传队列
     */
    private void uploadQueue() {
        // Cleared first so every early return leaves the service idle; it is set true only when an
        // entry actually starts.
        isLoading = false;
        if (uploadFileList.isEmpty()) {
            return;
        }
        if (filePos < 0) {
            return;
        }
        if (filePos >= uploadFileList.size()) {
            return;
        }
        isLoading = true;
        upLoadPhoto(uploadFileList.get(filePos));
    }

    /**
     * Each callback receives the affected queue entry after its upload state has been set.
     */
    public interface UploadServiceListener {
        void onStart(FileUUidBean bean);

        void onUpload(FileUUidBean bean, double percent);

        void onError(FileUUidBean bean);

        void onSuccess(FileUUidBean bean);

    }

}
