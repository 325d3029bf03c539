/*
 * Displays a QR code card from four strings that newInstance stores in the arguments and initView
 * reads back, hiding each view whose value is null or empty. As a SaveImageInterface, the host can
 * set the title text, ask for an export size, or trigger a save or share. Save and share both
 * render layout_image to a bitmap and write it as a timestamped JPEG, then either toast the result
 * or pass it to WxShareUtils. Every member uses requireView, so calls only work between view
 * creation and view destruction.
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

class Qr6Fragment: Fragment(), SaveImageInterface {

    companion object {
        /**
         * Argument keys must match the ones initView reads; note that taskTip is stored under
         * "tvTip".
         */
        fun newInstance(taskTip: String?, taskTitle: String?, qrImage: String?, qrNum: String?): Qr6Fragment{
            val fragment = Qr6Fragment()
            val bundle = Bundle()
            bundle.putString("tvTip",taskTip)
            bundle.putString("taskTitle",taskTitle)
            bundle.putString("qrImage",qrImage)
            bundle.putString("qrNum", qrNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr6,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        arguments?.let {
            // An empty bundle skips all view setup, but the edit-icon listener below is still
            // attached because it sits outside this block.
            if (arguments!!.isEmpty) return@let
            val taskTip = arguments!!.getString("tvTip")
            val taskTitle = arguments!!.getString("taskTitle")
            val qrImage = arguments!!.getString("qrImage")
            val qrNum = arguments!!.getString("qrNum")

            if (TextUtils.isEmpty(qrNum)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text = "二维码编号："+qrNum
            }

            if (TextUtils.isEmpty(taskTitle)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = taskTitle
            }

            if (TextUtils.isEmpty(taskTip)){
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = taskTip
            }

            // INVISIBLE rather than GONE keeps the image's space in the layout when there is no
            // URL.
            if (TextUtils.isEmpty(qrImage)){
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.INVISIBLE
            }else{
                requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility = View.VISIBLE
                // Glide.with(this) ties the request to this fragment's lifecycle, and the loading
                // image serves as both placeholder and error image.
                Glide.with(this)
                    .load(qrImage)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))
            }
        }
        // A host that is not NewQRLiveActivity makes this click do nothing; otherwise the current
        // tv_content text is handed to its title dialog.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            (activity as? NewQRLiveActivity)?.showTitleDialog(requireView().findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
        }
    }

    override fun setTitleContent(title: String){
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    // Scales the image layout so it fits within 1782 x 1260 in its orientation
    override fun getViewSize(): Pair<Int, Int> {
        val width = requireView().findViewById<ConstraintLayout>(R.id.layout_image).width
        val height = requireView().findViewById<ConstraintLayout>(R.id.layout_image).height
        // Example: a 600x300 layout (landscape) takes min(2.97, 4.2) = 2.97 and becomes 1782x891;
        // a 300x600 layout gives 891x1782. A square layout takes the else branch.
        val  scale: Double = if (width  > height) {
            (1782.0/width).coerceAtMost(1260.0/height)
        }else
            (1260.0/width).coerceAtMost(1782.0/height)

        // An unlaid-out 0x0 view makes scale Infinity, and 0*Infinity is NaN, which toInt turns
        // into 0. With only width 0, the other ratio is picked, so the result is 0 by 1782 when
        // height is 100.
        val setWidth = (width*scale).toInt()
        val setHeight = (height*scale).toInt()

        return Pair(setWidth, setHeight)
    }

    override fun saveImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))
        // A null bitmap ends the call silently, with no toast.
        bitmap?.let {
            BitmapToFileUtils.saveFileForResult(context,it,System.currentTimeMillis().toString()+".jpeg")
                .subscribe({
                    SingleToastUtil.showToast("二维码已保存在："+it)
                },{
                    SingleToastUtil.showToast("保存失败")
                })
        }
    }

    override fun shareImage() {
        val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<ConstraintLayout>(R.id.layout_image))
        bitmap?.let {
            BitmapToFileUtils.saveFileForResult(context,it,System.currentTimeMillis().toString()+".jpeg")
                .subscribe({
                    // Here it is the value emitted by saveFileForResult, not the bitmap from the
                    // outer let.
                    WxShareUtils.imageShare(context,it,0)
                },{
                    SingleToastUtil.showToast("分享失败")
                })
        }
    }
}
