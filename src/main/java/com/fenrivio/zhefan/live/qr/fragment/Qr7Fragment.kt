/*
 * Renders a QR poster from fragment arguments and turns its image area into a JPEG that can be
 * saved or shared. newInstance packs four nullable strings into the arguments Bundle.
 * onViewCreated then runs initView, which shows or hides each text and image view depending on
 * whether its string is empty. The caption in tv_content goes to the host's title dialog on edit
 * clicks and is replaced through setTitleContent. getViewSize, saveImage and shareImage all read
 * layout_image through requireView, so they must only be called while the fragment's view exists.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils

class Qr7Fragment : Fragment(), SaveImageInterface {
    companion object {
        /**
         * Keys written here must match the ones initView reads, and the tip is stored under
         * "tvTip". Null arguments are stored as null and later count as empty.
         */
        fun newInstance(
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr7Fragment = Qr7Fragment().apply {
            arguments = Bundle().apply {
                putString("tvTip", taskTip)
                putString("taskTitle", taskTitle)
                putString("qrImage", qrImage)
                putString("qrNum", qrNum)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr7, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView depends on requireView(), so it runs here, after onCreateView has returned the
        // inflated view.
        initView()
    }

    private fun initView() {
        arguments?.let {
            // An empty Bundle skips every visibility change below, leaving each view as the layout
            // declares it; the edit listener is still attached.
            if (!it.isEmpty) {
                val taskTip = it.getString("tvTip")
                val taskTitle = it.getString("taskTitle")
                val qrImage = it.getString("qrImage")
                val qrNum = it.getString("qrNum")
                // TextUtils.isEmpty treats both a missing key (null) and "" as empty, and GONE
                // collapses the label's space.
                if (TextUtils.isEmpty(qrNum)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text =
                        "二维码编号：$qrNum"
                }
                if (TextUtils.isEmpty(taskTitle)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = taskTitle
                }
                if (TextUtils.isEmpty(taskTip)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = taskTip
                }
                // The QR view uses INVISIBLE rather than GONE, so its space stays reserved when
                // there is no image.
                if (TextUtils.isEmpty(qrImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.VISIBLE
                    // The same loading drawable serves as placeholder and error image, so a failed
                    // load leaves the loading picture showing.
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById(R.id.iv_qr))
                }
            }
        }
        // The current tv_content text is passed to showTitleDialog only when the host activity is
        // a NewQRLiveActivity; otherwise the click does nothing.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            val hostActivity = activity
            if (hostActivity != null) {
                if (hostActivity is NewQRLiveActivity) {
                    hostActivity.showTitleDialog(
                        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString()
                    )
                }
            }
        }
    }

    /**
     * Replaces the caption that the edit button later hands to showTitleDialog.
     */
    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    /**
     * Scales layout_image so its longer side fits 1782 and its shorter side fits 1260, keeping the
     * aspect ratio by taking the smaller factor. Example: 900x600 is landscape, factors 1.98 and
     * 2.1, scale 1.98, result 1782x1188; 600x900 gives 1188x1782. Results are truncated by toInt.
     * Before layout both sizes are 0, the portrait branch divides by zero, 0 times Infinity is
     * NaN, and the result is 0x0.
     */
    override fun getViewSize(): Pair<Int, Int> {
       
        val viewWidth = requireView().findViewById<ConstraintLayout>(R.id.layout_image).width
        val viewHeight = requireView().findViewById<ConstraintLayout>(R.id.layout_image).height
        val scale = if (viewWidth > viewHeight) {
            // 横屏
            (1782.0 / viewWidth).coerceAtMost(1260.0 / viewHeight)
        } else {
            // 竖屏
            (1260.0 / viewWidth).coerceAtMost(1782.0 / viewHeight)
        }

        val imageWidth = (viewWidth * scale).toInt()
        val imageHeight = (viewHeight * scale).toInt()
        return Pair(imageWidth, imageHeight)
    }

    override fun saveImage() { 
        // When viewConversionBitmap yields null, nothing is saved and no message is shown.
        var bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        if (bitmap != null) {
            // The file name is the current epoch milliseconds plus ".jpeg". The success value is
            // shown to the user as the saved location.
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            ).subscribe({
                SingleToastUtil.showToast("二维码已保存在：$it")
            }, {
                SingleToastUtil.showToast("保存失败")
            })
        }
    }

    override fun shareImage() {
        var bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        if (bitmap != null) {
            // Sharing reuses the save step: the saved result goes to WxShareUtils.imageShare with
            // 0 as its last argument, and a failed save shows a share-failed toast instead.
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            ).subscribe({
                WxShareUtils.imageShare(context, it ,0)
            }, {
                SingleToastUtil.showToast("分享失败")
            })
        }
    }
}
