/*
 * Runs a foreground service that uploads photo files one at a time, with each photo tied to a task
 * by its event uuid. Photos wait in two pending queues: allTaskPhotos holds every task's photos,
 * and singleTaskPhotos holds only those matching taskUuid. Each failed photo moves to the matching
 * error lists. next() picks uploadingPhoto, and upLoadPhoto asks ApiModel for a certificate.
 * uploadSdk sends the file through the Qiniu UploadManager, and updatePhotoState confirms the
 * upload. Each outcome ends in onListenerSuccess or onListenerError, which notify the listener and
 * EventBus and then call next(). Once both pending queues are empty, failed photos are requeued
 * after 10 seconds.
 */
package com.fenrivio.zhefan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.ZheFanApplication;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.ErrorCodeThrowable;
import com.fenrivio.zhefan.api.result.GetPhotoResult;
import com.fenrivio.zhefan.select.event.RetryUploadEvent;
import com.fenrivio.zhefan.select.event.UploadImageStatusEvent;
import com.fenrivio.zhefan.service.event.CameraImageAddFileEvent;
import com.fenrivio.zhefan.upload.TipMessageDialog;
import com.fenrivio.zhefan.utils.BitmapToFileUtils;
import com.fenrivio.zhefan.utils.FileUtils;
import com.fenrivio.zhefan.utils.TimeUtils;
import com.fenrivio.zhefan.utils.UIUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadImageService extends Service {

    /**
     * Returned from onBind so bound clients can call getService() and use the queues and setters
     * directly.
     */
    private final IBinder mBinder = new UploadImageBind();

    public class UploadImageBind extends Binder {
        public UploadImageService getService() {
            return UploadImageService.this;
        }
    }

    /**
     * Taken from ApiModel in initSevenCattle; uploadSdk fetches it again if it is still null.
     */
    private UploadManager uploadManager;


    /**
     * 所有任务的照片
     */
    private List<FileUUidBean> allTaskPhotos = new Vector<>();

    /**
     * 单个任务的照片
     */
    private List<FileUUidBean> singleTaskPhotos = new Vector<>();


    /**
     * 所有任务的失败照片
     */
    private List<FileUUidBean> allTaskErrorPhotos = new Vector<>();

    /**
     * 单个任务的失败照片
     */
    private List<FileUUidBean> singleTaskErrorPhotos = new Vector<>();

    /**
     * 当前是否正在运行中
     */
    private boolean isLoading = false;

    /**
     * Optional receiver of start, progress, success and error callbacks for uploadingPhoto; when
     * null those callbacks are skipped but the EventBus posts still happen.
     */
    private UploadServiceListener listener;

    /**
     * Compared with each bean's event uuid to decide which photos also go into the single-task
     * lists.
     */
    private String taskUuid;

    private String taskAvatar;

    /**
     * The one photo currently being uploaded. next() sets it, and onListenerSuccess and
     * onListenerError clear it. Every callback updates this field rather than the bean passed to
     * upLoadPhoto.
     */
    private FileUUidBean uploadingPhoto;

    /**
     * True while a delayed error requeue is pending, so setErrorReload schedules at most one at a
     * time.
     */
    private boolean isCountDownIng = false;

    public static final int NOTICE_ID = 100;

    private static final String CHANNEL_ID = "Upload";

    private static final String CHANNEL_NAME = "上传服务";

    public long time = 0;

    /**
     * 监听Service中的回调
     */
    public interface onListener {
        public void onAddImage(FileUUidBean fileUUidBean);
    }

    /**
     * Told about each photo arriving through CameraImageAddFileEvent, before that photo is queued.
     */
    private onListener onListener;

    public void setOnListener(UploadImageService.onListener onListener) {
        this.onListener = onListener;
    }

    /**
     * From API 26 a started service must go foreground quickly; onStartCommand calls
     * startForeground for that reason.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, UploadImageService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(final Context context) {
        Intent intent = new Intent(context, UploadImageService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel has to exist before a notification that names CHANNEL_ID is posted on
        // Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        }
        initSevenCattle();
        // The check stops a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Builds the ongoing notification that keeps the service in the foreground; the channel id
        // is only set where channels exist.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("折返摄影");
        builder.setContentText("折返摄影正在运行");
        builder.setTicker("折返摄影正在运行");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        startForeground(NOTICE_ID, builder.build());
        // Each start command deletes the cached camera file if it exists; any failure is only
        // logged.
        try {
            File file = BitmapToFileUtils.cameraCache(this);
            if (file.exists()) {
                FileUtils.INSTANCE.delete(file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so the
        // in-memory queues are lost.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        // Clears the app-wide task uuid that setTaskUuid stored.
        ZheFanApplication.getInstance().setTaskUuid("");
        super.onDestroy();
        stopForeground(true);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public String getTaskAvatar() {
        return taskAvatar;
    }

    /**
     * Rebuilds each single-task list by filtering its all-task list for beans whose event uuid
     * equals the new task. For example, all = [A(e1), B(e2), C(e1)] and setTaskUuid("e1") gives
     * single = [A, C]. The same objects end up in both lists. A single list is only cleared when
     * its all-task list is non-empty.
     */
    public void setTaskUuid(String taskUuid, String taskAvatar) {
        this.taskUuid = taskUuid;
        this.taskAvatar = taskAvatar;
        ZheFanApplication.getInstance().setTaskUuid(taskUuid);
        if (!allTaskPhotos.isEmpty()) {
            singleTaskPhotos.clear();
            for (FileUUidBean fileUUidBean : allTaskPhotos) {
                if (!TextUtils.isEmpty(fileUUidBean.getEvent_uuid())) {
                    if (fileUUidBean.getEvent_uuid().equals(taskUuid)) {
                        singleTaskPhotos.add(fileUUidBean);
                    }
                }
            }
        }

        if (!allTaskErrorPhotos.isEmpty()) {
            singleTaskErrorPhotos.clear();
            for (FileUUidBean fileUUidBean : allTaskErrorPhotos) {
                if (!TextUtils.isEmpty(fileUUidBean.getEvent_uuid())) {
                    if (fileUUidBean.getEvent_uuid().equals(taskUuid)) {
                        singleTaskErrorPhotos.add(fileUUidBean);
                    }
                }
            }
        }
    }
    
    public String getTaskUuid() {
        return taskUuid;
    }

    /**
     * These getters return the live Vector instances, so changes made by a caller change the
     * queues themselves.
     */
    public List<FileUUidBean> getAllTaskPhotos() {
        return allTaskPhotos;
    }

    public List<FileUUidBean> getSingleTaskPhotos() {
        return singleTaskPhotos;
    }

    public List<FileUUidBean> getAllTaskErrorPhotos() {
        return allTaskErrorPhotos;
    }

    public List<FileUUidBean> getSingleTaskErrorPhotos() {
        return singleTaskErrorPhotos;
    }

    public void setListener(UploadServiceListener listener) {
        this.listener = listener;
    }

    private void initSevenCattle() {
        // ApiModel's manager has the same settings (10 s connect, 60 s response) and the upload host.
        uploadManager = ApiModel.Companion.getInstance().getUploadManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public interface UploadServiceListener {
        void onStart(FileUUidBean fileUUidBean);

        void onUpload(FileUUidBean fileUUidBean, double percent);

        void onSuccess(FileUUidBean fileUUidBean);

        void onError(FileUUidBean fileUUidBean);
    }

    /**
     * Drops null beans and beans without an event uuid. A bean for the current task goes into both
     * pending lists as one shared object, and next() later removes the duplicate by id. Starts the
     * loop when nothing is uploading.
     */
    public void addFileUuid(FileUUidBean fileUUidBean) {
        if (fileUUidBean == null) return;
        if (TextUtils.isEmpty(fileUUidBean.getEvent_uuid())) return;
        if (fileUUidBean.getEvent_uuid().equals(taskUuid)) {
            singleTaskPhotos.add(fileUUidBean);
        }
        allTaskPhotos.add(fileUUidBean);
        if (!isLoading) {
            next();
        }
    }

    /**
     * Same filtering as addFileUuid applied to every entry, but next() is called only once, after
     * the whole list is queued.
     */
    public void addFileUuidList(List<FileUUidBean> list) {
        if (list == null) return;
        if (list.isEmpty()) return;
        for (FileUUidBean fileUUidBean : list) {
            if (TextUtils.isEmpty(fileUUidBean.getEvent_uuid())) continue;
            if (fileUUidBean.getEvent_uuid().equals(taskUuid)) {
                singleTaskPhotos.add(fileUUidBean);
            }
            allTaskPhotos.add(fileUUidBean);
        }
        if (!isLoading) {
            next();
        }
    }

    /**
     * Decodes only the bounds to read the MIME type. For "image/jpeg", substring(6) removes the
     * "image/" prefix and returns "jpeg". Returns an empty string when the file cannot be decoded.
     */
    private String getPhotoType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        String type = options.outMimeType;
        if (TextUtils.isEmpty(type)) return "";
        return type.substring(6);
    }

    /**
     * First of three steps: get a certificate, upload the file, then confirm the photo state.
     */
    private void upLoadPhoto(final FileUUidBean fileUUidBean) {
        // A missing file skips the network and goes straight to the error path, which moves on to
        // the next photo.
        if (!fileUUidBean.file.exists()) {
            onListenerError();
            return;
        }
        // The taken-at time comes from the file's last-modified time, not from EXIF.
        String takenAt = TimeUtils.INSTANCE.convertToString("yyyy-MM-dd HH:mm:ss", fileUUidBean.file.lastModified());
        String lng = "z";
        String lat = "";
        String type = "";
        // EXIF GPS attributes come back null when absent; on IOException the initial values and
        // the empty type remain.
        try {
            ExifInterface exifInterface = new ExifInterface(fileUUidBean.file.getPath());
            lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            type = getPhotoType(fileUUidBean.file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The 500 x 500 defaults survive only if decoding throws; a decode that fails quietly
        // leaves outWidth and outHeight at -1.
        long w = 500L;
        long h = 500L;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileUUidBean.file.getPath(), options);
            w = options.outWidth;
            h = options.outHeight;
        } catch (Exception e) {
        }
        // retry(3) resubscribes up to three more times, so up to four certificate requests are
        // made before onError. onListenerStart runs once through onSubscribe.
        ApiModel.Companion.getInstance().getPhotoCertificate(fileUUidBean.getEvent_uuid(), takenAt, lng, lat, w, h, type)
                .retry(3)
                .subscribe(new SingleObserver<GetPhotoResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        onListenerStart();
                    }

                    @Override
                    public void onSuccess(GetPhotoResult getPhotoResult) {
                        // A type-1 warning with a message opens TipMessageDialog unless it is
                        // already the top activity, so repeated warnings do not stack dialogs.
                        if (getPhotoResult != null && getPhotoResult.getWarning() != null) {
                            if (getPhotoResult.getWarning().getType() == 1) {
                                if (!TextUtils.isEmpty(getPhotoResult.getWarning().getMessage())) {
                                    if (!UIUtils.isTopActivity(ZheFanApplication.getInstance(), TipMessageDialog.class.getName())) {
                                        TipMessageDialog.Companion.start(ZheFanApplication.getInstance(), getPhotoResult.getWarning().getMessage());
                                    }
                                }
                            }
                        }
                        if (getPhotoResult != null) {
                            // Key, token and uuid are all required. The key and server uuid are
                            // stored on uploadingPhoto before the file upload starts.
                            if (!TextUtils.isEmpty(getPhotoResult.getPhoto_key()) &&
                                    !TextUtils.isEmpty(getPhotoResult.getToken()) &&
                                    !TextUtils.isEmpty(getPhotoResult.getUuid())) {
                                if (uploadingPhoto != null) {
                                    uploadingPhoto.setSdkKey(getPhotoResult.getPhoto_key());
                                    uploadingPhoto.setPhoto_uuid(getPhotoResult.getUuid());
                                }
                                uploadSdk(fileUUidBean.file, getPhotoResult.getPhoto_key(), getPhotoResult.getToken(), getPhotoResult.getUuid());
                            } else {
                                onListenerError();
                            }
                        } else {
                            onListenerError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The photo is failed first. Then code 488 shows a fixed dialog saying the
                        // task's photo limit is reached, unless that dialog is already on top.
                        onListenerError();
                        if (e instanceof ErrorCodeThrowable) {
                            ErrorCodeThrowable errorCodeThrowable = (ErrorCodeThrowable) e;
                            if (errorCodeThrowable.getCode() == 488) {
                                if (!UIUtils.isTopActivity(ZheFanApplication.getInstance(), TipMessageDialog.class.getName())) {
                                    TipMessageDialog.Companion.start(ZheFanApplication.getInstance(), "本任务照片数量已经到达上限，无法继续上传。请在任务编辑中提升容量。");
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Puts the file under the given key with the token. A completion with info.isOK() goes on to
     * updatePhotoState with the server uuid, and any other result fails the photo. Progress
     * reaches onListenerLoad through the UploadOptions progress handler.
     */
    private void uploadSdk(File file, String disk, String token, String uuid) {
        if (uploadManager == null) {
            initSevenCattle();
        }
        uploadManager.put(file, disk, token, (key, info, res) -> {
            if (info.isOK()) {
                updatePhotoState(uuid);
            } else {
                onListenerError();
            }
        }, new UploadOptions(null, null, false, (key, percent) -> {
            onListenerLoad(key, percent);
        }, null));
    }

    /**
     * Reports state "1" for the uploaded photo, retrying up to three times. The returned list is
     * ignored; only success or failure matters.
     */
    private void updatePhotoState(String photoUuid) {
        ApiModel.Companion.getInstance().updatePhotoState(photoUuid, "1").retry(3).subscribe(new SingleObserver<List<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<String> result) {
                onListenerSuccess();
            }

            @Override
            public void onError(Throwable e) {
                onListenerError();
            }
        });
    }

    /**
     * Runs only once both pending queues are empty and some error list has entries. After 10
     * seconds it moves all error photos back into the pending queues and restarts. Example: two
     * failures when the queue drains are retried 10 s later, and this repeats each time they fail
     * again.
     */
    private void setErrorReload() {
        if (isCountDownIng) return;
        if (!singleTaskPhotos.isEmpty() || !allTaskPhotos.isEmpty()) {
            return;
        }
        if (!singleTaskErrorPhotos.isEmpty() || !allTaskErrorPhotos.isEmpty()) {
            isCountDownIng = true;
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                singleTaskPhotos.addAll(singleTaskErrorPhotos);
                allTaskPhotos.addAll(allTaskErrorPhotos);
                singleTaskErrorPhotos.clear();
                allTaskErrorPhotos.clear();
                isCountDownIng = false;
                if (!isLoading) {
                    next();
                }
            }, 10 * 1000);
        }
    }

    /**
     * Marks uploadingPhoto as ERROR and adds it to allTaskErrorPhotos, and also to
     * singleTaskErrorPhotos when it belongs to the current task. It then notifies the listener and
     * EventBus and clears the slot. After that it either continues with next() or, when nothing is
     * pending, lets setErrorReload decide on a requeue.
     */
    private void onListenerError() {
        isLoading = true;
        if (uploadingPhoto != null) {
            uploadingPhoto.setUploadState(UploadState.ERROR);
            allTaskErrorPhotos.add(uploadingPhoto);
            if (!TextUtils.isEmpty(taskUuid)) {
                if (taskUuid.equals(uploadingPhoto.getEvent_uuid())) {
                    singleTaskErrorPhotos.add(uploadingPhoto);
                }
            }
            if (listener != null) {
                listener.onError(uploadingPhoto);
            }
            EventBus.getDefault().post(new UploadImageStatusEvent(uploadingPhoto));
            uploadingPhoto = null;
        }
        if (singleTaskPhotos.isEmpty() && allTaskPhotos.isEmpty()) {
            isLoading = false;
            setErrorReload();
        } else {
            next();
        }
    }

    /**
     * Sets UPLOAD state and announces the start through the listener and EventBus; does nothing
     * when no photo is in flight.
     */
    public void onListenerStart() {
        if (uploadingPhoto != null) {
            uploadingPhoto.setUploadState(UploadState.UPLOAD);
            if (listener != null) {
                listener.onStart(uploadingPhoto);
            }
            EventBus.getDefault().post(new UploadImageStatusEvent(uploadingPhoto));
        }
    }

    /**
     * Progress updates the state and is forwarded only when a listener is set; no EventBus event
     * is posted for progress.
     */
    public void onListenerLoad(String key, double percent) {
        if (uploadingPhoto != null) {
            if (listener != null) {
                uploadingPhoto.setUploadState(UploadState.UPLOAD);
                listener.onUpload(uploadingPhoto, percent);
            }
        }
    }

    /**
     * Marks uploadingPhoto as SUCCESS, notifies, clears the slot and then continues like
     * onListenerError.
     */
    public void onListenerSuccess() {
        isLoading = true;
        if (uploadingPhoto != null) {
            uploadingPhoto.setUploadState(UploadState.SUCCESS);
            try {
                // Only Camera_PTP photos have their local file deleted after upload; a failed
                // delete is ignored.
                if (uploadingPhoto.getPhotoType() == PhotoType.Camera_PTP) {
                    FileUtils.INSTANCE.delete(uploadingPhoto.file.getPath());
                }
            } catch (Exception e) {
            }
            if (listener != null) {
                listener.onSuccess(uploadingPhoto);
            }

            EventBus.getDefault().post(new UploadImageStatusEvent(uploadingPhoto));
            uploadingPhoto = null;
        }
        if (singleTaskPhotos.isEmpty() && allTaskPhotos.isEmpty()) {
            isLoading = false;
            setErrorReload();
        } else {
            next();
        }
    }

    /**
     * The current task's queue takes priority. The photo picked from it is removed from
     * allTaskPhotos by id, looping backwards so each removal does not shift indexes still to be
     * checked. Example: single = [A], all = [X, A] gives uploading A and all = [X]. Otherwise the
     * head of allTaskPhotos is taken. isLoading is reset only when nothing is left to upload.
     */
    private void next() {
        isLoading = true;
        if (!singleTaskPhotos.isEmpty()) {
            uploadingPhoto = singleTaskPhotos.get(0);
            singleTaskPhotos.remove(0);
        }
        if (uploadingPhoto != null && uploadingPhoto.getId() != null) {
            if (!allTaskPhotos.isEmpty()) {
                for (int i = allTaskPhotos.size() - 1; i >= 0; i--) {
                    FileUUidBean fileUUidBean = allTaskPhotos.get(i);
                    if (TextUtils.isEmpty(fileUUidBean.getId())) continue;
                    if (fileUUidBean.getId().equals(uploadingPhoto.getId())) {
                        allTaskPhotos.remove(i);
                    }
                }
            }
        } else {
            if (!allTaskPhotos.isEmpty()) {
                uploadingPhoto = allTaskPhotos.get(0);
                allTaskPhotos.remove(0);
            }
        }
        if (uploadingPhoto != null) {
            uploadQueue();
        } else {
            isLoading = false;
        }
    }

    /**
     * Starts the upload for uploadingPhoto, or marks the loop idle when there is none.
     */
    private void uploadQueue() {
        if (uploadingPhoto != null) {
            upLoadPhoto(uploadingPhoto);
        } else {
            isLoading = false;
        }
    }

    /**
     * Removes the first bean with a matching id from each of the four lists. The in-flight
     * uploadingPhoto and the file on disk are left untouched.
     */
    public void deleteImage(FileUUidBean fileUUidBean) {
        int singleIndex = -1;
        int allIndex = -1;
        int singleErrorIndex = -1;
        int allErrorIndex = -1;
        for (int i = 0; i < singleTaskPhotos.size(); i++) {
            FileUUidBean bean = singleTaskPhotos.get(i);
            if (bean.getId().equals(fileUUidBean.getId())) {
                singleIndex = i;
                break;
            }
        }
        if (singleIndex >= 0 && singleIndex < singleTaskPhotos.size()) {
            singleTaskPhotos.remove(singleIndex);
        }
        for (int i = 0; i < singleTaskErrorPhotos.size(); i++) {
            FileUUidBean bean = singleTaskErrorPhotos.get(i);
            if (bean.getId().equals(fileUUidBean.getId())) {
                singleErrorIndex = i;
                break;
            }
        }
        if (singleErrorIndex >= 0 && singleErrorIndex < singleTaskErrorPhotos.size()) {
            singleTaskErrorPhotos.remove(singleErrorIndex);
        }

        for (int i = 0; i < allTaskPhotos.size(); i++) {
            FileUUidBean bean = allTaskPhotos.get(i);
            if (bean.getId().equals(fileUUidBean.getId())) {
                allIndex = i;
                break;
            }
        }
        if (allIndex >= 0 && allIndex < allTaskPhotos.size()) {
            allTaskPhotos.remove(allIndex);
        }

        for (int i = 0; i < allTaskErrorPhotos.size(); i++) {
            FileUUidBean bean = allTaskErrorPhotos.get(i);
            if (bean.getId().equals(fileUUidBean.getId())) {
                allErrorIndex = i;
                break;
            }
        }
        if (allErrorIndex >= 0 && allErrorIndex < allTaskErrorPhotos.size()) {
            allTaskErrorPhotos.remove(allErrorIndex);
        }
    }

    /**
     * Delivered on the main thread. Ignores photos without an event uuid or with a missing file,
     * tells onListener first, then queues the photo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraImageAddFileEvent(CameraImageAddFileEvent event) {
        if (event == null) return;
        if (event.getFileUUidBean() == null) return;
        if (TextUtils.isEmpty(event.getFileUUidBean().getEvent_uuid())) return;
        if (!event.getFileUUidBean().getFile().exists()) return;
        if (onListener != null) {
            onListener.onAddImage(event.getFileUUidBean());
        }
        addFileUuid(event.getFileUUidBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetryUploadEvent(RetryUploadEvent event) {
        if (event == null) return;
        if (event.getFileUUidBean() == null) return;
        FileUUidBean singleTaskErrorFileUuid = null;
        for (FileUUidBean singleErrorFileUuid : singleTaskErrorPhotos) {
            if (singleErrorFileUuid.getId().equals(event.getFileUUidBean().getId())) {
                singleTaskErrorFileUuid = singleErrorFileUuid;
                break;
            }
        }
        if (singleTaskErrorFileUuid != null) {
            singleTaskErrorFileUuid.setUploadState(UploadState.WAIT);
            singleTaskPhotos.add(singleTaskErrorFileUuid);
            singleTaskErrorPhotos.remove(singleTaskErrorFileUuid);
        }
        FileUUidBean allTaskFileUuid = null;
        for (FileUUidBean allFileUuid : allTaskErrorPhotos) {
            if (allFileUuid.getId().equals(event.getFileUUidBean().getId())) {
                allTaskFileUuid = allFileUuid;
                break;
            }
        }

        if (allTaskFileUuid != null) {
            allTaskFileUuid.setUploadState(UploadState.WAIT);
            allTaskPhotos.add(allTaskFileUuid);
            allTaskErrorPhotos.remove(allTaskFileUuid);
        }
        if (!isLoading) {
            next();
        }
    }
}
