/*
 * Builds a QR poster screen from five string arguments that newInstance stores in a Bundle and
 * initView reads back under the same keys, hiding each view whose value is empty. The main image
 * is loaded as a bitmap; after layout, the poster container is shrunk to fit ApiModel's height,
 * and the scroll view is moved to its shrunken top edge. saveImage and shareImage both render the
 * same container into a bitmap and write it as a JPEG, then either show the path or pass it to
 * WxShareUtils. The edit button sends the current text of tv_content to the hosting
 * NewQRLiveActivity, and setTitleContent writes text back into that view.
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

class Qr31Fragment : Fragment(), SaveImageInterface {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied against the container.
        return inflater.inflate(R.layout.fragment_qr31, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // With no arguments, or an empty Bundle, every view keeps its layout defaults, but the
        // edit button below is still wired.
        if (arguments != null && !arguments!!.isEmpty) {
            val tvTip = arguments!!.getString("tvTip")
            val taskTitle = arguments!!.getString("taskTitle")
            val qrImage = arguments!!.getString("qrImage")
            val qrNum = arguments!!.getString("qrNum")
            val tvImage = arguments!!.getString("tvImage")
            //主图
            if (!TextUtils.isEmpty(tvImage)) {
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility = View.VISIBLE
                // The bitmap goes into a custom target instead of straight into the view, so the
                // container can be measured and scaled after the image is set; skipMemoryCache
                // stops reuse of a bitmap cached in memory.
                Glide.with(this)
                    .asBitmap()
                    .load(tvImage)
                    .skipMemoryCache(true)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The load can finish after the fragment's view is destroyed; then the
                            // result is dropped.
                            val root = this@Qr31Fragment.view ?: return
                            root.findViewById<AppCompatImageView>(R.id.tv_image).setImageBitmap(resource)
                            // Posting waits for the layout pass that follows setting the bitmap,
                            // so measuredHeight includes the new image.
                            root.findViewById<AppCompatImageView>(R.id.tv_image).post {
                                //计算view高度
                                val viewGroup = root.findViewById<LinearLayout>(R.id.layout_image)
                                val height = viewGroup.measuredHeight.toFloat()
                                // Scaling only shrinks, never enlarges. Example: available height
                                // 1000 and measured height 1250 give a scale of 0.8.
                                if (ApiModel.getInstance().height < height) {
                                    val scalePic = ApiModel.getInstance().height / height
                                    viewGroup.scaleX = scalePic
                                    viewGroup.scaleY = scalePic
                                    // Scaling happens around the view's centre, so the top edge
                                    // moves down by half the lost height: 1250 × 0.2 / 2 = 125
                                    // pixels. Scrolling by that amount brings the scaled top into
                                    // view, because the layout size itself does not change.
                                    val dy = (height * (1 - scalePic)) / 2
                                    root.findViewById<NestedScrollView>(R.id.sl_view).post {
                                        root.findViewById<NestedScrollView>(R.id.sl_view).smoothScrollTo(0, dy.toInt())
                                    }
                                }
                            }
                        }
                    })
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility = View.GONE
            }
            //二维码编号
            if (TextUtils.isEmpty(qrNum)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text = "二维码编号：$qrNum"
            }
            //标题
            if (TextUtils.isEmpty(taskTitle)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = taskTitle
            }
            //引导语
            if (TextUtils.isEmpty(tvTip)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = tvTip
            }
            //二维码图片
            if (TextUtils.isEmpty(qrImage)) {
                // INVISIBLE, unlike the GONE used for the other fields, keeps the QR slot's space
                // so the poster layout does not shift.
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.VISIBLE
                Glide.with(this)
                    .load(qrImage)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            val activity = activity
            // Clicks do nothing when the fragment is hosted by any other activity.
            if (activity != null && activity is NewQRLiveActivity) {
                val tvContent = requireView().findViewById<AppCompatTextView>(R.id.tv_content)
                activity.showTitleDialog(tvContent.text.toString())
            }
        }
    }

    override fun setTitleContent(title: String) {
        val tvContent = requireView().findViewById<AppCompatTextView>(R.id.tv_content)
        tvContent.text = title
    }

    /**
     * Returns export pixel sizes that fit a 1782 × 1260 box, long side against 1782, keeping the
     * aspect ratio. The result can be larger than the view. Example: 600 × 900 (portrait) gives
     * min(1260/600 = 2.1, 1782/900 = 1.98) = 1.98, so the size is 1188 × 1782.
     */
    override fun getViewSize(): Pair<Int, Int> {
        val viewGroup = requireView().findViewById<LinearLayout>(R.id.layout_image)
        val width = viewGroup.width.toDouble()
        val height = viewGroup.height.toDouble()
        //缩放到长边最大1782像素、短边最大1260像素
        val scale = if (width > height) {
            (1782 / width).coerceAtMost(1260 / height)
        } else {
            (1260 / width).coerceAtMost(1782 / height)
        }
        // toInt truncates, so a result can fall a pixel short of the limit.
        val resultWidth = (width * scale).toInt()
        val resultHeight = (height * scale).toInt()
        return Pair(resultWidth, resultHeight)
    }

    override fun saveImage() {
        // Captures the container as currently drawn, including any scale set in initView; nothing
        // is saved if conversion returns null.
        val imgBitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (imgBitmap != null) {
            // The file name is the current time in milliseconds. The toast on success shows the
            // path the save reports, and a failure only shows a generic toast.
            BitmapToFileUtils.saveFileForResult(
                context, imgBitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            )
                .subscribe({ path ->
                    SingleToastUtil.showToast("二维码已保存在：$path")
                }) { throwable -> SingleToastUtil.showToast("保存失败") }
        }
    }

    /**
     * Shares through the same save-to-file step as saveImage, then hands the saved path to
     * WxShareUtils.
     */
    override fun shareImage() {
        val imgBitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (imgBitmap != null) {
            BitmapToFileUtils.saveFileForResult(
                context, imgBitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            )
                .subscribe({ path ->
                    WxShareUtils.imageShare(context, path, 0)
                }) { throwable -> SingleToastUtil.showToast("分享失败") }
        }
    }

    companion object {

        /**
         * The keys here must match the getString keys in initView. A null value reads back as
         * null, and its view is then hidden.
         */
        fun newInstance(
            taskImage: String?,
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr31Fragment {
            val qr31Fragment = Qr31Fragment()
            val bundle = Bundle()
            bundle.putString("tvImage", taskImage)
            bundle.putString("tvTip", taskTip)
            bundle.putString("taskTitle", taskTitle)
            bundle.putString("qrImage", qrImage)
            bundle.putString("qrNum", qrNum)
            qr31Fragment.arguments = bundle
            return qr31Fragment
        }
    }
}
