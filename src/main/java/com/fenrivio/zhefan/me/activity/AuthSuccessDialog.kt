/*
 * Shows a success screen as an activity. Its OK text and its close icon both post a FinishRealName
 * event on the default EventBus and then finish, so either way out sends the same signal to
 * subscribers before this screen closes.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.fenrivio.zhefan.FinishRealName
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity

import org.greenrobot.eventbus.EventBus

class AuthSuccessDialog : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthSuccessDialog::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_real_success)
        findViewById<AppCompatTextView>(R.id.real_success_ok).setOnClickListener {
            // Posted before finish, so subscribers get the event while this screen is still open.
            EventBus.getDefault().post(FinishRealName())
            finish()
        }
        findViewById<AppCompatImageView>(R.id.real_success_close).setOnClickListener {
            EventBus.getDefault().post(FinishRealName())
            finish()
        }
    }


}
