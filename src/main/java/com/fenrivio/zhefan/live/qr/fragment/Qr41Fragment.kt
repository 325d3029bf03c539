/*
 * Shows a QR poster built from fragment arguments: task image, title, tip, QR number and QR image,
 * with each view hidden when its value is empty. newInstance packs the strings into a Bundle, and
 * initView reads them back once the view exists. When the task image makes layout_image taller
 * than ApiModel.instance.height, the layout is shrunk and sl_view is scrolled to the shrunk
 * content. saveImage and shareImage both turn layout_image into a bitmap and write a timestamped
 * JPEG, then either toast the path or pass it to WxShareUtils. The edit button sends tv_content's
 * text to a NewQRLiveActivity host, and setTitleContent writes a title back into it.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import kotlinx.android.synthetic.main.fragment_qr41.*

/*
    类描述:41号二维码样式
 */
class Qr41Fragment : Fragment(),SaveImageInterface {
    companion object {
        fun newInstance(
                taskImage: String?,
                taskTip: String?,
                taskTitle: String?,
                qrImage: String?,
                qrNum:String?,
        ) : Qr41Fragment {
            val fragment = Qr41Fragment()
            // The keys must match those read in initView. The task image is stored under "tvImage"
            // and the tip under "tvTip". Null values are allowed and are read back as null, which
            // hides the matching view.
            val bundle = Bundle().apply {
                putString("tvImage", taskImage)
                putString("tvTip", taskTip)
                putString("taskTitle", taskTitle)
                putString("qrImage", qrImage)
                putString("qrNum",qrNum)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        // Because the parent is null, the layout params of the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_qr41, null)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @SuppressLint("CheckResult")
    private fun initView(){
        // This must run from onViewCreated or later, because the synthetic view references need
        // the inflated view.
        arguments?.let {
            if (!it.isEmpty){
                val taskTip = it.getString("tvTip")
                val taskTitle = it.getString("taskTitle")
                val qrImage = it.getString("qrImage")
                val qrNum= it.getString("qrNum")
                val taskImage = it.getString("tvImage")
                if (!TextUtils.isEmpty(taskImage)){
                    tv_image.visibility = View.VISIBLE
                    Glide.with(this)
                            .asBitmap()
                            .load(taskImage)
                            .skipMemoryCache(true)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?,
                                ) {
                                    tv_image.setImageBitmap(resource)
                                    // post waits for a layout pass, so measuredHeight reflects the
                                    // bitmap that was just set.
                                    tv_image.post {
                                        val itemHeight = layout_image.measuredHeight.toFloat()
                                        if (ApiModel.instance.height < itemHeight){
                                            // For example, a height of 1000 and an itemHeight of
                                            // 1250 give a scale of 0.8. The scaling uses the
                                            // view's default centre pivot, which leaves an empty
                                            // band of 1250*(1-0.8)/2 = 125 at the top, and that
                                            // band is the distance scrolled past.
                                            val scale = ApiModel.instance.height/itemHeight
                                            layout_image.scaleX = scale
                                            layout_image.scaleY = scale
                                            val distance:Float = itemHeight * (1 - scale)/2
                                            sl_view.post {sl_view.smoothScrollTo(0,distance.toInt())}
                                        }
                                    }
                                }
                            })
                }else{
                    tv_image.visibility = View.GONE
                }
                if (TextUtils.isEmpty(qrNum)){
                    tv_qr_num.visibility = View.GONE
                }else{
                    tv_qr_num.visibility = View.VISIBLE
                    tv_qr_num.text = "二维码编号："+qrNum
                }
                if (TextUtils.isEmpty(taskTitle)){
                    tv_title.visibility = View.GONE
                }else{
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = taskTitle
                }
                if (TextUtils.isEmpty(taskTip)){
                    tv_tip.visibility = View.GONE
                }else{
                    tv_tip.visibility = View.VISIBLE
                    tv_tip.text = taskTip
                }
                if (TextUtils.isEmpty(qrImage)){
                    // INVISIBLE keeps the QR's space in the layout, while the other empty fields
                    // use GONE and collapse.
                    iv_qr.visibility = View.INVISIBLE
                }else{
                    iv_qr.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(qrImage)
                            .placeholder(R.mipmap.ic_loading)
                            .error(R.mipmap.ic_loading)
                            .into(iv_qr)
                }
            }
        }
        iv_edit.setOnClickListener {
            activity?.let {
                if (it is NewQRLiveActivity){
                    it.showTitleDialog(tv_content.text.toString())
                }
            }
        }
    }

    override fun setTitleContent(title: String) {
        tv_content.text = title
    }

    // Returns layout_image's size scaled by the largest factor that fits within 1782 wide by 1260
    // high for landscape, or 1260 wide by 1782 high otherwise, so a square view takes the portrait
    // branch. The factor can enlarge as well as shrink. For example, 600x900 takes
    // min(1260/600=2.1, 1782/900=1.98)=1.98, which gives 1188x1782.
    override fun getViewSize():Pair<Int,Int> {
        val width = layout_image.width
        val height = layout_image.height
        val maxHeight = 1260.0
        val maxWidth = 1782.0
        val coerceMost:Double = if (width>height){
            (maxWidth/width).coerceAtMost(maxHeight/height)
        }else{
            (maxHeight/width).coerceAtMost(maxWidth/height)
        }
        val widthResult = (width*coerceMost).toInt()
        val heightResult = (height*coerceMost).toInt()
        return Pair(widthResult,heightResult)
    }

    /*
    * 保存和分享
    * */
    @SuppressLint("CheckResult")
    override fun saveImage() {
        // When no bitmap is produced, nothing happens and no toast is shown.
        val bitmap = BitmapUtils.viewConversionBitmap(layout_image)
        if (bitmap != null) {
            // The name is the current time in milliseconds plus ".jpeg". The success value is
            // shown to the user as the saved location.
            BitmapToFileUtils.saveFileForResult(context,bitmap, System.currentTimeMillis().toString()+".jpeg")
                    .subscribe({
                        SingleToastUtil.showToast("二维码已保存在：$it")
                    },{
                        SingleToastUtil.showToast("保存失败")
                    })
        }
    }

    @SuppressLint("CheckResult")
    override fun shareImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(layout_image)
        if (bitmap != null) {
            // This writes the same kind of file as saveImage. On success, its value is passed to
            // WxShareUtils.imageShare.
            BitmapToFileUtils.saveFileForResult(context,bitmap, System.currentTimeMillis().toString()+".jpeg")
                    .subscribe({
                        WxShareUtils.imageShare(context, it, 0)
                    },{
                        SingleToastUtil.showToast("分享失败")
                    })
        }
    }
}
