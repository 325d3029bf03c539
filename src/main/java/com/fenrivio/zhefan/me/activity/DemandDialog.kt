/*
 * A dialog fragment that offers to save a bundled image or to close. The view is inflated in
 * onCreateView, and listeners are attached in onViewCreated once the view exists. Closing stores a
 * preference flag and dismisses, even after state is saved. Saving decodes the drawable and writes
 * it through an observable, which reports the saved path or a failure by toast.
 */
package com.fenrivio.zhefan.me.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import com.fenrivio.zhefan.utils.SingleToastUtil

class DemandDialog : DialogFragment() {


    companion object {
        private var TAG = "DemandDialog.class"

        fun getTAG(): String = TAG
        fun newInstance() = DemandDialog()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_demand_tip, container)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }


    private fun initListener() {
        view!!.findViewById<AppCompatTextView>(R.id.tv_demand_save).setOnClickListener {
            saveImage()
        }
        view!!.findViewById<AppCompatTextView>(R.id.tv_demand_close).setOnClickListener {
            // The flag is written only on close, not on save.
            SharedPreferenceUtils.put("isShowDemandDialog", true)
            dismissAllowingStateLoss()
        }
    }


    fun saveImage() {
        val decodeResource = BitmapFactory.decodeResource(resources, R.drawable.ic_demand)
        // A null bitmap means the drawable failed to decode; nothing is saved and no toast
        // appears.
        if (decodeResource != null) {
            // The file is named from the current time in milliseconds, so a time of 1234 gives
            // 1234.jpeg and saves made at different times get distinct names.
            BitmapToFileUtils.saveFileForResult(context, decodeResource, "${System.currentTimeMillis()}.jpeg").subscribe(
                { s -> SingleToastUtil.showToast("二维码已保存在：${s}") }) { e -> SingleToastUtil.showToast("保存失败") }
        }

    }
}
