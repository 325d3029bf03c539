/*
 * Shows a QR code card built from four optional strings passed as fragment arguments, hiding each
 * view whose string is empty, and lets the host screen edit, save or share the card. newInstance
 * packs the strings into a Bundle, and onViewCreated calls initView to read them back once the
 * view exists. The SaveImageInterface methods all dereference view with !!, so they may only run
 * while the view is alive. Saving and sharing both render layout_image to a bitmap and write it as
 * a timestamped JPEG before toasting or sharing.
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

class Qr4Fragment : Fragment(),SaveImageInterface {

    companion object {
        /**
         * The keys must match those read in initView; note the tip is stored under "tvTip". Null
         * values are stored as they are and later count as empty.
         */
        fun newInstance(taskTip: String?,taskTitle:String?,qrImage:String?,qrNum:String?): Qr4Fragment {
            val fragment = Qr4Fragment()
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
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_qr4, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        arguments?.let {
            // A bundle with no keys skips all binding and leaves the layout's defaults, but the
            // edit listener below is still set.
            if(!it.isEmpty){
                val tip = it.getString("tvTip")
                val title = it.getString("taskTitle")
                val url = it.getString("qrImage")
                val qrNum = it.getString("qrNum")
                if(TextUtils.isEmpty(qrNum))view!!.findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility=View.GONE
                else{
                    view!!.findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility=View.VISIBLE
                    view!!.findViewById<AppCompatTextView>(R.id.tv_qr_num).text="二维码编号："+qrNum
                }
                if(TextUtils.isEmpty(title))view!!.findViewById<AppCompatTextView>(R.id.tv_title).visibility=View.GONE
                else{
                    view!!.findViewById<AppCompatTextView>(R.id.tv_title).visibility=View.VISIBLE
                    view!!.findViewById<AppCompatTextView>(R.id.tv_title).text=title
                }
                if(TextUtils.isEmpty(tip))view!!.findViewById<AppCompatTextView>(R.id.tv_tip).visibility=View.GONE
                else{
                    view!!.findViewById<AppCompatTextView>(R.id.tv_tip).visibility=View.VISIBLE
                    view!!.findViewById<AppCompatTextView>(R.id.tv_tip).text=tip
                }
                // An empty image url uses INVISIBLE rather than GONE, so the QR slot keeps its
                // space while the empty text rows collapse.
                if(TextUtils.isEmpty(url))view!!.findViewById<AppCompatImageView>(R.id.iv_qr).visibility=View.INVISIBLE
                else {
                    view!!.findViewById<AppCompatImageView>(R.id.iv_qr).visibility=View.VISIBLE
                    // The request is tied to this fragment's lifecycle, and the loading image
                    // serves as both placeholder and error image.
                    Glide
                        .with(this)
                        .load(url)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(view!!.findViewById<AppCompatImageView>(R.id.iv_qr));
                }



            }
        }

        // The click passes tv_content's current text to the title dialog only when the host is
        // NewQRLiveActivity; any other host ignores it.
        view!!.findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            activity?.let { at->
                if(at is NewQRLiveActivity){
                    at.showTitleDialog(view!!.findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
                }
            }

        }
    }

    override fun setTitleContent(title: String) {
        view!!.findViewById<AppCompatTextView>(R.id.tv_content).text=title

    }

    /**
     * Computes an export size that keeps the card's aspect ratio, with its longer side fitting
     * 1782 and its shorter side fitting 1260, whichever limit binds first.
     */
    override fun getViewSize(): Pair<Int, Int> {
        val imageWidh = view!!.findViewById<ConstraintLayout>(R.id.layout_image).width
        val imageHeight = view!!.findViewById<ConstraintLayout>(R.id.layout_image).height
        var scale=0.0
        when{
            imageWidh > imageHeight->{
                // For example, 900×600 gives min(1782/900, 1260/600) = min(1.98, 2.1) = 1.98,
                // which yields 1782×1188.
                scale=(1782.0/imageWidh).coerceAtMost(1260.0/imageHeight)
            }
            else->{
                // Square views land here too: 500×500 gives min(2.52, 3.564) = 2.52, which yields
                // 1260×1260.
                scale=(1260.0/imageWidh).coerceAtMost(1782.0/imageHeight)
            }
        }
        val generateWidth=(imageWidh*scale).toInt()
        val generateHeight=(imageHeight*scale).toInt()
        return Pair(generateWidth,generateHeight)
    }

    override fun saveImage() {
        // If rendering returns null, nothing is written and no toast appears.
        val viewConversionBitmap = BitmapUtils.viewConversionBitmap(view!!.findViewById<ConstraintLayout>(R.id.layout_image))
        viewConversionBitmap?.let {
            // The millisecond timestamp gives each save its own file name, and the success value
            // shown in the toast is whatever the save reports.
            BitmapToFileUtils.saveFileForResult(context, viewConversionBitmap,"${System.currentTimeMillis()}.jpeg")
                .subscribe(
                {
                    SingleToastUtil.showToast("二维码已保存在：${it}")
                },{
                    SingleToastUtil.showToast("保存失败")
                }
            )
        }
    }

    override fun shareImage() {
        val viewConversionBitmap = BitmapUtils.viewConversionBitmap(view!!.findViewById<ConstraintLayout>(R.id.layout_image))
        viewConversionBitmap?.let {
            BitmapToFileUtils.saveFileForResult(context, viewConversionBitmap,"${System.currentTimeMillis()}.jpeg")
                .subscribe(
                    {
                        // Sharing first writes a fresh JPEG the same way saveImage does; if that
                        // write fails, the user sees a share-failed toast.
                        WxShareUtils.imageShare(context,it,0)
                    },{
                        SingleToastUtil.showToast("分享失败")
                    }
                )
        }
    }
}
