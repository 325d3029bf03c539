/*
 * Displays an event's QR image with an optional title and lets the user save or share a bitmap
 * captured from the QR layout. newInstance puts the bean and the title into the arguments only
 * when a bean is given. initData reads them back, loads the image with Glide, and dismisses when
 * no bean is found. initListener wires two buttons that share one pipeline: capture the layout to
 * a bitmap, pass it through adjustPhotoRotation with -90, and write it to a JPEG named by
 * timestamp. The save button then shows the result in a toast, and the share button hands it to
 * WxShareUtils.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.DataCreateSubEvent
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.WxShareUtils
import com.fenrivio.zhefan.weight.SquareImageView

import android.widget.LinearLayout

class QRShowDialog: BaseDialogFragment() {

    var bean: DataCreateSubEvent? = null
    var titleStr: String? = null

    companion object{
        /**
         * With a null bean no arguments are set at all, which sends initData down its dismiss
         * path.
         */
        fun newInstance(bean: DataCreateSubEvent?,title: String?): QRShowDialog {

            val args = Bundle()
            val fragment = QRShowDialog()
            if (bean != null) {
                args.putSerializable("values",bean)
                args.putSerializable("title",title)
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_show,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired before initData runs, so the buttons are set up even if initData
        // dismisses at once.
        initListener()
        initData()
    }

    private fun initData() {
        val args = arguments
        // The arguments replace the public bean field only when they hold a DataCreateSubEvent;
        // otherwise a bean assigned directly to the field is still used.
        if(args!=null && !args.isEmpty) {
            val s = args.getSerializable("values")
            titleStr = args.getString("title")
            if (s is DataCreateSubEvent) {
                bean = s
            }
        }
        if (bean != null) {
            // The placeholder and the error image are the same loading image, so a failed load
            // looks the same as a pending one.
            Glide.with(this).load(bean!!.qr_code_image_url)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(requireView().findViewById<SquareImageView>(R.id.iv_qr_show))
            if (!TextUtils.isEmpty(titleStr)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_qr_show).text = titleStr
            }
        } else {
            dismiss()
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_qr_show_save).setOnClickListener {
            // The capture covers layout_qr, not the whole dialog; a null bitmap shows the failure
            // toast.
            val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_qr))
            requireView().findViewById<LinearLayout>(R.id.root_view).invalidate()
            if(bitmap == null){
                toast("保存失败")
                return@setOnClickListener
            }
            val rotationBmp = BitmapUtils.adjustPhotoRotation(bitmap, -90)
            // A null rotated bitmap ends the click without any message.
            if(rotationBmp == null){
                return@setOnClickListener
            }
            BitmapToFileUtils.saveFileForResult(context,rotationBmp,
                System.currentTimeMillis().toString()+".jpeg")
                .subscribe({
                    toast("二维码已保存在：$it")
                },{
                    toast("保存失败")
                })
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_qr_show_share).setOnClickListener {
            val bitmap = BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_qr))
            requireView().findViewById<LinearLayout>(R.id.root_view).invalidate()
            if(bitmap == null){
                toast("保存失败")
                return@setOnClickListener
            }
            val rotationBmp = BitmapUtils.adjustPhotoRotation(bitmap, -90)
            if(rotationBmp == null){
                return@setOnClickListener
            }
            // These are the same capture and save steps as the save button; only the success
            // handler differs, passing the saved value to WxShareUtils.imageShare.
            BitmapToFileUtils.saveFileForResult(context,rotationBmp,
                System.currentTimeMillis().toString()+".jpeg")
                .subscribe({
                    WxShareUtils.imageShare(context,it,0)
                },{
                    toast("分享失败")
                })
        }
    }


}
