/*
 * Shows a QR card built from four bundle strings, hiding each text field that is empty and loading
 * the QR image with Glide. As a SaveImageInterface, it lets a host set the content title, read a
 * scaled export size, and save or share a bitmap snapshot of layout_image. The edit icon passes
 * the current content text to NewQRLiveActivity.showTitleDialog. Every method here calls
 * requireView(), so it must run only while the fragment's view exists, or it throws
 * IllegalStateException.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils

import kotlinx.android.synthetic.main.fragment_qr5.view.*

class Qr5Fragment : Fragment(), SaveImageInterface {

    companion object {
        /**
         * Each key must match what initView reads; note that taskTip is stored under "tvTip". Null
         * values are stored as null, and initView hides the matching field.
         */
        fun newInstance(
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr5Fragment {
            val fragment = Qr5Fragment()
            val args = Bundle()
            args.putString("tvTip", taskTip)
            args.putString("taskTitle", taskTitle)
            args.putString("qrImage", qrImage)
            args.putString("qrNum", qrNum)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_qr5, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreateView because requireView() only succeeds after
        // onCreateView has returned.
        initView()

    }

    private fun initView() {
        arguments?.let {
            // An empty bundle leaves the layout's default visibility and text, but the edit
            // listener below is still attached.
            if (!it.isEmpty) {
                val tvTipStr = it.getString("tvTip")
                val titleTip = it.getString("taskTitle")
                val qrImageUrl = it.getString("qrImage")
                val qrNum = it.getString("qrNum")

                if (TextUtils.isEmpty(qrNum)) {
                    requireView().tv_qr_num.visibility = View.GONE
                } else {
                    requireView().tv_qr_num.visibility = View.VISIBLE
                    requireView().tv_qr_num.text = "二维码编号：$qrNum"
                }

                if (TextUtils.isEmpty(titleTip)) {
                    requireView().tv_title.visibility = View.GONE
                } else {
                    requireView().tv_title.visibility = View.VISIBLE
                    requireView().tv_title.text = titleTip
                }

                if (TextUtils.isEmpty(tvTipStr)) {
                    requireView().tv_tip.visibility = View.GONE
                } else {
                    requireView().tv_tip.visibility = View.VISIBLE
                    requireView().tv_tip.text = tvTipStr
                }

               // INVISIBLE, unlike GONE on the text fields, keeps the image's space, so the card
               // layout does not collapse.
               if (TextUtils.isEmpty(qrImageUrl)) {
                    requireView().iv_qr.visibility = View.INVISIBLE
                } else {
                    requireView().iv_qr.visibility = View.VISIBLE
                    Glide.with(this).load(qrImageUrl)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().iv_qr)
                }
            }
        }

        requireView().iv_edit.setOnClickListener {
            val activity = activity
            // Clicks do nothing unless the host activity is NewQRLiveActivity.
            if (activity != null && activity is NewQRLiveActivity) {
                val newQRLiveActivity = activity
                newQRLiveActivity.showTitleDialog(requireView().tv_content.text.toString())
            }
        }

    }

    override fun setTitleContent(title: String) {
        requireView().tv_content.text = title
    }

    // Picks the largest scale that fits the view inside 1782 x 1260 and keeps its aspect ratio.
    // For a 600 x 400 view, min(2.97, 3.15) = 2.97 gives 1782 x 1188. For 400 x 600, the sides
    // swap and the result is 1188 x 1782.
    override fun getViewSize(): Pair<Int, Int> {
        val width = requireView().layout_image.width
        val height = requireView().layout_image.height
        // Scale the image area to fit 1782 x 1260, oriented like the view
        val scale = if (width > height) {
            (1782.0 / width).coerceAtMost(1260.0 / height)
        } else {
            (1260.0 / width).coerceAtMost(1782.0 / height)
        }
        return Pair((width * scale).toInt(), (height * scale).toInt())
    }

    override fun saveImage() {
        // If the snapshot returns null, nothing is saved and no toast appears.
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().layout_image)
        if (bitmap != null) {
            // The file name is the current millisecond timestamp plus .jpeg. On success, the
            // emitted value is shown in the toast.
            BitmapToFileUtils.saveFileForResult(
                context,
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
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().layout_image)
        if (bitmap != null) {
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                "${System.currentTimeMillis()}.jpeg"
            ).subscribe({
                // Shares the saved file; a save error shows the share-failed toast.
                WxShareUtils.imageShare(context, it, 0)
            }, {
                SingleToastUtil.showToast("分享失败")
            })
        }
    }
}
