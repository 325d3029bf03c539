/*
 * Shows the success layout as a full activity, so a tip can appear from any context, including
 * non-activity ones. A flag on the application object limits this to one tip at a time. start sets
 * the flag before launching and onDestroy clears it, so start calls made while a tip is open are
 * dropped.
 */
package com.fenrivio.zhefan.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.base.BaseActivity

class TipMessageDialog : BaseActivity() {

    override fun onDestroy() {
        // Clearing the flag here covers every way the activity closes, not just the confirm
        // button.
        ZheFanApplication.getInstance().isShowTipDialog = false
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_copy_url_success)
        intent?.let {
            val message = it.getStringExtra("message")
            if (!TextUtils.isEmpty(message)) {
                val textView = findViewById<AppCompatTextView>(R.id.tv_task_success_title)
                textView.text = message
            }
        }
        initListener()
    }

    private fun initListener() {
        val textView = findViewById<AppCompatTextView>(R.id.tv_task_success_yes)
        textView.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(context: Context, message: String) {
            // A call made while a tip is already showing returns at once, and its message is lost.
            if (ZheFanApplication.getInstance().isShowTipDialog) return
            ZheFanApplication.getInstance().isShowTipDialog = true
            val intent = Intent(context,TipMessageDialog::class.java)
            // A non-activity context, such as the application or a service, can start an activity
            // only with FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("message", message)
            try {
                context.startActivity(intent)
            } catch (e: RuntimeException) {
                ZheFanApplication.getInstance().isShowTipDialog = false
                throw e
            }
        }
    }
}
