/*
 * Shows a tip dialog with one button and counts in shared preferences how many times its view has
 * been created. The count goes up on each onViewCreated, and the button only dismisses the dialog.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

class QrTipDialog: BaseDialogFragment() {

    companion object{
        fun newInstance(): QrTipDialog {
            return QrTipDialog()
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
        return inflater.inflate(R.layout.fragment_qr_tip,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key reads as 0, and the pre-increment stores the new total, so the first show
        // stores 1 and a stored 3 becomes 4.
        var saveNum = SharedPreferenceUtils.getInt("qrTipNum", 0)
        SharedPreferenceUtils.put("qrTipNum",(++saveNum))
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            dismiss()
        }
    }
}
