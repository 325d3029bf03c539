/*
 * Shows a QR code card whose number, title, tip and image come from the fragment arguments, and
 * exports that card as an image through SaveImageInterface. newInstance packs four strings into
 * the arguments, and onViewCreated calls initView, which reads them back and shows or hides each
 * view. The edit icon passes tv_content's text to the host NewQRLiveActivity's title dialog, and
 * setTitleContent writes into that same view. saveImage and shareImage both render layout_image to
 * a bitmap and write it to a timestamped JPEG, then either toast the path or share it.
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

class Qr2Fragment : Fragment(), SaveImageInterface {

    companion object {
        /**
         * Any of the four values may be null. taskTip is stored under the key "tvTip", which is
         * the key initView reads it back from.
         */
        fun newInstance(
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr2Fragment {
            val qr1Fragment = Qr2Fragment()
            val args = Bundle()
            args.putString("tvTip", taskTip)
            args.putString("taskTitle", taskTitle)
            args.putString("qrImage", qrImage)
            args.putString("qrNum", qrNum)
            qr1Fragment.arguments = args
            return qr1Fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr2, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView uses requireView(), which throws unless onCreateView has already returned a
        // view, so it must run here rather than earlier.
        initView()
    }

    private fun initView() {
        if (arguments != null) {
            // An empty bundle skips all content setup and leaves the layout's defaults, but the
            // edit click listener below is still attached.
            if (!arguments!!.isEmpty) {
                val tvTip = requireArguments().getString("tvTip")
                val taskTitle = requireArguments().getString("taskTitle")
                val qrImage = requireArguments().getString("qrImage")
                val qrNum = requireArguments().getString("qrNum")

                // TextUtils.isEmpty treats a missing key (null) and "" the same way, so either
                // hides the view.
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
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                        taskTitle
                }
                if (TextUtils.isEmpty(tvTip)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text =
                        tvTip
                }
                // The image uses INVISIBLE rather than GONE, so it keeps its space in the layout
                // while the text views collapse.
                if (TextUtils.isEmpty(qrImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.VISIBLE
                    // Glide is bound to this fragment's lifecycle. The loading icon serves as both
                    // the placeholder and the error image, so a failed load still shows it.
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
                }
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            val activity = this.activity
            // The type check smart-casts the host. When the fragment sits in any other activity,
            // taps do nothing.
            if (activity != null && activity is NewQRLiveActivity) {
                activity.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
            }
        }
    }

    /**
     * This writes the same view that the edit click reads, so the next dialog opens with this
     * text.
     */
    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }


    // Scales the layout size to fit 1782x1260 (landscape) or 1260x1782 (portrait)
    override fun getViewSize(): Pair<Int, Int> {
        val width: Int = requireView().findViewById<ConstraintLayout>(R.id.layout_image).width
        val height: Int = requireView().findViewById<ConstraintLayout>(R.id.layout_image).height
        // The scale is the smaller of the two axis ratios, which keeps the aspect ratio while
        // fitting the bounds. For example, 600x400 is landscape: min(1782/600=2.97, 1260/400=3.15)
        // = 2.97, which gives 1782x1188.
        val scale = if (width > height) {
            (1782.0 / width).coerceAtMost(1260.0 / height)
        } else {
            (1260.0 / width).coerceAtMost(1782.0 / height)
        }
        return Pair((width * scale).toInt(), (height * scale).toInt())
    }

    /**
     * If the view cannot be converted to a bitmap, the method returns silently without a toast.
     */
    override fun saveImage() {
        val bitmap =
            BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))
        if (bitmap != null) {
            // The millisecond timestamp gives each save its own file name.
            BitmapToFileUtils.saveFileForResult(
                this.context,
                bitmap,
                "${System.currentTimeMillis()}.jpeg"
            ).subscribe({
                SingleToastUtil.showToast("二维码已保存在：$it")
            }, {
                SingleToastUtil.showToast("保存失败")
            })
        }
    }

    override fun shareImage() {
        val bitmap =
            BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))
        if (bitmap != null) {
            BitmapToFileUtils.saveFileForResult(
                this.context,
                bitmap,
                "${System.currentTimeMillis()}.jpeg"
            ).subscribe({
                // The success value and 0 are passed unchanged to imageShare, and a failure only
                // shows a toast.
                WxShareUtils.imageShare(
                    this.context,
                    it, 0
                )
            }, {
                SingleToastUtil.showToast("分享失败")
            })
        }
    }
}
