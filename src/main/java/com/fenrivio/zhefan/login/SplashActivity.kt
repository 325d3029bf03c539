/*
 * Shows the splash layout for two seconds, then picks the next screen. It goes to
 * SplashSecondActivity while the stored "splashSecondNum" count is below 3. Otherwise it goes to
 * RegisterActivity when the application holds no token, or else straight to the main live screen.
 * It finishes itself after each of these routes, and a FinishEvent on the EventBus can close it
 * earlier.
 */
package com.fenrivio.zhefan.login

import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.FinishEvent
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.PictureLiveMainActivity
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //设置状态栏
        StatusBarCompat.setStatusBarColor(this,
            ContextCompat.getColor(this, R.color.picture_color_black))

        startTimer()

        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    private fun startTimer() {
        // Emits a single value after 2 seconds. The routing runs in doOnNext on the main thread,
        // and subscribe() takes no handlers, so the delay is tied only to bindToLifecycle.
        Observable.timer(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .doOnNext(object : Consumer<Long>{
                override fun accept(t: Long) {
                    // SplashSecondActivity increments this count each time it is created, so
                    // stored counts 0, 1 and 2 lead to the intro screen and 3 or more skip it.
                    if (SharedPreferenceUtils.getInt("splashSecondNum", 0) < 3){
                        SplashSecondActivity.start(this@SplashActivity)
                    } else if (TextUtils.isEmpty(ZheFanApplication.getInstance().token)){
                        RegisterActivity.start(this@SplashActivity)
                    } else  {
                        PictureLiveMainActivity.start(this@SplashActivity)
                    }
                    // Finishing after the next screen starts removes the splash from the back
                    // stack.
                    finish()
                }
            })
            .subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishEvent(finishEvent: FinishEvent?) {
        // Closes the splash when a non-null FinishEvent arrives.
        if (finishEvent != null) {
            finish()
        }

    }
}
