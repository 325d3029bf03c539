/*
 * Shows a notice that can't be cancelled and has a single confirm button. The dialog closes first,
 * then the callback runs.
 */
package com.fenrivio.zhefan

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/**
 * Tells the user which permissions the app will ask for and why.
 */
object PermissionDialog {

    /**
     * isSure is always true from this dialog, since the confirm button is its only exit.
     */
    interface OnCallback {
        fun onFinish(isSure: Boolean)
    }

    fun show(activity: Activity, callback: OnCallback) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_permission)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dialog.dismiss()
            callback.onFinish(true)
        }
        dialog.show()
    }
}
