/*
 * Loads the user's profile, fills two edit fields with the after-sales mobile and WeChat, and
 * saves both through saveAfterSales. Each field is sent as typed, so an empty field goes out as an
 * empty string. A loading dialog covers each request. On success the screen closes. On failure the
 * error message is shown and the screen stays open for another try.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

/**
 * 更新设置: the after-sales phone and WeChat kept in the user's profile, which new events and the
 * deactivation screen read.
 */
class UpdateSettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UpdateSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_update_setting)
        findViewById<AppCompatImageView>(R.id.iv_update_setting_go_back).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tv_update_setting_save).setOnClickListener { save() }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The fields stay empty until the profile arrives, so pressing save before then sends two
        // empty strings.
        showLoadingDialog()
        ApiModel.getInstance().getUserInfo()
            .compose(bindToLifecycle())
            .subscribe({
                dismissLoadingDialog()
                initData(it)
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    private fun initData(user: UserInfoResult) {
        // The values are shown as received, with no checks or formatting.
        findViewById<AppCompatEditText>(R.id.edt_update_setting_mobile).setText(user.after_sales_service_mobile)
        findViewById<AppCompatEditText>(R.id.edt_update_setting_wechat).setText(user.after_sales_service_wechat)
    }

    private fun save() {
        showLoadingDialog()
        ApiModel.getInstance().saveAfterSales(
            findViewById<AppCompatEditText>(R.id.edt_update_setting_mobile).text.toString(),
            findViewById<AppCompatEditText>(R.id.edt_update_setting_wechat).text.toString()
        )
            .compose(bindToLifecycle())
            .subscribe({
                dismissLoadingDialog()
                // The success value is itself shown as the toast text.
                toast(it)
                finish()
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * Unregistering here matches the registration in onCreate, so the bus no longer delivers to a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }
}
