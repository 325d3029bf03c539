/*
 * Drives a photo upload screen for one event: it lists that event's queued, uploading and failed
 * photos in a four-column grid and shows camera connection state and network speed. onCreate reads
 * the event id, title and avatar from the intent, builds the header and grid, starts the speed
 * timer, binds UploadImageService and starts CameraService. Once the binding completes, the
 * service's photos seed imageList and the service's callbacks update it in place. EventBus events
 * from the camera, the large-image screen and the session layer change the camera banner, delete
 * or retry items, or close the screen. Gallery picks come back through onActivityResult and are
 * handed to the service.
 */
package com.fenrivio.zhefan.upload

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.style.PictureParameterStyle
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.LiveRefreshEvent
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.dialog.PerioTimeDialog
import com.fenrivio.zhefan.select.NineSelectImageActivity
import com.fenrivio.zhefan.select.SelectBigActivity
import com.fenrivio.zhefan.select.event.DeleteFileUuidEvent
import com.fenrivio.zhefan.select.event.RetryUploadEvent
import com.fenrivio.zhefan.service.CameraService
import com.fenrivio.zhefan.service.FileUUidBean
import com.fenrivio.zhefan.service.UploadImageService
import com.fenrivio.zhefan.service.UploadState
import com.fenrivio.zhefan.service.event.CameraErrorEvent
import com.fenrivio.zhefan.service.event.CameraNoFindEvent
import com.fenrivio.zhefan.service.event.CameraStartedEvent
import com.fenrivio.zhefan.service.event.CameraStopEvent
import com.fenrivio.zhefan.utils.NetSpeed
import com.fenrivio.zhefan.utils.NetSpeedTimer
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.StringUtils

import java.io.File
import java.util.UUID
import java.util.Vector

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class   UploadActivity : BaseActivity() {

    private var taskTitleTextView: TextView? = null
    private var cameraHelp: TextView? = null
    private var photographerTextView: TextView? = null
    /**
     * Header line showing how many photos are still in imageList; it is set when the service binds
     * and after each success, error or start callback, but not on add or delete.
     */
    var numTextView: TextView? = null
    private var speedTextView: TextView? = null
    private var startTextView: TextView? = null
    private var imageAvatar: ImageView? = null
    private var cameraStatusImage: ImageView? = null
    private var cameraStatus: TextView? = null
    private var mNetSpeedTimer: NetSpeedTimer? = null
    /**
     * Event id from the intent; it filters which service items and retry events belong to this
     * screen, and gallery picks are ignored while it is null or empty.
     */
    var eventUuid: String? = null
    var avatarStr: String? = null
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onDestroy;
     * onDestroy unbinds only when it is set.
     */
    var uploadBound = false
    private var uploadImageService: UploadImageService? = null
    /**
     * Shares imageList as its data through setNewInstance, so every change to imageList must be
     * followed by notifyDataSetChanged to show up in the grid.
     */
    val uploadImageAdapter = UploadImageAdapter()
    /**
     * A Vector, newest items first; service callbacks touch it only inside runOnUiThread, so reads
     * and writes happen on the main thread.
     */
    val imageList = Vector<FileUUidBean>()
    /**
     * Created on the first tap of the more button and reused afterwards; onDestroy dismisses it if
     * it is still showing.
     */
    var popupWindow: UploadMorePopupWindow? = null

    @SuppressLint("SetTextI18n")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 101010) {
                val speed = msg.obj as String
                speedTextView?.text = "上传速度：" + speed
            }

        }
    }

    /**
     * Order matters here: initTopView must run before the title and camera status are written,
     * because those views live in the inflated header and stay null until then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        permissions("“折返摄影”申请获取您的存储权限和摄像头权限，以便获取到图片来实现图片上传功能")
        val string = intent.getStringExtra("title")
        eventUuid = intent.getStringExtra("eventUuid")
        avatarStr = intent.getStringExtra("avatarStr")
        findViewById<AppCompatImageView>(R.id.iv_upload_go_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        taskTitleTextView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        // The popup offers one action, which opens PerioTimeDialog for the current event only when
        // eventUuid is not null.
        findViewById<AppCompatImageView>(R.id.iv_upload_more).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                 if(popupWindow==null){
                     popupWindow= UploadMorePopupWindow(this@UploadActivity)
                     popupWindow?.setOnListener(object : UploadMorePopupWindow.OnListener{
                         override fun onTime() {
                             eventUuid?.let { PerioTimeDialog.newInstance(it).show(supportFragmentManager, "perioTimeDialog") }
                         }

                     })
                 }
                // Shows the popup below the more icon, aligned to its end edge, and does nothing
                // if it is already visible, so repeated taps never stack popups.
                popupWindow?.let {
                    if (!it.isShowing){
                        PopupWindowCompat.showAsDropDown(
                            it,
                             findViewById(R.id.iv_upload_more),
                            0,
                            0,
                            Gravity.END
                        )
                    }
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_camera).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                UploadCameraDialog.newInstance().show(supportFragmentManager,"uploadCameraDialog")
            }

        })
        // Reads from SD storage only when SdUtils finds a path; an empty or null path shows a
        // toast instead of opening the picker.
        findViewById<LinearLayout>(R.id.ll_sd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val path = SdUtils.getPath(this@UploadActivity)
                if(TextUtils.isEmpty(path)){
                    SingleToastUtil.showToast("找不到sd卡")
                }else{
                    NineSelectImageActivity.start(this@UploadActivity, path)
                }
            }

        })

        initTopView()
        if (!string.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_upload_title).text = string
            taskTitleTextView?.text = string
        }
        // Starts the speed timer before binding the service, so speed readings can appear even if
        // the binding has not finished yet.
        initNewWork()
        initService()
        CameraService.start(this)


        findViewById<LinearLayout>(R.id.ll_phone).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                NineSelectImageActivity.start(this@UploadActivity)
            }

        })
        // Asks the server for the event's management URL and copies it to the clipboard; the
        // loading dialog is dismissed on both success and failure, and an error shows the
        // throwable's message as a toast.
        findViewById<LinearLayout>(R.id.ll_pc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventUuid?.let {
                    showLoadingDialog()
                    ApiModel.getInstance().getManagementUrl(it)
                        .compose(bindToLifecycle())
                        .subscribe({ result ->
                            StringUtils.copyText(this@UploadActivity, result.url)
                            dismissLoadingDialog()
                            CopyUrlSuccessDialog.newInstance().show(supportFragmentManager, "copyUrlSuccessDialog")
                        }) { throwable ->
                            dismissLoadingDialog()
                            toast((throwable as Throwable).message)
                        }
                }
            }
        })

        // Registration is guarded because this block appears twice in onCreate; EventBus would
        // throw if the same subscriber registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Sets the initial banner from the camera the application already holds; after this, the
        // CameraStarted, Stop, Error and NoFind events keep the banner up to date.
        if (ZheFanApplication.getInstance().camera != null) {
            cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_51B628))
            cameraStatusImage?.visibility = View.VISIBLE
            cameraStatus?.visibility = View.VISIBLE
            cameraStatus?.text = "相机已连接，现在拍摄便可立即上传"
            findViewById<TextView>(R.id.tv_upload_tip).visibility = View.GONE
            cameraHelp?.visibility = View.GONE
        } else {
            cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_FF5448))
            cameraStatus?.visibility = View.GONE
            cameraStatusImage?.visibility = View.GONE
            cameraStatus?.text = "相机未连接"
            findViewById<TextView>(R.id.tv_upload_tip).visibility = View.GONE
            cameraHelp?.visibility = View.GONE
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Inflates the grid's header view and keeps references to its widgets, so any access to those
     * fields before this runs finds null.
     */
    private fun initTopView() {
        val headView = LayoutInflater.from(this).inflate(R.layout.view_upload_top, null)
        cameraStatus = headView.findViewById(R.id.tv_upload_camera_status)
        cameraStatusImage = headView.findViewById(R.id.iv_camera)
        cameraHelp = headView.findViewById(R.id.tv_upload_camera_help)
        photographerTextView = headView.findViewById(R.id.tv_upload_top_name)
        taskTitleTextView = headView.findViewById(R.id.tv_upload_top_title)
        numTextView = headView.findViewById(R.id.tv_upload_top_num)
        speedTextView = headView.findViewById(R.id.tv_upload_top_speed)
        startTextView = headView.findViewById(R.id.tv_upload_top_start)
        imageAvatar = headView.findViewById(R.id.iv_title_image)

        // Loads the avatar with Glide, center-cropped with rounded corners and cached on disk.
        // When there is no avatar URL, the default avatar resource is shown instead.
        if (!TextUtils.isEmpty(avatarStr) && imageAvatar != null) {
            Glide.with(this)
                .load(avatarStr)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(
                    CenterCrop(),
                    RoundedCorners(resources.getDimensionPixelOffset(R.dimen.dp_8))
                )
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(imageAvatar!!)
        } else {
            imageAvatar?.setImageResource(R.mipmap.icon_default_avatar)
        }
        val userInfo = ZheFanApplication.getInstance().userInfo
        userInfo?.let {
            photographerTextView?.text = "摄影师：${it.nickname}"
        }
        // The adapter is bound to imageList itself, not a copy, so later edits to the list change
        // what the grid shows.
        uploadImageAdapter.setHeaderView(headView)
        uploadImageAdapter.setNewInstance(imageList)
        val mRecyclerView = findViewById<RecyclerView>(R.id.rv_upload_content)
        mRecyclerView.layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_upload_content).adapter=uploadImageAdapter
        // Opens the large view for the tapped photo, but only when the reported position lies
        // between 0 and imageList.size - 1.
        uploadImageAdapter.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position <= imageList.size - 1) {
                val fileUUidBean = uploadImageAdapter.getItem(position) as FileUUidBean?
                SelectBigActivity.startToUpload(this@UploadActivity, fileUUidBean)
            }
        }

        cameraHelp?.setOnClickListener {
            WebViewActivity.start(
                this@UploadActivity,
                "帮助",
                "https://help-cdn.example/common/connect-camera-to-mobile-phone-video-tutorial.html"
            )
        }

    }

    /**
     * Closes the screen whenever any publisher posts Finish401Event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finish401Event: Finish401Event?) {
        finish()
    }

    /**
     * Shows the green connected banner, but only when the event actually carries a camera; an
     * event without one leaves the banner unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraOnStartEvent(event: CameraStartedEvent) {
        if (event.camera != null) {
            cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_51B628))
            cameraStatus?.visibility = View.VISIBLE
            cameraStatusImage?.visibility = View.VISIBLE
            cameraStatus?.text = "相机已连接，现在拍摄可立即上传"
            cameraHelp?.visibility = View.GONE
        }
    }

    /**
     * Stop, error and not-found events all run the same steps: red text colour, then the status
     * text, its icon, the help link and the tip are hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraOnStopEvent(event: CameraStopEvent) {
        cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_FF5448))
        cameraStatus?.visibility = View.GONE
        cameraStatusImage?.visibility = View.GONE
        cameraStatus?.text = "相机未连接"
        cameraHelp?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_upload_tip).visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraOnErrorEvent(event: CameraErrorEvent) {
        cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_FF5448))
        cameraStatus?.visibility = View.GONE
        cameraStatusImage?.visibility = View.GONE
        cameraStatus?.text = "相机未连接"
        cameraHelp?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_upload_tip).visibility = View.GONE
    }

    /**
     * This overload has the same name as the one above; EventBus tells the two apart by their
     * parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraOnErrorEvent(event: CameraNoFindEvent) {
        cameraStatus?.setTextColor(ContextCompat.getColor(this, R.color.c_FF5448))
        cameraStatus?.visibility = View.GONE
        cameraStatusImage?.visibility = View.GONE
        cameraStatus?.text = "相机未连接"
        cameraHelp?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_upload_tip).visibility = View.GONE
    }

    /**
     * 删除任务参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteFileUuidEvent(deleteFileUuidEvent: DeleteFileUuidEvent) {
        if (deleteFileUuidEvent.fileUUidBean != null) {
            deleteImage(deleteFileUuidEvent.fileUUidBean)
        }
    }

    /**
     * 上传失败，点击重试
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetryUploadEvent(retryUploadEvent: RetryUploadEvent?) {
        val fileUUidBean = retryUploadEvent?.fileUUidBean
        if (fileUUidBean != null) {
            if (fileUUidBean.event_uuid == eventUuid) {
                for (i in imageList.indices) {
                    if (imageList[i].id == fileUUidBean.id) {
                        imageList[i].uploadState = UploadState.WAIT
                        uploadImageAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Unbinds before super.onDestroy and unregisters from EventBus after it. LiveRefreshEvent is
     * posted last so that other subscribers can refresh once this screen has gone.
     */
    override fun onDestroy() {
        if (uploadBound) {
            unbindService(mUploadConnection)
            uploadBound = false
        }
        mNetSpeedTimer?.stopSpeedTimer()
         if(popupWindow!=null&&popupWindow?.isShowing!!) {
             popupWindow?.dismiss()
         }

        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().post(LiveRefreshEvent())
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the list stays empty until mUploadConnection
     * receives the binder.
     */
    private fun initService() {
        val uploadService = Intent(this, UploadImageService::class.java)
        bindService(uploadService, mUploadConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * First speed sample after 1000 ms, then one every 2000 ms, each delivered to mHandler;
     * onDestroy stops it.
     */
    private fun initNewWork() {
        mNetSpeedTimer = NetSpeedTimer(this, NetSpeed(), mHandler).setDelayTime(1000.toLong()).setPeriodTime(2000.toLong())
        mNetSpeedTimer?.startSpeedTimer()
    }

    /**
     * Once bound, this tells the service the current event and avatar, then rebuilds imageList
     * from the service's state and sets the callbacks that keep the list current.
     */
    private val mUploadConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val uploadImageBinder = iBinder as UploadImageService.UploadImageBind
            uploadImageService = uploadImageBinder.service
            uploadBound = true
            // Registers the progress callbacks before the list is rebuilt. They look up items by
            // id in imageList, so any callback that arrives during the rebuild simply finds no
            // match.
            initUploadServiceListener()
            if (uploadImageService != null) {
                uploadImageService!!.setTaskUuid(eventUuid, avatarStr)
                imageList.clear()
                // Both service lists are reversed, and the second is placed after the first. For
                // example, photos [a,b,c] and errors [x,y] give the list [c,b,a,y,x].
                val successList = ArrayList<FileUUidBean>()
                val failListString = ArrayList<FileUUidBean>()
                successList.addAll(uploadImageService!!.singleTaskPhotos)
                failListString.addAll(uploadImageService!!.singleTaskErrorPhotos)
                successList.reverse()

                if (failListString.isNotEmpty()) {
                    failListString.reverse()
                    successList.addAll(failListString)
                }
                imageList.addAll(successList)
                uploadImageAdapter.notifyDataSetChanged()
                if (imageList.isEmpty()) {
                    numTextView?.text = "无上传图片"
                } else {
                    numTextView?.text = "${imageList.size}张图片上传中"

                }
             // New items pushed by the service are inserted at the top, but only when their
             // event_uuid is non-empty and equals this screen's eventUuid; items from other events
             // are dropped.
             uploadImageService!!.setOnListener(object : UploadImageService.onListener{
                    override fun onAddImage(fileUUidBean: FileUUidBean?) {
                        fileUUidBean?.let {
                            if(TextUtils.isEmpty(it.event_uuid))return
                             if(it.event_uuid != eventUuid)return
                            imageList.add(0, it)
                            uploadImageAdapter.notifyDataSetChanged()
                        }
                    }
                })
            } else {
                numTextView?.text = "无上传图片"
            }
        }

        // Only clears the flag; uploadImageService keeps its old reference, and imageList keeps
        // its items.
        override fun onServiceDisconnected(arg0: ComponentName) {
            uploadBound = false
        }
    }

    /**
     * 点击删除图片是，删除任务在删除已选图片
     *
     */
    private fun deleteImage(fileUUidBean: FileUUidBean?) {
        if (fileUUidBean != null) {
            uploadImageService?.deleteImage(fileUUidBean)
            var position = -1
            for (i in imageList.indices) {
                if (imageList[i].id == fileUUidBean.id) {
                    position = i
                    break
                }
            }
            if (position >= 0 && position <= imageList.size - 1) {
                imageList.removeAt(position)
                uploadImageAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Returns early when there is no service. Each callback ignores a null bean and edits
     * imageList only inside runOnUiThread, because the service may call from other threads.
     */
    internal fun initUploadServiceListener() {
        if (uploadImageService == null) {
            return
        }
        uploadImageService!!.setListener(object : UploadImageService.UploadServiceListener {
            // A finished photo is removed from the list, so the count drops by one; once the list
            // is empty the header reads as finished.
            override fun onSuccess(fileUUidBean: FileUUidBean?) {

                if (fileUUidBean == null) return
                runOnUiThread {
                    var position = -1
                    for (i in imageList.indices) {
                        if (imageList[i]!!.id == fileUUidBean.id) {
                            position = i
                            break
                        }
                    }
                    if (position >= 0 && position <= imageList.size - 1) {
                        imageList.removeAt(position)
                    }
                    uploadImageAdapter.notifyDataSetChanged()
                    if (imageList.isEmpty()) {
                        numTextView?.text = "上传完毕"
                    } else {
                        numTextView?.text = "${imageList.size}张图片上传中"

                    }
                }

            }

            // Matches by id and by equals, and only the first matching entry changes. Percent is
            // scaled by 100, so 0.42 is stored as loadingIndex 42.0.
            override fun onUpload(fileUUidBean: FileUUidBean?, percent: Double) {
                if (fileUUidBean == null) {
                    return
                }
                runOnUiThread {
                    for (i in imageList.indices) {
                        if (imageList[i].id == fileUUidBean.id && imageList[i] == fileUUidBean) {
                            imageList[i].uploadState = UploadState.UPLOAD
                            imageList[i].loadingIndex = percent * 100
                            uploadImageAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                }

            }

            // The failed item stays in the list, marked ERROR with progress 0, so that a
            // RetryUploadEvent can set it back to WAIT; the count therefore stays the same.
            override fun onError(fileUUidBean: FileUUidBean?) {
                if (fileUUidBean == null) {
                    return
                }
                runOnUiThread {
                    for (i in imageList.indices) {
                        if (imageList[i].id == fileUUidBean.id) {
                            imageList[i].uploadState = UploadState.ERROR
                            imageList[i].loadingIndex = 0.00
                            uploadImageAdapter.notifyDataSetChanged()
                            break
                        }
                    }

                    if (imageList.isEmpty()) {
                        numTextView?.text = "上传完毕"

                    } else {
                        numTextView?.text = "${imageList.size}张图片上传中"
                    }
                }


            }

            // Marks the first item with this id as UPLOAD with progress 0 before any onUpload
            // progress arrives.
            override fun onStart(fileUUidBean: FileUUidBean?) {
                if (fileUUidBean == null) {
                    return
                }
                runOnUiThread {
                    for (i in imageList.indices) {
                        if (imageList[i].id == fileUUidBean.id) {
                            imageList[i].uploadState = UploadState.UPLOAD
                            imageList[i].loadingIndex = 0.00
                            uploadImageAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                    if (imageList.isEmpty()) {
                        numTextView?.text = "上传完毕"
                    } else {
                        numTextView?.text = "${imageList.size}张图片上传中"
                    }
                }

            }

        })
    }

    /**
     * 相册
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results from the picture selector are handled; all other request codes
        // and cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // New beans need the event id, because onAddImage and retry filtering compare
                    // against it; picks made without one are dropped.
                    if (eventUuid.isNullOrEmpty()) return
                    val list = getSelectPicture(data)
                    val fileUUidBeans = ArrayList<FileUUidBean>()
                    for (file in list) {
                        val bean = FileUUidBean()
                        bean.event_uuid = eventUuid!!
                        bean.uploadState = UploadState.WAIT
                        bean.loadingIndex = 0.0
                        bean.file = file
                        // Each pick gets a random UUID as id, which every later lookup in
                        // imageList and the service uses.
                        bean.id = UUID.randomUUID().toString()
                        fileUUidBeans.add(bean)
                    }
                    // reverse works in place, so the list is flipped, inserted at the top, then
                    // flipped back. Picks [p1,p2,p3] appear in the grid as p3,p2,p1, while the
                    // service still receives p1,p2,p3 in the order picked.
                    fileUUidBeans.reverse()
                    imageList.addAll(0, fileUUidBeans)
                    uploadImageAdapter.notifyDataSetChanged()
                    fileUUidBeans.reverse()
                    uploadImageService?.addFileUuidList(fileUUidBeans)

                }
                else -> {

                }
            }
        }
    }


    /**
     * On API 26 and above, androidQToPath is used when it is present; otherwise realPath is used.
     * The cast at the end holds because the list was created as an ArrayList.
     */
    private fun getSelectPicture(data: Intent?): ArrayList<File> {
        val images = PictureSelector.obtainMultipleResult(data)
        val fileList: MutableList<File> = ArrayList()
        for (image in images) {
            val file: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(
                    image.androidQToPath
                )
            ) {
                File(image.androidQToPath)
            } else {
                File(image.realPath)
            }
            fileList.add(file)
        }
        return fileList as ArrayList<File>
    }

    /**
     * 相册样式
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        // 相册主题
        val mPictureParameterStyle = PictureParameterStyle()
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false
        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor =
            ContextCompat.getColor(this, R.color.bar_color)
        // 标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor =
            ContextCompat.getColor(this, R.color.bar_color)
        // 相册列表勾选图标样式
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        // 相册返回箭头
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        // 标题栏字体颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(
            this,
            R.color.c_000000
        )
        // 相册右侧按钮字体颜色  禁用/可用的
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(
            this,
            R.color.c_000000
        )
        // Selected and default text share the same black, so the right button's colour does not
        // change between its disabled and enabled states.
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(
            this,
            R.color.c_000000
        )
        // 相册列表未完成色值
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(
            this,
            R.color.c_666666
        )
        // 相册列表已完成色值
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(
            this,
            R.color.c_000000
        )
        return mPictureParameterStyle
    }

    companion object {
        /**
         * These extra keys must match the ones onCreate reads. Without eventUuid, gallery picks
         * and event filtering are skipped; the title and avatar are optional.
         */
        fun  start(context: Context, eventUuid: String, title: String, avatar: String) {
            val intent = Intent(context, UploadActivity::class.java)
            intent.putExtra("eventUuid", eventUuid)
            intent.putExtra("avatarStr", avatar)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

}
