/*
 * Asks the user to confirm turning a setting off, using the shared two-button message layout.
 * showDialog creates the fragment with no arguments and shows it. onViewCreated wires the buttons
 * and then overwrites the layout's title and button texts. Confirming calls dissOpen on the host
 * only when it is a TaskSpaceActivity, and either button dismisses.
 */
package com.fenrivio.zhefan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager

import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.live.task.TaskSpaceActivity

class TaskSpaceDialog : BaseDialogFragment() {

    companion object {
        /**
         * WeixinBtnDialog uses this same tag string.
         */
        const val TAG: String = "MessageBtnDialog"

        fun newInstance(): TaskSpaceDialog {
            val messageDialog = TaskSpaceDialog()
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
        // The texts are set in code and replace the layout defaults; the title warns that buyers
        // will no longer see or buy photos past the quantity limit.
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title)
            .text = "关闭后，消费者将无法看到和购买超出数量上限的照片"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes)
            .text = "确认关闭"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .text = "保持开启"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            if (activity is TaskSpaceActivity)
                (activity as TaskSpaceActivity).dissOpen()
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no).setOnClickListener {
            dismiss()
        }
    }
}
