/*
 * Signs a user in with a phone number and an SMS code. Two text watchers enable the send-code and
 * login buttons only while the phone field holds exactly 11 characters, and the login button also
 * needs a non-empty code. Tapping send-code requests a code and then runs a 60-second countdown on
 * the button. Tapping login needs the agreement box ticked, then calls the phone-login API and
 * opens the main live screen. The isChange flag is shared by the countdown and the phone watcher,
 * so typing cannot re-enable the button during the countdown. On first launch a privacy dialog and
 * then a permission dialog appear, and a FinishEvent posted on the EventBus closes the screen.
 */
package com.fenrivio.zhefan.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.FinishEvent
import com.fenrivio.zhefan.PermissionDialog
import com.fenrivio.zhefan.PermissionEvent
import com.fenrivio.zhefan.PrivacyPolicyDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.PictureLiveMainActivity
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

open class RegisterActivity : BaseActivity() {

    /**
     * Whether the agreement box is ticked. It starts false and flips on each tap of ll_check, and
     * login is refused while it is false.
     */
    private var isLooked = false
    /**
     * False only while the SMS countdown runs. It gates both the send-code tap and the phone
     * watcher's re-enabling of that button, and only setSmsEnable(true) sets it back to true.
     */
    private var isChange = true

    companion object {
        /**
         * Launches this screen from the given Context and passes no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        //设置状态栏
        StatusBarCompat.setStatusBarColor(this,
            ContextCompat.getColor(this, R.color.picture_color_black))

        ZheFanApplication.getInstance().removeActivityNoOne(this)

        // Both buttons start disabled until the watchers see a valid phone number, and the
        // checkbox icon is drawn from the initial unticked state.
        setSmsEnable(false)
        setLoginEnable(false)
        setCheckStatus()

        initListener()

        // The isRegistered check is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        // The privacy dialog shows only while the stored "isAgreeFirstJoin" flag is false, which
        // is also the default when nothing is stored.
        if ((SharedPreferenceUtils.get("isAgreeFirstJoin", false) as Boolean).not()) {
            PrivacyPolicyDialog.show(this, object : PrivacyPolicyDialog.OnCallback {
                override fun onFinish(isAgree: Boolean) {
                    // The flag is written as true whatever isAgree holds, so later launches skip
                    // the dialog. initUm is called only after this write.
                    SharedPreferenceUtils.put("isAgreeFirstJoin", true)

                    ZheFanApplication.getInstance().initUm()

                    // The permission dialog follows the privacy dialog, and its callback ignores
                    // the answer.
                    PermissionDialog.show(this@RegisterActivity, object : PermissionDialog.OnCallback {
                        override fun onFinish(isSure: Boolean) {
                        }
                    })
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from onCreate so the bus holds no reference to a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initListener() {
        // Each agreement link opens WebViewActivity with a page title and a fixed page address.
        tv_login_user_agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WebViewActivity.start(
                    this@RegisterActivity,
                    "用户协议",
                    "https://app.example/common/agreement.html"
                )
            }
        })
        tv_login_privacy_agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WebViewActivity.start(
                    this@RegisterActivity,
                    "隐私协议",
                    "https://app.example/common/privacy.html"
                )
            }
        })
        ll_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the flag and redraws the icon. login checks the flag at the moment of
                // the tap.
                isLooked = !isLooked
                setCheckStatus()
            }
        })
        btn_send_sms.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Taps are ignored while the countdown runs, on top of the button being disabled
                // then.
                if (isChange) {
                    sendSms()
                }
            }
        })
        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The agreement check comes before any field check, so with the box unticked only
                // this message appears.
                if (!isLooked) {
                    toast("请先同意折返摄影用户协议")
                    return
                }

                login()
            }
        })
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Login is enabled only when the code field is non-empty and the phone text is
                // exactly 11 characters. For example, a 10-digit phone with a code filled in
                // leaves login disabled.
                if (TextUtils.isEmpty(edt_code.text.toString())) {
                    setLoginEnable(false)
                } else if (TextUtils.isEmpty(s)) {
                    setLoginEnable(false)
                } else {
                    if (s!!.length == 11) {
                        setLoginEnable(true)
                    } else {
                        setLoginEnable(false)
                    }
                }

                // While the countdown runs, this watcher leaves the SMS button alone, so editing
                // the number cannot cut the countdown short.
                if (!isChange) {
                    return
                }

                // Otherwise the send-code button follows the same 11-character rule as login, but
                // does not need a code.
                if (TextUtils.isEmpty(s)) {
                    setSmsEnable(false)
                } else {
                    if (s!!.length == 11) {
                        setSmsEnable(true)
                    } else {
                        setSmsEnable(false)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        edt_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirrors the phone watcher's login rule, so the login button updates whichever
                // field was edited last.
                if (TextUtils.isEmpty(s)) {
                    setLoginEnable(false)
                } else if (TextUtils.isEmpty(edt_phone.text)) {
                    setLoginEnable(false)
                } else {
                    if (edt_phone.text!!.length == 11) {
                        setLoginEnable(true)
                    } else {
                        setLoginEnable(false)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    private fun login() {
        // The fields are checked again here. An empty or non-11-character phone falls through to
        // the final phone toast, and an empty code gets its own toast.
        val phone = edt_phone.text
        val code = edt_code.text

        if (!TextUtils.isEmpty(phone)){
            if (phone!!.length == 11){
                if (TextUtils.isEmpty(code)){
                    toast("请输入验证码")
                    return
                }

                showLoadingDialog()
                // The request is composed with bindToLifecycle from the base activity. On success
                // it shows the server's message, opens the main screen and finishes. On error it
                // shows the error message and stays on this screen.
                ApiModel.getInstance().phoneLogin(phone.toString(), code.toString())
                    .compose(bindToLifecycle())
                    .subscribe(object : Consumer<String>{
                        override fun accept(t: String) {
                            toast(t)
                            dismissLoadingDialog()
                            PictureLiveMainActivity.start(this@RegisterActivity)
                            finish()
                        }
                    }, object : Consumer<Throwable>{
                        override fun accept(t: Throwable) {
                            toast(t.message)
                            dismissLoadingDialog()
                        }
                    })
                // Returns early so the phone-number toast below is skipped.
                return
            }
        }

        // Reached only when the phone is empty or its length is not 11.
        toast("请输入正确的手机号")
    }

    private fun setCheckStatus() {
        if (isLooked) {
            iv_check.setBackgroundResource(R.mipmap.icon_choose)
        } else {
            iv_check.setBackgroundResource(R.mipmap.icon_normal)
        }
    }

    /**
     * Sets the enabled state and the background together, so the button's look matches whether it
     * can be tapped.
     */
    private fun setLoginEnable(isEnable: Boolean) {
        if (isEnable) {
            btn_login.isEnabled = true
            btn_login.setBackgroundResource(R.drawable.shape_ffe495_22)
        } else {
            btn_login.isEnabled = false
            btn_login.setBackgroundResource(R.drawable.shape_e5e5e5_22)
        }
    }

    private fun setSmsEnable(isEnable: Boolean) {
        if (isEnable) {
            // Enabling also resets isChange and the label, which is how the countdown hands the
            // button back. Disabling keeps the current label, so timer() can write the remaining
            // seconds into it.
            isChange = true
            btn_send_sms.text = "获取验证码"
            btn_send_sms.isEnabled = true
            btn_send_sms.setBackgroundResource(R.drawable.shape_ffe495_16)
        } else {
            btn_send_sms.isEnabled = false
            btn_send_sms.setBackgroundResource(R.drawable.shape_e5e5e5_16)
        }
    }

    private fun sendSms() {
        val phone = edt_phone.text
        if (!TextUtils.isEmpty(phone)){
            if (phone!!.length == 11){
                showLoadingDialog()
                // On success the countdown starts before the toast. On error no countdown starts,
                // so the button stays usable for another try.
                ApiModel.getInstance().userSmsForLogin(phone.toString())
                    .compose(bindToLifecycle())
                    .subscribe(object : Consumer<String>{
                        override fun accept(t: String) {
                            timer()
                            toast(t)
                            dismissLoadingDialog()
                        }
                    }, object : Consumer<Throwable>{
                        override fun accept(t: Throwable) {
                            toast(t.message)
                            dismissLoadingDialog()
                        }
                    })
                return
            }
        }

        toast("请输入正确的手机号")
    }

    private fun timer() {
        // intervalRange(0, 60, 0, 1 s) emits 0 through 59, one per second, with the first emission
        // immediate. Completion then re-enables the button.
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : Consumer<Long>{
                override fun accept(t: Long) {
                    // Each tick disables the button and writes 60 minus the tick. For example, t=0
                    // shows "60" and t=59 shows "1".
                    isChange = false
                    setSmsEnable(false)
                    btn_send_sms.text = (60 - t).toString()
                }
            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    // An error in the countdown also restores the button, so it does not stay
                    // locked.
                    setSmsEnable(true)
                }
            }, object : Action{
                override fun run() {
                    setSmsEnable(true)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun finishEvent(finishEvent: FinishEvent?) {
        if (finishEvent != null) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun permissionEvent(finishEvent: PermissionEvent?) {
    }
}
