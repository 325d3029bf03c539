/*
 * Shows a consent dialog that can't be cancelled. Agree and disagree both dismiss it before
 * calling back, so the callback never runs with the dialog still showing.
 */
package com.fenrivio.zhefan

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

/**
 * First-run privacy consent: the two agreements open in WebViewActivity, and either answer is
 * reported to the callback.
 */
object PrivacyPolicyDialog {

    interface OnCallback {
        fun onFinish(isAgree: Boolean)
    }

    fun show(activity: Activity, callback: OnCallback) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_privacy_policy)
        dialog.setCancelable(false)
        // Opening an agreement leaves the dialog open, so the user comes back to it to choose.
        dialog.findViewById<View>(R.id.tv_user_agreement).setOnClickListener {
            // Each link passes a title and its agreement URL constant.
            WebViewActivity.start(activity, "用户协议", ZheFanConstants.USER_AGREEMENT)
        }
        dialog.findViewById<View>(R.id.tv_privacy_agreement).setOnClickListener {
            WebViewActivity.start(activity, "隐私协议", ZheFanConstants.PRIVACY_AGREEMENT)
        }
        dialog.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dialog.dismiss()
            callback.onFinish(true)
        }
        dialog.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dialog.dismiss()
            callback.onFinish(false)
        }
        dialog.show()
    }
}
