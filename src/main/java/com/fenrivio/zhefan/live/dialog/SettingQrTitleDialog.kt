/*
 * Edits a title for the hosting QR live activity. newInstance stores an optional starting title in
 * the fragment arguments, initData prefills the input from it, and the Next button sends the
 * entered text back to the activity before closing.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity

class SettingQrTitleDialog : DialogFragment() {

    companion object {

        fun newInstance(title: String?): SettingQrTitleDialog {
            val settingQrTitleDialog = SettingQrTitleDialog()
            val args = Bundle()
            // A null title is left out of the Bundle, so initData finds no "title" and leaves the
            // input as the layout provides it.
            if (title != null) {
                args.putString("title", title)
            }
            settingQrTitleDialog.arguments = args
            return settingQrTitleDialog
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_qr_title, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        val arguments = arguments
        if (arguments != null) {
            val string = arguments.getString("title")
            // An empty stored title is treated like a missing one and is not written into the
            // input.
            if (!TextUtils.isEmpty(string)) {
                requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).setText(string)
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name_next).setOnClickListener {
            // Empty input sends nothing, but the dialog is dismissed in every case, including when
            // the host is not NewQRLiveActivity.
            if (!requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).text.isNullOrEmpty()){
                if (activity is NewQRLiveActivity){
                    (activity as NewQRLiveActivity).setFragmentTitle(requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).text.toString())
                }
            }
            dismiss()
        }
    }
}
