/*
 * Shows a dismissible confirmation dialog whose title can be replaced by a message passed in the
 * fragment arguments. The message overload of newInstance stores it in the arguments, and the
 * no-argument overload keeps the layout's own title. onViewCreated applies the message once the
 * layout exists and then wires the confirm button to dismiss the dialog.
 */
package com.fenrivio.zhefan.upload

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment

class CopyUrlSuccessDialog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_copy_url_success, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments, an empty bundle or a null or empty message all leave the default
        // title in place.
        arguments?.let {
            if (it.isEmpty) return@let
            val message = it.getString("message")
            if (!TextUtils.isEmpty(message)) {
                val textView = requireView().findViewById<AppCompatTextView>(R.id.tv_task_success_title)
                textView.text = message
            }
        }
        // Runs after the view exists, which requireView() inside initListener depends on.
        initListener()
    }

    private fun initListener() {
        val textView = requireView().findViewById<AppCompatTextView>(R.id.tv_task_success_yes)
        textView.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance(message: String): CopyUrlSuccessDialog {
            val dialog = CopyUrlSuccessDialog()
            val bundle = Bundle()
            bundle.putString("message", message)
            dialog.arguments = bundle
            return dialog
        }

        fun newInstance(): CopyUrlSuccessDialog {
            val dialog = CopyUrlSuccessDialog()
            return dialog
        }
    }
}
