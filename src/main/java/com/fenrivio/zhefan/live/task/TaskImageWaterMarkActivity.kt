/*
 * Lets the user place image watermarks on a fixed sample background, then hands the full watermark
 * list back to the screen that opened it. The background asset is scaled to fit the screen width,
 * and any image marks (type 3) passed in are moved out of results into waterMarksResults and drawn
 * as draggable ImageMoveView children of the content layout. A new mark comes from a gallery pick:
 * the image is uploaded, and the returned token becomes its uid and the view's tag. Before preview
 * or confirm, setWaterMarkInfo turns each view's on-screen position and size into ratios of the
 * background. Confirm then merges the image marks back into results and returns them through
 * setResult and an EventBus post.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle
import com.fenrivio.ptp.util.DimenUtil
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.ImageMarksBean
import com.fenrivio.zhefan.api.request.WaterMarksResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.task.event.TaskWaterMarkEvent
import com.fenrivio.zhefan.live.task.view.ImageMarkGravityUtils
import com.fenrivio.zhefan.live.task.view.ImageMoveView
import com.fenrivio.zhefan.live.task.view.MoveViewLayout
import com.fenrivio.zhefan.utils.GlideEngine
import java.io.File
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

class TaskImageWaterMarkActivity : BaseActivity() {

    companion object {
        /**
         * The list travels as a Serializable extra under "waterMarksResults". The answer comes
         * back to the caller's onActivityResult with request code CODE.
         */
        fun start(context: Activity, waterMarksResults: ArrayList<WaterMarksResult>?) {
            val intent = Intent(context, TaskImageWaterMarkActivity::class.java)
            intent.putExtra("waterMarksResults", waterMarksResults)
            context.startActivityForResult(intent, CODE)
        }

        const val CODE = 10001
    }

    /**
     * These hold the pixel size of the decoded background before scaling. They stay 0 until the
     * Glide callback in setParentImage runs.
     */
    private var bgWidth = 0
    private var bgHeight = 0
    private var size = 0f

    /**
     * This maps bitmap pixels to layout pixels. For example, with 960px available and a 1920x1080
     * bitmap, min(960/1080, 960/1920) gives 0.5, so the drawn background is 960x540.
     */
    private var bgScale = 1f

    /**
     * This holds the caller's list. Once the background has loaded, its type-3 entries are
     * removed, so it keeps only the other entries until confirm appends the image marks again.
     */
    private var results: ArrayList<WaterMarksResult>? = null

    /**
     * These are the type-3 entries for the marks on the canvas. Each is matched to its view by
     * image uid, which is the same string as the view's tag.
     */
    private var waterMarksResults: ArrayList<WaterMarksResult> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_watermark_image)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<AppCompatImageView>(R.id.create_task_top_water_image_back).setOnClickListener { view ->
            finish()
        }
        // The extra can be absent or null, so the cast keeps the list nullable.
        val serializableExtra = intent.getSerializableExtra("waterMarksResults")
        results = serializableExtra as ArrayList<WaterMarksResult>?
        findViewById<AppCompatTextView>(R.id.create_task_top_water_image_upload).setOnClickListener { view ->
            permissions("“示例相机”申请获取您的存储权限和摄像头权限，以便获取到图片来实现水印功能")
        }
        // setWaterMarkInfo runs first so the entries hold the views' current positions before
        // anything is copied into the result.
        findViewById<Button>(R.id.create_task_top_water_image_sure).setOnClickListener { view ->
            setWaterMarkInfo()
            // results must be non-null here, because the results?.add calls below would otherwise
            // do nothing and removeNullOrText would throw on results!!.
            if (results.isNullOrEmpty()) {
                results = arrayListOf()
            }
            // With no image marks, one type-0 entry is added. With image marks, the last type-0
            // entry is removed from results before they are appended.
            if (waterMarksResults.isEmpty()) {
                val waterMarksResult = WaterMarksResult()
                waterMarksResult.type = 0
                results?.add(waterMarksResult)
            } else {
                removeNullOrText(true)
                results?.addAll(waterMarksResults)
            }
            val intent = Intent()
            intent.putExtra("waterMarksResults", results)
            setResult(RESULT_OK, intent)
            // The same list is delivered twice: once to the activity that started this screen for
            // a result, and once to any EventBus subscriber of TaskWaterMarkEvent.
            EventBus.getDefault().post(TaskWaterMarkEvent(results))
            finish()
        }
        findViewById<AppCompatTextView>(R.id.create_task_top_water_image_look).setOnClickListener { view ->
            setWaterMarkInfo()
            // The preview receives only the image marks, not the other entries in results.
            PreviewImageMarkActivity.start(this@TaskImageWaterMarkActivity, waterMarksResults)
        }
        // Loading the background starts last. Existing marks can only be drawn once it has loaded,
        // because their placement depends on bgWidth, bgHeight and bgScale.
        setParentImage()
    }

    /**
     * Before opening the picker, this drops a first entry that is not an image mark and then
     * enforces the two-image limit. The picker takes a single compressed image, excluding GIFs,
     * under request code 188, and shows the camera entry only when isHasCamera is true.
     */
    override fun onStorageListener(isHasCamera: Boolean) {
        super.onStorageListener(isHasCamera)
        if (waterMarksResults.isNotEmpty() && waterMarksResults[0].type != 3) {
            waterMarksResults.removeAt(0)
        }
        if (waterMarksResults.size >= 2) {
            toast("图片水印最多只能添加两张")
            return
        }
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setPictureStyle(pictureParameterStyle())// 动态自定义相册主题
            .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
            .isOriginalImageControl(false)
            .isPreviewImage(false)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(isHasCamera)
            .isCompress(true)
            .compressFocusAlpha(true)
            .isGif(false)
            .forResult(188)
    }

    /**
     * The loop keeps overwriting the index, so only the last matching entry is removed. true
     * targets type 0, and false targets type 1 or 2. Without a match the index stays -1 and
     * nothing changes, but results must be non-null.
     */
    private fun removeNullOrText(isRemoveNull: Boolean) {
        var nullOrText = -1
        if (isRemoveNull) {
            for ((i, result) in results!!.withIndex()) {
                if (result.type == 0) {
                    nullOrText = i
                }
            }
        } else {
            for ((i, result) in results!!.withIndex()) {
                if (result.type == 1 || result.type == 2) {
                    nullOrText = i
                }
            }
        }
        if (nullOrText >= 0 && nullOrText < results!!.size) {
            results!!.removeAt(nullOrText)
        }
    }

    private fun setParentImage() {
        // skipMemoryCache(true) makes Glide decode the asset again instead of reusing a bitmap
        // held in its memory cache.
        Glide.with(this)
            .asBitmap()
            .load("file:///android_asset/task_image_watermark_1.webp")
            .skipMemoryCache(true)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    bgWidth = resource.width
                    bgHeight = resource.height
                    // The space available is the screen width minus 20dp on each side.
                    val bgMargin = DimenUtil.getScreenWidth(this@TaskImageWaterMarkActivity) - DimenUtil.dpToPx(this@TaskImageWaterMarkActivity, (20 * 2).toFloat())
                    // Taking the smaller ratio fits the whole bitmap inside a bgMargin-by-bgMargin
                    // square while keeping its aspect ratio.
                    bgScale = (bgMargin / bgHeight).coerceAtMost(bgMargin / bgWidth)
                    val matrix = Matrix()
                    matrix.postScale(bgScale, bgScale)
                    // This makes a scaled copy of the bitmap, using filtering, so the background
                    // drawn matches the layout size set below.
                    val bigBitmap: Bitmap = Bitmap.createBitmap(resource, 0, 0, bgWidth, bgHeight, matrix, true)
                    val layoutParams: ViewGroup.LayoutParams = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getLayoutParams()
                    // The content layout is sized to the scaled bitmap, so view coordinates inside
                    // it map one to one onto the drawn background.
                    layoutParams.width = (bgWidth * bgScale).toInt()
                    layoutParams.height = (bgHeight * bgScale).toInt()
                    findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).setLayoutParams(layoutParams)
                    findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).background = BitmapDrawable(bigBitmap)

                    // post defers this work until the queued layout pass for the new size has run,
                    // so the anchor points from getTypePoint match the final layout.
                    findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).post {
                        if (!results.isNullOrEmpty()) {
                            for (watermark: WaterMarksResult in results!!) {
                                if (watermark.type == 3) {
                                    waterMarksResults.add(watermark)
                                }
                            }
                            setImageWaterMark()
                            if (waterMarksResults.isNotEmpty()) {
                                // Entries are removed by equality through a HashSet, so every copy
                                // equal to a moved mark leaves results. This prevents them being
                                // appended twice on confirm.
                                results!!.removeAll(waterMarksResults.toHashSet())
                            }
                        }
                    }
                }
            })
    }

    /**
     * 设置水印信息
     */
    private fun setWaterMarkInfo() {
        val childCount: Int = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).childCount
        // With no views on the canvas there is nothing to record, and any existing entries keep
        // their values.
        if (childCount <= 0) {
            return
        }
        for (i in 0 until childCount) {
            val childView: View = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getChildAt(i)
            val uid: String = childView.getTag().toString()
            // Every child is added by setImageWaterMark or addImageWaterMark as an ImageMoveView
            // tagged with its uid.
            val view = childView as ImageMoveView
            val type = view.scale
            val width = view.imageWidth * type
            //比例
            val scale: Float = width / bgScale / bgWidth
            val point = view.getCcPoint()
            // The centre point of the view selects an area of the layout. The view's anchor point
            // for that area and the layout's matching anchor point are then compared to measure
            // the offset.
            val sizeArea = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getSizeArea(point.x.toFloat(), point.y.toFloat())
            val typePoint = view.getTypePoint(sizeArea)
            val layoutPoint = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getTypePoint(sizeArea)
            //计算出元素与画布对应位置点的距离比。
            val dx: Float = abs(((typePoint.x - layoutPoint.x).toFloat() / bgWidth)) / bgScale
            val dy: Float = abs(((typePoint.y - layoutPoint.y).toFloat() / bgHeight)) / bgScale

            // A known uid updates its entry in place, with dissolve fixed at 100. Any view without
            // an entry gets a new type-3 entry.
            val waterMark = getWaterMark(uid)
            if (waterMark != null) {
                waterMark.image?.scale = scale
                waterMark.image?.dissolve = 100
                waterMark.image?.dy = dy
                waterMark.image?.dx = dx
                waterMark.image?.gravity = ImageMarkGravityUtils.getGravityStr(sizeArea)
            } else {
                val result = WaterMarksResult()
                result.type = 3
                val imageBean = ImageMarksBean()
                imageBean.apply {
                    this.dissolve = 100
                    this.dx = dx
                    this.dy = dy
                    this.scale = scale
                    this.gravity = ImageMarkGravityUtils.getGravityStr(sizeArea)
                    this.uid = uid
                }
                result.image = imageBean
                waterMarksResults.add(result)
            }
        }
    }

    /**
     * This is a linear scan that returns the first entry whose image uid matches, or null.
     */
    private fun getWaterMark(uid: String): WaterMarksResult? {
        if (waterMarksResults.isEmpty()) {
            return null
        }
        for (result in waterMarksResults) {
            if (result.image != null && result.image!!.uid == uid) {
                return result
            }
        }
        return null
    }

    /**
     * 加载图片
     */
    fun setImageWaterMark() {
        // This rebuilds views for the marks handed in by the caller. The close listener removes
        // both the view and its entry, so a closed mark is not written back on confirm.
        if (waterMarksResults.isEmpty()) {
            return
        }
        for (marksResult in waterMarksResults) {
            if (marksResult.type == 3 && marksResult.image != null) {
                val imageBean = marksResult.image!!
                val gravityType: Int = ImageMarkGravityUtils.getGravityType(imageBean.gravity)
                val point = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getTypePoint(gravityType)
                val imageMoveView = ImageMoveView(this)
                imageMoveView.setTag(imageBean.uid)
                imageMoveView.setMoveOnClickListener(object : ImageMoveView.OnClickListener {
                    override fun onClose(view: ImageMoveView?) {
                        findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).removeView(view)
                        if (waterMarksResults.contains(marksResult)) {
                            waterMarksResults.remove(marksResult)
                        }
                    }
                })
                findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).addView(imageMoveView)
                // The image is set after addView, so the view is already attached to the layout
                // when it is placed at the anchor point.
                imageMoveView.setImageUrl(imageBean, gravityType, point, bgWidth, bgHeight, bgScale)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for picker request 188 is handled. The compressed path is
        // preferred over realPath, and a file that does not exist is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 188 && data != null) {
            val localMedia: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (!localMedia.isNullOrEmpty()) {
                var path: String? = localMedia[0].realPath
                if (!TextUtils.isEmpty(localMedia[0].compressPath)) {
                    path = localMedia[0].compressPath
                }
                if (!path.isNullOrEmpty()) {
                    val stringFile = File(path)
                    if (stringFile.exists()) {
                        upDateImage(stringFile)
                    }
                }
            }
        }
    }

    private fun upDateImage(stringFile: File) {
        upload(stringFile)
    }

    private fun upload(path: File) {
        // retry(3) resubscribes up to three more times before the error reaches the toast.
        // bindToLifecycle ties the request to this activity's lifecycle. The token from the server
        // becomes the mark's uid.
        ApiModel.getInstance().upDataImage(4, "jpg", null, path)
            .compose(bindToLifecycle())
            .retry(3)
            .subscribe({ token ->
                dismissLoadingDialog()
                addImageWater(path, token)
            }, { throwable ->
                dismissLoadingDialog()
                toast(throwable.message)
            })
    }

    /**
     * 生成图片水印数据并添加
     */
    private fun addImageWater(path: File, uuId: String) {
        // A new mark starts at the SouthEast anchor with zero offsets. Its scale of -1 is not a
        // ratio; setWaterMarkInfo overwrites it with the measured ratio before preview or confirm.
        val result = WaterMarksResult()
        result.type = 3
        val imageBean = ImageMarksBean()
        imageBean.localPath = path.path
        imageBean.uid = uuId
        imageBean.dx = 0f
        imageBean.dy = 0f
        imageBean.scale = -1f
        imageBean.gravity = "SouthEast"
        result.image = imageBean
        addImageWaterMark(result)
    }

    /**
     * 添加可拖动的图片水印
     */
    private fun addImageWaterMark(waterMarksResult: WaterMarksResult) {
        // The entry is recorded before the view is created, so waterMarksResults counts toward the
        // two-image limit even when image is null.
        waterMarksResults.add(waterMarksResult)
        val imageBean = waterMarksResult.image
        if (imageBean != null) {
            val gravityType: Int = ImageMarkGravityUtils.getGravityType(imageBean.gravity)
            val point = findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).getTypePoint(gravityType)
            val imageMoveView = ImageMoveView(this)
            imageMoveView.tag = imageBean.uid
            findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).addView(imageMoveView)
            imageMoveView.setImageUrl(imageBean, gravityType, point, bgWidth, bgHeight, bgScale)
            imageMoveView.setMoveOnClickListener(object : ImageMoveView.OnClickListener {
                override fun onClose(view: ImageMoveView?) {
                    // Closing removes this mark's view and entry. The captured instance is used,
                    // not the view argument.
                    findViewById<MoveViewLayout>(R.id.create_task_top_water_image_content).removeView(imageMoveView)
                    if (waterMarksResults.contains(waterMarksResult)) {
                        waterMarksResults.remove(waterMarksResult)
                    }
                }
            })
        }
    }

    /**
     * This builds the picker's theme: status and title bar colours, text colours for title,
     * buttons and completion states, the back icon and the checkbox style.
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        // 相册主题
        val mPictureParameterStyle = PictureParameterStyle()
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false
        // 相册标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.bar_color)
        // 相册列表标题栏字体颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 相册返回箭头
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        // 相册右侧按钮字体选中颜色
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 相册右侧按钮字体默认颜色
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 相册列表勾选图片样式
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 相册状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(this, R.color.bar_color)
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.c_666666)
        return mPictureParameterStyle
    }
}
