/*
 * Renders a second QR poster layout from fragment arguments and exports its image area as a JPEG
 * for saving or sharing. newInstance stores four nullable strings, and initView, run from
 * onViewCreated, sets the number label and loads the QR URL into iv_image. Sizing, saving and
 * sharing follow the same steps as Qr7Fragment, reading layout_image through requireView, so
 * callers must wait until the view exists.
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
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils

class Qr8Fragment : Fragment(), SaveImageInterface {
  
    companion object {
        /**
         * Keys here must match those read in initView; null values are stored and read back as
         * null.
         */
        fun newInstance(
            taskImage: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr8Fragment = Qr8Fragment().apply {
            arguments = Bundle().apply {
                putString("taskImage", taskImage)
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
        return inflater.inflate(R.layout.fragment_qr8, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView because initView calls requireView().
        initView()
    }

    private fun initView() {
        arguments?.let {
            // An empty Bundle leaves every view in its layout-declared state.
            if (!it.isEmpty) {
                val taskImage = it.getString("taskImage")
                val taskTitle = it.getString("taskTitle")
                val qrImage = it.getString("qrImage")
                val qrNum = it.getString("qrNum")

                // Null and "" both hide the number label with GONE.
                if (TextUtils.isEmpty(qrNum)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text =
                        "二维码编号：$qrNum"
                }

                // The QR URL is loaded into iv_image. An empty value hides the view with
                // INVISIBLE, keeping its space, and a failed load keeps the loading drawable.
                if (TextUtils.isEmpty(qrImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_image).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_image).visibility =
                        View.VISIBLE
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById(R.id.iv_image))
                }
            }
        }
    }


    /**
     * Example: a 1080x1920 portrait view gives factors 1260/1080≈1.167 and 1782/1920≈0.928, so the
     * scale is 0.928 and the result is 1002x1782. A 1920x1080 landscape view gives 1782x1002.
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
        // A null bitmap skips saving silently.
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        bitmap?.let {
            BitmapToFileUtils.saveFileForResult(
                context,
                it,
                System.currentTimeMillis().toString() + ".jpeg"
            ).subscribe({
                SingleToastUtil.showToast("二维码已保存在：$it")
            }, {
                SingleToastUtil.showToast("保存失败")
            })
        }
    }

    override fun shareImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        bitmap?.let {
            // The bitmap is saved first, and the saved result is then handed to
            // WxShareUtils.imageShare; a failed save shows a share-failed toast.
            BitmapToFileUtils.saveFileForResult(
                context,
                it,
                System.currentTimeMillis().toString() + ".jpeg"
            ).subscribe({
                WxShareUtils.imageShare(context, it, 0)
            }, {
                SingleToastUtil.showToast("分享失败")
            })
        }
    }

    override fun setTitleContent(title: String) {
    }
}
