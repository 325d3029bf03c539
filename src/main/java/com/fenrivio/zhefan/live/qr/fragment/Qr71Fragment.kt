/*
 * Shows a QR poster built from five argument strings: an optional banner image, a QR number, a
 * title, a tip and a QR image, and hides each part whose value is empty. newInstance stores the
 * strings in a Bundle, and initView reads them back once the view exists. When the banner loads,
 * the image layout shrinks to fit the height held by ApiModel. The edit icon sends the current
 * tv_content text to the host NewQRLiveActivity, which can write it back through setTitleContent.
 * saveImage and shareImage render layout_image to a bitmap and write it to a timestamp-named JPEG
 * before showing a toast or sharing.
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

class Qr71Fragment : Fragment(), SaveImageInterface {
    companion object {
        
        /**
         * The Bundle keys must match the ones initView reads. A null argument is stored as null
         * and later treated like an empty string.
         */
        fun newInstance(taskImage: String?,taskTip:String?,taskTitle:String?,qrImage:String?,qrNum:String?): Qr71Fragment {
            val fragment=Qr71Fragment()
            val bundle = Bundle()
            bundle.putString("tvImage", taskImage)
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
        // Because the parent is null, the layout_* attributes on the XML root are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_qr71,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView, so it must run here, after onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        val bundle=arguments
        // With no arguments, every view keeps its layout default and only the edit click listener
        // is set up.
        if (bundle!=null&&!bundle.isEmpty){
            val tvTip=bundle.getString("tvTip")
            val taskTitle=bundle.getString("taskTitle")
            val qrImage=bundle.getString("qrImage")
            val qrNum=bundle.getString("qrNum")
            val tvImage=bundle.getString("tvImage")

            if(!TextUtils.isEmpty(tvImage)){
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility = View.VISIBLE
                // skipMemoryCache(true) makes Glide load the banner again instead of reusing a
                // bitmap from its memory cache.
                Glide.with(this)
                    .asBitmap()
                    .load(tvImage)
                    .skipMemoryCache(true)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            // The load can finish after the view is destroyed, so the callback
                            // returns early instead of touching a view that no longer exists.
                            val root = this@Qr71Fragment.view ?: return
                            root.findViewById<AppCompatImageView>(R.id.tv_image).setImageBitmap(resource)
                            // post waits for a layout pass, so measuredHeight includes the bitmap
                            // that was just set.
                            root.findViewById<AppCompatImageView>(R.id.tv_image).post {
                                // Shrink the image layout to fit the available height and scroll past the freed top space
                                val height = root.findViewById<LinearLayout>(R.id.layout_image).measuredHeight.toFloat()
                                // Scaling only happens when the layout is taller than the height
                                // held by ApiModel, and it uses the same factor on both axes to
                                // keep the aspect ratio.
                                if (ApiModel.getInstance().height < height) {
                                    val le = ApiModel.getInstance().height / height
                                    root.findViewById<LinearLayout>(R.id.layout_image).scaleX = le
                                    root.findViewById<LinearLayout>(R.id.layout_image).scaleY = le
                                    // Scaling is around the view's default centre pivot, so blank
                                    // space equal to half the lost height sits at the top. For
                                    // example, a limit of 1000 and a height of 1250 give le 0.8
                                    // and a top of 1250 × 0.2 / 2 = 125.
                                    val top = height * (1 - le) / 2
                                    root.findViewById<NestedScrollView>(R.id.sl_view).post {
                                        root.findViewById<NestedScrollView>(R.id.sl_view).smoothScrollTo(0, top.toInt())
                                    }
                                }
                            }
                        }
                    })
            }else{
                requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility = View.GONE
            }

            if(TextUtils.isEmpty(qrNum)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.VISIBLE
                // The number is shown after a fixed label prefix.
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text="二维码编号："+qrNum
            }

            if(TextUtils.isEmpty(taskTitle)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text=taskTitle
            }

            if (TextUtils.isEmpty(tvTip)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text=tvTip
            }

            if(TextUtils.isEmpty(qrImage)){
                // INVISIBLE rather than GONE keeps the QR image's space in the layout, so the rest
                // of the poster does not move.
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.INVISIBLE

            }else{
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.VISIBLE
                // The same loading drawable is used while the image loads and when it fails.
                Glide.with(this).load(qrImage).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loading).into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            val activity = activity
            if (activity != null) {
                if (activity is NewQRLiveActivity) {
                    // The click does nothing unless the host is a NewQRLiveActivity. The dialog
                    // starts with the current title text.
                    activity.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
                }
            }
        }
    }

    override fun setTitleContent(title: String) {
        // Callers must wait until the view exists, because requireView throws
        // IllegalStateException before that.
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    
    override fun getViewSize(): Pair<Int, Int> {
        // These are laid-out sizes, so they are only meaningful after layout has run.
        val width=requireView().findViewById<LinearLayout>(R.id.layout_image).width
        val height=requireView().findViewById<LinearLayout>(R.id.layout_image).height
        val maxLimitWidth = 1782
        val maxLimitHeight = 1260
        // Scale factor that fits the layout into 1782x1260, matching its orientation
        val ratio = if (width > height) {
            min(maxLimitWidth / width.toDouble(), maxLimitHeight / height.toDouble())
        } else {
            min(maxLimitHeight / width.toDouble(), maxLimitWidth / height.toDouble())
        }
        val w = (width * ratio).toInt()
        val h = (height * ratio).toInt()

        return Pair(w, h)
    }

    override fun saveImage() {
        // This captures the layout as it is now, including any scale set in initView. If the
        // bitmap is null, nothing is saved and no toast appears.
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (bitmap != null) {
            // The file name is the current time in milliseconds. On success, the emitted value is
            // shown in the toast as the saved location.
            BitmapToFileUtils.saveFileForResult(context, bitmap, "" + System.currentTimeMillis() + ".jpeg")
                .subscribe( {
                    SingleToastUtil.showToast("二维码已保存在：${it}")
                }, {
                    SingleToastUtil.showToast("保存失败")
                })
        }
    }

    override fun shareImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (bitmap != null) {
            // Sharing writes the same kind of JPEG first, then passes the emitted value to
            // WxShareUtils.imageShare. A failed save shows a toast instead of sharing.
            BitmapToFileUtils.saveFileForResult(context, bitmap, "" + System.currentTimeMillis() + ".jpeg")
                .subscribe({
                    WxShareUtils.imageShare(context, it, 0)
                }, {
                    SingleToastUtil.showToast("分享失败")
                })
        }
    }
}
