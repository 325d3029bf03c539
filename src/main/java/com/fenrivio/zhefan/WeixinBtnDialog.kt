/*
 * Asks the user to confirm turning a feature on, reusing the same two-button layout as
 * TaskSpaceDialog. showDialog creates the fragment without arguments and shows it. onViewCreated
 * wires the buttons, then replaces the title and button texts. Confirming calls setOpen on the
 * host only when it is a TaskWeixinActivity.
 */
package com.fenrivio.zhefan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager

import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.live.task.TaskWeixinActivity

class WeixinBtnDialog : BaseDialogFragment() {

    companion object {
        const val TAG: String = "MessageBtnDialog"

        fun newInstance(): WeixinBtnDialog {
            val messageDialog = WeixinBtnDialog()
            return messageDialog
        }

        fun showDialog(fragmentManager: FragmentManager) {
            newInstance().show(fragmentManager, TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_btn, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        // The title warns that once enabled the feature cannot be turned off; the buttons read
        // confirm-open and keep-closed.
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title)
            .text = "此功能一旦打开，将不能关闭"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes)
            .text = "确认打开"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .text = "保持关闭"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes)
            .setOnClickListener {
                // With any other host activity, the confirm button only dismisses.
                if (activity is TaskWeixinActivity)
                    (activity as TaskWeixinActivity).setOpen()
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .setOnClickListener {
                dismiss()
            }
    }
}
