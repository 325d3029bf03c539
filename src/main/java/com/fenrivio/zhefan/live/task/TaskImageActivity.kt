/*
 * Lets the user pick a task cover image and hands the result back to the caller through EventBus.
 * start packs a local path, a remote URL and an event id into the intent, and onCreate shows the
 * local file first, then the URL, then a placeholder. Tapping the image asks for permissions;
 * onStorageListener opens a single-image picker under request code 188, onActivityResult takes the
 * chosen path, and upDateImage uploads it and keeps the returned value in imageUUID. The confirm
 * button posts TaskImageEvent with imageStr and imageUUID only when imageStr is non-empty, then
 * closes the page.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureParameterStyle
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskImageEvent
import com.fenrivio.zhefan.utils.GlideEngine
import java.io.File
import kotlinx.android.synthetic.main.activity_create_task_image.*
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

/**
 * 创建任务-封面图页面
 */
class TaskImageActivity : BaseActivity() {

    /**
     * Local path of the chosen image; it wins over imageUrl when both are set and is what the
     * confirm button reports.
     */
    private var imageStr: String? = null
    private var imageUrl: String? = null
    /**
     * Result of the last successful upload on this screen; it stays null until upDateImage
     * succeeds, even when a path came in through the intent.
     */
    private var imageUUID: String? = null
    /**
     * Passed unchanged to the upload call.
     */
    private var eventUuid: String? = null

    companion object {
        fun start(context: Context, imageStr: String?, imageUrl: String?, eventUuid: String?) {
            val intent = Intent(context, TaskImageActivity::class.java)
            intent.putExtra("imageStr", imageStr)
            intent.putExtra("imageUrl", imageUrl)
            intent.putExtra("eventUuid", eventUuid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_image)

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))

        this.create_task_top_image_back.setOnClickListener {
            finish()
        }

        // The fee is divided by 100 and shown as a percent, so a cover_image value of 250 reads as
        // 2.5%; zero or less shows the free-use text instead.
        val fee = TaskModel.getFee()
        if (fee.cover_image <= 0) {
            this.create_task_top_image_tip.text = "无偿使用"
        } else {
            this.create_task_top_image_tip.text =
                "开启该工具后，平台将从销售额中收取" + (fee.cover_image.toDouble() / 100) + "%服务费"
        }

        imageStr = intent.getStringExtra("imageStr")
        imageUrl = intent.getStringExtra("imageUrl")
        eventUuid = intent.getStringExtra("eventUuid")

        // A local file beats a remote URL; Glide caches both on disk, and the loading icon also
        // serves as the error image.
        if (!TextUtils.isEmpty(imageStr)) {
            Glide.with(this)
                .load(File(imageStr!!))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(create_task_image_image)
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(create_task_image_image)
        } else {
            this.create_task_image_image.setImageResource(R.mipmap.ic_create_image)
        }

        create_task_image_image.setOnClickListener {
            permissions("“折返摄影”申请获取您的存储权限和摄像头权限，以便获取图片来实现任务封面图功能")
        }

        // Without a picked or passed-in path nothing is posted and the page just closes.
        this.create_task_image_sure.setOnClickListener {
            if (!TextUtils.isEmpty(imageStr)) {
                EventBus.getDefault().post(TaskImageEvent(imageStr, imageUUID))
            }
            finish()
        }

    }

    /**
     * The picker offers the camera only when this callback reports camera access; compression,
     * preview, original-image and GIF options are all off.
     */
    override fun onStorageListener(isHasCamera: Boolean) {
        super.onStorageListener(isHasCamera)
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setPictureStyle(pictureParameterStyle())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .isOriginalImageControl(false)
            .isPreviewImage(false)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(isHasCamera)
            .isCompress(false)
            .isGif(false)
            .forResult(188)
    }

    /**
     * 188 must match the forResult code in onStorageListener; cancelled results, null data and
     * empty selections change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    if (data != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        if (!selectList.isNullOrEmpty()) {
                            // A non-empty compressPath takes precedence over realPath; if both are
                            // empty the result is ignored.
                            var compressPath = selectList[0].realPath
                            if (!TextUtils.isEmpty(selectList[0].compressPath)) {
                                compressPath = selectList[0].compressPath
                            }
                            if (compressPath.isNullOrEmpty()) return
                            val stringFile = File(compressPath)
                            if (stringFile.exists()) {
                                // imageStr is set before the upload starts, so it holds the new
                                // path even if the upload then fails.
                                this.imageStr = compressPath

                                upDateImage(stringFile)
                            }
                        }
                    }
                }
            }
        }

    }

    private fun upDateImage(stringFile: File) {
        showLoadingDialog()
        // retry(3) resubscribes up to three more times before the error branch runs, and
        // bindToLifecycle ties the request to this activity's lifecycle.
        ApiModel.instance.upDataImage(1, "jpg", eventUuid, stringFile)
            .compose(this.bindToLifecycle())
            .retry(3)
            .subscribe({
                // The preview switches to the new file only after the upload succeeds.
                imageUUID = it
                dismissLoadingDialog()

                Glide.with(this)
                    .load(stringFile)
                    .into(create_task_image_image)
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * Builds the picker's colours and icons, matching its status and title bars to bar_color.
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        val mPictureParameterStyle = PictureParameterStyle()
        mPictureParameterStyle.isChangeStatusBarFontColor = false

        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.bar_color)
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(this, R.color.bar_color)
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.c_666666)

        return mPictureParameterStyle
    }

}
