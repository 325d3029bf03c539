/*
 * Asks the user to confirm a stop action. On yes it calls stopOne on the host when the host is an
 * AccStopActivity; both buttons close the dialog.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.me.activity.AccStopActivity

/**
 * 停用确认对话框
 */
class StopOneDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stop_one, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_yes).setOnClickListener {
            // The host is read into a local so the smart cast after the is-check applies to a
            // single value.
            val activity = activity
            // Under any other host the yes button only closes the dialog, and nothing is stopped.
            if (activity is AccStopActivity) {
                activity.stopOne()
            }
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_no).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * The dialog takes no arguments, because the host activity holds all the state stopOne
         * needs.
         */
        fun newInstance(): StopOneDialog {
            return StopOneDialog()
        }
    }
}
