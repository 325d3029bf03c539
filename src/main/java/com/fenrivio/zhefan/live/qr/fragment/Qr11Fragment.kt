/*
 * Builds a QR poster screen from five optional strings: a background image, tip, title, QR image
 * and QR number. newInstance packs them into the arguments, and initView reads them back once the
 * view exists, hiding each view whose value is null or empty. When the background bitmap arrives,
 * the poster layout is measured and scaled down to fit ApiModel.instance.height. The
 * SaveImageInterface methods draw layout_image to a bitmap and write it as a timestamped JPEG,
 * then either show the path or hand the file to WxShareUtils. setTitleContent and the edit button
 * read and write the same tv_content text that NewQRLiveActivity uses.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils

import kotlin.math.min

class Qr11Fragment : Fragment(), SaveImageInterface {
    companion object {
        /**
         * The bundle keys must match the ones initView reads, and two keys differ from the
         * parameter names: taskImage goes under "tvImage" and taskTip under "tvTip". Null values
         * are stored as they are and treated as empty later.
         */
        fun newInstance(taskImage: String?, taskTip: String?, taskTitle: String?, qrImage: String?,qrNum:String?) =
            Qr11Fragment().apply {
                arguments = Bundle().apply {
                    putString("tvImage", taskImage)
                    putString("tvTip", taskTip)
                    putString("taskTitle", taskTitle)
                    putString("qrImage", qrImage)
                    putString("qrNum", qrNum)
                }
            }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =inflater.inflate(R.layout.fragment_qr11, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView looks up views through requireView, so it has to run here, after the view has
        // been inflated.
        initView()
    }

    private fun initView() {
        arguments?.let { arg ->
            if (!arg.isEmpty) {
                val tvTip = arg.getString("tvTip")
                val taskTitle = arg.getString("taskTitle")
                val qrImage = arg.getString("qrImage")
                val qrNum = arg.getString("qrNum")
                val tvImage = arg.getString("tvImage")
                if (!TextUtils.isEmpty(tvImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility =
                        View.VISIBLE
                    // The image is loaded as a raw bitmap into a custom target, not straight into
                    // the view, so the scaling step can run after it is set. skipMemoryCache makes
                    // each load bypass Glide's memory cache.
                    Glide.with(this)
                        .asBitmap()
                        .load(tvImage)
                        .skipMemoryCache(true)
                        .into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(
                                bitmap: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                // This callback can arrive after the view is destroyed, and
                                // then does nothing.
                                val root = this@Qr11Fragment.view ?: return
                                root.findViewById<AppCompatImageView>(R.id.tv_image)
                                    .setImageBitmap(bitmap)
                                // Posting waits for the layout pass that follows setImageBitmap,
                                // so measuredHeight reflects the new image.
                                root.findViewById<AppCompatImageView>(R.id.tv_image)
                                    .post(Runnable {
                                        val viewHeightF =
                                            root.findViewById<LinearLayout>(R.id.layout_image).measuredHeight.toFloat()
                                        // Shrink the layout to fit the screen height and scroll past the space freed by the scaling
                                        if (ApiModel.instance.height < viewHeightF) {
                                            // For example, a height of 1600 and a viewHeightF of
                                            // 2000 give a scale of 0.8 and y = 2000 × 0.2 / 2 =
                                            // 200. Scaling uses the default centre pivot, which
                                            // leaves 200 px of empty band above and below the
                                            // content. Scrolling to 200 brings the scaled top to
                                            // the top of the scroll view. If the layout already
                                            // fits, nothing is scaled.
                                            val scale =
                                                ApiModel.instance.height.toFloat() / viewHeightF
                                            root.findViewById<LinearLayout>(R.id.layout_image).scaleX =
                                                scale
                                            root.findViewById<LinearLayout>(R.id.layout_image).scaleY =
                                                scale
                                            val y = viewHeightF * (1 - scale) / 2
                                            // The scroll is posted again so it runs after the
                                            // scale change has been applied.
                                            root.findViewById<NestedScrollView>(R.id.sl_view)
                                                .post(Runnable {
                                                    root.findViewById<NestedScrollView>(R.id.sl_view)
                                                        .smoothScrollTo(0, y.toInt())
                                                })

                                        }
                                    })

                            }
                        })
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility =
                        View.GONE
                }

                // The number, title and tip follow the same rule: null or empty hides the view
                // with GONE, and anything else shows it with the text.
                if (TextUtils.isEmpty(qrNum)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.VISIBLE
                    // The number is shown after a fixed label prefix.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text ="二维码编号：${qrNum}"

                }
                if (TextUtils.isEmpty(taskTitle)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = taskTitle

                }
                if (TextUtils.isEmpty(tvTip)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = tvTip

                }
                // Unlike the text views, a missing QR image uses INVISIBLE, so its space stays
                // reserved in the poster layout.
                if (TextUtils.isEmpty(qrImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.VISIBLE
                    // The same loading drawable is shown while loading and when the load fails.
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))

                }
            }
        }
        // The tap does something only when the host is NewQRLiveActivity. It passes the current
        // tv_content text to the dialog, and setTitleContent writes to that same view.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            when (val act = activity) {
                is NewQRLiveActivity -> {
                    act.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
                }
            }
        }
    }

    /**
     * requireView throws if this is called while the fragment has no view.
     */
    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text=title
    }

    // Scales the layout size so that it fits within 1782 x 1260 in its orientation
    override fun getViewSize(): Pair<Int, Int> {
        val viewWidth = requireView().findViewById<LinearLayout>(R.id.layout_image).width
        val viewHeight = requireView().findViewById<LinearLayout>(R.id.layout_image).height
        // The longer side is fitted to 1782 and the shorter side to 1260, and the smaller ratio is
        // kept so neither limit is exceeded. For example, 600 × 900 (portrait) gives min(2.1,
        // 1.98) = 1.98, which yields 1188 × 1782. The layout must already be laid out, because a
        // zero width or height makes the ratio infinite.
        val scaleParams = if (viewWidth > viewHeight) {
            min(1782 / viewWidth.toDouble(), 1260 / viewHeight.toDouble())
        } else {
            min(1260 / viewWidth.toDouble(), 1782 / viewHeight.toDouble())
        }
        // toInt truncates, so each result can fall up to one pixel short of the limit.
        val bitmapWidth = (viewWidth * scaleParams).toInt()
        val bitmapHeight = (viewHeight * scaleParams).toInt()
        return Pair(bitmapWidth, bitmapHeight)
    }

    override fun saveImage() {
        // Despite its name, this holds the whole poster layout, which is what gets drawn to the
        // bitmap.
        val viewWidth = requireView().findViewById<LinearLayout>(R.id.layout_image)
        // If viewConversionBitmap returns null, nothing is saved and no message appears. Otherwise
        // the file name is the current millisecond timestamp, and the subscriber shows the saved
        // path on success or a failure message on error.
        BitmapUtils.viewConversionBitmap(viewWidth)?.let { bitmap ->
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                "${System.currentTimeMillis()}.jpeg"
            ).subscribe({ file ->
                SingleToastUtil.showToast("二维码已保存在：$file")
            }, { SingleToastUtil.showToast("保存失败") })
        }
    }

    override fun shareImage() {
        val viewWidth = requireView().findViewById<LinearLayout>(R.id.layout_image)
        // This follows the same render-and-save path as saveImage, but on success the file goes to
        // WxShareUtils.imageShare with 0, and no path is shown. Only a failure produces a message.
        BitmapUtils.viewConversionBitmap(viewWidth)?.let { bitmap ->
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                "${System.currentTimeMillis()}.jpeg"
            ).subscribe({ file ->
                WxShareUtils.imageShare(context, file,0)
            }, { SingleToastUtil.showToast("分享失败") })
        }
    }
}
