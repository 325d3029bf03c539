/*
 * Shows a static about screen: a black status bar, a back button that closes the screen, and the
 * app version name read through PackageUtils. While the activity is alive, it is subscribed to the
 * default EventBus so that a Finish401Event closes it. Registration in onCreate and unregistration
 * in onDestroy bracket that subscription.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.PackageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(
            this@AboutActivity,
            ContextCompat.getColor(this@AboutActivity, R.color.picture_color_black)
        )
        setContentView(R.layout.activity_about)

        val iv_top_go_back = findViewById<AppCompatImageView>(R.id.iv_about_top_go_back)
        iv_top_go_back.setOnClickListener {
            finish()
        }

        val mVersion = PackageUtils.getVersionName(this@AboutActivity)
        val tv_version = findViewById<TextView>(R.id.tv_logo_version)
        tv_version.text = "版本：$mVersion"

        // The isRegistered check keeps a second register call from being made for the same
        // instance, which EventBus rejects.
        if (EventBus.getDefault().isRegistered(this@AboutActivity).not()) {
            EventBus.getDefault().register(this@AboutActivity)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@AboutActivity)) {
            EventBus.getDefault().unregister(this@AboutActivity)
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    companion object {
        /**
         * Launches with a plain explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
