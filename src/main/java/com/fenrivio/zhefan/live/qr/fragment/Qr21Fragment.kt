/*
 * Shows one QR task card built from the arguments that newInstance packs: an optional banner
 * image, the QR code, its number, a title and a tip. Each one is shown or hidden depending on
 * whether its string is empty. initView fills the views from onViewCreated and scales a tall
 * banner layout down to the stored screen height. Through SaveImageInterface, a host can write the
 * title text, ask for an export size, and save or share a JPEG snapshot of layout_image. Every
 * method calls requireView(), so each needs the fragment's view to exist.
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

class Qr21Fragment : Fragment(), SaveImageInterface {
    companion object {
        /**
         * Keys are fixed here and read back in initView; taskImage is stored under "tvImage". Null
         * values are stored as-is and later count as empty, so the matching view is hidden.
         */
        fun newInstance(
            taskImage: String?,
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr21Fragment {
            return Qr21Fragment().apply {
                arguments = Bundle().apply {
                    putString("tvImage", taskImage)
                    putString("tvTip", taskTip)
                    putString("taskTitle", taskTitle)
                    putString("qrImage", qrImage)
                    putString("qrNum", qrNum)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr21, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run after the view exists, because every lookup in it goes through
        // requireView(), which throws while the fragment has no view.
        initView()
    }

    private fun initView() {
        // With null or empty arguments the whole field setup is skipped, and the views keep their
        // layout defaults; the edit listener below is still attached.
        arguments?.takeIf {
            !it.isEmpty
        }?.run {
            val tip = getString("tvTip")
            val title = getString("taskTitle")
            val qrImage = getString("qrImage")
            val qrNum = getString("qrNum")
            val tvImage = getString("tvImage")

            if (!TextUtils.isEmpty(tvImage)) {
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).apply {
                    visibility = View.VISIBLE
                }
                // The bitmap is taken manually so the layout can be resized once it is shown; the
                // callback does nothing if it arrives after the view is gone.
                Glide.with(this@Qr21Fragment)
                    .asBitmap()
                    .load(tvImage)
                    .skipMemoryCache(true)//禁用内存缓存功能
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            val root = this@Qr21Fragment.view ?: return
                            root.findViewById<AppCompatImageView>(R.id.tv_image).apply {
                                setImageBitmap(resource)
                                // Posting waits for a layout pass after the new bitmap is set, so
                                // measuredHeight already includes the image's height.
                                post {
                                    val layoutImage = root.findViewById<LinearLayout>(R.id.layout_image)
                                    val originalLayoutHeight = layoutImage.measuredHeight.toFloat()
                                    // Shrink the image layout to fit the screen height and scroll to its top
                                    if (ApiModel.instance.height < originalLayoutHeight) {
                                        // Example: with a stored height of 1600 and a measured
                                        // layout of 2000, scale is 0.8 on both axes.
                                        val scale = ApiModel.instance.height.toFloat() / originalLayoutHeight
                                        root.findViewById<LinearLayout>(R.id.layout_image).apply {
                                            scaleX = scale
                                            scaleY = scale
                                        }
                                        // A View scales around its centre by default, so the
                                        // shrunken content starts (2000 × 0.2) / 2 = 200 px below
                                        // the layout's top; scrolling to y = 200 brings it into
                                        // view.
                                        val y = ((originalLayoutHeight * (1 - scale)) / 2).toInt()
                                        // Posted again so the scroll runs after the scale change
                                        // has been laid out.
                                        root.findViewById<NestedScrollView>(R.id.sl_view).post {
                                            root.findViewById<NestedScrollView>(R.id.sl_view).smoothScrollTo(0, y)
                                        }
                                    }
                                }
                            }
                        }
                    })
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).apply {
                    visibility = View.GONE
                }
            }

            if (TextUtils.isEmpty(qrNum)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).apply {
                    visibility = View.GONE
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).apply {
                    visibility = View.VISIBLE
                    // The fixed Chinese label is put in front of the number; only a non-empty
                    // qrNum reaches here.
                    text = "二维码编号：$qrNum"
                }
            }

            if (TextUtils.isEmpty(title)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).apply {
                    visibility = View.GONE
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).apply {
                    visibility = View.VISIBLE
                    text = title
                }
            }

            if (TextUtils.isEmpty(tip)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.GONE
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.VISIBLE
                    text = tip
                }
            }

            if (TextUtils.isEmpty(qrImage)) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).apply {
                    // INVISIBLE rather than GONE keeps the QR slot's space, so the card's layout
                    // does not collapse when there is no QR image.
                    visibility = View.INVISIBLE
                }
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).apply {
                    visibility = View.VISIBLE
                    // The placeholder and error image are the same, so a failed load still looks
                    // like it is loading.
                    Glide.with(this@Qr21Fragment)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById(R.id.iv_qr))
                }
            }
        }
        // The edit button is wired whether or not arguments were present. It passes the current
        // tv_content text only when the host is NewQRLiveActivity; with any other host the click
        // does nothing.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            activity?.let {
                if (it is NewQRLiveActivity) {
                    it.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
                }
            }
        }
    }

    override fun setTitleContent(title: String) {
        // tv_content is the same view the edit button reads back, so text written here is what the
        // dialog receives next.
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    override fun getViewSize(): Pair<Int, Int> {
        // The longer side is fitted to 1782 and the shorter to 1260, keeping the aspect ratio. The
        // smaller factor is used so neither side goes past its limit.
        return requireView().findViewById<LinearLayout>(R.id.layout_image).run {
            val layoutWidth = width
            val layoutHeight = height

            // Portrait example: a 900×1200 layout gives min(1260/900 = 1.4, 1782/1200 = 1.485) =
            // 1.4, so the result is (1260, 1680). The landscape case 1200×900 gives (1680, 1260).
            // Before layout both sides are 0, and the pair comes out (0, 0).
            val size = if (layoutWidth > layoutHeight) {
                (1782.0 / layoutWidth).coerceAtMost(1260.0 / layoutHeight)
            } else {
                (1260.0 / layoutWidth).coerceAtMost(1782.0 / layoutHeight)
            }
            Pair((layoutWidth * size).toInt(), (layoutHeight * size).toInt())
        }
    }

    override fun saveImage() {
        // If the snapshot returns null, nothing is saved and no toast is shown. The file name is
        // the current time in milliseconds.
        BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))?.let {
            BitmapToFileUtils.saveFileForResult(context, it,
                "${System.currentTimeMillis()}.jpeg").subscribe({ path ->
                SingleToastUtil.showToast("二维码已保存在：$path")
            }) {
                // Error branch of the subscription: any failure while writing the file shows only
                // this toast.
                SingleToastUtil.showToast("保存失败")
            }
        }
    }

    override fun shareImage() {
        // Uses the same snapshot and file-writing path as saveImage; on success, the saved path
        // goes to the share helper instead of being shown in a toast.
        BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))?.let {
            BitmapToFileUtils.saveFileForResult(context, it,
                "${System.currentTimeMillis()}.jpeg").subscribe({ path ->
                WxShareUtils.imageShare(context, path, 0)
            }) {
                // Only a failure to write the file reaches this toast; the share helper's own
                // outcome is not reported here.
                SingleToastUtil.showToast("分享失败")
            }
        }
    }
}
