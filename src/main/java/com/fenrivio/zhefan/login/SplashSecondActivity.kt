/*
 * Shows an intro screen and counts each appearance in the "splashSecondNum" preference that
 * SplashActivity reads. Tapping iv_know goes to RegisterActivity when no token is stored, or to
 * the main live screen otherwise, and then closes this screen. A FinishEvent from the EventBus
 * also closes it.
 */
package com.fenrivio.zhefan.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.FinishEvent
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.PictureLiveMainActivity
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import kotlinx.android.synthetic.main.activity_splash_second.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class SplashSecondActivity : BaseActivity() {
    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context, SplashSecondActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_second)

        //设置状态栏
        StatusBarCompat.setStatusBarColor(this,
            ContextCompat.getColor(this, R.color.picture_color_black))

        // Reads the count, adds one and writes it back. A missing value counts as 0, so the first
        // showing stores 1, and this runs on every creation of the activity, including recreation.
        SharedPreferenceUtils.put("splashSecondNum", SharedPreferenceUtils.getInt("splashSecondNum", 0) + 1)

        iv_know.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Same token check as the last two branches in SplashActivity.
                if (TextUtils.isEmpty(ZheFanApplication.getInstance().token)){
                    RegisterActivity.start(this@SplashSecondActivity)
                } else  {
                    PictureLiveMainActivity.start(this@SplashSecondActivity)
                }
                finish()
            }

        })


        // Registers after the layout and listener are set up, and onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishEvent(finishEvent: FinishEvent?) {
        // Closes this screen on any non-null FinishEvent.
        if (finishEvent != null) {
            finish()
        }
    }
}
