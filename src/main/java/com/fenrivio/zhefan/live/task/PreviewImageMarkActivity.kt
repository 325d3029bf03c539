/*
 * Shows a preview of watermark placement on two bundled sample photos. The caller passes a list of
 * watermark results through start. onCreate then loads each asset as a bitmap with Glide and
 * scales it to fit a square whose side is the screen width less 40 dp. It sizes one of two
 * MoveViewLayout containers to match the scaled bitmap and sets the bitmap as that container's
 * background. After that, each watermark that has an image is added to the container as an
 * ImageMoveView, placed from its gravity and switched into preview mode; the two load blocks
 * repeat these steps, each for its own asset and container.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenrivio.ptp.util.DimenUtil
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.request.WaterMarksResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.task.view.ImageMarkGravityUtils
import com.fenrivio.zhefan.live.task.view.ImageMoveView
import com.fenrivio.zhefan.live.task.view.MoveViewLayout
import qiu.niorgai.StatusBarCompat

class PreviewImageMarkActivity : BaseActivity() {

    companion object {
        /**
         * The list travels as a Serializable extra under the key "waterMarksResults", so its
         * elements must be serializable; onCreate reads it back with the same key.
         */
        fun start(context: Context, waterMarksResults: ArrayList<WaterMarksResult>) {
            val intent = Intent(context, PreviewImageMarkActivity::class.java)
            intent.putExtra("waterMarksResults", waterMarksResults)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A missing extra gives null here, and both placement loops then skip every watermark
        // through isNullOrEmpty, so only the sample photos are shown.
        val waterMarksResults = intent.getSerializableExtra("waterMarksResults") as ArrayList<WaterMarksResult>?
        val maxWidth = DimenUtil.getScreenWidth(this) - DimenUtil.dpToPx(this, 40f).toFloat()
        // Loads the first sample asset as a bitmap at the requested 200 by 200 override size,
        // bypassing Glide's memory cache, and fits it into layout_mv1.
        Glide.with(this)
            .asBitmap()
            .load("file:///android_asset/task_image_watermark_1.webp")
            .override(200, 200)
            .skipMemoryCache(true)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val srcWidth: Int = resource.width
                    val srcHeight: Int = resource.height
                    val widthScale = maxWidth / srcWidth.toFloat()
                    val heightScale = maxWidth / srcHeight.toFloat()
                    // Takes the smaller of the two ratios, so the longer side fills maxWidth and
                    // the shorter side stays inside it; for a 200 by 100 bitmap and maxWidth 1000,
                    // widthScale is 5 and heightScale is 10, so xScale is 5 and the result is 1000
                    // by 500.
                    val xScale = if (heightScale > widthScale) widthScale else heightScale
                    val matrix = Matrix()
                    matrix.setScale(xScale, xScale)
                    // Makes a scaled, filtered copy of the source through the matrix; the unscaled
                    // source size and xScale are still handed to each watermark view below.
                    val bitmap = Bitmap.createBitmap(resource, 0, 0, srcWidth, srcHeight, matrix, true)
                    val layoutParams = findViewById<MoveViewLayout>(R.id.layout_mv1).layoutParams
                    // The container is given the scaled bitmap's own size, so the background keeps
                    // the photo's proportions apart from the truncation of toInt.
                    layoutParams.width = (xScale * srcWidth).toInt()
                    layoutParams.height = (xScale * srcHeight).toInt()
                    findViewById<MoveViewLayout>(R.id.layout_mv1).layoutParams = layoutParams
                    findViewById<MoveViewLayout>(R.id.layout_mv1).setBackgroundDrawable(BitmapDrawable(bitmap))
                    // Posted to the container's message queue so placement runs after the new
                    // layoutParams have been applied, letting getTypePoint work from the resized
                    // container.
                    findViewById<MoveViewLayout>(R.id.layout_mv1).post {
                        if (!waterMarksResults.isNullOrEmpty()) {
                            for (watermark in waterMarksResults) {
                                if (watermark.image != null) {
                                    // Entries without an image are skipped; for the others the
                                    // gravity value is turned into a gravity type, and the
                                    // container supplies the anchor point for that type.
                                    val gravity = ImageMarkGravityUtils.getGravityType(watermark.image?.gravity)
                                    val typePoint = findViewById<MoveViewLayout>(R.id.layout_mv1).getTypePoint(gravity)
                                    val child = ImageMoveView(this@PreviewImageMarkActivity)
                                    child.tag = watermark.image!!.uid
                                    findViewById<MoveViewLayout>(R.id.layout_mv1).addView(child)
                                    // setImageUrl receives the anchor point together with the
                                    // unscaled source size and xScale, and setPreview then puts
                                    // the view into its preview state.
                                    child.setImageUrl(watermark.image!!, gravity, typePoint, srcWidth, srcHeight, xScale)
                                    child.setPreview()
                                }
                            }
                        }
                    }
                }
            })
        // Same steps as the block above, for the second sample asset and layout_mv2.
        Glide.with(this)
            .asBitmap()
            .load("file:///android_asset/task_image_watermark_2.webp")
            .override(200, 200)
            .skipMemoryCache(true)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val srcWidth: Int = resource.width
                    val srcHeight: Int = resource.height
                    val widthScale = maxWidth / srcWidth.toFloat()
                    val heightScale = maxWidth / srcHeight.toFloat()
                    val xScale = if (heightScale > widthScale) widthScale else heightScale
                    val matrix = Matrix()
                    matrix.setScale(xScale, xScale)
                    val bitmap = Bitmap.createBitmap(resource, 0, 0, srcWidth, srcHeight, matrix, true)
                    val layoutParams = findViewById<MoveViewLayout>(R.id.layout_mv2).layoutParams
                    layoutParams.width = (xScale * srcWidth).toInt()
                    layoutParams.height = (xScale * srcHeight).toInt()
                    findViewById<MoveViewLayout>(R.id.layout_mv2).layoutParams = layoutParams
                    findViewById<MoveViewLayout>(R.id.layout_mv2).setBackgroundDrawable(BitmapDrawable(bitmap))
                    findViewById<MoveViewLayout>(R.id.layout_mv2).post {
                        val location = IntArray(2)
                        findViewById<MoveViewLayout>(R.id.layout_mv2).getLocationOnScreen(location)
                        if (!waterMarksResults.isNullOrEmpty()) {
                            for (watermark in waterMarksResults) {
                                if (watermark.image != null) {
                                    val gravity = ImageMarkGravityUtils.getGravityType(watermark.image?.gravity)
                                    val typePoint = findViewById<MoveViewLayout>(R.id.layout_mv2).getTypePoint(gravity)
                                    val child = ImageMoveView(this@PreviewImageMarkActivity)
                                    child.tag = watermark.image!!.uid
                                    findViewById<MoveViewLayout>(R.id.layout_mv2).addView(child)
                                    child.setImageUrl(watermark.image!!, gravity, typePoint, srcWidth, srcHeight, xScale)
                                    child.setPreview()
                                }
                            }
                        }
                    }
                }
            })
    }
}
