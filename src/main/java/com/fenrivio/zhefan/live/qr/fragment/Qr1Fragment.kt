/*
 * Shows a QR code card built from four optional strings passed in fragment arguments, and turns
 * that card into an image the host can save or share. newInstance packs the strings into a Bundle,
 * and once the view exists initView reads them back, hiding each text whose string is empty and
 * loading the QR image with Glide. The host drives the rest through SaveImageInterface: it sets
 * the tv_content text, asks for a scaled output size, and triggers saving or sharing of the
 * rendered layout_image. Every member looks up views through requireView, so calls are only valid
 * while the fragment's view exists.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.graphics.Bitmap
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
import io.reactivex.functions.Consumer
import kotlin.Pair

class Qr1Fragment : Fragment(), SaveImageInterface {

    companion object {
        fun newInstance(
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?
        ): Qr1Fragment {
            val fragment = Qr1Fragment()
            val bundle = Bundle()
            // The tip is stored under "tvTip", and initView must read back these exact keys or the
            // matching view stays hidden.
            bundle.putString("tvTip", taskTip)
            bundle.putString("taskTitle", taskTitle)
            bundle.putString("qrImage", qrImage)
            bundle.putString("qrNum", qrNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr1, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        arguments?.let {
            // With no arguments or an empty bundle, all four views keep whatever visibility the
            // layout gives them.
            if (!it.isEmpty) {
                val tvTip: String? = it.getString("tvTip")
                val taskTitle: String? = it.getString("taskTitle")
                val qrImage: String? = it.getString("qrImage")
                val qrNum: String? = it.getString("qrNum")
                // TextUtils.isEmpty treats null and "" the same, so a null string hides its view
                // just as an empty one does.
                if (TextUtils.isEmpty(qrNum)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text = "二维码编号：$qrNum"
                }
                if (TextUtils.isEmpty(taskTitle)){
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE

                }else{
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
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
                // INVISIBLE rather than GONE keeps the image's space in the card when no QR URL is
                // given.
                if (TextUtils.isEmpty(qrImage)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.INVISIBLE

                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.VISIBLE
                    // Glide tied to this fragment stops the load when the fragment is destroyed;
                    // the same loading image shows while loading and on failure.
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
                }
            }
        }

        // Only a NewQRLiveActivity host reacts to the edit tap; under any other activity the click
        // does nothing.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            activity?.let {
                if (it is NewQRLiveActivity) {
                    // The current title text is handed to the dialog, which lets the host fill it
                    // in as the dialog's starting value.
                    it.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
                }
            }
        }
    }

    /**
     * 设置标题内容
     */
    override fun setTitleContent(title: String) {
        // Writes the same tv_content view that the edit click reads, so the next dialog opens with
        // this title.
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    /**
     * 获取view的大小
     */
    override fun getViewSize(): Pair<Int, Int> {
        val viewWidth = requireView().findViewById<ConstraintLayout>(R.id.layout_image).width
        val viewHeight = requireView().findViewById<ConstraintLayout>(R.id.layout_image).height
        // 按长边1782、短边1260等比缩放
        val newBitmapRatio: Double
        // The longer side of the view is matched to 1782 and the shorter to 1260, taking the
        // smaller ratio so neither bound is exceeded.
        if (viewWidth > viewHeight) {
            newBitmapRatio = (1782 / viewWidth.toDouble()).coerceAtMost(1260 / viewHeight.toDouble())
        } else {
            // Example for a 600×900 portrait view: min(1260/600 = 2.1, 1782/900 = 1.98) = 1.98,
            // giving 1188×1782.
            newBitmapRatio = (1260 / viewWidth.toDouble()).coerceAtMost(1782 / viewHeight.toDouble())
        }
        return Pair(
            (viewWidth * newBitmapRatio).toInt(),
            (viewHeight.toDouble() * newBitmapRatio).toInt()
        )
    }

    /**
     * 保存图片
     */
    override fun saveImage() {
        // The card is rendered from layout_image, so only that container's contents appear in the
        // saved picture, not the edit icon outside it.
        val newBitmap: Bitmap? = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        newBitmap?.let {
            // A millisecond timestamp names the file, so saves made at different moments get
            // distinct JPEG names.
            BitmapToFileUtils.saveFileForResult(context, newBitmap, "${System.currentTimeMillis()}.jpeg")
                .subscribe(Consumer<String?> {
                    SingleToastUtil.showToast("二维码已保存在：$it")
                }, Consumer<Throwable> {
                    SingleToastUtil.showToast("保存失败")
                })
        }
    }

    /**
     * 分享图片
     */
    override fun shareImage() {
        val newBitmap: Bitmap? = BitmapUtils.viewConversionBitmap(requireView().findViewById(R.id.layout_image))
        newBitmap?.let {
            // Sharing first writes the same kind of timestamped JPEG, then passes the resulting
            // path on to the share call.
            BitmapToFileUtils.saveFileForResult(context, newBitmap, "${System.currentTimeMillis()}.jpeg")
                .subscribe(Consumer<String?> {
                    // The share call receives the saved file path from the success callback; a
                    // save error shows a share-failed toast instead.
                    WxShareUtils.imageShare(context,it,0)
                }, Consumer<Throwable> {
                    SingleToastUtil.showToast("分享失败")
                })
        }
    }
}
