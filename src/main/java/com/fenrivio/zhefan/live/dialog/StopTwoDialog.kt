/*
 * Shows a dialog from fragment_stop_two that cannot be cancelled and has a single confirm button.
 * Because isCancelable is false, back presses and outside taps leave it open, so the button is the
 * only way to close it. Pressing the button dismisses the dialog and, if the host is
 * AccStopActivity, calls its finishThis. Under any other host the dialog only closes.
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
 * 注销完成对话框: the account is gone, so the only way on is back to login through the host.
 */
class StopTwoDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isCancelable = false
        return inflater.inflate(R.layout.fragment_stop_two, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tv_stop_two_ok).setOnClickListener {
            // The host is captured before dismiss, so finishThis still reaches it however soon the
            // fragment detaches.
            val activity = activity
            dismiss()
            if (activity is AccStopActivity) {
                activity.finishThis()
            }
        }
    }

    companion object {
        fun newInstance(): StopTwoDialog {
            return StopTwoDialog()
        }
    }
}
