/*
 * Runs the account deactivation screen: the user ticks the agreement, fills in a phone number
 * (prefilled from the user profile), requests an SMS code, enters it and taps the stop button. Two
 * flags gate this flow: isLooked records the agreement tick, and isChange records whether the SMS
 * button is free (false during the 60-second countdown). Tapping stop opens StopOneDialog; stopOne
 * sends the code to userStop and on success shows StopTwoDialog, while finishThis clears the
 * stored token and user, stops the upload service and moves to RegisterActivity. Text watchers on
 * both fields enable the stop and SMS buttons only for an 11-character phone number.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.dialog.StopOneDialog
import com.fenrivio.zhefan.live.dialog.StopTwoDialog
import com.fenrivio.zhefan.login.RegisterActivity
import com.fenrivio.zhefan.service.UploadImageService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class AccStopActivity : BaseActivity() {

    /**
     * Toggled by iv_check; both the stop click handler and stopOne refuse to go on while it is
     * false.
     */
    private var isLooked = false
    /**
     * True when the SMS button may send. timer sets it false on each tick, and only
     * setSmsEnable(true) sets it back, so a running countdown cannot be restarted and the phone
     * watcher leaves the button alone meanwhile.
     */
    private var isChange = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(
            this@AccStopActivity,
            ContextCompat.getColor(this@AccStopActivity, R.color.picture_color_black)
        )
        setContentView(R.layout.activity_account_stop)
        val iv_top_go_back = findViewById<AppCompatImageView>(R.id.iv_stop_top_go_back)
        iv_top_go_back.setOnClickListener {
            finish()
        }
        val tv_stop = findViewById<TextView>(R.id.tv_stop)
        tv_stop.setOnClickListener {
            if (!isLooked) {
                toast("请先同意《用户注销协议》")
                return@setOnClickListener
            }
            val edt_code = findViewById<AppCompatEditText>(R.id.edt_code)
            if (edt_code.text.isNullOrBlank()) {
                toast("请输入验证码")
                return@setOnClickListener
            }
            //当前没有显示中的对话框时才弹出对话框
            if (supportFragmentManager.fragments.isNullOrEmpty()) {
                StopOneDialog.newInstance().show(supportFragmentManager, "StopOneDialog")
            }
        }

        val btn_send_sms = findViewById<Button>(R.id.btn_send_sms)
        btn_send_sms.setOnClickListener {
            if (isChange)
                sendSms()
        }
        val iv_check = findViewById<AppCompatImageView>(R.id.iv_check)
        iv_check.setOnClickListener {
            isLooked = !isLooked
            setCheckStatus()
        }
        val tv_user_agreement = findViewById<TextView>(R.id.tv_user_agreement)
        tv_user_agreement.setOnClickListener {
            WebViewActivity.start(
                this@AccStopActivity,
                "用户注销协议",
                "https://app-host.example/common/app-user-deactivate-account-aggrement.html"
            )
        }

        // Fills the phone field from the cached user before the watchers are attached, so this
        // setText does not run them; onResume later reloads from the server after they are
        // attached.
        initData(ZheFanApplication.getInstance().userInfo)
        if (EventBus.getDefault().isRegistered(this@AccStopActivity).not()) {
            EventBus.getDefault().register(this@AccStopActivity)
        }

        //输入变化时更新按钮状态
        val edt_code = findViewById<AppCompatEditText>(R.id.edt_code)
        findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Example: phone 13800000000 (11 characters) with an empty code disables stop
                    // but, when isChange is true, still enables the SMS button.
                    if (TextUtils.isEmpty(edt_code.text.toString()) || TextUtils.isEmpty(s)) {
                        setLoginEnable(false)
                    } else {
                        setLoginEnable(s.length == 11)
                    }
                    if (!isChange) return
                    setSmsEnable(!TextUtils.isEmpty(s) && s.length == 11)
                }
            })
        findViewById<AppCompatEditText>(R.id.edt_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Mirrors the phone watcher: stop is enabled only when the code is non-empty and
                // the phone is exactly 11 characters; only the length is checked, not whether they
                // are digits.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.edt_phone).text)
                    && findViewById<AppCompatEditText>(R.id.edt_phone).text!!.length == 11
                ) {
                    setLoginEnable(true)
                } else {
                    setLoginEnable(false)
                }
            }
        })
    }

    private fun setCheckStatus() {
        if (isLooked) {
            findViewById<AppCompatImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_choose)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_normal)
        }
    }

    private fun setLoginEnable(isEnable: Boolean) {
        val tv_stop = findViewById<TextView>(R.id.tv_stop)
        if (isEnable) {
            tv_stop.isEnabled = true
            tv_stop.setBackgroundResource(R.drawable.shape_ffe495_22)
        } else {
            tv_stop.isEnabled = false
            tv_stop.setBackgroundResource(R.drawable.shape_e5e5e5_22)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    /**
     * Called on every resume, so returning from the agreement page or a dialog reloads the profile
     * and rewrites the phone field through initData, which runs the phone watcher.
     */
    fun refreshUserInfo() {
        showLoadingDialog()
        ApiModel.getInstance()
            .getUserInfo()
            .compose(bindToLifecycle())
            .subscribe({
                dismissLoadingDialog()
                initData(it)
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    private fun sendSms() {
        val wechat = findViewById<AppCompatEditText>(R.id.edt_phone)
        // Only a length of 11 is checked before the request is sent.
        if (wechat.text.isNullOrEmpty() || TextUtils.isEmpty(wechat.text) || wechat.text!!.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        showLoadingDialog()
        ApiModel.getInstance().userSmsForLogin(wechat.text.toString(), 2)
            .compose(bindToLifecycle())
            .subscribe({
                // The countdown starts only after the server accepts the request, and the success
                // value is shown as a toast.
                timer()
                toast(it)
                dismissLoadingDialog()
            }, {
                toast(it.message)
                dismissLoadingDialog()
            })
    }

    private fun timer() {
        // Emits 0 to 59 once a second starting immediately, so the button reads 60 down to 1;
        // bindToLifecycle stops it when the activity is destroyed.
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({
                isChange = false
                setSmsEnable(false) // disable btn
                findViewById<Button>(R.id.btn_send_sms).text = (60 - it).toString()
            }, {
                // Both error and completion restore the button and set isChange back to true
                // through setSmsEnable.
                setSmsEnable(true) // enable btn
            }) {
                setSmsEnable(true) // enable btn
            }
    }

    /**
     * Only the enabling branch touches isChange and resets the label; disabling leaves the
     * countdown text in place.
     */
    private fun setSmsEnable(isEnable: Boolean) {
        val btn_send_sms = findViewById<Button>(R.id.btn_send_sms)
        if (isEnable) {
            isChange = true
            btn_send_sms.text = "获取验证码"
            btn_send_sms.isEnabled = true
            btn_send_sms.setBackgroundResource(R.drawable.shape_ffe495_16)
        } else {
            btn_send_sms.isEnabled = false
            btn_send_sms.setBackgroundResource(R.drawable.shape_e5e5e5_16)
        }
    }


    private fun initData(user: UserInfoResult?) {
        user?.let {
            // A blank or missing number clears the field; a null user leaves the field untouched.
            if (user.after_sales_service_mobile.isNullOrBlank()) {
                findViewById<AppCompatEditText>(R.id.edt_phone).setText("")
            } else {
                findViewById<AppCompatEditText>(R.id.edt_phone).setText(user.after_sales_service_mobile)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@AccStopActivity)) {
            EventBus.getDefault().unregister(this@AccStopActivity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AccStopActivity::class.java))
        }
    }

    /**
     * Repeats the agreement and code checks done by the stop click, then sends the entered code to
     * userStop; StopTwoDialog is shown only after the call succeeds.
     */
    fun stopOne() {
        if (!isLooked) {
            toast("请先同意《用户注销协议》")
            return
        }
        val edt_code = findViewById<AppCompatEditText>(R.id.edt_code)
        if (edt_code.text.isNullOrBlank()) {
            toast("请输入验证码")
            return
        }
        showLoadingDialog()
        ApiModel.getInstance()
            .userStop(edt_code.text.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({
                dismissLoadingDialog()
                StopTwoDialog.newInstance().show(supportFragmentManager, "StopTwoDialog")
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * Clears the session state held by the application object before starting RegisterActivity, so
     * the next screen sees no token or user; finish() then removes this screen from the stack.
     */
    fun finishThis() {
        val appInstance = ZheFanApplication.getInstance()
        appInstance.token = ""
        appInstance.userInfo = null
        UploadImageService.stop(this@AccStopActivity)
        RegisterActivity.start(this@AccStopActivity)
        finish()
    }
}
