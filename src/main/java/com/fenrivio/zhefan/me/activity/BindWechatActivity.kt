/*
 * Starts a WeChat login authorization from one tap, then closes itself. onCreate builds and
 * registers an IWXAPI with the configured app id, makes the tap send a SendAuth request with the
 * userinfo scope, and registers for EventBus; onDestroy unregisters it. Before sending, a separate
 * check builds a fresh API object to confirm that WeChat is installed and new enough; if not, a
 * toast is shown instead. A Finish401Event delivered on the main thread also closes the screen.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.config.Configuration
import com.fenrivio.zhefan.base.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class BindWechatActivity : BaseActivity() {

    /**
     * Set in onCreate; since it is lateinit, reading it before onCreate throws.
     */
    private lateinit var createWXAPI: IWXAPI

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BindWechatActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_wechat)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        createWXAPI = WXAPIFactory.createWXAPI(this, Configuration.wx_appid, true)
        createWXAPI.registerApp(Configuration.wx_appid)
        findViewById<ImageView>(R.id.iv_bind_wechat_content).setOnClickListener {
            if (isWXAppInstalledAndSupported) {
                val req = SendAuth.Req()
                req.openId = Configuration.wx_appid
                req.scope = "snsapi_userinfo"
                req.state = "none"
                createWXAPI.sendReq(req)
                // Finishes right after sending, so any authorization reply is handled outside this
                // activity.
                finish()
            } else toast("用户没有安装微信")
        }
        // Guarded so that a repeat registration of this instance is skipped, because EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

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

    private val isWXAppInstalledAndSupported: Boolean
        private get() {
            val msgApi = WXAPIFactory.createWXAPI(this, null)
            msgApi.registerApp(Configuration.wx_appid)
            // WeChat must be installed and report at least this SDK API level
            val sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled && msgApi.wxAppSupportAPI >= 620756998
            return sIsWXAppInstalledAndSupported
        }


}
