/*
 * Runs a foreground service that holds a PTP camera connection and turns its callbacks into
 * EventBus events. onCreate gets the PtpService singleton and registers on EventBus.
 * onStartCommand posts the notification and, unless it initialized within the time window,
 * attaches cameraListener and initializes ptp. The listener stores the started Camera here and in
 * the application, requests each newly added object, and saves each received picture as a file
 * queued for upload when a task uuid is set. Stop, error and no-camera callbacks clear the
 * application's camera and stop the service; onDestroy detaches the listener, shuts ptp down and
 * unregisters.
 */
package com.fenrivio.zhefan.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import com.fenrivio.ptp.ptp.Camera
import com.fenrivio.ptp.ptp.PtpService
import com.fenrivio.ptp.ptp.model.LiveViewData
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.service.event.CameraErrorEvent
import com.fenrivio.zhefan.service.event.CameraImageAddFileEvent
import com.fenrivio.zhefan.service.event.CameraInitTimeCleanEvent
import com.fenrivio.zhefan.service.event.CameraNoFindEvent
import com.fenrivio.zhefan.service.event.CameraStartedEvent
import com.fenrivio.zhefan.service.event.CameraStopEvent
import com.fenrivio.zhefan.service.event.CapturedPictureReceivedEvent
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraService : Service() {
    /**
     * Set only by onCameraStarted; while it is null, onObjectAdded requests nothing.
     */
    private var camera: Camera? = null
    /**
     * Assigned in onCreate, which Android runs before onStartCommand, so the non-null assertions
     * there rely on that order.
     */
    private var ptp: PtpService? = null
    private val CHANNEL_ID = "camera"
    val NOTICE_ID = 99
    private val CHANNEL_NAME = "相机服务"
    var isSony = false
    var isSonyA7M3 = false
    @Volatile
    private var startTime: Long = 0L
    @Volatile
    private var initTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        // NotificationChannel exists only from API 26, and setChannelId in onStartCommand is
        // called under the same guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
        }
        if (ptp == null || System.currentTimeMillis() - startTime > 2000) {
            ptp = PtpService.Singleton.getInstance(this)
            startTime = System.currentTimeMillis()
        }
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = Notification.Builder(this)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle("折返摄影")
        builder.setContentText("相机已连接")
        builder.setTicker("相机已连接")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }
        // On API 26+ a service started with startForegroundService must call startForeground
        // promptly, so this runs on every start, even when initialization is skipped.
        startForeground(NOTICE_ID, builder.build())
        // 距上次初始化不足9秒时不重复初始化
        if (System.currentTimeMillis() - initTime >= 9000) {
            // The listener is attached before initialize so that callbacks raised by
            // initialization reach it.
            ptp!!.setCameraListener(cameraListener)
            ptp!!.initialize(this, Intent())
            initTime = System.currentTimeMillis()
        }
        // If the system kills the service it is not recreated; it only runs again through start().
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The shared camera is cleared first so other code stops using it while ptp shuts down.
        ZheFanApplication.getInstance().setCamera(null)
        super.onDestroy()
        stopForeground(true)
        if (ptp != null) {
            // The listener is cleared before shutdown so ptp no longer holds this service's
            // listener.
            ptp!!.setCameraListener(null)
            ptp!!.shutdown()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initTimeClean(event: CameraInitTimeCleanEvent) {
        initTime = 0L
    }

    /**
     * Bridges ptp callbacks to this service's state, the application's camera and EventBus events;
     * many callbacks are deliberately empty.
     */
    private val cameraListener: Camera.CameraListener = object : Camera.CameraListener {
        override fun onSony(device: UsbDevice?, connection: UsbDeviceConnection?) {
            isSony = true
        }

        override fun onCameraConnectClean() {
            initTime = 0L
        }

        override fun onLiveViewStarted() {

        }

        override fun onLiveViewStopped() {

        }

        override fun onCameraStarted(camera: Camera?) {
            // Stored before the event is posted, so onObjectAdded can use it by the time
            // subscribers react.
            this@CameraService.camera = camera
            camera?.setCapturedPictureSampleSize(1)
            ZheFanApplication.getInstance().setCamera(camera)
            EventBus.getDefault().post(CameraStartedEvent(camera))
        }

        // This and the next two callbacks clear the shared camera, post their event and call
        // stopSelf, which leads to onDestroy.
        override fun onCameraStopped(camera: Camera?) {
            ZheFanApplication.getInstance().setCamera(null)
            EventBus.getDefault().post(CameraStopEvent(camera))
            stopSelf()
        }

        override fun onError(message: String?) {
            ZheFanApplication.getInstance().setCamera(null)
            EventBus.getDefault().post(CameraErrorEvent(message))
            stopSelf()
        }

        override fun onNoCameraFound() {
            ZheFanApplication.getInstance().setCamera(null)
            EventBus.getDefault().post(CameraNoFindEvent())
            stopSelf()
        }


        override fun onFocusStarted() {

        }

        override fun onFocusEnded(hasFocused: Boolean) {

        }

        override fun onBulbStarted() {

        }

        override fun onBulbStopped() {

        }

        override fun onBulbExposureTime(seconds: Int) {

        }

        override fun onLiveViewData(data: LiveViewData?) {

        }


        override fun onFocusPointsChanged() {

        }

        override fun onObjectAdded(objectHandle: Int, objectFormat: Int) {
            // The requested picture arrives later through onCapturedPictureReceived.
            camera?.retrievePicture(objectHandle)
        }

        override fun onCapturedPictureReceived(
            objectHandle: Int, filename: String?, thumbnail: Bitmap?,
            fullsize: Bitmap?, rawData: ByteArray?, isSony: Boolean
        ) {
            // Posted for every received picture, whether or not a task uuid is set.
            EventBus.getDefault().post(
                CapturedPictureReceivedEvent(
                    objectHandle,
                    filename,
                    thumbnail,
                    fullsize
                )
            )
            // Files are saved and queued only while the application has a task uuid.
            if (!TextUtils.isEmpty(ZheFanApplication.getInstance().taskUuid)) {
                // Only one source is saved per picture: non-empty rawData first, else fullsize,
                // else thumbnail. Example: an empty rawData array with a non-null fullsize takes
                // the fullsize branch.
                if (rawData != null && rawData.isNotEmpty()) {
                    // The file name is the current time in milliseconds with a .jpeg suffix.
                    val file = BitmapToFileUtils.saveFile(
                        this@CameraService,
                        rawData,
                        "${System.currentTimeMillis()}.jpeg"
                    )
                    // A null or missing file is dropped without any event.
                    if (null != file && file.exists()) {
                        // Each bean starts in WAIT at progress 0, tagged with the task uuid and a
                        // random id, which toString returns.
                        val uuidBean = FileUUidBean().apply {
                            loadingIndex = 0.0
                            uploadState = UploadState.WAIT
                            event_uuid = ZheFanApplication.getInstance().taskUuid
                            this.file = file
                            photoType = PhotoType.Camera_PTP
                            id = UUID.randomUUID().toString()
                        }
                        // Subscribers receive the bean for upload.
                        EventBus.getDefault().post(CameraImageAddFileEvent(uuidBean))
                    }
                } else if (null != fullsize) {
                    val file = BitmapToFileUtils.saveFile(
                        this@CameraService,
                        fullsize,
                        "${System.currentTimeMillis()}.jpeg"
                    )
                    if (null != file && file.exists()) {
                        val uuidBean = FileUUidBean().apply {
                            loadingIndex = 0.0
                            uploadState = UploadState.WAIT
                            event_uuid = ZheFanApplication.getInstance().taskUuid
                            this.file = file
                            photoType = PhotoType.Camera_PTP
                            id = UUID.randomUUID().toString()
                        }
                        EventBus.getDefault().post(CameraImageAddFileEvent(uuidBean))
                    }
                } else if (null != thumbnail) {
                    // If rawData is empty and both bitmaps are null, nothing is saved.
                    val file = BitmapToFileUtils.saveFile(
                        this@CameraService,
                        thumbnail,
                        "${System.currentTimeMillis()}.jpeg"
                    )
                    if (null != file && file.exists()) {
                        val uuidBean = FileUUidBean().apply {
                            loadingIndex = 0.0
                            uploadState = UploadState.WAIT
                            event_uuid = ZheFanApplication.getInstance().taskUuid
                            this.file = file
                            photoType = PhotoType.Camera_PTP
                            id = UUID.randomUUID().toString()
                        }
                        EventBus.getDefault().post(CameraImageAddFileEvent(uuidBean))
                    }
                }
            }
        }

        override fun onPropertyChanged(property: Int, value: Int) {

        }

        override fun onPropertyStateChanged(property: Int, enabled: Boolean) {

        }

        override fun onPropertyDescChanged(property: Int, values: IntArray?) {

        }
    }

    companion object {
        /**
         * On API 26+ startForegroundService is used, which is why onStartCommand must call
         * startForeground.
         */
        fun start(context: Context) {
            val intent = Intent(context, CameraService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            // Leads to onDestroy, which shuts ptp down.
            context.stopService(Intent(context, CameraService::class.java))
        }
    }
}
