/*
 * Shows a QR card built from five optional strings that newInstance stores as arguments. Each
 * empty value hides its view: the QR image becomes INVISIBLE and the others become GONE. Once the
 * view exists, initView fills the texts, loads both images with Glide and wires the edit icon to
 * NewQRLiveActivity's title dialog, whose text can come back through setTitleContent. The
 * layout_image container is the shared target: getViewSize scales its measured size, and saveImage
 * and shareImage render it to a bitmap, write a .jpeg file, then either toast the path or pass it
 * to WxShareUtils.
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

/**
 * Implements SaveImageInterface so outside callers can set the title text, ask for an export size
 * and trigger save or share without knowing this layout.
 */
class Qr51Fragment : Fragment(), SaveImageInterface {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr51, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here, not in onCreateView, because every step uses requireView(), which
        // throws until onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        // When the arguments are missing or empty, no field is filled and each view keeps the
        // state the layout gives it, but the edit listener below is still attached.
        arguments?.let {
            if (!it.isEmpty){
                val tvTip = it.getString("tvTip")
                val taskTitle = it.getString("taskTitle")
                val qrImage = it.getString("qrImage")
                val qrNum = it.getString("qrNum")
                val tvImage = it.getString("tvImage")

                if (!TextUtils.isEmpty(tvImage)){
                    val view =requireView().findViewById<AppCompatImageView>(R.id.tv_image)
                    view.visibility=View.VISIBLE
                    // The image is loaded as a raw Bitmap, and skipMemoryCache makes Glide neither
                    // read nor store it in its memory cache, so each bind decodes it again.
                    Glide.with(this)
                        .asBitmap()
                        .load(tvImage)
                        .skipMemoryCache(true)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // The load completes asynchronously, so the fragment's view may
                                // already be destroyed by then, and the callback quits instead of
                                // touching it.
                                val root = this@Qr51Fragment.view ?: return
                                root.findViewById<AppCompatImageView>(R.id.tv_image).setImageBitmap(resource)
                                // Posting waits for the layout pass after setImageBitmap, so
                                // measuredHeight includes the new image rather than the old size.
                                root.findViewById<AppCompatImageView>(R.id.tv_image).post {
                                    // Shrink the layout to fit the screen height and scroll past the freed top space
                                    val imageHeight = root.findViewById<LinearLayout>(R.id.layout_image).measuredHeight.toFloat()
                                    if (ApiModel.getInstance().height < imageHeight){
                                        // Worked example: with a stored height of 1600 and an
                                        // imageHeight of 2000, the scale is 0.8. A layout that
                                        // already fits is left at full scale.
                                        val scale = ApiModel.getInstance().height/ imageHeight
                                        root.findViewById<LinearLayout>(R.id.layout_image).scaleX= scale
                                        root.findViewById<LinearLayout>(R.id.layout_image).scaleY= scale
                                        // Scaling uses the view's default centre pivot, so the
                                        // shrunk content leaves equal gaps above and below. For
                                        // the example above this is 2000 × 0.2 / 2 = 200 px of
                                        // empty space at the top.
                                        val offset =imageHeight* (1-scale)/2

                                        // The scroll is posted so it runs after the scale change
                                        // has been applied, and it moves past the top gap to bring
                                        // the shrunk content into view.
                                        root.findViewById<NestedScrollView>(R.id.sl_view).post {
                                            root.findViewById<NestedScrollView>(R.id.sl_view).smoothScrollTo(0,offset.toInt())
                                        }
                                    }

                                }

                            }
                        })

                }else{
                    val view =requireView().findViewById<AppCompatImageView>(R.id.tv_image)
                    view.visibility=View.GONE
                }

                if (TextUtils.isEmpty(qrNum)){
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num)
                    view.visibility=View.GONE
                }else{
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num)
                    view.visibility=View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text="二维码编号：$qrNum"
                }

                if (TextUtils.isEmpty(taskTitle)){
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                    view.visibility=View.GONE
                }else{
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                    view.visibility=View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text=taskTitle
                }

                if (TextUtils.isEmpty(tvTip)){
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_tip)
                    view.visibility=View.GONE
                }else{
                    val view =requireView().findViewById<AppCompatTextView>(R.id.tv_tip)
                    view.visibility=View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text=tvTip
                }

                // INVISIBLE keeps the QR slot's space, so the card layout does not shift when no
                // image URL is given.
                if (TextUtils.isEmpty(qrImage)){
                    val view =requireView().findViewById<AppCompatImageView>(R.id.iv_qr)
                    view.visibility=View.INVISIBLE
                }else{
                    val view =requireView().findViewById<AppCompatImageView>(R.id.iv_qr)
                    view.visibility=View.VISIBLE
                    Glide.with(this)
                        .load(qrImage)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into((requireView().findViewById<AppCompatImageView>(R.id.iv_qr)))
                }

            }

        }
        // Passes the current tv_content text to the dialog as its starting value. Nothing happens
        // when the fragment is hosted by any other activity.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            val activity =activity
            if (activity!=null &&activity is NewQRLiveActivity){
                activity.showTitleDialog(this.requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
            }
        }
    }

    companion object {
        /**
         * Any argument may be null. initView checks each one with TextUtils.isEmpty, which treats
         * null the same as an empty string.
         */
        fun newInstance(taskImage:String?, taskTip:String?, taskTitle:String?, qrImage:String?, qrNum:String?):Qr51Fragment{
            val fragment =Qr51Fragment()
            val bundle =Bundle()
            bundle.putString("tvImage",taskImage)
            bundle.putString("tvTip",taskTip)
            bundle.putString("taskTitle",taskTitle)
            bundle.putString("qrImage",qrImage)
            bundle.putString("qrNum",qrNum)
            fragment.arguments=bundle
            return fragment
        }
    }

    /**
     * Requires the view to exist, because requireView throws before onCreateView or after the view
     * is destroyed.
     */
    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text=title
    }

    /**
     * Worked example for a portrait layout of 600 × 900: 1260/600 = 2.1 and 1782/900 = 1.98, so
     * the scale is 1.98 and the result is (1188, 1782). If the layout has not been laid out yet,
     * width or height is 0 and the division is by zero.
     */
    override fun getViewSize():Pair<Int,Int>{
        val width = requireView().findViewById<LinearLayout>(R.id.layout_image).width
        val height = requireView().findViewById<LinearLayout>(R.id.layout_image).height
        // Largest scale that keeps the layout within 1782 x 1260 in its orientation
        val scale = if (width > height) {
            (1782.toDouble() / width).coerceAtMost(1260.toDouble() / height)
        } else {
            (1260.toDouble() / width).coerceAtMost(1782.toDouble() / height)
        }
        return Pair((width * scale).toInt(), (height * scale).toInt())
    }

    /**
     * viewConversionBitmap may return null, and then nothing is saved and no toast is shown. The
     * file name comes from the current time in milliseconds.
     */
    override fun saveImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        bitmap?.let {
            BitmapToFileUtils.saveFileForResult(context, it, System.currentTimeMillis().toString() + ".jpeg")
                .subscribe(
                    { path ->
                        SingleToastUtil.showToast("二维码已保存在："+path)
                    },
                    {
                        SingleToastUtil.showToast("保存失败")
                    }
                )
        }
    }
    /**
     * Uses the same bitmap-to-file pipeline as saveImage, but on success it hands the saved path
     * to WxShareUtils.imageShare with 0 instead of showing the path. Only a failure shows a toast.
     */
    override fun shareImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        bitmap?.let {
            BitmapToFileUtils.saveFileForResult(context, it, System.currentTimeMillis().toString() + ".jpeg")
                .subscribe(
                    { path ->
                        WxShareUtils.imageShare(context,path,0)
                    },
                    {
                        SingleToastUtil.showToast("分享失败")
                    }
                )
        }
    }
}
