/*
 * Shows a one-button dialog whose title text comes from a string passed in at creation. The
 * companion builds the fragment with that string in its arguments Bundle and shows it under TAG.
 * onViewCreated later reads the string back and writes it into the title view, and the single
 * button only dismisses.
 */
package com.fenrivio.zhefan

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager

import com.fenrivio.zhefan.base.BaseDialogFragment

class MessageDialog : BaseDialogFragment() {

    companion object {
        const val TAG: String = "MessageDialog"

        /**
         * The message goes into arguments rather than a field, so the framework restores it if the
         * fragment is recreated.
         */
        fun newInstance(message: String): MessageDialog {
            val bundle = Bundle()
            bundle.putString("message", message)
            val messageDialog = MessageDialog()
            messageDialog.arguments = bundle
            return messageDialog
        }

        fun showDialog(message: String, fragmentManager: FragmentManager) {
            newInstance(message).show(fragmentManager, TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        // With no arguments or an empty message, the title keeps the layout's own text.
        if (arguments != null && !arguments!!.isEmpty) {
            val message = arguments!!.getString("message")
            if (!TextUtils.isEmpty(message)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title)
                    .text = message
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            dismiss()
        }
    }
}
