/*
 * Shows one task's details and its photos in a RecyclerView, grouping the photos by capture time.
 * On creation it builds three fixed list rows, then fetches the task detail and the first photo
 * page together. Each later page is merged into the same groups in mPhotoList, which the adapter
 * receives through addAllData. Refreshes, paging, forced finishing and picked files for upload all
 * travel over EventBus. The activity is registered in onCreate and unregistered in onDestroy.
 */
package com.fenrivio.zhefan.live

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.api.result.PhotoRefreshBean
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.TaskPhotoBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.PictureLiveDetailAdapter
import com.fenrivio.zhefan.live.bean.PictureLiveDetailItemBean
import com.fenrivio.zhefan.live.bean.PictureUploadBean
import com.fenrivio.zhefan.live.task.UpdateTaskActivity
import com.fenrivio.zhefan.select.SelectImageActivity
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos
import com.fenrivio.zhefan.service.FileUUidBean
import com.fenrivio.zhefan.service.UploadService
import com.fenrivio.zhefan.service.event.UploadEventBean
import com.fenrivio.zhefan.upload.UploadActivity
import com.fenrivio.zhefan.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class PictureLiveDetailActivity : BaseActivity() {

    /**
     * Groups of photos whose first element is the head that later photos are compared against.
     * Entries build up across pages and are emptied only by a refresh with mode 0. The select
     * button also reads it to tell whether any photo exists.
     */
    lateinit var mPhotoList: MutableList<MutableList<Photo>>

    /**
     * 任务uuid
     */
    var uuid: String = ""

    /**
     * 任务详情信息
     */
    var taskDetailBean: TaskDetailBean? = null

    /**
     * 当前获取的页数
     */
    var page = 1

    /**
     * 每页多少条图片数据
     */
    var pageSize = 50

    /**
     * 最大页数
     */
    var maxPage = 1
    /**
     * Created in initRclv. getAllData and GetRefreshMode push photo data into it through
     * addAllData.
     */
    lateinit var pictureLiveDetailAdapter: PictureLiveDetailAdapter
    lateinit var pictureParameterStyle: PictureParameterStyle

    companion object {

        /**
         * 启动任务详情
         */
        fun start(context: Context) {
            val intent = Intent(context, PictureLiveDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The init order matters. mPhotoList and the adapter from initRclv must exist before
     * getAllData, whose callback writes to both lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        setContentView(R.layout.activity_picture_live_detail)

        if (intent != null) {
            // A missing extra leaves uuid empty, and that empty value is still sent to the task
            // and photo requests.
            uuid = intent.getStringExtra("uuid") ?: ""
        }

        // The isRegistered check keeps EventBus from throwing if this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        mPhotoList = mutableListOf()

        initRclv()
        initListener()
        initPhotoAlbum()
        initPermission()
        getAllData()
        startService()
    }

    /**
     * Any Finish401Event posted on EventBus closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    private fun startService() {
        startService(Intent(this, UploadService::class.java))
    }

    /**
     * Unregistering here stops a destroyed activity from receiving refresh or 401 events.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun getAllData() {
        showLoadingDialog()
        // zip emits only after both requests emit, so the combiner sees the detail and the photo
        // page together. If either request fails, the error branch shows the message and the
        // combiner never runs.
        val zipList = Observable.zip(
            ApiModel.getInstance().getTaskDetail(uuid),
            ApiModel.getInstance().getTaskPhoto(uuid, page.toString(), pageSize),
            BiFunction<TaskDetailBean, TaskPhotoBean, Unit> { t1, t2 ->
                taskDetailBean = t1

                //根据受益人信息决定是否显示右上角编辑按钮
                if (taskDetailBean != null && ZheFanApplication.getInstance().userInfo != null && taskDetailBean!!.event.beneficiaries != null &&
                    taskDetailBean!!.event.beneficiaries.isNotEmpty()
                ) {
                    findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_update).visibility =
                        View.GONE
                    // The edit button starts out hidden and becomes visible when any type 1
                    // beneficiary's user_uuid matches the logged-in user's uuid. A null user or an
                    // empty beneficiary list keeps it hidden.
                    for (i in taskDetailBean!!.event.beneficiaries) {
                        if (i.type == 1 && i.user_uuid == ZheFanApplication.getInstance().userInfo.uuid) {
                            //当前用户为类型1的受益人时显示右上角编辑按钮
                            findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_update).visibility =
                                View.VISIBLE
                        }
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_update).visibility =
                        View.GONE
                }
                // maxPage comes from the server and limits how far GetRefreshMode can page.
                // t2.photos is grouped into mPhotoList before the adapter receives it.
                maxPage = t2.max_page
                //在线图片重新分组排序
                onlinePhotoSort(t2.photos)
                pictureLiveDetailAdapter.addAllData(t1, t2, mPhotoList)
            })
        // The loading dialog is dismissed on both success and error, so a failed request does not
        // leave it on screen.
        zipList.subscribe({
            dismissLoadingDialog()
        }, {
            toast(it.message)
            dismissLoadingDialog()
        })
    }

    /**
     * 请求权限
     */
    private fun initPermission() {
        // Storage, network and camera permissions are requested with request code 1 every time the
        // activity is created.
        PermissionChecker.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA
            ),
            1
        )
    }

    /**
     * 相册选择样式
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        val pictureParameterStyle = PictureParameterStyle()
        pictureParameterStyle.isChangeStatusBarFontColor = false
        pictureParameterStyle.pictureTitleBarBackgroundColor =
            ContextCompat.getColor(this, R.color.bar_color)
        pictureParameterStyle.pictureTitleTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        pictureParameterStyle.pictureRightSelectedTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureRightDefaultTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        pictureParameterStyle.pictureCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureStatusBarColor =
            ContextCompat.getColor(this, R.color.bar_color)
        pictureParameterStyle.pictureUnCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_666666)

        return pictureParameterStyle
    }

    private fun initPhotoAlbum() {
        pictureParameterStyle = PictureParameterStyle().apply {
            pictureContainerBackgroundColor = ContextCompat.getColor(this@PictureLiveDetailActivity, R.color.bar_color)
            pictureTitleTextColor =
                ContextCompat.getColor(this@PictureLiveDetailActivity, R.color.picture_color_black)
        }
    }

    private fun initListener() {
        //返回按钮
        findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_goBack).setOnClickListener {
            finish()
        }

        //选择照片
        findViewById<TextView>(R.id.tv_live_detail_bottom_left).setOnClickListener {
            // An empty group list blocks opening the selection screen and shows a toast instead.
            if (mPhotoList.size == 0) {
                ToastUtils.s(this, "暂无图片可选择")
                return@setOnClickListener
            }
            // Until the first detail request succeeds, taskDetailBean is null and tapping does
            // nothing.
            taskDetailBean?.let {
                SelectImageActivity.start(
                    this,
                    it.event.uuid,
                    it.event.title
                )
            }
        }

        //上传照片
        findViewById<TextView>(R.id.tv_live_detail_bottom_right).setOnClickListener {
            taskDetailBean?.let {
                UploadActivity.start(
                    this,
                    it.event.uuid,
                    it.event.title,
                    it.event.cover_image_url
                )
            }
        }

        //右上角编辑按钮
        findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_update).setOnClickListener {
            // The editor is opened with this screen's task uuid, not the event uuid from
            // taskDetailBean.
            val intent = Intent(this, UpdateTaskActivity::class.java)
            intent.putExtra("uuid", uuid)
            startActivity(intent)
        }
    }

    private fun initRclv() {
        // Head, introduce and picture rows are added in that fixed order. The adapter later fills
        // them from addAllData.
        val listData = mutableListOf<PictureLiveDetailItemBean>()
        listData.add(PictureLiveDetailItemBean(PictureLiveDetailItemBean.PICTURE_DETAIL_HEAD))
        listData.add(
            PictureLiveDetailItemBean(
                PictureLiveDetailItemBean.PICTURE_DETAIL_INTRODUCE
            )
        )
        listData.add(
            PictureLiveDetailItemBean(
                PictureLiveDetailItemBean.PICTURE_DETAIL_PICTURE
            )
        )

        pictureLiveDetailAdapter = PictureLiveDetailAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.rclv_live_detail_content).apply {
            layoutManager = linearLayoutManager
            adapter = pictureLiveDetailAdapter
        }
        pictureLiveDetailAdapter.setNewInstance(listData)
    }

    /**
     * Only a result with RESULT_OK and request code 188 is handled. The picked files are not
     * uploaded here. Each one is wrapped with this task's uuid and posted on EventBus as a single
     * UploadEventBean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    //获取选择的图片
                    val fileList = getSelectPicture(data)

                    //发送EventBus
                    val uploadEventBean = UploadEventBean()
                    val uploadFileList = arrayListOf<FileUUidBean>()

                    // Every picked file gets its own FileUUidBean, and all of them carry the same
                    // event uuid.
                    fileList.forEach {
                        val fileUUidBean = FileUUidBean()
                        fileUUidBean.event_uuid = uuid
                        fileUUidBean.file = it
                        uploadFileList.add(fileUUidBean)
                    }
                    uploadEventBean.uploadFileList = uploadFileList

                    EventBus.getDefault().post(uploadEventBean)
                }
            }
        }
    }

    /**
     * 服务器返回图片排序
     */
    private fun onlinePhotoSort(photoBeanList: MutableList<Photo>) {
        // captured_at is overwritten in place with the numeric value from TimeUtils.convertToLong,
        // kept as a string. Every later toLong call depends on this conversion.
        photoBeanList.forEach {
            it.captured_at =
                TimeUtils.convertToLong(it.captured_at, "yyyy-MM-dd HH:mm:ss").toString()
        }
        if (photoBeanList.size > 1) {
            photoBeanList.sortByDescending { it.captured_at }
        }
        // The first photo overall starts a group, and each later photo either joins an existing
        // group or opens a new one.
        photoBeanList.forEach { photoBean ->
            //还没有分组时，第一张图片单独成组
            if (mPhotoList.size == 0) {
                val list = mutableListOf<Photo>()
                list.add(photoBean)
                mPhotoList.add(list)
                return@forEach
            }
            var isNext = false
            // Groups are scanned from the first, and the photo joins the first group whose head
            // value minus the photo's value is at most 1800000. A negative difference also passes.
            // For example, a head of 5000000 accepts 4000000, a difference of 1000000, but rejects
            // 3000000, a difference of 2000000.
            for (i in 0 until mPhotoList.size) {
                val list = mPhotoList[i]
                if (list[0].captured_at.toLong() - photoBean.captured_at.toLong() <= 1800000) {
                    list.add(photoBean)
                    isNext = true
                    break
                }
            }
            // No group was close enough, so the photo becomes the head of a new group appended at
            // the end.
            if (!isNext) {
                val newList = mutableListOf<Photo>()
                newList.add(photoBean)
                mPhotoList.add(newList)
            }
        }
    }

    /**
     * 图片排序
     */
    private fun photoSort(fileList: ArrayList<File>): MutableList<MutableList<PictureUploadBean>> {
        if (fileList.size > 1) {
            fileList.sortByDescending { it.lastModified() }
        }
        val list = mutableListOf<MutableList<PictureUploadBean>>()

        fileList.forEach {
            if (list.size == 0) {
                val fileNewList = mutableListOf<PictureUploadBean>()
                fileNewList.add(PictureUploadBean(0, 0, it))
                list.add(fileNewList)
            } else {
                var isNext = false
                for (i in 0 until list.size) {
                    val listItem = list[i]
                    if (listItem[0].file.lastModified() - it.lastModified() <= 1800000) {
                        Log.e("123232321", "时间戳：${it.lastModified()}相差半小时内")
                        listItem.add(PictureUploadBean(0, 0, it))
                        isNext = true
                        break
                    }
                }
                if (!isNext) {
                    val fileNewList = mutableListOf<PictureUploadBean>()
                    fileNewList.add(PictureUploadBean(0, 0, it))
                    list.add(fileNewList)
                }
            }
        }
        return list
    }

    private fun getSelectPicture(data: Intent?): ArrayList<File> {
        // A File is made for each selected item, in the order the picker returned them.
        val selectList = PictureSelector.obtainMultipleResult(data)
        val fileList = arrayListOf<File>()
        for (i in selectList) {
            // From API 29 the androidQToPath is used instead of realPath.
            val file: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File(i.androidQToPath)
            } else {
                File(i.realPath)
            }
            fileList.add(file)
        }
        return fileList
    }

    /**
     * 刷新状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun GetRefreshMode(photoRefreshBean: PhotoRefreshBean) {
        // Mode 0 drops all groups and reloads from page 1, both the detail and the photos. Any
        // other mode loads only the next photo page and adds it to the existing groups.
        if (photoRefreshBean.refreshMode == 0) {
            mPhotoList.clear()
            page = 1
            getAllData()
        } else {
            // This works as a bound check. With page 2 and maxPage 3, page 3 is requested. After
            // that, page equals maxPage, so further load-more events do nothing until maxPage
            // grows.
            if (page < maxPage) {
                page++
                ApiModel.getInstance()
                    .getTaskPhoto(uuid, page.toString(), pageSize)
                    .subscribe({ t2 ->
                        maxPage = t2.max_page
                        onlinePhotoSort(t2.photos)
                        // If the task detail never loaded, the new page is grouped into mPhotoList
                        // but not passed to the adapter.
                        taskDetailBean?.let { pictureLiveDetailAdapter.addAllData(it, t2, mPhotoList) }
                    }, {
                        // Undoing the increment makes the next load-more request the same page
                        // again.
                        page--
                        toast(it.message)
                    })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotosEvent(deletePhotos: DeletePhotos) {
    }
}
