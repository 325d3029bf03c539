/*
 * Shows a centred, content-sized dialog where the user types an identification code, which is
 * passed to the listener on submit. Blank input is refused with a toast, and the dialog stays open
 * either way.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R

/**识别码查询
 */
class FindNumDialog : DialogFragment() {
    var listener: OnListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.full_screen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_num, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val attributes = window?.attributes
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The window is centred and sized to its content, and its transparent background lets the
        // layout supply the look.
        attributes?.gravity = Gravity.CENTER
        attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = attributes
        // Tapping outside the window cancels the dialog.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_commit).setOnClickListener {
            // Returns silently if the input field is not in the layout.
            val etSnNum = view.findViewById<EditText>(R.id.et_sn_num) ?: return@setOnClickListener
            // Empty or whitespace-only input shows a toast and sends nothing.
            if (etSnNum.text.isNullOrBlank()) {
                ToastUtils.s(context, "请输入识别码")
                return@setOnClickListener
            }
            // The listener gets this dialog and the text exactly as typed, untrimmed; the dialog
            // does not close itself here.
            listener?.onSelect(this@FindNumDialog, etSnNum.text.toString())
        }
    }

    interface OnListener {
        fun onSelect(fragment: DialogFragment, numStr: String)
    }

    companion object {
        const val TAG = "FindTimeFragment"
        /**
         * Stores the event id in the arguments and sets the listener on the instance before
         * showing the dialog under TAG.
         */
        fun show(fragmentManager: FragmentManager, eventUid: String, onListener: OnListener) {
            val dialog = FindNumDialog()
            val bundle = Bundle()
            bundle.putString("eventUid", eventUid)
            dialog.arguments = bundle
            dialog.listener = onListener
            dialog.show(fragmentManager, TAG)
        }
    }
}
