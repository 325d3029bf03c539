/*
 * A bare yes/no confirmation for deleting a sub-event. It takes no arguments and loads no data.
 * onViewCreated only wires the two buttons: yes asks a SubPictureDetail2Activity host to delete
 * the sub-event and then closes, while no just closes.
 */
package com.fenrivio.zhefan.live.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.BaseUserResult
import com.fenrivio.zhefan.live.SubPictureDetail2Activity

class DeleteSubEventDialog : DialogFragment() {
    var photographerResult: BaseUserResult? = null
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout must define the same yes and no ids that the photographer dialog uses,
        // because initListener looks them up.
        return inflater.inflate(R.layout.fragment_detele_sub_event, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only listeners are set up here; nothing is read from arguments.
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_yes)
            .setOnClickListener {
                // Under any other host, confirming closes the dialog without deleting anything.
                if (activity is SubPictureDetail2Activity) {
                    (activity as SubPictureDetail2Activity).deleteSubEvent()
                }
                // The dialog is dismissed regardless of whether a deletion was requested.
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_no)
            .setOnClickListener {
                dismiss()
            }
    }

    companion object {
        fun newInstance(): DeleteSubEventDialog {
            return DeleteSubEventDialog()
        }
    }
}
