/*
 * Shows the user's mobile number and WeChat binding state, and lets the user bind, unbind or log
 * out. WX_BIND_STATE keeps weixin_binding_status from the latest user-info response, and the bind
 * button reads it: 0 opens BindWechatActivity and any other value sends an unbind request.
 * onResume reloads user info each time, so coming back from the bind screen updates the label and
 * the state. A successful unbind also triggers a reload, and Finish401Event closes the screen
 * through the same EventBus registration as the other settings screens.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.login.RegisterActivity
import com.fenrivio.zhefan.service.UploadImageService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_safe_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class SafeSettingActivity : BaseActivity(){

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SafeSettingActivity::class.java))
        }
    }

    /**
     * Starts at 0, so a tap before user info has loaded, or after loading failed, is treated as
     * unbound and opens the bind screen.
     */
    private var WX_BIND_STATE = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_safe_setting)

        iv_safe_setting_top_go_back.setOnClickListener {
            finish()
        }

        tv_safe_setting_wx_change.setOnClickListener {
            if(WX_BIND_STATE == 0){
                BindWechatActivity.start(this)
            }else{
                requestUnBindWx()
            }
        }

        tv_safe_setting_logout.setOnClickListener {
            // Logout clears the token and cached user info, stops the upload service, then opens
            // RegisterActivity; this handler does not finish the current activity itself.
            ZheFanApplication.getInstance().token = ""
            ZheFanApplication.getInstance().userInfo = null
            UploadImageService.stop(this)
            RegisterActivity.start(this)
        }


        // event bus
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }


    private fun requestUnBindWx(){
        showLoadingDialog()
        // Results are observed on the main thread because both callbacks dismiss the dialog and
        // show toasts.
        ApiModel.getInstance().unBindWeixin()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                dismissLoadingDialog()
                // Reloading after unbinding flips WX_BIND_STATE and the button label;
                // refreshUserInfo shows its own loading dialog after this one is dismissed.
                refreshUserInfo()
                ToastUtils.s(this,it.message())
            },{
                dismissLoadingDialog()
                ToastUtils.s(this,it.message)
            })
    }


    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    /**
     * This method serves both onResume and the unbind success path, so every change to the binding
     * is read back from the server.
     */
    fun refreshUserInfo(){
        this.showLoadingDialog()
        ApiModel.getInstance().getUserInfo()
            .compose(bindToLifecycle())
            .subscribe({
                this.dismissLoadingDialog()
                initDate(it)
            },{
                this.dismissLoadingDialog()
                this.toast(it.message)
            })
    }


    private fun initDate(userInfoResult: UserInfoResult?) {
        // A null result leaves the phone text, label and WX_BIND_STATE as they were.
        if (userInfoResult!=null){
            tv_safe_setting_phone.text = "${userInfoResult.mobile}"
            WX_BIND_STATE = userInfoResult.weixin_binding_status
            // For example, a status of 1 shows "解绑" and routes the next tap to requestUnBindWx,
            // while 0 shows "绑定" and opens the bind screen.
            tv_safe_setting_wx_change.text = if(WX_BIND_STATE == 0)"绑定" else "解绑"
        }

    }
}
