/*
 * Shows a QR card whose tip, title, number and image come from the argument keys that newInstance
 * writes and initView reads back. The edit icon passes the current content text to
 * NewQRLiveActivity's title dialog, and setTitleContent writes new text into the same view. Save
 * and share both turn layout_image into a bitmap and write it to a timestamp-named JPEG. Save then
 * toasts the path, and share hands the path to WxShareUtils. getViewSize and the view lookups all
 * use requireView, so they must run after onCreateView and before the view is destroyed.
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

import kotlin.math.min

class Qr3Fragment : Fragment(), SaveImageInterface {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        return inflater.inflate(R.layout.fragment_qr3, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

    }

    private fun initView() {
        // Checking arguments for null first keeps requireArguments from throwing. With no
        // arguments, every view keeps its layout defaults, but the edit listener below is still
        // set.
        if (null != arguments && !requireArguments().isEmpty) {
            val tvTip = requireArguments().getString("tvTip")
            val taskTitle = requireArguments().getString("taskTitle")
            val qrImage = requireArguments().getString("qrImage")
            val qrNum = requireArguments().getString("qrNum")
            // TextUtils.isEmpty is true for both null and "", so a missing key hides its view just
            // as an empty string does.
            if (TextUtils.isEmpty(qrNum)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text = "二维码编号：" + qrNum
            }
            if (TextUtils.isEmpty(taskTitle)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = taskTitle
            }
            if (TextUtils.isEmpty(tvTip)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = tvTip
            }
            // The image uses INVISIBLE rather than GONE, so an absent QR image still keeps its
            // space in the card.
            if (TextUtils.isEmpty(qrImage)) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                    View.INVISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.VISIBLE
                // The placeholder and the error drawable are the same, so a failed load looks like
                // one still in progress.
                Glide.with(this).load(qrImage)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            // In any other host activity, tapping the edit icon does nothing.
            if (activity is NewQRLiveActivity) {
                (activity as NewQRLiveActivity).showTitleDialog(
                    requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString()
                )
            }
        }
    }

    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    // Scales the image layout to fit 1782x1260 (landscape) or 1260x1782 (portrait), keeping its aspect ratio
    override fun getViewSize(): Pair<Int, Int> {
        val viewWidth: Int = requireView().findViewById<ConstraintLayout>(R.id.layout_image).width
        val viewHeight: Int = requireView().findViewById<ConstraintLayout>(R.id.layout_image).height
        // A square view takes the portrait branch. Example: a 900x600 view gives wScale 1.98 and
        // hScale 2.1, so both sides scale by 1.98 to give (1782, 1188). A view not yet laid out
        // (0x0) gives 0 times Infinity, which is NaN, and toInt turns that into (0, 0).
        return if (viewWidth > viewHeight) {
            val wScale = 1782.0 / viewWidth
            val hScale = 1260.0 / viewHeight
            Pair((viewWidth * min(wScale, hScale)).toInt(), (viewHeight * min(wScale, hScale)).toInt())
        } else {
            val wScale = 1260.0 / viewWidth
            val hScale = 1782.0 / viewHeight
            Pair((viewWidth * min(wScale, hScale)).toInt(), (viewHeight * min(wScale, hScale)).toInt())
        }
    }

    override fun saveImage() {
        // If viewConversionBitmap returns null, nothing is saved and no toast is shown.
        BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))?.let {
            BitmapToFileUtils.saveFileForResult(
                context,
                it,
                "${System.currentTimeMillis()}.jpeg"
            )
                .subscribe({ otPutFilePath ->
                    SingleToastUtil.showToast("二维码已保存在：$otPutFilePath")
                }, {
                    // Any error from writing the file ends here with a generic failure toast.
                    SingleToastUtil.showToast("保存失败")
                })
        }
    }

    override fun shareImage() {
        // Uses the same bitmap-to-file pipeline as saveImage. Only the success step differs.
        BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))?.let {
            BitmapToFileUtils.saveFileForResult(
                context,
                it,
                "${System.currentTimeMillis()}.jpeg"
            )
                .subscribe({ otPutFilePath ->
                    WxShareUtils.imageShare(context, otPutFilePath, 0)
                }, {
                    SingleToastUtil.showToast("分享失败")
                })
        }
    }

    companion object {
        /**
         * These bundle keys must match the ones initView reads. Null values are stored as they are
         * and make the matching view hidden.
         */
        fun newInstance(taskTip: String?, taskTitle: String?, qrImage: String?, qrNum: String?): Qr3Fragment {
            val qr3Fragment = Qr3Fragment()
            var bundle = Bundle()
            bundle.putString("tvTip", taskTip)
            bundle.putString("taskTitle", taskTitle)
            bundle.putString("qrImage", qrImage)
            bundle.putString("qrNum", qrNum)
            qr3Fragment.arguments = bundle
            return qr3Fragment
        }
    }
}
